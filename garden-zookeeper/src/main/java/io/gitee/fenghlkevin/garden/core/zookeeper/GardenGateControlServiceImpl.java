/*
 * Publishes this instance's capacity to ZooKeeper through the shared Curator client and picks an
 * instance that still has room. registry writes a GardenDto as JSON at this instance's node: the
 * first call creates it, and later calls refresh only its check time and available count.
 * getIdleServer reads every child of the root node and returns the first whose alivePoolSize is
 * above zero. Calling registry again keeps the count that getIdleServer sees up to date.
 */
package io.gitee.fenghlkevin.garden.core.zookeeper;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONConfig;
import cn.hutool.json.JSONUtil;

import io.gitee.fenghlkevin.garden.config.GardenProperties;
import io.gitee.fenghlkevin.garden.dto.GardenDto;
import io.gitee.fenghlkevin.garden.service.GardenGateControlService;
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
 * @Description: Zookeeper - Garden Gate Control Service
 */
@Component
public class GardenGateControlServiceImpl implements GardenGateControlService {
    private static final Logger log = LoggerFactory.getLogger(GardenGateControlServiceImpl.class);
    @Autowired
    private CuratorFramework client;

    /**
     * @derscription 服务注册
     * @param gardenProperties 配置文件
     * @param getGardenAvailableFunction 获取实例可用数量的方法
     */
    @Override
    public void registry(GardenProperties gardenProperties, Function<GardenProperties, Integer> getGardenAvailableFunction) throws Exception {
        // When running is switched off, nothing is written, so any existing node keeps its last
        // values.
        if (!gardenProperties.getIsRun()){
            log.info("Garden is closed. Please set GardenProperties.isRun.");
            return;
        }
        String servicePath = PathUtils.getGardenPath(gardenProperties);
        // A null stat means the node is missing, as on the first call or after an ephemeral node
        // went away with its session.
        if (client.checkExists().forPath(servicePath) == null){
            GardenDto gardenDto = GardenDto.builder()
                    .maxPoolSize(gardenProperties.getReg().getMaxVisitorCount())
                    .serviceId(gardenProperties.getReg().getServiceId())
                    .onlineTime(DatePattern.NORM_DATETIME_FORMAT.format(DateUtil.date()))
                    .serviceApi(gardenProperties.getReg().getServiceApi())
                    .lastCheckTime(DatePattern.NORM_DATETIME_FORMAT.format(DateUtil.date()))
                    .alivePoolSize(getGardenAvailableFunction.apply(gardenProperties)).build();
            // EPHEMERAL ties the node to the Curator session, so a stopped instance drops out of
            // the list. creatingParentsIfNeeded builds the root path, and
            // setIgnoreNullValue(false) writes null fields as JSON null.
            client.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL)
                    .forPath(servicePath,
                            JSONUtil.toJsonStr(gardenDto,JSONConfig.create().setIgnoreNullValue(false)).getBytes());
        }else {
            // Reading the stored JSON back keeps onlineTime, maxPoolSize and the other
            // first-written fields, and only two fields are overwritten.
            GardenDto gardenDto = JSONUtil.toBean(new String(client.getData().forPath(servicePath)), GardenDto.class);
            gardenDto.setLastCheckTime(DatePattern.NORM_DATETIME_FORMAT.format(DateUtil.date()));
            gardenDto.setAlivePoolSize(getGardenAvailableFunction.apply(gardenProperties));
            String jsonStr = JSONUtil.toJsonStr(gardenDto, JSONConfig.create().setIgnoreNullValue(false));
            client.setData().forPath(servicePath,jsonStr.getBytes());
        }
    }

    /**
     * @derscription 获取一个可用实例
     * @param gardenProperties 配置文件
     * @return 服务实例
     */
    @Override
    public GardenDto getIdleServer(GardenProperties gardenProperties) throws Exception{
        // The root node is listed here, not this instance's path, so each child's data is read as
        // one instance's GardenDto.
        String servicePath = PathUtils.getGardenRootName(gardenProperties);
        List<String> children = client.getChildren().forPath(servicePath);
        for (String child : children) {
            GardenDto gardenDto = JSONUtil.toBean(new String(client.getData().forPath(servicePath+ "/" + child)), GardenDto.class);
            // The first match in getChildren order wins, with no ranking by how much room is left.
            if (gardenDto.getAlivePoolSize() > 0){
                return gardenDto;
            }
        }
        // Null comes back when the root has no children or none has room.
        return null;
    }


}
