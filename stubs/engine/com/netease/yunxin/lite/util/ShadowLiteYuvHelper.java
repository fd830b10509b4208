/*
 * Stand-in for the native media engine (libnertc_sdk): a Robolectric shadow of LiteYuvHelper, whose
 * native converts NV21 and RGBA pictures to I420. The engine stand-in also uses its conversions for
 * snapshots (I420 to NV21) and for audio it hands over in another format (nearest-sample resampling).
 */
package com.netease.yunxin.lite.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LiteYuvHelper.class)
public class ShadowLiteYuvHelper {
    private static final int FORMAT_NV21 = 2;
    private static final int FORMAT_RGBA = 4;

    @Implementation
    protected static int nativeToI420(byte[] src, int format, int width, int height, byte[] dst) {
        return toI420(src, format, width, height, dst);
    }

    /** NV21 (2) or RGBA (4) to I420 with BT.601 limited range; -1 for another format or short buffers. */
    public static int toI420(byte[] src, int format, int width, int height, byte[] dst) {
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        int sizeY = width * height;
        int need = format == FORMAT_NV21 ? sizeY + 2 * cw * ch : format == FORMAT_RGBA ? sizeY * 4 : -1;
        if (need < 0 || src == null || dst == null || src.length < need || dst.length < sizeY + 2 * cw * ch) {
            return -1;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * width + x;
                int c = sizeY + (y / 2) * cw + x / 2;
                if (format == FORMAT_NV21) {
                    dst[p] = src[p];
                    int vu = sizeY + (y / 2) * cw * 2 + (x / 2) * 2;
                    dst[c] = src[vu + 1];
                    dst[c + cw * ch] = src[vu];
                } else {
                    int r = src[p * 4] & 0xff;
                    int g = src[p * 4 + 1] & 0xff;
                    int b = src[p * 4 + 2] & 0xff;
                    dst[p] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    dst[c] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    dst[c + cw * ch] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return 0;
    }

    public static byte[] i420ToNv21(byte[] i420, int width, int height) {
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        int sizeY = width * height;
        byte[] nv21 = new byte[sizeY + 2 * cw * ch];
        System.arraycopy(i420, 0, nv21, 0, sizeY);
        for (int i = 0; i < cw * ch; i++) {
            nv21[sizeY + 2 * i] = i420[sizeY + cw * ch + i];
            nv21[sizeY + 2 * i + 1] = i420[sizeY + i];
        }
        return nv21;
    }

    /** 16-bit PCM to another rate and channel count, taking the nearest sample. */
    public static byte[] resample(byte[] pcm, int rate, int channels, int toRate, int toChannels) {
        int samples = pcm.length / 2 / channels;
        int outSamples = (int) ((long) samples * toRate / rate);
        byte[] out = new byte[outSamples * toChannels * 2];
        for (int i = 0; i < outSamples; i++) {
            int from = (int) ((long) i * rate / toRate);
            for (int c = 0; c < toChannels; c++) {
                int s = (from * channels + Math.min(c, channels - 1)) * 2;
                out[(i * toChannels + c) * 2] = pcm[s];
                out[(i * toChannels + c) * 2 + 1] = pcm[s + 1];
            }
        }
        return out;
    }
}
