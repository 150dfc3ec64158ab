/*
 * Decides whether the jraft lock setup applies: it checks the Spring environment for the node list
 * and the endpoint ip and port, logs the result, and then defers to the shared base check.
 */
package io.gitee.fenghlkevin.dlokcer.jraft;

import io.gitee.fenghlkevin.dlokcer.commons.BaseCondition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * jraft condition
 *
 */
public class JraftCondition extends BaseCondition implements Condition {
    private final static Logger log = LoggerFactory.getLogger(JraftCondition.class);
    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        Environment environment = conditionContext.getEnvironment();
        // All three keys must be present, but their values are not read, so a key with an empty
        // value still counts.
        boolean flg = environment.containsProperty("dlocker.jraft.nodes")
                && environment.containsProperty("dlocker.jraft.end-point.ip")
                && environment.containsProperty("dlocker.jraft.end-point.port");
        log.info("*** spring-boot-starter-odc-distributed-lock: jraft condition matches:{}", flg);
        // The && short-circuits, so baseMatches runs only when all three properties exist.
        return flg && baseMatches(conditionContext, annotatedTypeMetadata);
    }
}
