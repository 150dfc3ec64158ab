/*
 * Routes each connection request to the target whose key the calling thread last set in a
 * ThreadLocal; while no key is set, the Spring routing base class uses its default target.
 */
package io.gitee.fenghlkevin.dds.datasource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 实现数据源的线程级切换
 * 每个线程持有自己的数据源标识，切换只对当前线程生效，未切换时使用主要数据源
 */
public class ThreadLocalDynamicDataSource extends AbstractRoutingDataSource {
    private static final ThreadLocal<String> DATASOURCE_ID = new ThreadLocal<>();

    public static String getDataSourceName() {
        return DATASOURCE_ID.get();
    }

    public static void setDataSource(String dataSourceKey) {
        DATASOURCE_ID.set(dataSourceKey);
    }

    /**
     * 清空当前线程的数据源
     */
    public static void clearDataSource() {
        // Pooled threads are reused, so a key left in place would carry over to the next task run
        // on the same thread.
        DATASOURCE_ID.remove();
    }

    /**
     * 获取当前key
     */
    @Override
    protected Object determineCurrentLookupKey() {
        return DATASOURCE_ID.get();
    }
}
