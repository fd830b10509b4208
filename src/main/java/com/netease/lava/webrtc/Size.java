/*
 * A mutable width and height pair with value equality, usable as a hash key as long as its fields
 * stay unchanged.
 */
package com.netease.lava.webrtc;

/** A width and height in pixels. */
public class Size {
  public int width;
  public int height;

  public Size(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public String toString() {
    return width + "x" + height;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof Size)) {
      return false;
    }
    final Size otherSize = (Size) other;
    return width == otherSize.width && height == otherSize.height;
  }

  @Override
  public int hashCode() {
    // Example: 640x480 hashes to 1 + 41943680 + 480 = 41944161.
    return 1 + 65537 * width + height;
  }
}
