/*
 * Converts raw frames handed over by native code into Android Bitmaps, optionally rotated.
 * nv21ToBitmap converts NV21 YUV into R,G,B,A bytes in a static scratch buffer and then copies
 * that buffer into an ARGB_8888 bitmap. ARGBToBitmap copies a buffer that already has four bytes
 * per pixel straight into the bitmap. Both methods return null instead of throwing when any
 * exception occurs, and the scratch buffer is kept between calls until release drops it.
 */
package com.netease.yunxin.lite.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.lava.webrtc.Logging;

import java.nio.ByteBuffer;

public class NV21ToBitmap {
    /**
     * Reused across calls as long as width*height stays the same; a new frame size reallocates it.
     */
    private static byte[] rgbBytes = null;

    @CalledByNative
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height, int rotation){
        try {
            // NV21 holds width*height luma bytes followed by a half-height plane of interleaved
            // V,U pairs, and each pair is shared by a 2x2 block of pixels.
            int frameSize = width * height;
            if(rgbBytes == null || rgbBytes.length != frameSize * 4){
                rgbBytes = new byte[frameSize * 4];
            }
            for(int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    int y1 = nv21[j * width + i] & 0xff;
                    // Worked example with width 4 and height 6, so frameSize is 24. Pixel i=3, j=5
                    // reads Y at index 23. Its chroma row is 5/2=2 and its pair starts at column
                    // 3-1=2, so V is read at 24+8+2=34 and U at 35.
                    int v = nv21[frameSize + (j / 2) * width + (i - i % 2)] & 0xff;
                    int u = nv21[frameSize + (j / 2) * width + (i - i % 2) + 1] & 0xff;
                    u -= 128;
                    v -= 128;
                    // Uses the full-range BT.601 (JPEG) YCbCr-to-RGB coefficients. Results can
                    // overshoot, so they are clamped below; for example y1=250 with v-128=100
                    // gives r=390, which is clamped to 255.
                    int r = (int) (y1 + v * 1.402);
                    int g = (int) (y1 - u * 0.34414 - v * 0.71414);
                    int b = (int) (y1 + u * 1.772);
                    r = Math.max(0, Math.min(255, r));
                    g = Math.max(0, Math.min(255, g));
                    b = Math.max(0, Math.min(255, b));
                    // Each pixel is written as r, g, b, then opaque alpha.
                    rgbBytes[(j * width + i) * 4] = (byte)r;
                    rgbBytes[(j * width + i) * 4 + 1] = (byte)g;
                    rgbBytes[(j * width + i) * 4 + 2] = (byte)b;
                    rgbBytes[(j * width + i) * 4 + 3] = (byte)255;
                }
            }
            // copyPixelsFromBuffer copies bytes in memory order with no conversion, so the bitmap
            // holds the buffer's R,G,B,A order as written.
            Bitmap bmpout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmpout.copyPixelsFromBuffer(ByteBuffer.wrap(rgbBytes));
            if(rotation != 0){
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                // Draws a new bitmap through the rotation matrix; for 90 or 270 degrees the result
                // has its width and height swapped.
                bmpout = Bitmap.createBitmap(bmpout, 0, 0, width, height, matrix, false);
            }
            return bmpout;
        } catch (Exception e) {
            Logging.e("NV21ToBitmap","nv21ToBitmap failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 将ARGB格式数据转换为Bitmap
     * 
     * @param argb ARGB格式的字节数组
     * @param width 宽度
     * @param height 高度
     * @param rotation 旋转角度
     * @return 转换后的Bitmap对象
     */
    @CalledByNative
    public static Bitmap ARGBToBitmap(byte[] argb, int width, int height, int rotation) {
        try {
            // 验证输入数据长度
            if (argb == null || argb.length != (width * height * 4)) {
                // The length check rejects a buffer whose size is not width*height*4 before
                // copyPixelsFromBuffer sees it; for example, a 2x2 frame must be exactly 16 bytes.
                Logging.e("ARGBToBitmap", "输入数据长度不匹配，期望: " + (width * height * 4) + " 实际: " + (argb == null ? 0 : argb.length));
                return null;
            }

            // 创建Bitmap对象
            Bitmap bmpout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmpout.copyPixelsFromBuffer(ByteBuffer.wrap(argb));
            
            // 应用旋转变换
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                bmpout = Bitmap.createBitmap(bmpout, 0, 0, width, height, matrix, false);
            }
            
            return bmpout;
        } catch (Exception e) {
            Logging.e("ARGBToBitmap", "ARGBToBitmap failed: " + e.getMessage());
            return null;
        }
    }

    public static void release()
    {
        // Drops the scratch buffer so it can be garbage collected; the next nv21ToBitmap call
        // allocates a new one.
        rgbBytes = null;
    }
}
