/*
 * Keeps one process-wide native address: the first pointer passed to setInstanceAddrPtr while none
 * is held is stored, and later callers read it back.
 */
package com.netease.lava.dylib.plugin;

import com.netease.lava.api.Trace;

/**
 * plugin helper
 *
 * @hide
 */

public class PluginHelper {


    static Object getClassLoader() {
        return PluginHelper.class.getClassLoader();
    }

    static long staticPtr = 0;
    /**
     * First caller wins. With nothing stored, the pointer is kept and 0 is returned. After that,
     * the stored pointer is returned and the argument is ignored, so passing 5 then 9 returns 0
     * then 5.
     */
    public static long setInstanceAddrPtr(long ptr) {
        Trace.i("Rowan PluginHelper ", "setInstanceAddrPtr: " + ptr);
        if (staticPtr == 0) {
            staticPtr = ptr;
            return 0;
        }
        return staticPtr;

    }

    public static long getInstanceAddrPtr() {

        Trace.i("Rowan PluginHelper ", "getInstanceAddrPtr： " + staticPtr);
        return staticPtr;
    }
}
