/*
 * Routes messages either to an injected Loggable or to logcat. While a Loggable is set, log
 * filters by loggableSeverity and returns, so logcat gets nothing; otherwise it filters by
 * debugSeverity and maps severity onto Log levels. The fields are volatile and the setters
 * synchronized, so log sees changes made on any thread without locking.
 */
package com.netease.lava.webrtc;

import android.util.Log;

import javax.annotation.Nullable;

/**
 * Java side logging. Messages go to an injected Loggable when one is set, else to logcat at the
 * severity given to enableLogToDebugOutput (LS_INFO until then).
 */
public class Logging {
  /** From most to least verbose; a message passes when its severity is at least the minimum. */
  public enum Severity { LS_SENSITIVE, LS_VERBOSE, LS_DETAIL_INFO, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

  public interface Loggable {
    void onLogMessage(String message, Severity severity, String tag);
  }

  @Nullable private static volatile Loggable loggable;
  private static volatile Severity loggableSeverity = Severity.LS_INFO;
  private static volatile Severity debugSeverity = Severity.LS_INFO;

  public static synchronized void injectLoggable(Loggable injectedLoggable, Severity severity) {
    loggable = injectedLoggable;
    loggableSeverity = severity;
  }

  public static synchronized void deleteInjectedLoggable() {
    loggable = null;
  }

  public static synchronized void enableLogToDebugOutput(Severity severity) {
    debugSeverity = severity;
  }

  public static void log(Severity severity, String tag, String message) {
    // Read once into a local, so a concurrent deleteInjectedLoggable cannot null it between the
    // check and the call.
    Loggable target = loggable;
    if (target != null) {
      if (severity.ordinal() >= loggableSeverity.ordinal()) {
        target.onLogMessage(message, severity, tag);
      }
      return;
    }
    // LS_NONE never reaches logcat. Example: with debugSeverity LS_INFO (ordinal 3), d() logs at
    // LS_DETAIL_INFO (ordinal 2) and is dropped.
    if (severity == Severity.LS_NONE || severity.ordinal() < debugSeverity.ordinal()) {
      return;
    }
    switch (severity) {
      case LS_ERROR:
        Log.e(tag, message);
        break;
      case LS_WARNING:
        Log.w(tag, message);
        break;
      case LS_INFO:
        Log.i(tag, message);
        break;
      // LS_SENSITIVE, LS_VERBOSE and LS_DETAIL_INFO all go to Log.d.
      default:
        Log.d(tag, message);
    }
  }

  public static void d(String tag, String message) {
    log(Severity.LS_DETAIL_INFO, tag, message);
  }

  public static void i(String tag, String message) {
    log(Severity.LS_INFO, tag, message);
  }

  public static void w(String tag, String message) {
    log(Severity.LS_WARNING, tag, message);
  }

  public static void e(String tag, String message) {
    log(Severity.LS_ERROR, tag, message);
  }
}
