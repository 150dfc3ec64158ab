package io.gitee.fenghlkevin.garden.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Title: GardenCheckIn
 * @Description {@link io.gitee.fenghlkevin.garden.aop.GardenCheckAspect}
 * 花园 入场券 签入注解
 **/
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GardenCheckIn {
}
