/*
 * A singleton that starts a foreground service. It binds to ForegroundService with an Intent that
 * carries an app key, a wake-lock duration and any notification settings from a Config. It also
 * wraps device helpers: waking and unlocking the screen, vibration, overlay and notification
 * permission checks and settings screens, and battery-optimization queries. setConfig must come
 * before init, because init copies the stored Config into the bind Intent only when it binds. The
 * binder arrives later through ForegroundServiceConnection, and a later init uses it to restart a
 * stopped service. release unbinds and drops the singleton, so the next getInstance builds a fresh
 * object.
 */
package com.netease.lava.nertc.foreground;

import android.Manifest;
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

    private final static String TAG = "ForegroundKit";
    
    /**
     * These extra keys must match the ones ForegroundService.onBind reads.
     */
    public static final String BACKGROUND_WAKEUP_TIME = "background.wakeup.time";
    public static final String INTENT_REMOTE_VIEW = "intent.remote.view";
    public static final String INTENT_PENDINT_INTENT = "intent.pending.intent";
    public static final String INTENT_SMALL_ICON = "intent.samll.icon";
    public static final String INTENT_TITLE ="intent.title";
    public static final String INTENT_CONTENT ="intent.content";
    public static final String INTENT_LARGE_ICON = "intent.large.icon";
    public static final String G2_APP_KEY = "g2.app.key";
    /** Set once the foreground service is started; NERtc init then reports it through the engine. */
    public static boolean mCacheReport = false;

    /**
     * Null until onServiceConnected runs, and null again after a disconnect or release.
     */
    private ForegroundService.ForegroundBinder foregroundService;
    private ForegroundServiceConnection foregroundServiceConnection;
    private static ForegroundKit foregroundKit;
    private Context mContext;
    /**
     * Set by the first binding init and cleared only by release; it turns later init calls into
     * restart attempts.
     */
    private boolean openReady = false;
    /**
     * Stored by setConfig and read only when init binds.
     */
    private Config config;

    private ForegroundKit(Context context) {
        this.mContext = context;
    }

    /**
     * The context is kept only on the first call; later calls ignore the argument until release
     * clears the instance.
     */
    public static synchronized ForegroundKit getInstance(Context context) {
        if (foregroundKit == null) {
            foregroundKit = new ForegroundKit(context);
        }
        return foregroundKit;
    }

    /**
     * Return values of init, setConfig and wakeUpAndUnlock; 0 means success.
     */
    public static class ErrorCode{
        public static final int NoFatalError = 0;
        public static final int InvalidOperator = -1;
        public static final int OpenReady = -2;
        public static final int NotFoundResource = -3;
    }

    /**
     * A value of -1 marks either icon as unset; a null or empty field is left out of the bind
     * Intent.
     */
    public static class Config{
        /**
         * RemoteView created by user
         */
        public RemoteViews remoteViews;

        /**
         * Intent launched by the notification
         */

        public Intent pendIntent;
        public String title;
        public String content;
        /**
         * Notification icon (small)
         */
        public int  icon = -1;

        /**
         * Notification icon (large)
         */
        public int LargeIcon = -1;
    }


    /**
     * Init service
     * @param appKey g2 key
     * @param backgroundTime wake lock duration in ms, the service default is used when not positive
     * @return ErrorCode
     */
    @RequiresPermission(Manifest.permission.FOREGROUND_SERVICE)
    public int init(String appKey, long backgroundTime) {
        int err = ErrorCode.NoFatalError;
        if (mContext == null) {
            return ErrorCode.InvalidOperator;
        }

        if (TextUtils.isEmpty(appKey)) {
            return ErrorCode.InvalidOperator;
        }

        // Once bound, init restarts the service only if the binder is connected and reports the
        // service stopped; otherwise, including before the binder arrives, it returns OpenReady.
        if (openReady) {
            /* re-notification */
            if (foregroundService != null && foregroundService.serviceStop()) {
                foregroundService.start();
                /* report the foreground start event */
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("pkg", mContext.getPackageName());
                PluginManager.reportApiEvent("startForeground", 0, param);
                return ErrorCode.NoFatalError;
            } else {
                return err = ErrorCode.OpenReady;
            }
        }

        Intent intent = new Intent();
        intent.setClass(mContext, ForegroundService.class);
        intent.putExtra(G2_APP_KEY, appKey);
        // A non-positive time is left out, so the service falls back to its own default of ten
        // minutes.
        if(backgroundTime > 0) {
            intent.putExtra(BACKGROUND_WAKEUP_TIME, backgroundTime);
        }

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
        // BIND_AUTO_CREATE creates the service if needed; the binder is delivered asynchronously,
        // so foregroundService is still null when init returns.
        mContext.bindService(intent, foregroundServiceConnection, Context.BIND_AUTO_CREATE);
        openReady = true;
        mCacheReport = true;
        
        /* report the foreground start event */
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("pkg", mContext.getPackageName());
        PluginManager.reportApiEvent("startForeground", 0, param);

        return err;
    }

    /**
     * Set foreground notification config.
    */
    public int setConfig(@NonNull Config config) {
        // A small icon is required. getDrawable throws for an unknown resource id, which is
        // reported as NotFoundResource, and the config is stored only after both icons resolve.
        if (config.icon == -1) {
            return ErrorCode.InvalidOperator;
        }

        try {
            mContext.getResources().getDrawable(config.icon);
            if (config.LargeIcon != -1) {
                mContext.getResources().getDrawable(config.LargeIcon);
            }
        } catch (Exception e) {
            return ErrorCode.NotFoundResource;
        }

        this.config = config;
        return 0;
    }

    /**
     * Wake up device with light and unlock.
    */
    @SuppressLint("InvalidWakeLockTag")
    @RequiresPermission(allOf = {Manifest.permission.WAKE_LOCK, Manifest.permission.DISABLE_KEYGUARD})
    public int wakeUpAndUnlock() {
         if (mContext == null) {
            return ErrorCode.InvalidOperator;
         }

        // Wake up device with light
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // The screen is woken only when it is off. ACQUIRE_CAUSES_WAKEUP turns it on at acquire,
        // and ON_AFTER_RELEASE keeps it lit briefly after the immediate release.
        boolean screenOn = pm.isScreenOn();
        if (!screenOn) {
            @SuppressLint("InvalidWakeLockTag")
            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE
                    | PowerManager.FULL_WAKE_LOCK, "bright");
            wl.acquire(10000);
            wl.release();
        }

        // unlock
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        @SuppressLint("InvalidWakeLockTag")
        KeyguardManager.KeyguardLock keyguardLock  = keyguardManager.newKeyguardLock("unLock");
        keyguardLock.reenableKeyguard();
        keyguardLock.disableKeyguard();
        return 0;
    }


    /**
     * vibrate
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public void startVibrate(long[] pattern, int repeat) {
        if (mContext == null) {
            return;
        }
        Vibrator vb = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Per the Vibrator API, repeat is the index in pattern to loop from, or -1 to play the
        // pattern once.
        vb.vibrate(pattern, repeat);
    }

    public void release() {
        // unbindService throws if this connection is not bound, which is caught so the fields
        // below are still cleared.
        try {
            if (mContext != null && foregroundServiceConnection != null) {
                mContext.unbindService(foregroundServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mContext = null;
        // Clearing the static instance makes the next getInstance create a new object with a new
        // context.
        foregroundKit = null;
        openReady = false;
        foregroundService = null;
        foregroundServiceConnection = null;
    }

    private class ForegroundServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Only a binder of this service's own class is kept; any other leaves
                // foregroundService null, so init cannot restart the service.
                if (service instanceof ForegroundService.ForegroundBinder) {
                    if (service instanceof ForegroundService.ForegroundBinder) {
                        foregroundService = (ForegroundService.ForegroundBinder) service;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With openReady still true, a lost connection makes later init calls return OpenReady
            // until release.
            foregroundService = null;
        }
    }

    // check float permission
    public boolean checkFloatPermission() {
        if (mContext == null) {
            return false;
        }

        // Overlay permission became a runtime grant in Android M; earlier versions grant it at
        // install, hence true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(mContext.getApplicationContext());
        } else {
            return true;
        }
    }

    /** request float permission */
    public boolean requestFloatPermission() {
        if (mContext == null) {
            return false;
        }
        try {
            // Below M nothing is launched, yet the method still returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean checkNotifySetting() {
        if (mContext == null) {
            return false;
        }
        NotificationManagerCompat mananger = NotificationManagerCompat.from(mContext);
        return mananger.areNotificationsEnabled();
    }

    public boolean requestNotifyPermission() {
        if (mContext == null) {
            return false;
        }
        try {
            Intent intent = new Intent();
            // The settings screen and its extras vary by API level: O and later use
            // EXTRA_APP_PACKAGE, Lollipop through N use the "app_package" and "app_uid" extras,
            // and older versions open the app details page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", mContext.getPackageName());
                intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
            }

            // NEW_TASK is required because mContext may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isIgnoringBatteryOptimizations() {
        if (mContext == null) {
            return false;
        }
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // getSystemService can return null, in which case the result stays false.
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(mContext.getPackageName());
        }
        return isIgnoring;
    }

    public void setWindowFlags(@NonNull Activity activity) {
        // These flags let the activity show over the lock screen, turn the screen on and keep it
        // on while the window is visible.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestBatteryOptimization() {
        if (mContext == null) {
            return;
        }
        try {
            final Intent intent = new Intent();
            // This opens a system dialog asking the user to exempt this package; the result is not
            // reported back here.
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showActivity(@NonNull String packageName) {
        if (mContext == null) {
            return;
        }
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        mContext.startActivity(intent);
    }

    private void showActivity(@NonNull String packageName, @NonNull String activityDir) {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent();
        // An explicit component, with NEW_TASK so it can start from a non-Activity context.
        intent.setComponent(new ComponentName(packageName, activityDir));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

}
