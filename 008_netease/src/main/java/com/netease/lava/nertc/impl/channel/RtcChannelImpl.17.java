/*
 * Keeps one RTC channel's local and remote video bookkeeping in step with an ILavaRtcEngine. The
 * local user's RtcUserInfo and a LongSparseArray of remote users keyed by user id each hold
 * VideoInfo entries, looked up by "video-default" for the main stream or "screen-share-default"
 * for the sub stream. Render binding, screen-cast stop and mute helpers update those entries and
 * then call the engine. Encoder settings are built from a stream's stored configs, with
 * reCoverInfo as a fallback. When a server user list arrives, one path creates or resets user
 * records and starts their media, and another reports joins, leaves, starts and mutes.
 */
package com.netease.lava.nertc.impl.channel;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCPublishMediaInfo;
import com.netease.lava.api.model.RTCUserInfo;
import com.netease.lava.api.model.RTCVideoEncoderConfigure;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.impl.RtcCameraParam;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.video.NERtcEncodeConfig;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcTakeSnapshotCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.NV21ToBitmap;
import com.netease.lava.video.VideoViewActionListener;
import com.netease.lava.webrtc.HardwareVideoEncoder;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the per-channel state for the local user and remote users; the private helpers below read
 * and change that state and pass the changes to mRtcEngine.
 */
public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCStatsReportCallback,LastmileProbeStateObserver, VideoViewActionListener, APIStatusMark.APIStatusListener {
    /**
     * Log tag used by every Trace call in these helpers.
     */
    private String TAG = "RtcChannelImpl";

    /**
     * Read by stopLocalScreen: the screen-share render is mirrored only when preview mirroring is
     * configured and this is true.
     */
    private boolean mFrontCamera = true;

    /**
     * Several helpers return early (void, -1 or 30005) when this is null; others call it directly.
     */
    private ILavaRtcEngine mRtcEngine;

    /**
     * Camera settings that recoverCameraParam reapplies; a focus or exposure coordinate of -1
     * means that setting was never set.
     */
    private RtcCameraParam mCameraParam;

    //用户自己的数据源
    public final RtcUserInfo mUserSelf = new RtcUserInfo();

    //其他用户的数据源
    private final LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();

    /**
     * Fallback encode and capture configs per stream type, copied into a stream's VideoInfo by
     * getVideoEncodeConfigure only when that VideoInfo has none of its own.
     */
    private final Map<NERtcVideoStreamType, RtcUserInfo.CoverInfo> reCoverInfo = new HashMap<>();

    /**
     * Supplies the local preview mirror flag and the dual-stream (simulcast) flag.
     */
    private RtcConfigParam mConfigParam;

    /**
     * Owns the current screen-share channel and the shared channel profile used to choose video
     * degradation.
     */
    private final RtcChannelManager mRtcChannelManager;
    /**
     * Passed to FunctionEvent.commit so function events are reported with the channel's plugins.
     */
    private final PluginManager mPluginManager;

    /**
     * Returns 30005 unless there is an engine, the screen stream is marked started, and the
     * manager holds a screen channel; in that case it clears the channel and both flags and
     * returns the engine's stopScreenCast result.
     */
    private int stopLocalScreen() {
        // Runs before any check, so the hardware encoder leaves screen mode even when the method
        // goes on to return 30005.
        HardwareVideoEncoder.setScreenCast(false);
        int ret = 30005;
        if (mRtcEngine != null) {
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "screen-share-default");
            if (videoInfo.videoRender != null) {
                videoInfo.videoRender.setMirror(mConfigParam.isLocalFrontPreviewMirror && mFrontCamera);
            }
            // Flags and screen channel are cleared before the engine call, so local state shows
            // the share as stopped even if the engine returns an error.
            if (videoInfo.isVideoStarted && mRtcChannelManager.getScreenChannel() != null) {
                mRtcChannelManager.setScreenChannel(null);
                videoInfo.isScreenStarted = false;
                videoInfo.isVideoStarted = false;
                ret = stopLocalScreenInternal("stopLocalScreen");
            }
        }
        return ret;
    }

    /**
     * Returns -1 without an engine, otherwise the engine's stopScreenCast result, and logs that
     * result with the caller's reason as a video function event.
     */
    private int stopLocalScreenInternal(String reason) {
        if (mRtcEngine == null) {
            return -1;
        }
        int ret = mRtcEngine.stopScreenCast(getChannelId());
        FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, false, "screen ret: " + ret + " , reason: " + reason, mPluginManager);
        return ret;
    }

    /**
     * Only re-sends a mute: if the stored VideoInfo is marked muted, muteVideo is called with 0
     * for the main stream and 1 for the sub stream; an unmuted stream causes no call.
     */
    private void tryMuteVideoInternal(NERtcVideoStreamType streamType) {
        if (mRtcEngine == null) {
            return;
        }
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
        if (videoInfo.isVideoMuted) {
            int ret = mRtcEngine.muteVideo(getChannelId(), streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? 0 : 1);
            Trace.i(TAG, "muteVideo , ret : " + ret);
        }
    }

    /**
     * The old render has its watermark cleared and is released first; a null render then clears
     * the engine's render slot for the stream and returns 0, otherwise the new render is unbound
     * elsewhere, initialised, stored and handed to the engine, whose result is returned.
     */
    private int setupLocalRenderInner(String sourceId, IVideoRender render, NERtcVideoStreamType streamType) {
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
        IVideoRender oldRender = videoInfo.videoRender;
        if (oldRender != null) {// 移除前面的窗口
            clearRenderWatermark(oldRender);
            releaseRender(oldRender);
        }
        if (render == null) {// 移除渲染窗口
            if (streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub) {
                mRtcEngine.setScreenCastRender(null);
            } else {
                mRtcEngine.setLocalVideoRender(null);
            }
            videoInfo.videoRender = null;
            return 0;
        }
        // A render may show only one stream, so any other local or remote binding of it is
        // cleared, and with true the engine is told to drop it too.
        checkRenderBindOthers(render, mUserSelf.userId, videoInfo.sourceId, true);
        initRender(mUserSelf.userId, render, videoInfo.videoType);
        // Stored before the engine call, so the record keeps this render even when the engine
        // returns a non-zero code.
        videoInfo.videoRender = render;
        int ret;
        if (streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub) {
            ret = mRtcEngine.setScreenCastRender(render);
        } else {
            ret = mRtcEngine.setLocalVideoRender(render);
        }
        return ret;
    }

    /**
     * Same bookkeeping as setupLocalRenderInner but with no engine calls: checkRenderBindOthers
     * gets false, so other bindings are only cleared in the cached records.
     */
    private void cacheLocalRender(String sourceId, IVideoRender render, NERtcVideoStreamType streamType) {
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
        releaseRender(videoInfo.videoRender);
        if (render == null) {// 移除渲染窗口
            // With a null render the watermark is cleared from the render being replaced, before
            // the field is set to null below.
            clearRenderWatermark(videoInfo.videoRender);
        } else {
            checkRenderBindOthers(render, mUserSelf.userId, videoInfo.sourceId, false);
            initRender(mUserSelf.userId, render, videoInfo.videoType);
        }

        videoInfo.videoRender = render;
    }

    /**
     * Returns 30105 when uid has no cached record; otherwise rebinds the remote stream's render
     * the same way as the local path and returns the engine's setRemoteVideoRender result.
     */
    private int setupRemoteRenderInner(long uid, String sourceId, IVideoRender render, NERtcVideoStreamType streamType) {
        // 校验用户是否存在
        RtcUserInfo userInfo = mUserSparseArray.get(uid);

        if (userInfo == null) {
            Trace.w(TAG, "setRemoteRender but not find user uid: " + uid + " sourceId: " + sourceId);
            return 30105;
        }
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");

        IVideoRender oldVideoRender = videoInfo.videoRender;
        // The caller's sourceId is replaced by the one stored from the user's publish info, so
        // engine calls and the binding check use the server's id; the caller's value only appears
        // in the warning above.
        sourceId = videoInfo.sourceId;
        if (oldVideoRender != null) {// 移除前面的窗口
            clearRenderWatermark(oldVideoRender);
            releaseRender(oldVideoRender);
        }
        if (render == null) {// 移除渲染窗口
            mRtcEngine.setRemoteVideoRender(null, uid, sourceId, getChannelId());
            videoInfo.videoRender = null;
            return 0;
        }
        checkRenderBindOthers(render, uid, sourceId, true);
        // The video type handed to initRender is derived from the stored source id.
        initRender(uid, render, parseVideoTypeFromSourceId(sourceId));

        videoInfo.videoRender = render;
        int ret = mRtcEngine.setRemoteVideoRender(render, uid, sourceId, getChannelId());
        // Mirroring is turned off only when the engine accepted the render.
        if (ret == 0) {
            render.setMirror(false);
        }
        return ret;
    }

    /**
     * Local loop: every local stream holding the render is unbound, including the one being set,
     * which the caller then rebinds. Remote loop: an entry matching both uid and sourceId is
     * skipped. Example: render R on uid 7 "video-default", now set for uid 9, so uid 7's entry is
     * cleared and, with needSetupToEngine, the engine drops R for uid 7.
     */
    private void checkRenderBindOthers(IVideoRender render, long uid, String sourceId, boolean needSetupToEngine) {
        for (RtcUserInfo.VideoInfo videoInfo : mUserSelf.videoMap.values()) {
            if (render == videoInfo.videoRender) {
                Trace.w(TAG, "setupVideoCanvas local render: " + render + " has bind in uid: " + mUserSelf.userId + " sourceId:" + sourceId + " so unbind");
                if(needSetupToEngine){
                    // The stored source id decides whether the screen-cast slot or the local
                    // camera slot is cleared in the engine.
                    if ("screen-share-default".equals(videoInfo.sourceId)) {
                        mRtcEngine.setScreenCastRender(null);
                    } else {
                        mRtcEngine.setLocalVideoRender(null);
                    }
                }
                videoInfo.videoRender = null;
            }
        }
        int len = mUserSparseArray.size();
        for (int i = 0; i < len; i++) {
            RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
            if (userInfo.videoMap.isEmpty()) {
                continue;
            }
            for (RtcUserInfo.VideoInfo videoInfo : userInfo.videoMap.values()) {
                if (render == videoInfo.videoRender
                        && (userInfo.userId != uid || !TextUtils.equals(sourceId, videoInfo.sourceId))) {
                    Trace.w(TAG, "setupVideoCanvas sourceId: " + sourceId + " remote render: " + render + " pre sourceId: " + videoInfo.sourceId + " has bind in uid: " + userInfo.userId + " so unbind");
                    if(needSetupToEngine){
                        mRtcEngine.setRemoteVideoRender(null, userInfo.userId, videoInfo.sourceId, getChannelId());
                    }
                    videoInfo.videoRender = null;
                    // Returns after the first remote match, so at most one remote binding is
                    // cleared per call.
                    return;
                }
            }
        }
    }



    /**
     * Clamps in place on the caller's object: profile into 0..4 (7 becomes 4, -1 becomes 0), and
     * negative minimum frame rate, minimum bitrate and bitrate to 0; null is ignored.
     */
    private void checkVideoEncodeConfig(NERtcEncodeConfig videoConfig) {
        if (videoConfig == null) {
            return;
        }
        if (videoConfig.videoProfile < 0) {
            videoConfig.videoProfile = 0;
        }
        if (videoConfig.videoProfile > 4) {
            videoConfig.videoProfile = 4;
        }

        if (videoConfig.minFramerate < 0) {
            videoConfig.minFramerate = 0;
        }
        if (videoConfig.minBitrate < 0) {
            videoConfig.minBitrate = 0;
        }
        if (videoConfig.bitrate < 0) {
            videoConfig.bitrate = 0;
        }
    }

    /**
     * Profile comes from pubProfile in every case; size, frame rate, bitrate, simulcast,
     * degradation, mirror, orientation and crop are set only when a video config exists, and
     * capture size and rotation only when a capture config exists.
     */
    private RTCVideoEncoderConfigure getVideoEncodeConfigure(NERtcVideoStreamType streamType) {
        RTCVideoEncoderConfigure configure = new RTCVideoEncoderConfigure();
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
        RtcUserInfo.CoverInfo coverInfo = reCoverInfo.get(streamType);
        // The fallback is copied into the VideoInfo, so later calls keep using it, and pubProfile
        // is taken from the fallback's videoProfile.
        if (videoInfo.videoConfig == null && coverInfo != null && coverInfo.videoConfig != null) {
            videoInfo.videoConfig = coverInfo.videoConfig;
            videoInfo.pubProfile = coverInfo.videoConfig.videoProfile;
        }
        if (videoInfo.captureConfig == null && coverInfo != null) {
            videoInfo.captureConfig = coverInfo.captureConfig;
        }
        configure.setProfile(videoInfo.pubProfile);
        if (videoInfo.videoConfig != null) {
            configure.setWidth(videoInfo.videoConfig.width);
            configure.setHeight(videoInfo.videoConfig.height);

            configure.setFramerate(videoInfo.videoConfig.frameRate.getValue());
            configure.setMinFrameRate(videoInfo.videoConfig.minFramerate);

            configure.setBitrate(videoInfo.videoConfig.bitrate);
            configure.setMinBitrate(videoInfo.videoConfig.minBitrate);

            configure.setSimulcast(mConfigParam.isDualStream);
            // Maintain-framerate maps to 1, maintain-quality to 2, default depends on the channel
            // profile, and any other value maps to 3.
            switch (videoInfo.videoConfig.degradationPrefer) {
                case DEGRADATION_MAINTAIN_FRAMERATE:
                    configure.setDegradation(1);
                    break;
                case DEGRADATION_MAINTAIN_QUALITY:
                    configure.setDegradation(2);
                    break;
                default:
                    configure.setDegradation(3);
                    break;
                // Java matches case labels regardless of order, so the default label written above
                // does not catch DEGRADATION_DEFAULT.
                case DEGRADATION_DEFAULT:
                    int channelProfile = mRtcChannelManager.channelShareConfig().channelProfile;
                    // Profile 0 gives 3 and profile 1 gives 2; any other profile leaves
                    // degradation at the configure object's initial value.
                    if (channelProfile == 0) {
                        configure.setDegradation(3);
                    } else if (channelProfile == 1) {
                        configure.setDegradation(2);
                    }
                    break;
            }
            configure.setMirrorMode(videoInfo.videoConfig.mirrorMode.ordinal());
            configure.setOrientationMode(videoInfo.videoConfig.orientationMode.ordinal());
            configure.setVideoCropMode(videoInfo.videoConfig.videoCropMode);
        }
        if (videoInfo.captureConfig != null) {
            configure.setCaptureWidth(videoInfo.captureConfig.captureWidth);
            configure.setCaptureHeight(videoInfo.captureConfig.captureHeight);
            // The rotation enum's ordinal is turned into degrees, so ordinal 2 gives 180.
            configure.setCaptureExtraRotation(videoInfo.captureConfig.extraRotation.ordinal() * 90);
        }
        return configure;
    }

    /**
     * Profile and frame rate are passed as given, negative minimum frame rate and bitrates become
     * 0 through Math.max, simulcast is off, and the content preference's ordinal selects the
     * sub-stream preference.
     */
    private RTCVideoEncoderConfigure getScreenEncoderConfigure(NERtcScreenConfig screenConfig) {
        RTCVideoEncoderConfigure configure = new RTCVideoEncoderConfigure();
        configure.setProfile(screenConfig.videoProfile);
        configure.setFramerate(screenConfig.frameRate.getValue());
        configure.setMinFrameRate(Math.max(screenConfig.minFramerate, 0));
        configure.setBitrate(Math.max(screenConfig.bitrate, 0));
        configure.setMinBitrate(Math.max(screenConfig.minBitrate, 0));
        configure.setSimulcast(false);
        configure.setSubPrefer(screenConfig.contentPrefer.ordinal());
        return configure;
    }

    /**
     * Reapplies only settings that were set: zoom above 0, flash when on (off is not re-sent), and
     * focus or exposure when either coordinate is not -1; any exception is logged, not thrown.
     */
    private void recoverCameraParam() {
        try {
            if (mCameraParam == null || mRtcEngine == null || mRtcEngine.getCamera() == null) {
                return;
            }
            if (mCameraParam.zoomValue > 0) {
                Trace.i(TAG, "recover camera zoom: " + mCameraParam.zoomValue);
                mRtcEngine.getCamera().setZoom(mCameraParam.zoomValue);
            }
            if (mCameraParam.isFlashOn) {
                Trace.i(TAG, "recover camera flash on");
                mRtcEngine.getCamera().setFlash(mCameraParam.isFlashOn);
            }
            if (mCameraParam.focusX != -1 || mCameraParam.focusY != -1) {
                Trace.i(TAG, "recover camera focus: " + mCameraParam.focusX + "," + mCameraParam.focusY);
                mRtcEngine.getCamera().setFocusAreas(mCameraParam.focusX, mCameraParam.focusY);
            }
            if (mCameraParam.exposureX != -1 || mCameraParam.exposureY != -1) {
                Trace.i(TAG, "recover camera exposure: " + mCameraParam.exposureX + "," + mCameraParam.exposureY);
                mRtcEngine.getCamera().setMeteringAreas(mCameraParam.exposureX, mCameraParam.exposureY);
            }
        } catch (Exception e) {
            Trace.w(TAG, "recover camera param failed: " + e.getMessage());
        }
    }

    /**
     * Copies the whole buffer capacity from position 0, so the capacity is taken as the NV21 frame
     * size; the callback gets 0 with the bitmap on success or 30001 with null on an exception.
     */
    private void snapshot(final ByteBuffer NV21Buffer, final int width, final int height, final int rotation,
                          final NERtcTakeSnapshotCallback callback, final boolean local) {

        try {
            NV21ToBitmap.getInstance().init(GlobalRef.applicationContext);
            // Rewinds so get reads from the start whatever position earlier reads left.
            NV21Buffer.position(0);
            byte[] rawNV21 = new byte[NV21Buffer.capacity()];
            NV21Buffer.get(rawNV21);
            Bitmap bitmap = NV21ToBitmap.getInstance().nv21ToBitmap(rawNV21, width, height);

            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                // The rotation matrix is applied over the full unrotated frame, so a 640x480 frame
                // rotated 90 gives a 480x640 bitmap.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            }
            Trace.i(TAG, (local ? "takeLocalSnapshot" : "takeRemoteSnapshot") + " success bitmap: " + bitmap + " width: " + width + " height: " + height);
            callback.onTakeSnapshotResult(0, bitmap);
        } catch (Exception e) {
            Trace.e(TAG, (local ? "takeLocalSnapshot" : "takeRemoteSnapshot") + " failed: " + e.getMessage());
            callback.onTakeSnapshotResult(30001, null);
        }
    }

    /**
     * Creates a record for new users or resets known ones, then starts media by type: 0 and 5 are
     * audio (audio type 0 and 1), 1, 2 and 3 are video with only 2 stored as screen share; other
     * types are ignored.
     */
    private void recvNewUserListTrySubscribeMediaAuto(RTCUserInfo[] userList) {
        if (userList == null || userList.length == 0) {
            return;
        }
        Trace.i(TAG, "subscribeMediaAuto , user count: " + userList.length);
        for (RTCUserInfo userInfo : userList) {
            long userID = userInfo.getUserID();
            RtcUserInfo rtcUserInfo = mUserSparseArray.get(userID);
            if (rtcUserInfo == null) {
                rtcUserInfo = new RtcUserInfo();
                rtcUserInfo.userId = userID;
                mUserSparseArray.put(userID, rtcUserInfo);
            } else {
                rtcUserInfo.resetForReJoin();
            }

            RTCPublishMediaInfo[] publishInfoArray = userInfo.getPublishMediaInfo();
            for (RTCPublishMediaInfo publishInfo : publishInfoArray) {
                int mediaType = publishInfo.getMediaType();
                if (mediaType == 0 || mediaType == 5) {
                    int audioType = mediaType == 0 ? 0 : 1;
                    RtcUserInfo.AudioInfo audioInfo = getAudioInfo(rtcUserInfo, audioType);
                    audioInfo.aslEnable = publishInfo.isAslEnabled();
                    userAudioStart(rtcUserInfo.userId, audioType, audioInfo.aslEnable, "subscribeMediaAuto");
                } else if (mediaType == 1 || mediaType == 2 || mediaType == 3) {
                    boolean isSubStream = (mediaType == 2);
                    RtcUserInfo.VideoInfo videoInfo = getVideoInfo(rtcUserInfo, isSubStream ? "screen-share-default" : "video-default");
                    // Mute state and the server's source id are stored before userVideoStart, so
                    // later render setup uses this source id.
                    videoInfo.isVideoMuted = publishInfo.isMuted();
                    videoInfo.sourceId = publishInfo.getSourceId();
                    userVideoStart(userID, publishInfo.getSourceId(), publishInfo.getVideoProfile(), "subscribeMediaAuto");
                }
            }
        }
    }

    /**
     * Three passes: report a join for each listed user, remove cached users missing from the list,
     * then report media starts with mutes. Example: cache {1,2}, list {2,3}: joins for 2 and 3,
     * leave for 1.
     */
    private void notifyUserListToSdk(RTCUserInfo[] userList) {
        if (userList == null || userList.length == 0) {
            return;
        }
        long cid = getChannelId();
        LongSparseArray<RTCUserInfo> lavaUserList = new LongSparseArray<>();
        for (RTCUserInfo lavaUser : userList) {
            onUserJoin(lavaUser.getUserID(), lavaUser.getUserName(), cid, lavaUser.getCustomInfo());
            lavaUserList.put(lavaUser.getUserID(), lavaUser);
        }
        // Leavers are collected first so the scan of mUserSparseArray does not depend on any
        // removal done by userLeave.
        LongSparseArray<RtcUserInfo> leftUserList = new LongSparseArray<>();
        for (int i = 0; i < mUserSparseArray.size(); i++) {
            RtcUserInfo rtcUser = mUserSparseArray.valueAt(i);
            if (lavaUserList.get(rtcUser.userId) == null) {
                leftUserList.put(rtcUser.userId, rtcUser);
            }
        }

        int len = leftUserList.size();
        for (int i = 0; i < len; i++) {
            RtcUserInfo userInfo = leftUserList.valueAt(i);
            Trace.i(TAG, "onSyncFinished user: " + userInfo.userId + " not in server so remove cache and call onUserLeave");
            // Leave is reported with reason 0 and the user's stored custom info.
            userLeave(userInfo.userId, 0, userInfo.customInfo);
        }
        for (RTCUserInfo lavaUser : userList) {
            long userID = lavaUser.getUserID();
            RTCPublishMediaInfo[] publishMediaInfoArray = lavaUser.getPublishMediaInfo();
            for (RTCPublishMediaInfo publishMediaInfo : publishMediaInfoArray) {
                int mediaType = publishMediaInfo.getMediaType();
                if (mediaType == 0 || mediaType == 5) {
                    int audioType = mediaType == 0 ? 0 : 1;
                    onUserAudioStart(lavaUser.getUserID(), publishMediaInfo.isAslEnabled(), cid, audioType);
                    // A mute is reported only after its start, so a listener sees the stream
                    // before its mute state.
                    if (publishMediaInfo.isMuted()) {
                        onUserAudioMute(userID, cid, audioType);
                    }
                } else if (mediaType == 1 || mediaType == 2 || mediaType == 3) {
                    onUserVideoStart(userID, publishMediaInfo.getSourceId(), publishMediaInfo.getVideoProfile(), cid);
                    if (publishMediaInfo.isMuted()) {
                        onUserVideoMute(userID, publishMediaInfo.getSourceId(), cid);
                    }
                }
            }
        }
    }

}
