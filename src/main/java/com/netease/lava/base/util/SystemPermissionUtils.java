/*
 * Permission checks for the current process. Camera and microphone are checked through
 * Context.checkPermission with this process's pid and uid, and the full list of required
 * permissions comes from the lite SDK.
 */
package com.netease.lava.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

public class SystemPermissionUtils {

    /** Returns the required permissions the app has not been granted (the lite SDK's list). */
    public static List<String> checkPermission(Context context) {
        return com.netease.yunxin.lite.util.SystemPermissionUtils.checkPermission(context);
    }

    public static boolean checkCameraPermission(Context context) {
        return hasPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean checkAudioPermission(Context context) {
        return hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    private static boolean hasPermission(Context context, String permission) {
        // Only PERMISSION_GRANTED gives true; a denied or unknown permission gives false.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
