/*
 * A bound service that reads settings from the Intent that ForegroundKit built, posts a foreground
 * notification, and holds a partial wake lock for the requested time. On bind it creates the
 * notification, enters the foreground and acquires the lock. Unbinding leaves the foreground and
 * releases the lock. stopService is set by onDestroy or a failed auth result; the binder exposes
 * it so that ForegroundKit can call start to run the same sequence again.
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

public class ForegroundService extends Service implements Authenticate.AuthenticateCallback {

    private final static String TAG = "ForegroundService";

    /**
     * One fixed id, so each start replaces the same notification.
     */
    private final static int NOTIFICATION_ID = 1;

    private Notification foreNotification;

    private PowerManager.WakeLock wakeLock;

    /**
     * Ten minutes, that is 600,000 ms: the wake-lock timeout used when the Intent has no duration.
     */
    private static final long default_time = 10 * 60 * 1000;
    private long backgroundTime;

    /* notify */
    private RemoteViews remoteViews;
    private Intent pendIntent;
    private int icon;
    private String title = "ForegroundService";
    private String content = "ForegroundService";
    private int LargeIcon;
    private String G2AppKey;

    /* stop foreground service */
    private boolean stopService;

    @Override
    public IBinder onBind(Intent intent) {
        try {
            // When the extra is absent the default applies; ForegroundKit omits it for a
            // non-positive time.
            backgroundTime = intent.getLongExtra(ForegroundKit.BACKGROUND_WAKEUP_TIME, default_time);
            remoteViews = intent.getParcelableExtra(ForegroundKit.INTENT_REMOTE_VIEW);
            pendIntent = intent.getParcelableExtra(ForegroundKit.INTENT_PENDINT_INTENT);
            // -1 means unset, which skips the icon in createNotification.
            icon = intent.getIntExtra(ForegroundKit.INTENT_SMALL_ICON, -1);
            LargeIcon = intent.getIntExtra(ForegroundKit.INTENT_LARGE_ICON, -1);
            G2AppKey = intent.getStringExtra(ForegroundKit.G2_APP_KEY);
            // An empty or missing title or content keeps the "ForegroundService" default.
            if (!TextUtils.isEmpty(intent.getStringExtra(ForegroundKit.INTENT_TITLE))) {
                title = intent.getStringExtra(ForegroundKit.INTENT_TITLE);
            }
            if (!TextUtils.isEmpty(intent.getStringExtra(ForegroundKit.INTENT_CONTENT))) {
                content = intent.getStringExtra(ForegroundKit.INTENT_CONTENT);
            }
            Trace.i(TAG, "onBind, background time : " + backgroundTime + ", remoteView : " + remoteViews + ", pendIntent : " + pendIntent + ", icon : " + icon + ", title : " + title + ", content : " + content + ", LargeIcon : " + LargeIcon);
            startForegroundService();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Android normally calls onBind once per Intent and reuses the returned binder, so these
        // reads usually happen on the first bind only.
        return new ForegroundBinder();
    }

    /**
     * The order matters: startForeground needs the notification built first, and the wake lock
     * uses backgroundTime from the bind.
     */
    private void startForegroundService() {
        stopService = false;
        createNotification();
        startForeground();
        acquireWakeLock();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Trace.i(TAG, "onUnbind");
        try {
            // Restoring the default means a later start without a new bind holds the lock for ten
            // minutes.
            backgroundTime = default_time;
            stopForeground(true);
            releaseWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Trace.i(TAG, "onDestroy");
        stopService = true;
    }

    @Override
    public void result(boolean val) {
        if (!val) {
            Trace.i(TAG, "auth check failed, stop foreground service.");
            stopForeground(true);
            stopSelf();
            stopService = true;
        } else {
            Trace.i(TAG, "auth check successful.");
        }
    }

    public class ForegroundBinder extends Binder{

        public ForegroundService getService() {
            return ForegroundService.this;
        }

        public void start() {
            startForegroundService();
        }

        public boolean serviceStop() {
            return stopService;
        }
    }


    private void createNotification() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Both the channel id and its name come from the title, so a different title creates a
            // separate channel.
            NotificationChannel channel = new NotificationChannel(title, title, importance);
           channel.setDescription(content);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        Intent notificationIntent = new Intent(getApplicationContext(),
                getApplicationContext().getClass());

        if (pendIntent != null) {
            notificationIntent = pendIntent;
        }

        // FLAG_IMMUTABLE exists from API 23 and is needed on recent Android versions, which
        // require the mutability of a PendingIntent to be declared.
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, pendingFlags);
        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setContentText(content);
        if (remoteViews != null) {
            // When custom RemoteViews are supplied, they replace the standard title and text
            // layout.
            builder.setContent(remoteViews);
        }

        if (icon != -1) {
            builder.setSmallIcon(icon);
        }

        if(LargeIcon != -1) {
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), LargeIcon));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the channel created above, or the notification is not
            // shown on O and later.
            builder.setChannelId(title);
        }

        foreNotification = builder.build();
    }

    private void startForeground() {
        Method method = null;
        try {
            // Reflection checks for the three-argument startForeground added in Android Q; if it
            // is absent, only the two-argument form is used.
            method = this.getClass().getMethod("startForeground",
                    int.class, Notification.class, int.class);
        } catch (NoSuchMethodException e) {
            Log.i(TAG, "Not found startForeground(I,Notification,I) method.");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && method != null) {
            try {
                startForeground(NOTIFICATION_ID, foreNotification, 0);
            } catch (Exception e) {
                e.printStackTrace();
                // If the typed call fails, the service leaves the foreground and retries with the
                // two-argument form.
                stopForeground(true);
                startForeground(NOTIFICATION_ID, foreNotification);
            }
        } else {
            startForeground(NOTIFICATION_ID, foreNotification);
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // Only one lock is held at a time; repeated starts reuse it until releaseWakeLock clears
        // it.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    TAG);

            if (null != wakeLock) {
                // The timed acquire releases itself after backgroundTime; for example, 600,000 ms
                // by default.
                wakeLock.acquire(backgroundTime);
                Trace.i(TAG, "acquire wakeLock successful.");
            }
        }
    }

    private void releaseWakeLock() {
        try {
            if (null != wakeLock) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                // Cleared so that the next acquireWakeLock creates and acquires a fresh lock.
                wakeLock = null;
                Trace.i(TAG, "release wake lock successful.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
