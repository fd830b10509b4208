package com.netease.lava.webrtc;

import android.content.Context;

/** Holds the application context for code that has no Context of its own. */
public class ContextUtils {
  private static final String TAG = "ContextUtils";
  private static Context applicationContext;

  /** Stores the application context; call once before the engine needs it. */
  public static void initialize(Context applicationContext) {
    if (applicationContext == null) {
      throw new IllegalArgumentException(
          "Application context cannot be null for ContextUtils.initialize.");
    }
    ContextUtils.applicationContext = applicationContext;
  }

  /** The context given to initialize, or null before it ran. */
  public static Context getApplicationContext() {
    if (applicationContext == null) {
      Logging.w(TAG, "getApplicationContext() called before ContextUtils.initialize()");
    }
    return applicationContext;
  }
}
