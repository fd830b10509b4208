package com.netease.lava.video.device.cameracapture;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.VideoUtils;

/**
 * Converts touch points in display coordinates into camera2 sensor active-array coordinates for
 * focus and metering regions.
 */
public class CoordinateTransformer {
    // Maps preview coordinates to sensor coordinates.
    private Matrix mPreviewToCameraTransform;
    private Rect mPreviewRect;
    private RectF mSensorRectF;
    private static final String TAG = "CoordinateTransformer";
    //Focus area size(in the preview display region) in pixels used to touch focus.
    private int mAreaSize = 200;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CoordinateTransformer(CameraCharacteristics cameraCharacteristics, Context context) {
        // A null context leaves every field null, so later calls to toCameraSpace or getAreaRect
        // throw NullPointerException.
        if (null == context) {
            Trace.e(TAG, "context is null");
            return;
        }

        mPreviewRect = VideoUtils.getDisplaySize(context);
        RectF previewRectF = rectToRectF(mPreviewRect);
        // A zero-area display is only logged. Construction continues, and setRectToRect will then
        // fail.
        if(hasZeroArea(previewRectF)) {
            Trace.e(TAG, "previewRect is null");
        }
        // Compute transform from ui to sensor coord.
        Integer face = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        boolean mirrorX = (face != null && face == CameraCharacteristics.LENS_FACING_FRONT);
        Integer sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (sensorOrientation == null) {
            sensorOrientation = 90;
        }

        Rect rect = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // This must be set before previewToCameraTransform runs, because that method reads
        // mSensorRectF.
        mSensorRectF = new RectF(rect);
        mPreviewToCameraTransform = previewToCameraTransform(mirrorX,
                sensorOrientation, previewRectF);
    }

    // Coordinate transform from Previewing coord to Sensor coord
    public Rect toCameraSpace(RectF previewRectF) {
        RectF cameraRect = new RectF();
        mPreviewToCameraTransform.mapRect(cameraRect, previewRectF);
        return toIntRect(cameraRect);
    }

    public float clamp(float x, float min, float max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    // return the preview coordinate area rect based on your touch spot x, y removing what is out of the preview.
    public RectF getAreaRect(float xFloat, float yFloat) {
        // mAreaSize / 2 is integer division. With mAreaSize 200, a display 1080 wide and x = 1050,
        // left = clamp(950, 0, 980) = 950 and right = 1080. The area shrinks near edges but keeps
        // at least half its size.
        float RectTemp_left   = clamp(xFloat - mAreaSize / 2, mPreviewRect.left, mPreviewRect.right - mAreaSize / 2);
        float RectTemp_top    = clamp(yFloat - mAreaSize / 2, mPreviewRect.top, mPreviewRect.bottom - mAreaSize / 2);
        float RectTemp_right  = clamp(xFloat + mAreaSize / 2, mPreviewRect.left, mPreviewRect.right);
        float RectTemp_bottom = clamp(yFloat + mAreaSize / 2, mPreviewRect.top, mPreviewRect.bottom);

        RectF AreaRect = new RectF(RectTemp_left, RectTemp_top, RectTemp_right,RectTemp_bottom);

        return AreaRect;
    }

    public void setAreaSize(int areaSize) {
        mAreaSize = areaSize;
    }

    /**
     * Each edge is rounded separately with Math.round, so widths can differ by one from the float
     * rect.
     */
    public Rect toIntRect(RectF rectF) {
        Rect rect = new Rect();
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
        return rect;
    }

    /* Returns a matrix that maps preview coordinates to the camera's
    sensor coordinates for touch focus. The returned matrix can be used to
    transform a ViewCoord to a FocusCoord */
    private Matrix previewToCameraTransform(boolean mirrorX, int sensorOrientation,
                                            RectF previewRect) {
        // First mirror the x axis, then rotate; order matters because scale and rotation do not
        // commute.
        Matrix transform = new Matrix();
        // Need mirror for front camera.
        transform.setScale(mirrorX ? -1 : 1, 1);
        // Rotate back by the sensor orientation.
        transform.postRotate(-sensorOrientation);
        // Map rotated and mirrored coordinates into standard coordinate system.
        transform.mapRect(previewRect);

        // Map the rotated preview rect onto the sensor rect.
        Matrix transformF = new Matrix();
        // FILL scales each axis independently, so an aspect mismatch between display and sensor is
        // stretched rather than cropped.
        boolean bRet = transformF.setRectToRect(previewRect, mSensorRectF, Matrix.ScaleToFit.FILL);
        if (!bRet) {
            Trace.e(TAG, "setRectToRect failed");
        }

        // Combine matrix.
        transform.setConcat(transformF, transform);
        return transform;
    }


    private boolean hasZeroArea(RectF rectF) {
        return (rectF.width() == 0) || (rectF.height() == 0);
    }

    private RectF rectToRectF(Rect r) {
        return new RectF(r);
    }
}
