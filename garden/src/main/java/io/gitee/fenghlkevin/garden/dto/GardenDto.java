package io.gitee.fenghlkevin.garden.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Title: GardenDto
 * @Description 花园 实时信息
 **/
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class GardenDto {

    /**
     * 服务Id
     */
    private String serviceId;

    /**
     * 服务上线时间
     */
    private String onlineTime;

    /**
     * 最后一次检测（心跳）时间
     */
    private String lastCheckTime;

    /**
     * 花园地址
     */
    private String serviceApi;

    /**
     * 最大容量
     */
    private Integer maxPoolSize;

    /**
     * 当前各种任务总数
     */
    private Integer alivePoolSize;
}
