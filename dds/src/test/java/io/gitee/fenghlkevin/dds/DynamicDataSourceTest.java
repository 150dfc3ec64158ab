/*
 * Boots a web context with two in-memory H2 databases keyed "first" and "second", and tells which
 * one answered by reading the JDBC URL of a freshly borrowed connection. The tests cover "overall"
 * mode and "thread" mode. In overall mode, an HTTP switch is expected to move every thread. In
 * thread mode, the @DynamicDataSource aspect is expected to route an annotated method by its key
 * argument and then restore the routing that was in place before the call. Each test builds its
 * own context from runner(), so a switch made in one test is never seen by another.
 */
package io.gitee.fenghlkevin.dds;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import io.gitee.fenghlkevin.dds.aop.DynamicDataSource;
import io.gitee.fenghlkevin.dds.exception.DynamicDataSourceException;
import io.gitee.fenghlkevin.dds.service.DataSourceService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.Executors;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

class DynamicDataSourceTest {

    private static final String FIRST = "jdbc:h2:mem:first";
    private static final String SECOND = "jdbc:h2:mem:second";

    @SpringBootApplication(scanBasePackages = "io.gitee.fenghlkevin")
    @Import(Annotated.class)
    static class App {
    }

    /**
     * Neither method reads datasourceId in its body. The tests expect routing to follow that
     * argument, so any change to the parameter's position or type must be checked against the
     * aspect.
     */
    public static class Annotated {
        @Autowired
        private DataSource dataSource;

        @DynamicDataSource
        public String url(String datasourceId) throws SQLException {
            return urlOf(dataSource);
        }

        @DynamicDataSource
        public String urlAfterNested(String datasourceId, Annotated inner) throws SQLException {
            // inner is the proxied bean passed in by the caller, so this nested call goes through
            // the aspect. A plain this.url call would skip the Spring proxy and never switch.
            inner.url("first");
            return urlOf(dataSource);
        }
    }

    /**
     * Every connection goes through the routing data source, so the metadata URL names the target
     * actually chosen. try-with-resources returns the connection to the pool, which matters
     * because max-active is 2.
     */
    static String urlOf(DataSource dataSource) throws SQLException {
        try (Connection connection = dataSource.getConnection()) {
            return connection.getMetaData().getURL();
        }
    }

    /**
     * The extra properties are applied after the defaults, so a repeated key replaces the default.
     * For example, runner("spring.datasource.dynamic.mode=thread") keeps both targets and the
     * primary but changes the mode.
     */
    private WebApplicationContextRunner runner(String... properties) {
        return new WebApplicationContextRunner().withUserConfiguration(App.class).withPropertyValues(
                "spring.datasource.dynamic.mode=overall", "spring.datasource.dynamic.primary=first",
                "spring.datasource.dynamic.ds.first.url=" + FIRST, "spring.datasource.dynamic.ds.second.url=" + SECOND,
                "base.datasource.initial-size=1", "base.datasource.max-active=2", "base.datasource.min-idle=1",
                "base.datasource.max-wait=5000", "base.datasource.time-between-eviction-runs-millis=60000",
                "base.datasource.min-evictable-idle-time-millis=300000", "base.datasource.validation-query=SELECT 1",
                "base.datasource.test-while-idle=true", "base.datasource.test-on-borrow=false",
                "base.datasource.test-on-return=false", "base.datasource.pool-prepared-statements=true",
                "base.datasource.max-pool-prepared-statement-per-connection-size=20").withPropertyValues(properties);
    }

    @Test
    void routesEveryEntryAndDefaultsToPrimary() {
        runner().run(context -> {
            AbstractRoutingDataSource dataSource = context.getBean(AbstractRoutingDataSource.class);
            // Each entry under ds becomes exactly one resolved target, with nothing else added.
            // With no key set, the connection comes from the primary, "first".
            assertThat(dataSource.getResolvedDataSources()).containsOnlyKeys("first", "second");
            assertThat(urlOf(dataSource)).isEqualTo(FIRST);
        });
    }

    @Test
    void startsWithoutPoolSettingsOrWithoutMode() {
        // A single target with no base.datasource pool settings must still route to the primary.
        new WebApplicationContextRunner().withUserConfiguration(App.class).withPropertyValues(
                "spring.datasource.dynamic.mode=overall", "spring.datasource.dynamic.primary=first",
                "spring.datasource.dynamic.ds.first.url=" + FIRST).run(context ->
                assertThat(urlOf(context.getBean(DataSource.class))).isEqualTo(FIRST));
        // With no dynamic properties at all, the context is still expected to start and to expose
        // DataSourceService.
        new WebApplicationContextRunner().withUserConfiguration(App.class).run(context ->
                assertThat(context).hasNotFailed().hasSingleBean(DataSourceService.class));
    }

    @Test
    void missingPrimaryOrUnknownModeStopsTheStart() {
        // A primary that names an undeclared key, or an unrecognised mode, must fail startup with
        // DynamicDataSourceException as the root cause.
        runner("spring.datasource.dynamic.primary=third").run(context ->
                assertThat(context).getFailure().hasRootCauseInstanceOf(DynamicDataSourceException.class));
        runner("spring.datasource.dynamic.mode=sometimes").run(context ->
                assertThat(context).getFailure().hasRootCauseInstanceOf(DynamicDataSourceException.class));
    }

    @Test
    void httpSwitchIsSeenByEveryThread() {
        // The switch is made on the MockMvc thread, and a brand-new executor thread is then
        // expected to get "second". In overall mode the key is therefore shared across threads,
        // not held per thread. Clearing it afterwards returns the test thread to the primary.
        runner().run(context -> {
            MockMvc mockMvc = MockMvcBuilders.webAppContextSetup(context).build();
            mockMvc.perform(get("/switchDataSource").param("dataSource", "second"))
                    .andExpect(content().string("Switched to data source: second"));
            mockMvc.perform(get("/getDataSource")).andExpect(content().string("second"));
            DataSource dataSource = context.getBean(DataSource.class);
            assertThat(Executors.newSingleThreadExecutor().submit(() -> urlOf(dataSource)).get()).isEqualTo(SECOND);
            context.getBean(DataSourceService.class).clearDataSource();
            assertThat(urlOf(dataSource)).isEqualTo(FIRST);
        });
    }

    @Test
    void annotatedMethodRunsOnItsArgumentThenRoutingReturns() {
        // The call with "second" reads SECOND, and the caller is back on FIRST straight after. A
        // null argument leaves the primary in place. In the nested case, the outer method still
        // reads SECOND after the inner call has switched to "first" and returned.
        runner("spring.datasource.dynamic.mode=thread").run(context -> {
            Annotated annotated = context.getBean(Annotated.class);
            DataSource dataSource = context.getBean(DataSource.class);
            assertThat(annotated.url("second")).isEqualTo(SECOND);
            assertThat(urlOf(dataSource)).isEqualTo(FIRST);
            assertThat(annotated.url(null)).isEqualTo(FIRST);
            assertThat(annotated.urlAfterNested("second", annotated)).isEqualTo(SECOND);
            assertThat(urlOf(dataSource)).isEqualTo(FIRST);
        });
    }

    @Test
    void httpSwitchInThreadModeIsRefusedAndLeavesTheWorkerThreadOnPrimary() {
        // In thread mode the endpoint answers with a message starting "Failed to switch data
        // source", and routing for the calling thread stays on the primary.
        runner("spring.datasource.dynamic.mode=thread").run(context -> {
            MockMvc mockMvc = MockMvcBuilders.webAppContextSetup(context).build();
            mockMvc.perform(get("/switchDataSource").param("dataSource", "second"))
                    .andExpect(content().string(startsWith("Failed to switch data source")));
            assertThat(urlOf(context.getBean(DataSource.class))).isEqualTo(FIRST);
        });
    }
}
