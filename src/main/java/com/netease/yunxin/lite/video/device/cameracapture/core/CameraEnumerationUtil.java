/*
 * Scores each candidate against the request and keeps the lowest score. The first candidate wins
 * ties, because only a strictly lower score replaces the current best. Frame rate ranges are
 * scored with a two-part progressive penalty, sizes with a plain distance. Both methods are
 * stateless.
 */
package com.netease.yunxin.lite.video.device.cameracapture.core;

import com.netease.lava.webrtc.Size;

import java.util.List;

/** Picks the supported frame rate range and size that best match a request. */
public class CameraEnumerationUtil {

    // Penalties grow faster past these thresholds (fps times 1000).
    private static final int MIN_FPS_THRESHOLD = 8000;
    private static final int MIN_FPS_LOW_VALUE_WEIGHT = 1;
    private static final int MIN_FPS_HIGH_VALUE_WEIGHT = 4;
    private static final int MAX_FPS_DIFF_THRESHOLD = 5000;
    private static final int MAX_FPS_LOW_DIFF_WEIGHT = 1;
    private static final int MAX_FPS_HIGH_DIFF_WEIGHT = 3;

    /**
     * Ranges are in fps times 1000. A low minimum and a maximum close to requestedFps are
     * preferred. With fpsUp only ranges whose maximum reaches requestedFps are considered, when
     * there are any. With preferFixed a range fixed at exactly requestedFps wins outright. Returns
     * null for an empty list.
     */
    public static CameraFrameRateRange getClosestSupportedFramerateRange(
            List<CameraFrameRateRange> supported, int requestedFps, boolean fpsUp, boolean preferFixed) {
        // Example: 30 fps becomes 30000, to match the units of the ranges.
        final int requested = requestedFps * 1000;
        boolean anyReaches = false;
        for (CameraFrameRateRange range : supported) {
            // The fixed-range shortcut returns the first exact [requested, requested] range before
            // any scoring.
            if (preferFixed && range.min == requested && range.max == requested) {
                return range;
            }
            // If no range reaches the request, fpsUp filters nothing, so a result is still found.
            anyReaches |= range.max >= requested;
        }
        CameraFrameRateRange best = null;
        int bestPenalty = Integer.MAX_VALUE;
        for (CameraFrameRateRange range : supported) {
            if (fpsUp && anyReaches && range.max < requested) {
                continue;
            }
            // Example for 30 fps: [15000, 30000] costs 36000 + 0 and [30000, 30000] costs 96000 +
            // 0. The range with the lower minimum wins unless preferFixed already returned the
            // fixed one.
            int penalty = progressivePenalty(range.min, MIN_FPS_THRESHOLD, MIN_FPS_LOW_VALUE_WEIGHT,
                    MIN_FPS_HIGH_VALUE_WEIGHT)
                    + progressivePenalty(Math.abs(requested - range.max), MAX_FPS_DIFF_THRESHOLD,
                    MAX_FPS_LOW_DIFF_WEIGHT, MAX_FPS_HIGH_DIFF_WEIGHT);
            if (penalty < bestPenalty) {
                bestPenalty = penalty;
                best = range;
            }
        }
        return best;
    }

    /** The size with the smallest sum of width and height differences; null for an empty list. */
    public static Size getClosestSupportedSize(List<Size> supported, int requestedWidth, int requestedHeight) {
        Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Size size : supported) {
            int diff = Math.abs(requestedWidth - size.width) + Math.abs(requestedHeight - size.height);
            // Example: for 1280x720, 1280x960 differs by 240 and 1920x1080 by 1000, so 1280x960 is
            // chosen; ties keep the earlier size.
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    /**
     * Linear below the threshold and steeper above it. A value of 10000 with threshold 8000 and
     * weights 1 and 4 gives 8000 + 2000*4 = 16000.
     */
    private static int progressivePenalty(int value, int threshold, int lowWeight, int highWeight) {
        return value < threshold ? value * lowWeight
                : threshold * lowWeight + (value - threshold) * highWeight;
    }
}
