/*
 * Helpers for video renderers: the GlDrawer and RendererEvents contracts, VideoLayoutMeasure,
 * which turns measure specs and frame size into a view size, and conversions between 4x4 GL
 * texture matrices and 3x3 android.graphics.Matrix. Each scaling type maps to a minimum visible
 * fraction of the frame, and getDisplaySize uses that fraction to bound the view size.
 */
package com.netease.lava.webrtc;

import android.graphics.Point;
import android.view.View;

/** Layout and matrix helpers shared by the video renderers. */
public class RendererCommon {
  /** Events from a renderer, called on the render thread. */
  public interface RendererEvents {
    void onFirstFrameRendered();

    void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
  }

  /**
   * Draws a texture or YUV planes into the viewport. texMatrix maps unit square coordinates to
   * texture coordinates; the frame size tells the drawer the pixel size of the input.
   */
  public interface GlDrawer {
    void drawOes(int oesTextureId, float[] texMatrix, int frameWidth, int frameHeight,
        int viewportX, int viewportY, int viewportWidth, int viewportHeight);

    void drawRgb(int textureId, float[] texMatrix, int frameWidth, int frameHeight,
        int viewportX, int viewportY, int viewportWidth, int viewportHeight);

    void drawYuv(int[] yuvTextures, float[] texMatrix, int frameWidth, int frameHeight,
        int viewportX, int viewportY, int viewportWidth, int viewportHeight);

    void release();
  }

  /** Measures a view showing video of a given aspect inside the given measure specs. */
  public static class VideoLayoutMeasure {
    /**
     * One fraction for frames whose orientation matches the view's and one for frames whose
     * orientation does not; both start as balanced.
     */
    private float visibleFractionMatchOrientation =
        convertScalingTypeToVisibleFraction(ScalingType.SCALE_ASPECT_BALANCED);
    private float visibleFractionMismatchOrientation =
        convertScalingTypeToVisibleFraction(ScalingType.SCALE_ASPECT_BALANCED);

    public void setScalingType(ScalingType scalingType) {
      setScalingType(scalingType, scalingType);
    }

    public void setScalingType(
        ScalingType scalingTypeMatchOrientation, ScalingType scalingTypeMismatchOrientation) {
      this.visibleFractionMatchOrientation =
          convertScalingTypeToVisibleFraction(scalingTypeMatchOrientation);
      this.visibleFractionMismatchOrientation =
          convertScalingTypeToVisibleFraction(scalingTypeMismatchOrientation);
    }

    public Point measure(int widthSpec, int heightSpec, int frameWidth, int frameHeight) {
      // getDefaultSize gives the spec size for AT_MOST and EXACTLY and Integer.MAX_VALUE for
      // UNSPECIFIED.
      final int maxWidth = View.getDefaultSize(Integer.MAX_VALUE, widthSpec);
      final int maxHeight = View.getDefaultSize(Integer.MAX_VALUE, heightSpec);
      // With an unknown frame size or no space, all the available space is taken.
      if (frameWidth == 0 || frameHeight == 0 || maxWidth == 0 || maxHeight == 0) {
        return new Point(maxWidth, maxHeight);
      }
      final float frameAspect = frameWidth / (float) frameHeight;
      final float displayAspect = maxWidth / (float) maxHeight;
      // Landscape means aspect above 1, so a square counts as portrait. Example: a 1280x720 frame
      // (1.78) in a 1080x1920 view (0.56) uses the mismatch fraction.
      final float visibleFraction = (frameAspect > 1.0f) == (displayAspect > 1.0f)
          ? visibleFractionMatchOrientation
          : visibleFractionMismatchOrientation;
      final Point layoutSize = getDisplaySize(visibleFraction, frameAspect, maxWidth, maxHeight);
      // An exact spec keeps its size in that dimension.
      if (View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.EXACTLY) {
        layoutSize.x = maxWidth;
      }
      if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) {
        layoutSize.y = maxHeight;
      }
      return layoutSize;
    }
  }

  /** FIT shows the whole frame, FILL fills the view cropping the frame, BALANCED is between. */
  public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

  // The least visible part of the video under SCALE_ASPECT_BALANCED.
  private static final float BALANCED_VISIBLE_FRACTION = 0.5625f;

  /** Converts a 4x4 column-major GL matrix into an android.graphics.Matrix. */
  public static android.graphics.Matrix convertMatrixToAndroidGraphicsMatrix(float[] matrix4x4) {
    // clang-format off
    float[] values = {
        matrix4x4[0 * 4 + 0], matrix4x4[1 * 4 + 0], matrix4x4[3 * 4 + 0],
        matrix4x4[0 * 4 + 1], matrix4x4[1 * 4 + 1], matrix4x4[3 * 4 + 1],
        matrix4x4[0 * 4 + 3], matrix4x4[1 * 4 + 3], matrix4x4[3 * 4 + 3],
    };
    // clang-format on
    android.graphics.Matrix matrix = new android.graphics.Matrix();
    // Takes rows and columns 0, 1 and 3 of the column-major GL matrix in row-major order, dropping
    // z. For example, the GL translation in elements 12 and 13 lands in values[2] and values[5],
    // the x and y translation of the 3x3 matrix.
    matrix.setValues(values);
    return matrix;
  }

  /** Converts an android.graphics.Matrix into a 4x4 column-major GL matrix, z left untouched. */
  public static float[] convertMatrixFromAndroidGraphicsMatrix(android.graphics.Matrix matrix) {
    // The reverse mapping: values[2] goes back to element 12, and the z row and column are set to
    // identity.
    float[] values = new float[9];
    matrix.getValues(values);
    // clang-format off
    float[] matrix4x4 = {
        values[0 * 3 + 0],  values[1 * 3 + 0], 0,  values[2 * 3 + 0],
        values[0 * 3 + 1],  values[1 * 3 + 1], 0,  values[2 * 3 + 1],
        0,                  0,                 1,  0,
        values[0 * 3 + 2],  values[1 * 3 + 2], 0,  values[2 * 3 + 2],
    };
    // clang-format on
    return matrix4x4;
  }

  /**
   * FIT's 1 demands the whole frame be visible, while FILL's 0 sets no limit, which getDisplaySize
   * treats as using the whole area.
   */
  private static float convertScalingTypeToVisibleFraction(ScalingType scalingType) {
    switch (scalingType) {
      case SCALE_ASPECT_FIT:
        return 1.0f;
      case SCALE_ASPECT_FILL:
        return 0.0f;
      case SCALE_ASPECT_BALANCED:
        return BALANCED_VISIBLE_FRACTION;
      default:
        throw new IllegalArgumentException();
    }
  }

  private static Point getDisplaySize(
      float minVisibleFraction, float videoAspectRatio, int maxDisplayWidth, int maxDisplayHeight) {
    // No visible-fraction limit, or unknown aspect ratio: use the whole area.
    if (minVisibleFraction == 0 || videoAspectRatio == 0) {
      return new Point(maxDisplayWidth, maxDisplayHeight);
    }
    // Example with max 1080x1920 and aspect 16:9 (about 1.778): FIT gives width min(1080, 3413) =
    // 1080 and height min(1920, 608) = 608; BALANCED at 0.5625 gives 1080 and round(1920 / 1.778)
    // = 1080, so 1080x1080.
    final int width = Math.min(
        maxDisplayWidth, Math.round(maxDisplayHeight / minVisibleFraction * videoAspectRatio));
    final int height = Math.min(
        maxDisplayHeight, Math.round(maxDisplayWidth / minVisibleFraction / videoAspectRatio));
    return new Point(width, height);
  }
}
