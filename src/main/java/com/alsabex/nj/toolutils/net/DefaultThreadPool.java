package com.alsabex.nj.toolutils.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池（单例），用于执行异步请求
 */
public class DefaultThreadPool {

    /**
     * 线程池中的线程数
     */
    private static final int POOL_SIZE = 4;

    private static DefaultThreadPool instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE);

    private DefaultThreadPool() {
    }

    public static synchronized DefaultThreadPool getInstance() {
        if (instance == null) {
            instance = new DefaultThreadPool();
        }
        return instance;
    }

    /**
     * 在线程池中执行任务
     */
    public void execute(Runnable r) {
        executor.execute(r);
    }
}
