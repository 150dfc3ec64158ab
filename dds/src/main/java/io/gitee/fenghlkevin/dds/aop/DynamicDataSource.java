package io.gitee.fenghlkevin.dds.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  注解方式切换数据源，使用前可能需要设定spring.autoconfigure.exclude，排除其它数据源的自动实例化
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DynamicDataSource {
    /**
     * 使用方法参数定义数据源
     * @return 参数名
     */
    String value() default "datasourceId";
}
