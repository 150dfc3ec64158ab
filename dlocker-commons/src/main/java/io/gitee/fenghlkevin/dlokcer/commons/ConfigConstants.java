/*
 * Holds the names of configuration properties under the dlocker prefix, grouped into nested
 * classes for the Redisson, Jraft and Zookeeper backends, alongside two top-level keys. Only
 * string constants are declared here; nothing is read, defaulted or validated in this class.
 */
package io.gitee.fenghlkevin.dlokcer.commons;

public class ConfigConstants {

    public final static String DLOCKER_ENABLED = "dlocker.enabled";

    public final static String DLOCKER_KEY_PREFIX = "dlocker.key-prefix";

    /**
     * Keys for the Redis client. They cover sentinel nodes and master, cluster nodes, and a single
     * host and port, plus password, database and conflict settings that do not belong to any one
     * layout.
     */
    public static class Redisson {

        public static final String SENTINEL_NODES = "dlocker.redisson.sentinel.nodes";
        public static final String SENTINEL_MASTER = "dlocker.redisson.sentinel.master";
        public static final String CLUSTER = "dlocker.redisson.cluster.nodes";
        public static final String HOST = "dlocker.redisson.single.host";
        public static final String PORT = "dlocker.redisson.single.port";
        public static final String PASSWORD = "dlocker.redisson.password";
        public static final String DATABASE = "dlocker.redisson.database";
        public static final String CONFLICT = "dlocker.redisson.conflict";
    }

    public static class Jraft {

        /**
         * Keys for the node list, this node's endpoint ip and port, the cluster name and two
         * storage paths.
         */
        public final static String NODES = "dlocker.jraft.nodes";
        public final static String END_POINT_IP = "dlocker.jraft.end-point.ip";
        public final static String END_POINT_PORT = "dlocker.jraft.end-point.port";
        public final static String CLUSTER_NAME = "dlocker.jraft.cluster-name";
        public final static String DB_PATH="dlocker.jraft.db-path";
        public final static String RAFT_DB_PATH="dlocker.jraft.raft-db-path";
        /**
         * These two constants are plain directory names rather than dotted property keys, unlike
         * every other constant in this class.
         */
        public final static String DB_PATH_DEFAULT = "rhea_db";
        public final static String RAFT_DATA_PATH_DEFAULT = "raft_data";
    }

    /**
     * Keys for the connect string, the session and connection timeouts, and the retry settings
     * (base sleep time and maximum retries).
     */
    public static class Zookeeper {
        public final static String CONNECT_STRING = "dlocker.zookeeper.connect-string";
        public final static String SESSION_TIMEOUT = "dlocker.zookeeper.session-timeout";
        public final static String CONNECTION_TIMEOUT = "dlocker.zookeeper.connection-timeout";
        public final static String BASE_SLEEP_TIME = "dlocker.zookeeper.base-sleep-time";
        public final static String MAX_RETRIES = "dlocker.zookeeper.max-retries";
    }
}
