/*
 * Keeps one process-wide address: the first setter call stores it and returns 0, and later calls
 * return the stored value.
 */
package com.netease.lava.dylib.plugin;

public class PluginHelper {
    static long staticPtr = 0;
    static public long setInstanceAddrPtr(long addr) {
        if(staticPtr == 0) {
            staticPtr = addr;
            return 0;
        }

        return staticPtr;
    }

    static public long getInstanceAddrPtr() {
        return staticPtr;
    }
}
