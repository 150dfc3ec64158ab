package io.gitee.fenghlkevin.dlocker.redisson;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.lock.LockInfo;
import com.baomidou.lock.LockTemplate;
import com.baomidou.lock.executor.RedissonLockExecutor;

import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/**
 * Needs a redis-server on 127.0.0.1:6379.
 */
class RedissonLockTest {

    @SpringBootApplication(scanBasePackages = "io.gitee.fenghlkevin")
    static class App {
    }

    @Test
    void singleServerGivesClientAndLockExecutor() {
        new ApplicationContextRunner().withUserConfiguration(App.class)
                .withPropertyValues("dlocker.redisson.single.host=127.0.0.1", "dlocker.redisson.single.port=6379")
                .run(context -> {
                    LockTemplate lockTemplate = context.getBean(LockTemplate.class);
                    LockInfo held = lockTemplate.lock("j6", 30000, 100, RedissonLockExecutor.class);
                    assertThat(held).isNotNull();
                    // The LockInfo key is the Redisson lock name, so isLocked confirms that the
                    // lock exists on the server and not just in lock4j's result.
                    assertThat(context.getBean(RedissonClient.class).getLock(held.getLockKey()).isLocked()).isTrue();
                    assertThat(Executors.newSingleThreadExecutor()
                            .submit(() -> lockTemplate.lock("j6", 30000, 100, RedissonLockExecutor.class)).get()).isNull();
                    assertThat(lockTemplate.releaseLock(held)).isTrue();
                });
    }
}
