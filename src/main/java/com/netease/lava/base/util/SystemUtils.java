/*
 * Static checks on the host app and device: debug and large-heap flags from ApplicationInfo, a
 * package-name prefix test, the choice of log directory, battery percentage, the
 * battery-optimization whitelist and missing permissions. The last two report only through Trace
 * logs.
 */
package com.netease.lava.base.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.netease.lava.api.Trace;
import com.netease.lava.impl.LavaGlobalRef;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SystemUtils {
    /**
     * return if app is in debug mode
     */
    public static boolean isAppDebug(Context context) {
        Checker.checkNotNull(context);
        // True when the debuggable bit is set in the application flags.
        return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public static boolean isHostLava(Context context) {
        Checker.checkNotNull(context);
        return context.getPackageName().startsWith("com.netease.lava");
    }

    /**
     * return if app requests a large heap
     */
    static boolean isLargeHeap(Context context) {
        Checker.checkNotNull(context);
        return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0);
    }

    public static String defaultLogDir(Context context) {
        File file = context.getExternalFilesDir("log");
        // Uses the external log directory only when it exists and WRITE_EXTERNAL_STORAGE is not
        // denied; otherwise it falls back to a private internal directory requested under the name
        // log, which getDir creates if needed.
        if (file == null
                || PackageManager.PERMISSION_DENIED == context.getPackageManager().
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName())) {
            file = context.getDir("log", Context.MODE_PRIVATE);
        }
        return file.getAbsolutePath();
    }

    public static String battery() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery intent just returns the last
        // broadcast without subscribing to future ones.
        Intent batteryStatus = LavaGlobalRef.applicationContext.registerReceiver(null, ifilter);
        if (batteryStatus != null) {
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // Battery level as a percentage of total
            if (scale != -1) {
                // Computes an integer percentage, so level 45 on scale 50 gives "90 %"; a missing
                // level with a valid scale gives a negative figure.
                return String.format(Locale.US, "%d %%", level * 100 / scale);
            }
        }

        // Returned when there is no battery intent or no scale.
        return "--";
    }

    public static void checkIsInPowerWhiteList(Context context) {
        Checker.checkNotNull(context);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Battery-optimization whitelisting only exists from Marshmallow on, so earlier releases
        // log nothing.
        if (Compatibility.runningOnMarshmallowOrHigher() && pm != null) {
            boolean isInWhitelist = pm.isIgnoringBatteryOptimizations(context.getPackageName());
            // check the app is or not in the power white list
            if (!isInWhitelist) {
                Trace.w("LavaRtcEngine", "app is not on the device's power whitelist, please refer to https://goo.gl/FE5SeB");
            } else {
                Trace.i("LavaRtcEngine", "app is on the device's power whitelist");
            }
        }
    }

    public static void checkSelfPermission(Context context) {
        List<String> miss = SystemPermissionUtils.checkPermission(context);
        // Logs one line when nothing is missing; otherwise logs one error for each non-empty
        // missing permission name.
        if (miss.isEmpty()) {
            Trace.i("LavaRtcEngine", "Permission is OK");
        } else {
            for (String permission : miss) {
                if (!StringUtils.isEmpty(permission)) {
                    Trace.e("LavaRtcEngine", "Permission miss : " + permission);
                }
            }
        }
    }
}
