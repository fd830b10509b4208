/*
 * Checks runtime permissions of the current process with Context.checkPermission. It covers a
 * fixed list of five permissions the SDK needs, phone state on its own, and Bluetooth connect
 * depending on the Android version.
 */
package com.netease.yunxin.lite.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class SystemPermissionUtils {

    /**
     * The order here is the order of the list that checkPermission returns.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };

    /** Returns the required permissions the app has not been granted. */
    public static List<String> checkPermission(Context context) {
        // An empty list means every permission is granted; with a null context, all five are
        // reported missing.
        List<String> missing = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (!hasPermission(context, permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public static boolean checkReadPhoneState(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /** Bluetooth SCO needs BLUETOOTH_CONNECT from Android 12 on; earlier versions need nothing. */
    public static boolean checkBluetoothScoConnectPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
    }

    private static boolean hasPermission(Context context, String permission) {
        // Checks by the pid and uid of this process, so no activity is needed; a null context
        // counts as not granted.
        return context != null && context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
