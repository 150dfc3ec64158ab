/*
 * Checks the ZooKeeper-backed sequence against an embedded TestingServer, which try-with-resources
 * closes. An application context runner points the connect-string property at that server, fetches
 * the sequence bean and walks one key through counting and reset.
 */
package io.gitee.fenghlkevin.sequence;

import static org.assertj.core.api.Assertions.assertThat;

import io.gitee.fenghlkevin.sequence.service.ISequence;

import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class ZookeeperSequenceTest {

    @SpringBootApplication(scanBasePackages = "io.gitee.fenghlkevin")
    static class App {
    }

    @Test
    void countsOnZookeeperAndResets() throws Exception {
        try (TestingServer server = new TestingServer()) {
            new ApplicationContextRunner().withUserConfiguration(App.class)
                    .withPropertyValues("dlocker.zookeeper.connect-string=" + server.getConnectString())
                    .run(context -> {
                        ISequence sequence = context.getBean(ISequence.class);
                        // Traced: 1, then 2, then 2 plus 10 gives 12; after reset the next
                        // step-one call starts again at 1.
                        assertThat(sequence.nextId("k")).isEqualTo(1L);
                        assertThat(sequence.nextId("k")).isEqualTo(2L);
                        assertThat(sequence.nextId("k", 10L)).isEqualTo(12L);
                        sequence.reset("k");
                        assertThat(sequence.nextId("k")).isEqualTo(1L);
                    });
        }
    }
}
