/*
 * Exposes HTTP endpoints to switch the active data source and to read it, both through
 * DataSourceServiceImpl. Switching is refused in thread mode, because a thread-bound choice would
 * outlive the request on a pooled thread. In overall mode a switch changes the source for every
 * thread at once.
 */
package io.gitee.fenghlkevin.dds.controller;

import io.gitee.fenghlkevin.dds.constants.Constants;
import io.gitee.fenghlkevin.dds.exception.DynamicDataSourceException;
import io.gitee.fenghlkevin.dds.service.impl.DataSourceServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 测试数据源管理类
 */

@RestController
public class DataSourceController {

    @Autowired
    private DataSourceServiceImpl dataSourceServiceImpl;

    @Value("${spring.datasource.dynamic.mode:}")
    private String dynamicMode;

    /**
     * 切换数据源
     */
    @GetMapping("/switchDataSource")
    public String switchDataSource(@RequestParam String dataSource) {
        // Every failure, including the thread-mode refusal, becomes a text reply that starts with
        // "Failed to switch", so callers must check the body rather than the status.
        try {
            // 线程模式的切换会留在处理本次请求的池化线程上，被之后无关的请求用到，所以只用注解切换
            if (dynamicMode == null || "".equalsIgnoreCase(dynamicMode) || Constants.MODE_THREAD.equalsIgnoreCase(dynamicMode)) {
                throw new DynamicDataSourceException("dynamicMode [" + dynamicMode + "] switches per thread, use @DynamicDataSource");
            }
            dataSourceServiceImpl.switchDataSource(dataSource);
            return "Switched to data source: " + dataSource;
        } catch (Exception e) {
            e.fillInStackTrace();
            return "Failed to switch data source: " + e.getMessage();
        }
    }

    @GetMapping("/getDataSource")
    public String getDataSource() {
        return dataSourceServiceImpl.getDataSourceName();
    }
}
