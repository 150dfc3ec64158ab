/*
 * Supplies a shared matching check for Spring condition classes; as written it accepts every
 * context and every annotated element.
 */
package io.gitee.fenghlkevin.dlokcer.commons;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class BaseCondition {
    private static final Logger log = LoggerFactory.getLogger(BaseCondition.class);

    /**
     * Ignores both arguments and always returns true.
     */
    public boolean baseMatches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        return true;
    }

}
