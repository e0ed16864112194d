/*
 * Lazily created singleton with no state yet; getInstance is synchronized, so concurrent first
 * calls get the same instance.
 */
package com.alsabex.nj.toolutils.net;

/**
 * 线程池（单例），用于执行异步请求
 */
public class DefaultThreadPool {

    private static DefaultThreadPool instance;

    private DefaultThreadPool() {
    }

    public static synchronized DefaultThreadPool getInstance() {
        if (instance == null) {
            instance = new DefaultThreadPool();
        }
        return instance;
    }
}
