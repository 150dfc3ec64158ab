package io.gitee.fenghlkevin.garden.constants;

/**
 * @Title: Constants
 **/
public class Constants {

    /**
     * 注册 -> 执行任务队列 :: 线程池名称
     */
    public static final String THREAD_POOL_NAME = "run-thread-pool";
}
