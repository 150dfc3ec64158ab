/*
 * Builds the application's DataSource bean from configuration: each entry under
 * spring.datasource.dynamic.ds becomes a Druid pool keyed by its name. The entry named by the
 * primary property becomes the default, and the mode property picks which
 * AbstractRoutingDataSource subclass routes between the pools. Connection settings come from each
 * entry, while pool tuning comes from one shared base.datasource block applied to every pool. The
 * bean exists only when DynamicDataSourceCondition finds the mode property.
 */
package io.gitee.fenghlkevin.dds.config;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceBuilder;

import io.gitee.fenghlkevin.dds.constants.Constants;
import io.gitee.fenghlkevin.dds.datasource.OverallDynamicDataSource;
import io.gitee.fenghlkevin.dds.datasource.ThreadLocalDynamicDataSource;
import io.gitee.fenghlkevin.dds.exception.DynamicDataSourceException;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.bind.BindResult;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 动态数据源配置和数据源创建方法
 * 数据源

spring:
  datasource:
    dynamic:
      # thread|overall
      mode: overall
      # primary
      primary: docker-postgres
      ds:
        docker-postgres:
          username: *****
          password: *****
          jdbc-url: ******
          url: *****
          driver-class-name: org.postgresql.Driver
          type: com.alibaba.druid.pool.DruidDataSource
        docker-mysql-local:
          username: ******
          password: ******
          driver-class-name: com.mysql.cj.jdbc.Driver
          url: ******
          type: com.alibaba.druid.pool.DruidDataSource

        docker-postgres2:
          username: ******
          password: ******
          jdbc-url: ******
          url: ******
          driver-class-name: org.postgresql.Driver
          type: com.alibaba.druid.pool.DruidDataSource

 增加数据源切换注解 @DynamicDataSource("dataSourceId")
 覆盖切面 DynamicDataSourceAspect
 数据源切换类 DataSourceService
 配置的数据源作为可切换的数据源

 增加数据源切换接口 DataSourceController


 */
@Configuration
@Conditional(DynamicDataSourceCondition.class)
public class DynamicDataSourceConfig {
  private static final Logger log = LoggerFactory.getLogger(DynamicDataSourceConfig.class);

  @Autowired
  private Environment environment;

  /**
   * This property has no default, so unlike the aspect it must be set; the condition already
   * guarantees that the key exists.
   */
  @Value("${spring.datasource.dynamic.mode}")
  private String dynamicMode;

  /**
   * No default is given here, so a missing primary property fails bean creation at startup.
   */
  @Value("${spring.datasource.dynamic.primary}")
  private String dynamicPrimary;

  @Bean
  public DataSource dynamicDataSource() {
    log.info("*** " + Constants.BASIC_NAME + ": mode is : {} ***", dynamicMode);
    log.info("*** " + Constants.BASIC_NAME + ": primary is : {} ***", dynamicPrimary);

    Map<Object, Object> targetDataSources = new HashMap<>();
    // 建立所有数据源的切换映射
    BindResult<Map> bind = Binder.get(environment).bind(Constants.PREFIX_DATASOURCE_NAME, Map.class);
    bind.get().forEach((key, value) -> {
        String prefix = Constants.PREFIX_DATASOURCE_NAME + "." + key;
        DataSource dataSource = buildDataSource(prefix);
        targetDataSources.put(key, dataSource);
        log.info("*** " + Constants.BASIC_NAME + ": load dynamic datasource: {} ***", key);
    });

    // 检查主要数据源是否存在
    Object defaultDataSource = targetDataSources.get(dynamicPrimary);
    if(defaultDataSource == null){
      throw new DynamicDataSourceException("'" + Constants.PRIMARY + "=" + dynamicPrimary + "' not found the corresponding configuration '" + Constants.PREFIX_DATASOURCE_NAME + "." + dynamicPrimary + "'");
    }

    // 构造动态数据源
    return getAbstractRoutingDataSource(defaultDataSource, targetDataSources);
  }

  /**
   * 根据不同的模式，构造不同的动态数据源
   */
  private AbstractRoutingDataSource getAbstractRoutingDataSource(Object defaultDataSource, Map<Object, Object> targetDataSources) {
    AbstractRoutingDataSource dynamicDataSource = null;
    // Mode is compared ignoring case: null, empty or thread give the per-thread router, overall
    // gives the global one, and any other value, such as global, aborts startup.
    if(dynamicMode == null || "".equalsIgnoreCase(dynamicMode) || Constants.MODE_THREAD.equalsIgnoreCase(dynamicMode)){
      dynamicDataSource = new ThreadLocalDynamicDataSource();
    } else {
      if(Constants.MODE_OVERALL.equalsIgnoreCase(dynamicMode)){
        dynamicDataSource = new OverallDynamicDataSource();
      } else {
        throw new DynamicDataSourceException("dynamicMode [" + dynamicMode + "] is not support");
      }
    }
    dynamicDataSource.setDefaultTargetDataSource(defaultDataSource);
    dynamicDataSource.setTargetDataSources(targetDataSources);
    // afterPropertiesSet resolves the target map into the lookup table the router uses, so it must
    // run after both setters. Lookup keys missing from that table fall back to the default pool.
    dynamicDataSource.afterPropertiesSet();

    return dynamicDataSource;
  }

  // 配置基础的数据源，准备构造多个数据源；未配置的连接池设置保留 druid 的默认值
  private DataSource buildDataSource(String prefix) {
    // Starting from the builder's pool lets each getter below supply the current Druid value as
    // the fallback, so any key left out of base.datasource keeps that default.
    DruidDataSource build = DruidDataSourceBuilder.create().build();
    // Only url, username, password and driver-class-name are read per source; no other per-source
    // key is consulted here.
    build.setUrl(environment.getProperty(prefix + ".url"));
    build.setUsername(environment.getProperty(prefix + ".username"));
    build.setPassword(environment.getProperty(prefix + ".password"));
    build.setDriverClassName(environment.getProperty(prefix + ".driver-class-name"));

    // These pool settings are shared: every source reads the same base.datasource keys, so a
    // max-active of 20 gives each pool its own limit of 20.
    build.setInitialSize(environment.getProperty(Constants.PREFIX_DATASOURCE+".initial-size", Integer.class, build.getInitialSize()));
    build.setMaxActive(environment.getProperty(Constants.PREFIX_DATASOURCE+".max-active", Integer.class, build.getMaxActive()));
    build.setMinIdle(environment.getProperty(Constants.PREFIX_DATASOURCE+".min-idle", Integer.class, build.getMinIdle()));
    build.setMaxWait(environment.getProperty(Constants.PREFIX_DATASOURCE+".max-wait",Long.class, build.getMaxWait()));
    build.setTimeBetweenEvictionRunsMillis(environment.getProperty(Constants.PREFIX_DATASOURCE+".time-between-eviction-runs-millis",Long.class, build.getTimeBetweenEvictionRunsMillis()));
    build.setMinEvictableIdleTimeMillis(environment.getProperty(Constants.PREFIX_DATASOURCE+".min-evictable-idle-time-millis",Long.class, build.getMinEvictableIdleTimeMillis()));
    // The validation query has no fallback, so leaving it unset sets null.
    build.setValidationQuery(environment.getProperty(Constants.PREFIX_DATASOURCE+".validation-query"));
    build.setTestWhileIdle(environment.getProperty(Constants.PREFIX_DATASOURCE+".test-while-idle",Boolean.class, build.isTestWhileIdle()));
    build.setTestOnBorrow(environment.getProperty(Constants.PREFIX_DATASOURCE+".test-on-borrow",Boolean.class, build.isTestOnBorrow()));
    build.setTestOnReturn(environment.getProperty(Constants.PREFIX_DATASOURCE+".test-on-return",Boolean.class, build.isTestOnReturn()));
    build.setPoolPreparedStatements(environment.getProperty(Constants.PREFIX_DATASOURCE+".pool-prepared-statements",Boolean.class, build.isPoolPreparedStatements()));
    build.setMaxPoolPreparedStatementPerConnectionSize(environment.getProperty(Constants.PREFIX_DATASOURCE+".max-pool-prepared-statement-per-connection-size",Integer.class, build.getMaxPoolPreparedStatementPerConnectionSize()));
    return build;
  }
}
