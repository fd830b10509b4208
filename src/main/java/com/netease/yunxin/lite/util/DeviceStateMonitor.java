/*
 * Starts and stops, on behalf of native code, the phone-call and foreground/background watching
 * that feeds a DeviceStateObserver. startMonitor registers the observer for call-state changes,
 * but only when the read-phone-state permission check passes. It also registers the observer with
 * ForegroundMonitor, which runs on a handler thread created on first use. stopMonitor undoes each
 * of these steps. All state is static, so one set of monitors serves the whole process.
 */
package com.netease.yunxin.lite.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.lava.webrtc.ForegroundMonitor;
import com.netease.lava.webrtc.Logging;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
class DeviceStateMonitor {
    private static final String TAG = "DeviceStateMonitor";
    private static TelephonyManager mTelephonyManager;
    private static HandlerThread mThread;
    private static Handler mHandler;

    @CalledByNative
    private static void startMonitor(final DeviceStateObserver observer) {
        Logging.i(TAG, "startMonitor");

        try {
            if (SystemPermissionUtils.checkReadPhoneState(ContextUtils.getContext())) {
                // Registration happens only while no TelephonyManager is held. A second
                // startMonitor before stopMonitor therefore does not register its observer for
                // call state.
                if (mTelephonyManager == null) {
                    mTelephonyManager = (TelephonyManager) ContextUtils.getContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    mTelephonyManager.listen(observer, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        } catch (Exception e) {/**异常需要捕获，避免启动崩溃*/}

        // The handler thread is created once and reused across later startMonitor calls until
        // stopMonitor clears it.
        if (mThread == null) {
            mThread = new HandlerThread("DeviceStateMonitor");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
        ForegroundMonitor.getInstance().startMonitor(mHandler);

        ForegroundMonitor.getInstance().addObserver(observer);
    }

    @CalledByNative
    private static void stopMonitor(DeviceStateObserver observer) {

        Logging.i(TAG, "stopMonitor");
        ForegroundMonitor.getInstance().removeObserver(observer);

        ForegroundMonitor.getInstance().stopMonitor();

        if (mThread != null) {
            // The looper is quit before the join. The join waits at most 200 ms, and mThread is
            // cleared only when the join is not interrupted.
            LooperUtils.quitSafely(mHandler);
            mHandler = null;

            try {
                mThread.join(200);
                mThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (mTelephonyManager != null) {
            // The listener is removed, and the manager dropped, only when an observer is passed
            // in. With null the registration stays in place, and the next startMonitor will not
            // register again.
            if (observer != null) {
                mTelephonyManager.listen(observer, PhoneStateListener.LISTEN_NONE);
                mTelephonyManager = null;
            }
        }
    }
}
