/*
 * Creates the Curator client and the lock executor that take distributed locks through ZooKeeper,
 * and is active only when ZookeeperCondition passes. Connection settings come from
 * dlocker.zookeeper.* properties with defaults. The container starts and closes the client bean,
 * and the executor bean receives that same client by injection, so the client is always created
 * before the executor.
 */
package io.gitee.fenghlkevin.dlocker.zookeeper;

import cn.hutool.core.util.StrUtil;

import com.baomidou.lock.executor.ZookeeperLockExecutor;

import lombok.Data;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Data
@Component
@Conditional(ZookeeperCondition.class)
@Configuration
public class ZookeeperLockAutoConfiguration {
    private static final Logger log = LoggerFactory.getLogger(ZookeeperLockAutoConfiguration.class);


    @Value("${dlocker.zookeeper.connect-string:}")
    private String  connectString;
    @Value("${dlocker.zookeeper.session-timeout:30000}")
    private int     sessionTimeout;
    @Value("${dlocker.zookeeper.connection-timeout:30000}")
    private int     connectionTimeout;
    /**
     * This is the starting delay in milliseconds for the exponential back-off between retries,
     * 30000 unless set, and later waits grow from it. Together with max-retries of 3, a failing
     * operation is retried at most three times.
     */
    @Value("${dlocker.zookeeper.base-sleep-time:30000}")
    private int     baseSleepTimeMs;
    @Value("${dlocker.zookeeper.max-retries:3}")
    private int     maxRetries;


    /**
     * Spring calls start after the bean is built and close on context shutdown, so callers get an
     * already-connected client.
     */
    @Bean(initMethod = "start", destroyMethod = "close")
    public CuratorFramework curatorFramework() {
        log.info("*** spring-boot-starter-odc-distributed-lock: Initializing ZooKeeper Curator Framework***");
        if (StrUtil.isNotBlank(connectString)) {
            log.info("*** spring-boot-starter-odc-distributed-lock: Zookeeper connect string: {}***", connectString);
            return CuratorFrameworkFactory.builder()
                    .connectString(connectString)
                    .sessionTimeoutMs(sessionTimeout)
                    .connectionTimeoutMs(connectionTimeout)
                    .retryPolicy(new ExponentialBackoffRetry(baseSleepTimeMs, maxRetries))
                    .build();
        } else {
            log.error("*** spring-boot-starter-odc-distributed-lock: Zookeeper connect string is empty, please check the configuration***");
        }
        // This is reached only for a blank connect string, which the condition lets through when
        // the key is present but empty; the error log above is the only signal.
        return null;
    }

    @Bean
    @Order(300)
    public ZookeeperLockExecutor zookeeperLockExecutor(CuratorFramework curatorFramework) {
        return new ZookeeperLockExecutor(curatorFramework);

    }
}
