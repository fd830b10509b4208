/*
 * Exposes the native library's build version code through JNI.
 */
package com.netease.lava.base.util;

/** Build version of the loaded native library. */
public class NativeVersion {

    public static native int buildVersionCode();
}
