/*
 * Turns a touch point on the screen into a camera focus or metering area using the
 * android.hardware.Camera API. focusArea needs setCamera first and builds a rectangle in the
 * camera's [-1000, 1000] area space through calculateTapArea, which also stores the touch
 * rectangle in screen pixels in mCurrentRect. For focus requests it switches to macro mode and
 * starts autofocus. The autofocus callback reports mCurrentRect, or null on failure, to the
 * registered AreaFocusCallback and then restores continuous-video focus when supported. After
 * destory clears every reference, focusArea returns at once.
 */
package com.netease.lava.webrtc;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class AreaFocus {
    private String TAG = "AreaFocus";

    @Nullable
    private Context mContext;
    @Nullable
    private Camera mCamera;
    @Nullable
    private Camera.AutoFocusCallback mAutoFocusCallback;
    @Nullable
    private CameraVideoCapturer.AreaFocusCallback mCallback;

    /**
     * Touch rectangle in screen pixels, written by calculateTapArea and read by the autofocus
     * callback; a new tap before the callback fires overwrites it.
     */
    private Rect mCurrentRect;

    public AreaFocus(Context context) {
        mContext = context;
        // Built once here and kept until destory; a null value makes focusArea return early.
        mAutoFocusCallback = (success, camera) -> {
            Logging.d(TAG, "Camera AreaFocus success:" + success + " Rect: " + mCurrentRect);
            if (mCallback != null) {
                mCallback.focusArea(success ? mCurrentRect : null);
            }
            try {
                // Ends the tap-driven focus cycle before the focus mode is switched back.
                camera.cancelAutoFocus();
                camera.autoFocus(null);
                Camera.Parameters parameters = camera.getParameters();
                final List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    Logging.d(TAG, "set focus mode continuous-video");
                }
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                Logging.e(TAG, "Camera AreaFocus reset FOCUS_MODE_CONTINUOUS_VIDEO failed:" + e.getMessage());
            }
        };
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    public void setFocusCallback(CameraVideoCapturer.AreaFocusCallback callback) {
        this.mCallback = callback;
    }

    public void destory() {
        mContext = null;
        mCamera = null;
        mAutoFocusCallback = null;
        mCallback = null;
    }

    /**
     * FOCUS_AREA_SIZE is the side length in camera area units; the focus area uses it as is and
     * the metering area is 1.5 times larger, so a size of 100 gives 100 and 150.
     */
    public void focusArea(float x, float y, int FOCUS_AREA_SIZE, boolean isMetering) {
        if (mCamera == null || mAutoFocusCallback == null)
            return;
        try {
            // Computed even for focus requests but used only when isMetering is true.
            final Rect meteringRect = calculateTapArea(x, y, 1.5f, FOCUS_AREA_SIZE);
            Camera.Parameters parameters = mCamera.getParameters();

            if (!isMetering) {
                mCamera.cancelAutoFocus();
                final Rect focusRect = calculateTapArea(x, y, 1f, FOCUS_AREA_SIZE);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);

                // With no focus-area support this returns before setParameters, so the macro mode
                // set above is never applied.
                if (parameters.getMaxNumFocusAreas() <= 0) {
                    return;
                }
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect, 800));
                parameters.setFocusAreas(focusAreas);
            }

            // Metering areas are set only for metering requests and only when the camera reports
            // support for them.
            if (parameters.getMaxNumMeteringAreas() > 0 && isMetering) {
                List<Camera.Area> meteringAreas = new ArrayList<>();
                meteringAreas.add(new Camera.Area(meteringRect, 800));
                parameters.setMeteringAreas(meteringAreas);
            }

            // Caught separately so that a rejected parameter set is logged and autofocus still
            // starts.
            try {
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                Logging.e(TAG, "focusArea failed: " + e.getMessage());
            }

            if (!isMetering) {
                mCamera.autoFocus(mAutoFocusCallback);
            }
        } catch (Exception e) {
            Logging.w(TAG, "Camera AreaFocus failed:" + e.getMessage());
        }
    }

    /**
     * Returns 0, the same value as ROTATION_0, when no context is held.
     */
    private int getRotation() {
        if (mContext == null) {
            return 0;
        }
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getRotation();
    }

    @Nullable
    private Rect calculateTapArea(float x, float y, float coefficient, int FOCUS_AREA_SIZE) {
        if (mContext == null) {
            return null;
        }
        // Truncated to an int, so a coefficient of 1.5 with size 75 gives 112.
        int focusSize = Float.valueOf(coefficient * FOCUS_AREA_SIZE).intValue();
        int centerX = 0;
        int centerY = 0;
        int orientation = getRotation();
        WindowManager wm = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
        int displayWidth = wm.getDefaultDisplay().getWidth();
        int displayHeight = wm.getDefaultDisplay().getHeight();
        // Uses the unscaled size with integer halving; a tap at (500, 300) with size 100 gives
        // (450, 250, 550, 350).
        mCurrentRect = new Rect(Math.round(x - FOCUS_AREA_SIZE / 2), Math.round(y - FOCUS_AREA_SIZE / 2), Math.round(x + FOCUS_AREA_SIZE / 2), Math.round(y + FOCUS_AREA_SIZE / 2));

        // Map screen coordinates to the camera's [-1000, 1000] area space; the sensor axes are swapped
        float focusX, focusY;
        // Example for ROTATION_0 on a 1080x1920 display with a tap at (540, 480): centerY =
        // 540/1080*2000-1000 = 0 and centerX = 480/1920*2000-1000 = -500. A rotation value outside
        // the four cases leaves the centre at (0, 0).
        switch (orientation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                centerY = (int) (x / (float) displayWidth * 2000f - 1000f);
                centerX = (int) (y / (float) displayHeight * 2000f - 1000f);
                break;
            case Surface.ROTATION_90:
                centerY = (int) (-x / (float) displayWidth * 2000f + 1000f);
                centerX = (int) (-y / (float) displayHeight * 2000f + 1000f);
                break;
            case Surface.ROTATION_270:
                centerY = (int) (-x / (float) displayWidth * 2000f + 1000f);
                centerX = (int) (y / (float) displayHeight * 2000f - 1000f);
                break;
        }

        // Continuing the example with focusSize 100, left is -550 and top is -50, giving the
        // rectangle (-550, -50, -450, 50).
        focusX = clamp(centerX - focusSize / 2, -1000, 1000);
        focusY = clamp(centerY - focusSize / 2, -1000, 1000);

        // The right and bottom edges are clamped on their own, so near an edge the rectangle
        // shrinks instead of shifting; a centre of 980 with size 100 gives 930 to 1000.
        float right = focusX + focusSize;
        if (right > 1000) {
            right = 1000f;
        } else if (right < -1000) {
            right = -1000f;
        }

        float bottom = focusY + focusSize;
        if (bottom > 1000) {
            bottom = 1000f;
        } else if (bottom < -1000) {
            bottom = -1000f;
        }

        RectF rectF = new RectF(focusX, focusY, right, bottom);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }
}
