/*
 * Forwards Android call-state callbacks and ForegroundMonitor foreground changes to a native
 * observer identified by a long handle. Native code creates the instance with create and later
 * changes or clears the handle with setNativeObserver. Each callback forwards its event through a
 * native method only while the handle is non-zero. A read-write lock lets callbacks run
 * concurrently, while a handle change waits for any forward already in progress to finish.
 */
package com.netease.yunxin.lite.util;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.lava.webrtc.ForegroundMonitor;
import com.netease.lava.webrtc.Logging;
import com.netease.yunxin.lite.annotation.Keep;

import java.util.concurrent.locks.ReentrantReadWriteLock;

@Keep
class DeviceStateObserver extends PhoneStateListener implements ForegroundMonitor.Observer {
    private static final String TAG = "DeviceStateObserver";

    /**
     * Zero means there is no native target, and callbacks then drop their events.
     */
    private long mNativeObserver;

    private final ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();

    @CalledByNative
    private static DeviceStateObserver create(long nativeObserver) {
        Logging.i(TAG, "create: " + Long.toHexString(nativeObserver));
        // The object is constructed on the UI thread while the native caller blocks until it is
        // returned. This way the PhoneStateListener base, whose no-argument constructor uses the
        // constructing thread's looper, is built on a thread that has one.
        return ThreadUtils.runOnUiThreadBlocking(() -> new DeviceStateObserver(nativeObserver));
    }

    private DeviceStateObserver(long nativeObserver) {
        Logging.i(TAG, "constructor, native observer:0x" + Long.toHexString(nativeObserver));
        mNativeObserver = nativeObserver;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Logging.i(TAG, "onCallStateChanged: " + state);

        super.onCallStateChanged(state, incomingNumber);
        // Idle maps to 0, off-hook to 2 and ringing to 3. Any other state leaves liteState at 0,
        // the same value idle maps to.
        int liteState = 0;
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Logging.i(TAG, "PhoneState Listener , call idle: " + incomingNumber);
                liteState = 0;
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                Logging.i(TAG, "PhoneState Listener , ringing : " + incomingNumber);
                liteState = 3;

                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                Logging.i(TAG, "PhoneState Listener , off hook : " + incomingNumber);
                liteState = 2;
                break;
        }

        // Holding the read lock across the native call stops setNativeObserver from replacing the
        // handle partway through a forward. Once setNativeObserver(0) returns, no further events
        // reach the old native object.
        mReadWriteLock.readLock().lock();
        if (mNativeObserver != 0) {
            onCallStateChanged(mNativeObserver, liteState);
        }
        mReadWriteLock.readLock().unlock();
    }

    native private void onCallStateChanged(long nativeObserver, int liteState);

    @Override
    public void onForegroundChanged(boolean foreground) {
        Logging.i(TAG, "onForegroundChanged: " + foreground);
        mReadWriteLock.readLock().lock();
        if (mNativeObserver != 0) {
            onForegroundChanged(mNativeObserver, foreground);
        }
        mReadWriteLock.readLock().unlock();
    }

    native private void onForegroundChanged(long nativeObserver, boolean foreground);

    @CalledByNative
    private void setNativeObserver(long nativeObserver) {
        Logging.i(TAG, "setNativeObserver:0x" + Long.toHexString(nativeObserver));

        // Taking the write lock waits until every forwarding call that holds the read lock has
        // returned.
        mReadWriteLock.writeLock().lock();
        mNativeObserver = nativeObserver;
        mReadWriteLock.writeLock().unlock();
    }
}
