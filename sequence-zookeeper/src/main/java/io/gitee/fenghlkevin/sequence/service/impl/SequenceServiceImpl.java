/*
 * Keeps named numeric sequences as ZooKeeper counters at "/odc_sequence/" plus the key, using
 * Curator's DistributedAtomicLong. nextId adds a step and returns the new value, and reset
 * overwrites it; each call holds a Lock4j lock on its key.
 */
package io.gitee.fenghlkevin.sequence.service.impl;

import com.baomidou.lock.annotation.Lock4j;

import io.gitee.fenghlkevin.sequence.commons.SequenceException;
import io.gitee.fenghlkevin.sequence.service.SequenceService;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.atomic.AtomicValue;
import org.apache.curator.framework.recipes.atomic.DistributedAtomicLong;
import org.apache.curator.retry.RetryNTimes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SequenceServiceImpl implements SequenceService {

    @Autowired
    private CuratorFramework curatorFramework;

    @Override
    @Lock4j(keys = "#key")
    public Long nextId(String key, final Long step) {
        // RetryNTimes(10,10) allows up to 10 retries, 10 ms apart.
        DistributedAtomicLong atomicLong = new DistributedAtomicLong(curatorFramework, "/odc_sequence/" + key, new RetryNTimes(10,10));
        try {
            // With the counter at 100 and a step of 5, postValue is 105.
            AtomicValue<Long> result = atomicLong.add(step);
            // When its retries run out, add can return an unsuccessful result without throwing.
            if (!result.succeeded()) {
                throw new SequenceException("zookeeper自增失败");
            }
            return result.postValue();
        } catch (Exception e) {
            // Rethrows its own exception unwrapped, so it is not wrapped twice.
            if (e instanceof SequenceException) {
                throw (SequenceException) e;
            }
            throw new SequenceException("zookeeper自增失败", e);
        }
    }

    @Override
    @Lock4j(keys = "#key")
    public void reset(String key, Long val) {
        DistributedAtomicLong atomicLong = new DistributedAtomicLong(curatorFramework, "/odc_sequence/" + key, new RetryNTimes(10,10));
        try {
            // Writes the value whatever it was before, so after reset(key, 0) a step of 1 yields
            // 1.
            atomicLong.forceSet(val);
        } catch (Exception e) {
            throw new SequenceException("zookeeper重置自增序列失败", e);
        }
    }
}
