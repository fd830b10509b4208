/*
 * Adds to the lite ThreadUtils a timed wait on a CountDownLatch that keeps waiting through
 * interrupts.
 */
package com.netease.lava.base.thread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ThreadUtils extends com.netease.yunxin.lite.util.ThreadUtils {

    /**
     * Waits for the latch up to timeoutMs, going on waiting through interrupts and restoring the
     * interrupt flag afterwards. Returns whether the latch reached zero.
     */
    public static boolean awaitUninterruptibly(CountDownLatch latch, long timeoutMs) {
        // The deadline is fixed up front, so each interrupt only shortens the wait. With 1000 ms
        // and an interrupt at 300 ms, the next await gets about 700 ms.
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        boolean wasInterrupted = false;
        boolean result = false;
        long remainingNs = TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        do {
            try {
                result = latch.await(remainingNs, TimeUnit.NANOSECONDS);
                break;
            } catch (InterruptedException e) {
                wasInterrupted = true;
                remainingNs = deadline - System.nanoTime();
            }
        } while (remainingNs > 0);
        // The interrupt flag is restored only after the wait ends, so the caller still sees it. If
        // the deadline passes after an interrupt, the result is false.
        if (wasInterrupted) {
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
