package io.gitee.fenghlkevin.dds.controller;

import io.gitee.fenghlkevin.dds.service.impl.DataSourceServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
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

    /**
     * 切换数据源
     */
    @GetMapping("/switchDataSource")
    public String switchDataSource(@RequestParam String dataSource) {
        try {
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
