/*
 * Registers a Spring component that implements the lock library's failure hook. When a lock cannot
 * be acquired, it only logs the key, method and arguments at debug level.
 */
package io.gitee.fenghlkevin.dlokcer.commons;

import com.baomidou.lock.LockFailureStrategy;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DistributedLockFailureStrategy implements LockFailureStrategy {
    private static final Logger log = LoggerFactory.getLogger(DistributedLockFailureStrategy.class);

    public DistributedLockFailureStrategy() {

    }

    /**
     * Throws no exception and returns normally.
     */
    public void onLockFailure(String key, Method method, Object[] arguments) {
        log.debug("*** spring-boot-starter-odc-distributed-lock: **Distributed lock failure strategy is executed. key: {}, method: {}, arguments: {}", key, method, arguments);
    }
}
