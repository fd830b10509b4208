/*
 * Reports near/far proximity changes to a director during a call. startTracking looks up and
 * caches the default proximity sensor and registers this listener. onSensorChanged turns each
 * reading into near or far, and calls onProximityTrackingChanged only when the state differs from
 * the last one reported and shouldActivateProximity allows it. stopTracking unregisters the
 * listener, and mTracking makes both start and stop safe to call twice.
 */
package com.netease.lava.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.netease.lava.api.Trace;

/**
 * Watches the proximity sensor during a call and tells the director when the phone comes near
 * the ear or moves away, while the director wants proximity handling.
 */
public class CallProximityManager implements SensorEventListener {
    private static final String TAG = "CallProximityManager";

    public interface ProximityDirector {
        boolean shouldActivateProximity();

        void onProximityTrackingChanged(boolean near);
    }

    private final SensorManager mSensorManager;
    private final ProximityDirector mDirector;
    private Sensor mProximitySensor;
    /**
     * Set from the result of registerListener, so a failed registration leaves it false and a
     * later startTracking tries again.
     */
    private boolean mTracking;
    private boolean mNear;

    public CallProximityManager(Context context, ProximityDirector director) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mDirector = director;
    }

    public void startTracking() {
        if (mTracking || mSensorManager == null) {
            return;
        }
        if (mProximitySensor == null) {
            mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        if (mProximitySensor == null) {
            Trace.w(TAG, "no proximity sensor");
            return;
        }
        // Reset on each start so that the first near reading is reported as a change, as long as
        // the director allows it.
        mNear = false;
        mTracking = mSensorManager.registerListener(this, mProximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        Trace.i(TAG, "start tracking: " + mTracking);
    }

    public void stopTracking() {
        if (!mTracking) {
            return;
        }
        mSensorManager.unregisterListener(this, mProximitySensor);
        mTracking = false;
        Trace.i(TAG, "stop tracking");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }
        // Near when the distance is below the sensor's range (many sensors only report 0 or max).
        boolean near = event.values[0] < mProximitySensor.getMaximumRange();
        // Repeated readings of the same state are dropped. While the director declines, changes
        // are dropped too, and mNear keeps the old state.
        if (near == mNear || !mDirector.shouldActivateProximity()) {
            return;
        }
        mNear = near;
        Trace.i(TAG, "proximity changed, near: " + near);
        mDirector.onProximityTrackingChanged(near);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
