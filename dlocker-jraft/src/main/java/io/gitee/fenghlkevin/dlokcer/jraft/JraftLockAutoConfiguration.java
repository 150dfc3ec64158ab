/*
 * Builds the SOFAJRaft RheaKV store that backs distributed locks, and is active only when
 * JraftCondition matches. The settings come from dlocker.jraft.* properties. rheaKVStore()
 * combines a fake placement driver, a RocksDB store engine and the client options, then
 * initializes the store before returning it. The store is registered only when no other
 * RheaKVStore bean exists. jraftLockExecutor then wraps whichever store bean the context holds.
 * Shutdown is wired twice: through the bean destroy method and through a JVM shutdown hook.
 */
package io.gitee.fenghlkevin.dlokcer.jraft;

import cn.hutool.core.util.StrUtil;

import com.alipay.sofa.jraft.rhea.client.DefaultRheaKVStore;
import com.alipay.sofa.jraft.rhea.client.RheaKVStore;
import com.alipay.sofa.jraft.rhea.options.PlacementDriverOptions;
import com.alipay.sofa.jraft.rhea.options.RheaKVStoreOptions;
import com.alipay.sofa.jraft.rhea.options.StoreEngineOptions;
import com.alipay.sofa.jraft.rhea.options.configured.PlacementDriverOptionsConfigured;
import com.alipay.sofa.jraft.rhea.options.configured.RheaKVStoreOptionsConfigured;
import com.alipay.sofa.jraft.rhea.options.configured.RocksDBOptionsConfigured;
import com.alipay.sofa.jraft.rhea.options.configured.StoreEngineOptionsConfigured;
import com.alipay.sofa.jraft.rhea.storage.StorageType;
import com.alipay.sofa.jraft.util.Endpoint;

import java.io.File;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * jraft(alipay: sofajraft)
 *
 */
@Setter
@Getter
@EqualsAndHashCode
@ToString
@Component
@Conditional(JraftCondition.class)
@Configuration
public class JraftLockAutoConfiguration {
    private final static Logger log = LoggerFactory.getLogger(JraftLockAutoConfiguration.class);

    /**
     * servers: "127.0.0.1:8181,127.0.0.1:8182,127.0.0.1:8183"
     */
    @Value("${dlocker.jraft.nodes:}")
    private String nodes;
    /**
     * Together with endPointPort, this gives the address this node's Raft server listens on.
     */
    @Value("${dlocker.jraft.end-point.ip:}")
    private String endPointIp;
    @Value("${dlocker.jraft.end-point.port:}")
    private int endPointPort;
    @Value("${dlocker.jraft.cluster-name:}")
    private String clusterName;
    /**
     * File.separator is appended later, so the default "rhea_db" becomes "rhea_db/" on Unix,
     * relative to the working directory.
     */
    @Value("${dlocker.jraft.db-path:rhea_db}")
    private String dbPath;
    /**
     * Raft data is kept apart from the RocksDB data in dbPath, and gets the same trailing
     * separator.
     */
    @Value("${dlocker.jraft.raft-db-path:raft_data}")
    private String raftDbPath;

    /**
     * Spring calls shutdown on the store when the context closes.
     */
    @Bean(destroyMethod = "shutdown")
    @ConditionalOnMissingBean(RheaKVStore.class)
    public RheaKVStore rheaKVStore() {
        log.info("*** spring-boot-starter-odc-distributed-lock: *SOFAJraft config init****");
        // With blank nodes no store is built and the method returns null.
        if (StrUtil.isNotBlank(nodes)) {
            // 创建实例
            RheaKVStore rheaKVStore = new DefaultRheaKVStore();
            // The fake placement driver means no separate placement driver cluster is used.
            PlacementDriverOptions pdOpts = PlacementDriverOptionsConfigured.newConfigured()
                    .withFake(true) // 使用简单模式
                    .config();
            // RocksDB data goes under dbPath and Raft data under raftDbPath, and the node listens
            // at endPointIp:endPointPort.
            StoreEngineOptions storeOpts = StoreEngineOptionsConfigured.newConfigured() // 引擎节点配置
                    .withStorageType(StorageType.RocksDB)
                    .withRocksDBOptions(RocksDBOptionsConfigured.newConfigured().withDbPath(dbPath + File.separator).config())
                    .withRaftDataPath(raftDbPath + File.separator)
                    .withServerAddress(new Endpoint(endPointIp, endPointPort)) // Raft 通信的地址(注意：不是 region 地址)
                    .config();
            // nodes is passed unchanged as the initial server list, for example the three
            // comma-separated addresses shown on that field.
            RheaKVStoreOptions opts = RheaKVStoreOptionsConfigured.newConfigured() // 客户端配置
                    .withClusterName(clusterName)   // 集群名字
                    .withUseParallelCompress(true)  // 是否使用并行压缩
                    .withInitialServerList(nodes)   // Raft 启动地址
                    .withStoreEngineOptions(storeOpts)
                    .withPlacementDriverOptions(pdOpts)
                    .config();

            // 初始化实例
            rheaKVStore.init(opts);

            // 关闭钩子
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {rheaKVStore.shutdown();}));
            // The returned store has already been initialized.
            return rheaKVStore;
        } else {
            log.error("*** spring-boot-starter-odc-distributed-lock: *redisson config can not support this redis mode****");
        }
        return null;
    }

    /**
     * Because rheaKVStore() backs off when another RheaKVStore bean exists, this executor may
     * receive a store defined elsewhere.
     */
    @Bean
    @Order(300)
    public JraftLockExecutor jraftLockExecutor(RheaKVStore rheaKVStore) {
        // The executor keeps the store and asks it for a new DistributedLock on each acquire call.
        return new JraftLockExecutor(rheaKVStore);
    }
}
