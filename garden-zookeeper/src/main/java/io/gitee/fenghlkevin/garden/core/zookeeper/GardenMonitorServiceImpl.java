/*
 * Finds tickets held past the timeout and either sends them for retry or fails them and resets
 * them. It walks the ticket root's tour-group children, then each group's ticket children, and
 * parses every node as a TicketDto. The whole scan runs under the Lock4j lock named
 * garden-monitor. Tickets that reach the try limit are handed to the fail callback, then
 * overwritten with a bare ticket.
 */
package io.gitee.fenghlkevin.garden.core.zookeeper;

import cn.hutool.json.JSONConfig;
import cn.hutool.json.JSONUtil;

import com.baomidou.lock.annotation.Lock4j;

import io.gitee.fenghlkevin.garden.config.GardenProperties;
import io.gitee.fenghlkevin.garden.dto.TicketDto;
import io.gitee.fenghlkevin.garden.service.GardenMonitorService;
import io.gitee.fenghlkevin.garden.service.GardenTouristGuideService;
import io.gitee.fenghlkevin.garden.utils.PathUtils;

import java.util.List;
import java.util.function.Function;

import org.apache.curator.framework.CuratorFramework;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: Zookeeper - Garden Check Service
 *
 * 执行监测工作，发现执行超时，释放禁用占用门票
 */
@Component
public class GardenMonitorServiceImpl implements GardenMonitorService {
    private static final Logger log = LoggerFactory.getLogger(GardenMonitorServiceImpl.class);
    @Autowired
    private CuratorFramework client;
    @Autowired
    private GardenTouristGuideService gardenTouristGuideService;
    /**
     * @derscription 检测超时门票，未达最大次数则重试，否则执行失败处理并重置门票
     */
    @Lock4j(name = "garden-monitor")
    @Override
    public void monitor(GardenProperties gardenProperties,
                        Function<TicketDto,Boolean> retryFunction,
                        Function<TicketDto,Boolean> failFunction) throws Exception{
        String path = PathUtils.getTicketRootPath(gardenProperties);
        List<String> tourGroupList = client.getChildren().forPath(path);
        for (String tourGroup : tourGroupList) {
            String tourGroupPath = path + "/" + tourGroup;
            List<String> ticketList = client.getChildren().forPath(tourGroupPath);
            for (String ticket : ticketList) {
                String ticketPath = tourGroupPath + "/" + ticket;
                TicketDto ticketDto = JSONUtil.toBean(new String(client.getData().forPath(ticketPath)), TicketDto.class );
                // 空闲或未超时则跳过
                if (!(!ticketDto.isIdle()
                        && ticketDto.getStartTime() + (gardenProperties.getReg().getTicketTimeout()* 60d * 1000d) < System.currentTimeMillis())) {
                    // The timeout is in minutes and is multiplied by 60,000. A timeout of 5 with
                    // startTime 1,000,000 ms counts as expired once the clock passes 1,300,000 ms.
                    continue;
                }
                // With a limit of 3, times 0 to 2 go to retry and 3 or more go to fail. The
                // Boolean results of both callbacks are not used.
                if (ticketDto.getTimes() < gardenProperties.getThread().getThreadMaxTryTimes()){
                    // 重试触发
                    retryFunction.apply(ticketDto);
                    // On retry the stored ticket is left untouched, so it keeps its start time and
                    // try count here.
                    continue;
                }else{
                    // 失败触发
                    failFunction.apply(ticketDto);
                }
                // Only the name and group fields are carried over, so start time, try count,
                // service and task are dropped before the node is rewritten.
                TicketDto newTicket = TicketDto.builder()
                        .ticketName(ticketDto.getTicketName())
                        .tourGroupId(ticketDto.getTourGroupId())
                        .tourGroupName(ticketDto.getTourGroupName())
                        .build();
                String jsonStr = JSONUtil.toJsonStr(newTicket, JSONConfig.create().setIgnoreNullValue(false));
                client.setData().forPath(ticketPath,jsonStr.getBytes());
            }
        }

    }


}
