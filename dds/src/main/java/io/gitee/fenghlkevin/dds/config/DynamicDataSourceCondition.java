/*
 * Loads DynamicDataSourceConfig only when the environment holds the key
 * spring.datasource.dynamic.mode, and logs the result.
 */
package io.gitee.fenghlkevin.dds.config;

import io.gitee.fenghlkevin.dds.constants.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 根据配置文件是否配置了 spring.datasource.dynamic.mode 决定是否加载该配置类
 */
public class DynamicDataSourceCondition  implements Condition {
  private static final Logger log = LoggerFactory.getLogger(DynamicDataSourceCondition.class);

  @Override
  public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
    Environment environment = conditionContext.getEnvironment();
    // Only the key's presence is tested, so an empty value still matches; the config then reads it
    // as an empty string, which selects thread mode.
    boolean flg = environment.containsProperty("spring.datasource.dynamic.mode");
    log.info("*** " + Constants.BASIC_NAME + ": matches: {} ***", flg);
    return flg;
  }
}
