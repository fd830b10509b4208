/*
 * Runs as a bound service. onBind reads the notification settings from the bind Intent, builds a
 * notification, moves the service into the foreground and takes a partial wake lock for the
 * requested time. onUnbind undoes this by leaving the foreground, removing the notification and
 * releasing the wake lock. The fields hold the values from the bind and are shared by onBind and
 * the private helpers. createNotification must run before startForeground because it fills
 * foreNotification.
 */
package com.netease.lava.nertc.foreground;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.netease.lava.api.Trace;

import java.lang.reflect.Method;

public class ForegroundService extends Service {
    private static final String TAG = "ForegroundService";

    private static final int NOTIFICATION_ID = 1;
    /**
     * Wake-lock duration used when the bind Intent carries no time: 600 * 1000 ms, which is ten
     * minutes.
     */
    private static final long default_time = 600 * 1000;

    private long backgroundTime;
    private RemoteViews remoteViews;
    private Intent pendIntent;
    private int icon;
    /**
     * Used when the Intent carries no text or empty text. title also serves as the notification
     * channel id and name.
     */
    private String title = TAG;
    private String content = TAG;
    private int LargeIcon;

    private PowerManager.WakeLock wakeLock;
    private Notification foreNotification;


    @Override
    public IBinder onBind(Intent intent) {
        try {
            backgroundTime = intent.getLongExtra(ForegroundKit.BACKGROUND_WAKEUP_TIME, default_time);
            remoteViews = intent.getParcelableExtra(ForegroundKit.INTENT_REMOTE_VIEW);
            pendIntent = intent.getParcelableExtra(ForegroundKit.INTENT_PENDINT_INTENT);
            // The -1 defaults match ForegroundKit's marker for unset, so createNotification skips
            // icons that were never configured.
            icon = intent.getIntExtra(ForegroundKit.INTENT_SMALL_ICON, -1);
            LargeIcon = intent.getIntExtra(ForegroundKit.INTENT_LARGE_ICON, -1);
            // Empty strings are ignored as well as missing ones, so the field keeps its existing
            // value, which starts as the TAG default.
            if (!TextUtils.isEmpty(intent.getStringExtra(ForegroundKit.INTENT_TITLE))) {
                title = intent.getStringExtra(ForegroundKit.INTENT_TITLE);
            }
            if (!TextUtils.isEmpty(intent.getStringExtra(ForegroundKit.INTENT_CONTENT))) {
                content = intent.getStringExtra(ForegroundKit.INTENT_CONTENT);
            }
            Trace.i(TAG, "onBind, background time : " + backgroundTime + ", remoteView : " + remoteViews
                    + ", pendIntent : " + pendIntent + ", icon : " + icon + ", title : " + title
                    + ", content : " + content + ", LargeIcon : " + LargeIcon);
            // Order matters, because startForeground posts foreNotification. Any exception skips
            // the remaining steps, but the binder is still returned, so the client connects even
            // if the service never entered the foreground.
            createNotification();
            startForeground();
            acquireWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ForegroundBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        try {
            Trace.i(TAG, "onUnbind");
            backgroundTime = default_time;

            // Passing true removes the notification as well as leaving the foreground state.
            stopForeground(true);
            releaseWakeLock();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The base Service returns false, so onRebind is not used and a later bind goes through
        // onBind again.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Trace.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Returned by onBind so that a client in the same process can reach the service instance
     * directly.
     */
    public class ForegroundBinder extends Binder {
        public ForegroundService getService() {
            return ForegroundService.this;
        }

    }

    private void createNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ the channel id and name are both the title, so each distinct title
            // creates its own channel.
            NotificationChannel channel = new NotificationChannel(title,
                    title, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(content);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        // The default tap target is an explicit Intent for the Application object's class. A
        // pendIntent supplied by the caller replaces it.
        Intent notificationIntent = new Intent(getApplicationContext(), getApplicationContext().getClass());
        if (pendIntent != null) {
            notificationIntent = pendIntent;
        }
        // FLAG_IMMUTABLE only exists from API 23, so older versions pass no flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setContentText(content);
        if (remoteViews != null) {
            // A custom layout replaces the standard title and text views.
            builder.setContent(remoteViews);
        }
        if (icon != -1) {
            builder.setSmallIcon(icon);
        }
        if (LargeIcon != -1) {
            // The large icon is decoded from its resource id into a bitmap.
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), LargeIcon));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(title);
        }

        foreNotification = builder.build();
    }

    private void startForeground() {
        Method startForegroundMethod = null;
        try {
            // Reflection checks whether the three-argument startForeground, which takes a
            // foreground service type, exists on this platform.
            startForegroundMethod = getClass().getMethod("startForeground",
                    int.class,
                    Notification.class,
                    int.class);
        } catch (NoSuchMethodException e) {
            // Failed to find method;
            Log.i(TAG, "Not found startForeground(I,Notification,I) method.");
        }
        // On API 29+ with that method, type 0 is passed. If that throws, the code leaves any
        // foreground state and retries with the two-argument form, which older versions use
        // directly.
        if (Build.VERSION.SDK_INT >= 29 && startForegroundMethod != null) {
            try {
                startForeground(NOTIFICATION_ID, foreNotification,
                        0);
            } catch (Exception e) {
                e.printStackTrace();
                stopForeground(true);
                startForeground(NOTIFICATION_ID, foreNotification);
            }
        } else {
            startForeground(NOTIFICATION_ID, foreNotification);
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // Only one lock exists at a time. While a lock is held, a new bind keeps it along with its
        // original timeout.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "ForegroundService");
            if (null != wakeLock) {
                // The timeout releases the lock on its own after backgroundTime ms, for example
                // 600000 ms with the default, even if onUnbind never runs.
                wakeLock.acquire(backgroundTime);
                Trace.i(TAG, "acquire wakeLock successful.");
            }
        }
    }

    //释放设备电源锁
    private void releaseWakeLock() {
        if (null != wakeLock) {
            // The isHeld check avoids releasing a lock that has already timed out, which would
            // throw. The field is then nulled so the next bind creates a fresh lock.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
            Trace.i(TAG, "release wake lock successful.");
        }
    }
}
