/*
 * Creates threads whose names join a tag, a running counter and the chosen priority.
 */
package com.netease.yunxin.lite.util.http;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * title:SDK线程工厂类
 * <p>
 */
public class NamedThreadFactory implements ThreadFactory {

    /**
     * Atomic, so concurrent calls still get unique numbers, starting at 1.
     */
    private final AtomicInteger nextId = new AtomicInteger(1);

    private boolean isHighPriority = false;

    private String tag = "nertc_";

    public NamedThreadFactory(boolean isHighPriority, String tag) {
        this.isHighPriority = isHighPriority;
        this.tag = tag;
    }

    public NamedThreadFactory() {
    } // NOSONAR


    @Override
    public Thread newThread(Runnable r) {
        int nextPriority = isHighPriority ? Thread.MAX_PRIORITY : Thread.NORM_PRIORITY;
        // With the default tag and normal priority, the first two threads are named nertc_1_5 and
        // nertc_2_5.
        String threadTag = tag + nextId.getAndIncrement() + "_" + nextPriority;
        Thread thr = new Thread(r, threadTag);
        thr.setPriority(nextPriority);
        return thr;
    }
}
