/*
 * Loads native libraries at most once per process, keeping loaded names in a set under a
 * class-wide lock.
 */
package com.netease.lava.base.util;

import java.util.HashSet;
import java.util.Set;

public class NativeLibLoader {

    private static final Set<String> sLoaded = new HashSet<>();

    /** Loads the library once per process; a failure throws UnsatisfiedLinkError. */
    public static synchronized void loadLibrary(String libName) {
        if (sLoaded.contains(libName)) {
            return;
        }
        System.loadLibrary(libName);
        // A name is recorded only after a successful load, so a failed library can be tried again.
        sLoaded.add(libName);
    }
}
