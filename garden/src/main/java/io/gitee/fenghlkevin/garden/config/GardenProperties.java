/*
 * Lombok-generated getters and setters expose the garden settings, with registration values
 * grouped in Reg and thread-pool retry limits in Thread.
 */
package io.gitee.fenghlkevin.garden.config;

import lombok.Data;

/**
 * @Title: GardenProperties
 * @Description 花园配置
 **/
@Data
public class GardenProperties {

    /**
     * 服务端主动监测是否在线（服务端有，客户端则不必须有）
     */
    private Boolean isRun;

    private Reg reg;

    /**
     * The nested Thread type shadows java.lang.Thread inside this class, so a JDK thread must be
     * named by its full name here.
     */
    private Thread thread;

    @Data
    public static class Reg {

        private Integer leaseTime;
        private String basePath;
        private String serviceId;
        private String serviceApi;

        private Integer maxVisitorCount;

        private Double ticketTimeout;
    }

    @Data
    public static class Thread {

        /**
         * 线程池单线程任务运行 最大尝试次数
         */
        private int executeMaxTryTimes;

        /**
         * 线程池 线程最大尝试次数
         */
        private int threadMaxTryTimes;
    }
}
