package com.netease.lava.base.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {

    private static volatile Handler sUiHandler;

    private static Handler getUiHandler() {
        if (sUiHandler == null) {
            synchronized (ThreadUtils.class) {
                if (sUiHandler == null) {
                    sUiHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sUiHandler;
    }

    public static void checkIsOnUiThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on UI thread.");
        }
    }

    /** Posts the runnable to the UI thread. */
    public static void runOnUiThread(Runnable runnable) {
        getUiHandler().post(runnable);
    }

    /**
     * Waits for the latch up to timeoutMs, going on waiting through interrupts and restoring the
     * interrupt flag afterwards. Returns whether the latch reached zero.
     */
    public static boolean awaitUninterruptibly(CountDownLatch latch, long timeoutMs) {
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
        if (wasInterrupted) {
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
