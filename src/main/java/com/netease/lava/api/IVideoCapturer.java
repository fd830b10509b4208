/*
 * Feeds external video to the engine, either as raw images with rotation through putData or as
 * encoded frames with SPS/PPS sizes and a dts through putEncodeData.
 */
package com.netease.lava.api;

public interface IVideoCapturer {

  void setFormat(int width, int height, int fps);

  int putData(byte[] img, int rotation, int width, int height);

  int putEncodeData(
      int size, int width, int height, int frameType, int[] spsPpsSize, byte[] data, long dts);
}
