/*
 * Builds the Redisson client from dlocker.redisson.* properties, only when RedissonCondition
 * matches. Exactly one mode is chosen, in this order of precedence: a non-blank single host, then
 * a non-blank sentinel master, then non-blank cluster nodes. Spring calls shutdown on the client
 * when the context closes. If none of the three is set, an error is logged and the bean method
 * returns null instead of a client.
 */
package io.gitee.fenghlkevin.dlocker.redisson;

import cn.hutool.core.util.StrUtil;

import java.util.Arrays;

import lombok.Data;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

/**
 * Builds the RedissonClient; lock4j's own Redisson auto-configuration turns it into its
 * RedissonLockExecutor.
 */
@Data
@Component
@Conditional(RedissonCondition.class)
@Configuration
public class RedissonLockAutoConfiguration {
    private static final Logger log = LoggerFactory.getLogger(RedissonLockAutoConfiguration.class);

    private static final String REDIS_PROTOCOL = "redis://";

    /**
     * The empty default leaves single mode off, so sentinel or cluster settings are only read when
     * no host is given.
     */
    @Value("${dlocker.redisson.single.host:}")
    private String  host;
    @Value("${dlocker.redisson.single.port:6379}")
    private int     port;
    /**
     * nodes: "127.0.0.1:26379,127.0.0.1:26380"
     */
    @Value("${dlocker.redisson.sentinel.nodes:}")
    private String  sentinelNodes;
    @Value("${dlocker.redisson.sentinel.master:}")
    private String  sentinelMaster;
    @Value("${dlocker.redisson.cluster.nodes:}")
    private String  clusterNodes;
    @Value("${dlocker.redisson.password:}")
    private String  password;
    @Value("${dlocker.redisson.database:0}")
    private int     database;

    /**
     * Spring calls shutdown() on context shutdown.
     */
    @Bean(destroyMethod = "shutdown")
    public RedissonClient redissonClient() {
        log.info("*** spring-boot-starter-odc-distributed-lock: Initializing Redisson Client***");
        Config config = new Config();
        if (StrUtil.isNotBlank(host)) {
            log.info("*** spring-boot-starter-odc-distributed-lock: Redisson single: {}:{}***", host, port);
            config.useSingleServer()
                    .setAddress(REDIS_PROTOCOL + host + ":" + port)
                    .setPassword(StrUtil.emptyToNull(password))
                    .setDatabase(database);
        } else if (StrUtil.isNotBlank(sentinelMaster)) {
            log.info("*** spring-boot-starter-odc-distributed-lock: Redisson sentinel: {} {}***", sentinelMaster, sentinelNodes);
            // sentinelNodes is only turned into addresses here, so in this branch the master name
            // must be non-blank for the nodes to be used.
            config.useSentinelServers()
                    .setMasterName(sentinelMaster)
                    .addSentinelAddress(addresses(sentinelNodes))
                    .setPassword(StrUtil.emptyToNull(password))
                    .setDatabase(database);
        } else if (StrUtil.isNotBlank(clusterNodes)) {
            log.info("*** spring-boot-starter-odc-distributed-lock: Redisson cluster: {}***", clusterNodes);
            // The cluster branch sets a password but no database, so dlocker.redisson.database has
            // no effect in cluster mode.
            config.useClusterServers()
                    .addNodeAddress(addresses(clusterNodes))
                    .setPassword(StrUtil.emptyToNull(password));
        } else {
            log.error("*** spring-boot-starter-odc-distributed-lock: *redisson config can not support this redis mode****");
            return null;
        }
        return Redisson.create(config);
    }

    private String[] addresses(String nodes) {
        return Arrays.stream(nodes.split(","))
                .map(String::trim)
                .map(node -> node.startsWith(REDIS_PROTOCOL) ? node : REDIS_PROTOCOL + node)
                .toArray(String[]::new);
    }
}
