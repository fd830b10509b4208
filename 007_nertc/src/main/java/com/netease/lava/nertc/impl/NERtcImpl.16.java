/*
 * Implements the SDK's engine and the callback interfaces of the lower engine, covering stats,
 * audio device, network, camera focus and stats reporting. A phone-state listener stops local
 * audio when a cellular call goes off hook and, two seconds after the call ends, restores speaker
 * routing, local audio and bluetooth. Mix tasks are removed by effect id. Stats reporting gets
 * common info and render frame rates built from the shared user state. Helpers restart local
 * media, run work on the room thread, cancel pending tasks and map uids.
 */
package com.netease.lava.nertc.impl;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCRenderFpsInfo;
import com.netease.lava.api.model.RTCStatsReportCommonInfo;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.ArrayList;
import java.util.Collection;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback{

    private ILavaRtcEngine mRtcEngine;
    private String mAppkey;
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Per-user state keyed by a long, walked by getRenderFpsInfo to collect frame rates of
     * subscribed streams.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<RtcUserInfo>();

    /**
     * Current audio route; 3 means bluetooth headset.
     */
    private int currentRouting = -1;

    /**
     * Audio effect tasks keyed by effect id; removeEffectMixTask looks a task up here to find the
     * engine task id to remove.
     */
    private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<RtcAudioTask>();

    /**
     * Whether a wired headset is plugged in.
     */
    private boolean mIsWiredHead;


    /**
     * Volatile so that a replaced login param is seen by other threads; isAudience reads the user
     * role from it.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();

    private NERtcServerAddresses mServerAddress;

    private String currentSessionId;


    /**
     * This and the other pending tasks below are cancelled and cleared together by
     * cancelAllCancelableTask.
     */
    private CancelableTask joinChannelTask;

    private CancelableTask switchChannelTask;


    private CancelableTask startMediaRelayTask;
    private CancelableTask updateMediaRelayTask;

    /**
     * Reacts to cellular call state, comparing each new state with the previous one kept in
     * mPhoneState.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        /**
         * Callback invoked when device call state changes.
         *
         * @param state          call state
         * @param incomingNumber incoming call phone number. If application does not have
         *                       the READ_PHONE_STATE permission, an empty
         *                       string will be passed as an argument.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Restore only on a return to idle from another state. For example, ringing to
                    // idle (a missed call) still calls restorePhone, but audio is not restarted
                    // there because the previous state was not off hook.
                    if (mRtcEngine != null && mPhoneState != TelephonyManager.CALL_STATE_IDLE) {
                        Trace.i("NERtcImpl", "PhoneState Listener , call off, reset speakerphoneOn after 2000ms");
                        restorePhone(mPhoneState);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Trace.i("NERtcImpl", "PhoneState Listener , off hook : " + incomingNumber);
                    // Only stops the engine's audio; mUserSelf.isAudioStarted is not touched here,
                    // so restorePhone can tell that audio has to be started again.
                    if(mRtcEngine != null && mUserSelf.isAudioStarted) {
                        Trace.i("NERtcImpl", "PhoneState Listener , call off, stop audioDevice");
                        mRtcEngine.stopAudio();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Trace.i("NERtcImpl", "PhoneState Listener , ringing : " + incomingNumber);
                    break;
                default:
                    break;
            }
            // Saved after the switch, so the idle case above still sees the state before this
            // change.
            mPhoneState = state;
        }
    }

    /**
     * Starts idle so that an idle callback arriving first does not trigger a restore.
     */
    private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;

    private void restorePhone(int preState) {

        // Runs on the UI thread after a 2000 ms delay and checks mRtcEngine again, since the
        // engine may be gone by then.
        postOnUI(() -> {
            if(mRtcEngine != null) {
                if (mUserSelf.isSpeakerphoneOn && !mIsWiredHead) {
                    Trace.i("NERtcImpl", "PhoneState Listener , reset setSpeakerphone On ");
                    // Switching the speakerphone off and then on makes the engine apply the
                    // speaker route again. This happens only when the speaker is wanted and no
                    // wired headset is plugged in.
                    mRtcEngine.setSpeakerphoneOn(false);
                    mRtcEngine.setSpeakerphoneOn(true);
                }
                if (mUserSelf.isAudioStarted && preState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Trace.i("NERtcImpl", "PhoneState Listener , call off, start audioDevice");
                    // Audio is restarted only after an off-hook call, because only that case
                    // stopped it; the mute state is then applied again to the new session.
                    startLocalAudioInternal();
                    tryMuteAudioInternal();
                }
                if (currentRouting == 3) {
                    Trace.i("NERtcImpl", "PhoneState Listener , call off, try restart bluetooth");
                    mRtcEngine.reconnectBlueTooth();
                }
            }
        }, 2000);

    }

    /**
     * Returns 0 after asking the engine to remove the task, 30005 when the engine is absent, and
     * 30003 when no task is stored for effectId.
     */
    private int removeEffectMixTask(int effectId) {
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "removeEffectMixTask failed sdk uninitialized !");
            return 30005;
        }

        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "removeEffectMixTask failed, effectId does not exist");
            return 30003;
        }
        mRtcEngine.removeMixTask(audioMixingTask.taskId);
        return 0;
    }




    @Override
    public RTCStatsReportCommonInfo getCommonInfo() {
        // Builds a new object on each call, using the configured statistics server when one is set
        // and the built-in report URL otherwise.
        RTCStatsReportCommonInfo commonInfo = new RTCStatsReportCommonInfo();
        if (mServerAddress != null && mServerAddress.statisticsServer != null) {
            commonInfo.serverUrl = mServerAddress.statisticsServer;
        } else {
            commonInfo.serverUrl = "https://statistic.live.126.net/statics/report/common/form";
        }

        commonInfo.deviceId = DeviceUtils.getDeviceId(GlobalRef.applicationContext);
        commonInfo.sessionId = currentSessionId;
        commonInfo.appKey = mAppkey;
        commonInfo.sdkVersion = "4.3.8";
        commonInfo.platform = "Android";
        return commonInfo;
    }

    @Override
    public void onStatsReport(String s) {
    }

    @Override
    public RTCRenderFpsInfo[] getRenderFpsInfo() {
        // Returns null in three cases: no users, no subscribed streams, or any error while walking
        // the maps. For example, one user with a subscribed default video and an unsubscribed
        // screen share yields an array of length 1.
        int len = mUserSparseArray.size();
        if (len == 0) {
            return null;
        }
        ArrayList<RTCRenderFpsInfo> fpsInfoArrayList = new ArrayList<RTCRenderFpsInfo>(len * 2);
        try {
            for (int i = 0; i < len; i++) {
                RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
                Collection<RtcUserInfo.VideoInfo> videoInfoMap = userInfo.videoMap.values();
                for (RtcUserInfo.VideoInfo videoInfo : videoInfoMap) {
                    if (!videoInfo.isVideoSubscribed) {
                        continue;
                    }
                    RTCRenderFpsInfo renderFpsInfo = new RTCRenderFpsInfo();
                    renderFpsInfo.uid = userInfo.userId;
                    renderFpsInfo.videoType = videoInfo.videoType;
                    renderFpsInfo.toRenderFps = videoInfo.toRenderFps;
                    renderFpsInfo.renderFps = videoInfo.renderFps;
                    fpsInfoArrayList.add(renderFpsInfo);
                }
            }
        } catch (Throwable throwable) {
            Trace.w("NERtcImpl", "getRenderFpsInfo failed: " + throwable.getMessage());
            return null;
        }
        if (fpsInfoArrayList.isEmpty()) {
            return null;
        }
        RTCRenderFpsInfo[] fpsInfoArray = new RTCRenderFpsInfo[fpsInfoArrayList.size()];
        fpsInfoArrayList.toArray(fpsInfoArray);
        return fpsInfoArray;
    }


    /**
     * Audiences are skipped by restartMedia.
     */
    private boolean isAudience() {
        // role 1 is audience
        return rtcLoginParam.getUserRole() == 1;
    }

    /**
     * Audiences return without any change. Each local stream marked as started (audio, default
     * video and screen share) is stopped and started again. Mute states are applied at the end so
     * the new streams keep the user's choices.
     */
    private void restartMedia(String reason) {
        if (isAudience()) {
            Trace.w("NERtcImpl", reason + " restartMedia error audience");
            return;
        }
        if (mUserSelf.isAudioStarted) {
            mRtcEngine.stopAudio();
            startLocalAudioInternal();
        }

        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        if (videoInfo.isVideoStarted) {
            stopLocalVideoInternal();
            startLocalVideoInternal();
        }

        RtcUserInfo.VideoInfo screenInfo = getVideoInfo(mUserSelf, "screen-share-default");
        if (screenInfo.isVideoStarted) {
            stopLocalScreenInternal();
            // Restarting the screen share reuses the config, intent and callback saved from its
            // last start.
            startLocalScreenInternal(screenInfo.screenConfig, screenInfo.screenIntent, screenInfo.screenCallback);
        }

        tryMuteAudioInternal();
        tryMuteVideoInternal();
    }

    /**
     * Runs the runnable inline when already on the room looper's thread, and otherwise posts it to
     * the room handler, so the work always runs on that thread.
     */
    private void postOnRoomThread(Runnable runnable) {
        if (SharedThread.getRoom().getHandler().getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            SharedThread.getRoom().getHandler().post(runnable);
        }
    }

    /**
     * Each task field is copied to a local and set to null before cancel is called, so no field
     * keeps pointing at a cancelled task. The reconnect runnable is cleared first.
     */
    private void cancelAllCancelableTask() {
        clearReconnectRunnable();
        CancelableTask joinTask = joinChannelTask;
        joinChannelTask = null;
        if (joinTask != null) {
            joinTask.cancel();
        }

        CancelableTask switchTask = switchChannelTask;
        switchChannelTask = null;
        if (switchTask != null) {
            switchTask.cancel();
        }



        CancelableTask startRelayTask = startMediaRelayTask;
        startMediaRelayTask = null;
        if (startRelayTask != null) {
            startRelayTask.cancel();
        }

        CancelableTask updateRelayTask = updateMediaRelayTask;
        updateMediaRelayTask = null;
        if (updateRelayTask != null) {
            updateRelayTask.cancel();
        }
    }

    /**
     * Positive uids pass through unchanged. When negative uids are enabled, a uid of zero or less
     * keeps only its low 32 bits as an unsigned value, so -1 becomes 4294967295 and 0 stays 0.
     * Otherwise the uid is returned as is.
     */
    public static long checkUid(long uid) {
        if (uid <= 0L) {
            if (GlobalRef.enableNegativeUid) {
                return uid & 0xffffffffL;
            } else {
                return uid;
            }
        } else {
            return uid;
        }

    }
}
