package com.brivatia.commonutils.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors: a cached pool for short tasks and one thread for tasks that must run in order.
 */
public class ThreadPoolManage {
    /**
     * There is no thread limit: a task starts a new thread when all are busy.
     */
    private static final ExecutorService SHORT_POOL = Executors.newCachedThreadPool();
    /**
     * Tasks run one at a time, in submission order.
     */
    private static final ExecutorService SINGLE_POOL = Executors.newSingleThreadExecutor();

    public static ExecutorService getShortPool() {
        return SHORT_POOL;
    }

    public static ExecutorService getSinglePool() {
        return SINGLE_POOL;
    }
}
