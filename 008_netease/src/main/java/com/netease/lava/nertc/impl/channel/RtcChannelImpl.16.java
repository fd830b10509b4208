/*
 * Controls one channel's local audio, camera and screen publishing, and its remote audio and video
 * subscriptions, on top of an ILavaRtcEngine. The public-facing start/stop methods check for a
 * missing engine, the audience role and the per-stream flags kept in RtcUserInfo, then call the
 * matching *Internal method. That method calls the engine and commits a FunctionEvent through the
 * plugin manager. The flags in mUserSelf and mUserSparseArray decide whether engine calls happen
 * at all. RtcChannelManager is shared state that records which channel owns the camera and the
 * screen capture. Outer methods translate engine results with engineCodeToRtcCode, while internal
 * ones return raw engine codes.
 */
package com.netease.lava.nertc.impl.channel;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.device.AudioErrorCodeEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.video.VideoViewActionListener;
import com.netease.lava.webrtc.HardwareVideoEncoder;

public class RtcChannelImpl extends NERtcChannel
        implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCStatsReportCallback
        , LastmileProbeStateObserver, VideoViewActionListener, APIStatusMark.APIStatusListener {

    /**
     * Prefix for every Trace log line written by this channel.
     */
    private String TAG = "RtcChannelImpl";

    /**
     * Engine work contrller
     */
    private ILavaRtcEngine mRtcEngine;

    /**
     * channel state
     */
    private volatile int mStatus = 1;

    /**
     * 自动订阅标志
     */
    private Boolean mAutoSubscribeAllAudio = null;

    /**
     * Is front video
     */
    private boolean mFrontCamera = true;

    /**
     * local user info
     */
    public final RtcUserInfo mUserSelf = new RtcUserInfo();

    /**
     * Remote users keyed by user id. tryReSubscribeVideo does nothing for an id that is not
     * present here.
     */
    private final LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();


    /**
     * Supplies the auto-publish and auto-subscribe defaults that the publish and subscribe
     * decisions fall back to.
     */
    private RtcConfigParam mConfigParam;

    /**
     * Shared across channels: tells whether a stream uses external video, and records the channel
     * that holds the camera or the screen capture.
     */
    private final RtcChannelManager mRtcChannelManager;

    private final PluginManager mPluginManager;
    /**
     * One-shot flag handed to the engine's startVideo. It is reset to false after every
     * startLocalVideoInternal call that reaches startVideo.
     */
    private boolean enableMainVideoBeforeJoin = false;
    /**
     * Returns 30005 when there is no engine, and 0 without doing anything when this audio type is
     * already started or the user is an audience member. Publishing is enabled if it was enabled
     * before or auto-publish is configured; for example, isLocalAudioPublished false with
     * isAutoPublishAudio true gives enableAudioPub true.
     */
    private int startLocalAudio(int audioType) {
        Trace.i(TAG, "startLocalAudio , type: " + audioType);
        if (mRtcEngine == null) {
            Trace.e(TAG, "startLocalAudio failed rtcEngine is null");
            return 30005;
        }

        RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, audioType);
        if (audioInfo.isAudioStarted) {
            Trace.w(TAG, "startLocalAudio cancel because has already startAudio");
            return 0;
        }

        if (isAudience()) {
            Trace.w(TAG, "startLocalAudio cancel because is audience");
            return 0;
        }

        boolean enableAudioPub = audioInfo.isLocalAudioPublished || mConfigParam.isAutoPublishAudio;
        int ret = startLocalAudioInternal(audioType, enableAudioPub, "startLocalAudio");
        // The started flag follows the result, so a failed start can be retried. The published
        // flag changes only on success, so a failure keeps the earlier choice.
        audioInfo.isAudioStarted = (ret == 0);
        if (ret == 0) {
            audioInfo.isLocalAudioPublished = enableAudioPub;

        }
        // Runs whatever the result, reapplying a stored mute so a muted user stays muted once
        // audio runs again.
        tryMuteAudioInternal(audioType);
        return engineCodeToRtcCode(ret);
    }

    /**
     * Does not touch AudioInfo flags; callers update them. It returns raw engine codes: -1 with no
     * engine, 403 for an audience member.
     */
    public int startLocalAudioInternal(int audioType, boolean enablePub, String reason) {
        if (mRtcEngine == null) {
            return -1;
        }

        if (isAudience()) {
            Trace.w(TAG, "startLocalAudioInternal err because is audience");
            return 403;
        }

        int ret = mRtcEngine.startAudio(getChannelId(), audioType,
                3,
                enablePub);
        if (ret != 0) {
            Trace.e(TAG, "startLocalAudio failed , ret : " + ret);
        }

        // Only audio type 0 refreshes the record flag, and only when the engine started it.
        if (audioType == 0 && ret == 0) {
            updateAudioRecordFlag();
        }

        // no audio record permission
        if (ret == -11) {
            // The engine's -11 becomes error 40000, which is sent both to the plugin manager and
            // to onError. ret itself is still returned unchanged.
            int errorCode = 40000;
            mPluginManager.reportEvent(new AudioErrorCodeEvent(errorCode, "start audio but no permission"));
            onError(errorCode, false);
        }

        // Committed for every attempt, failed ones included. Type 0 is tagged as plain audio and
        // any other type as pub/sub audio, and the reason names the caller.
        FunctionEvent.commit(audioType == 0 ? FunctionEvent.FUNCTION_AUDIO : FunctionEvent.FUNCTION_PUB_SUB_AUDIO, true, "ret: " + ret + " , reason: " + reason, mPluginManager);
        return ret;
    }

    /**
     * Calls the engine only when the stored mute flag is set, and returns 0 otherwise. The engine
     * result is returned untranslated.
     */
    public int tryMuteAudioInternal(int streamType) {
        if (mRtcEngine == null) {
            return 30005;
        }

        int ret = 0;
        RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, streamType);
        if (audioInfo.isAudioMuted) {
            ret = mRtcEngine.muteAudio(getChannelId(), streamType);
            Trace.i(TAG, "muteAudio , ret : " + ret);
        }

        return ret;
    }


    /**
     * Stops only a started stream and returns 0 otherwise. The flag is cleared before the engine
     * call, so it stays false even if the engine stop fails.
     */
    private int stopLocalAudio(int audioType) {
        Trace.i(TAG, "stopLocalAudio , type:" + audioType);
        if (mRtcEngine == null) {
            Trace.e(TAG, "stopLocalAudio failed rtcEngine is null");
            return 30005;
        }

        RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, audioType);
        int ret = 0;
        if (audioInfo.isAudioStarted) {
            audioInfo.isAudioStarted = false;
            ret = engineCodeToRtcCode(stopLocalAudioInternal(audioType, "stopLocalAudio"));
        }
        return ret;
    }

    /**
     * Unlike the start path, there is no audience check here. The record flag is refreshed only
     * for type 0 on success.
     */
    public int stopLocalAudioInternal(int audioType, String reason) {
        if (mRtcEngine == null) {
            return -1;
        }

        int ret = mRtcEngine.stopAudio(getChannelId(), audioType,
                3);
        if (audioType == 0 && ret == 0) {
            updateAudioRecordFlag();
        }

        FunctionEvent.commit(audioType == 0 ? FunctionEvent.FUNCTION_AUDIO : FunctionEvent.FUNCTION_PUB_SUB_AUDIO, false, "ret: " + ret + " , reason: " + reason, mPluginManager);
        return ret;
    }

    /**
     * A sourceID of "screen-share-default" selects the screen info, and any other value selects
     * the main video info. It returns 0 without subscribing when the remote video is not started,
     * or when the user unsubscribed manually and forceSub is false. Otherwise it subscribes if
     * already subscribed, if auto-subscribe is configured, or if forced.
     */
    private int subscribeVideoInner(RtcUserInfo userInfo, String sourceID, int subProfile, boolean forceSub,
                                    NERtcVideoStreamType streamType) {
        if (mRtcEngine == null) {
            Trace.e(TAG, "subscribeVideoInner error, but engine is null");
            return 30005;
        }

        if (userInfo == null) {
            Trace.e(TAG, "subscribeVideoInner error,user info is null");
            return 30105;
        }

        int ret = 0;
        boolean isSubStream = "screen-share-default".equals(sourceID);
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo, isSubStream ? "screen-share-default" : "video-default");

        if (!videoInfo.isVideoStarted) {
            Trace.w(TAG, "subscribeVideoInner warning, but user video is not started");
            return ret;
        }

        if (videoInfo.isVideoManualUnSub && !forceSub) {
            Trace.w(TAG, "subscribeVideoInner warring, but user manual un sub");
            return ret;
        }

        boolean needSubscribe = videoInfo.isVideoSubscribed ||
                (mConfigParam.mAutoSubscribeVideo || forceSub);
        if (!needSubscribe) {
            return ret;
        }

        long userID = userInfo.userId;

        //如果二次调用subVideo，将原有的remote-render 重置
        if (videoInfo.isVideoSubscribed) {
            mRtcEngine.unsubscribeVideo(userID, videoInfo.sourceId, getChannelId());
        }

        // Marked subscribed before the engine call, so the flag stays true even if subscribeVideo
        // fails. A later call then unsubscribes first.
        videoInfo.isVideoSubscribed = true;
        videoInfo.subProfile = subProfile;
        // Uses the stored videoInfo.sourceId, not the sourceID argument, for the engine call.
        ret = mRtcEngine.subscribeVideo(userID, videoInfo.subProfile, videoInfo.sourceId, getChannelId());
        Trace.i(TAG, "subscribeVideoInner : " + userID + " sdk subscribeVideo profile: " + subProfile + " sourceID: " + sourceID + ", ret: " + ret);

        // The render is reinitialized and attached after every subscribe. Without a render the
        // subscription stands but only a warning is logged.
        IVideoRender render = videoInfo.videoRender;
        if (render != null) {
            initRender(userID, render, videoInfo.videoType);
            mRtcEngine.setRemoteVideoRender(render, userID, videoInfo.sourceId, getChannelId());
        } else {
            Trace.w(TAG, "subscribeVideoInner\uFF0C but not render is null , uid :  " + userID);
        }
        return engineCodeToRtcCode(ret);
    }

    /**
     * Calls the engine only for a subscribed stream, passing the sourceID argument. With
     * updateFlag false, isVideoSubscribed stays true, so a later subscribeVideoInner or
     * tryReSubscribeVideo subscribes again.
     */
    private int unsubscribeVideoInner(RtcUserInfo rtcUserInfo, String sourceID, boolean updateFlag, NERtcVideoStreamType streamType) {

        if (mRtcEngine == null) {
            return 30005;
        }

        if (rtcUserInfo == null) {
            return 30105;
        }

        int ret = 0;
        boolean isSubStream = "screen-share-default".equals(sourceID);
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(rtcUserInfo, isSubStream ? "screen-share-default" : "video-default");
        if (videoInfo.isVideoSubscribed) {
            ret = mRtcEngine.unsubscribeVideo(rtcUserInfo.userId, sourceID, getChannelId());
        }

        // The shown image is cleared whether or not an engine unsubscribe happened.
        if (videoInfo.videoRender instanceof NERtcVideoView) {
            ((NERtcVideoView) videoInfo.videoRender).mVideoView.clearImage();
        }

        if (updateFlag) {
            videoInfo.isVideoSubscribed = false;
        }
        return engineCodeToRtcCode(ret);
    }

    /**
     * Returns 30005 for a missing engine or a null audioInfo. It returns 0 without action when the
     * remote audio is not started or aslEnable is set. Example: with mAutoSubscribeAllAudio false,
     * forceSub false and isAudioSubscribed false, nothing is subscribed even if the config enables
     * auto-subscribe.
     */
    private int subscribeAudioInner(long userId, RtcUserInfo.AudioInfo audioInfo, boolean forceSub) {
        if (mRtcEngine == null || audioInfo == null) {
            return 30005;
        }

        if (!audioInfo.isAudioStarted) {
            return 0;
        }

        if (audioInfo.aslEnable) {
            return 0;
        }

        int ret = 0;
        boolean needSubscribe;
        if (mAutoSubscribeAllAudio != null) {
            needSubscribe = mAutoSubscribeAllAudio || forceSub || audioInfo.isAudioSubscribed;
        } else {
            needSubscribe = mConfigParam.isAutoSubscribeAudio || forceSub || audioInfo.isAudioSubscribed;

        }


        if (needSubscribe) {
            ret = mRtcEngine.subscribeAudio(userId, getChannelId(), audioInfo.audioType);
            // The subscribed flag is set whatever the engine returned.
            audioInfo.isAudioSubscribed = true;
        }

        return engineCodeToRtcCode(ret);
    }

    private int unsubscribeAudioInner(long userId, RtcUserInfo.AudioInfo audioInfo, boolean updateFlag) {

        if (mRtcEngine == null || audioInfo == null) {
            return 30005;
        }

        int ret = 0;
        if (audioInfo.isAudioSubscribed) {
            ret = mRtcEngine.unsubscribeAudio(userId, getChannelId(), audioInfo.audioType);
        }

        // Cleared only when asked and the engine succeeded, so a failed unsubscribe keeps the
        // flag. The video path clears its flag regardless.
        if (updateFlag && ret == 0) {
            audioInfo.isAudioSubscribed = false;
        }
        return engineCodeToRtcCode(ret);
    }

    /**
     * Main maps to "video-default" and every other type to the screen info. Unlike audio, an
     * already-started stream returns 30005 instead of 0. An audience member is only marked
     * started, with no engine call.
     */
    private int startLocalVideo(NERtcVideoStreamType streamType) {
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
        Trace.i(TAG, "startLocalVideo profile: " + videoInfo.pubProfile + " frontCamera: " + mFrontCamera);
        if (mRtcEngine == null) {
            Trace.e(TAG, "startLocalVideo failed rtcEngine is null");
            return 30005;
        }

        if (videoInfo.isVideoStarted) {
            Trace.w(TAG, "startLocalVideo cancel because has already startVideo or screen record.");
            return 30005;
        }

        if (isAudience()) {
            Trace.w(TAG, "startLocalVideo cancel because is audience");
            videoInfo.isVideoStarted = true;
            return 0;
        }

        // A camera-based start is refused with 30027 while any channel, this one included, is
        // registered as the camera channel.
        if (!mRtcChannelManager.isExternalVideoEnabled(streamType) && mRtcChannelManager.getCameraChannel() != null) {
            Trace.w(TAG, "start local video failed , because camera is occupied.");
            return 30027;
        }

        int ret = 0;
        //check if fail over
        if (mStatus == 5) {
            Trace.w(TAG, "startLocalVideo but is fail over so cache it!");
            // During fail over only the flag is set, and ret stays 0.
            videoInfo.isVideoStarted = true;
        } else {
            // A running preview of the same stream is stopped first: preview index 0 is main and 1
            // is sub.
            if (mUserSelf.isVideoPreview && streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain) {
                mRtcEngine.stopPreview(0);
                mUserSelf.isVideoPreview = false;
            }

            if (mUserSelf.isSubVideoPreview && streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub) {
                mRtcEngine.stopPreview(1);
                mUserSelf.isSubVideoPreview = false;
            }

            ret = startLocalVideoInternal("startLocalVideo", streamType);
            videoInfo.isVideoStarted = ret == 0;
            if (videoInfo.isVideoStarted) {
                Trace.i(TAG, "startLocalVideo success");
            } else {
                Trace.e(TAG, "startLocalVideo failed");
                // A failed start is reported through onError with 50001.
                onError(50001, true);
            }

            // Both calls run after success and after failure. saveCameraChannelState itself
            // ignores failures.
            saveCameraChannelState(ret, streamType);
            tryMuteVideoInternal(streamType);
        }

        return engineCodeToRtcCode(ret);
    }

    /**
     * Save camera channel running state
     */
    private void saveCameraChannelState(int result, NERtcVideoStreamType streamType) {
        // Only a successful camera (non-external) start claims the camera: it restores camera
        // parameters, registers this channel with the manager and records which stream runs it.
        boolean isCameraChannel = result == 0 && !mRtcChannelManager.isExternalVideoEnabled(streamType);
        if (isCameraChannel == false) return;
        recoverCameraParam();
        mRtcChannelManager.setCameraChannel(this);
        mUserSelf.cameraRunChannel = streamType;
    }

    /**
     * Returns -1 with no engine and 403 for an audience member. The render is initialized and
     * attached before the start: main goes to the local render and sub to the screen-cast render.
     * An external capturer is created when the stream uses external video.
     */
    private int startLocalVideoInternal(String reason, NERtcVideoStreamType streamType) {
        if (mRtcEngine == null) {
            return -1;
        }

        if (isAudience()) {
            Trace.w(TAG, "startLocalVideoInternal cancel because is audience");
            return 403;
        }

        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");

        initRender(mUserSelf.userId, videoInfo.videoRender, videoInfo.videoType);
        if (streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain) {
            mRtcEngine.setLocalVideoRender(videoInfo.videoRender);
        } else {
            mRtcEngine.setScreenCastRender(videoInfo.videoRender);
        }

        if (mRtcChannelManager.isExternalVideoEnabled(streamType)) {
            mRtcChannelManager.createExternalCapturerIfNeeded(streamType);
        }

        // The colour format is set only when a video config exists. The encoder config uses index
        // 0 for main and 1 otherwise.
        if (videoInfo.videoConfig != null) {
            mRtcEngine.setVideoColorFormat(Compat.adaptInt(CompatibleKey.KEY_VIDEO_COLOR_FORMAT, videoInfo.videoConfig.colorFormat));
        }
        mRtcEngine.setVideoConfig(getVideoEncodeConfigure(streamType), getChannelId(), streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? 0 : 1);
        // The stored mute flag is passed in, so a muted stream starts muted. The stream index is 1
        // for sub and 0 otherwise.
        int ret = mRtcEngine.startVideo(mFrontCamera, getChannelId(), videoInfo.isVideoMuted, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub ? 1 : 0, enableMainVideoBeforeJoin);
        enableMainVideoBeforeJoin = false;

        // Committed whether or not the start succeeded, together with the current publish profile.
        FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, true, "pubProfile: " + videoInfo.pubProfile + " , pubRet: " + ret + " , reason:" + reason, mPluginManager);
        return ret;
    }

    private int stopLocalVideo(NERtcVideoStreamType streamType) {
        Trace.i(TAG, "stopLocalVideo");
        if (mRtcEngine == null) {
            Trace.e(TAG, "stopLocalVideo failed rtcEngine is null");
            return 30005;
        }

        // The sub stream cannot be stopped here, and gets 30005, while any channel is registered
        // as the screen channel.
        if (streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub && mRtcChannelManager.getScreenChannel() != null) {
            Trace.w(TAG, "stopLocalVideo failed because screen record is running.");
            return 30005;
        }

        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
        boolean pendingToStop = false;
        // The flag is cleared before stopping, and the engine is called only if the stream had
        // been started.
        if (videoInfo.isVideoStarted) {
            videoInfo.isVideoStarted = false;
            pendingToStop = true;
        }

        int ret = 0;
        if (pendingToStop) {
            ret = engineCodeToRtcCode(stopLocalVideoInternal("stopLocalVideo", streamType));
            // For camera streams, once the engine reports no open camera, the manager resets the
            // run stream to main and drops the camera owner. If a camera is still open, ownership
            // is kept.
            if (!mRtcChannelManager.isExternalVideoEnabled(streamType)) {
                if (mRtcEngine.getCamera() == null) {
                    mRtcChannelManager.setCameraRunChannel(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
                    mRtcChannelManager.setCameraChannel(null);
                }
            }
        }
        return ret;
    }

    /**
     * An external capturer is released before the engine stop. Index 0 is main and 1 otherwise,
     * and the event is committed for every call.
     */
    private int stopLocalVideoInternal(String reason, NERtcVideoStreamType streamType) {
        if (mRtcEngine == null) {
            return -1;
        }

        if (mRtcChannelManager.isExternalVideoEnabled(streamType)) {
            mRtcChannelManager.releaseExternalCapturerIfNeeded(streamType);
        }

        int ret = mRtcEngine.stopVideo(getChannelId(), streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? 0 : 1);
        FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, false, "ret: " + ret + " , reason: " + reason, mPluginManager);
        return ret;
    }

    /**
     * For a known remote user, each subscribed main or screen stream is unsubscribed and then
     * subscribed again with its stored profile, and its render is reattached. Results are ignored
     * and no flags change.
     */
    private void tryReSubscribeVideo(long userID) {
        RtcUserInfo rtcUserInfo = mUserSparseArray.get(userID);
        if (rtcUserInfo == null || mRtcEngine == null) {
            return;
        }

        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(rtcUserInfo, "video-default");
        if (videoInfo.isVideoSubscribed) {
            mRtcEngine.unsubscribeVideo(userID, videoInfo.sourceId, getChannelId());
            mRtcEngine.subscribeVideo(userID, videoInfo.subProfile, videoInfo.sourceId, getChannelId());
            IVideoRender render = videoInfo.videoRender;
            if (render != null) {
                initRender(userID, render, videoInfo.videoType);
                mRtcEngine.setRemoteVideoRender(render, userID, videoInfo.sourceId, getChannelId());
            }
        }

        //re sub screen
        RtcUserInfo.VideoInfo screenInfo = getVideoInfo(rtcUserInfo, "screen-share-default");
        if (screenInfo.isVideoSubscribed) {
            mRtcEngine.unsubscribeVideo(userID, screenInfo.sourceId, getChannelId());
            mRtcEngine.subscribeVideo(userID, screenInfo.subProfile, screenInfo.sourceId, getChannelId());
            IVideoRender render = screenInfo.videoRender;
            if (render != null) {
                initRender(userID, render, screenInfo.videoType);
                mRtcEngine.setRemoteVideoRender(render, userID, screenInfo.sourceId, getChannelId());
            }
        }
    }

    /**
     * Only the internal stops run, so every isVideoStarted flag stays true and still records what
     * was running.
     */
    private void stopVideoForReconnect() {
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        if (videoInfo.isVideoStarted) {
            stopLocalVideoInternal("stopVideoForReconnect", NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        }

        RtcUserInfo.VideoInfo screenInfo = getVideoInfo(mUserSelf, "screen-share-default");
        if (screenInfo.isVideoStarted) {
            stopLocalScreenInternal("stopVideoForReconnect");
        }
    }

    /**
     * Returns -1 with no engine, -3 if any argument is null, and 403 for an audience member. The
     * screen-cast render is attached before the capture starts.
     */
    private int startLocalScreenInternal(NERtcScreenConfig screenConfig,
                                         Intent data, MediaProjection.Callback callback, String reason) {
        if (mRtcEngine == null) {
            return -1;
        }

        if (screenConfig == null || data == null || callback == null) {
            Trace.e(TAG, "startLocalScreenInternal failed , kErrorInvalidParam ");
            return -3;
        }

        if (isAudience()) {
            Trace.w(TAG, "startLocalScreenInternal cancel because is audience");
            return 403;
        }

        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "screen-share-default");
        initRender(mUserSelf.userId, videoInfo.videoRender, videoInfo.videoType);
        mRtcEngine.setScreenCastRender(videoInfo.videoRender);
        int ret = mRtcEngine.startScreenCast(getScreenEncoderConfigure(screenConfig), data, callback, getChannelId());
        // On success this channel becomes the screen channel and the encoder is switched to screen
        // cast. Both the max and the publish profile take the config's profile. The config, intent
        // and callback are kept on the video info, and mirroring is turned off.
        if (ret == 0) {
            mRtcChannelManager.setScreenChannel(this);
            HardwareVideoEncoder.setScreenCast(true);

            //update video info
            videoInfo.isVideoStarted = true;
            videoInfo.isScreenStarted = true;
            videoInfo.maxProfile = screenConfig.videoProfile;
            videoInfo.pubProfile = screenConfig.videoProfile;

            videoInfo.screenConfig = screenConfig;
            videoInfo.screenIntent = data;
            videoInfo.screenCallback = callback;
            if (videoInfo.videoRender != null) {
                videoInfo.videoRender.setMirror(false);
            }
            Trace.i(TAG, "startLocalScreenInternal success");
        } else {
            Trace.e(TAG, "startLocalScreenInternal failed");
        }

        // Committed on failure too. In that case pubProfile still holds its previous value,
        // because the info is only updated on success.
        FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, true, "screen , pubProfile: " + videoInfo.pubProfile + " , pubRet: "
                + ret + ", reason: " + reason, mPluginManager);
        return ret;
    }



}
