/*
 * Checks the database-backed sequence against an in-memory H2 database, whose odc_sequence table
 * the schema script creates at startup. Each test drives the sequence only through its interface
 * and checks the ids it returns. One test also reads the stored row directly. Named keys differ
 * between tests so their counters stay apart, and the two tests that use the default key each set
 * its starting point first.
 */
package io.gitee.fenghlkevin.sequence;

import static org.assertj.core.api.Assertions.assertThat;

import io.gitee.fenghlkevin.sequence.service.ISequence;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(properties = {"spring.datasource.url=jdbc:h2:mem:sequence",
        "spring.sql.init.schema-locations=classpath:odc_sequence.sql"})
class DatabaseSequenceTest {

    @SpringBootApplication(scanBasePackages = "io.gitee.fenghlkevin")
    static class App {
    }

    @Autowired
    private ISequence sequence;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void countsInTheOdcSequenceTable() {
        // A new key counts from zero, so step one gives 1, and the next call with step 10
        // continues from it to 11.
        assertThat(sequence.nextId("j14")).isEqualTo(1L);
        assertThat(sequence.nextIdStr("j14", 10L)).isEqualTo("11");
        // Confirms the stored next_id equals the last id returned, because the service stores the
        // new value and not the old one.
        assertThat(jdbcTemplate.queryForObject("SELECT next_id FROM odc_sequence WHERE id = ?", Long.class, "j14"))
                .isEqualTo(11L);
    }

    @Test
    void concurrentCallsOnOneKeyGetDistinctIds() throws Exception {
        // Eight threads share 80 calls on one new key, so the calls overlap on the same row,
        // including the first insert.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<Long>> ids = new ArrayList<>();
        for (int i = 0; i < 80; i++) {
            ids.add(pool.submit(() -> sequence.nextId("concurrent")));
        }
        Set<Long> distinct = new HashSet<>();
        for (Future<Long> id : ids) {
            distinct.add(id.get());
        }
        pool.shutdown();
        // An id handed out twice would leave the set smaller than 80.
        assertThat(distinct).hasSize(80);
    }

    @Test
    void overloadsWithoutKeyOrStepUseTheDefaultKeyAndStepOne() {
        // Resetting first fixes the start. The calls then give 1 and 2 with step one, 7 and 12
        // with step 5, then 13 on the name odc_sequence, which the test expects to be the default
        // key, and 15 with step 2.
        sequence.reset();
        assertThat(sequence.nextId()).isEqualTo(1L);
        assertThat(sequence.nextIdStr()).isEqualTo("2");
        assertThat(sequence.nextId(5L)).isEqualTo(7L);
        assertThat(sequence.nextIdStr(5L)).isEqualTo("12");
        assertThat(sequence.nextIdStr("odc_sequence")).isEqualTo("13");
        assertThat(sequence.nextId("odc_sequence", 2L)).isEqualTo(15L);
    }

    @Test
    void resetAndResetToSetWhereCountingGoesOn() {
        // resetTo stores 100, so a step-one call returns 101; reset with no value brings the next
        // call back to 1.
        sequence.resetTo("fresh", 100L);
        assertThat(sequence.nextId("fresh")).isEqualTo(101L);
        sequence.reset("fresh");
        assertThat(sequence.nextId("fresh")).isEqualTo(1L);
        sequence.resetTo(50L);
        assertThat(sequence.nextId()).isEqualTo(51L);
    }
}
