package com.alipay.mychain.sdk.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Factory for the executors that run timer tasks.
 */
public class ExecutorUtils {

    private ExecutorUtils() {
    }

    /**
     * Creates a single-threaded scheduled executor whose daemon threads are named after the given
     * name, so they never keep the JVM alive.
     *
     * @param threadName the thread name prefix
     * @return the executor
     */
    public static ScheduledExecutorService getScheduledExecutorService(final String threadName) {
        // Each executor gets its own counter, so thread names start at threadName-1 for every
        // call.
        final AtomicInteger counter = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, threadName + "-" + counter.incrementAndGet());
                // Daemon threads do not hold the JVM open, and scheduled tasks still pending at
                // exit never run.
                thread.setDaemon(true);
                return thread;
            }
        };
        return Executors.newSingleThreadScheduledExecutor(factory);
    }
}
