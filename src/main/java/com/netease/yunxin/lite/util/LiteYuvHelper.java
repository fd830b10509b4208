package com.netease.yunxin.lite.util;

/** YUV conversions done by the native engine. */
public class LiteYuvHelper {

    /** Converts a frame of the given format (4 RGBA, 2 NV21) and size to I420 written into dst. */
    public static native int nativeToI420(byte[] src, int format, int width, int height, byte[] dst);
}
