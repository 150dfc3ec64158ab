/*
 * Stores the chosen data source key in either a per-thread holder or a global holder, picked by
 * the spring.datasource.dynamic.mode property. A missing or blank mode, or the thread constant,
 * selects the thread-level holder, and the overall constant selects the global one; both are
 * compared case-insensitively. Any other mode makes each of the three methods throw
 * DynamicDataSourceException. The switch, read and clear methods all branch the same way, so they
 * always act on the same holder.
 */
package io.gitee.fenghlkevin.dds.service.impl;

import io.gitee.fenghlkevin.dds.constants.Constants;
import io.gitee.fenghlkevin.dds.datasource.OverallDynamicDataSource;
import io.gitee.fenghlkevin.dds.datasource.ThreadLocalDynamicDataSource;
import io.gitee.fenghlkevin.dds.exception.DynamicDataSourceException;
import io.gitee.fenghlkevin.dds.service.DataSourceService;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;
import org.springframework.stereotype.Service;

@Service
public class DataSourceServiceImpl implements DataSourceService {

    /** 配置的动态数据源模式：thread(线程级) / overall(全局级) */
    @Value("${spring.datasource.dynamic.mode:}")
    private String dynamicMode;

    /** The routing data source of DynamicDataSourceConfig; null when that is not enabled. */
    @Autowired(required = false)
    @Qualifier("dynamicDataSource")
    private DataSource dynamicDataSource;

    /**
     * When no routing bean is injected, or it is not an AbstractRoutingDataSource, the key check
     * is skipped and any key reaches the holder unchecked.
     */
    @Override
    public void switchDataSource(String dataSourceKey) {
        // A key with no configured data source would fall back to the primary one unseen, so it is refused.
        if (dynamicDataSource instanceof AbstractRoutingDataSource
                && !((AbstractRoutingDataSource) dynamicDataSource).getResolvedDataSources().containsKey(dataSourceKey)) {
            throw new DynamicDataSourceException("dataSource [" + dataSourceKey + "] is not configured");
        }
        // The key check runs before the mode check, so an unknown key under an unsupported mode
        // reports "not configured" rather than the mode error; a mode such as "THREAD" still
        // matches the thread branch.
        if (dynamicMode == null || "".equalsIgnoreCase(dynamicMode) || Constants.MODE_THREAD.equalsIgnoreCase(dynamicMode)) {
            ThreadLocalDynamicDataSource.setDataSource(dataSourceKey);
        } else if (Constants.MODE_OVERALL.equalsIgnoreCase(dynamicMode)) {
            OverallDynamicDataSource.setDataSource(dataSourceKey);
        } else {
            throw new DynamicDataSourceException("dynamicMode [" + dynamicMode + "] is not support");
        }
    }

    @Override
    public void clearDataSource() {
        if (dynamicMode == null || "".equalsIgnoreCase(dynamicMode) || Constants.MODE_THREAD.equalsIgnoreCase(dynamicMode)) {
            ThreadLocalDynamicDataSource.clearDataSource();
        } else if (Constants.MODE_OVERALL.equalsIgnoreCase(dynamicMode)) {
            OverallDynamicDataSource.clearDataSource();
        } else {
            throw new DynamicDataSourceException("dynamicMode [" + dynamicMode + "] is not support");
        }
    }

    @Override
    public String getDataSourceName() {
        // Returns only what the selected holder reports and never consults the other holder.
        if (dynamicMode == null || "".equalsIgnoreCase(dynamicMode) || Constants.MODE_THREAD.equalsIgnoreCase(dynamicMode)) {
            return ThreadLocalDynamicDataSource.getDataSourceName();
        } else if (Constants.MODE_OVERALL.equalsIgnoreCase(dynamicMode)) {
            return OverallDynamicDataSource.getDataSourceName();
        } else {
            throw new DynamicDataSourceException("dynamicMode [" + dynamicMode + "] is not support");
        }
    }
}
