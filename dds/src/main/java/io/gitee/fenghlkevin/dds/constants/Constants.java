/*
 * Holds the property names and mode values shared by the condition, the configuration, the aspect
 * and the controller. Mode values are matched ignoring case, and PREFIX_DATASOURCE names the block
 * of pool settings applied to every source.
 */
package io.gitee.fenghlkevin.dds.constants;

public class Constants {
  public static final String BASIC_NAME = "spring-boot-starter-basic-dynamic-datasource";
  public final static String MODE_THREAD = "thread";
  public final static String MODE_OVERALL = "overall";
  public final static String POINT_ANNOTATION = "@annotation(com.cc.basic.datasource.dynamic.aop.DynamicDataSource)";

  public final static String PREFIX_DATASOURCE_NAME = "spring.datasource.dynamic.ds";
  public final static String PREFIX_DATASOURCE = "base.datasource";

  public final static String MODE = "spring.datasource.dynamic.mode";
  public final static String PRIMARY = "spring.datasource.dynamic.primary";
}
