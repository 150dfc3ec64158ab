/*
 * Decides whether Spring should register the annotated Redisson configuration by checking the
 * environment for one of three Redis connection setups: single, sentinel or cluster. Each mode's
 * result is logged at info level, and at least one must be present before the inherited base check
 * is consulted.
 */
package io.gitee.fenghlkevin.dlocker.redisson;

import io.gitee.fenghlkevin.dlokcer.commons.BaseCondition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class RedissonCondition extends BaseCondition implements Condition {
    private static final Logger log = LoggerFactory.getLogger(RedissonCondition.class);

    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        Environment environment = conditionContext.getEnvironment();
        // A single mode counts only when both host and port are set, and sentinel likewise needs
        // both master and nodes.
        boolean single = (environment.containsProperty("dlocker.redisson.single.host") && environment.containsProperty("dlocker.redisson.single.port"));
        log.info("*** spring-boot-starter-odc-distributed-lock: Redisson single condition matches:{}", single);

        boolean sentinel = (environment.containsProperty("dlocker.redisson.sentinel.master") && environment.containsProperty("dlocker.redisson.sentinel.nodes"));
        log.info("*** spring-boot-starter-odc-distributed-lock: Redisson sentinel condition matches:{}", sentinel);

        boolean cluster = environment.containsProperty("dlocker.redisson.cluster.nodes");
        log.info("*** spring-boot-starter-odc-distributed-lock: Redisson cluster condition matches:{}", cluster);

        // Any one complete mode is enough. Because && short-circuits, baseMatches runs only after
        // a mode has matched.
        return (single || sentinel || cluster) && this.baseMatches(conditionContext, annotatedTypeMetadata);
    }
}
