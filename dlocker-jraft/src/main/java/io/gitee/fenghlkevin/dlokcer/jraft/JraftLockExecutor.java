/*
 * Adapts a RheaKV distributed lock to the lock executor contract: acquire asks the store for a
 * lock on the key and waits for it, and releaseLock unlocks that same instance. Failures come back
 * as a null lock or false rather than as exceptions.
 */
package io.gitee.fenghlkevin.dlokcer.jraft;

import com.alipay.sofa.jraft.rhea.client.RheaKVStore;
import com.alipay.sofa.jraft.rhea.util.concurrent.DistributedLock;
import com.baomidou.lock.executor.AbstractLockExecutor;

import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class JraftLockExecutor extends AbstractLockExecutor<DistributedLock<byte[]>> {
    private final static Logger log = LoggerFactory.getLogger(JraftLockExecutor.class);
    /**
     * Store that supplies every lock; it is set through the generated constructor.
     */
    private final RheaKVStore rheaKVStore;

    @Override
    public DistributedLock<byte[]> acquire(String lockKey, String lockValue, long expire, long acquireTimeout) {
        try {
            // Both expire and acquireTimeout are read as milliseconds; for example, expire 30000
            // gives a 30-second lease and acquireTimeout 3000 limits the wait to 3 seconds.
            DistributedLock<byte[]> locker = getLock(lockKey, expire, TimeUnit.MILLISECONDS);
            boolean locked = locker.tryLock(acquireTimeout, TimeUnit.MILLISECONDS);
            return obtainLockInstance(locked, locker);
        } catch (Exception e) {
            log.error("jraft lock [{}] acquire failed", lockKey, e);
            // Restores the interrupt flag, which the interrupted wait clears, so callers can still
            // see it.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    @Override
    public boolean releaseLock(String key, String value, DistributedLock<byte[]> lockInstance) {
        try {
            lockInstance.unlock();
            return true;
        } catch (Exception e) {
            // Any unlock error is reported only as false and is not logged.
            return false;
        }
    }


    private DistributedLock<byte[]> getLock(String lockKey, long lockTime, TimeUnit unit) {
        return rheaKVStore.getDistributedLock(lockKey, lockTime, unit);
    }
}
