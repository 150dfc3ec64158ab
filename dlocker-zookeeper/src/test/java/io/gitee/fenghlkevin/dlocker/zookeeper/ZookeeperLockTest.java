/*
 * Points the Curator client at an in-process ZooKeeper testing server. It then checks that the
 * client is connected and that lock4j's ZooKeeper executor locks "j4", denies it to a second
 * thread and releases it. The try-with-resources block keeps the server running until the context
 * run ends.
 */
package io.gitee.fenghlkevin.dlocker.zookeeper;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.lock.LockInfo;
import com.baomidou.lock.LockTemplate;
import com.baomidou.lock.executor.ZookeeperLockExecutor;

import java.util.concurrent.Executors;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class ZookeeperLockTest {

    @SpringBootApplication(scanBasePackages = "io.gitee.fenghlkevin")
    static class App {
    }

    @Test
    void connectStringGivesCuratorAndLockExecutor() throws Exception {
        try (TestingServer server = new TestingServer()) {
            new ApplicationContextRunner().withUserConfiguration(App.class)
                    .withPropertyValues("dlocker.zookeeper.connect-string=" + server.getConnectString())
                    .run(context -> {
                        // The root znode always exists, so a non-null Stat shows the client has
                        // reached the testing server.
                        assertThat(context.getBean(CuratorFramework.class).checkExists().forPath("/")).isNotNull();
                        LockTemplate lockTemplate = context.getBean(LockTemplate.class);
                        LockInfo held = lockTemplate.lock("j4", 30000, 200, ZookeeperLockExecutor.class);
                        assertThat(held).isNotNull();
                        // A different thread is a different owner, so it waits its 200 ms acquire
                        // timeout and gets null.
                        assertThat(Executors.newSingleThreadExecutor()
                                .submit(() -> lockTemplate.lock("j4", 30000, 200, ZookeeperLockExecutor.class)).get()).isNull();
                        assertThat(lockTemplate.releaseLock(held)).isTrue();
                    });
        }
    }
}
