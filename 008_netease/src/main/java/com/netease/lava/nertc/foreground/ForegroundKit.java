/*
 * Gives the app one shared helper that keeps the process alive by binding a foreground service,
 * plus tools for waking the screen, vibrating, and checking or requesting overlay, notification
 * and battery-optimization settings. Calls are expected in the order getInstance, then an optional
 * setConfig, then init, then release. setConfig must come before init, because init copies the
 * stored Config into the bind Intent extras that the service reads in onBind. The openReady flag
 * blocks a second init until release clears it. release also clears the singleton, so the next
 * getInstance builds a new object with a new context.
 */
package com.netease.lava.nertc.foreground;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.netease.lava.nertc.plugin.PluginManager;

import java.util.HashMap;

public class ForegroundKit {
    private static final String TAG = "ForegroundKit";

    /**
     * Extra keys for the bind Intent. The service's onBind reads the same constants, so a key only
     * needs changing here.
     */
    public static final String BACKGROUND_WAKEUP_TIME = "background.wakeup.time";
    public static final String INTENT_REMOTE_VIEW = "intent.remote.view";
    public static final String INTENT_PENDINT_INTENT = "intent.pending.intent";
    public static final String INTENT_SMALL_ICON = "intent.samll.icon";
    public static final String INTENT_TITLE = "intent.title";
    public static final String INTENT_CONTENT = "intent.content";
    public static final String INTENT_LARGE_ICON = "intent.large.icon";

    // singleton
    private static ForegroundKit foregroundKit;

    /**
     * Return codes of init, setConfig and wakeUpAndUnlock. Zero means success and every failure
     * code is negative.
     */
    public static class ErrorCode {
        public static final int NoFatalError = 0;
        public static final int InvalidOperator = -1;
        public static final int OpenReady = -2;
        public static final int NotFoundResource = -3;
    }

    /**
     * Notification settings passed to setConfig. A value of -1 in icon or LargeIcon means unset,
     * so init leaves that extra out and the service keeps its own -1. An empty title or content is
     * also left out, so the service falls back to its default text.
     */
    public static class Config {
        public int icon = -1;
        public int LargeIcon = -1;
        public RemoteViews remoteViews;
        public Intent pendIntent;
        public String title;
        public String content;
    }

    private Context context;
    private ForegroundServiceConnection foregroundServiceConnection;
    /**
     * Binder handed back by the service. It is set in onServiceConnected and cleared in
     * onServiceDisconnected, and nothing else in this class reads it.
     */
    private ForegroundService.ForegroundBinder foregroundService;

    // state for whether service has already been started.
    private boolean openReady = false;

    // customizable parameter for notification
    private Config config;

    private ForegroundKit(Context context) {
        this.context = context;
    }

    /**
     * Creates the single instance lazily under the class lock. A context passed on later calls is
     * ignored until release sets the singleton back to null.
     */
    public static synchronized ForegroundKit getInstance(Context context) {
        if (foregroundKit == null) {
            foregroundKit = new ForegroundKit(context);
        }
        return foregroundKit;
    }

    /**
     * start service with backgroundTime.
     *
     * @param backgroundTime keep alive time in background (ms)
     */
    @RequiresPermission(android.Manifest.permission.FOREGROUND_SERVICE)
    public int init(long backgroundTime) {
        // err is not reassigned below, so every call that passes both guards returns NoFatalError.
        int err = ErrorCode.NoFatalError;
        if (context == null) {
            return ErrorCode.InvalidOperator;
        }

        if (openReady) {
            // can't start service twice.
            return ErrorCode.OpenReady;
        }

        Intent intent = new Intent();
        intent.setClass(context, ForegroundService.class);
        // Only positive times are sent. For zero or a negative value the service falls back to its
        // default of 600000 ms.
        if (backgroundTime > 0) {
            intent.putExtra(BACKGROUND_WAKEUP_TIME, backgroundTime);
        }
        // If setConfig never succeeded, config is null and the service builds its notification
        // purely from its own defaults.
        if (config != null) {
            if (config.remoteViews != null) {
                intent.putExtra(INTENT_REMOTE_VIEW, config.remoteViews);
            }
            if (config.pendIntent != null) {
                intent.putExtra(INTENT_PENDINT_INTENT, config.pendIntent);
            }
            if (config.icon != -1) {
                intent.putExtra(INTENT_SMALL_ICON, config.icon);
            }
            if (!TextUtils.isEmpty(config.title)) {
                intent.putExtra(INTENT_TITLE, config.title);
            }
            if (!TextUtils.isEmpty(config.content)) {
                intent.putExtra(INTENT_CONTENT, config.content);
            }
            if (config.LargeIcon != -1) {
                intent.putExtra(INTENT_LARGE_ICON, config.LargeIcon);
            }
        }

        foregroundServiceConnection = new ForegroundServiceConnection();
        // BIND_AUTO_CREATE makes the system create the service if needed. The service's onBind
        // then builds the notification, enters the foreground and takes the wake lock.
        context.bindService(intent, foregroundServiceConnection, Context.BIND_AUTO_CREATE);
        // Set right after binding, so a second init returns OpenReady instead of binding another
        // connection.
        openReady = true;
        HashMap<String, Object> param = new HashMap<>();
        param.put("pkg", context.getPackageName());
        // Reports the start to the plugin layer, with the package name as the only parameter.
        PluginManager.pendingApiEvent("startForeground", 0, param);
        return err;
    }

    /**
     * customize notification.
     *
     * @return whether the configuration is success of not.
     */
    public int setConfig(@NonNull Config config) {
        // A small icon is mandatory. Without it the config is rejected and any config accepted
        // earlier is kept.
        if (config.icon == -1) {
            return ErrorCode.InvalidOperator;
        }
        try {
            // Loading the drawables checks that the resource ids exist. A missing id throws and
            // yields NotFoundResource, leaving the stored config unchanged. After release has
            // cleared context, this call also lands in the catch and returns NotFoundResource.
            context.getResources().getDrawable(config.icon);
            if (config.LargeIcon != -1) {
                context.getResources().getDrawable(config.LargeIcon);
            }
        } catch (Exception e) {
            return ErrorCode.NotFoundResource;
        }
        // Stored by reference, so changes made to the object after this call still reach a later
        // init.
        this.config = config;
        return ErrorCode.NoFatalError;
    }

    /**
     * wake up device and disable keyguard
     */
    @SuppressLint("InvalidWakeLockTag")
    @RequiresPermission(allOf = {
            android.Manifest.permission.WAKE_LOCK,
            android.Manifest.permission.DISABLE_KEYGUARD
    })
    public int wakeUpAndUnlock() {
        if (context == null) {
            return ErrorCode.InvalidOperator;
        }

        // The screen is only woken when it is off. ACQUIRE_CAUSES_WAKEUP turns it on when the lock
        // is acquired, and ON_AFTER_RELEASE keeps it lit a little longer after release, so
        // releasing at once still leaves the screen on.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        if (!screenOn) {
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "bright");

            // 点亮屏幕
            wakeLock.acquire(10000);
            // 释放
            wakeLock.release();
        }

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Re-enabling first and then disabling leaves the keyguard disabled through this newly
        // created lock.
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("unLock");
        // 关锁
        keyguardLock.reenableKeyguard();
        // 解锁
        keyguardLock.disableKeyguard();
        return ErrorCode.NoFatalError;
    }

    @RequiresPermission(android.Manifest.permission.VIBRATE)
    public void startVibrate(long[] pattern, int repeat) {
        if (context == null) {
            return;
        }
        // pattern alternates off and on durations in ms, starting with an off delay. repeat is the
        // index in pattern to loop from, or -1 to play once.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeat);
    }

    /**
     * Unbinding triggers the service's onUnbind, which leaves the foreground and drops the wake
     * lock. Exceptions, such as unbinding a connection the system no longer knows, are printed and
     * ignored so the reset below still runs.
     */
    public void release() {
        try {
            if (context != null && foregroundServiceConnection != null) {
                context.unbindService(foregroundServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With context cleared, every later call on this object takes its no-context path.
        // Clearing the singleton lets getInstance build a fresh one.
        context = null;
        foregroundKit = null;
        openReady = false;
    }

    /**
     * Receives the result of the bind made in init. The instanceof check keeps only a binder of
     * ForegroundService's own type.
     */
    private class ForegroundServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                if (service instanceof ForegroundService.ForegroundBinder) {
                    foregroundService = (ForegroundService.ForegroundBinder) service;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the service's process is lost, not on unbindService, so
            // here the stale binder is dropped.
            foregroundService = null;
        }
    }

    /**
     * float window permission check
     *
     * @return the result of permission check. false when there is no context.
     */
    public boolean checkFloatPermission() {
        if (context == null) {
            return false;
        }
        boolean result = true;
        // Overlay permission became a user setting in API 23, so older versions report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.canDrawOverlays(context.getApplicationContext());
        } else {
            result = true;
        }
        return result;
    }

    /**
     * request for float window permission
     *
     * @return whether the request has been dial up successfully
     */
    public boolean requestFloatPermission() {
        // Below API 23 nothing is launched but true is still returned, matching
        // checkFloatPermission, which treats the permission as granted there.
        // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
        if (context == null) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * check for notification setting
     *
     * @return whether the permission is allowed or not
     */
    public boolean checkNotifySetting() {
        if (context == null) {
            return false;
        }
        // With no context this method reports false, the same as notifications being switched off,
        // so the caller cannot tell the two cases apart.
        NotificationManagerCompat mananger = NotificationManagerCompat.from(context);
        boolean setting = mananger.areNotificationsEnabled();
        return setting;
    }

    /**
     * request for notification permission.
     *
     * @return whether the request has been dial up successfully
     */
    public boolean requestNotifyPermission() {
        if (context == null) {
            return false;
        }
        try {
            Intent intent = new Intent();
            // API 26+ passes the package through the platform extra key. API 21 to 25 use the
            // older app_package and app_uid extras. Earlier versions fall back to the app's
            // details screen, addressed by a package URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            } else {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure to start the settings screen, such as no activity handling the action,
            // makes the method return false.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * check whether application is in battery whitelist or not
     *
     * @return whether the application is in battery whitelist.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isIgnoringBatteryOptimizations() {
        // Returns false when there is no context or no PowerManager, so false does not always mean
        // the app is subject to optimization.
        if (context == null) {
            return false;
        }
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return isIgnoring;
    }


    /**
     * Lets the given activity show over the lock screen, turn the screen on and keep it on. It
     * works through the activity's window and never touches context, so it still works after
     * release.
     */
    public void setWindowFlags(@NonNull Activity activity) {
        int insetFlag = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        activity.getWindow().addFlags(insetFlag);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * request for adding application into battery whitelist.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestBatteryOptimization() {
        // Opens the system prompt to exempt this package. Failures, such as the action being
        // unavailable, are printed and ignored, and the caller receives no result.
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show launch activity of specific application
     */
    private void showActivity(@NonNull String packageName) {
        if (context == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
    }

    /**
     * show specific application activity.
     */
    private void showActivity(@NonNull String packageName, @NonNull String activityDir) {
        // activityDir is used as the fully qualified class name of the target component. NEW_TASK
        // is added because context may not be an Activity.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityDir));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
