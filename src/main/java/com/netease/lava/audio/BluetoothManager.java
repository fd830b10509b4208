/*
 * Moves through the State enum as Bluetooth becomes usable. start checks permission and hardware,
 * requests the headset profile proxy and registers for headset broadcasts. After that, the proxy
 * listener, the broadcast receiver and a timeout posted on the main looper update the fields and
 * call mOnDeviceChange so the owner can re-pick the route. startScoAudio and stopScoAudio open and
 * close the SCO link, with a limited number of timed attempts, and updateDevice re-reads the
 * connected headsets to resynchronise the state. stop undoes start and returns to UNINITIALIZED.
 */
package com.netease.lava.audio;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.netease.lava.api.Trace;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.AndroidSDKCompat;

import java.util.List;

/**
 * Tracks the Bluetooth headset and its SCO audio link for {@link LavaAudioDeviceManager}, and
 * asks it to update the audio route on every change. Runs on the UI thread.
 */
@SuppressLint("MissingPermission")
public class BluetoothManager {
    private static final String TAG = "BluetoothManager";

    /** Time allowed for the SCO link to come up. */
    private static final int SCO_TIMEOUT_MS = 4000;
    /**
     * Counted for each SCO start and reset on success, on a new headset connection and on start.
     * With 2, a headset whose link times out twice is refused a third try by startScoAudio until
     * one of those resets happens.
     */
    private static final int MAX_SCO_CONNECTION_ATTEMPTS = 2;

    public enum State {
        /** Bluetooth is off, missing, or the manager is not started. */
        UNINITIALIZED,
        /** Started, but no headset is connected. */
        HEADSET_UNAVAILABLE,
        /** A headset is connected, no SCO link. */
        HEADSET_AVAILABLE,
        /**
         * Set by stopScoAudio. Since startScoAudio accepts only HEADSET_AVAILABLE, the state
         * leaves here through updateDevice, onServiceDisconnected or stop.
         */
        SCO_DISCONNECTING,
        SCO_CONNECTING,
        SCO_CONNECTED
    }

    private final Context mContext;
    /** Asks the audio device manager to update the audio route. */
    private final Runnable mOnDeviceChange;
    private final int mScoTimeoutMs;
    private final AudioManager mAudioManager;
    /**
     * Main-looper handler, so onScoTimeout runs on the UI thread like the other entry points.
     */
    private final Handler mHandler;
    private State mState;
    private int mScoConnectionAttempts;
    /**
     * True by default. When false, startScoAudio opens no link and updateDevice never reports
     * SCO_CONNECTED.
     */
    private boolean mUseSco = true;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadset mBluetoothHeadset;
    private BluetoothDevice mBluetoothDevice;
    private final BluetoothProfile.ServiceListener mServiceListener = new ServiceListener();
    private final BroadcastReceiver mReceiver = new HeadsetReceiver();
    private final Runnable mTimeoutRunnable = this::onScoTimeout;

    public static BluetoothManager create(Context context, LavaAudioDeviceManager audioDeviceManager) {
        // Every change the manager sees ends in a call to
        // audioDeviceManager.updateAudioDeviceState.
        return new BluetoothManager(context, audioDeviceManager::updateAudioDeviceState, SCO_TIMEOUT_MS);
    }

    protected BluetoothManager(Context context, Runnable onDeviceChange, int scoTimeoutMs) {
        ThreadUtils.checkIsOnUiThread();
        mContext = context;
        mOnDeviceChange = onDeviceChange;
        mScoTimeoutMs = scoTimeoutMs;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mHandler = new Handler(Looper.getMainLooper());
        mState = State.UNINITIALIZED;
    }

    public State getState() {
        ThreadUtils.checkIsOnUiThread();
        return mState;
    }

    /** Whether Bluetooth audio goes over SCO (call audio) rather than A2DP. */
    public boolean blueToothIsSCO() {
        return mUseSco;
    }

    public void setAudioBlueToothSCO(boolean useSco) {
        // Not checked against the current state: switching while a link is up does not close it;
        // it only changes what startScoAudio and updateDevice do next.
        mUseSco = useSco;
    }

    public void start() {
        ThreadUtils.checkIsOnUiThread();
        Trace.i(TAG, "start");
        if (!hasPermission()) {
            Trace.w(TAG, "process has no bluetooth permission");
            return;
        }
        // A second start while running is ignored, so the receiver is never registered twice.
        if (mState != State.UNINITIALIZED) {
            Trace.w(TAG, "invalid state: " + mState);
            return;
        }
        mBluetoothHeadset = null;
        mBluetoothDevice = null;
        mScoConnectionAttempts = 0;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Each early return from here on leaves the state UNINITIALIZED, so a later stop skips
        // unregistering a receiver that was never registered.
        if (mBluetoothAdapter == null) {
            Trace.w(TAG, "device does not support bluetooth");
            return;
        }
        if (!mAudioManager.isBluetoothScoAvailableOffCall()) {
            Trace.e(TAG, "bluetooth SCO audio is not available off call");
            return;
        }
        // The proxy arrives asynchronously in ServiceListener.onServiceConnected; until then
        // mBluetoothHeadset is null, and updateDevice and onScoTimeout do nothing.
        if (!mBluetoothAdapter.getProfileProxy(mContext, mServiceListener, BluetoothProfile.HEADSET)) {
            Trace.e(TAG, "bluetooth getProfileProxy for HEADSET failed");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        mContext.registerReceiver(mReceiver, filter);
        mState = State.HEADSET_UNAVAILABLE;
        Trace.i(TAG, "bluetooth manager started, state: " + mState);
    }

    public void stop() {
        ThreadUtils.checkIsOnUiThread();
        Trace.i(TAG, "stop, state: " + mState);
        if (mBluetoothAdapter == null) {
            return;
        }
        // Runs before the state check so that an open SCO link is closed first; it does nothing
        // unless the state is SCO_CONNECTING or SCO_CONNECTED.
        stopScoAudio();
        if (mState == State.UNINITIALIZED) {
            return;
        }
        // unregisterReceiver throws if the receiver is not registered; the failure is logged and
        // teardown continues.
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Trace.w(TAG, e.getMessage());
        }
        cancelTimer();
        if (mBluetoothHeadset != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            mBluetoothHeadset = null;
        }
        mBluetoothAdapter = null;
        mBluetoothDevice = null;
        mState = State.UNINITIALIZED;
    }

    /**
     * Starts the SCO link to the headset. In A2DP mode no link is needed and this only reports
     * success. Returns false when the link cannot be started.
     */
    public boolean startScoAudio() {
        ThreadUtils.checkIsOnUiThread();
        Trace.i(TAG, "startSco: state=" + mState + ", attempts=" + mScoConnectionAttempts
                + ", sco=" + mUseSco);
        if (!mUseSco) {
            // A2DP needs no link, so no attempt is counted and no timer starts. The answer is true
            // only when the state is HEADSET_AVAILABLE.
            return mState == State.HEADSET_AVAILABLE;
        }
        if (mScoConnectionAttempts >= MAX_SCO_CONNECTION_ATTEMPTS) {
            Trace.e(TAG, "bluetooth SCO connection fails - no more attempts");
            return false;
        }
        if (mState != State.HEADSET_AVAILABLE) {
            Trace.e(TAG, "bluetooth SCO connection fails - no headset available");
            return false;
        }
        // SCO_CONNECTING is the state that the receiver's audio-connected branch and onScoTimeout
        // look for. Either one ends the attempt, and the receiver cancels the timer when the link
        // comes up first.
        mState = State.SCO_CONNECTING;
        mAudioManager.startBluetoothSco();
        mAudioManager.setBluetoothScoOn(true);
        mScoConnectionAttempts++;
        startTimer();
        return true;
    }

    public void stopScoAudio() {
        ThreadUtils.checkIsOnUiThread();
        // Does nothing outside the two SCO states, which makes the extra calls from stop, the
        // receiver and the proxy listener harmless.
        if (mState != State.SCO_CONNECTING && mState != State.SCO_CONNECTED) {
            return;
        }
        cancelTimer();
        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);
        mState = State.SCO_DISCONNECTING;
        Trace.i(TAG, "stopScoAudio done, state: " + mState);
    }

    /** Re-reads the connected headset and sets the state from it. */
    public void updateDevice() {
        if (mState == State.UNINITIALIZED || mBluetoothHeadset == null) {
            return;
        }
        List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
        if (devices.isEmpty()) {
            mBluetoothDevice = null;
            mState = State.HEADSET_UNAVAILABLE;
        } else {
            mBluetoothDevice = devices.get(0);
            // In A2DP mode an active SCO link is still reported as HEADSET_AVAILABLE; in both this
            // method and onScoTimeout, only the first connected headset is used.
            if (mUseSco && mBluetoothHeadset.isAudioConnected(mBluetoothDevice)) {
                mState = State.SCO_CONNECTED;
            } else {
                mState = State.HEADSET_AVAILABLE;
            }
        }
        Trace.i(TAG, "updateDevice done: state=" + mState);
    }

    private boolean hasPermission() {
        // From the level in AndroidSDKCompat.SnowCone.VERSION_CODES upward, BLUETOOTH_CONNECT is
        // checked; below it, the older BLUETOOTH permission is checked.
        String permission = Build.VERSION.SDK_INT >= AndroidSDKCompat.SnowCone.VERSION_CODES
                ? AndroidSDKCompat.SnowCone.BLUETOOTH_CONNECT : android.Manifest.permission.BLUETOOTH;
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private void startTimer() {
        mHandler.postDelayed(mTimeoutRunnable, mScoTimeoutMs);
    }

    private void cancelTimer() {
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    /** The SCO link did not come up in time: check once more, else give up this attempt. */
    private void onScoTimeout() {
        // A timer that fires after the attempt has already ended, or after stop, returns here
        // without calling mOnDeviceChange.
        if (mState == State.UNINITIALIZED || mBluetoothHeadset == null
                || mState != State.SCO_CONNECTING) {
            return;
        }
        List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
        boolean connected = false;
        if (!devices.isEmpty()) {
            mBluetoothDevice = devices.get(0);
            connected = mBluetoothHeadset.isAudioConnected(mBluetoothDevice);
        }
        // The link may be up even though no audio broadcast arrived, so it is checked directly. If
        // it is not up, stopScoAudio moves the state to SCO_DISCONNECTING and the attempt stays
        // counted.
        if (connected) {
            mState = State.SCO_CONNECTED;
            mScoConnectionAttempts = 0;
        } else {
            Trace.w(TAG, "bluetooth SCO connection timed out");
            stopScoAudio();
        }
        Trace.i(TAG, "SCO timeout done: state=" + mState);
        // Called after either outcome, so the owner re-picks the route whether or not SCO came up.
        mOnDeviceChange.run();
    }

    private class ServiceListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile != BluetoothProfile.HEADSET || mState == State.UNINITIALIZED) {
                return;
            }
            // Only the proxy is stored here; the connected devices are read later by updateDevice.
            mBluetoothHeadset = (BluetoothHeadset) proxy;
            mOnDeviceChange.run();
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile != BluetoothProfile.HEADSET || mState == State.UNINITIALIZED) {
                return;
            }
            // Runs while the state is still a SCO state, before it is forced to
            // HEADSET_UNAVAILABLE, so the link is actually stopped.
            stopScoAudio();
            mBluetoothHeadset = null;
            mBluetoothDevice = null;
            mState = State.HEADSET_UNAVAILABLE;
            mOnDeviceChange.run();
        }
    }

    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mState == State.UNINITIALIZED) {
                return;
            }
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                        BluetoothHeadset.STATE_DISCONNECTED);
                Trace.i(TAG, "headset connection state: " + state);
                if (state == BluetoothHeadset.STATE_CONNECTED) {
                    // A newly connected headset gets a fresh set of SCO attempts.
                    mScoConnectionAttempts = 0;
                    mOnDeviceChange.run();
                } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                    // Closes any SCO link before the route update. The intermediate connecting and
                    // disconnecting states match neither branch and are ignored.
                    stopScoAudio();
                    mOnDeviceChange.run();
                }
            } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                        BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                Trace.i(TAG, "headset audio state: " + state);
                if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                    // The timer is cancelled in any state, but only an attempt in SCO_CONNECTING
                    // is promoted and reported. A link that updateDevice already marked
                    // SCO_CONNECTED causes no callback.
                    cancelTimer();
                    if (mState == State.SCO_CONNECTING) {
                        mState = State.SCO_CONNECTED;
                        mScoConnectionAttempts = 0;
                        mOnDeviceChange.run();
                    }
                } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                    // isInitialStickyBroadcast is true for the last broadcast replayed at
                    // registration, which is an old state rather than a change, so it is skipped.
                    if (isInitialStickyBroadcast()) {
                        return;
                    }
                    // The state is not changed here; the owner's route update decides what to do
                    // with the lost link.
                    mOnDeviceChange.run();
                }
            }
        }
    }
}
