/*
 * Issues IDs from Redisson atomic counters in Redis, one counter per key.
 */
package io.gitee.fenghlkevin.sequence.service.impl;

import io.gitee.fenghlkevin.sequence.config.AutoConfiguration;
import io.gitee.fenghlkevin.sequence.service.SequenceService;

import java.util.concurrent.TimeUnit;

import org.redisson.api.RAtomicLong;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SequenceServiceImpl implements SequenceService {

    @Autowired
    private RedissonClient redissonClient;

    @Autowired
    private AutoConfiguration autoConfiguration;

    @Override
    public Long nextId(String key, Long step) {
        RAtomicLong atomicLong = redissonClient.getAtomicLong(key);
        // A positive expire is reapplied on each call, so only an idle counter lapses; zero or
        // less leaves the expiry unchanged.
        if(autoConfiguration.getExpire() > 0) {
            atomicLong.expire(autoConfiguration.getExpire(), TimeUnit.MILLISECONDS);
        }
        // Add and read are one atomic step, so counter 10 with step 5 returns 15.
        return atomicLong.addAndGet(step);
    }

    @Override
    public void reset(String key, Long val) {
        RAtomicLong atomicLong = redissonClient.getAtomicLong(key);
        // After reset(key, 0), nextId(key, 1) returns 1.
        atomicLong.set(val);
    }
}
