/*
 * Runs the garden services against an in-process ZooKeeper server. The gate registers a server
 * with its pool sizes and finds one with room. The ticket service stores one JSON znode per ticket
 * under <basePath>/ticket/<groupId>. Annotations check a ticket in before a method and out after
 * it. The monitor retries or fails timed-out tickets. The guide pairs an idle server with an idle
 * ticket and dispatches a visitor. Each test uses its own base path, so znodes left by one test
 * never touch another in the shared server.
 */
package io.gitee.fenghlkevin.garden.core.zookeeper;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import cn.hutool.json.JSONUtil;

import io.gitee.fenghlkevin.garden.aop.GardenCheckIn;
import io.gitee.fenghlkevin.garden.aop.GardenCheckOut;
import io.gitee.fenghlkevin.garden.config.GardenProperties;
import io.gitee.fenghlkevin.garden.dto.GoVisitDto;
import io.gitee.fenghlkevin.garden.dto.TicketDto;
import io.gitee.fenghlkevin.garden.dto.TourGroup;
import io.gitee.fenghlkevin.garden.service.GardenGateControlService;
import io.gitee.fenghlkevin.garden.service.GardenMonitorService;
import io.gitee.fenghlkevin.garden.service.GardenTicketService;
import io.gitee.fenghlkevin.garden.service.GardenTouristGuideService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest
class GardenTest {

    /**
     * The field is static because the server is created in the static property method, before the
     * context starts, and is closed after all tests.
     */
    private static TestingServer zookeeper;

    @SpringBootApplication(scanBasePackages = "io.gitee.fenghlkevin")
    @Import(Visitor.class)
    static class App {
    }

    public static class Visitor {
        @GardenCheckIn
        public void checkIn(GoVisitDto goVisitDto) {
        }

        @GardenCheckOut
        public void checkOut(String note, GoVisitDto goVisitDto) {
        }

        @GardenCheckIn
        public void withoutTicket(String taskId) {
        }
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
    private GardenGateControlService gate;
    @Autowired
    private GardenTicketService tickets;
    @Autowired
    private GardenMonitorService monitor;
    @Autowired
    private GardenTouristGuideService guide;
    @Autowired
    private CuratorFramework client;
    @Autowired
    private Visitor visitor;

    /**
     * Builds settings for service "s1" with 2 as the max visitor count, a ticket timeout of 1, an
     * execute try limit of 3 and a thread try limit of 2. The monitor test later sets a negative
     * timeout so a checked-in ticket counts as timed out straight away.
     */
    private static GardenProperties properties(String basePath) {
        GardenProperties.Reg reg = new GardenProperties.Reg();
        reg.setBasePath(basePath);
        reg.setServiceId("s1");
        reg.setMaxVisitorCount(2);
        reg.setTicketTimeout(1d);
        GardenProperties.Thread thread = new GardenProperties.Thread();
        thread.setExecuteMaxTryTimes(3);
        thread.setThreadMaxTryTimes(2);
        GardenProperties properties = new GardenProperties();
        properties.setIsRun(true);
        properties.setReg(reg);
        properties.setThread(thread);
        return properties;
    }

    /**
     * The visit limit of 2 is expected to yield two tickets, ticket_0 and ticket_1. Passing
     * dissolved as true makes generateTicket remove the group's tickets instead.
     */
    private static TourGroup group(boolean dissolved) {
        return new TourGroup() {
            public String getId() {
                return "g";
            }

            public String getName() {
                return "group";
            }

            public Integer getVisitLimit() {
                return 2;
            }

            public Boolean dissolved() {
                return dissolved;
            }
        };
    }

    private void generate(GardenProperties properties, boolean dissolved) throws Exception {
        // The mapper casts each list element back to TourGroup, so the list passed here must hold
        // TourGroup instances.
        tickets.generateTicket(properties, Collections.singletonList(group(dissolved)), object -> (TourGroup) object);
    }

    private TicketDto read(TicketDto ticket) throws Exception {
        // The znode is re-read and parsed, so assertions see the stored state rather than the
        // local TicketDto object.
        return JSONUtil.toBean(new String(client.getData().forPath(ticket.getTicketName())), TicketDto.class);
    }

    @Test
    void gateRegistersThenRefreshesAndFindsServerWithRoom() throws Exception {
        GardenProperties properties = properties("/j8");
        // When the function returns 0, the server is registered with no room and getIdleServer
        // finds nothing. Registering again with 2 updates the same entry, and the server is then
        // found with alivePoolSize 2 and maxPoolSize 2.
        gate.registry(properties, p -> 0);
        assertThat(gate.getIdleServer(properties)).isNull();
        gate.registry(properties, p -> 2);
        assertThat(gate.getIdleServer(properties)).extracting("serviceId", "alivePoolSize", "maxPoolSize")
                .containsExactly("s1", 2, 2);
    }

    @Test
    void ticketsAreGeneratedCheckedInAndOutAndDissolved() throws Exception {
        GardenProperties properties = properties("/j9");
        generate(properties, false);
        assertThat(client.getChildren().forPath("/j9/ticket/g")).containsExactlyInAnyOrder("ticket_0", "ticket_1");
        // Checking a ticket in marks it not idle, so the next lookup returns the other ticket.
        // Once both are in use, the lookup returns null. Checking the first one out makes it the
        // idle ticket again.
        TicketDto first = tickets.getIdleTicket(properties, "g");
        tickets.checkInTicket(first);
        assertThat(read(first).isIdle()).isFalse();
        TicketDto second = tickets.getIdleTicket(properties, "g");
        assertThat(second.getTicketName()).isNotEqualTo(first.getTicketName());
        tickets.checkInTicket(second);
        assertThat(tickets.getIdleTicket(properties, "g")).isNull();
        tickets.checkOutTicket(first);
        assertThat(tickets.getIdleTicket(properties, "g").getTicketName()).isEqualTo(first.getTicketName());
        // Dissolving removes the group's ticket node. Doing it a second time, when the node no
        // longer exists, must not throw.
        generate(properties, true);
        assertThat(client.checkExists().forPath("/j9/ticket/g")).isNull();
        generate(properties, true);
    }

    @Test
    void annotationsCheckTheTicketInBeforeAndOutAfter() throws Exception {
        GardenProperties properties = properties("/j10");
        generate(properties, false);
        GoVisitDto goVisitDto = GoVisitDto.builder().taskId("t").ticketDto(tickets.getIdleTicket(properties, "g")).build();
        // The aspects are expected to find GoVisitDto by its type in any position, since checkOut
        // takes it as the second argument. A method without it fails with "need Param
        // :[GoVisitDto]".
        visitor.checkIn(goVisitDto);
        assertThat(read(goVisitDto.getTicketDto()).isIdle()).isFalse();
        visitor.checkOut("done", goVisitDto);
        assertThat(read(goVisitDto.getTicketDto()).isIdle()).isTrue();
        assertThatThrownBy(() -> visitor.withoutTicket("t")).hasMessageContaining("need Param :[GoVisitDto]");
    }

    @Test
    void timedOutTicketIsRetriedBelowTheLimitElseFailedAndReset() throws Exception {
        GardenProperties properties = properties("/j11");
        generate(properties, false);
        TicketDto ticket = tickets.getIdleTicket(properties, "g");
        tickets.checkInTicket(ticket);
        List<TicketDto> retried = new ArrayList<>();
        List<TicketDto> failed = new ArrayList<>();
        // With a timeout of 1 and a freshly checked-in ticket, nothing has timed out yet. Both
        // callbacks stay empty.
        monitor.monitor(properties, retried::add, failed::add);
        assertThat(retried).isEmpty();

        properties.getReg().setTicketTimeout(-1d);
        // With a negative timeout, the first pass hands the ticket to the retry callback with
        // times 1 and leaves it checked in.
        monitor.monitor(properties, retried::add, failed::add);
        assertThat(retried).extracting("times").containsExactly(1);
        assertThat(failed).isEmpty();
        assertThat(read(ticket).isIdle()).isFalse();

        tickets.checkInTicket(read(ticket));
        // After a second check-in, the next pass is expected to fail the ticket with times 2. It
        // also resets the stored ticket to no start time, times 0 and no task id.
        monitor.monitor(properties, retried::add, failed::add);
        assertThat(failed).extracting("times").containsExactly(2);
        assertThat(read(ticket)).extracting("startTime", "times", "taskId").containsExactly(null, 0, null);
    }

    @Test
    void tourDispatchesVisitorToIdleServerWithIdleTicket() throws Exception {
        GardenProperties properties = properties("/j12");
        gate.registry(properties, p -> 1);
        generate(properties, false);
        List<GoVisitDto> visits = new ArrayList<>();
        // With no ticket lookup given, the guide uses an idle ticket of the group. The visitor
        // function's "visitor" becomes both the visit task id and the ticket task id, and the
        // ticket carries the registered service id "s1".
        guide.tour(properties, "group", object -> group(false), null, object -> "visitor", (server, visit) -> visits.add(visit));
        assertThat(visits).extracting("taskId", "ticketDto.serviceId", "ticketDto.taskId")
                .containsExactly(tuple("visitor", "s1", "visitor"));
    }

    @Test
    void tourStopsWhenTriesRunOutOrNoVisitorWaits() throws Exception {
        GardenProperties properties = properties("/j12b");
        gate.registry(properties, p -> 1);
        generate(properties, false);
        AtomicInteger lookups = new AtomicInteger();
        AtomicInteger visits = new AtomicInteger();
        // This lookup always returns a ticket named "t", and the visit callback always returns
        // false. The guide is expected to try exactly three visits and then stop.
        Function<TourGroup, TicketDto> ticketLookup = group -> {
            lookups.incrementAndGet();
            return TicketDto.builder().ticketName("t").build();
        };
        guide.tour(properties, "group", object -> group(false), ticketLookup, object -> "visitor",
                (server, visit) -> visits.incrementAndGet() < 0);
        assertThat(visits).hasValue(3);

        lookups.set(0);
        // When the visitor function yields null, the guide is expected to look up a ticket once
        // and dispatch nothing, so the visit count stays at 3.
        guide.tour(properties, "group", object -> group(false), ticketLookup, object -> null,
                (server, visit) -> visits.incrementAndGet() < 0);
        assertThat(lookups).hasValue(1);
        assertThat(visits).hasValue(3);
    }
}
