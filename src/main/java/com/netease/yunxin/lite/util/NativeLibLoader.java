/*
 * Guards System.loadLibrary with a process-wide set of loaded names, checked under the class lock,
 * so repeated calls for a loaded name return true at once.
 */
package com.netease.yunxin.lite.util;

import com.netease.lava.webrtc.Logging;

import java.util.HashSet;
import java.util.Set;

/** Loads each native library once per process; a library that fails to load is logged. */
public class NativeLibLoader {
    private static final String TAG = "NativeLibLoader";
    private static final Set<String> sLoaded = new HashSet<>();

    public static synchronized boolean loadLibrary(String name) {
        if (sLoaded.contains(name)) {
            return true;
        }
        try {
            System.loadLibrary(name);
            // Only successful loads are recorded, so a failed name is tried again on the next
            // call.
            sLoaded.add(name);
            return true;
        } catch (Throwable e) {
            Logging.e(TAG, "load library " + name + " failed: " + e);
            return false;
        }
    }
}
