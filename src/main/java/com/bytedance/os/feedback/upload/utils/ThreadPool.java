/*
 * Process-wide cached thread pool that the feedback uploads run on, created eagerly with the
 * class.
 */
package com.bytedance.os.feedback.upload.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads the feedback uploads run on.
 */
public class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool();
    /**
     * A cached pool starts a new thread whenever none is idle, so the number of concurrent uploads
     * is not capped.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }
}
