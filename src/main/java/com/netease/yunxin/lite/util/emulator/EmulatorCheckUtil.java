/*
 * A process-wide singleton counts up to six emulator signs: four from Build strings and two from a
 * missing Bluetooth feature or light sensor, which are checked only when a context is given. The
 * verdict is cached under the instance lock until setThreshold clears it.
 */
package com.netease.yunxin.lite.util.emulator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * Counts signs of an emulator (build properties, missing hardware). A device with at least
 * threshold signs counts as an emulator; the answer is computed once.
 */
public class EmulatorCheckUtil {

    private static final EmulatorCheckUtil INSTANCE = new EmulatorCheckUtil();

    /**
     * Defaults to 3 of the 6 signs; a threshold of 0 or below makes every device count as an
     * emulator.
     */
    private volatile int threshold = 3;
    private Boolean isEmulator;

    private EmulatorCheckUtil() {
    }

    public static EmulatorCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    public synchronized void setThreshold(int threshold) {
        this.threshold = threshold;
        // Clearing the cache makes the next check recount against the new threshold.
        isEmulator = null;
    }

    public synchronized boolean checkIsRunningInEmulator(Context context) {
        if (isEmulator == null) {
            // With a null context at most 4 signs can be counted, so only Build values decide.
            isEmulator = countSigns(context) >= threshold;
        }
        return isEmulator;
    }

    private static int countSigns(Context context) {
        int signs = 0;
        if (contains(Build.FINGERPRINT, "generic") || contains(Build.FINGERPRINT, "emulator")) {
            signs++;
        }
        if (contains(Build.MODEL, "emulator") || contains(Build.MODEL, "android sdk built for")) {
            signs++;
        }
        if (contains(Build.HARDWARE, "goldfish") || contains(Build.HARDWARE, "ranchu")
                || contains(Build.HARDWARE, "vbox")) {
            signs++;
        }
        if (contains(Build.PRODUCT, "sdk") || contains(Build.PRODUCT, "emulator")) {
            signs++;
        }
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (pm != null && !pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                signs++;
            }
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sm == null || sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
                signs++;
            }
        }
        return signs;
    }

    private static boolean contains(String value, String part) {
        // Lower-casing the value makes the match case-insensitive, since every part passed in is
        // already lower-case.
        return value != null && value.toLowerCase().contains(part);
    }
}
