/*
 * Routes call audio between speaker, earpiece, wired headset and Bluetooth on Android, and puts
 * back the system audio settings it changed. start snapshots mode, speakerphone and mute, then
 * schedules startInner on the UI thread, at once or after a delay. startInner registers focus,
 * device, playback and recording callbacks on a private handler thread. It also starts Bluetooth,
 * the volume poller and the headset receiver, then computes the first route.
 * updateAudioDeviceState rebuilds the available-device set and picks the route; it runs on start,
 * headset broadcasts, user or default changes and Bluetooth reconnects. stop cancels a pending
 * start or posts stopInner, which unwinds everything and restores the snapshot.
 */
package com.netease.lava.audio;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.AudioRecordingConfiguration;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.netease.lava.api.Trace;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.ArrayUtils;
import com.netease.lava.base.util.Checker;
import com.netease.lava.base.util.CommonUtils;
import com.netease.lava.base.util.Compatibility;
import com.netease.lava.base.util.LooperUtils;
import com.netease.lava.impl.LavaGlobalRef;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * AudioDeviceManager manages all audio routing related code.
 * Support speaker, receiver, wired headset and bluetooth headset.
 */
public final class LavaAudioDeviceManager {
    /**
     * Used both as the log tag and as the name of the handler thread created in startInner.
     */
    private static final String TAG = "AudioDeviceManager";

    /**
     * startDelay is in milliseconds and only delays the start task; bluetoothSCOTimeoutMs goes
     * straight to BluetoothManager.create. The constructor checks that it runs on the UI thread,
     * so this factory must be called there too.
     */
    public static LavaAudioDeviceManager create(Context context, final int startDelay, final int bluetoothSCOTimeoutMs) {
        return new LavaAudioDeviceManager(context, startDelay, bluetoothSCOTimeoutMs);
    }

    /**
     * AudioManager state.
     */
    private enum AudioManagerState {
        /**
         * UNINITIALIZED until startInner sets RUNNING; stopInner sets it back first thing. Almost
         * every entry point checks it to avoid double start, double stop or routing while stopped.
         */
        UNINITIALIZED,
        RUNNING,
    }

    /**
     * Integer route codes kept in mAudioDevices and passed to AudioManagerEvents; NONE (-1) means
     * no choice yet for the default, selected and user-selected fields.
     */
    public interface AudioDevice {
        int SPEAKER_PHONE = 0;
        int WIRED_HEADSET = 1;
        int EARPIECE = 2;
        int BLUETOOTH = 3;
        int NONE = -1;
    }

    private Context mContext;
    private AudioManager mAudioManager;
    private BluetoothManager mBluetoothManager;
    private WiredHeadsetReceiver mWiredHeadsetReceiver;
    /**
     * Volatile because stop() reads it without the UI-thread check that startInner and stopInner
     * enforce before writing it.
     */
    private volatile AudioManagerState mAudioManagerState;
    private AudioManagerEvents mAudioManagerEvents;
    private CallProximityManager mCallProximityManager;
    /**
     * Belongs to a HandlerThread made on each start; it delivers the device, playback and
     * recording callbacks and the profile log off the UI thread, and is quit in stopInner or
     * before a restart.
     */
    private Handler mHandler;

    /**
     * Seeded from isWiredHeadsetOn at start, then kept current by WiredHeadsetReceiver.
     */
    private boolean mHasWiredHeadset;
    /**
     * Read by the call proximity manager through shouldActivateProximity; it defaults to true and
     * is changed only by activateProximity.
     */
    private boolean mProximityActivated = true;

    /**
     * Route used when neither Bluetooth nor a wired headset wins; startInner fills it only while
     * it is still NONE, so a value set earlier by setDefaultAudioDevice survives across sessions.
     */
    private int mDefaultAudioDevice = AudioDevice.NONE;
    /**
     * The route last applied by setAudioDeviceInternal; restoreAudioStatus uses it to decide
     * whether to restore speakerphone.
     */
    private volatile int mSelectedAudioDevice = AudioDevice.NONE;
    /**
     * Set by selectAudioDevice and reset at each start. It steers Bluetooth SCO start and stop and
     * the route restored when the proximity sensor reports far.
     */
    private int mUserSelectedAudioDevice = AudioDevice.NONE;

    private AudioDeviceCallback mAudioDeviceCallback;
    private AudioManager.AudioPlaybackCallback mAudioPlaybackCallback;
    private AudioManager.AudioRecordingCallback mAudioRecordingCallback;

    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    /**
     * Replaced with a fresh set on each update; the only in-place change is removing BLUETOOTH
     * when SCO fails to start.
     */
    private Set<Integer> mAudioDevices = new HashSet<>();

    /**
     * Snapshot taken by saveAudioStatus; MODE_INVALID means no snapshot, and restoreAudioStatus
     * then leaves the mode alone.
     */
    private int mSavedAudioMode = AudioManager.MODE_INVALID;
    private boolean mSavedIsSpeakerPhoneOn = false;
    private boolean mSavedIsMicrophoneMute = false;
    /**
     * Polls mode and volumes on its own timer while running and reports changes to the events
     * callback.
     */
    private final VolumeLogger mVolumeLogger;

    /**
     * Raised only for the length of the update call made by reconnectBlueTooth; while true it
     * forces updateDevice, a SCO start attempt and a notification.
     */
    private boolean bluetoothTryReconnect;
    /**
     * Pending start task; volatile because start writes it and stop, which may run on another
     * thread, reads and cancels it.
     */
    private volatile CancelableTask startTask;

    private int mStartDelay;

    /**
     * Construction.
     */
    private LavaAudioDeviceManager(Context context, final int startDelay, final int bluetoothSCOTimeoutMs) {
        // Construction has to happen on the UI thread.
        Checker.checkNotNull(context, "RtcAudioDeviceManager ctor error, context is null");
        ThreadUtils.checkIsOnUiThread();

        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The manager passes itself so BluetoothManager can call back into it, for example through
        // the package-private updateAudioDeviceState.
        mBluetoothManager = BluetoothManager.create(context, this,bluetoothSCOTimeoutMs);
        mWiredHeadsetReceiver = new WiredHeadsetReceiver();
        mAudioManagerState = AudioManagerState.UNINITIALIZED;

        this.mVolumeLogger = new VolumeLogger(mAudioManager);
        this.mStartDelay = startDelay;
    }

    /**
     * Start AudioManager.
     */
    public void start(final int defaultAudioDevice, final boolean enableCallProximity, final AudioManagerEvents audioManagerEvents, final int focusMode) {
        Checker.checkNotNull(defaultAudioDevice, "RtcAudioDeviceManager start error, default audio device is null");
        Checker.checkNotNull(audioManagerEvents, "RtcAudioDeviceManager start error, event callback is null");
        Trace.i(TAG, "start , delay: " + mStartDelay);

        // A start still waiting in its task is not RUNNING yet, so it passes this check; a second
        // start then replaces startTask, and its startInner stops at its own RUNNING check.
        if (mAudioManagerState == AudioManagerState.RUNNING) {
            Trace.e(TAG, "AudioManager is already active");
            return;
        }

        // Done on the calling thread before any change. That way stop() can restore the snapshot
        // even when the delayed task never runs.
        saveAudioStatus();

        // The task carries the start arguments and passes itself in, so startInner can check
        // cancellation before and after doing its work.
        startTask = new CancelableTask("LavaAudioDeviceManager#start") {
            @Override
            public void action() {
                startInner(defaultAudioDevice, enableCallProximity, audioManagerEvents, focusMode, this);
            }
        };

        // With a positive delay the work waits mStartDelay ms on the UI thread, otherwise it is
        // only posted.
        if (mStartDelay > 0) {
            ThreadUtils.runOnUiThreadDelay(startTask, mStartDelay);
        } else {
            ThreadUtils.runOnUiThread(startTask);
        }
    }

    private void startInner(final int defaultAudioDevice, final boolean enableCallProximity, final AudioManagerEvents audioManagerEvents, final int focusMode, final CancelableTask startTask) {
        Trace.i(TAG, "AudioManager start inner , taskId: " + startTask.getTaskId());
        // Canceled before it ran means stop() already restored the snapshot, so nothing was
        // changed and nothing needs undoing.
        if(startTask.isCanceled()) {
            Trace.w(TAG , "AudioManager start inner , but task canceled , taskId: " + startTask.getTaskId());
            return;
        }

        // All session state below is touched only on the UI thread.
        ThreadUtils.checkIsOnUiThread();
        if (mAudioManagerState == AudioManagerState.RUNNING) {
            Trace.e(TAG, "AudioManager is already active");
            return;
        }

        // Log active playback configurations, the start goes on if the query fails
        if (Compatibility.runningOnOreoOrHigher()) {
            try {
                // getActivePlaybackConfigurations needs API 26, hence the Oreo guard above.
                List<AudioPlaybackConfiguration> configs = mAudioManager.getActivePlaybackConfigurations();
                for (AudioPlaybackConfiguration apc : configs) {
                    Trace.i(TAG, "Active Playback: " + AudioDeviceUtils.audioPlaybackConfigurationToString(apc));
                }
            }catch (Exception exception){
                Trace.e(TAG, "getActivePlaybackConfigurations exception:"+ Log.getStackTraceString(exception));
                // Only the logging is skipped; the start goes on.
            }
        }

        // Log active recording configurations, the start goes on if the query fails
        if (Compatibility.runningOnNougatOrHigher()) {
            try {
                // getActiveRecordingConfigurations needs API 24, hence the Nougat guard above.
                List<AudioRecordingConfiguration> configs = mAudioManager.getActiveRecordingConfigurations();
                for (AudioRecordingConfiguration arc : configs) {
                    Trace.i(TAG, "Active Recording: " + AudioDeviceUtils.audioRecordingConfigurationToString(arc));
                }
            }catch (Exception exception){
                Trace.e(TAG, "getActiveRecordingConfigurations exception:"+ Log.getStackTraceString(exception));
            }
        }

        // Store audio manager event callback
        bluetoothTryReconnect = false;
        // Events are stored before anything can trigger updateAudioDeviceState, which uses them to
        // notify.
        mAudioManagerEvents = audioManagerEvents;
        // RUNNING must be set before the updateAudioDeviceState call further down, which returns
        // early in any other state.
        mAudioManagerState = AudioManagerState.RUNNING;

        // Quits a handler still left from an earlier session; stopInner normally clears it
        // already.
        if (mHandler != null) {
            LooperUtils.quitSafely(mHandler);
            mHandler = null;
        }

        // Init handler
        HandlerThread handlerThread = new HandlerThread(TAG);
        // The thread must be started before getLooper can return its looper. The handler must
        // exist before the register calls below, which pass mHandler.
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());

        // Check if has wired headset
        mHasWiredHeadset = hasWiredHeadset();

        // Register request
        registerAudioFocusRequest(true, AudioDeviceCompatibility.getStreamType(), focusMode);

        // Register audio device callback
        registerAudioDeviceCallback(true);

        // Register audio playback callback
        registerAudioPlaybackCallback(true);

        // Register audio recording callback
        registerAudioRecordingCallback(true);

        // Starts the 5-second poll, giving it the events so mode and stream volume changes reach
        // the caller.
        mVolumeLogger.start(audioManagerEvents);

        // Set mic mute default off
        setMicrophoneMute(false);

        // Set audio device at start
        mUserSelectedAudioDevice = AudioDevice.NONE;
        // Resetting the selection guarantees the first update sees a different route, so it
        // applies and reports one. Example: default SPEAKER_PHONE vs NONE gives deviceChanged
        // true.
        mSelectedAudioDevice = AudioDevice.NONE;
        // Example: setDefaultAudioDevice(EARPIECE) before start stores EARPIECE, and its update
        // returns early; start(SPEAKER_PHONE, ...) then keeps EARPIECE.
        if (mDefaultAudioDevice == AudioDevice.NONE) {
            mDefaultAudioDevice = defaultAudioDevice;
        }

        // An empty set can never equal the new set, which always holds SPEAKER_PHONE or
        // WIRED_HEADSET. So the first update marks the set as changed.
        mAudioDevices.clear();

        // Init bluetooth manager
        mBluetoothManager.start();

        // Update audio device state
        updateAudioDeviceState();

        // Register receiver for broadcasts related to headset change
        CommonUtils.safeRegisterReceiver(
                mContext, mWiredHeadsetReceiver,
                new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // Create call proximity manager
        if (enableCallProximity) {
            // The proximity manager is built once and reused by later sessions; its director reads
            // mProximityActivated and forwards sensor changes to onProximitySensorChangedState.
            if (mCallProximityManager == null) {
                mCallProximityManager =
                        new CallProximityManager(mContext, new CallProximityManager.ProximityDirector() {
                            @Override
                            public boolean shouldActivateProximity() {
                                return proximityActivated();
                            }

                            @Override
                            public void onProximityTrackingChanged(boolean activated) {
                                onProximitySensorChangedState(activated);
                            }
                        });
            }
            mCallProximityManager.startTracking();
        }

        Trace.i(TAG, "AudioManager started");
        // Logging the profile and the audio state is posted to the handler thread so the UI thread
        // does not do it.
        mHandler.post(
                () -> {
                    AudioDeviceUtils.logAudioProfile(
                            TAG,
                            AudioDeviceCompatibility.getAudioMode(),
                            AudioDeviceCompatibility.getStreamType(),
                            AudioDeviceCompatibility.getAudioSource());
                    AudioDeviceUtils.logAudioState(TAG);
                });

        // 当startTask被取消时执行，确保对应的stop一定调用
        if(startTask.isCanceled()) {
            // stop() can cancel this task from another thread while the work above is running. If
            // it saw UNINITIALIZED it only restored the snapshot and returned, so this check tears
            // the session down instead.
            Trace.w(TAG , "AudioManager started , but task canceled ,so call stop taskId:" + startTask.getTaskId());
            stopInner();
        }
    }

    /**
     * Sets the mode directly, skipping the call when it already matches; no thread check. The
     * snapshot taken at start still brings the saved mode back on stop.
     */
    public void setMode(int mode) {
        Trace.i(TAG, "dynamic set audio mode: "+ AudioDeviceUtils.audioModeToString(mode));
        if (mAudioManager.getMode() == mode) {
            return;
        }

        mAudioManager.setMode(mode);
        Trace.w(TAG, "dynamic set audio mode: "+ AudioDeviceUtils.audioModeToString(mode)+" "+ " done");
    }

    public void setAudioBlueToothSCO(boolean blueToothSCO) {
        if(mBluetoothManager == null) {
            Trace.w(TAG , "setAudioBlueToothSCO but NPL: " + blueToothSCO);
            return;
        }

        // A reconnect is needed only when Bluetooth is the current route and the SCO choice
        // actually flips. Example: route BLUETOOTH, currently SCO, call with false gives true.
        // reconnectBlueTooth checks for the UI thread, so that case must be called there.
        boolean reStartBlueTooth = mSelectedAudioDevice == AudioDevice.BLUETOOTH && blueToothSCO != mBluetoothManager.blueToothIsSCO();
        mBluetoothManager.setAudioBlueToothSCO(blueToothSCO);
        if(reStartBlueTooth) {
            reconnectBlueTooth();
        }
        Trace.i(TAG , "setAudioBlueToothSCO: " + blueToothSCO + " , re start: " + reStartBlueTooth);
    }

    /**
     * A2DP is taken to mean "not SCO"; without a Bluetooth manager it reports false.
     */
    public boolean isBlueToothInA2DP() {
        if(mBluetoothManager != null) {
            return !mBluetoothManager.blueToothIsSCO();
        }else {
            return false;
        }
    }
    /**
     * Register audio focus request.
     */
    private void registerAudioFocusRequest(final boolean isOpen, final int streamType, final int focusMode) {
        // Opening again while a listener exists does nothing, so focus is requested at most once
        // per session. The close branch ignores streamType and focusMode, which is why stopInner
        // passes zeros.
        if (isOpen) { // register request
            if (mAudioFocusChangeListener == null) {
                // The listener only logs; focus loss does not change routing or mute.
                mAudioFocusChangeListener = focusChange -> {
                    final String typeOfChange = AudioDeviceUtils.audioFocusChangeToString(focusChange);
                    Trace.i(TAG, "onAudioFocusChange: " + typeOfChange);
                };

                // Audio focus
                if (focusMode != AudioManager.AUDIOFOCUS_NONE) {// If the user want to do request audio focus
                    // Request audio focus for playback
                    int result = mAudioManager.requestAudioFocus(mAudioFocusChangeListener, streamType, focusMode);
                    // A denied request is only logged; the start goes on without focus.
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        Trace.i(TAG, "Audio focus request granted for " + AudioDeviceUtils.streamTypeToString(streamType));
                    } else {
                        Trace.e(TAG, "Audio focus request failed");
                    }
                }
            }
        } else {    // unregister request
            // Abandon audio focus. Gives the previous focus owner, if any, focus.
            if (mAudioFocusChangeListener != null) {
                // Abandons with the same listener object used for the request, then clears it so
                // the next start creates and requests anew.
                mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
                mAudioFocusChangeListener = null;
                Trace.i(TAG, "Abandoned audio focus for VOICE_CALL streams");
            }
        }
    }

    /**
     * Register audio recording callback.
     */
    @SuppressLint("NewApi")
    private void registerAudioRecordingCallback(final boolean required) {
        // The recording callback API exists from API 24; below that, both registering and
        // unregistering do nothing.
        if (Compatibility.runningOnNougatOrHigher()) {
            if (required) {
                // The null check prevents double registration. Callbacks go to mHandler, so this
                // must run after the handler is created.
                if (mAudioRecordingCallback == null) {
                    mAudioRecordingCallback =
                            new AudioManager.AudioRecordingCallback() {
                                @Override
                                public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                                    Trace.i(TAG, "Recording Config Changed: ");
                                    for (AudioRecordingConfiguration arc : configs) {
                                        Trace.i(TAG, "  " + AudioDeviceUtils.audioRecordingConfigurationToString(arc));
                                    }
                                }
                            };

                    mAudioManager.registerAudioRecordingCallback(mAudioRecordingCallback, mHandler);
                }
            } else {
                if (mAudioRecordingCallback != null) {
                    mAudioManager.unregisterAudioRecordingCallback(mAudioRecordingCallback);
                    mAudioRecordingCallback = null;
                }
            }
        }
    }

    /**
     * Last playback report that was logged; it is written only on the handler thread and compared
     * against each new report.
     */
    private String playbackConfigChangedStr;
    /**
     * Register audio playback callback
     */
    @SuppressLint("NewApi")
    private void registerAudioPlaybackCallback(final boolean required) {
        // The playback callback API needs API 26.
        if (!Compatibility.runningOnOreoOrHigher()) {
            return;
        }

        if (required) {
            // 重置
            playbackConfigChangedStr = null;
            // Clearing the cache above before registering makes sure the first report of a new
            // session is always logged.
            if (mAudioPlaybackCallback == null) {
                mAudioPlaybackCallback =
                        new AudioManager.AudioPlaybackCallback() {
                            @Override
                            public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
                                // 采用缓存过滤的方法过滤掉重复的日志
                                StringBuilder playbackConfigChangedBuilder = new StringBuilder("Playback Config Changed: \n");
                                for (AudioPlaybackConfiguration apc : configs) {
                                    playbackConfigChangedBuilder.append("  ").append(AudioDeviceUtils.audioPlaybackConfigurationToString(apc)).append("\n");
                                }

                                // Logs only when the rendered text differs from the previous one.
                                // Repeated reports that differ only in timing and not in content
                                // are dropped.
                                if (!playbackConfigChangedBuilder.toString().equals(playbackConfigChangedStr)) {
                                    //保存更新缓存，用于过滤重复的内容
                                    playbackConfigChangedStr = playbackConfigChangedBuilder.toString();
                                    //打印日志
                                    Trace.i(TAG, playbackConfigChangedStr);
                                }
                            }
                        };

                mAudioManager.registerAudioPlaybackCallback(mAudioPlaybackCallback, mHandler);
            }
        } else {
            if (mAudioPlaybackCallback != null) {
                mAudioManager.unregisterAudioPlaybackCallback(mAudioPlaybackCallback);
                mAudioPlaybackCallback = null;
            }
        }
    }

    /**
     * Register audio device callback.
     */
    @SuppressLint("NewApi")
    private void registerAudioDeviceCallback(final boolean required) {
        // Device add and remove callbacks need API 23. They only log and do not call
        // updateAudioDeviceState.
        if (Compatibility.runningOnMarshmallowOrHigher()) {
            if (required) {
                if (mAudioDeviceCallback == null) {
                    mAudioDeviceCallback =
                            new AudioDeviceCallback() {
                                @Override
                                public void onAudioDevicesAdded(final AudioDeviceInfo[] addedDevices) {
                                    Trace.i(TAG, "Audio Devices Added: ");
                                    // Null and empty arrays get the same single line.
                                    if (addedDevices == null || addedDevices.length == 0) {
                                        Trace.i(TAG, "    Devices info is null!!");
                                    } else {
                                        for (AudioDeviceInfo info : addedDevices) {
                                            Trace.i(TAG, "  " + AudioDeviceUtils.audioDeviceInfoToString(info));
                                        }
                                    }
                                }

                                @Override
                                public void onAudioDevicesRemoved(final AudioDeviceInfo[] removedDevices) {
                                    Trace.i(TAG, "Audio Devices Removed: ");
                                    if (removedDevices == null || removedDevices.length == 0) {
                                        Trace.i(TAG, "    Devices info is null!!");
                                    } else {
                                        for (AudioDeviceInfo info : removedDevices) {
                                            Trace.i(TAG, "    " + AudioDeviceUtils.audioDeviceInfoToString(info));
                                        }
                                    }
                                }
                            };
                    mAudioManager.registerAudioDeviceCallback(mAudioDeviceCallback, mHandler);
                }
            } else {
                if (mAudioDeviceCallback != null) {
                    mAudioManager.unregisterAudioDeviceCallback(mAudioDeviceCallback);
                    mAudioDeviceCallback = null;
                }
            }
        }
    }

    /**
     * Stop AudioManager and restore previous settings.
     */
    public void stop() {
        Trace.i(TAG, "stop");
        // Copies the volatile field so the same task is tested and canceled.
        CancelableTask task = startTask;
        boolean needRestore = false;
        // Canceling a start that has not run yet needs a restore, because start took its snapshot
        // synchronously. A task that already ran is canceled too, but then the state is RUNNING
        // and the flag goes unused.
        if (task != null) {
            if (!task.isCanceled()) {
                task.cancel();
                needRestore = true;
                Trace.i(TAG, "cancel start taskId :" + task.getTaskId());
            }
        }
        // Example: start with a 500 ms delay, stop at 100 ms: the task is canceled, the state is
        // still UNINITIALIZED, so only restoreAudioStatus runs.
        if (mAudioManagerState != AudioManagerState.RUNNING) {
            if(needRestore) {
                restoreAudioStatus();
            }
            Trace.w(TAG, "Trying to stop AudioManager in incorrect state: " + mAudioManagerState + " , restore: "+ needRestore);
            return;
        }
        // Teardown is posted to the UI thread, so stop returns before it is done.
        CancelableTask stopTask = new CancelableTask("LavaAudioDeviceManager#stop") {
            @Override
            public void action() {
                stopInner();
            }
        };
        ThreadUtils.runOnUiThread(stopTask);
    }

    private void stopInner() {
        Trace.i(TAG, "stopInner");
        ThreadUtils.checkIsOnUiThread();
        // Guards against a second stop, for example the one from the cancel check at the end of
        // startInner after a posted stop.
        if (mAudioManagerState != AudioManagerState.RUNNING) {
            Trace.w(TAG, "Trying to stop AudioManager in incorrect state: " + mAudioManagerState);
            return;
        }

        // Reset state
        mAudioManagerState = AudioManagerState.UNINITIALIZED;
        // The state is already UNINITIALIZED here, so headset or Bluetooth events arriving during
        // teardown are dropped by updateAudioDeviceState.
        this.mVolumeLogger.stop();
        Trace.i(TAG, "stop volume logger done");

        // Unregister broadcast receivers.
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that is logged and teardown goes on.
            mContext.unregisterReceiver(mWiredHeadsetReceiver);
        } catch (Exception e) {
            Trace.w(TAG, e.getMessage());
        }
        Trace.i(TAG, "stop unregister receiver done");

        // Stop bluetooth manager.
        mBluetoothManager.stop();
        Trace.i(TAG, "stop bluetooth done");

        // Unregister focus request.
        registerAudioFocusRequest(false, 0, 0);
        // Unregister audio device callback.
        registerAudioDeviceCallback(false);
        // Unregister audio playback callback.
        registerAudioPlaybackCallback(false);
        // Unregister audio recording callback
        registerAudioRecordingCallback(false);

        // Stop call proximity.
        if (mCallProximityManager != null) {
            // Only tracking stops; the proximity manager object is kept for the next start.
            mCallProximityManager.stopTracking();
        }
        Trace.i(TAG, "stop call proximity done");

        // Terminate thread
        if (mHandler != null) {
            // Quit after the callbacks that target this handler are unregistered above.
            LooperUtils.quitSafely(mHandler);
            mHandler = null;
        }

        // Restore Audio status.
        restoreAudioStatus();

        // Clear audio manager events
        mAudioManagerEvents = null;
        Trace.i(TAG, "AudioManager stopped inner");
    }

    /**
     * Changes selection of the currently active audio device.
     * This method should only called under AudioManagerState is RUNNING.
     */
    private void setAudioDeviceInternal(final int device) {
        Trace.i(
                TAG, "setAudioDeviceInternal(device=" + AudioDeviceUtils.audioDeviceToString(device) + ")");
        // Only the speakerphone flag is switched. Wired and Bluetooth output rely on speakerphone
        // being off, and Bluetooth SCO itself is started or stopped in updateAudioDeviceState.
        switch (device) {
            case AudioDevice.BLUETOOTH:
                setSpeakerphoneOn(false);
                break;
            case AudioDevice.WIRED_HEADSET:
                setSpeakerphoneOn(false);
                break;
            case AudioDevice.SPEAKER_PHONE:
                setSpeakerphoneOn(true);
                break;
            case AudioDevice.EARPIECE:
                setSpeakerphoneOn(false);
                break;
            default:
                Trace.e(TAG, "Invalid audio device selection");
                break;
        }
        mSelectedAudioDevice = device;
    }

    /**
     * Changes default audio device. This method could only called on UI thread.
     */
    public void setDefaultAudioDevice(final int defaultDevice) {
        ThreadUtils.checkIsOnUiThread();
        // Only SPEAKER_PHONE and EARPIECE are accepted; any other value is logged and the default
        // stays as it was.
        switch (defaultDevice) {
            case AudioDevice.SPEAKER_PHONE:
                mDefaultAudioDevice = defaultDevice;
                break;
            case AudioDevice.EARPIECE:
                // Without the telephony feature there is taken to be no earpiece, so EARPIECE
                // falls back to SPEAKER_PHONE.
                if (hasEarpiece()) {
                    mDefaultAudioDevice = defaultDevice;
                } else {
                    mDefaultAudioDevice = AudioDevice.SPEAKER_PHONE;
                }
                break;
            default:
                Trace.e(TAG, "Invalid default audio device selection");
                break;
        }

        Trace.i(TAG, "setDefaultAudioDevice(device=" + AudioDeviceUtils.audioDeviceToString(mDefaultAudioDevice) + ")");

        // Re-routes at once when running; when stopped the update returns early but the new
        // default is used on the next start.
        updateAudioDeviceState();
    }

    public void selectAudioDevice(final int device) {
        ThreadUtils.checkIsOnUiThread();
        Trace.i(TAG, "select audio device:" + AudioDeviceUtils.audioDeviceToString(device));

        // Only routes in the current set can be chosen; the set is empty until start. Example:
        // with no wired headset, selecting WIRED_HEADSET is refused.
        if (!mAudioDevices.contains(device)) {
            Trace.e(
                    TAG,
                    "Can not select "
                            + AudioDeviceUtils.audioDeviceToString(device)
                            + " from available "
                            + AudioDeviceUtils.audioDeviceToString(
                            ArrayUtils.toPrimitive(mAudioDevices.toArray(new Integer[] {}))));
            return;
        }

        // The choice does not pick the route directly. updateAudioDeviceState uses it for the SCO
        // start and stop decisions, and the proximity handler restores it.
        mUserSelectedAudioDevice = device;
        updateAudioDeviceState();
    }

    /** Re-connect bluetooth by updating the device state with reconnect requested. */
    public void reconnectBlueTooth() {
        ThreadUtils.checkIsOnUiThread();
        // The flag is true only during this one update and cleared right after.
        bluetoothTryReconnect = true;
        updateAudioDeviceState();
        bluetoothTryReconnect = false;
    }

    /**
     * Gets the current set of available audio devices.
     */
    public Set<Integer> getAudioDevices() {
        ThreadUtils.checkIsOnUiThread();

        // Returns a copy wrapped as unmodifiable, so callers can neither change the live set nor
        // see later updates.
        return Collections.unmodifiableSet(new HashSet<>(mAudioDevices));
    }

    public int getSelectedAudioDevice() {
        ThreadUtils.checkIsOnUiThread();

        return mSelectedAudioDevice;
    }

    /**
     * No thread check; the proximity manager reads the flag when deciding whether to track.
     */
    public void activateProximity(final boolean activate) {
        Trace.i(TAG, "activate proximity :" + activate);
        mProximityActivated = activate;
    }

    private boolean proximityActivated() {
        return mProximityActivated;
    }

    private boolean hasWiredHeadset() {
        return mAudioManager.isWiredHeadsetOn();
    }

    /**
     * Earpiece presence is inferred from the telephony system feature.
     */
    private boolean hasEarpiece() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Handle proximity sensor changed status notification.
     *
     * @param isNear if is near, switch audio device to earpiece, else, restore previous device.
     */
    private void onProximitySensorChangedState(final boolean isNear) {
        // Acts only when the set is exactly speaker plus earpiece. Example: {SPEAKER_PHONE,
        // EARPIECE, BLUETOOTH} or a wired headset makes it ignore the sensor.
        if (mAudioDevices.size() != 2
                || !mAudioDevices.contains(AudioDevice.EARPIECE)
                || !mAudioDevices.contains(AudioDevice.SPEAKER_PHONE)) {

            Trace.i(TAG, "onProximitySensorChangedState -> ignore");
            return;
        }

        Trace.i(TAG, "onProximitySensorChangedState -> near: " + isNear);
        // Near switches to the earpiece; this path does not notify AudioManagerEvents.
        if (isNear) {
            if (mSelectedAudioDevice != AudioDevice.EARPIECE) {
                setAudioDeviceInternal(AudioDevice.EARPIECE);
            }
        } else {
            // Far goes back to the user choice, or the default when the user chose nothing.
            int newAudioDevice = mUserSelectedAudioDevice;
            if (newAudioDevice == AudioDevice.NONE) {
                newAudioDevice = mDefaultAudioDevice;
            }

            if (newAudioDevice != mSelectedAudioDevice) {
                setAudioDeviceInternal(newAudioDevice);
            }
        }
    }

    private void saveAudioStatus() {
        // Called from start on the caller's thread, before any setting is changed.
        mSavedAudioMode = mAudioManager.getMode();
        mSavedIsSpeakerPhoneOn = mAudioManager.isSpeakerphoneOn();
        mSavedIsMicrophoneMute = mAudioManager.isMicrophoneMute();
        Trace.i(TAG, "save system audio state[audio mode:" + AudioDeviceUtils.audioModeToString(mSavedAudioMode)
                + ", microphone mute:" + mSavedIsMicrophoneMute +
                ", speakerphone on:" + mSavedIsSpeakerPhoneOn +
                "]");
    }

    private void restoreAudioStatus() {
        Trace.i(TAG, "restore audio status");

        // Restore previously stored audio states.
        setMicrophoneMute(mSavedIsMicrophoneMute);
        // Speakerphone is restored only below when the last route was speaker or earpiece, so a
        // Bluetooth or wired route leaves it as it is.
        Trace.i(TAG, "restore setMicrophoneMute done");
        // Only need to restore speak status when there with no external devices in use.
        if(mSelectedAudioDevice == AudioDevice.SPEAKER_PHONE ||
                mSelectedAudioDevice == AudioDevice.EARPIECE){
            setSpeakerphoneOn(mSavedIsSpeakerPhoneOn);
            Trace.i(TAG, "restore setSpeakerphoneOn done");
        }

        // Skipped when no snapshot was ever taken.
        if(mSavedAudioMode != AudioManager.MODE_INVALID) {
            mAudioManager.setMode(mSavedAudioMode);
        }
        Trace.i(TAG, "restore system audio state[audio mode:" + AudioDeviceUtils.audioModeToString(mSavedAudioMode)
                + ", microphone mute:" + mSavedIsMicrophoneMute +
                ", speakerphone on:" + mSavedIsSpeakerPhoneOn +
                "]");
    }

    private void setSpeakerphoneOn(boolean on) {
        // Reads first so an unchanged state causes no system call. The log then reads the flag
        // back, because the system may not apply it.
        boolean wasOn = mAudioManager.isSpeakerphoneOn();
        if (wasOn == on) {
            Trace.i(TAG, "setSpeakerphoneOn, Speaker is already " + on);
            return;
        }

        mAudioManager.setSpeakerphoneOn(on);
        Trace.i(TAG, "setSpeakerphoneOn " +on + " ,result -> " + mAudioManager.isSpeakerphoneOn());
    }

    private void setMicrophoneMute(boolean on) {
        // Same read-before-write pattern as setSpeakerphoneOn.
        boolean wasMuted = mAudioManager.isMicrophoneMute();
        if (wasMuted == on) {
            return;
        }

        mAudioManager.setMicrophoneMute(on);
    }

    /**
     * Receiver which handles changes in wired headset availability.
     */
    private class WiredHeadsetReceiver extends BroadcastReceiver {
        /**
         * Values of the "state" and "microphone" extras of ACTION_HEADSET_PLUG; missing extras
         * fall back to unplugged and no mic.
         */
        private static final int STATE_UNPLUGGED = 0;
        private static final int STATE_PLUGGED = 1;
        private static final int HAS_NO_MIC = 0;
        private static final int HAS_MIC = 1;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // ACTION_HEADSET_PLUG is sticky, so registration delivers the current state at once;
            // "sb" in the log marks that delivery.
            int state = intent.getIntExtra("state", STATE_UNPLUGGED);
            int microphone = intent.getIntExtra("microphone", HAS_NO_MIC);
            String name = intent.getStringExtra("name");
            Trace.i(TAG,
                    "WiredHeadsetReceiver.onReceive: "
                            + "a="
                            + intent.getAction()
                            + ", s="
                            + (state == STATE_UNPLUGGED ? "unplugged" : "plugged")
                            + ", m="
                            + (microphone == HAS_MIC ? "mic" : "no mic")
                            + ", n="
                            + name
                            + ", sb="
                            + isInitialStickyBroadcast());
            // Any state other than 1 counts as unplugged.
            mHasWiredHeadset = (state == STATE_PLUGGED);
            if(mHasWiredHeadset){
                LavaGlobalRef.plugInFlag = 1;//连接上耳机，如果为有线耳机，则为1
            }
            // The microphone flag counts only while plugged; hasExternalMic reads it below API 23.
            wiredHeadsetHasMic = (state == STATE_PLUGGED && microphone == HAS_MIC);
            // Re-routes on every broadcast, the initial sticky one included.
            updateAudioDeviceState();
        }
    }

    /**
     * Updates list of possible audio devices and make new device selection.
     * only called on UI thread.
     */
    void updateAudioDeviceState() {
        // Returns before the thread check, so calls while stopped only log, from any thread.
        if(mAudioManagerState != AudioManagerState.RUNNING) {
            Trace.w(TAG , "updateAudioDeviceState , but state is :" + mAudioManagerState);
            return;
        }

        ThreadUtils.checkIsOnUiThread();

        // UNINITIALIZED Bluetooth also cancels any reconnect request.
        boolean btDisable =  mBluetoothManager.getState() == BluetoothManager.State.UNINITIALIZED;

        if(btDisable) {
            bluetoothTryReconnect = false;
        }

        Trace.i(
                TAG,
                "updateAudioDeviceState: wired headset="
                        + mHasWiredHeadset
                        + ", reconnectBT="
                        + bluetoothTryReconnect
                        + ", BT disable ="
                        + btDisable
                        + ", BT state="
                        + mBluetoothManager.getState());
        Trace.i(
                TAG,
                "Current device status: "
                        + "available="
                        + AudioDeviceUtils.audioDeviceToString(
                        ArrayUtils.toPrimitive(mAudioDevices.toArray(new Integer[] {})))
                        + ", "
                        + "selected="
                        + AudioDeviceUtils.audioDeviceToString(mSelectedAudioDevice)
                        + ", "
                        + "user selected="
                        + AudioDeviceUtils.audioDeviceToString(mUserSelectedAudioDevice));

        // Update the set of available audio devices.
        if (mBluetoothManager.getState() == BluetoothManager.State.HEADSET_AVAILABLE
                || mBluetoothManager.getState() == BluetoothManager.State.HEADSET_UNAVAILABLE
                || mBluetoothManager.getState() == BluetoothManager.State.SCO_DISCONNECTING
                || bluetoothTryReconnect) {
            // Refreshes the Bluetooth state when a headset is known or a reconnect was asked;
            // every later getState call sees the refreshed value.
            mBluetoothManager.updateDevice();
        }

        // Example: phone with a Bluetooth headset available and no wired headset gives {BLUETOOTH,
        // SPEAKER_PHONE, EARPIECE}; plugging in a wired headset gives {BLUETOOTH, WIRED_HEADSET}.
        Set<Integer> newAudioDevices = new HashSet<>();

        if (mBluetoothManager.getState() == BluetoothManager.State.SCO_CONNECTED
                || mBluetoothManager.getState() == BluetoothManager.State.SCO_CONNECTING
                || mBluetoothManager.getState() == BluetoothManager.State.HEADSET_AVAILABLE) {
            newAudioDevices.add(AudioDevice.BLUETOOTH);
        }

        if (mHasWiredHeadset) {
            // If a wired headset is connected, then it is the only possible option.
            newAudioDevices.add(AudioDevice.WIRED_HEADSET);
        } else {
            // No wired headset, hence the audio-device list can contain speaker phone
            // (on a tablet), or speaker phone and earpiece (on mobile phone).
            newAudioDevices.add(AudioDevice.SPEAKER_PHONE);
            if (hasEarpiece()) {
                newAudioDevices.add(AudioDevice.EARPIECE);
            }
        }
        // Store state which is set to true if the device list has changed.
        boolean audioDeviceSetUpdated = !mAudioDevices.equals(newAudioDevices);
        // Update the existing audio device set.
        mAudioDevices = newAudioDevices;

        // The user choice is dropped when its device is gone: Bluetooth disabled or unavailable,
        // or the wired headset unplugged.
        int newUserSelectedAudioDevice = mUserSelectedAudioDevice;

        // Check for user selected audio device exist or not
        if (mUserSelectedAudioDevice == AudioDevice.BLUETOOTH
                && (btDisable
                || (mBluetoothManager.getState() == BluetoothManager.State.HEADSET_UNAVAILABLE))) {
            newUserSelectedAudioDevice = AudioDevice.NONE;
        }

        if (!mHasWiredHeadset && mUserSelectedAudioDevice == AudioDevice.WIRED_HEADSET) {
            newUserSelectedAudioDevice = AudioDevice.NONE;
        }
        mUserSelectedAudioDevice = newUserSelectedAudioDevice;

        // SCO starts when a headset is available and the user chose Bluetooth or nothing.
        boolean needBluetoothAudioStart =
                mBluetoothManager.getState() == BluetoothManager.State.HEADSET_AVAILABLE
                        && (newUserSelectedAudioDevice == AudioDevice.NONE
                        || newUserSelectedAudioDevice == AudioDevice.BLUETOOTH);

        // Example: SCO_CONNECTED and the user picks SPEAKER_PHONE gives stop true; with no user
        // choice SCO stays up.
        boolean needBluetoothAudioStop =
                (mBluetoothManager.getState() == BluetoothManager.State.SCO_CONNECTED
                        || mBluetoothManager.getState() == BluetoothManager.State.SCO_CONNECTING)
                        && (newUserSelectedAudioDevice != AudioDevice.NONE
                        && newUserSelectedAudioDevice != AudioDevice.BLUETOOTH);

        Trace.i(
                TAG,
                "Need BT audio: start="
                        + needBluetoothAudioStart
                        + ", stop="
                        + needBluetoothAudioStop
                        + ", BT state="
                        + mBluetoothManager.getState());

        // Determine new audio device.
        int newAudioDevice = mDefaultAudioDevice;
        // Priority: Bluetooth in any state but UNINITIALIZED or HEADSET_UNAVAILABLE, then wired,
        // then the default. Example: SCO_DISCONNECTING still yields BLUETOOTH.
        if (!btDisable
                && mBluetoothManager.getState() != BluetoothManager.State.HEADSET_UNAVAILABLE) {
            newAudioDevice = AudioDevice.BLUETOOTH;
        } else if (mHasWiredHeadset) {
            newAudioDevice = AudioDevice.WIRED_HEADSET;
        }

        // Update selected audio device set.
        boolean deviceChanged = (newAudioDevice != mSelectedAudioDevice || audioDeviceSetUpdated);
        // The route is applied again even when only the set changed, so a set change always
        // produces a notification.
        if (deviceChanged) {
            setAudioDeviceInternal(newAudioDevice);
            Trace.i(
                    TAG,
                    "New device status: available="
                            + AudioDeviceUtils.audioDeviceToString(
                            ArrayUtils.toPrimitive(mAudioDevices.toArray(new Integer[] {})))
                            + " , "
                            + "selected="
                            + AudioDeviceUtils.audioDeviceToString(newAudioDevice));
        }

        // After stopping SCO the Bluetooth state is refreshed again.
        if (needBluetoothAudioStop) {
            mBluetoothManager.stopScoAudio();
            mBluetoothManager.updateDevice();
        }

        // Start bluetooth SCO if needed.
        if (bluetoothTryReconnect || needBluetoothAudioStart) {
            // If SCO cannot start, BLUETOOTH leaves the set, and that shows in the set passed to a
            // notification below if one is sent.
            if (!mBluetoothManager.startScoAudio()) {
                mAudioDevices.remove(AudioDevice.BLUETOOTH);
                audioDeviceSetUpdated = true;
            }
        }

        // Force a notification when a bluetooth reconnect was requested.
        boolean forceNotifyUpdate = (newAudioDevice == AudioDevice.BLUETOOTH && bluetoothTryReconnect);

        // Notify of new audio device.
        if ((deviceChanged || forceNotifyUpdate) && mAudioManagerEvents != null) {
            // Passes the live set field, not a copy as getAudioDevices makes, along with the
            // microphone check for the chosen route.
            mAudioManagerEvents.onAudioDeviceChanged(mSelectedAudioDevice, mAudioDevices, hasExternalMic(newAudioDevice));
        }

        Trace.i(TAG, "updateAudioDeviceState done");
    }

    /**
     * Written by WiredHeadsetReceiver; read only below API 23.
     */
    private boolean wiredHeadsetHasMic = false;

    /** check does plug-in has mic */
    private boolean hasExternalMic(int selectedAudioDevice){
        boolean hasExternalMic = false;
        // From API 23 the input devices are scanned. Wired counts only with a TYPE_WIRED_HEADSET
        // input, Bluetooth only with a TYPE_BLUETOOTH_SCO input; speaker and earpiece are always
        // false.
        if (Compatibility.runningOnMarshmallowOrHigher()) {
            // Use AudioManager.getDevices(AudioManager.GET_DEVICES_INPUTS) to check if it has the external mic,
            // If it has the external mic, then set hasExternalMic is true. else if Wired Headset dosen't have a mic,,
            // then set hasExternalMic is false.
            AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            for (AudioDeviceInfo deviceInfo : devices) {
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET && selectedAudioDevice == AudioDevice.WIRED_HEADSET) {
                    hasExternalMic = true;
                    break;
                }

                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO && selectedAudioDevice == AudioDevice.BLUETOOTH) {
                    hasExternalMic = true;
                    break;
                }
            }
        } else{
            if(selectedAudioDevice == AudioDevice.WIRED_HEADSET) {
                hasExternalMic = wiredHeadsetHasMic;
            }else if(selectedAudioDevice == AudioDevice.BLUETOOTH){
                // below marshmallow, bluetooth device is assumed to have a mic
                hasExternalMic = true;
            }
        }

        Trace.i(TAG, "hasExternalMic : " + hasExternalMic + " , selectedAudioDevice: " + selectedAudioDevice);
        return hasExternalMic;
    }

    /**
     * Used as both the first delay and the period of the volume poll.
     */
    private static final int VOLUME_LOGGER_INTERVAL_MS = 5000;  // 5s
    /**
     * Polls the mode and three stream volumes on a Timer thread and reports changes; start and
     * stop pair with the manager's start and stop.
     */
    private static class VolumeLogger {
        private static final String THREAD_NAME = "VolumeLogger";

        private final AudioManager audioManager;
        private Timer timer;
        private AudioManagerEvents audioManagerEvents;
        private LogVolumeTask logVolumeTask;

        VolumeLogger(final AudioManager audioManager) {
            this.audioManager = audioManager;
        }

        public void start(AudioManagerEvents audioManagerEvents) {
            // A new Timer is made per start, since a canceled Timer cannot be reused.
            timer = new Timer(THREAD_NAME);
            // Maximum volumes are read once per start and reused for every report.
            logVolumeTask = new LogVolumeTask(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING),
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            // The first run comes 5 s later, so the events assigned on the next line are set by
            // then.
            timer.schedule(logVolumeTask, VOLUME_LOGGER_INTERVAL_MS, VOLUME_LOGGER_INTERVAL_MS);
            this.audioManagerEvents = audioManagerEvents;
            // Registered so compatibility changes can force the next poll to report the mode.
            AudioDeviceCompatibility.addObserver(logVolumeTask);
        }

        private class LogVolumeTask extends TimerTask implements AudioDeviceCompatibility.AudioDeviceCompatibilityObserver {
            private final int maxRingVolume;
            private final int maxVoiceCallVolume;
            private final int maxMusicVolume;
            private int currentRingVolume;
            private int currentVoiceCallVolume;
            private int currentMusicVolume;
            /**
             * Starts at -1, a value getMode is not expected to return, so the first poll reports
             * the mode. Volumes start at 0, so a stream at volume 0 is not reported until it
             * changes.
             */
            private int currentMode = -1;

            LogVolumeTask(int maxRingVolume, int maxVoiceCallVolume, int maxMusicVolume) {
                this.maxRingVolume = maxRingVolume;
                this.maxVoiceCallVolume = maxVoiceCallVolume;
                this.maxMusicVolume = maxMusicVolume;
            }

            @Override
            public void run() {
                // Runs on the timer thread, not the UI thread.
                final int mode = audioManager.getMode();
                final int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                final int voiceCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                final int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (mode != currentMode) {
                    Trace.i(TAG, "audio mode: " + AudioDeviceUtils.audioModeToString(mode));
                    currentMode = mode;
                    if (audioManagerEvents != null) {
                        audioManagerEvents.onAudioModeChange(mode);
                    }
                }
                if (ringVolume != currentRingVolume) {
                    Trace.i(TAG, "STREAM_RING stream volume: " + ringVolume + " (max=" + maxRingVolume + ")");
                    currentRingVolume = ringVolume;
                    // Each change is logged, but only the active stream's change reaches the
                    // callback.
                    tryNotifyVolumeChange(AudioManager.STREAM_RING, ringVolume, maxRingVolume);
                }
                if (voiceCallVolume != currentVoiceCallVolume) {
                    Trace.i(TAG, "VOICE_CALL stream volume: " + voiceCallVolume + " (max=" + maxVoiceCallVolume + ")");
                    currentVoiceCallVolume = voiceCallVolume;
                    tryNotifyVolumeChange(AudioManager.STREAM_VOICE_CALL, voiceCallVolume, maxVoiceCallVolume);
                }
                if (musicVolume != currentMusicVolume) {
                    Trace.i(TAG, "STREAM_MUSIC stream volume: " + musicVolume + " (max=" + maxMusicVolume + ")");
                    currentMusicVolume = musicVolume;
                    tryNotifyVolumeChange(AudioManager.STREAM_MUSIC, musicVolume, maxMusicVolume);
                }
            }

            @Override
            public void onChanged(int id, int streamType, int mode) {
                // Example: the poll last saw mode 3 and onChanged brings mode 0; resetting to -1
                // makes the next poll report the mode even if getMode still returns 3.
                if (currentMode != mode) {
                    // Reset current mode to trigger a callback to report its initial state.
                    currentMode = -1;
                }
            }
        }

        private void tryNotifyVolumeChange(final int streamType, final int volume, final int maxVolume) {
            // Example: when the active stream is STREAM_VOICE_CALL, music volume changes are
            // logged only and not reported.
            if (AudioDeviceCompatibility.getStreamType() != streamType) {
                return;
            }

            // Copied to a local because stop may clear the field from another thread between the
            // check and the call.
            AudioManagerEvents events = this.audioManagerEvents;
            if (events == null) {
                return;
            }
            events.onVolumeChange(volume, maxVolume);
        }

        private void stop() {
            // The observer is removed before the timer is canceled; a run already in progress can
            // finish, but it finds null events and reports nothing.
            AudioDeviceCompatibility.removeObserver(logVolumeTask);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            audioManagerEvents = null;
        }
    }
    /**
     * AudioDevice change event.
     */
    public interface AudioManagerEvents {
        /**
         * callback when audio device changed.
         */
        void onAudioDeviceChanged(
                final int selectedAudioDevice, final Set<Integer> availableAudioDevices, boolean hasExternalMic);

        // Callback fired as soon as the device state is polled and mode is updated
        void onAudioModeChange(int mode);
        // Callback fired as soon as the device state is polled and charges on volume are reported
        void onVolumeChange(int volume, int maxVolume);
    }
}
