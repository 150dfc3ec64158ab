package io.gitee.fenghlkevin.dds.service;

/**
 * 数据源服务接口
 * 提供数据源切换和数据源名称获取的动态 API 接口
 *
 */
public interface DataSourceService {

    /**
     * 切换数据源
     *
     * @param dataSourceKey 数据源标识
     * @throws DynamicDataSourceException 当配置的动态数据源模式不受支持时抛出异常
     */
    void switchDataSource(String dataSourceKey);

    /**
     * 清除当前数据源
     * 该方法用于清除当前线程或全局的数据源配置
     */
    void clearDataSource();

    /**
     * 获取当前正在使用的动态数据源名称
     * @return 当前线程内或全局的数据源名称
     */
    String getDataSourceName();
}
