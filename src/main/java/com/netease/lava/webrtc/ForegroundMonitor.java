/*
 * Keeps one process-wide monitor that checks, once a second on a Handler the caller supplies,
 * whether this process is in the foreground. It notifies the registered observers only when the
 * answer changes. startMonitor clears the last known state, so the first poll always notifies.
 * stopMonitor detaches the handler, which also stops a poll that is already running from
 * rescheduling itself.
 */
package com.netease.lava.webrtc;

import android.app.ActivityManager;
import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/**
 * Polls on a handler whether this process is in the foreground and tells observers when that
 * changes.
 */
public class ForegroundMonitor {
  private static final String TAG = "ForegroundMonitor";
  private static final long POLL_INTERVAL_MS = 1000;

  /** Told when the process moves to or from the foreground. */
  public interface Observer {
    void onForegroundChanged(boolean foreground);
  }

  private static final ForegroundMonitor INSTANCE = new ForegroundMonitor();

  public static ForegroundMonitor getInstance() {
    return INSTANCE;
  }

  private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();
  @Nullable private Handler handler;
  @Nullable private Boolean foreground;

  private final Runnable pollTask = new Runnable() {
    @Override
    public void run() {
      // Queried before the lock is taken, so the system call does not run while the monitor is
      // held.
      final boolean now = isForeground();
      synchronized (ForegroundMonitor.this) {
        // A null handler means stopMonitor ran in the meantime; returning here ends the polling
        // loop.
        if (handler == null) {
          return;
        }
        if (foreground == null || foreground != now) {
          foreground = now;
          Logging.i(TAG, "foreground changed: " + now);
          for (Observer observer : observers) {
            // Observers run on the handler's thread with the monitor's lock held.
            observer.onForegroundChanged(now);
          }
        }
        handler.postDelayed(this, POLL_INTERVAL_MS);
      }
    }
  };

  private ForegroundMonitor() {}

  /** Starts polling on handler; a monitor already running keeps its handler. */
  public synchronized void startMonitor(Handler handler) {
    if (this.handler != null) {
      return;
    }
    this.handler = handler;
    foreground = null;
    handler.post(pollTask);
  }

  public synchronized void stopMonitor() {
    if (handler != null) {
      handler.removeCallbacks(pollTask);
      handler = null;
    }
  }

  public void addObserver(Observer observer) {
    // Duplicates are ignored; the copy-on-write list lets observers be added or removed while a
    // poll iterates over it.
    observers.addIfAbsent(observer);
  }

  public void removeObserver(Observer observer) {
    observers.remove(observer);
  }

  private static boolean isForeground() {
    final ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
    ActivityManager.getMyMemoryState(info);
    // Lower importance values mean more important, so this is true for the foreground and for
    // anything ranked above it.
    return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
  }
}
