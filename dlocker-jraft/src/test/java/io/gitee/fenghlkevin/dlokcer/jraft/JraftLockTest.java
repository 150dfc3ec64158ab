/*
 * Starts an in-process ZooKeeper server and a one-node jraft cluster on a free loopback port, then
 * drives both through lock4j's LockTemplate. One test checks that a jraft lock shuts out other
 * threads until it is released. The other checks that a @Lock4j method that cannot get its lock
 * returns null and logs the failure strategy message instead of throwing. The ZooKeeper executor
 * is wired in too, so both backends must start in the same context.
 */
package io.gitee.fenghlkevin.dlokcer.jraft;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.lock.LockInfo;
import com.baomidou.lock.LockTemplate;
import com.baomidou.lock.annotation.Lock4j;
import com.baomidou.lock.executor.ZookeeperLockExecutor;

import java.net.ServerSocket;
import java.util.concurrent.Executors;

import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * One jraft node on a free loopback port, beside the ZooKeeper backend.
 */
@SpringBootTest(properties = {"dlocker.jraft.end-point.ip=127.0.0.1", "dlocker.jraft.cluster-name=test",
        "logging.level.io.gitee.fenghlkevin.dlokcer.commons=debug"})
@ExtendWith(OutputCaptureExtension.class)
class JraftLockTest {

    // The field is static because it is created in the static property method, before the context
    // starts, and closed once after all tests.
    private static TestingServer zookeeper;

    @SpringBootApplication(scanBasePackages = "io.gitee.fenghlkevin")
    @Import(Guarded.class)
    static class App {
    }

    public static class Guarded {
        /**
         * acquireTimeout is 100 ms. The second test holds "lock4j:j7#", the key it expects lock4j
         * to build for this method, so renaming the lock changes that key.
         */
        @Lock4j(name = "j7", acquireTimeout = 100, executor = JraftLockExecutor.class)
        public String run() {
            return "ran";
        }
    }

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        int port;
        // Binding to port 0 gets a port that is free at that moment. The socket is closed so the
        // jraft node can bind the port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        zookeeper = new TestingServer();
        registry.add("dlocker.zookeeper.connect-string", zookeeper::getConnectString);
        // The same port is used in the node list and the endpoint, so the single node forms the
        // whole cluster. Including the port in both storage paths keeps runs on different ports
        // from sharing on-disk state.
        registry.add("dlocker.jraft.nodes", () -> "127.0.0.1:" + port);
        registry.add("dlocker.jraft.end-point.port", () -> port);
        registry.add("dlocker.jraft.db-path", () -> "target/jraft-" + port + "/rhea_db");
        registry.add("dlocker.jraft.raft-db-path", () -> "target/jraft-" + port + "/raft_data");
    }

    @AfterAll
    static void stop() throws Exception {
        zookeeper.close();
    }

    @Autowired
    private LockTemplate lockTemplate;
    @Autowired
    private Guarded guarded;
    @Autowired
    private JraftLockExecutor jraftLockExecutor;
    @Autowired
    private ZookeeperLockExecutor zookeeperLockExecutor;

    private Object lockInOtherThread(String key) throws Exception {
        // The lock is taken from a separate thread so it counts as another owner. The arguments
        // are a 30000 ms expiry and a 100 ms acquire timeout, and the call returns null when the
        // lock is held.
        return Executors.newSingleThreadExecutor()
                .submit(() -> lockTemplate.lock(key, 30000, 100, JraftLockExecutor.class)).get();
    }

    @Test
    void jraftLockExcludesOtherCallersUntilReleased() throws Exception {
        // Holding "j5" on the test thread blocks the other thread until releaseLock succeeds;
        // after that, the same request gets the lock.
        LockInfo held = lockTemplate.lock("j5", 30000, 100, JraftLockExecutor.class);
        assertThat(held).isNotNull();
        assertThat(lockInOtherThread("j5")).isNull();
        assertThat(lockTemplate.releaseLock(held)).isTrue();
        assertThat(lockInOtherThread("j5")).isNotNull();
    }

    @Test
    void lockThatCannotBeHadIsReportedWithoutThrowing(CapturedOutput output) throws Exception {
        // Holding the method's key makes the annotated call on another thread fail within 100 ms.
        // It returns null and logs the failure-strategy line. Once the key is released, the same
        // method runs normally on the test thread.
        LockInfo held = lockTemplate.lock("lock4j:j7#", 30000, 100, JraftLockExecutor.class);
        assertThat(Executors.newSingleThreadExecutor().submit(guarded::run).get()).isNull();
        assertThat(output.getOut()).contains("Distributed lock failure strategy is executed. key: lock4j:j7#");
        lockTemplate.releaseLock(held);
        assertThat(guarded.run()).isEqualTo("ran");
    }
}
