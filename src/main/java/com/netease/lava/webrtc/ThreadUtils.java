/*
 * Lets a thread run work synchronously on a Handler's looper thread and wait for it while ignoring
 * interrupts. invokeAtFrontUninterruptibly posts the callable ahead of queued messages and blocks
 * on a latch through awaitUninterruptibly. It then returns the result, or rethrows the failure
 * with both stack traces joined.
 */
package com.netease.lava.webrtc;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Helpers for running work on a Handler thread and waiting without being interrupted. */
public class ThreadUtils {
  /** Waits for the latch; an interrupt is remembered and re-raised after the wait. */
  public static void awaitUninterruptibly(final CountDownLatch latch) {
    boolean wasInterrupted = false;
    // An interrupt does not end the wait; the loop waits again until the count reaches zero.
    while (true) {
      try {
        latch.await();
        break;
      } catch (InterruptedException e) {
        wasInterrupted = true;
      }
    }
    if (wasInterrupted) {
      // Restores the interrupt flag so callers can still see it after the wait.
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Runs callable on the handler's thread, ahead of queued messages, and returns its result. Runs
   * it directly when already on that thread. Exceptions are rethrown on the caller's thread.
   */
  public static <V> V invokeAtFrontUninterruptibly(
      final Handler handler, final Callable<V> callable) {
    // Posting from the handler's own thread and then waiting would deadlock, because the posted
    // message could never run.
    if (handler.getLooper().getThread() == Thread.currentThread()) {
      try {
        return callable.call();
      } catch (Exception e) {
        // On this path every exception, checked or unchecked, comes back wrapped in a
        // RuntimeException.
        throw new RuntimeException(e);
      }
    }
    // Result and exception holders for the other thread.
    final Object[] result = new Object[1];
    final Exception[] caughtException = new Exception[1];
    final CountDownLatch barrier = new CountDownLatch(1);
    handler.postAtFrontOfQueue(() -> {
      try {
        result[0] = callable.call();
      } catch (Exception e) {
        caughtException[0] = e;
      }
      // The latch's happens-before edge makes the writes to result and caughtException visible to
      // the waiting thread.
      barrier.countDown();
    });
    awaitUninterruptibly(barrier);
    if (caughtException[0] != null) {
      final RuntimeException runtimeException = new RuntimeException(caughtException[0]);
      // The joined stack trace lists the callable's frames first and the caller's frames after
      // them; 3 inner and 5 outer frames give 8.
      runtimeException.setStackTrace(concatStackTraces(
          caughtException[0].getStackTrace(), runtimeException.getStackTrace()));
      throw runtimeException;
    }
    @SuppressWarnings("unchecked")
    final V value = (V) result[0];
    return value;
  }

  public static void invokeAtFrontUninterruptibly(final Handler handler, final Runnable runner) {
    invokeAtFrontUninterruptibly(handler, () -> {
      runner.run();
      return null;
    });
  }

  public static void checkIsOnMainThread() {
    if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
      throw new IllegalStateException("Not on main thread!");
    }
  }

  static StackTraceElement[] concatStackTraces(
      StackTraceElement[] inner, StackTraceElement[] outer) {
    final StackTraceElement[] combined = new StackTraceElement[inner.length + outer.length];
    System.arraycopy(inner, 0, combined, 0, inner.length);
    System.arraycopy(outer, 0, combined, inner.length, outer.length);
    return combined;
  }
}
