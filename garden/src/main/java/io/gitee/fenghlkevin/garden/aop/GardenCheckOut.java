package io.gitee.fenghlkevin.garden.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Title: GardenCheckOut
 * @Description {@link io.gitee.fenghlkevin.garden.aop.GardenCheckAspect}
 * 花园 入场券 签出注解
 **/
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GardenCheckOut {
}
