/*
 * Dispatches one visitor of a tour group to an instance with room and a free ticket through the
 * caller's callback, retrying up to executeMaxTryTimes. Each pass finds an idle server, gets a
 * ticket from the custom lookup or the ticket service, chooses the task id, binds it to the ticket
 * and calls goVisitFunction. A missing server or ticket, a false result or an exception uses up
 * one try. An empty visitor ends the method at once.
 */
package io.gitee.fenghlkevin.garden.core.zookeeper;

import cn.hutool.core.util.ObjUtil;

import io.gitee.fenghlkevin.garden.config.GardenProperties;
import io.gitee.fenghlkevin.garden.dto.GardenDto;
import io.gitee.fenghlkevin.garden.dto.GoVisitDto;
import io.gitee.fenghlkevin.garden.dto.TicketDto;
import io.gitee.fenghlkevin.garden.dto.TourGroup;
import io.gitee.fenghlkevin.garden.service.GardenGateControlService;
import io.gitee.fenghlkevin.garden.service.GardenTicketService;
import io.gitee.fenghlkevin.garden.service.GardenTouristGuideService;

import java.util.function.BiFunction;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: Zookeeper - Garden Guide Service
 *
 * 游览 - 引导 - 安排游览顺序
 *
 */
@Component
public class GardenTouristGuideServiceImpl implements GardenTouristGuideService {
    private static final Logger log = LoggerFactory.getLogger(GardenTouristGuideServiceImpl.class);
    @Autowired
    private GardenGateControlService gardenGateControlService;
    @Autowired
    private GardenTicketService gardenTicketService;

    /**
     * @param tourGroupObj          游览组对象
     * @param getVisitorFunction    获取游览者方法
     * @param getTicketFunction     特定门票获取方法
     * @param getGroupFunction      游览组获取
     * @param goVisitFunction       发布游览任务
     * @derscription 游览引导
     */
    @Override
    public void tour(GardenProperties gardenProperties,
                     Object tourGroupObj,
                     Function<Object,TourGroup> getGroupFunction,
                     Function<TourGroup,TicketDto> getTicketFunction,
                     Function<Object, Object> getVisitorFunction,
                     BiFunction<GardenDto,GoVisitDto,Boolean> goVisitFunction) throws Exception {
        // This call sits outside the retry block, so its exceptions reach the caller.
        TourGroup tourGroup = getGroupFunction.apply(tourGroupObj);
        boolean ok = false;
        boolean firstTime = true;
        int maxTryTimes = gardenProperties.getThread().getExecuteMaxTryTimes();
        // Holds the task id being dispatched in the current pass.
        Object poll = null;
        // The visitor is fetched at most once, so retries do not pull a second visitor from
        // getVisitorFunction.
        Object visitor = null;
        // The loop stops on success or when tries run out, with no pause between passes. With 3
        // tries and a full server every time, it makes three passes and returns normally. A limit
        // of 0 or less skips the loop.
        while (!ok && maxTryTimes > 0) {
            try {
                GardenDto idleServer = gardenGateControlService.getIdleServer(gardenProperties);
                if (ObjUtil.isEmpty(idleServer)) {
                    log.error("Server is full");
                    --maxTryTimes;
                    continue;
                }
                TicketDto idleTicket = null;
                // A null getTicketFunction falls back to the default lookup by group id.
                if (ObjUtil.isEmpty(getTicketFunction)){
                    idleTicket = gardenTicketService
                            .getIdleTicket(gardenProperties,tourGroup.getId());
                }else{
                    idleTicket = getTicketFunction.apply(tourGroup);
                }
                if (ObjUtil.isEmpty(idleTicket)){
                    log.error("TourGroup is full, please try again");
                    --maxTryTimes;
                    continue;
                }else if (ObjUtil.isEmpty(idleTicket.getTaskId())){
                    // Later passes reuse the same visitor, even when they land on a different
                    // unbound ticket.
                    if (firstTime){
                        firstTime = false;
                        visitor = getVisitorFunction.apply(tourGroupObj);
                    }
                    poll = visitor;
                    if (ObjUtil.isEmpty(poll)){
                        log.debug("Visitor is Empty, please try again");
                        // Returning here writes no ticket and does not dispatch anything.
                        return ;
                    }
                }else{
                    // A ticket already bound to a task is resent with that task id. A later try
                    // on an unbound ticket still fetches or reuses the visitor.
                    poll = idleTicket.getTaskId();
                }
                // The binding changes only the in-memory ticket. Nothing is written to ZooKeeper
                // here; the callback receives the updated ticket.
                idleTicket.setServiceId(idleServer.getServiceId());
                idleTicket.setTaskId(poll.toString()); // 绑定访问者和门票
                GoVisitDto goVisitDto = GoVisitDto.builder().taskId(poll.toString()).ticketDto(idleTicket).build();
                // A true result ends the loop. A false one spends a try and the next pass starts
                // over from server lookup.
                Boolean apply = goVisitFunction.apply(idleServer, goVisitDto);
                if (apply) {
                    log.debug("Go Visit Success");
                    ok = true;
                    poll = null;
                }else{
                    --maxTryTimes;
                    log.debug("Go Visit Fail, remaining times ["+maxTryTimes+"]");
                }
            } catch (Exception e) {
                // Exceptions from lookups and callbacks are logged and counted as a try, not
                // rethrown.
                log.error("TouristGuide Exception", e);
                --maxTryTimes;
            }
        }
    }
}
