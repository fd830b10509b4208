/*
 * Converts a texture frame into a new JavaI420Buffer on the GL thread. convert sizes the RGBA
 * framebuffer to the frame, draws the texture into it through drawTexture with a vertical flip,
 * and reads it back into a reused direct buffer. rgbaToI420 then computes luma per pixel and
 * chroma per 2x2 block on the CPU. The framebuffer, drawer and readback buffer live across calls;
 * release frees the GL objects, and later convert calls throw.
 */
package com.netease.lava.webrtc;

import android.graphics.Matrix;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Reads texture frames back as I420: the texture is drawn upright into an RGBA framebuffer, read
 * with glReadPixels and converted with BT.601 limited range coefficients. Use on the thread whose
 * EGL context owns the textures.
 */
public class YuvConverter {
  private final GlTextureFrameBuffer frameBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
  private final RendererCommon.GlDrawer drawer = new GlRectDrawer();
  private final Matrix flipMatrix = new Matrix();
  private ByteBuffer rgba;
  private boolean released;

  public YuvConverter() {
    // glReadPixels returns the bottom row first, so draw flipped to get the top row first.
    flipMatrix.preTranslate(0.5f, 0.5f);
    flipMatrix.preScale(1f, -1f);
    flipMatrix.preTranslate(-0.5f, -0.5f);
  }

  public VideoFrame.I420Buffer convert(VideoFrame.TextureBuffer inputTextureBuffer) {
    if (released) {
      throw new IllegalStateException("YuvConverter.convert called on released object");
    }
    final int width = inputTextureBuffer.getWidth();
    final int height = inputTextureBuffer.getHeight();
    frameBuffer.setSize(width, height);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
    VideoFrameDrawer.drawTexture(drawer, inputTextureBuffer, flipMatrix, width, height, 0, 0,
        width, height);
    // The readback buffer only grows: 1280x720 needs 3686400 bytes, and smaller frames reuse it.
    if (rgba == null || rgba.capacity() < width * height * 4) {
      rgba = ByteBuffer.allocateDirect(width * height * 4);
    }
    // clear resets the position to 0, so glReadPixels writes from the start of the buffer.
    rgba.clear();
    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
    // Rebinds framebuffer 0 so that later drawing on this thread no longer lands in the conversion
    // framebuffer.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    GlUtil.checkNoGLES2Error("YuvConverter.convert");

    final JavaI420Buffer i420 = JavaI420Buffer.allocate(width, height);
    rgbaToI420(rgba, width, height, i420.getDataY(), i420.getStrideY(), i420.getDataU(),
        i420.getStrideU(), i420.getDataV(), i420.getStrideV());
    return i420;
  }

  /** Converts packed RGBA rows into I420; chroma is the mean of each 2x2 block. */
  static void rgbaToI420(ByteBuffer rgba, int width, int height, ByteBuffer dstY, int strideY,
      ByteBuffer dstU, int strideU, ByteBuffer dstV, int strideV) {
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // Rows are tightly packed at width * 4 bytes, as they were read back.
        final int p = (y * width + x) * 4;
        final int r = rgba.get(p) & 0xff;
        final int g = rgba.get(p + 1) & 0xff;
        final int b = rgba.get(p + 2) & 0xff;
        // White (255, 255, 255) gives (56228 >> 8) + 16 = 235 and black gives 16, so Y stays
        // within 16 to 235.
        dstY.put(y * strideY + x, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
      }
    }
    for (int cy = 0; cy < (height + 1) / 2; cy++) {
      for (int cx = 0; cx < (width + 1) / 2; cx++) {
        int r = 0;
        int g = 0;
        int b = 0;
        int n = 0;
        // The bounds on dy and dx clip blocks at odd edges. With width 3, the last chroma column
        // comes from a single pixel column, so n can be 1, 2 or 4.
        for (int dy = 0; dy < 2 && 2 * cy + dy < height; dy++) {
          for (int dx = 0; dx < 2 && 2 * cx + dx < width; dx++) {
            final int p = ((2 * cy + dy) * width + 2 * cx + dx) * 4;
            r += rgba.get(p) & 0xff;
            g += rgba.get(p + 1) & 0xff;
            b += rgba.get(p + 2) & 0xff;
            n++;
          }
        }
        r /= n;
        g /= n;
        b /= n;
        // The U and V coefficients each sum to 0, so grey input with r = g = b gives 128 for both.
        dstU.put(cy * strideU + cx, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
        dstV.put(cy * strideV + cx, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
      }
    }
  }

  public void release() {
    released = true;
    drawer.release();
    frameBuffer.release();
  }
}
