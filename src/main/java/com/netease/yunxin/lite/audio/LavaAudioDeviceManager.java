/*
 * Manages Android audio routing for a call session driven from native code. It chooses among
 * speakerphone, earpiece, wired headset and bluetooth, applies the choice through AudioManager,
 * and reports each change through AudioManagerEvents. start saves the system mute, speakerphone
 * and mode state, then queues the real setup on the UI thread as a cancelable task. stop cancels a
 * pending start, tears the session down and restores the saved state. Headset broadcasts,
 * bluetooth changes, proximity and user selection all lead to updateAudioDeviceState, which
 * rebuilds the available set and picks the device. A private handler thread receives system
 * callbacks and mode changes, while a timer polls stream volumes.
 */
package com.netease.yunxin.lite.audio;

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

import com.netease.lava.audio.AudioDeviceCompatibility;
import com.netease.lava.audio.AudioDeviceUtils;
import com.netease.lava.audio.CallProximityManager;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.lava.webrtc.ContextUtils;
import com.netease.lava.webrtc.Logging;
import com.netease.yunxin.lite.util.ArrayUtils;
import com.netease.yunxin.lite.util.CancelableTask;
import com.netease.yunxin.lite.util.Compatibility;
import com.netease.yunxin.lite.util.LooperUtils;
import com.netease.yunxin.lite.util.SystemPermissionUtils;
import com.netease.yunxin.lite.util.ThreadUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

 /**
  * The constructor and most device methods assert the UI thread. start, stop and setMode hand
  * their work to another thread, so mSelectedAudioDevice, mAudioManagerState and the two task
  * fields are volatile: they are read from callers' threads and written on the UI or handler
  * thread.
  */
 public final class LavaAudioDeviceManager {
    private static final String TAG = "AudioDeviceManager";
    // -2 means no saved status
    private int mSavedAudioMode = -2;
    /**
     * Captured by saveAudioStatus when start is called and reapplied by restoreAudioStatus at the
     * end of a session or of a cancelled start.
     */
    private boolean mSavedIsSpeakerPhoneOn = false;
    private boolean mSavedIsMicrophoneMute = false;
    /**
     * Set from AudioManager in startInner, then refreshed by the headset broadcast receiver and by
     * getSelectedAudioDevice. While true, updateAudioDeviceState offers WIRED_HEADSET in place of
     * speakerphone and earpiece.
     */
    private boolean mHasWiredHeadset = false;

    private Context mContext;
    /**
     * Fallback device when no user choice, wired headset or usable bluetooth applies. startInner
     * copies its argument in only while this is still NONE, so a default set earlier by
     * setDefaultAudioDevice survives later starts.
     */
    private int mDefaultAudioDevice = AudioDevice.NONE;

    /**
     * Device currently applied through setAudioDeviceInternal. It is NONE before the first update
     * of a session and again after stopInner.
     */
    private volatile int mSelectedAudioDevice = AudioDevice.NONE;
    /**
     * Explicit choice from selectAudioDevice, reset to NONE on every start. It is kept even after
     * its device disappears; updateAudioDeviceState just ignores it while that device is
     * unavailable.
     */
    private int mUserSelectedAudioDevice = AudioDevice.NONE;
    /**
     * Available devices from the last updateAudioDeviceState. Each update replaces the whole set;
     * the only in-place change is removing BLUETOOTH when starting SCO audio fails.
     */
    private Set<Integer> mAudioDevices = new HashSet<>();

    /**
     * Changed only on the UI thread by startInner and stopInner, but read from other threads by
     * stop and the setMode task.
     */
    private volatile AudioManagerState mAudioManagerState;
    private AudioManager mAudioManager;
    private AudioManagerEvents mAudioManagerEvents;
    /**
     * Returned to the proximity manager through shouldActivateProximity; activateProximity may
     * change it at any time.
     */
    private boolean mProximityActivated = true;
    private WiredHeadsetReceiver mWiredHeadsetReceiver;
    private AbsBluetoothManager mBluetoothManager;
    private CallProximityManager mCallProximityManager;
    private Handler mHandler;
    /**
     * True only while reconnectBlueTooth's single update runs, forcing a bluetooth device refresh
     * and an SCO start. startInner also clears it.
     */
    private boolean bluetoothTryReconnect;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    /**
     * The latest start task. stop cancels it, so a start still queued does nothing, and a start
     * already running tears itself down when it finishes.
     */
    private volatile CancelableTask startTask;
    /**
     * The latest pending setMode task; a newer setMode call or stop cancels it.
     */
    private volatile CancelableTask setModeTask;

    // sdk 24 ~
    private AudioManager.AudioRecordingCallback mAudioRecordingCallback;
    /**
     * Text of the last logged recording snapshot, used to skip logging identical callbacks;
     * cleared on each start.
     */
    private String recordCallbackConfigPrintLog;

    // sdk 26 ~
    private AudioManager.AudioPlaybackCallback mAudioPlaybackCallback;
    /**
     * Text of the last logged playback snapshot, used the same way as the recording text.
     */
    private String playbackCallbackConfigPrintLog;

    // sdk 23 ~
    private AudioDeviceCallback mAudioDeviceCallback;

    /**
     * Created once in the constructor and started and stopped with each session.
     */
    private final VolumeLogger mVolumeLogger;

    /**
     * Must be called on the UI thread, because the constructor asserts it.
     */
    public static LavaAudioDeviceManager create(Context context) {
        return new LavaAudioDeviceManager(context);
    }

    /**
     * Entry point for native code; it builds the manager on the application context.
     */
    @CalledByNative
    public static LavaAudioDeviceManager create() {
        return new LavaAudioDeviceManager(ContextUtils.getApplicationContext());
    }

    /** AudioDevice is the names of possible audio devices that we currently support. */
    public interface AudioDevice {
        /**
         * Plain int codes, used both in the device sets and in the native-facing methods. The
         * numbering does not set the order of preference; updateAudioDeviceState decides that.
         */
        int SPEAKER_PHONE = 3;
        int WIRED_HEADSET = 1;
        int EARPIECE = 2;
        // bluetooth's priority is higher than speakerphone
        int BLUETOOTH = 4;
        /**
         * NONE means no selection; updateAudioDeviceState never adds it to the available set.
         */
        int NONE = 0;
    }

    /** AudioManager API. */
    public interface AudioManagerEvents {
        /** This method is called when selected audio device changes. */
        void onAudioDeviceChanged(int selectedAudioDevice,
                                  Set<Integer> availableAudioDevices, boolean hasExternalMic);

        /** This method is called when system volume change. */
        void onVolumeChange(int volume, int max);

        /** This method is called when audio mode change. */
        void onAudioModeChange(int audioMode);
    }

    /**
     * RUNNING lasts from the middle of startInner until stopInner. While a start task is still
     * queued, the state is UNINITIALIZED.
     */
    private enum AudioManagerState { UNINITIALIZED, RUNNING }

    /**
     * Only objects that live across sessions are built here. The receiver, system callbacks,
     * handler thread and proximity tracking are set up in startInner, and the bluetooth manager
     * built here is reused by every start and stop.
     */
    private LavaAudioDeviceManager(Context context) {
        ThreadUtils.checkIsOnUiThread();
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mBluetoothManager = AbsBluetoothManager.create(context, this, 12000);
        mWiredHeadsetReceiver = new WiredHeadsetReceiver();
        mAudioManagerState = AudioManagerState.UNINITIALIZED;
        mVolumeLogger = new VolumeLogger(mAudioManager);
    }

    /** Called from native code. */
    @CalledByNative
    public void start(
            int defaultAudioDevice, boolean enableCallProximity, AudioManagerEvents audioManagerEvents, int focusMode, boolean isHFP) {
        // The system state is saved on the caller's thread before the UI task is queued. That way
        // stop can restore it even if it cancels this start before the task runs.
        Logging.i(TAG, "start , defaultAudioDevice: " + defaultAudioDevice + " , focusMode: " + focusMode + " , isHFP: " + isHFP);
        // Only a quick early exit; startInner repeats the check on the UI thread, where the state
        // actually changes.
        if (mAudioManagerState == AudioManagerState.RUNNING) {
            Logging.e(TAG, "AudioManager is already active");
            return;
        }
        saveAudioStatus();
        // Stored in startTask so stop can cancel it. The task passes itself to startInner, which
        // checks the cancel flag both before and after setup.
        startTask = new CancelableTask("LavaAudioDeviceManager#start") {
            @Override
            public void action() {
                startInner(defaultAudioDevice, enableCallProximity, audioManagerEvents, focusMode, isHFP, this);
            }
        };
        ThreadUtils.runOnUiThread(startTask);
    }

    /**
     * Runs on the UI thread in a set order. mHandler must exist before the system callbacks are
     * registered on it, and the state must be RUNNING before updateAudioDeviceState, which returns
     * early otherwise.
     */
    private void startInner(
        int defaultAudioDevice, boolean enableCallProximity,
        AudioManagerEvents audioManagerEvents, int focusMode, boolean isHFP, CancelableTask startTask) {
        Logging.i(TAG, "AudioManager start inner , taskId: " + startTask.getTaskId());
        // A stop that ran before this task was dequeued has already cancelled it and restored the
        // saved state, so nothing has been set up and nothing needs undoing.
        if (startTask.isCanceled()) {
            Logging.w(TAG, "AudioManager start inner , but task canceled , taskId: " + startTask.getTaskId());
            return;
        }
        ThreadUtils.checkIsOnUiThread();
        if (mAudioManagerState == AudioManagerState.RUNNING) {
            Logging.e(TAG, "AudioManager is already active");
            return;
        }
        // Log the currently active playback and recording configurations
        if (Compatibility.runningOnOreoOrHigher()) {
            try {
                List<AudioPlaybackConfiguration> configs =
                        mAudioManager.getActivePlaybackConfigurations();
                for(AudioPlaybackConfiguration apc: configs) {
                    Logging.i(TAG, "Active Playback: " +
                            AudioDeviceUtils.audioPlaybackConfigurationToString(apc));
                }
            } catch (Exception exception){
                Logging.e(TAG, "getActivePlaybackConfigurations exception:" + Log.getStackTraceString(exception));
                // The configurations are only logged; if listing them throws, the start goes on.
            }
        }

        if (Compatibility.runningOnNougatOrHigher()) {
            try {
                List<AudioRecordingConfiguration> configs = mAudioManager.getActiveRecordingConfigurations();
                for(AudioRecordingConfiguration arc: configs) {
                    Logging.i(TAG, "Active Recording: " +
                            AudioDeviceUtils.audioRecordingConfigurationToString(arc));
                }
            } catch (Exception exception){
                Logging.e(TAG, "getActiveRecordingConfigurations exception:" + Log.getStackTraceString(exception));
            }
        }

        // Clearing the last-logged texts makes the first callback of this session log in full,
        // even if it matches the previous session's snapshot.
        playbackCallbackConfigPrintLog = null;
        recordCallbackConfigPrintLog = null;
        bluetoothTryReconnect = false;

        mAudioManagerEvents = audioManagerEvents;
        mAudioManagerState = AudioManagerState.RUNNING;
        // A handler left from an earlier session is quit before a new thread is made, so this
        // manager keeps at most one handler thread.
        if (mHandler != null) {
            LooperUtils.quitSafely(mHandler);
            mHandler = null;
        }
        HandlerThread handlerThread = new HandlerThread("AudioDeviceManager");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());

        // Initial wired headset state. The sticky headset-plug broadcast delivered after
        // registerReceiver below sets it again.
        mHasWiredHeadset = hasWiredHeadset();

        // Skipped when focusMode is AUDIOFOCUS_NONE or a focus listener already exists.
        registerAudioFocusRequest(true, AudioDeviceCompatibility.getStreamType(), focusMode);

        registerAudioDeviceCallback(true);
        registerAudioPlaybackCallback(true);
        registerAudioRecordingCallback(true);

        mVolumeLogger.start(audioManagerEvents);

        // The microphone is unmuted for the session. The earlier mute state, saved in start, comes
        // back through restoreAudioStatus.
        setMicrophoneMute(false);

        // Set initial device states.
        mUserSelectedAudioDevice = AudioDevice.NONE;
        // Clearing the selection, together with the cleared device set below, makes the first
        // update always count as a change. It then calls setAudioDeviceInternal and, if events are
        // set, onAudioDeviceChanged.
        mSelectedAudioDevice = AudioDevice.NONE;
        if (mDefaultAudioDevice == AudioDevice.NONE){
           mDefaultAudioDevice = defaultAudioDevice;
        }
        // The new set always holds SPEAKER_PHONE or WIRED_HEADSET, so it never equals this empty
        // set and the first update always sees a change.
        mAudioDevices.clear();

        // use previous bluetooth setting
        setAudioBlueToothSCO(isHFP);

        // A bluetooth start failure is only logged, so the session still starts with wired and
        // built-in devices.
        try {
            mBluetoothManager.start();
        } catch (Exception e) {
            Logging.e(TAG, "start bluetooth manager error, reason: " + Log.getStackTraceString(e));
        }
        // First device selection. It runs before the headset receiver is registered, and the
        // receiver's initial broadcast then triggers another update.
        updateAudioDeviceState();
        mContext.registerReceiver(
                mWiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // The proximity manager is built on the first start that asks for it and reused
        // afterwards. Tracking starts each time it is requested.
        if (enableCallProximity) {
            if (mCallProximityManager == null) {
                mCallProximityManager = new CallProximityManager(
                        mContext, new CallProximityManager.ProximityDirector() {
                    @Override
                    public boolean shouldActivateProximity() {
                        return LavaAudioDeviceManager.this.proximityActivated();
                    }

                    @Override
                    public void onProximityTrackingChanged(boolean nearState) {
                        LavaAudioDeviceManager.this.onProximitySensorChangedState(nearState);
                    }
                });
            }
            mCallProximityManager.startTracking();
        }

        Logging.i(TAG, "AudioManager started");

        // The profile and state dump runs on the handler thread rather than inside this UI-thread
        // setup.
        mHandler.post(()-> {
            AudioDeviceUtils.logAudioProfile(TAG, AudioDeviceCompatibility.getAudioMode(), AudioDeviceCompatibility.getStreamType(),
                    AudioDeviceCompatibility.getAudioSource());
            AudioDeviceUtils.logAudioState(TAG);
        });

        // If stop cancelled this task while setup ran, the session is torn down here with
        // stopInner(false). Any stop task queued behind this one then finds UNINITIALIZED and
        // returns.
        if (startTask.isCanceled()) {
            Logging.w(TAG, "AudioManager started , but task canceled ,so call stop taskId:" + startTask.getTaskId());
            stopInner(false);
        }
    }

    /** Called from native code. */
    @CalledByNative
    public void setMode(int audioMode) {
        // AudioManager.MODE_NORMAL
        // AudioManager.MODE_RINGTONE
        // AudioManager.MODE_IN_CALL         // Managed by primary telecom app
        // AudioManager.MODE_IN_COMMUNICATION  // Managed by VoIP apps
        if (audioMode < 0 || audioMode > 3) {
            // Only codes 0 to 3 pass, the range covering the AudioManager modes listed above;
            // anything else is logged and ignored.
            Logging.w(TAG, "setAudioMode invalid" + audioMode);
            return;
        }
        // Only the newest request counts: an older one still queued is cancelled, so an earlier
        // mode cannot overwrite a later one.
        if (setModeTask != null) {
            setModeTask.cancel();
        }

        // The state and cancel checks run when the task executes, not when it is posted, so a stop
        // in between makes it a no-op.
        setModeTask = new CancelableTask("LavaAudioDeviceManager#setModeAsync") {
            @Override
            public void action() {
                if (mAudioManagerState != AudioManagerState.RUNNING) {
                    Logging.w(TAG, "dynamic set audio mode in incorrect state: "
                            + mAudioManagerState + " , mode: " + AudioDeviceUtils.audioModeToString(audioMode));
                    return;
                }

                if (isCanceled()) {
                    Logging.w(TAG, "dynamic set audio mode but cancel , mode: "
                            + AudioDeviceUtils.audioModeToString(audioMode));
                    return;
                }

                mAudioManager.setMode(audioMode);
                Logging.w(TAG, "dynamic set audio mode: " + AudioDeviceUtils.audioModeToString(audioMode) + "  done");
            }
        };

        // mHandler is null outside a session. The inline run then normally just hits the RUNNING
        // check and logs the wrong state.
        if (mHandler != null) {
            mHandler.post(setModeTask);
        } else {
            setModeTask.run();
        }
    }

    /**
     * Chooses SCO (true) or the non-SCO route that isBlueToothInA2DP reports (false). startInner
     * calls it with its isHFP flag. Without the SCO connect permission, a true request is quietly
     * turned into false.
     */
    @CalledByNative
    public void setAudioBlueToothSCO(boolean blueToothSCO) {
        if (mBluetoothManager == null) {
            Logging.w(TAG, "setAudioBlueToothSCO but NPL: " + blueToothSCO);
            return;
        }

        if (blueToothSCO) {
            if (!SystemPermissionUtils.checkBluetoothScoConnectPermission(mContext)) {
                blueToothSCO = false;
                Logging.e(TAG, "setAudioBlueToothSCO no permission");
            }
        }

        // bluetooth is active and need to change
        boolean reStartBlueTooth = mSelectedAudioDevice == AudioDevice.BLUETOOTH
                && blueToothSCO != mBluetoothManager.blueToothIsSCO();

        // The flag is always passed to the bluetooth manager. Only when bluetooth is the active
        // device and the mode really changes does reconnectBlueTooth force an update and an SCO
        // start under the new setting.
        mBluetoothManager.setAudioBlueToothSCO(blueToothSCO);
        if (reStartBlueTooth) {
            reconnectBlueTooth();
        }
        Logging.i(TAG, "setAudioBlueToothSCO: " + blueToothSCO + " , re start: " + reStartBlueTooth);
    }

    /**
     * Returns false when no bluetooth manager exists; otherwise it is the inverse of the SCO flag.
     */
    public boolean isBlueToothInA2DP() {
        if (mBluetoothManager != null) {
            return !mBluetoothManager.blueToothIsSCO();
        } else {
            return false;
        }
    }


    /**
     * Asks for focus at most once per session, because a second register call keeps the existing
     * listener. The listener only logs changes, so losing focus never changes routing. On
     * unregister, streamType and focusMode are ignored, and stopInner passes 0 for both.
     */
    private void registerAudioFocusRequest(
        boolean register, int streamType, int focusMode) {
        if (register) {
            if (focusMode == AudioManager.AUDIOFOCUS_NONE || mAudioFocusChangeListener != null) {
                return;
            }

            mAudioFocusChangeListener = focusChange -> {
                String typeOfChange = AudioDeviceUtils.audioFocusChangeToString(focusChange);
                Logging.i(TAG, "onAudioFocusChange: " + typeOfChange);
            };

            int result = mAudioManager.requestAudioFocus(
                    mAudioFocusChangeListener, streamType, focusMode);

            // A refused request is only logged; the session continues without focus.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Logging.i(TAG, "Audio focus request granted for " +
                        AudioDeviceUtils.streamTypeToString(streamType));
            } else {
                Logging.e(TAG, "Audio focus request failed");
            }
        } else {
            if (mAudioFocusChangeListener != null) {
                mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
                mAudioFocusChangeListener = null;
                Logging.i(TAG, "Abandoned audio focus ");
            }
        }
    }

    /**
     * On API 24 and above, logs changes to recording configurations on mHandler's thread, so it
     * must be called after mHandler exists. Below 24 it does nothing. Registering again while a
     * callback is held has no effect.
     */
    @SuppressLint("NewApi")
    private void registerAudioRecordingCallback(boolean register) {
        if (Compatibility.runningOnNougatOrHigher()) {
            if (register) {
                if (mAudioRecordingCallback != null) {
                    return;
                }
                mAudioRecordingCallback = new AudioManager.AudioRecordingCallback() {
                    @Override
                    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                        // The whole snapshot is built as text first so it can be compared with the
                        // last logged one. For example, two callbacks each carrying the same
                        // single configuration log only once.
                        String recordCallbackNewLog = " Recording Config Changed: ";
                        for (AudioRecordingConfiguration apc : configs) {
                            recordCallbackNewLog += "\n";
                            recordCallbackNewLog += AudioDeviceUtils.audioRecordingConfigurationToString(apc);
                        }
                        if (recordCallbackNewLog.equals(recordCallbackConfigPrintLog)) {
                            // recording status not changed
                            return;
                        }
                        recordCallbackConfigPrintLog = recordCallbackNewLog;
                        Logging.i(TAG, recordCallbackNewLog);
                    }
                };
                mAudioManager.registerAudioRecordingCallback( mAudioRecordingCallback, mHandler);

            } else {
                if (mAudioRecordingCallback != null) {
                    mAudioManager.unregisterAudioRecordingCallback(mAudioRecordingCallback);
                    mAudioRecordingCallback = null;
                }
            }

        }
    }

    /**
     * Same pattern as the recording callback but for playback configurations, and only on API 26
     * and above. Its callbacks also run on mHandler's thread and are suppressed while the text
     * stays unchanged.
     */
    @SuppressLint("NewApi")
    private void registerAudioPlaybackCallback(boolean register) {
        if (Compatibility.runningOnOreoOrHigher()) {
            if (register) {
                if (mAudioPlaybackCallback != null) {
                    return;
                }
                mAudioPlaybackCallback = new AudioManager.AudioPlaybackCallback() {
                    @Override
                    public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
                        String playbackCallbackNewLog = " Playback Config Changed: ";
                        for (AudioPlaybackConfiguration apc : configs) {
                            playbackCallbackNewLog += "\n";
                            playbackCallbackNewLog += AudioDeviceUtils.audioPlaybackConfigurationToString(apc);
                        }
                        if (playbackCallbackNewLog.equals(playbackCallbackConfigPrintLog)) {
                            // playback status not changed
                            return;
                        }
                        playbackCallbackConfigPrintLog = playbackCallbackNewLog;
                        Logging.i(TAG, playbackCallbackNewLog);
                    }
                };
                mAudioManager.registerAudioPlaybackCallback(mAudioPlaybackCallback, mHandler);

            } else {
                if (mAudioPlaybackCallback != null) {
                    mAudioManager.unregisterAudioPlaybackCallback(mAudioPlaybackCallback);
                    mAudioPlaybackCallback = null;
                }
            }
        }
    }

    /**
     * On API 23 and above, logs added and removed audio devices on mHandler's thread. These
     * callbacks only log; they do not call updateAudioDeviceState, which relies on the headset
     * broadcast and explicit calls instead.
     */
    @SuppressLint("NewApi")
    private void registerAudioDeviceCallback(boolean register) {
        if (Compatibility.runningOnMarshmallowOrHigher()) {
            if (register) {
                if (mAudioDeviceCallback != null) {
                    return;
                }

                mAudioDeviceCallback = new AudioDeviceCallback() {
                    @Override
                    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                        Logging.i(TAG,"Audio Devices Added: ");
                        if (addedDevices == null || addedDevices.length == 0) {
                            Logging.i(TAG, "    Devices info is null!!");
                            return;
                        }
                        for (AudioDeviceInfo info: addedDevices) {
                            Logging.i(TAG, "  " + AudioDeviceUtils.audioDeviceInfoToString(info));
                        }
                    }

                    @Override
                    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                        Logging.i(TAG, "Audio Devices Removed: ");
                        if (removedDevices == null || removedDevices.length == 0) {
                            Logging.i(TAG, "    Devices info is null!!");
                            return;
                        }
                        for (AudioDeviceInfo info: removedDevices) {
                            Logging.i(TAG, "    " + AudioDeviceUtils.audioDeviceInfoToString(info));
                        }
                    }
                };
                mAudioManager.registerAudioDeviceCallback(mAudioDeviceCallback, mHandler);
            } else {
                if (mAudioDeviceCallback != null) {
                    mAudioManager.unregisterAudioDeviceCallback(mAudioDeviceCallback);
                    mAudioDeviceCallback = null;
                }
            }
        }
    }

    /** This method is called when the audio manager should be closed/stop. */
    @CalledByNative
    public void stop(boolean subExe) {
        Logging.i(TAG, "stop");
        // needRestore records that this call cancelled a live start task. If that start never
        // reached RUNNING, the only thing to undo is the state saved in start, and it is restored
        // inline.
        boolean needRestore = false;
        // Read once into a local, since startTask is volatile and a concurrent start may replace
        // it.
        CancelableTask task = startTask;
        if (task != null && !task.isCanceled()) {
            task.cancel();
            needRestore = true;
            Logging.i(TAG, "cancel start taskId :" + task.getTaskId());
        }
        if (setModeTask != null) {
            setModeTask.cancel();
        }
        if (mAudioManagerState != AudioManagerState.RUNNING) {
            if (needRestore) {
                restoreAudioStatus();
            }
            Logging.w(TAG, "Trying to stop AudioManager in incorrect state: "
                    + mAudioManagerState + " , restore: " + needRestore );
            return;
        }
        // Teardown runs on the UI thread like startInner, so the two never interleave.
        CancelableTask stopTask = new CancelableTask("LavaAudioDeviceManager#stop") {
            @Override
            public void action() {
                stopInner(subExe);
            }
        };
        ThreadUtils.runOnUiThread(stopTask);
    }

    /**
     * Undoes startInner. The state becomes UNINITIALIZED first, so callbacks that arrive during
     * teardown, such as headset broadcasts reaching updateAudioDeviceState, return early.
     */
    private void stopInner(boolean subExe) {
        Logging.i(TAG, "stopInner");
        ThreadUtils.checkIsOnUiThread();

        if (mAudioManagerState != AudioManagerState.RUNNING) {
            Logging.w(TAG, "Trying to stop AudioManager in incorrect state: " + mAudioManagerState);
            return;
        }
        mAudioManagerState = AudioManagerState.UNINITIALIZED;

        mVolumeLogger.stop();

        Logging.i(TAG, "stop volume logger done");
        // unregister receiver
        try {
            // Unregistering may throw if the receiver is not registered; the exception is logged
            // and teardown continues.
            mContext.unregisterReceiver(mWiredHeadsetReceiver);
        } catch (Exception e) {
            Logging.w(TAG, e.getMessage());
        }

        Logging.i(TAG, "stop unregister receiver done");

        // stop bluetooth manager
        try {
            mBluetoothManager.stop();
        } catch (Exception e) {
            Logging.i(TAG, "stop bluetooth error, reason: " + Log.getStackTraceString(e));
        }

        // The zero stream type and focus mode are ignored when abandoning focus.
        registerAudioFocusRequest(false, 0, 0);
        registerAudioDeviceCallback(false);
        registerAudioPlaybackCallback(false);
        registerAudioRecordingCallback(false);

        if (mCallProximityManager != null) {
            mCallProximityManager.stopTracking();
        }

        // With subExe, restoring is posted to the handler thread instead of running on the UI
        // thread. If the post is refused, the failure is only logged and the saved state is not
        // reapplied.
        if (subExe && mHandler != null) {
            if (!mHandler.post(this::restoreAudioStatus)) {
                Logging.i(TAG, "restoreAudioStatus exec failed.");
            }
        } else {
            restoreAudioStatus();
        }

        if (mHandler != null) {
            LooperUtils.quitSafely(mHandler);
            mHandler = null;
        }

        // With no listener and no selection, later updates report nothing, and
        // getSelectedAudioDevice goes back to scanning outputs.
        mAudioManagerEvents = null;
        mSelectedAudioDevice = AudioDevice.NONE;
        Logging.i(TAG, "AudioManager stopped inner");
    }

    /** Changes selection of the currently active audio device. */
    private void setAudioDeviceInternal(int device) {
        Logging.i(TAG, "setAudioDeviceInternal(device=" + AudioDeviceUtils.audioDeviceToString(device) + ")");

        // Only the speakerphone flag is switched here. Earpiece, wired headset and bluetooth all
        // just turn it off; bluetooth audio itself is started and stopped in
        // updateAudioDeviceState. An unknown value is logged yet still stored as the selection.
        switch (device) {
            case AudioDevice.SPEAKER_PHONE:
                setSpeakerphoneOn(true);
                break;
            case AudioDevice.EARPIECE:
            case AudioDevice.WIRED_HEADSET:
            case AudioDevice.BLUETOOTH:
                setSpeakerphoneOn(false);
                break;
            default:
                Logging.e(TAG, "Invalid audio device selection");
                break;
        }
        mSelectedAudioDevice = device;
    }

    /**
     * Changes default audio device.
     *
     * @param defaultDevice {@link AudioDevice#EARPIECE} or {@link AudioDevice#SPEAKER_PHONE}.
     */
    @CalledByNative
    public void setDefaultAudioDevice(int defaultDevice) {
        // EARPIECE becomes SPEAKER_PHONE on a device without telephony, such as a tablet, and any
        // other value leaves the old default. The update then applies the default only if nothing
        // with higher priority is chosen, and does nothing while not running.
        ThreadUtils.checkIsOnUiThread();
        switch (defaultDevice) {
            case AudioDevice.EARPIECE:
                if (hasEarpiece()) {
                    mDefaultAudioDevice = defaultDevice;
                } else {
                    mDefaultAudioDevice = AudioDevice.SPEAKER_PHONE;
                }
                break;
            case AudioDevice.SPEAKER_PHONE:
                mDefaultAudioDevice = defaultDevice;
                break;
            default:
                Logging.e(TAG, "Invalid default audio device selection");
                break;
        }

        Logging.i(TAG, "setDefaultAudioDevice(device=" + AudioDeviceUtils.audioDeviceToString(mDefaultAudioDevice) + ")");
        updateAudioDeviceState();
    }

    /** Changes selection of the currently active audio device. */
    @CalledByNative
    public void selectAudioDevice(int device) {
        // Only a device in the current available set can be chosen. The choice persists until the
        // next start and wins over every other rule while its device stays available.
        ThreadUtils.checkIsOnUiThread();
        Logging.i(TAG, "select audio device:" + AudioDeviceUtils.audioDeviceToString(device));
        if (!mAudioDevices.contains(device)) {
            Logging.e(TAG, "Can not select " + AudioDeviceUtils.audioDeviceToString(device)
                    + " from available " + AudioDeviceUtils.audioDeviceToString(ArrayUtils.toPrimitive((mAudioDevices.toArray(new Integer[0])))));
            return;
        }
        mUserSelectedAudioDevice = device;
        updateAudioDeviceState();
    }

    @CalledByNative
    public void reconnectBlueTooth() {
        // The flag is set only for this one synchronous update. During it, updateDevice and
        // startScoAudio run even when the bluetooth state alone would not call for them, unless
        // the manager is UNINITIALIZED.
        ThreadUtils.checkIsOnUiThread();
        bluetoothTryReconnect = true;
        updateAudioDeviceState();
        bluetoothTryReconnect = false;
    }

    /** Returns current set of available/selectable audio devices. */
    public Set<Integer> getAudioDevices() {
        // Returns a snapshot, so later updates that replace mAudioDevices do not show through it.
        ThreadUtils.checkIsOnUiThread();
        // Return an unmodifiable copy to avoid unexpected modifications.
        return Collections.unmodifiableSet(new HashSet<>(mAudioDevices));
    }

    /** Returns the currently selected audio device. */
    @CalledByNative
    public int getSelectedAudioDevice() {
        // Before any selection this predicts the choice instead of returning NONE. On API 23 and
        // above it scans outputs and prefers a wired headset, then bluetooth (A2DP or SCO), then
        // the default, and finally speakerphone. Below 23 no scan runs, so the default or
        // speakerphone is returned.
        ThreadUtils.checkIsOnUiThread();
        if (mSelectedAudioDevice != AudioDevice.NONE) {
            return mSelectedAudioDevice;
        }

        // No device selected yet, query the connected output devices
        boolean hasWiredHeadset = false;
        boolean hasBluetooth = false;
        if (Compatibility.runningOnMarshmallowOrHigher()) {
            AudioDeviceInfo[] devices =
                    mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo deviceInfo : devices) {
                int deviceInfoType = deviceInfo.getType();
                if (deviceInfoType == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    hasWiredHeadset = true;
                } else if (deviceInfoType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || deviceInfoType == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    hasBluetooth = true;
                }
            }
        }

        // Overwrites the cached headset flag with this scan's result, even outside a session.
        mHasWiredHeadset = hasWiredHeadset;
        if (hasWiredHeadset) {
            return AudioDevice.WIRED_HEADSET;
        } else if (hasBluetooth) {
            return AudioDevice.BLUETOOTH;
        } else {
            if (mDefaultAudioDevice != AudioDevice.NONE) {
                return mDefaultAudioDevice;
            } else {
                return AudioDevice.SPEAKER_PHONE;
            }
        }
    }

    /**
     * Takes effect the next time the proximity manager asks shouldActivateProximity.
     */
    public void activateProximity(boolean enable) {
        Logging.i(TAG, "activate proximity :" + enable);
        mProximityActivated = enable;
    }

    private boolean proximityActivated() {
        return mProximityActivated;
    }

    private boolean hasWiredHeadset() {
        return mAudioManager.isWiredHeadsetOn();
    }

    /**
     * Telephony support is taken as the sign of an earpiece, in both setDefaultAudioDevice and the
     * available set.
     */
    private boolean hasEarpiece() {
        return mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Acts only when exactly earpiece and speakerphone are available, meaning no headset or
     * bluetooth. Near forces the earpiece. Far goes back to the user's choice if it is available,
     * else the default. Only the applied device changes; no onAudioDeviceChanged is sent.
     */
    private void onProximitySensorChangedState(boolean nearState) {
        if (mAudioDevices.size() == 2 && mAudioDevices.contains(AudioDevice.EARPIECE)
                && mAudioDevices.contains(AudioDevice.SPEAKER_PHONE)) {
            Logging.i(TAG, "onProximitySensorChangedState -> near: " + nearState);

            if (nearState) {
                if (mSelectedAudioDevice != AudioDevice.EARPIECE) {
                    setAudioDeviceInternal(AudioDevice.EARPIECE);
                }
            } else {
                // A kept choice of a headset or bluetooth that is gone falls back to the default.
                int newAudioDevice = mAudioDevices.contains(mUserSelectedAudioDevice)
                        ? mUserSelectedAudioDevice : mDefaultAudioDevice;

                if (newAudioDevice != mSelectedAudioDevice) {
                    setAudioDeviceInternal(newAudioDevice);
                }
            }
        } else {
            Logging.i(TAG, "onProximitySensorChangedState -> ignore");
        }
    }

    /**
     * Called from start on the caller's thread, before any change, so restoreAudioStatus can
     * reapply these values after the session or a cancelled start.
     */
    private void saveAudioStatus() {
        mSavedAudioMode = mAudioManager.getMode();
        mSavedIsSpeakerPhoneOn = mAudioManager.isSpeakerphoneOn();

        mSavedIsMicrophoneMute = mAudioManager.isMicrophoneMute();

        Logging.i(TAG, "save system audio state["
                + "audio mode:" + AudioDeviceUtils.audioModeToString(mSavedAudioMode)
                + ", microphone mute:" + mSavedIsMicrophoneMute
                + ", speakerphone on:" + mSavedIsSpeakerPhoneOn
                + "]");
    }

    /**
     * Mute and speakerphone are restored first and the mode last. The -2 sentinel skips the mode
     * if nothing was ever saved.
     */
    private void restoreAudioStatus() {
        setMicrophoneMute(mSavedIsMicrophoneMute);

        Logging.i(TAG, "restore setMicrophoneMute done");
        setSpeakerphoneOn(mSavedIsSpeakerPhoneOn);
        Logging.i(TAG, "restore setSpeakerphoneOn done");
        if (mSavedAudioMode != -2) {
            mAudioManager.setMode(mSavedAudioMode);
        }
        Logging.i(TAG, "restore system audio state["
                + "audio mode:" + AudioDeviceUtils.audioModeToString(mSavedAudioMode)
                + ", microphone mute:" + mSavedIsMicrophoneMute
                + "]");
    }

    private void setSpeakerphoneOn(boolean on) {
        mAudioManager.setSpeakerphoneOn(on);
        // The read-back value is logged because the system may not apply the request.
        Logging.i(TAG, "setSpeakerphoneOn " + on + " ,result -> " + mAudioManager.isSpeakerphoneOn());
    }

    /**
     * Skips the system call when the mute state already matches.
     */
    private void setMicrophoneMute(boolean on) {
        boolean wasMuted = mAudioManager.isMicrophoneMute();
        if (wasMuted == on) {
            return;
        }
        mAudioManager.setMicrophoneMute(on);
    }

    @CalledByNative
    private boolean isSpeakerPhoneOn() {
        Logging.w(TAG, "isSpeakerPhoneOn , state :" + (mSelectedAudioDevice == AudioDevice.SPEAKER_PHONE));
        return mSelectedAudioDevice == AudioDevice.SPEAKER_PHONE;
    }

    /** Updates list of possible audio devices and make new device selection. */
    void updateAudioDeviceState() {
        // Does nothing outside a session, so headset broadcasts or bluetooth changes arriving
        // before start or after stop leave the state alone.
        if (mAudioManagerState != AudioManagerState.RUNNING) {
            Logging.w(TAG, "updateAudioDeviceState , but state is :" + mAudioManagerState);
            return;
        }
        ThreadUtils.checkIsOnUiThread();
        Logging.i(TAG, "updateAudioDeviceState current device status: wired headset=" + mHasWiredHeadset
                + ", reconnect=" + bluetoothTryReconnect
                + ", bluetooth state=" + mBluetoothManager.getState()
                + ", available=" + AudioDeviceUtils.audioDeviceToString(ArrayUtils.toPrimitive((mAudioDevices.toArray(new Integer[0]))))
                + ", pre worked=" + AudioDeviceUtils.audioDeviceToString(mSelectedAudioDevice)
                + ", user selected=" + AudioDeviceUtils.audioDeviceToString(mUserSelectedAudioDevice));

        // Reconnecting is impossible while the bluetooth manager is UNINITIALIZED, so the forced
        // refresh and SCO start below are dropped.
        if ((bluetoothTryReconnect)
                && mBluetoothManager.getState() == AbsBluetoothManager.State.UNINITIALIZED) {
            // can not reconnect
            bluetoothTryReconnect = false;
        }

        // The bluetooth manager is asked to refresh its device only in these states, or when
        // forced. Its state is read again afterwards, because the refresh can change it.
        if (mBluetoothManager.getState() == AbsBluetoothManager.State.HEADSET_AVAILABLE
                || mBluetoothManager.getState() == AbsBluetoothManager.State.HEADSET_UNAVAILABLE
                || mBluetoothManager.getState() == AbsBluetoothManager.State.SCO_DISCONNECTING
                || bluetoothTryReconnect) {
            try {
                mBluetoothManager.updateDevice();
            } catch (Exception e) {
                Logging.e(TAG, "update device error, reason: " + Log.getStackTraceString(e));
            }
        }

        // Update the set of available audio devices.
        Set<Integer> newAudioDevices = new HashSet<>();

        // Bluetooth counts as available while SCO is connected or connecting, or while a headset
        // is available to start SCO on.
        if (mBluetoothManager.getState() == AbsBluetoothManager.State.SCO_CONNECTED
                || mBluetoothManager.getState() == AbsBluetoothManager.State.SCO_CONNECTING
                || mBluetoothManager.getState() == AbsBluetoothManager.State.HEADSET_AVAILABLE) {
            newAudioDevices.add(AudioDevice.BLUETOOTH);
        }

        // For example, on a phone with no headset and bluetooth HEADSET_AVAILABLE, the set becomes
        // {BLUETOOTH, SPEAKER_PHONE, EARPIECE}. With a wired headset plugged in, it becomes
        // {BLUETOOTH, WIRED_HEADSET}.
        if (mHasWiredHeadset) {
            // If a wired headset is connected, it replaces speaker phone and earpiece.
            newAudioDevices.add(AudioDevice.WIRED_HEADSET);
        } else {
            // No wired headset, hence the audio-device list can contain speaker
            // phone (on a tablet), or speaker phone and earpiece (on mobile phone).
            newAudioDevices.add(AudioDevice.SPEAKER_PHONE);
            if (hasEarpiece()) {
                newAudioDevices.add(AudioDevice.EARPIECE);
            }
        }

        // A change in the set alone counts as a device change below, so listeners get the new list
        // even if the selected device stays the same.
        boolean audioDeviceSetUpdated = !mAudioDevices.equals(newAudioDevices);

        mAudioDevices = newAudioDevices;

        // The stored user choice is kept, but it is ignored while its device is gone: bluetooth
        // when unavailable or uninitialized, and the wired headset when unplugged.
        int userSelectedRet = mUserSelectedAudioDevice;
        if (mUserSelectedAudioDevice == AudioDevice.BLUETOOTH
                && (mBluetoothManager.getState() == AbsBluetoothManager.State.HEADSET_UNAVAILABLE
                        || mBluetoothManager.getState() == AbsBluetoothManager.State.UNINITIALIZED)) {
            userSelectedRet = AudioDevice.NONE;
        }
        if (!mHasWiredHeadset && mUserSelectedAudioDevice == AudioDevice.WIRED_HEADSET) {
            userSelectedRet = AudioDevice.NONE;
        }

        // Priority order: a still-valid user choice, then a wired headset, then bluetooth in any
        // state except HEADSET_UNAVAILABLE or UNINITIALIZED, and otherwise the default. For
        // example, no user choice, no headset and bluetooth HEADSET_AVAILABLE give BLUETOOTH.
        int newAudioDevice = mDefaultAudioDevice;
        if (userSelectedRet != AudioDevice.NONE) {
            newAudioDevice = userSelectedRet;
        } else if (mHasWiredHeadset) {
            // Without a user selection, a connected wired headset is used as audio device.
            newAudioDevice = AudioDevice.WIRED_HEADSET;
        } else if (mBluetoothManager.getState() != AbsBluetoothManager.State.HEADSET_UNAVAILABLE
                && mBluetoothManager.getState() != AbsBluetoothManager.State.UNINITIALIZED) {
            newAudioDevice = AudioDevice.BLUETOOTH;
        }

        // SCO audio is stopped when it is running or starting but another real device was chosen.
        // For example, a user choice of SPEAKER_PHONE while SCO is connected stops SCO.
        boolean needStopBluetooth = (mBluetoothManager.getState() == AbsBluetoothManager.State.SCO_CONNECTED
                || mBluetoothManager.getState() == AbsBluetoothManager.State.SCO_CONNECTING)
                && newAudioDevice != AudioDevice.NONE
                && newAudioDevice != AudioDevice.BLUETOOTH;

        // SCO audio is started only from HEADSET_AVAILABLE, and only when bluetooth or nothing was
        // chosen.
        boolean needStartBluetooth = mBluetoothManager.getState() == AbsBluetoothManager.State.HEADSET_AVAILABLE
                && (newAudioDevice == AudioDevice.NONE
                || newAudioDevice == AudioDevice.BLUETOOTH);

        Logging.i(TAG, "updateAudioDeviceState bluetooth audio: start=" + needStartBluetooth
                + ", stop=" + needStopBluetooth
                + ", state=" + mBluetoothManager.getState()
                + ", userSelectedRet=" + AudioDeviceUtils.audioDeviceToString(userSelectedRet));

        // Switch to new device but only if there has been any changes.
        boolean deviceChanged = newAudioDevice != mSelectedAudioDevice
                || audioDeviceSetUpdated;

        // The device is applied before SCO is stopped or started, so the speakerphone flag is
        // already off when bluetooth audio comes up.
        if (deviceChanged) {
            setAudioDeviceInternal(newAudioDevice);
            Logging.i(TAG, "updateAudioDeviceState new device status: available="
                    + AudioDeviceUtils.audioDeviceToString(ArrayUtils.toPrimitive((mAudioDevices.toArray(new Integer[0]))))
                    + " , selected=" + AudioDeviceUtils.audioDeviceToString(newAudioDevice));
        }

        // After stopping SCO, the device is refreshed so the manager's state reflects the stop for
        // the next update.
        if (needStopBluetooth) {
            try {
                mBluetoothManager.stopScoAudio();
                mBluetoothManager.updateDevice();
            } catch (Exception e) {
                Logging.e(TAG, "update device error, reason: " + Log.getStackTraceString(e));
            }
        }

        // If SCO audio fails to start, BLUETOOTH leaves the available set, while the selection
        // made above stays as it is.
        if ((bluetoothTryReconnect) || needStartBluetooth){
            try {
                if (!mBluetoothManager.startScoAudio()) {
                    mAudioDevices.remove(AudioDevice.BLUETOOTH);
                }
            } catch (Exception e) {
                Logging.e(TAG, "start sco audio error, reason: " + Log.getStackTraceString(e));
            }
        }

        // A forced reconnect to bluetooth is reported even when the device and the set did not
        // change, so listeners hear about the re-established route.
        boolean bluetoothReconnected = newAudioDevice == AudioDevice.BLUETOOTH
                && bluetoothTryReconnect ;
        // The listener gets the live mAudioDevices set, plus whether the new device has its own
        // microphone.
        if ((deviceChanged || bluetoothReconnected) && mAudioManagerEvents != null) {
            // Notify the active device only if it was a new device that became active.
            mAudioManagerEvents.onAudioDeviceChanged(mSelectedAudioDevice, mAudioDevices,
                    hasExternalMic(newAudioDevice));
        }
        Logging.i(TAG, "updateAudioDeviceState done");
    }

    // has wired headset mic & bluetooth
    private boolean hasExternalMic(int selectedAudioDevice) {
        // On API 23 and above the answer comes from the input devices: a wired headset input when
        // the headset is selected, or a bluetooth SCO input when bluetooth is selected. Bluetooth
        // selected with no SCO input gives false. Below 23 it uses the mic flag from the last
        // headset broadcast and treats bluetooth as always having one.
        boolean hasExternalMic = false;
        if (Compatibility.runningOnMarshmallowOrHigher()) {
            AudioDeviceInfo[] devices =
                    mAudioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            for (AudioDeviceInfo deviceInfo : devices) {
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        && selectedAudioDevice == AudioDevice.WIRED_HEADSET) {
                    hasExternalMic = true;
                    break;
                } else if(deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                     && selectedAudioDevice == AudioDevice.BLUETOOTH) {
                    hasExternalMic = true;
                    break;
                }
            }
        } else {
            if (selectedAudioDevice == AudioDevice.WIRED_HEADSET) {
                hasExternalMic = wiredHeadsetHasMic;
            } else if(selectedAudioDevice == AudioDevice.BLUETOOTH) {
                hasExternalMic = true;
            }
        }
        Logging.i(TAG, "hasExternalMic : " + hasExternalMic +
                " , selectedAudioDevice: " + AudioDeviceUtils.audioDeviceToString(selectedAudioDevice));
        return hasExternalMic;
    }

    /**
     * Set by the headset receiver; hasExternalMic reads it only below API 23.
     */
    private boolean wiredHeadsetHasMic = false;
    // Receiver which handles changes in wired headset availability.
    private class WiredHeadsetReceiver extends BroadcastReceiver {
        /**
         * Values of the state and microphone extras of the headset-plug broadcast. A missing extra
         * counts as unplugged or no mic.
         */
        private static final int STATE_UNPLUGGED = 0;
        private static final int STATE_PLUGGED = 1;
        private static final int HAS_NO_MIC = 0;
        private static final int HAS_MIC = 1;
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("state", STATE_UNPLUGGED);
            int microphone = intent.getIntExtra("microphone", HAS_NO_MIC);
            String name = intent.getStringExtra("name");
            Logging.i(TAG, "WiredHeadsetReceiver.onReceive" + ": "
                    + "a=" + intent.getAction() + ", "
                    + "s=" + (state == STATE_UNPLUGGED ? "unplugged" : "plugged") + ", "
                    + "m=" + (microphone == HAS_MIC ? "mic" : "no mic") + ", "
                    + "n=" + name + ", "
                    + "sb=" + isInitialStickyBroadcast());

            // Any state other than 1 counts as unplugged. The update that follows returns early
            // unless a session is running.
            LavaAudioDeviceManager.this.mHasWiredHeadset = (state == STATE_PLUGGED);
            if (LavaAudioDeviceManager.this.mHasWiredHeadset) {
            }
            // A microphone counts only while the headset is plugged in, so unplugging always
            // clears it.
            LavaAudioDeviceManager.this.wiredHeadsetHasMic = (state == STATE_PLUGGED && microphone == HAS_MIC);
            updateAudioDeviceState();
        }
    }

    /**
     * Polls ring, voice-call and music volumes on its own Timer thread every 5000 ms, starting
     * 5000 ms after start. It reports a change only for the stream AudioDeviceCompatibility
     * currently names.
     */
    private static class VolumeLogger {
        private static final String THREAD_NAME = "VolumeLogger";
        private static final int VOLUME_LOGGER_INTERVAL_MS = 5000;
        private final AudioManager audioManager;
        private Timer timer;
        private AudioManagerEvents audioManagerEvents;
        private VolumeLogger.LogVolumeTask logVolumeTask;

        VolumeLogger(AudioManager audioManager) {
            this.audioManager = audioManager;
        }

        /**
         * Each start builds a new Timer and task, since a cancelled Timer cannot schedule again.
         * Maximum volumes are read once here, so later changes to them are not seen.
         */
        public void start(AudioManagerEvents audioManagerEvents) {
            timer = new Timer(THREAD_NAME);
            logVolumeTask = new LogVolumeTask(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING),
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            // Scheduled at a fixed delay and period of VOLUME_LOGGER_INTERVAL_MS; the first check
            // happens one interval after start.
            timer.schedule(logVolumeTask, VOLUME_LOGGER_INTERVAL_MS, VOLUME_LOGGER_INTERVAL_MS);
            this.audioManagerEvents = audioManagerEvents;

            AudioDeviceCompatibility.addObserver(logVolumeTask);
        }

        private class LogVolumeTask extends TimerTask implements AudioDeviceCompatibility.AudioDeviceCompatibilityObserver {
            private final int maxRingVolume;
            private final int maxVoiceCallVolume;
            private final int maxMusicVolume;
            /**
             * The last seen volumes start at 0, so the first poll logs and may report any stream
             * whose volume is not 0.
             */
            private int currentRingVolume;
            private int currentVoiceCallVolume;
            private int currentMusicVolume;
            private int currentMode = -1;

            LogVolumeTask(int maxRingVolume, int maxVoiceCallVolume, int maxMusicVolume) {
                this.maxRingVolume = maxRingVolume;
                this.maxVoiceCallVolume = maxVoiceCallVolume;
                this.maxMusicVolume = maxMusicVolume;
            }

            @Override
            public void run() {
                // All three streams are logged on change. Only the stream matching
                // AudioDeviceCompatibility's current type reaches the listener.
                int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                int voiceCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                if (ringVolume != currentRingVolume) {
                    Logging.i(TAG, "STREAM_RING stream volume: " + ringVolume + " (max=" + maxRingVolume + ")");
                    currentRingVolume = ringVolume;
                    tryNotifyVolumeChange(AudioManager.STREAM_RING, ringVolume, maxRingVolume);
                }

                if (voiceCallVolume != currentVoiceCallVolume) {
                    Logging.i(TAG, "VOICE_CALL stream volume: " + voiceCallVolume + " (max=" + maxVoiceCallVolume + ")");
                    currentVoiceCallVolume = voiceCallVolume;
                    tryNotifyVolumeChange(AudioManager.STREAM_VOICE_CALL, voiceCallVolume, maxVoiceCallVolume);
                }

                if (musicVolume != currentMusicVolume) {
                    Logging.i(TAG, "STREAM_MUSIC stream volume: " + musicVolume + " (max=" + maxMusicVolume + ")");
                    currentMusicVolume = musicVolume;
                    tryNotifyVolumeChange(AudioManager.STREAM_MUSIC, musicVolume, maxMusicVolume);
                }
            }

            @Override
            public void onChanged(int audioSource, int streamType, int audioMode) {
                if (currentMode != audioMode) {
                    currentMode = -1;
                }
            }
        }

        /**
         * Runs on the timer thread, so onVolumeChange reaches the listener off the UI thread. The
         * field is copied to a local because stop may clear it at the same time.
         */
        private void tryNotifyVolumeChange(int streamType, int volume, int maxVolume) {
            if (AudioDeviceCompatibility.getStreamType() != streamType) {
                return;
            }
            AudioManagerEvents audioManagerEvents = this.audioManagerEvents;
            if (audioManagerEvents == null) {
                return;
            }
            audioManagerEvents.onVolumeChange(volume, maxVolume);
        }

        /**
         * Removes the observer, then cancels the Timer, which drops the scheduled task. Clearing
         * the listener stops any report that is still in progress from reaching the old session.
         */
        private void stop() {
            AudioDeviceCompatibility.removeObserver(logVolumeTask);

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            audioManagerEvents = null;
        }
    }
}
