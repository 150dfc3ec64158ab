/*
 * Routes each connection request to the source named in one static volatile field shared by all
 * threads and instances, so a switch takes effect at once everywhere.
 */
package io.gitee.fenghlkevin.dds.datasource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 实现数据源的整体切换
 * 预准备的数据源的切换，都能动态的【即时生效】
 * 整体数据源模式：一定要注意的是，非事务控制的切换，不强烈建议在事务控制代码里面切换数据源，会发生事务失效，Spring的事务在一个方法里面不允许切换的
 */
public class OverallDynamicDataSource extends AbstractRoutingDataSource {
    /**
     * The empty start value matches no configured name, so the router falls back to the primary
     * pool until a switch.
     */
    private static volatile String datasourceId = "";

    public static String getDataSourceName() {
        return datasourceId;
    }

    public static void setDataSource(String dataSourceKey) {
        datasourceId = dataSourceKey;
    }

    /**
     * 清空当前全局的数据源
     */
    public static void clearDataSource() {
        datasourceId = "";
    }

    /**
     * 获取当前key
     */
    @Override
    protected Object determineCurrentLookupKey() {
        //Matches the lookup key
        return datasourceId;
    }
}
