/*
 * Switches the routing data source around each method annotated with DynamicDataSource, but only
 * when the mode property is missing, empty or thread. Before the call it reads the argument whose
 * parameter name the annotation gives, switches to it through DataSourceService and pushes the
 * previously active name onto a per-thread stack. After the call it pops that name and switches
 * back, or clears the data source when the popped name is null.
 */
package io.gitee.fenghlkevin.dds.aop;

import io.gitee.fenghlkevin.dds.constants.Constants;
import io.gitee.fenghlkevin.dds.service.DataSourceService;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.CodeSignature;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 动态数据源切面处理类
 */
@Aspect
@Order(-1)
@Component
public class DynamicDataSourceAspect {

    @Autowired
    private DataSourceService dataSourceService;

    /**
     * The empty default means a missing mode property arrives as an empty string, which is treated
     * as thread mode.
     */
    @Value("${spring.datasource.dynamic.mode:}")
    private String dynamicMode;

    private static final String AOP_NAME = "DsPointcut()";

    /** 每层注解方法进入前的数据源，嵌套调用返回时恢复外层的数据源 */
    private static final ThreadLocal<Deque<String>> PREVIOUS = ThreadLocal.withInitial(LinkedList::new);

    @Pointcut("@annotation(io.gitee.fenghlkevin.dds.aop.DynamicDataSource)")
    public void DsPointcut(){
    }

    @Before(value = AOP_NAME)
    public void beforeMethod(JoinPoint joinPoint){
        // 只有线程模式（或未指定模式）才支持注解方式
        if(dynamicMode == null || "".equalsIgnoreCase(dynamicMode) || Constants.MODE_THREAD.equalsIgnoreCase(dynamicMode)) {
            Map<String, Object> map = parameterMap(joinPoint);
            DynamicDataSource changeDs = ((MethodSignature) joinPoint.getSignature()).getMethod().getAnnotation(DynamicDataSource.class);
            // The annotation value must equal a parameter name exactly. With no such parameter, or
            // a null argument, the lookup gives null and no switch happens, but a name is still
            // pushed so that the pop after the call stays paired.
            Object dataSourceKey = map.get(changeDs.value());
            // 进入前的数据源，切换成功后才记下，由 afterMethod 恢复
            String previous = dataSourceService.getDataSourceName();
            if (dataSourceKey != null) {
                // 数据源切换
                dataSourceService.switchDataSource(dataSourceKey.toString());
            }
            PREVIOUS.get().push(previous);
        }
    }

    @After(value = AOP_NAME)
    public void afterMethod(JoinPoint joinPoint){
        // 只有线程模式（或未指定模式）才支持注解方式
        if(dynamicMode == null || "".equalsIgnoreCase(dynamicMode) || Constants.MODE_THREAD.equalsIgnoreCase(dynamicMode)) {
            // 恢复原来的数据源
            Deque<String> previous = PREVIOUS.get();
            // Nesting example: an outer call whose previous name is null pushes null, and an inner
            // call pushes the outer's source "a". The inner exit pops "a" and switches back to it.
            // The outer exit pops null, removes the emptied ThreadLocal and clears the data
            // source.
            String dataSourceKey = previous.pop();
            if (previous.isEmpty()) {
                PREVIOUS.remove();
            }
            if (dataSourceKey == null) {
                dataSourceService.clearDataSource();
            } else {
                dataSourceService.switchDataSource(dataSourceKey);
            }
        }
    }

    private Map<String, Object> parameterMap(JoinPoint joinPoint) {
        Object[] parameterValues = joinPoint.getArgs();
        String[] parameterNames = ((CodeSignature) joinPoint.getSignature()).getParameterNames();
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < parameterNames.length; i++) {
            map.put(parameterNames[i], parameterValues[i]);
        }
        return map;
    }
}
