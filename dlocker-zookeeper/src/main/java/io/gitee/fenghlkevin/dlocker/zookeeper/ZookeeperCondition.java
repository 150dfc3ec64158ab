/*
 * Decides whether the ZooKeeper lock beans get registered: the condition logs whether the
 * connect-string property is present, and passes only when it is present and the inherited base
 * check also agrees.
 */
package io.gitee.fenghlkevin.dlocker.zookeeper;

import io.gitee.fenghlkevin.dlokcer.commons.BaseCondition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class ZookeeperCondition extends BaseCondition implements Condition {
    private static final Logger log = LoggerFactory.getLogger(ZookeeperCondition.class);
    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        Environment environment = conditionContext.getEnvironment();
        // Presence alone counts, so a key set to an empty value still passes here and is caught
        // later when the client bean is built.
        boolean flg = environment.containsProperty("dlocker.zookeeper.connect-string");
        log.info("*** spring-boot-starter-odc-distributed-lock: ZookeeperCondition matches: {}***", flg);
        // The && short-circuits, so baseMatches is never evaluated when the property is absent.
        return flg && baseMatches(conditionContext, annotatedTypeMetadata);
    }
}
