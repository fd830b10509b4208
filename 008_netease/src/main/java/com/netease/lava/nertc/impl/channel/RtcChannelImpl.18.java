/*
 * Bridges a low-level RTC engine to the app's callbacks for one channel, and keeps per-user media
 * state for the local user (mUserSelf) and for remote users (mUserSparseArray). After a join,
 * publishMediaAuto stops previews and then restarts local camera, screen or sub video and audio.
 * What it starts follows the join config and the start flags remembered in each VideoInfo or
 * AudioInfo. It records which channel owns the camera and each video stream in RtcChannelManager.
 * Connection, media-right and error events go to the UI thread, and each goes to exactly one
 * listener: an NERtcCallbackEx main callback if there is one, otherwise the channel callback.
 * Renders are initialised and released on the UI thread, and the lookup helpers create missing
 * state entries on demand.
 */
package com.netease.lava.nertc.impl.channel;
import android.os.Looper;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.NERtcImpl;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.video.VideoViewActionListener;
import com.netease.lava.video.render.ILavaVideoRender;
import com.netease.lava.webrtc.RendererCommon;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RtcChannelImpl extends NERtcChannel implements
        ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCStatsReportCallback, LastmileProbeStateObserver, VideoViewActionListener, APIStatusMark.APIStatusListener {

    private String TAG = "RtcChannelImpl";
    private ILavaRtcEngine mRtcEngine;

    private NERtcCallback mMainCallback;
    private NERtcChannelCallback mChannelCallback;
    private boolean mLocalVideoStartedByJoin3 = false; // joinwithVideo(join3)调用后， 内部会自动开启摄像头
    /**
     * Compared with the Compat value read in publishMediaAuto; only when that value equals this
     * and join3 already started the camera is the explicit video start skipped.
     */
    private int JOIN3_WITH_VIDEO_PUB = 4; // join3With pub video
    /**
     * Volatile so that the value written by postConnectStateChange on the calling thread is
     * visible to readers on other threads.
     */
    private volatile int mCallbackStatus; // 最近一次回调的连接状态
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();

    private boolean mFrontCamera = true; // 启动默认为前置摄像头


    public final RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Keyed by remote uid; the local user is not stored here, which is why findVideoInfo falls
     * back to mUserSelf.
     */
    private final LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>(); // 用户map结构
    /**
     * Cover info per video stream type, created lazily by getCoverInfo; clearAllUsers leaves this
     * map untouched.
     */
    private final Map<NERtcVideoStreamType, RtcUserInfo.CoverInfo> reCoverInfo = new HashMap<>();

    private RtcConfigParam mConfigParam; // join时的配置参数
    private final RtcChannelManager mRtcChannelManager;
    private final PluginManager mPluginManager;


    /**
     * 视频渲染回调
     */
    private class NERtcRendererEvents implements RendererCommon.RendererEvents {
        private RtcUserInfo.VideoInfo videoInfo;
        private final long uid;
        private final int videoType;


        public NERtcRendererEvents(long uid, int videoType) {
            this.uid = uid;
            this.videoType = videoType;
        }

        @Override
        public void onFirstFrameRendered() {

        }

        @Override
        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

        }

        @Override
        public void onRendererFps(int fps) {
            if (videoInfo == null) {
                videoInfo = findVideoInfo(uid, videoType);
            }
            if (videoInfo != null) {
                // Frames actually rendered per second, as opposed to toRenderFps below, which is
                // the rate of frames received for rendering.
                videoInfo.renderFps = fps;
            }
        }

        @Override
        public void onReceivedFps(int fps) {
            if (videoInfo == null) {
                videoInfo = findVideoInfo(uid, videoType);
            }
            if (videoInfo != null) {
                videoInfo.toRenderFps = fps;
            }
        }
    }


    /**
     * Must run after the role and mConfigParam are set, since both decide what gets started. Order
     * matters: previews are stopped and camera ownership dropped first, audience returns early,
     * then video, screen or sub video, main and sub audio are started, and mute states are
     * reapplied last.
     */
    private void publishMediaAuto(String from) {
        // 如果自身处于预览状态, 加入前停止预览
        final RtcUserInfo.VideoInfo selfVideoInfo = getVideoInfo(mUserSelf, "video-default");
        if (mUserSelf.isVideoPreview) {
            // The main preview is stopped only when this step will not start video itself;
            // otherwise capture keeps running into the published stream.
            final boolean hasStartVideoByJoin = !isAudience() && (mConfigParam.isAutoStartVideo || selfVideoInfo.isVideoStarted);
            if (!hasStartVideoByJoin) {
                mRtcEngine.stopPreview(0);
            }
            mUserSelf.isVideoPreview = false;
        }


        if (mUserSelf.isSubVideoPreview) {
            mRtcEngine.stopPreview(1);
            mUserSelf.isSubVideoPreview = false;
        }
        // 解除外部采集
        releaseExternalCapturer();
        // Ownership is dropped before restarting; saveCameraChannelState below records the outcome
        // of the new start attempt.
        if (mRtcChannelManager.getCameraChannel() == this) {
            mRtcChannelManager.setCameraChannel(null);
        }
        // 观众角色不发布媒体数据
        if (isAudience()) {
            Trace.w(TAG, from + " publishMediaAuto , but user setting role is audience ");
            return;
        }

        if (mConfigParam.isAutoStartVideo || selfVideoInfo.isVideoStarted) {

            // Stays 0 when the compat key is absent, which always takes the explicit start branch.
            int JoinEnv =0;
            if (Compat.contains(CompatibleKey.JOIN3_ENABLE)) {
                JoinEnv = Compat.adaptInt(CompatibleKey.JOIN3_ENABLE, 0);
            }

            int start_video_ret = -1;

            // Example: join3 started the camera and JoinEnv is 4, so start_video_ret becomes 0
            // without another start call. JoinEnv 0 with the same flag calls
            // startLocalVideoInternal instead.
            if ((mLocalVideoStartedByJoin3) && (JoinEnv == JOIN3_WITH_VIDEO_PUB)) {
                    if (mLocalVideoStartedByJoin3) {
                        start_video_ret = 0;
                    }
            } else {
                Trace.i(TAG, from + " sdk startVideo profile: " + selfVideoInfo.pubProfile
                        + " frontCamera: " + mFrontCamera);
                    start_video_ret = startLocalVideoInternal("publishMediaAuto#" + from, NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
            }
            // A failed start clears the flag, so a later publish restarts video only if
            // isAutoStartVideo is set.
            selfVideoInfo.isVideoStarted = (start_video_ret == 0);
            recoverCameraParam();

            saveCameraChannelState(start_video_ret, NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
            // The main video slot points at this channel only after a successful start, otherwise
            // it is cleared.
            mRtcChannelManager.setVideoChannel(NERtcVideoStreamType.kNERtcVideoStreamTypeMain, start_video_ret == 0 ? this : null);
            // Reset so the join3 shortcut applies to a single publish only.
            mLocalVideoStartedByJoin3 = false;
        }

        final RtcUserInfo.VideoInfo screenInfo = getVideoInfo(mUserSelf, "screen-share-default");
        if (screenInfo.isVideoStarted) {
            // With a screen channel registered, the stored screen config, intent and callback are
            // replayed; otherwise the share is restarted as this channel's sub video stream.
            if (null != mRtcChannelManager.getScreenChannel()) {
                Trace.i(TAG, from + " sdk startScreen profile: " + selfVideoInfo.pubProfile);
                screenInfo.isVideoStarted = startLocalScreenInternal(screenInfo.screenConfig, screenInfo.screenIntent, screenInfo.screenCallback, "publishMediaAuto#" + from) == 0;
            } else {
                int ret = startLocalVideoInternal("publishMediaAuto#" + from, NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
                saveCameraChannelState(ret, NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
                mRtcChannelManager.setVideoChannel(NERtcVideoStreamType.kNERtcVideoStreamTypeSub, ret == 0 ? this : null);
            }
        }

        // 音频类数据根据设置进行发布
        final RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, 0);
        if (mConfigParam.isAutoStartMainAudio || audioInfo.isAudioStarted) {
            Trace.i(TAG, from + " sdk startAudio");
            // The published flag is kept from a previous session, and it is only updated when the
            // start succeeds, so a failure keeps the earlier intent.
            final boolean needToPub = mConfigParam.isAutoPublishAudio || audioInfo.isLocalAudioPublished;
            audioInfo.isAudioStarted = (startLocalAudioInternal(0, needToPub, "publishMediaAuto#" + from) == 0);
            if (audioInfo.isAudioStarted) {
                audioInfo.isLocalAudioPublished = needToPub;
            }
        }
        final RtcUserInfo.AudioInfo subAudioInfo = getAudioInfo(mUserSelf, 1);
        if (mConfigParam.isAutoStartSubAudio || subAudioInfo.isAudioStarted) {
            Trace.i(TAG, from + " sdk startAudio sub type");
            // Always published, matching the default that getAudioInfo gives audio type 1.
            subAudioInfo.isAudioStarted = (startLocalAudioInternal(1, true, "publishMediaAuto#" + from) == 0);
        }

        // Runs after every start attempt, for both audio types and both video stream types, so the
        // stored mute state covers streams that were just restarted.
        tryMuteAudioInternal(0);
        tryMuteAudioInternal(1);
        tryMuteVideoInternal(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        tryMuteVideoInternal(NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
    }


    /**
     * 连接状态变更回调
     *
     * @param connectionStateCode 连接状态码
     * @param errorCode           连接状态变更原因
     */
    private void postConnectStateChange(int connectionStateCode, int errorCode) {
        // Stored before posting, so it holds the latest state even while the UI callback is still
        // queued.
        mCallbackStatus = connectionStateCode;

        ThreadUtils.runOnUiThread(() -> {
            // 优先使用ex的接口回调
            final NERtcCallbackEx exCallback = getMainCallbackEx();
            // Nothing is logged when no listener exists.
            if (exCallback == null && mChannelCallback == null) {
                return;
            }
            String logConnectionStateCode;
            // The names are for logging only; unknown values still reach the callback. Example:
            // state 3 with reason 6 logs "Connected(3)" and "JoinSucceed(6)", and state 9 logs
            // "UnKnown(9)".
            switch (connectionStateCode) {
                case 1:
                    logConnectionStateCode = "Disconnected";
                    break;
                case 2:
                    logConnectionStateCode = "Connecting";
                    break;
                case 3:
                    logConnectionStateCode = "Connected";
                    break;
                case 4:
                    logConnectionStateCode = "Reconnecting";
                    break;
                case 5:
                    logConnectionStateCode = "Failed";
                    break;
                default:
                    logConnectionStateCode = "UnKnown";
                    break;
            }
            logConnectionStateCode += "(" + connectionStateCode + ")";
            String logErrorCode;
            switch (errorCode) {
                case 1:
                    logErrorCode = "LeaveChannel";
                    break;
                case 2:
                    logErrorCode = "ChannelClosed";
                    break;
                case 3:
                    logErrorCode = "ServerKicked";
                    break;
                case 4:
                    logErrorCode = "TimeOut";
                    break;
                case 5:
                    logErrorCode = "JoinChannel";
                    break;
                case 6:
                    logErrorCode = "JoinSucceed";
                    break;
                case 7:
                    logErrorCode = "ReJoinSucceed";
                    break;
                case 8:
                    logErrorCode = "MediaConnectionDisconnected";
                    break;
                case 9:
                    logErrorCode = "SignalDisconnected";
                    break;
                case 10:
                    logErrorCode = "RequestChannelFailed";
                    break;
                case 11:
                    logErrorCode = "JoinChannelFailed";
                    break;
                case 12:
                    logErrorCode = "ReDispatch";
                    break;
                case 13:
                    logErrorCode = "cloudProxy";
                    break;
                default:
                    logErrorCode = "UnKnown";
                    break;
            }
            logErrorCode += "(" + errorCode + ")";
            Trace.i(TAG, "call onConnectionStateChanged state: " + logConnectionStateCode + " reason: " + logErrorCode);
            // Exactly one listener receives the event; the channel callback is used only when the
            // main callback is missing or not the Ex type.
            if (exCallback != null) {
                exCallback.onConnectionStateChanged(connectionStateCode, errorCode);
            } else if (mChannelCallback != null) {
                mChannelCallback.onConnectionStateChanged(connectionStateCode, errorCode);
            }
        });
    }

    /**
     * Uses the same listener priority as postConnectStateChange, posted through postOnUI.
     */
    private void postOnMediaRightChange(boolean audioBan, boolean videoBan) {
        postOnUI(() -> {
            // 优先使用ex的接口回调
            final NERtcCallbackEx exCallback = getMainCallbackEx();
            if (exCallback != null) {
                exCallback.onMediaRightChange(audioBan, videoBan);
            } else if (mChannelCallback != null) {
                mChannelCallback.onMediaRightChange(audioBan, videoBan);
            }
        });
    }

    private void onError(int errorCode, boolean needUpload) {
        if (needUpload) {
            // The error is committed to the function report before being posted, so reporting does
            // not depend on a listener being present.
            FunctionEvent.commit(FunctionEvent.FUNCTION_ON_ERROR, true, String.valueOf(errorCode), mPluginManager);
        }
        postOnUI(() -> {
            // 优先使用ex的接口回调
            final NERtcCallbackEx exCallback = getMainCallbackEx();
            if (exCallback != null) {
                exCallback.onError(errorCode);
            } else if (mChannelCallback != null) {
                mChannelCallback.onError(errorCode);
            }
        });
    }

    /**
     * Returns null both when no main callback is set and when it is only a plain NERtcCallback.
     */
    private NERtcCallbackEx getMainCallbackEx() {
        return (mMainCallback instanceof NERtcCallbackEx) ? (NERtcCallbackEx) mMainCallback : null;
    }

    /**
     * 清除所有的用户信息
     *
     * @param needClearSelf 是否清楚本地用户信息
     */
    private void clearAllUsers(boolean needClearSelf) {
        Trace.i(TAG, "clearAllUsers , clear self : " + needClearSelf);
        if (needClearSelf) {
            final String channelName = mUserSelf.channelName;
            final long uid = mUserSelf.userId;
            clearUser(mUserSelf, true);
            mUserSelf.channelName = channelName;
            mUserSelf.userId = NERtcImpl.checkUid(uid);
            mUserSelf.remoteHighPriorityUserId = 0;
        }

        // The size can be read once because clearUser changes the users' own state, not the array.
        for (int i = 0, len = mUserSparseArray.size(); i < len; i++) {
            final RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
            clearUser(userInfo, true);
        }
        mUserSparseArray.clear();
    }

    /**
     * 清除用户信息
     *
     * @param userInfo 需要清除的用户
     * @param clean    是否需要清除渲染水印
     */
    private void clearUser(RtcUserInfo userInfo, boolean clean) {
        if (userInfo == null) {
            return;
        }
        if (!userInfo.videoMap.isEmpty()) {
            final Collection<RtcUserInfo.VideoInfo> videoInfoCollection = userInfo.videoMap.values();
            for (RtcUserInfo.VideoInfo videoInfo : videoInfoCollection) {
                if (clean) {
                    clearRenderWatermark(videoInfo.videoRender);
                }
                releaseRender(videoInfo.videoRender);
            }
        }
        userInfo.clear();
    }

    /**
     * A null render is ignored; otherwise the setup is queued on the UI thread.
     */
    private void initRender(long uid, IVideoRender videoRender, int videoType) {
        if (videoRender == null) {
            return;
        }
        ThreadUtils.runOnUiThread(() -> initRenderInternal(uid, videoType, videoRender));
    }

    private void initRenderInternal(long uid, int videoType, IVideoRender videoRender) {
        // Only ILavaVideoRender renders are initialised here; other renders manage themselves.
        if (!(videoRender instanceof ILavaVideoRender)) {
            // 外部注册的不是标准的视频渲染层, init操作由外部完成
            return;
        }
        final ILavaVideoRender render = (ILavaVideoRender) videoRender;
        // An already initialised render is left as is, so calling this again for the same view has
        // no effect.
        if (render.hadInit()) {
            return;
        }
        render.setUId(uid);
        render.setReportFpsInterval(6000L);
        // Released first so the render starts from a released state before binding to the engine's
        // shared EGL context, with fps reported to a new NERtcRendererEvents for this uid and
        // type.
        render.release();
        render.init(mRtcEngine.getEglSharedContext(), new NERtcRendererEvents(uid, videoType));
        render.setViewActionListener(this);
    }


    private void clearRenderWatermark(IVideoRender videoRender) {
        if (videoRender instanceof NERtcVideoView) {
            ((NERtcVideoView) videoRender).setWatermarkConfig(null);
        }
    }

    private void releaseRender(IVideoRender render) {
        if (render == null) {
            return;
        }
        ThreadUtils.runOnUiThread(() -> releaseRenderInternal(render));
    }

    /**
     * Mirrors initRenderInternal: renders that are not ILavaVideoRender are left to their owner.
     */
    private void releaseRenderInternal(IVideoRender videoRender) {
        if (!(videoRender instanceof ILavaVideoRender)) {
            // 外部注册的不是标准的视频渲染层, release操作由外部完成
            return;
        }
        final ILavaVideoRender render = (ILavaVideoRender) videoRender;
        render.release();
    }


    /**
     * Creates and stores a missing entry, so callers never get null. Example:
     * "screen-share-default" creates an entry with videoType 2.
     */
    private RtcUserInfo.VideoInfo getVideoInfo(RtcUserInfo userInfo, String sourceId) {
        RtcUserInfo.VideoInfo videoInfo = userInfo.videoMap.get(sourceId);
        if (videoInfo == null) {
            videoInfo = new RtcUserInfo.VideoInfo();
            videoInfo.sourceId = sourceId;
            videoInfo.videoType = parseVideoTypeFromSourceId(sourceId);
            userInfo.videoMap.put(sourceId, videoInfo);
        }
        return videoInfo;
    }

    private RtcUserInfo.CoverInfo getCoverInfo(NERtcVideoStreamType streamType) {
        RtcUserInfo.CoverInfo coverInfo = reCoverInfo.get(streamType);
        if (coverInfo == null) {
            coverInfo = new RtcUserInfo.CoverInfo();
            reCoverInfo.put(streamType, coverInfo);
        }
        return coverInfo;
    }

    /**
     * A new entry for audio type 1 starts as published, while type 0 starts unpublished;
     * publishMediaAuto relies on this default.
     */
    private RtcUserInfo.AudioInfo getAudioInfo(RtcUserInfo userInfo, int audioSteamType) {
        RtcUserInfo.AudioInfo audioInfo = userInfo.audioMap.get(audioSteamType);
        if (audioInfo == null) {
            audioInfo = new RtcUserInfo.AudioInfo();
            audioInfo.audioType = audioSteamType;
            if (audioSteamType == 1) {
                audioInfo.isLocalAudioPublished = true; // 子音频流默认需要发布
            }
            userInfo.audioMap.put(audioSteamType, audioInfo);
        }
        return audioInfo;
    }


    /**
     * 通过 sourceId 获取 VIDEO_TYPE_
     *
     * @return VIDEO_TYPE
     */
    private int parseVideoTypeFromSourceId(String sourceId) {
        if ("screen-share-default".equals(sourceId)) {
            return 2;
        } else if ("video-default".equals(sourceId) ||
                   "video-external-default".equals(sourceId)) {
            return 1;
        }
        return 0;
    }

    /**
     * Remote users are searched first, and the local user is used when uid is -1 or the local id.
     * The result is the first entry of the requested type in the map's iteration order, so a user
     * with both camera and external video (both type 1) yields whichever comes first.
     */
    private RtcUserInfo.VideoInfo findVideoInfo(long uid, int videoType) {
        RtcUserInfo userInfo = mUserSparseArray.get(uid);
        if (userInfo == null && (uid == -1 || uid == mUserSelf.userId)) {
            userInfo = mUserSelf;
        }
        if (userInfo == null || userInfo.videoMap.isEmpty()) {
            return null;
        }
        final Collection<RtcUserInfo.VideoInfo> videoInfoCollection = userInfo.videoMap.values();
        for (RtcUserInfo.VideoInfo videoInfo : videoInfoCollection) {
            if (videoInfo.videoType == videoType) {
                return videoInfo;
            }
        }
        return null;
    }

    private boolean isAudience() {
        // Role 1 is treated as audience, which blocks all publishing in publishMediaAuto.
        return mRtcLoginParam.getUserRole() == 1;
    }

    private boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    // 引擎错误码小于30000时映射到30000以上的区间
    private int engineCodeToRtcCode(int code) {
        if (code == 0) {
            return 0;
        }
        if (code < 30000) {
            return  30000 + Math.abs(code);
        }
        return code;
    }


}
