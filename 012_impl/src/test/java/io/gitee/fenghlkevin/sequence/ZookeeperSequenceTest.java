package io.gitee.fenghlkevin.sequence;

import static org.assertj.core.api.Assertions.assertThat;

import io.gitee.fenghlkevin.sequence.service.ISequence;

import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest
class ZookeeperSequenceTest {

    private static TestingServer zookeeper;

    @SpringBootApplication(scanBasePackages = "io.gitee.fenghlkevin")
    static class App {
    }

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        zookeeper = new TestingServer();
        registry.add("dlocker.zookeeper.connect-string", zookeeper::getConnectString);
    }

    @AfterAll
    static void stop() throws Exception {
        zookeeper.close();
    }

    @Autowired
    private ISequence sequence;

    @Test
    void countsOnZookeeperAndResets() {
        assertThat(sequence.nextId("k")).isEqualTo(1L);
        assertThat(sequence.nextId("k")).isEqualTo(2L);
        assertThat(sequence.nextId("k", 10L)).isEqualTo(12L);
        sequence.reset("k");
        assertThat(sequence.nextId("k")).isEqualTo(1L);
    }
}
