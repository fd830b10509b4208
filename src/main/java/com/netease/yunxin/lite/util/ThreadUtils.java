/*
 * Runs work on the main thread or on any Handler's thread, either posted or blocking. The blocking
 * form posts a task, waits on a latch for it, and carries its result or exception back to the
 * caller. The main-thread Handler is created lazily once and then shared.
 */
package com.netease.yunxin.lite.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class ThreadUtils {

    /**
     * volatile, so the double-checked creation below publishes a fully built Handler to other
     * threads.
     */
    private static volatile Handler sUiHandler;

    public static Handler getUiThreadHandler() {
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
        // Compares threads, not loopers, so a background thread with its own looper still fails
        // this check.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on UI thread.");
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        getUiThreadHandler().post(runnable);
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delayMs) {
        getUiThreadHandler().postDelayed(runnable, delayMs);
    }

    /** Runs callable on the UI thread, waits for it and returns its result. */
    public static <T> T runOnUiThreadBlocking(Callable<T> callable) {
        return runOnThreadBlocking(getUiThreadHandler(), callable);
    }

    public static void runOnThreadBlocking(Handler handler, Runnable runnable) {
        runOnThreadBlocking(handler, () -> {
            runnable.run();
            return null;
        });
    }

    /**
     * Runs callable on the handler's thread and waits for it; on that thread itself it runs
     * directly. An exception thrown by callable is rethrown here.
     */
    public static <T> T runOnThreadBlocking(Handler handler, Callable<T> callable) {
        // Running inline here avoids waiting on a latch that only this same thread could release.
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            try {
                return callable.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                // Checked exceptions are wrapped because this method declares none.
                throw new RuntimeException(e);
            }
        }
        // One-slot arrays let the posted lambda write results back, since captured locals must be
        // effectively final.
        final Object[] result = new Object[1];
        final Exception[] error = new Exception[1];
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(() -> {
            try {
                result[0] = callable.call();
            } catch (Exception e) {
                error[0] = e;
            }
            latch.countDown();
        });
        boolean interrupted = false;
        // Interrupts are held back until the task has run and then restored below, so the caller
        // never returns before the result is ready.
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (error[0] != null) {
            throw error[0] instanceof RuntimeException ? (RuntimeException) error[0] : new RuntimeException(error[0]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }
}
