/*
 * Repacks YUV 4:2:0 planes between layouts using absolute ByteBuffer indices. I420Copy and
 * I420ToNV21 write one packed buffer, with Y first and chroma after it. Android420ToI420 writes
 * three separate planes and handles chroma that is either contiguous or spaced by a pixel stride.
 * Every public method checks destination capacity before writing, and row copies go through
 * copyPlane, which VideoFrameDrawer also uses.
 */
package com.netease.lava.webrtc;

import java.nio.ByteBuffer;

/**
 * Copies and converts planar and semi-planar YUV 4:2:0 data. Buffers are addressed from index 0,
 * their positions are ignored; packed destinations use stride width for Y and (width + 1) / 2 for
 * chroma, planes back to back.
 */
public class YuvHelper {

  /** Copies I420 planes into one packed I420 buffer. */
  public static void I420Copy(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
      ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
    // Odd sizes round chroma up: a 5x3 frame has 3x2 chroma, so Y is 15 bytes, U starts at offset
    // 15 and V at offset 21, 27 bytes in all.
    final int chromaWidth = (width + 1) / 2;
    final int chromaHeight = (height + 1) / 2;
    final int sizeY = width * height;
    final int sizeUV = chromaWidth * chromaHeight;
    checkCapacity(dst, sizeY + 2 * sizeUV);
    copyPlane(srcY, srcStrideY, dst, 0, width, width, height);
    copyPlane(srcU, srcStrideU, dst, sizeY, chromaWidth, chromaWidth, chromaHeight);
    copyPlane(srcV, srcStrideV, dst, sizeY + sizeUV, chromaWidth, chromaWidth, chromaHeight);
  }

  /** Converts I420 planes into packed NV21: the Y plane, then interleaved V and U. */
  public static void I420ToNV21(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
      ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
    final int chromaWidth = (width + 1) / 2;
    final int chromaHeight = (height + 1) / 2;
    final int sizeY = width * height;
    checkCapacity(dst, sizeY + 2 * chromaWidth * chromaHeight);
    copyPlane(srcY, srcStrideY, dst, 0, width, width, height);
    // V comes first in each pair, so a row of 3 chroma samples becomes the 6 bytes V U V U V U.
    interleave(srcV, srcStrideV, srcU, srcStrideU, dst, sizeY, 2 * chromaWidth, chromaWidth,
        chromaHeight);
  }

  /**
   * Converts the planes of an android.media.Image in YUV_420_888 (chroma samples pixelStrideUV
   * bytes apart) into I420 planes of strides width and (width + 1) / 2.
   */
  public static void Android420ToI420(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU,
      int srcStrideU, ByteBuffer srcV, int srcStrideV, int srcPixelStrideUV, ByteBuffer dstY,
      ByteBuffer dstU, ByteBuffer dstV, int width, int height) {
    final int chromaWidth = (width + 1) / 2;
    final int chromaHeight = (height + 1) / 2;
    checkCapacity(dstY, width * height);
    checkCapacity(dstU, chromaWidth * chromaHeight);
    checkCapacity(dstV, chromaWidth * chromaHeight);
    copyPlane(srcY, srcStrideY, dstY, 0, width, width, height);
    // A pixel stride of 1 means chroma samples are contiguous within a row, so whole rows are
    // copied in bulk.
    if (srcPixelStrideUV == 1) {
      copyPlane(srcU, srcStrideU, dstU, 0, chromaWidth, chromaWidth, chromaHeight);
      copyPlane(srcV, srcStrideV, dstV, 0, chromaWidth, chromaWidth, chromaHeight);
      return;
    }
    for (int row = 0; row < chromaHeight; row++) {
      final int uRow = row * srcStrideU;
      final int vRow = row * srcStrideV;
      final int dstRow = row * chromaWidth;
      for (int col = 0; col < chromaWidth; col++) {
        // With a pixel stride of 2, the sample for column 3 sits 6 bytes into its row.
        dstU.put(dstRow + col, srcU.get(uRow + col * srcPixelStrideUV));
        dstV.put(dstRow + col, srcV.get(vRow + col * srcPixelStrideUV));
      }
    }
  }

  /** Splits interleaved chroma (first, second, first, ...) into two planes. */
  static void deinterleave(ByteBuffer src, int srcOffset, int srcStride, ByteBuffer dstFirst,
      int strideFirst, ByteBuffer dstSecond, int strideSecond, int width, int height) {
    for (int row = 0; row < height; row++) {
      final int srcRow = srcOffset + row * srcStride;
      for (int col = 0; col < width; col++) {
        // dstFirst takes the even bytes of each row and dstSecond the odd bytes.
        dstFirst.put(row * strideFirst + col, src.get(srcRow + 2 * col));
        dstSecond.put(row * strideSecond + col, src.get(srcRow + 2 * col + 1));
      }
    }
  }

  private static void interleave(ByteBuffer first, int strideFirst, ByteBuffer second,
      int strideSecond, ByteBuffer dst, int dstOffset, int dstStride, int width, int height) {
    for (int row = 0; row < height; row++) {
      final int dstRow = dstOffset + row * dstStride;
      for (int col = 0; col < width; col++) {
        dst.put(dstRow + 2 * col, first.get(row * strideFirst + col));
        dst.put(dstRow + 2 * col + 1, second.get(row * strideSecond + col));
      }
    }
  }

  /** Copies width bytes from each of height rows. */
  static void copyPlane(ByteBuffer src, int srcStride, ByteBuffer dst, int dstOffset,
      int dstStride, int width, int height) {
    // A duplicate shares content but has its own position and limit, so the caller's buffers keep
    // their position and limit.
    final ByteBuffer in = src.duplicate();
    final ByteBuffer out = dst.duplicate();
    for (int row = 0; row < height; row++) {
      // The limit is set before the position because a position cannot exceed the current limit;
      // the window is exactly width bytes of that row.
      in.limit(row * srcStride + width).position(row * srcStride);
      out.limit(dstOffset + row * dstStride + width).position(dstOffset + row * dstStride);
      out.put(in);
    }
  }

  private static void checkCapacity(ByteBuffer dst, int size) {
    // Capacity rather than remaining is checked, because every method addresses buffers from index
    // 0.
    if (dst.capacity() < size) {
      throw new IllegalArgumentException("Expected destination of at least " + size
          + " bytes, got " + dst.capacity());
    }
  }
}
