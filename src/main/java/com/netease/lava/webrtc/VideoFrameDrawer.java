/*
 * Turns one VideoFrame into a draw call on a GlDrawer. drawFrame first works out the on-screen
 * size from the rotated size and the optional extra matrix. It then builds a matrix that rotates
 * about the centre and, for CPU buffers, flips vertically, and dispatches on the buffer type. A
 * TextureBuffer goes through drawTexture, a WrapTextureBuffer is drawn as RGB, and any other
 * buffer is converted with toI420 and uploaded by YuvUploader. The uploaded textures and
 * lastI420Frame persist between calls, so redrawing the same frame object costs no upload; release
 * deletes those textures.
 */
package com.netease.lava.webrtc;

import android.graphics.Matrix;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

/**
 * Draws a VideoFrame with a GlDrawer: texture buffers directly, other buffers as I420 planes
 * uploaded into three luminance textures. Must be used on one GL thread.
 */
public class VideoFrameDrawer {
  /** Draws a texture buffer with renderMatrix applied after the buffer's own transform. */
  public static void drawTexture(RendererCommon.GlDrawer drawer, VideoFrame.TextureBuffer buffer,
      Matrix renderMatrix, int frameWidth, int frameHeight, int viewportX, int viewportY,
      int viewportWidth, int viewportHeight) {
    // The buffer's own matrix stays outermost: renderMatrix acts on coordinates first, and the
    // result is then mapped into the texture's sampled region.
    Matrix finalMatrix = new Matrix(buffer.getTransformMatrix());
    finalMatrix.preConcat(renderMatrix);
    float[] finalGlMatrix = RendererCommon.convertMatrixFromAndroidGraphicsMatrix(finalMatrix);
    switch (buffer.getType()) {
      case OES:
        drawer.drawOes(buffer.getTextureId(), finalGlMatrix, frameWidth, frameHeight, viewportX,
            viewportY, viewportWidth, viewportHeight);
        break;
      case RGB:
        drawer.drawRgb(buffer.getTextureId(), finalGlMatrix, frameWidth, frameHeight, viewportX,
            viewportY, viewportWidth, viewportHeight);
        break;
      default:
        throw new RuntimeException("Unknown texture type.");
    }
  }

  /** Uploads I420 planes into three GL_LUMINANCE textures. */
  private static class YuvUploader {
    @Nullable private ByteBuffer copyBuffer;
    @Nullable private int[] yuvTextures;

    int[] uploadFromBuffer(VideoFrame.I420Buffer buffer) {
      // For a 641x481 frame the chroma planes are 321x241, because (w + 1) / 2 rounds odd sizes
      // up.
      final int[] strides = {buffer.getStrideY(), buffer.getStrideU(), buffer.getStrideV()};
      final ByteBuffer[] planes = {buffer.getDataY(), buffer.getDataU(), buffer.getDataV()};
      final int[] planeWidths = {buffer.getWidth(), (buffer.getWidth() + 1) / 2,
          (buffer.getWidth() + 1) / 2};
      final int[] planeHeights = {buffer.getHeight(), (buffer.getHeight() + 1) / 2,
          (buffer.getHeight() + 1) / 2};
      // GLES2 has no row length for unpacking, so padded rows are packed first.
      int copyCapacityNeeded = 0;
      for (int i = 0; i < 3; ++i) {
        if (strides[i] > planeWidths[i]) {
          // One scratch buffer serves all three planes, so it is sized for the largest padded
          // plane; for example, 640x480 = 307200 bytes when the Y stride is 704.
          copyCapacityNeeded = Math.max(copyCapacityNeeded, planeWidths[i] * planeHeights[i]);
        }
      }
      if (copyCapacityNeeded > 0
          && (copyBuffer == null || copyBuffer.capacity() < copyCapacityNeeded)) {
        // The buffer only grows; a smaller later frame reuses the larger buffer.
        copyBuffer = ByteBuffer.allocateDirect(copyCapacityNeeded);
      }
      // Textures are created once, on the first upload, and reused; each glTexImage2D call
      // redefines their size.
      if (yuvTextures == null) {
        yuvTextures = new int[3];
        for (int i = 0; i < 3; i++) {
          yuvTextures[i] = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
        }
      }
      for (int i = 0; i < 3; ++i) {
        // Binds Y, U and V to texture units 0, 1 and 2 in turn.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[i]);
        final ByteBuffer packedByteBuffer;
        if (strides[i] == planeWidths[i]) {
          packedByteBuffer = planes[i];
        } else {
          // Rows are packed into copyBuffer with the stride equal to the width. The buffer can be
          // reused for the next plane because glTexImage2D has consumed the data before it
          // returns.
          YuvHelper.copyPlane(planes[i], strides[i], copyBuffer, 0, planeWidths[i],
              planeWidths[i], planeHeights[i]);
          packedByteBuffer = copyBuffer;
        }
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, planeWidths[i],
            planeHeights[i], 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, packedByteBuffer);
      }
      return yuvTextures;
    }

    @Nullable
    int[] getYuvTextures() {
      return yuvTextures;
    }

    void release() {
      copyBuffer = null;
      if (yuvTextures != null) {
        GLES20.glDeleteTextures(3, yuvTextures, 0);
        yuvTextures = null;
      }
    }
  }

  private static int distance(float x0, float y0, float x1, float y1) {
    return (int) Math.round(Math.hypot(x1 - x0, y1 - y0));
  }

  private final float[] dstPoints = new float[6];
  private int renderWidth;
  private int renderHeight;

  // Works out the frame size after additionalRenderMatrix from where it maps three corners.
  private void calculateTransformedRenderSize(
      int frameWidth, int frameHeight, @Nullable Matrix renderMatrix) {
    if (renderMatrix == null) {
      renderWidth = frameWidth;
      renderHeight = frameHeight;
      return;
    }
    // Maps the origin and the unit x and y corners; the lengths of the mapped edges, scaled to
    // pixels, give the rendered size. For example, a matrix that scales x by 0.5 turns a 640x480
    // frame into 320x480.
    final float[] srcPoints = {0f, 0f, 1f, 0f, 0f, 1f};
    renderMatrix.mapPoints(dstPoints, srcPoints);
    for (int i = 0; i < 3; ++i) {
      dstPoints[i * 2 + 0] *= frameWidth;
      dstPoints[i * 2 + 1] *= frameHeight;
    }
    renderWidth = distance(dstPoints[0], dstPoints[1], dstPoints[2], dstPoints[3]);
    renderHeight = distance(dstPoints[0], dstPoints[1], dstPoints[4], dstPoints[5]);
  }

  private final YuvUploader yuvUploader = new YuvUploader();
  // The frame whose planes are in the YUV textures, so a redraw skips the upload.
  @Nullable private VideoFrame lastI420Frame;
  private final Matrix renderMatrix = new Matrix();

  public void drawFrame(VideoFrame frame, RendererCommon.GlDrawer drawer,
      @Nullable Matrix additionalRenderMatrix, int viewportX, int viewportY, int viewportWidth,
      int viewportHeight) {
    final int width = frame.getRotatedWidth();
    final int height = frame.getRotatedHeight();
    calculateTransformedRenderSize(width, height, additionalRenderMatrix);
    // A matrix that collapses an edge to zero length leaves nothing to draw, so the frame is
    // skipped.
    if (renderWidth <= 0 || renderHeight <= 0) {
      return;
    }
    final VideoFrame.Buffer buffer = frame.getBuffer();
    final boolean isTextureFrame = buffer instanceof VideoFrame.TextureBuffer
        || buffer instanceof VideoFrame.WrapTextureBuffer;
    // Rebuilt on every call, so that the rotation and the flip happen about the centre of the unit
    // square. In effect coordinates are shifted by -0.5, rotated, optionally flipped, then shifted
    // back, and additionalRenderMatrix is applied before all of these.
    renderMatrix.reset();
    renderMatrix.preTranslate(0.5f, 0.5f);
    if (!isTextureFrame) {
      // Uploaded planes start at the top row, GL textures at the bottom row.
      renderMatrix.preScale(1f, -1f);
    }
    renderMatrix.preRotate(frame.getRotation());
    renderMatrix.preTranslate(-0.5f, -0.5f);
    if (additionalRenderMatrix != null) {
      renderMatrix.preConcat(additionalRenderMatrix);
    }

    if (buffer instanceof VideoFrame.TextureBuffer) {
      // Clearing lastI420Frame makes a later CPU frame upload again, even if it is the object that
      // was uploaded before.
      lastI420Frame = null;
      drawTexture(drawer, (VideoFrame.TextureBuffer) buffer, renderMatrix, renderWidth,
          renderHeight, viewportX, viewportY, viewportWidth, viewportHeight);
    } else if (buffer instanceof VideoFrame.WrapTextureBuffer) {
      lastI420Frame = null;
      VideoFrame.WrapTextureBuffer wrap = (VideoFrame.WrapTextureBuffer) buffer;
      Matrix finalMatrix = new Matrix(wrap.getTransformMatrix());
      finalMatrix.preConcat(renderMatrix);
      drawer.drawRgb(wrap.getTextureId(),
          RendererCommon.convertMatrixFromAndroidGraphicsMatrix(finalMatrix), renderWidth,
          renderHeight, viewportX, viewportY, viewportWidth, viewportHeight);
    } else {
      // The check compares object identity, not content: drawing the same frame object again
      // reuses the textures, and a new object is uploaded.
      if (frame != lastI420Frame) {
        lastI420Frame = frame;
        final VideoFrame.I420Buffer i420Buffer = buffer.toI420();
        yuvUploader.uploadFromBuffer(i420Buffer);
        // The I420 buffer is released right after the upload, because the textures now hold its
        // data.
        i420Buffer.release();
      }
      drawer.drawYuv(yuvUploader.getYuvTextures(),
          RendererCommon.convertMatrixFromAndroidGraphicsMatrix(renderMatrix), renderWidth,
          renderHeight, viewportX, viewportY, viewportWidth, viewportHeight);
    }
  }

  public void release() {
    // Must run on the GL thread whose context owns the YUV textures, because it deletes them.
    yuvUploader.release();
    lastI420Frame = null;
  }
}
