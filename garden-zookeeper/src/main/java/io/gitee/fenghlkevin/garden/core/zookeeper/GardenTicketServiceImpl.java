/*
 * Keeps a tour group's tickets as persistent ZooKeeper nodes and moves them between free and in
 * use by rewriting their JSON. generateTicket creates any missing ticket nodes for each group and
 * deletes dissolved groups. getIdleTicket returns the first ticket in a group whose isIdle is
 * true. checkInTicket stamps a start time and adds a try, which the monitor compares against its
 * timeout and try limit. checkOutTicket clears the start time and service id again.
 */
package io.gitee.fenghlkevin.garden.core.zookeeper;

import cn.hutool.core.util.ObjUtil;
import cn.hutool.json.JSONConfig;
import cn.hutool.json.JSONUtil;

import com.baomidou.lock.annotation.Lock4j;

import io.gitee.fenghlkevin.garden.config.GardenProperties;
import io.gitee.fenghlkevin.garden.dto.TicketDto;
import io.gitee.fenghlkevin.garden.dto.TourGroup;
import io.gitee.fenghlkevin.garden.service.GardenTicketService;
import io.gitee.fenghlkevin.garden.utils.PathUtils;

import java.util.List;
import java.util.function.Function;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: Zookeeper - Garden Ticket Service
 */
@Component
public class GardenTicketServiceImpl implements GardenTicketService {
    private static final Logger log = LoggerFactory.getLogger(GardenTicketServiceImpl.class);
    @Autowired
    private CuratorFramework client;

    /**
     * @param gardenProperties 配置文件
     * @param groupList        主题名称，每个group需要该主题下的唯一id，group名称，可用票数
     * @param getGroupFunction 获取实体的方法
     * @derscription 发售门票
     */
    @Lock4j(name = "garden-ticket")
    @Override
    public void generateTicket(GardenProperties gardenProperties, List<Object> groupList, Function<Object, TourGroup> getGroupFunction) throws Exception {
        // A switched-off instance neither creates nor deletes tickets.
        if (!gardenProperties.getIsRun()) {
            log.info("Worker not at work. Please set GardenProperties.isRun.");
            return;
        }
        String ticketRootPath = PathUtils.getTicketRootPath(gardenProperties);
        for (Object child : groupList) {
            TourGroup tourGroup = getGroupFunction.apply(child);
            // 解散票组；已删除的票组再次解散时不报错
            if (tourGroup.dissolved()) {
                // Deleting the group node removes all its ticket children with it.
                client.delete().quietly().deletingChildrenIfNeeded().forPath(ticketRootPath + "/" + tourGroup.getId());
                continue;
            }
            // 生成票组
            for (int i = 0; i < tourGroup.getVisitLimit(); i++) {
                // A visitLimit of 3 yields the names for indexes 0, 1 and 2. Lowering visitLimit
                // later does not remove nodes with higher indexes.
                String ticketName = PathUtils.getTicketName(gardenProperties, tourGroup.getId(), i);
                TicketDto newTicket = TicketDto.builder()
                        .ticketName(ticketName)
                        .tourGroupId(tourGroup.getId())
                        .tourGroupName(tourGroup.getName())
                        .build();
                // Existing tickets are skipped, so a rerun never resets a ticket that is in use.
                // The ticket name is used as the full node path.
                if (client.checkExists().forPath(ticketName) == null) {
                    String jsonStr = JSONUtil.toJsonStr(newTicket, JSONConfig.create().setIgnoreNullValue(false));
                    // PERSISTENT keeps tickets after the session ends, unlike the ephemeral server
                    // nodes.
                    client.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT).forPath(ticketName, jsonStr.getBytes());
                }
            }
        }
    }

    /**
     * @param tourGroupId 门票组id
     * @derscription 获取一个可用门票
     */
    @Override
    public TicketDto getIdleTicket(GardenProperties gardenProperties, String tourGroupId) throws Exception {
        String path = PathUtils.getTourGroupRootName(gardenProperties, tourGroupId);
        List<String> tickets = client.getChildren().forPath(path);
        for (String ticket : tickets) {
            String ticketName = path + "/" + ticket;
            // A ticket deleted between listing and reading has no stat, and it is skipped rather
            // than read.
            if (ObjUtil.isEmpty(client.checkExists().forPath(ticketName))) continue;
            TicketDto ticketDto = JSONUtil.toBean(new String(client.getData().forPath(ticketName)), TicketDto.class);
            if (ticketDto.isIdle()) {
                return ticketDto;
            }
        }
        // Null comes back when every ticket in the group is taken.
        return null;
    }

    /**
     * @param ticketDto 门票信息
     * @derscription 借阅门票
     */
    @Override
    public void checkInTicket(TicketDto ticketDto) throws Exception {
        String ticketName = ticketDto.getTicketName();
        // The start time set here is what the monitor measures the timeout from. The added try
        // counts toward the monitor's retry limit.
        ticketDto.setStartTime(System.currentTimeMillis());
        ticketDto.addTimes();
        String jsonStr = JSONUtil.toJsonStr(ticketDto, JSONConfig.create().setIgnoreNullValue(false));
        // The node is replaced by the whole caller-supplied DTO, so every field it carries,
        // including serviceId and taskId, is stored.
        client.setData().forPath(ticketName, jsonStr.getBytes());
    }

    /**
     * @param ticketDto 门票信息
     * @derscription 释放门票
     */
    @Override
    public void checkOutTicket(TicketDto ticketDto) throws Exception {
        String ticketName = ticketDto.getTicketName();
        // The try count is not cleared here. It carries over between check-outs until the monitor
        // resets the ticket.
        ticketDto.setStartTime(null);
        ticketDto.setServiceId(null);
        String jsonStr = JSONUtil.toJsonStr(ticketDto, JSONConfig.create().setIgnoreNullValue(false));
        client.setData().forPath(ticketName, jsonStr.getBytes());
    }
}
