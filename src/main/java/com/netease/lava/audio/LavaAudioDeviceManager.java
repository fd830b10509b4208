/*
 * Manages Android audio routing for a call session. It chooses among speaker phone, wired headset,
 * earpiece and Bluetooth, applies the choice by switching the speakerphone, and reports changes
 * through AudioManagerEvents. start saves the system mode, speaker and mute state, then posts
 * startInner to the UI thread. startInner creates a handler thread for system callbacks, requests
 * focus, starts the Bluetooth manager and volume logger, registers the headset receiver and runs
 * updateAudioDeviceState, the central recompute that selection, default, reconnect and headset
 * events call again. stop cancels a pending start and posts stopInner, which unregisters
 * everything and restores the saved state; state only moves UNINITIALIZED to RUNNING and back.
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
 * Instances come from create on the UI thread, and most public methods check that they run there;
 * start and stop may be called from any thread because they post their real work to the UI thread.
 */
public final class LavaAudioDeviceManager {
    private static final String TAG = "AudioDeviceManager";



    /**
     * Integer codes stored in mAudioDevices and in the selected, user-selected and default fields;
     * NONE means no device, and for the user selection it means automatic choice.
     */
    public interface AudioDevice {
        int SPEAKER_PHONE = 0;
        int WIRED_HEADSET = 1;
        int EARPIECE = 2;
        int BLUETOOTH = 3;
        int NONE = -1;
    }

    /**
     * RUNNING is set only in startInner and UNINITIALIZED only in the constructor and stopInner;
     * updateAudioDeviceState does nothing unless RUNNING.
     */
    private enum AudioManagerState {
        UNINITIALIZED,
        RUNNING,
    }

    private Context mContext;
    private AudioManager mAudioManager;
    private AudioManagerEvents mAudioManagerEvents;
    /**
     * Volatile because start and stop read it on the caller's thread before posting to the UI
     * thread.
     */
    private volatile AudioManagerState mAudioManagerState;
    private BluetoothManager mBluetoothManager;
    /**
     * startInner copies its argument here only while this is still NONE, and stopInner never
     * resets it, so a default set earlier by setDefaultAudioDevice or a previous start wins over
     * the start argument.
     */
    private int mDefaultAudioDevice = AudioDevice.NONE;
    /**
     * Written only by setAudioDeviceInternal; restoreAudioStatus reads it to decide whether to
     * restore the speakerphone flag.
     */
    private volatile int mSelectedAudioDevice = AudioDevice.NONE;
    /**
     * Reset to NONE on each start, and cleared by updateAudioDeviceState when Bluetooth or a wired
     * headset chosen here goes away; it feeds the SCO start/stop decision and the device picked
     * when the proximity sensor reports far.
     */
    private int mUserSelectedAudioDevice = AudioDevice.NONE;
    private CallProximityManager mCallProximityManager;
    /**
     * Starts true, so proximity tracking switches devices until activateProximity(false) is
     * called.
     */
    private boolean mProximityActivated = true;
    /**
     * Replaced with a new set on every update rather than edited in place, except that a failed
     * SCO start removes BLUETOOTH from it afterwards.
     */
    private Set<Integer> mAudioDevices = new HashSet<>();
    private WiredHeadsetReceiver mWiredHeadsetReceiver;
    private Handler mHandler;
    /**
     * True only for the single updateAudioDeviceState call made inside reconnectBlueTooth; it
     * forces a Bluetooth device refresh and an SCO start attempt.
     */
    private boolean bluetoothTryReconnect;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    /**
     * Volatile so stop on another thread can see and cancel a start that has been posted but has
     * not yet run.
     */
    private volatile CancelableTask startTask;
    private final VolumeLogger mVolumeLogger;
    private AudioManager.AudioRecordingCallback mAudioRecordingCallback;
    private AudioManager.AudioPlaybackCallback mAudioPlaybackCallback;
    private AudioDeviceCallback mAudioDeviceCallback;

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(
                int selectedAudioDevice, Set<Integer> availableAudioDevices, boolean hasExternalMic);

        void onVolumeChange(int volume, int maxVolume);

        void onAudioModeChange(int audioMode);
    }

    public static LavaAudioDeviceManager create(Context context) {
        return new LavaAudioDeviceManager(context);
    }

    /**
     * Only builds helpers and sets the state to UNINITIALIZED; nothing is routed until start runs.
     * Must run on the UI thread.
     */
    private LavaAudioDeviceManager(Context context) {
        Checker.checkNotNull(context, "RtcAudioDeviceManager ctor error, context is null");
        ThreadUtils.checkIsOnUiThread();
        mContext = context;
        mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        mBluetoothManager = BluetoothManager.create(context, this);
        mWiredHeadsetReceiver = new WiredHeadsetReceiver();
        mAudioManagerState = AudioManagerState.UNINITIALIZED;
        mVolumeLogger = new VolumeLogger(mAudioManager);
    }


    /**
     * Returns at once if already running. The system audio state is saved on the caller's thread
     * before the work is posted, and the posted task is kept in startTask so a later stop can
     * cancel it before or during startInner.
     */
    public void start(int defaultAudioDevice, boolean enableCallProximity, AudioManagerEvents audioManagerEvents, int focusMode) {
        Checker.checkNotNull(Integer.valueOf(defaultAudioDevice), "RtcAudioDeviceManager start error, default audio device is null");
        Checker.checkNotNull(audioManagerEvents, "RtcAudioDeviceManager start error, event callback is null");
        Trace.i(TAG, "start");

        if (mAudioManagerState == AudioManagerState.RUNNING) {
            Trace.e(TAG, "AudioManager is already active");
            return;
        }
        // These saved values are what restoreAudioStatus writes back in stopInner.
        saveAudioStatus();
        startTask = new CancelableTask("LavaAudioDeviceManager#start") {
            @Override
            public void action() {
                startInner(defaultAudioDevice, enableCallProximity, audioManagerEvents, focusMode, this);
            }
        };
        ThreadUtils.runOnUiThread(startTask);
    }

    /**
     * The real start on the UI thread; the task is passed in so cancellation can be checked both
     * before any work and after all of it.
     */
    private void startInner(int defaultAudioDevice, boolean enableCallProximity,
                            AudioManagerEvents audioManagerEvents, int focusMode, CancelableTask startTask) {
        Trace.i(TAG, "AudioManager start inner , taskId: " + startTask.getTaskId());

        if (startTask.isCanceled()) {
            Trace.w(TAG, "AudioManager start inner , but task canceled , taskId: " + startTask.getTaskId());
            return;
        }
        ThreadUtils.checkIsOnUiThread();
        // Checked again because two start calls can both pass the first check and post two tasks;
        // only the first to run does the work.
        if (mAudioManagerState == AudioManagerState.RUNNING) {
            Trace.e(TAG, "AudioManager is already active");
            return;
        }
        // The active configurations are only logged; if listing them throws, the start goes on.
        if (Compatibility.runningOnOreoOrHigher()) {
            try {
                List<AudioPlaybackConfiguration> configs = mAudioManager.getActivePlaybackConfigurations();
                for (AudioPlaybackConfiguration apc : configs) {
                    Trace.i(TAG, "Active Playback: " + AudioDeviceUtils.audioPlaybackConfigurationToString(apc));
                }
            } catch (Exception exception) {
                Trace.e(TAG, "getActivePlaybackConfigurations exception:" + Log.getStackTraceString(exception));
            }
        }
        if (Compatibility.runningOnNougatOrHigher()) {
            try {
                List<AudioRecordingConfiguration> configs = mAudioManager.getActiveRecordingConfigurations();
                for (AudioRecordingConfiguration arc : configs) {
                    Trace.i(TAG, "Active Recording: " + AudioDeviceUtils.audioRecordingConfigurationToString(arc));
                }
            } catch (Exception exception) {
                Trace.e(TAG, "getActiveRecordingConfigurations exception:" + Log.getStackTraceString(exception));
            }
        }
        // The state becomes RUNNING before the registrations below so that the
        // updateAudioDeviceState call further down is not skipped.
        bluetoothTryReconnect = false;
        mAudioManagerEvents = audioManagerEvents;
        mAudioManagerState = AudioManagerState.RUNNING;
        // Any old handler thread is quit first; the device, playback and recording callbacks
        // registered below deliver on this new thread, so it has to exist before them.
        if (mHandler != null) {
            LooperUtils.quitSafely(mHandler);
            mHandler = null;
        }
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        // Read directly because the headset receiver is only registered after the first update;
        // its sticky broadcast then refreshes the value.
        mHasWiredHeadset = hasWiredHeadset();

        registerAudioFocusRequest(true, AudioDeviceCompatibility.getStreamType(), focusMode);
        registerAudioDeviceCallback(true);
        registerAudioPlaybackCallback(true);
        registerAudioRecordingCallback(true);
        mVolumeLogger.start(audioManagerEvents);
        // The microphone is unmuted for the session; stopInner puts back the mute state saved in
        // start.
        setMicrophoneMute(false);
        // Both selections are reset so the first update chooses automatically from the default and
        // the connected devices.
        mUserSelectedAudioDevice = AudioDevice.NONE;
        mSelectedAudioDevice = AudioDevice.NONE;
        if (mDefaultAudioDevice == AudioDevice.NONE) {
            mDefaultAudioDevice = defaultAudioDevice;
        }
        // Emptying the set makes the first update see a changed set, since the new set always
        // holds the wired headset or the speaker phone, so the listener is always told the initial
        // device.
        mAudioDevices.clear();
        mBluetoothManager.start();
        updateAudioDeviceState();
        mContext.registerReceiver(
                mWiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // The proximity manager is created once and reused across start and stop cycles; only
        // tracking is started here.
        if (enableCallProximity) {
            if (mCallProximityManager == null) {
                mCallProximityManager = new CallProximityManager(mContext, new CallProximityManager.ProximityDirector() {
                    @Override
                    public boolean shouldActivateProximity() {
                        return proximityActivated();
                    }

                    @Override
                    public void onProximityTrackingChanged(boolean near) {
                        onProximitySensorChangedState(near);
                    }
                });
            }
            mCallProximityManager.startTracking();
        }
        Trace.i(TAG, "AudioManager started");
        AudioDeviceUtils.logAudioProfile(TAG, AudioDeviceCompatibility.getAudioMode(), AudioDeviceCompatibility.getStreamType(), AudioDeviceCompatibility.getAudioSource());
        AudioDeviceUtils.logAudioState(TAG);

        // If stop cancelled the task while this method ran, stop found the state not yet RUNNING,
        // or its own posted stopInner is still queued, so everything just set up is torn down here
        // at once.
        if (startTask.isCanceled()) {
            Trace.w(TAG, "AudioManager started , but task canceled ,so call stop taskId:" + startTask.getTaskId());
            stopInner();
        }
    }

    /**
     * Writes the mode only when it differs from the current one; there is no UI-thread check here.
     */
    public void setMode(int audioMode) {
        Trace.i(TAG, "dynamic set audio mode: " + AudioDeviceUtils.audioModeToString(audioMode));
        if (mAudioManager.getMode() != audioMode) {
            mAudioManager.setMode(audioMode);
        }
    }

    /**
     * When Bluetooth is the selected device and the SCO flag really changes, the route is rebuilt
     * through reconnectBlueTooth, which requires the UI thread.
     */
    public void setAudioBlueToothSCO(boolean blueToothSCO) {
        if (mBluetoothManager == null) {
            Trace.w(TAG, "setAudioBlueToothSCO but NPL: " + blueToothSCO);
            return;
        }
        boolean reStartBlueTooth = mSelectedAudioDevice == AudioDevice.BLUETOOTH && blueToothSCO != mBluetoothManager.blueToothIsSCO();
        mBluetoothManager.setAudioBlueToothSCO(blueToothSCO);
        if (reStartBlueTooth) {
            reconnectBlueTooth();
        }
        Trace.i(TAG, "setAudioBlueToothSCO: " + blueToothSCO + " , re start: " + reStartBlueTooth);
    }

    /**
     * Returns false when there is no Bluetooth manager, otherwise the inverse of its SCO flag.
     */
    public boolean isBlueToothInA2DP() {
        if (mBluetoothManager != null) {
            return !mBluetoothManager.blueToothIsSCO();
        }
        return false;
    }

    /**
     * The listener only logs focus changes. It is created once per start and stored even when
     * focusMode is AUDIOFOCUS_NONE and no request is made, so the unregister path abandons focus
     * with it. streamType and focusMode are ignored when unregistering, which is why stopInner
     * passes zeros.
     */
    private void registerAudioFocusRequest(boolean register, int streamType, int focusMode) {
        if (register) {
            if (mAudioFocusChangeListener == null) {
                mAudioFocusChangeListener = focusChange -> {
                    String typeOfChange = AudioDeviceUtils.audioFocusChangeToString(focusChange);
                    Trace.i(TAG, "onAudioFocusChange: " + typeOfChange);
                };
                // Request audio focus with the given mode and install listener for changes in focus.
               if (focusMode != AudioManager.AUDIOFOCUS_NONE) {
                int result =
                        mAudioManager.requestAudioFocus(mAudioFocusChangeListener, streamType,
                                focusMode);

                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Trace.i(TAG, "Audio focus request granted for " + AudioDeviceUtils.streamTypeToString(streamType));
                } else {
                    Trace.e(TAG, "Audio focus request failed");
                }
               }
            }
        } else {
            if (mAudioFocusChangeListener != null) {
                // Abandon audio focus. Gives the previous focus owner, if any, focus.
                mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
                mAudioFocusChangeListener = null;
                Trace.i(TAG, "Abandoned audio focus for VOICE_CALL streams");
            }
        }
    }

    /**
     * Needs API 24 or later; the callback only logs recording configurations and is delivered on
     * mHandler, so it must be registered after the handler thread exists.
     */
    @SuppressLint("NewApi")
    private void registerAudioRecordingCallback(boolean register) {
        if (Compatibility.runningOnNougatOrHigher()) {
            if (register) {
                if (mAudioRecordingCallback == null) {
                    mAudioRecordingCallback = new AudioManager.AudioRecordingCallback() {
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
     * Needs API 26 or later; the callback only logs playback configurations and runs on mHandler.
     */
    @SuppressLint("NewApi")
    private void registerAudioPlaybackCallback(boolean register) {
        if (Compatibility.runningOnOreoOrHigher()) {
            if (register) {
                if (mAudioPlaybackCallback == null) {
                    mAudioPlaybackCallback = new AudioManager.AudioPlaybackCallback() {
                        @Override
                        public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
                            Trace.i(TAG, "Playback Config Changed: ");
                            for (AudioPlaybackConfiguration apc : configs) {
                                Trace.i(TAG, "  " + AudioDeviceUtils.audioPlaybackConfigurationToString(apc));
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
    }

    /**
     * Needs API 23 or later; added and removed devices are only logged here, while the available
     * set comes from the headset broadcast and the Bluetooth manager state.
     */
    @SuppressLint("NewApi")
    private void registerAudioDeviceCallback(boolean register) {
        if (Compatibility.runningOnMarshmallowOrHigher()) {
            if (register) {
                if (mAudioDeviceCallback == null) {
                    mAudioDeviceCallback = new AudioDeviceCallback() {
                        @Override
                        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                            Trace.i(TAG, "Audio Devices Added: ");
                            if (null == addedDevices || addedDevices.length == 0) {
                                Trace.i(TAG, "    Devices info is null!!");
                                return;
                            }
                            for (AudioDeviceInfo info : addedDevices) {
                                Trace.i(TAG, "  " + AudioDeviceUtils.audioDeviceInfoToString(info));
                            }
                        }

                        @Override
                        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                            Trace.i(TAG, "Audio Devices Removed: ");
                            if (null == removedDevices || removedDevices.length == 0) {
                                Trace.i(TAG, "    Devices info is null!!");
                                return;
                            }
                            for (AudioDeviceInfo info : removedDevices) {
                                Trace.i(TAG, "    " + AudioDeviceUtils.audioDeviceInfoToString(info));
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
     * A pending start is cancelled even when the state is not yet RUNNING, so a stop that arrives
     * before startInner runs makes that start do nothing. In that case this method returns without
     * posting stopInner, and the status saved by start is not written back.
     */
    public void stop() {
        Trace.i(TAG, "stop");
        CancelableTask task = startTask;
        if (task != null && !task.isCanceled()) {
            task.cancel();
            Trace.i(TAG, "cancel start taskId :" + task.getTaskId());
        }
        if (mAudioManagerState != AudioManagerState.RUNNING) {
            Trace.w(TAG, "Trying to stop AudioManager in incorrect state: "
                    + mAudioManagerState);
            return;
        }
        CancelableTask stopTask = new CancelableTask("LavaAudioDeviceManager#stop") {
            @Override
            public void action() {
                stopInner();
            }
        };
        ThreadUtils.runOnUiThread(stopTask);
    }

    /**
     * The state is set to UNINITIALIZED first so that any updateAudioDeviceState call reached
     * during teardown returns early.
     */
    private void stopInner() {
        Trace.i(TAG, "stopInner");
        ThreadUtils.checkIsOnUiThread();
        if (mAudioManagerState != AudioManagerState.RUNNING) {
            Trace.w(TAG, "Trying to stop AudioManager in incorrect state: "
                    + mAudioManagerState);
            return;
        }
        mAudioManagerState = AudioManagerState.UNINITIALIZED;
        mVolumeLogger.stop();
        Trace.i(TAG, "stop volume logger done");
        // unregisterReceiver throws when the receiver is not registered, so a failure is only
        // logged and teardown goes on.
        try {
            mContext.unregisterReceiver(mWiredHeadsetReceiver);
        } catch (Exception e) {
            Trace.w(TAG, e.getMessage());
        }
        Trace.i(TAG, "stop unregister receiver done");
        mBluetoothManager.stop();
        Trace.i(TAG, "stop bluetooth done");
        registerAudioFocusRequest(false, 0, 0);
        registerAudioDeviceCallback(false);
        registerAudioPlaybackCallback(false);
        registerAudioRecordingCallback(false);
        if (mCallProximityManager != null) {
            mCallProximityManager.stopTracking();
        }
        Trace.i(TAG, "stop call proximity done");
        // The handler thread is quit after the callbacks that deliver on it have been
        // unregistered.
        if (mHandler != null) {
            LooperUtils.quitSafely(mHandler);
            mHandler = null;
        }
        // Restoring uses mSelectedAudioDevice, which is not reset here, so the speaker flag is
        // only put back when the speaker phone or earpiece was in use.
        restoreAudioStatus();
        mAudioManagerEvents = null;
        Trace.i(TAG, "AudioManager stopped inner");
    }

    /**
     * Routing is applied only through the speakerphone flag: speaker phone turns it on, while
     * earpiece, wired headset and Bluetooth all turn it off. An unknown value is logged but still
     * stored as the selected device.
     */
    private void setAudioDeviceInternal(int device) {
        Trace.i(TAG, "setAudioDeviceInternal(device="
                + AudioDeviceUtils.audioDeviceToString(device) + ")");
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
                Trace.e(TAG, "Invalid audio device selection");
                break;
        }
        mSelectedAudioDevice = device;
    }

    /**
     * Only the speaker phone or earpiece can be the default; earpiece falls back to speaker phone
     * when the device lacks the telephony feature, and other values keep the old default. Before
     * start the update returns early, but the stored default then survives start.
     */
    public void setDefaultAudioDevice(int defaultDevice) {
        ThreadUtils.checkIsOnUiThread();
        switch (defaultDevice) {
            case AudioDevice.SPEAKER_PHONE:
                mDefaultAudioDevice = defaultDevice;
                break;
            case AudioDevice.EARPIECE:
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
        updateAudioDeviceState();
    }


    /**
     * A device is accepted only if it is in the current available set, so asking for Bluetooth
     * with no Bluetooth headset is logged and ignored. The choice then takes effect through a full
     * recompute.
     */
    public void selectAudioDevice(int device) {
        ThreadUtils.checkIsOnUiThread();
        Trace.i(TAG, "select audio device:" + AudioDeviceUtils.audioDeviceToString(device));
        if (!mAudioDevices.contains(device)) {
            Trace.e(TAG, "Can not select " + AudioDeviceUtils.audioDeviceToString(device)
                    + " from available " + AudioDeviceUtils.audioDeviceToString(ArrayUtils.toPrimitive(mAudioDevices.toArray(new Integer[0]))));
            return;
        }
        mUserSelectedAudioDevice = device;
        updateAudioDeviceState();
    }

    /**
     * Sets the reconnect flag for exactly one update, forcing a Bluetooth refresh and an SCO start
     * attempt, then clears it.
     */
    public void reconnectBlueTooth() {
        ThreadUtils.checkIsOnUiThread();
        bluetoothTryReconnect = true;
        updateAudioDeviceState();
        bluetoothTryReconnect = false;
    }

    /**
     * Returns an unmodifiable copy, so callers never see later changes.
     */
    public Set<Integer> getAudioDevices() {
        ThreadUtils.checkIsOnUiThread();
        return Collections.unmodifiableSet(new HashSet<>(mAudioDevices));
    }

    public int getSelectedAudioDevice() {
        ThreadUtils.checkIsOnUiThread();
        return mSelectedAudioDevice;
    }

    /**
     * No thread check; the value is read by the proximity director each time it asks whether to
     * act.
     */
    public  void activateProximity(boolean enable) {
        Trace.i(TAG, "activate proximity :" + enable);
        mProximityActivated = enable;
    }

    private boolean proximityActivated() {
        return mProximityActivated;
    }

    private boolean hasWiredHeadset() {
        return mAudioManager.isWiredHeadsetOn();
    }

    /**
     * The telephony system feature serves as the test for an earpiece, for both the default check
     * and the available set.
     */
    private boolean hasEarpiece() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Acts only when exactly the earpiece and speaker phone are available, meaning no wired
     * headset and no Bluetooth. Example: default speaker phone with no user choice; near switches
     * to EARPIECE (speaker off), far switches back to SPEAKER_PHONE. The listener is not called
     * for these switches.
     */
    private void onProximitySensorChangedState(boolean nearState) {
        if (mAudioDevices.size() != 2
                || !mAudioDevices.contains(AudioDevice.EARPIECE)
                || !mAudioDevices.contains(AudioDevice.SPEAKER_PHONE)) {
            Trace.i(TAG, "onProximitySensorChangedState -> ignore");
            return;
        }
        Trace.i(TAG, "onProximitySensorChangedState -> near: " + nearState);
        if (nearState) {
            if (mSelectedAudioDevice != AudioDevice.EARPIECE) {
                setAudioDeviceInternal(AudioDevice.EARPIECE);
            }
        } else {
            int newAudioDevice = mUserSelectedAudioDevice;
            if (newAudioDevice == AudioDevice.NONE) {
                newAudioDevice = mDefaultAudioDevice;
            }
            if (newAudioDevice != mSelectedAudioDevice) {
                setAudioDeviceInternal(newAudioDevice);
            }
        }
    }

    /**
     * Holds MODE_INVALID until the first saveAudioStatus call.
     */
    private int mSavedAudioMode = AudioManager.MODE_INVALID;
    private boolean mSavedIsSpeakerPhoneOn = false;
    private boolean mSavedIsMicrophoneMute = false;


    private void saveAudioStatus() {
        mSavedAudioMode = mAudioManager.getMode();
        mSavedIsSpeakerPhoneOn = mAudioManager.isSpeakerphoneOn();
        mSavedIsMicrophoneMute = mAudioManager.isMicrophoneMute();
        Trace.i(TAG, "save system audio state["
                + "audio mode:" + AudioDeviceUtils.audioModeToString(mSavedAudioMode)
                + ", microphone mute:" + mSavedIsMicrophoneMute
                + ", speakerphone on:" + mSavedIsSpeakerPhoneOn
                + "]");
    }

    /**
     * The microphone mute state is restored first, then the speakerphone flag when the speaker
     * phone or earpiece was selected, and the audio mode last.
     */
    private void restoreAudioStatus() {
        Trace.i(TAG, "restore audio status");
        setMicrophoneMute(mSavedIsMicrophoneMute);
        Trace.i(TAG, "restore setMicrophoneMute done");
        if (mSelectedAudioDevice == AudioDevice.SPEAKER_PHONE || mSelectedAudioDevice == AudioDevice.EARPIECE) {
            setSpeakerphoneOn(mSavedIsSpeakerPhoneOn);
            Trace.i(TAG, "restore setSpeakerphoneOn done");
        }
        mAudioManager.setMode(mSavedAudioMode);
        Trace.i(TAG, "restore system audio state["
                + "audio mode:" + AudioDeviceUtils.audioModeToString(mSavedAudioMode)
                + ", microphone mute:" + mSavedIsMicrophoneMute
                + ", speakerphone on:" + mSavedIsSpeakerPhoneOn
                + "]");
    }

    /**
     * Skips the call when the flag already matches, and logs the value read back after a change.
     */
    private void setSpeakerphoneOn(boolean on) {
        boolean wasOn = mAudioManager.isSpeakerphoneOn();
        if (wasOn == on) {
            Trace.i(TAG, "setSpeakerphoneOn, Speaker is already " + on);
            return;
        }
        mAudioManager.setSpeakerphoneOn(on);
        Trace.i(TAG, "setSpeakerphoneOn " + on + " ,result -> " + mAudioManager.isSpeakerphoneOn());
    }

    /**
     * The mute state is written only when it differs from the current one.
     */
    private void setMicrophoneMute(boolean on) {
        boolean wasMuted = mAudioManager.isMicrophoneMute();
        if (wasMuted == on) {
            return;
        }
        mAudioManager.setMicrophoneMute(on);
    }

    /**
     * Written by startInner and by the headset receiver, and read by the update and proximity
     * logic.
     */
    private boolean mHasWiredHeadset = false;

    /**
     * Rebuilds the available set from the Bluetooth state and the wired headset flag, clears a
     * user choice whose device has gone, decides SCO start or stop, picks the device and notifies
     * the listener. Example: HEADSET_AVAILABLE, no wired headset, telephony present gives
     * {BLUETOOTH, SPEAKER_PHONE, EARPIECE}; with no user choice SCO start is needed, BLUETOOTH is
     * selected with the speaker off, and a failed startScoAudio then drops BLUETOOTH from the set.
     */
    void updateAudioDeviceState() {
        if (mAudioManagerState != AudioManagerState.RUNNING) {
            Trace.w(TAG, "updateAudioDeviceState , but state is :" + mAudioManagerState);
            return;
        }
        ThreadUtils.checkIsOnUiThread();
        // An uninitialized Bluetooth manager counts as Bluetooth disabled, and a reconnect request
        // is then dropped.
        boolean btDisable = mBluetoothManager.getState() == BluetoothManager.State.UNINITIALIZED;
        if (btDisable) {
            bluetoothTryReconnect = false;
        }
        Trace.i(TAG, "updateAudioDeviceState: wired headset=" + mHasWiredHeadset + ", "
                + "reconnectBT=" + bluetoothTryReconnect + ", "
                + "BT disable =" + btDisable + ", "
                + "BT state=" + mBluetoothManager.getState());
        Trace.i(TAG, "Current device status: "
                + "available=" + AudioDeviceUtils.audioDeviceToString(ArrayUtils.toPrimitive(mAudioDevices.toArray(new Integer[0]))) + ", "
                + "selected=" + AudioDeviceUtils.audioDeviceToString(mSelectedAudioDevice) + ", "
                + "user selected=" + AudioDeviceUtils.audioDeviceToString(mUserSelectedAudioDevice));

        // Refresh the Bluetooth device state before building the set of available audio devices.
        if (mBluetoothManager.getState() == BluetoothManager.State.HEADSET_AVAILABLE
                || mBluetoothManager.getState() == BluetoothManager.State.HEADSET_UNAVAILABLE
                || mBluetoothManager.getState() == BluetoothManager.State.SCO_DISCONNECTING
                || bluetoothTryReconnect) {
            mBluetoothManager.updateDevice();
        }


        // Bluetooth is listed while SCO is connected or connecting or a headset is available; a
        // disconnecting or unavailable headset is left out.
        Set<Integer> newAudioDevices = new HashSet<>();
        if (mBluetoothManager.getState() == BluetoothManager.State.SCO_CONNECTED
                || mBluetoothManager.getState() == BluetoothManager.State.SCO_CONNECTING
                || mBluetoothManager.getState() == BluetoothManager.State.HEADSET_AVAILABLE) {
            newAudioDevices.add(AudioDevice.BLUETOOTH);
        }
        // With a wired headset only the headset is added. Otherwise the speaker phone is
        // available, and the earpiece too if the device supports telephony.
        if (mHasWiredHeadset) {
            newAudioDevices.add(AudioDevice.WIRED_HEADSET);
        } else {
            newAudioDevices.add(AudioDevice.SPEAKER_PHONE);
            if (hasEarpiece()) {
                newAudioDevices.add(AudioDevice.EARPIECE);
            }
        } 
        // A change to the set alone is enough to count as a device change further down.
        boolean audioDeviceSetUpdated = !mAudioDevices.equals(newAudioDevices);
        mAudioDevices = newAudioDevices;

        // This local is used for the SCO start and stop decisions below, and is then stored back
        // into the field.
        int newUserSelectedAudioDevice = mUserSelectedAudioDevice;
        // When the user selected BT and BT is disabled or the headset is unavailable, reset the selection.
        if (mUserSelectedAudioDevice == AudioDevice.BLUETOOTH
                && (btDisable
                || mBluetoothManager.getState() == BluetoothManager.State.HEADSET_UNAVAILABLE)) {
            newUserSelectedAudioDevice = AudioDevice.NONE;
        }
        // If a wired headset is unplugged, reset the user selection.
        if (!mHasWiredHeadset && mUserSelectedAudioDevice == AudioDevice.WIRED_HEADSET) {
            newUserSelectedAudioDevice = AudioDevice.NONE;
        }
        mUserSelectedAudioDevice = newUserSelectedAudioDevice;

        // Need start scoAudio when BT is available and user selected Auto(AudioDevice.NONE)
        // or AudioDevice.BLUETOOTH.
        boolean needBluetoothAudioStart =
                mBluetoothManager.getState() == BluetoothManager.State.HEADSET_AVAILABLE
                        && (newUserSelectedAudioDevice == AudioDevice.NONE
                        || newUserSelectedAudioDevice == AudioDevice.BLUETOOTH);

        // Need stop scoAudio when BT connected and user selected different from BT.
        boolean needBluetoothAudioStop =
                (mBluetoothManager.getState() == BluetoothManager.State.SCO_CONNECTED
                        || mBluetoothManager.getState() == BluetoothManager.State.SCO_CONNECTING)
                        && (newUserSelectedAudioDevice != AudioDevice.NONE
                        && newUserSelectedAudioDevice != AudioDevice.BLUETOOTH);

        Trace.i(TAG, "Need BT audio: start=" + needBluetoothAudioStart + ", "
                + "stop=" + needBluetoothAudioStop + ", "
                + "BT state=" + mBluetoothManager.getState());

        // Update selected audio device.
        int newAudioDevice = mDefaultAudioDevice;
        // Use BT if it is not disabled and the headset is not unavailable.
        if (!btDisable && mBluetoothManager.getState() != BluetoothManager.State.HEADSET_UNAVAILABLE) {
            // Any Bluetooth state other than uninitialized or HEADSET_UNAVAILABLE picks BLUETOOTH,
            // including SCO_DISCONNECTING, and Bluetooth wins over a plugged wired headset.
            newAudioDevice = AudioDevice.BLUETOOTH;
        } else if (mHasWiredHeadset) {
            // Otherwise a connected wired headset is selected.
            newAudioDevice = AudioDevice.WIRED_HEADSET;
        }

        // Switch to new device, update our variables and call listener.
        boolean deviceChanged = newAudioDevice != mSelectedAudioDevice || audioDeviceSetUpdated;
        // True when either the chosen device or the available set changed, so the speakerphone
        // flag is reapplied even if the same device stays selected.
        if (deviceChanged) {
            setAudioDeviceInternal(newAudioDevice);
            Trace.i(TAG, "New device status: available="
                    + AudioDeviceUtils.audioDeviceToString(ArrayUtils.toPrimitive(mAudioDevices.toArray(new Integer[0])))
                    + " , selected=" + AudioDeviceUtils.audioDeviceToString(newAudioDevice));
        }

        // SCO is stopped when a non-Bluetooth device is the user's choice, and the Bluetooth state
        // is refreshed right after.
        if (needBluetoothAudioStop) {
            mBluetoothManager.stopScoAudio();
            mBluetoothManager.updateDevice();
        }

        // Start BT audio on reconnect or when needed; drop BT from the available devices if it fails.
        if (bluetoothTryReconnect || needBluetoothAudioStart) {
            // A reconnect always tries SCO, even when needBluetoothAudioStart is false.
            if (!mBluetoothManager.startScoAudio()) {
                mAudioDevices.remove(AudioDevice.BLUETOOTH);
                audioDeviceSetUpdated = true;
            }
        }

        // A reconnect that ends on Bluetooth notifies the listener even when neither the device
        // nor the set changed.
        boolean bluetoothReconnected = newAudioDevice == AudioDevice.BLUETOOTH && bluetoothTryReconnect;
        if ((deviceChanged || bluetoothReconnected) && mAudioManagerEvents != null) {
            // The listener receives the live mAudioDevices set, not a copy, together with whether
            // the new device has its own microphone.
            mAudioManagerEvents.onAudioDeviceChanged(mSelectedAudioDevice, mAudioDevices, hasExternalMic(newAudioDevice));
        }

        Trace.i(TAG, "updateAudioDeviceState done");
    }


    /**
     * Set by the headset receiver and used only below API 23.
     */
    private boolean wiredHeadsetHasMic =false;

    /**
     * 判断当前选中音频设备是否有麦克风。
     */
    private boolean hasExternalMic(int selectedAudioDevice){
        // On API 23 and later, a wired headset counts only if a wired headset input device exists,
        // and Bluetooth only if a Bluetooth SCO input exists. Below API 23 the mic flag from the
        // plug broadcast is used for the headset and Bluetooth is assumed to have a mic. Speaker
        // phone and earpiece always give false.
        boolean hasExternalMic = false;
        if(Compatibility.runningOnMarshmallowOrHigher()){
            AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            for (AudioDeviceInfo deviceInfo : devices) {
                if((deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET && selectedAudioDevice == AudioDevice.WIRED_HEADSET)
                        ||(deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO && selectedAudioDevice == AudioDevice.BLUETOOTH)){
                    // Only when the external device with selected type has mic can we think external mic is plugged.
                    hasExternalMic = true;
                    break;
                }
            }
        }else {
            if(selectedAudioDevice == AudioDevice.WIRED_HEADSET){
                hasExternalMic = wiredHeadsetHasMic;
            }else if(selectedAudioDevice == AudioDevice.BLUETOOTH){
                hasExternalMic = true;
            }
        }
        Trace.i(TAG, "hasExternalMic : " + hasExternalMic + " , selectedAudioDevice: " + selectedAudioDevice);

        return hasExternalMic;
    }

    /**
     * Receives ACTION_HEADSET_PLUG broadcasts; missing extras default to unplugged and no mic.
     */
    private class WiredHeadsetReceiver extends BroadcastReceiver {
        private static final int STATE_UNPLUGGED = 0;
        private static final int STATE_PLUGGED = 1;
        private static final int HAS_NO_MIC = 0;
        private static final int HAS_MIC = 1;


        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("state", STATE_UNPLUGGED);
            int microphone = intent.getIntExtra("microphone", HAS_NO_MIC);
            String name = intent.getStringExtra("name");
            Trace.i(TAG, "WiredHeadsetReceiver.onReceive: " + "a=" + intent.getAction() + ", "
                    + "s=" + (state == STATE_UNPLUGGED ? "unplugged" : "plugged") + ", "
                    + "m=" + (microphone == HAS_MIC ? "mic" : "no mic") + ", "
                    + "n=" + name + ", "
                    + "sb=" + isInitialStickyBroadcast());
            // Any state value other than 1 counts as unplugged.
            mHasWiredHeadset = (state == STATE_PLUGGED);

            if(mHasWiredHeadset){
                // This class only ever sets the global flag to 1, on plug-in; it is not cleared
                // here.
                LavaGlobalRef.plugInFlag = 1;
            }

            wiredHeadsetHasMic = (state == STATE_PLUGGED) && (microphone == HAS_MIC);
            // The recompute returns early when the manager is not running.
            updateAudioDeviceState();
        }
    }

    /**
     * The first poll runs 5000 ms after start, and later polls every 5000 ms.
     */
    private static final int VOLUME_LOGGER_INTERVAL_MS = 5000;

    /**
     * A Timer thread polls the audio mode and three stream volumes and reports changes to the
     * listener, which is thus called off the UI thread.
     */
    private static class VolumeLogger {
        private static final String THREAD_NAME = "VolumeLogger";
        private final AudioManager audioManager;
        private Timer timer;
        private AudioManagerEvents audioManagerEvents;
        private LogVolumeTask logVolumeTask;

        VolumeLogger(AudioManager audioManager) {
            this.audioManager = audioManager;
        }

        /**
         * A new Timer and task are made on every start, and the maximum volumes are read once
         * here. The task is also added as an AudioDeviceCompatibility observer so that profile
         * changes force a mode report.
         */
        public void start(AudioManagerEvents audioManagerEvents) {
            timer = new Timer(THREAD_NAME);
            logVolumeTask = new LogVolumeTask(
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_RING),
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            );
            timer.schedule(logVolumeTask, VOLUME_LOGGER_INTERVAL_MS, VOLUME_LOGGER_INTERVAL_MS);
            this.audioManagerEvents = audioManagerEvents;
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
             * -1 makes the first run always report the mode. The current volumes start at 0, so a
             * stream at volume 0 is not reported until it changes.
             */
            private int currentMode = -1;

            LogVolumeTask(int maxRingVolume, int maxVoiceCallVolume, int maxMusicVolume) {
                this.maxRingVolume = maxRingVolume;
                this.maxVoiceCallVolume = maxVoiceCallVolume;
                this.maxMusicVolume = maxMusicVolume;
            }

            @Override
            public void run() {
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

                // Each changed stream is logged, but tryNotifyVolumeChange passes on only the
                // stream type given by AudioDeviceCompatibility.
                if (ringVolume != currentRingVolume) {
                    Trace.i(TAG, "STREAM_RING stream volume: " + ringVolume + " (max=" + maxRingVolume + ")");
                    currentRingVolume = ringVolume;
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
            public void onChanged(int audioSource, int streamType, int audioMode) {
                // Example: the last reported mode is 3, and onChanged brings audioMode 0;
                // currentMode becomes -1, so the next run reports getMode again even if it still
                // returns 3.
                if (currentMode != audioMode) {
                    // Audio mode is changed, force audio mode change at next run.
                    currentMode = -1;
                }
            }
        }

        /**
         * The listener is copied to a local because stop can null the field from another thread
         * between the check and the call.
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
         * Timer.cancel does not interrupt a run already in progress, so a last run may still be
         * active while the listener is being cleared.
         */
        private void stop() {
            AudioDeviceCompatibility.removeObserver(logVolumeTask);
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            this.audioManagerEvents = null;
        }
    }
}
