package io.gitee.fenghlkevin.dds.service.impl;

import io.gitee.fenghlkevin.dds.datasource.OverallDynamicDataSource;
import io.gitee.fenghlkevin.dds.datasource.ThreadLocalDynamicDataSource;
import io.gitee.fenghlkevin.dds.exception.DynamicDataSourceException;
import io.gitee.fenghlkevin.dds.service.DataSourceService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * All three methods must test the mode the same way, so a key switched in one store is read and
 * cleared from that same store rather than the other.
 */
@Service
public class DataSourceServiceImpl implements DataSourceService {

    /** 配置的动态数据源模式：thread(线程级) / overall(全局级) */
    @Value("${spring.datasource.dynamic.mode}")
    private String dynamicMode;

    @Override
    public void switchDataSource(String dataSourceKey) {
        // A null or empty mode, or "thread" in any letter case, selects the thread-local store, so
        // thread mode is the default.
        if (dynamicMode == null || "".equalsIgnoreCase(dynamicMode) || "thread".equalsIgnoreCase(dynamicMode)) {
            ThreadLocalDynamicDataSource.setDataSource(dataSourceKey);
        } else if ("overall".equalsIgnoreCase(dynamicMode)) {
            OverallDynamicDataSource.setDataSource(dataSourceKey);
        } else {
            // An unsupported mode is not rejected at startup; every call throws here instead.
            throw new DynamicDataSourceException("dynamicMode [" + dynamicMode + "] is not support");
        }
    }

    @Override
    public void clearDataSource() {
        if (dynamicMode == null || "".equalsIgnoreCase(dynamicMode) || "thread".equalsIgnoreCase(dynamicMode)) {
            ThreadLocalDynamicDataSource.clearDataSource();
        } else if ("overall".equalsIgnoreCase(dynamicMode)) {
            OverallDynamicDataSource.clearDataSource();
        } else {
            throw new DynamicDataSourceException("dynamicMode [" + dynamicMode + "] is not support");
        }
    }

    @Override
    public String getDataSourceName() {
        if (dynamicMode == null || "".equalsIgnoreCase(dynamicMode) || "thread".equalsIgnoreCase(dynamicMode)) {
            return ThreadLocalDynamicDataSource.getDataSourceName();
        } else if ("overall".equalsIgnoreCase(dynamicMode)) {
            return OverallDynamicDataSource.getDataSourceName();
        } else {
            throw new DynamicDataSourceException("dynamicMode [" + dynamicMode + "] is not support");
        }
    }
}
