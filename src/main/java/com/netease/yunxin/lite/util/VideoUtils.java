/*
 * One static helper that fits a source size into a requested bound for video.
 */
package com.netease.yunxin.lite.util;

import com.netease.lava.webrtc.Size;

public class VideoUtils {

    /**
     * Scales the source size, keeping its aspect ratio, so that its long side fits the requested
     * long side and its short side the requested short side; the result never exceeds the source
     * and both sides are rounded down to even numbers. A request with a 0 side keeps the source.
     */
    public static Size scaleSizeWithAlignment(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
        if (reqWidth <= 0 || reqHeight <= 0 || srcWidth <= 0 || srcHeight <= 0) {
            return new Size(srcWidth & ~1, srcHeight & ~1);
        }
        int srcLong = Math.max(srcWidth, srcHeight);
        int srcShort = Math.min(srcWidth, srcHeight);
        int reqLong = Math.max(reqWidth, reqHeight);
        int reqShort = Math.min(reqWidth, reqHeight);
        // Example: source 1280x720 with request 640x480 gives scales 0.5 and 0.667; the smaller,
        // 0.5, yields 640x360.
        double scale = Math.min(1.0, Math.min((double) reqLong / srcLong, (double) reqShort / srcShort));
        int width = (int) (srcWidth * scale) & ~1;
        int height = (int) (srcHeight * scale) & ~1;
        // Clamps each side to at least 2. Example: source 1000x3 with request 500x500 gives scale
        // 0.5 and height 0, which is returned as 500x2.
        return new Size(Math.max(width, 2), Math.max(height, 2));
    }
}
