/*
 * Public entry point of the RTC engine: the static create factory initializes the implementation
 * singleton and hands it back, or null if initialization fails. Other static helpers return build
 * metadata fixed at compile time, or delegate to the native SHA-1 digest and the permission
 * utility. Everything else is abstract and left to the implementation: camera and screen-cast
 * capture, preview and rendering, joining and leaving rooms, publishing, subscribing and muting
 * audio and video, stats and logging settings, server and proxy updates, frame filters and audio
 * mix tasks. Most of these return an int status.
 */
package com.netease.lava.api;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

import com.netease.lava.api.model.RTCAudioFrameRequestFormat;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.api.model.RTCIceServerParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.api.model.RTCServerParam;
import com.netease.lava.api.model.RTCSocksProxyOptions;
import com.netease.lava.base.util.SystemPermissionUtils;
import com.netease.lava.impl.LavaRtcEngineImpl;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;

import java.util.List;

public abstract class ILavaRtcEngine {

    /**
     * Takes the instance from LavaRtcEngineImpl.getInstance() and initializes it with the context,
     * config and callback sink. Callers must check for null, because a failed initialize yields no
     * engine at all, not a half-initialized one.
     */
    public static ILavaRtcEngine create(Context context, RTCEngineConfig rtc_config, ILavaRTCEngineSink sink) {
        LavaRtcEngineImpl instance = LavaRtcEngineImpl.getInstance();
        boolean ret = instance.initialize(context, rtc_config, sink);
        // Returns the same object getInstance produced, so the caller holds the implementation
        // typed as ILavaRtcEngine.
        if (ret) {
            return instance;
        } else {
            return null;
        }
    }

    /**
     * This and the following build-info getters return string or int literals compiled into the
     * class; nothing is read at runtime.
     */
    public static String buildType() {
        return "release";
    }

    public static String buildDate() {
        return "星期四 三月 5 10:03:41 2020";
    }

    public static String buildRevision() {
        return "9f71e09";
    }

    public static String webrtcRevision() {
        return "rev_unknown";
    }

    public static String mediaServerRevision() {
        return "rev_unknown";
    }

    public static String buildHost() {
        return "builder@build-host.example";
    }

    public static String versionName() {
        return "3.3.0";
    }

    public static int versionCode() {
        return 1401;
    }

    public static String buildBranch() {
        return "branch_3.3.0";
    }

    /**
     * Passes the string straight to the native digest routine in LavaRtcEngineImpl, so the native
     * library must be loaded before this is called.
     */
    public static String getSha1Digest(String password) {
        return LavaRtcEngineImpl.nativeGetSha1Digest(password);
    }

    /**
     * Delegates to SystemPermissionUtils and returns its list as is.
     */
    public static List<String> checkPermission(Context context) {
        return SystemPermissionUtils.checkPermission(context);
    }

    public abstract void dispose();

    public abstract int localLoopBack(boolean enable);

    public abstract IVideoCapturer createExternalVideoCapturer();

    public abstract void destroyExternalVideoCapturer();

    public abstract int createScreenCastCapturer(Intent data, MediaProjection.Callback callback);

    public abstract void destroyScreenCastCapturer();

    public abstract int startPreview(boolean isScreencast, int bandwidth);

    public abstract int switchCamera();

    public abstract int stopPreview();

    public abstract CameraVideoCapturer getCamera();

    public abstract int setLocalVideoRender(IVideoRender render);

    public abstract int setRemoteVideoRender(IVideoRender render, long uid);

    public abstract int setLoopBackVideoRender(IVideoRender render);

    public abstract int joinRoom(long appKey, String sso, long roomId, String userId, boolean audioOnly);

    public abstract int leaveRoom(int kick_msg);

    public abstract int startAudio();

    public abstract int stopAudio();

    public abstract int subscribeAudio(long uid);

    public abstract int unsubscribeAudio(long uid);

    public abstract int subscribeASLAudio();

    public abstract int unsubscribeASLAudio();

    public abstract int muteAudio();

    public abstract int unMuteAudio();

    public abstract int startVideo(int bandwidth, boolean isScreencast);

    public abstract int stopVideo();

    public abstract int subscribeVideo(long uid, int bandwidth);

    public abstract int unsubscribeVideo(long uid);

    public abstract int muteVideo();

    public abstract int unMuteVideo();

    public abstract int setStatsObserver(ILavaRTCStatsObserver observer);

    public abstract int startAudioDump(String path, long maxDuration);

    public abstract int stopAudioDump();

    public abstract int updateServerURL(RTCServerParam serverParam);

    public abstract int updateRelayServerURL(RTCIceServerParam serverParam);

    public abstract int updateSocksProxy(RTCSocksProxyOptions options);

    public abstract int setStatsInterval(int interval);

    public abstract int setLogStatsFrequency(int frequency);

    public abstract int setAudioLevelCallbackInterval(int interval);

    public abstract int enableVideoAdapt(boolean enable);

    public abstract int setVideoCropMode(int mode);

    public abstract int setEncrypt(boolean enable);

    public abstract int setLiveStreamEnable(boolean enable);

    public abstract int setPlayoutDeviceMute(boolean mute);

    public abstract int setRecordDeviceMute(boolean mute);

    public abstract int setRecordParam(RTCRecordParam record_param);

    public abstract int setASLModeOn(boolean is_on);

    public abstract EglBase.Context getEglSharedContext();

    public abstract void setAudioDeviceObserver(ILavaRTCAudioDeviceObserver audioDeviceObserver);

    public abstract boolean isSpeakerphoneOn();

    public abstract int setSpeakerphoneOn(boolean on);

    public abstract void setVideoFrameFilter(IVideoFrameFilter videoFrameFilter);

    public abstract int setAudioFrameFilter(IAudioFrameFilter audioFrameFilter);

    public abstract int setRecordingAudioFrameParameters(RTCAudioFrameRequestFormat requestFormat);

    public abstract int setPlaybackAudioFrameParameters(RTCAudioFrameRequestFormat requestFormat);

    public abstract int takeSnapshot(long uid);

    /**
     * Returns a long, the same type the other mix-task methods take as task_id; the boolean flags
     * choose looping and local playback, and the two ints set send and local volume.
     */
    public abstract long createAudioMixTask(int task_type, String file_path, boolean loop, int send_volume, boolean play_back, int local_volume);

    public abstract int addMixTask(long task_id);

    public abstract int removeMixTask(long task_id);

    public abstract int removeMixTaskAll();

    public abstract int pauseMixTask(long task_id);

    public abstract int resumeMixTask(long task_id);

    public abstract int seekMixTask(long task_id, long timestamp);

    public abstract int getMixSendVolume(long task_id);

    public abstract int setMixSendVolume(long task_id, int volume);

    public abstract int getMixPlayVolume(long task_id);

    public abstract int setMixPlayVolume(long task_id, int volume);

    public abstract long getMixDuration(long task_id);

    public abstract long getMixCurrentTimestamp(long task_id);

}
