/*
 * Checks the Redis-backed sequence against a live server, with a configured expiry of 60000
 * milliseconds. It resets the key first, then checks the returned ids, the stored counter, and
 * that the counter carries a time-to-live.
 */
package io.gitee.fenghlkevin.sequence;

import static org.assertj.core.api.Assertions.assertThat;

import io.gitee.fenghlkevin.sequence.service.ISequence;

import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Needs a redis-server on 127.0.0.1:6379.
 */
@SpringBootTest(properties = {"dlocker.redisson.single.host=127.0.0.1", "dlocker.redisson.single.port=6379",
        "sequence.expire=60000"})
class RedisSequenceTest {

    @SpringBootApplication(scanBasePackages = "io.gitee.fenghlkevin")
    static class App {
    }

    @Autowired
    private ISequence sequence;
    @Autowired
    private RedissonClient redissonClient;

    @Test
    void countsInRedisWithTheConfiguredExpiry() {
        // Without this reset, a counter left by an earlier run that has not yet expired would
        // shift every expected value.
        sequence.reset("j15");
        assertThat(sequence.nextId("j15")).isEqualTo(1L);
        assertThat(sequence.nextId("j15", 10L)).isEqualTo(11L);
        assertThat(redissonClient.getAtomicLong("j15").get()).isEqualTo(11L);
        // A positive remaining time shows that expiry was applied; the upper bound is the
        // configured 60000.
        assertThat(redissonClient.getAtomicLong("j15").remainTimeToLive()).isBetween(1L, 60000L);
    }
}
