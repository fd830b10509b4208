/*
 * Lets one channel of a multi-channel RTC session control its local camera preview, local and
 * remote video canvases, video mute state, screen sharing and loopback audio recording. Most
 * public calls log, delegate to a private Inner method, then report the API name, result and
 * parameters through mPluginManager. Resources that only one channel may hold at a time (the
 * camera, each video stream type, the screen capture) are tracked in mRtcChannelManager. A call
 * from a channel that does not hold the resource is refused with 30005 or 30027, or, for local
 * canvases, the render is cached instead. Engine results pass through engineCodeToRtcCode before
 * being returned, and mStatus decides whether work reaches the engine now or is only recorded for
 * later.
 */
package com.netease.lava.nertc.impl.channel;

import android.content.Intent;
import android.media.projection.MediaProjection;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.NERtcImpl;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.VideoViewActionListener;
import java.util.HashMap;

public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink,ILavaRTCStatsObserver, ILavaRTCStatsReportCallback,
        LastmileProbeStateObserver, VideoViewActionListener ,APIStatusMark.APIStatusListener{
    /**
     * Prefix for every Trace log line written by this channel.
     */
    private String TAG = "RtcChannelImpl";


    /**
     * Checked for null before nearly every engine call; a null engine makes those methods return
     * 30005 without touching any state.
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * Volatile so a status change made on another thread is seen here. Status 3 blocks preview
     * start and stop, and it is the only status in which enableLocalVideo starts or stops local
     * video on the engine.
     */
    private volatile int mStatus = 1;
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();
    /**
     * Passed to startPreview as the camera choice, and used together with the config mirror flag
     * to decide local render mirroring.
     */
    private boolean mFrontCamera = true;


    /**
     * Holds this channel's own preview flags and the per-stream VideoInfo records that the mute
     * and screen-capture methods read and update.
     */
    public final RtcUserInfo mUserSelf = new RtcUserInfo();

    private RtcConfigParam mConfigParam;

    /**
     * Shared across channels; records which channel owns the camera, the main and sub video
     * streams, and the screen capture.
     */
    private final RtcChannelManager mRtcChannelManager;

    private final PluginManager mPluginManager;

    /**
     * Set only after a successful loopback start, but cleared on every disable call, whatever the
     * stop result.
     */
    private volatile boolean mEnableLoopbackAudio = false;


    /**
     * Cleared whenever local video is disabled on any stream type that passes the ownership
     * checks.
     */
    private boolean enableMainVideoBeforeJoin = false;

    /**
     * Main-stream shortcut for startVideoPreview; it reports under the same event name as the
     * stream-typed overload.
     */
    public int startVideoPreview() {
        Trace.i(TAG, "startVideoPreview");
        int ret = startVideoPreviewInner(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        HashMap<String, Object> param = new HashMap<>();
        param.put("streamType", changeVideoSource(NERtcVideoStreamType.kNERtcVideoStreamTypeMain));
        mPluginManager.reportApiEvent("startVideoPreview", ret, param);
        return ret;
    }

    /**
     * Same flow as the main-stream version, with the caller's stream type passed to both the inner
     * call and the report.
     */
    public int startVideoPreview(NERtcVideoStreamType streamType) {
        Trace.i(TAG, "startVideoPreview(streamType) : " + streamType.name());
        int ret = startVideoPreviewInner(streamType);
        HashMap<String, Object> param = new HashMap<>();
        param.put("streamType", changeVideoSource(streamType));
        mPluginManager.reportApiEvent("startVideoPreview", ret, param);
        return ret;

    }

    /**
     * Starts the engine preview for one stream type and records this channel as its owner. Calling
     * it again for a stream that is already previewing logs and returns 0 without calling the
     * engine.
     */
    private int startVideoPreviewInner(NERtcVideoStreamType streamType) {
        int ret = 0;
        if (mRtcEngine == null || mStatus == 3) {
            Trace.w(TAG, "startVideoPreview ERR_INVALID_OPERATION");
            ret = 30005;
        } else {
            if ((streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain && mUserSelf.isVideoPreview)
                    || (streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub && mUserSelf.isSubVideoPreview)) {
                Trace.i(TAG, "startVideoPreview , streamType :" + streamType.name() + ", already started!");
            } else {
                // Camera exclusivity applies only to internal capture; a stream using external
                // video skips this check.
                if (!mRtcChannelManager.isExternalVideoEnabled(streamType)) {    //使用内部相机采集
                    if (mRtcChannelManager.getCameraChannel() != null) {  //有其他房间调用了相机
                        Trace.w(TAG, "start preview failed , because camera is occupied.");
                        // This early return bypasses engineCodeToRtcCode, so callers receive 30027
                        // unchanged.
                        return 30027;
                    }
                }
                // The external capturer is created before startPreview so the engine has a frame
                // source when the preview begins.
                if (mRtcChannelManager.isExternalVideoEnabled(streamType)) {
                    mRtcChannelManager.createExternalCapturerIfNeeded(streamType);
                }

                // The engine takes a stream index: 0 for Main and 1 for any other type.
                ret = mRtcEngine.startPreview(mFrontCamera, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ?
                        0 :
                        1);
                // Preview flags and ownership are recorded only on engine success, so a failed
                // start leaves the shared manager state as it was.
                if (ret == 0) {
                    if (streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain) {
                        mUserSelf.isVideoPreview = true;
                    } else {
                        mUserSelf.isSubVideoPreview = true;
                    }
                    mRtcChannelManager.setVideoChannel(streamType, this);
                    if (!mRtcChannelManager.isExternalVideoEnabled(streamType)) {    //使用内部相机采集
                        // Saving the stream that runs the camera lets stopVideoPreviewInner
                        // release camera ownership only when that same stream stops.
                        mRtcChannelManager.setCameraChannel(this);
                        mRtcChannelManager.setCameraRunChannel(streamType);
                    }

                }
                ret = engineCodeToRtcCode(ret);
            }
        }
        return ret;

    }

    public int stopVideoPreview() {
        Trace.i(TAG, "stopVideoPreview");
        int ret = stopVideoPreviewInner(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        HashMap<String, Object> param = new HashMap<>();
        param.put("streamType", changeVideoSource(NERtcVideoStreamType.kNERtcVideoStreamTypeMain));
        mPluginManager.reportApiEvent("stopVideoPreview", ret, param);
        return ret;
    }

    public int stopVideoPreview(NERtcVideoStreamType streamType) {
        Trace.i(TAG, "stopViewPreview(streamType) : " + streamType.name());
        int ret = stopVideoPreviewInner(streamType);
        HashMap<String, Object> param = new HashMap<>();
        param.put("streamType", changeVideoSource(streamType));
        mPluginManager.reportApiEvent("stopVideoPreview", ret, param);
        return ret;
    }

    /**
     * Undoes startVideoPreviewInner for one stream: it releases any external capturer and camera
     * ownership, then stops the engine preview. A stream that was not previewing gets no engine
     * call and returns the converted value of 0.
     */
    private int stopVideoPreviewInner(NERtcVideoStreamType streamType) {
        int ret = 0;
        if (mRtcEngine == null || mStatus == 3) {
            Trace.w(TAG, "stopVideoPreview ERR_INVALID_OPERATION");
            ret = 30005;
        } else {
            if (mRtcChannelManager.isExternalVideoEnabled(streamType)) {
                mRtcChannelManager.releaseExternalCapturerIfNeeded(streamType);
                mRtcChannelManager.setVideoChannel(streamType, null);
            }

            if (mRtcChannelManager.getCameraChannel() == this) {
                // Example: this channel holds the camera for Sub; stopping Main leaves ownership
                // in place, and only stopping Sub clears it and resets the run stream to Main.
                if (mRtcChannelManager.checkCameraRunChannel() == streamType) {  //如果是当前房间启动了相机
                    mRtcChannelManager.setVideoChannel(streamType, null);
                    mRtcChannelManager.setCameraChannel(null);
                    mRtcChannelManager.setCameraRunChannel(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);  //重置为NERtcVideoStreamType.kNERtcVideoStreamTypeMain
                }
            }

            // Each preview flag is checked before calling stopPreview, so a repeated stop does not
            // reach the engine.
            if (mUserSelf.isVideoPreview && streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain) {
                ret = mRtcEngine.stopPreview(0);
            } else if (mUserSelf.isSubVideoPreview && streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub) {
                ret = mRtcEngine.stopPreview(1);
            }
            // The flags are cleared even when stopPreview returned an error, so the next start
            // will call the engine again.
            if (mUserSelf.isVideoPreview && streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain) {
                mUserSelf.isVideoPreview = false;
            }

            if (mUserSelf.isSubVideoPreview && streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub) {
                mUserSelf.isSubVideoPreview = false;
            }
            ret = engineCodeToRtcCode(ret);
        }
        return ret;
    }

    /**
     * When another channel owns the main video, the render is only cached through cacheLocalRender
     * and the call still returns and reports 30005. Otherwise the render is bound directly, and on
     * success mirroring is enabled only when the config asks for front-preview mirroring and the
     * front camera is in use.
     */
    @Override
    public int setupLocalVideoCanvas(IVideoRender render) {
        Trace.i(TAG, "setupLocalVideoCanvas: " + render);
        int ret = 30005;
        RtcChannelImpl videoChannel = mRtcChannelManager.getVideoChannel(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        if (videoChannel != null && videoChannel != this) {
            cacheLocalRender("video-default", render, NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        } else {
            if (mRtcEngine != null) {
                ret = setupLocalRenderInner("video-default", render, NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
                if (ret == 0 && render != null) {
                    render.setMirror(mConfigParam.isLocalFrontPreviewMirror && mFrontCamera);
                }
                ret = engineCodeToRtcCode(ret);
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("setup", render != null);
        param.put("render", NERtcImpl.hashCodeStr(render));
        mPluginManager.reportApiEvent("setupLocalVideoCanvas", ret, param);
        return ret;
    }

    /**
     * Binds a remote user's main-stream render. The uid is normalised by NERtcImpl.checkUid first,
     * and the normalised value is what is both used and reported.
     */
    @Override
    public int setupRemoteVideoCanvas(IVideoRender render, long uid) {
        Trace.i(TAG, "setupRemoteVideoCanvas uid: " + uid + " render: " + render);
        uid = NERtcImpl.checkUid(uid);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = setupRemoteRenderInner(uid, "video-default", render, NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
            ret = engineCodeToRtcCode(ret);
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("setup", render != null);
        param.put("render", NERtcImpl.hashCodeStr(render));
        mPluginManager.reportApiEvent("setupRemoteVideoCanvas", ret, param);
        return ret;
    }

    /**
     * Main-stream shortcut; the log also records the user role from the login parameters.
     */
    @Override
    public int enableLocalVideo(boolean enable) {
        Trace.i(TAG, "enableLocalVideo: " + enable + " , role : " + mRtcLoginParam.getUserRole());
        int ret = enableLocalVideoInner(enable, NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        param.put("streamType", changeVideoSource(NERtcVideoStreamType.kNERtcVideoStreamTypeMain));
        mPluginManager.reportApiEvent("enableLocalVideo", ret, param);
        return ret;
    }

    @Override
    public int enableLocalVideo(NERtcVideoStreamType streamType, boolean enable) {
        Trace.i(TAG, "enableLocalVideo : " + enable + ", streamType : " + streamType.name());
        int ret = enableLocalVideoInner(enable, streamType);
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        param.put("streamType", changeVideoSource(streamType));
        mPluginManager.reportApiEvent("enableLocalVideo", ret, param);
        return ret;
    }

    /**
     * The checks run in order: missing engine, then a Sub request while any channel captures the
     * screen, then another channel owning this stream type, each giving 30005. Example: channel A
     * owns Main and channel B calls enableLocalVideo(true) for Main, so B gets 30005 and its
     * config stays unchanged.
     */
    private int enableLocalVideoInner(boolean enable, NERtcVideoStreamType streamType) {
        int ret = 0;
        RtcChannelImpl videoChannel = mRtcChannelManager.getVideoChannel(streamType);
        if (mRtcEngine == null) {
            Trace.w(TAG, "enableLocalVideoInner error, engine is null.");
            ret = 30005;
        } else if (mRtcChannelManager.getScreenChannel() != null && streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub) {
            Trace.e(TAG, "enable sub video channel failed, because screen capture started.");
            ret = 30005;
        } else if (videoChannel != null && videoChannel != this) {
            Trace.i(TAG, "enableLocalVideo: " + enable + " , role : " + mRtcLoginParam.getUserRole()
                    + " channelName: " + mUserSelf.channelName + " failed, because " + videoChannel.getChannelName() + " has enable video");
            ret = 30005;
        } else {
            // Only the main stream updates the auto-start setting, which is recorded whether or
            // not the engine is called below.
            if (streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain) {
                mConfigParam.isAutoStartVideo = enable;
            }
            if (!enable) {
                enableMainVideoBeforeJoin = false;
            }

            // Outside status 3 nothing reaches the engine and 0 is returned, so the call only
            // records the wanted state.
            if (mStatus == 3 && mRtcEngine != null) {
                if (enable) {
                    ret = startLocalVideo(streamType);
                    // Ownership is claimed only when startLocalVideo returns 0; on failure it is
                    // cleared, even if this channel held it before.
                    mRtcChannelManager.setVideoChannel(streamType, ret == 0 ? this : null);
                } else {
                    ret = stopLocalVideo(streamType);
                    mRtcChannelManager.setVideoChannel(streamType, null);
                }
            }
        }
        return ret;
    }


    /**
     * Main-stream shortcut for muting local video.
     */
    @Override
    public int muteLocalVideoStream(boolean mute) {
        Trace.i(TAG, "muteLocalVideoStream: " + mute);
        int ret = muteLocalVideoStreamInner(mute, NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        HashMap<String, Object> param = new HashMap<>();
        param.put("mute", mute);
        param.put("streamType", changeVideoSource(NERtcVideoStreamType.kNERtcVideoStreamTypeMain));
        mPluginManager.reportApiEvent("muteLocalVideoStream", ret, param);
        return ret;
    }

    @Override
    public int muteLocalVideoStream(boolean mute, NERtcVideoStreamType streamType) {
        Trace.i(TAG, "muteLocalVideoStream: " + mute + ", streamType : " + streamType);
        int ret = muteLocalVideoStreamInner(mute, streamType);
        HashMap<String, Object> param = new HashMap<>();
        param.put("mute", mute);
        param.put("streamType", changeVideoSource(streamType));
        mPluginManager.reportApiEvent("muteLocalVideoStream", ret, param);
        return ret;
    }


    /**
     * Stores the mute flag in the VideoInfo for the stream, keyed as "video-default" for Main and
     * "screen-share-default" for any other type. The engine is called only when the status is
     * valid and the video has started; otherwise the flag is kept and 0 is returned.
     */
    private int muteLocalVideoStreamInner(boolean mute, NERtcVideoStreamType streamType) {
        int ret = 0;
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ?
                "video-default" : "screen-share-default");

        // The flag is written before the status check so the wanted mute state is kept even when
        // the engine call is skipped.
        videoInfo.isVideoMuted = mute;
        if (isValidStatus() && videoInfo.isVideoStarted) {
            // Main maps to engine stream 0 and every other type to 1, matching the preview index
            // mapping.
            ret = mute ? mRtcEngine.muteVideo(getChannelId(), streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ?
                    0 : 1)
                    : mRtcEngine.unMuteVideo(getChannelId(), streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ?
                    0 : 1);
            // engine failures other than -101 are logged and treated as success
            if (ret != 0 && ret != -101) {
                Trace.w(TAG, "muteLocalVideoStreamInner lava cancel because: " + ret + " , type: " + streamType.ordinal() + ", mute:" + mute);
                ret = 0;
            }
        } else {
            Trace.w(TAG, "cache muteLocalVideoStream , status : " + isValidStatus() + " , video start : " + videoInfo.isVideoStarted + ", streamType : " + streamType);
        }
        return engineCodeToRtcCode(ret);
    }

    /**
     * Binds the local sub-stream render unless another channel owns screen capture, in which case
     * the render is cached and 30005 is returned. On success, a sub stream with no screen capture
     * running may be mirrored like the camera preview, while this channel's own screen capture is
     * never mirrored.
     */
    @Override
    public int setupLocalSubStreamVideoCanvas(IVideoRender render) {
        Trace.i(TAG, "setupLocalSubStreamVideoCanvas: " + render);
        int ret = 30005;
        RtcChannelImpl screenChannel = mRtcChannelManager.getScreenChannel();
        if (screenChannel != null && screenChannel != this) {
            cacheLocalRender("screen-share-default", render, NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
        } else {
            if (mRtcEngine != null) {
                ret = setupLocalRenderInner("screen-share-default", render, NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
                if (ret == 0 && render != null) {
                    if (screenChannel == null) {
                        render.setMirror(mConfigParam.isLocalFrontPreviewMirror && mFrontCamera);
                    } else {
                        render.setMirror(false);
                    }

                }
                ret = engineCodeToRtcCode(ret);
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("setup", render != null);
        param.put("render", NERtcImpl.hashCodeStr(render));
        mPluginManager.reportApiEvent("setupLocalSubStreamVideoCanvas", ret, param);
        return ret;
    }

    /**
     * Binds a remote user's sub-stream render under the "screen-share-default" key. The uid is
     * used as given, and the result is converted after the report parameters are built.
     */
    @Override
    public int setupRemoteSubStreamVideoCanvas(IVideoRender render, long uid) {
        Trace.i(TAG, "setupRemoteSubStreamVideoCanvas uid: " + uid + " render: " + render);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = setupRemoteRenderInner(uid, "screen-share-default", render, NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("setup", render != null);
        param.put("render", NERtcImpl.hashCodeStr(render));
        ret = engineCodeToRtcCode(ret);
        mPluginManager.reportApiEvent("setupRemoteSubStreamVideoCanvas", ret, param);
        return ret;
    }


    /**
     * Refused with 30005 when the engine is missing, any channel owns the sub video stream,
     * another channel owns the screen capture, or this channel's screen VideoInfo is already
     * marked started. Otherwise the config is passed through checkVideoEncodeConfig, then capture
     * either starts now or is cached.
     */
    @Override
    public int startScreenCapture(NERtcScreenConfig screenConfig, Intent mediaProjectionPermissionResultData,
                                  MediaProjection.Callback mediaProjectionCallback) {
        Trace.i(TAG, "startScreenCapture profile: " + screenConfig + " intent: " + mediaProjectionPermissionResultData
                + " callback: " + mediaProjectionCallback + " current Role: " + mRtcLoginParam.getUserRole());
        int ret = 0;
        if (mRtcEngine == null) {
            Trace.e(TAG, "startScreenCapture sdk uninitialized");
            ret = 30005;
        } else if (mRtcChannelManager.getVideoChannel(NERtcVideoStreamType.kNERtcVideoStreamTypeSub) != null) {
            Trace.e(TAG, "startScreenCapture failed, because sub video channel is occupied.");
            ret = 30005;
        } else {
            RtcChannelImpl screenChannel = mRtcChannelManager.getScreenChannel();
            if (screenChannel != null && screenChannel != this) {
                Trace.i(TAG, "startScreenCapture failed, role : " + mRtcLoginParam.getUserRole()
                        + " channelName: " + mUserSelf.channelName + " , because " + screenChannel.getChannelName() + " has startScreenCapture");
                ret = 30005;
            } else {
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "screen-share-default");

                // This flag is also set by the caching branch below, so a cached request blocks a
                // second start until it is cleared.
                if (videoInfo.isVideoStarted) {
                    Trace.w(TAG, "startScreenCapture cancel because has already startScreenCapture or sub video channel");
                    ret = 30005;
                } else {
                    checkVideoEncodeConfig(screenConfig);
                    // Capture starts at once only when mStatus is not 5 and the user role is 0. In
                    // every other case the intent, callback and config are saved in the VideoInfo,
                    // which is marked started, and 0 is returned.
                    if (mStatus != 5 && mRtcLoginParam.getUserRole() == 0) {
                        ret = startLocalScreenInternal(screenConfig,
                                mediaProjectionPermissionResultData, mediaProjectionCallback, "startScreenCapture");
                        ret = engineCodeToRtcCode(ret);
                    } else {
                        Trace.w(TAG, "startScreenCapture but is fail over so cache it!");
                        //缓存intent
                        videoInfo.isVideoStarted = true;
                        videoInfo.screenIntent = mediaProjectionPermissionResultData;
                        videoInfo.screenCallback = mediaProjectionCallback;
                        videoInfo.screenConfig = screenConfig;
                    }
                    // Runs after both the immediate and the cached path, so the sub stream's mute
                    // handling is applied either way.
                    tryMuteVideoInternal(NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
                }
            }
        }


        HashMap<String, Object> param = new HashMap<>();
        // The report reads videoProfile from screenConfig on every path, including the refusal
        // paths.
        param.put("screenProfile", screenConfig.videoProfile);
        mPluginManager.reportApiEvent("startScreenCapture", ret, param);
        return ret;
    }

    /**
     * Stops screen capture only when no other channel owns it. The result is reported but not
     * returned to the caller.
     */
    @Override
    public void stopScreenCapture() {
        Trace.i(TAG, "stopScreenCapture");
        RtcChannelImpl screenChannel = mRtcChannelManager.getScreenChannel();
        int ret;
        if (screenChannel != null && screenChannel != this) {
            Trace.i(TAG, "stopScreenCapture failed, role : " + mRtcLoginParam.getUserRole()
                    + " channelName: " + mUserSelf.channelName + " , because " + screenChannel.getChannelName() + " has startScreenCapture");
            ret = 30005;
        } else {
            ret = stopLocalScreen();
        }
        mPluginManager.reportApiEvent("stopScreenCapture", ret, null);

    }


    /**
     * Enabling sets mEnableLoopbackAudio only when the start returns 0; disabling clears it after
     * the stop call whatever that call returns.
     */
    @Override
    public int enableLoopbackRecording(boolean enable, Intent mediaProjectionResultIntent, MediaProjection.Callback callback) {
        Trace.i(TAG, "enableLoopbackRecording enable: " + enable + " intent: " + mediaProjectionResultIntent + " callback: " + callback);
        int ret = 0;
        if (enable) {
            ret = startLoopBackAudioInternal(mediaProjectionResultIntent, callback);
            if (ret == 0) {
                mEnableLoopbackAudio = true;
            }
        } else {
            ret = stopLoopBackAudioInternal();
            mEnableLoopbackAudio = false;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        mPluginManager.reportApiEvent("enableLoopbackRecording", ret, param);
        return ret;
    }

    /**
     * Checks run in order: missing engine gives 30005, a null intent gives 30003, and an audience
     * user gives 403, all before any engine call.
     */
    public int startLoopBackAudioInternal(Intent intent, MediaProjection.Callback callback) {
        Trace.i(TAG, "StartLoopBackAudioInternal");
        if (mRtcEngine == null) {
            Trace.e(TAG, "startLoopBackAudio failed rtcEngine is null");
            return 30005;
        }

        if (intent == null) {
            return 30003;
        }

        if (isAudience()) {
            Trace.w(TAG, "startLoopBackAudio cancel because is audience");
            return 403;
        }

        int nRet = mRtcEngine.startLoopBackAudio(intent, callback, getChannelId());

        // Called whatever nRet is, once the engine start has been attempted.
        tryMuteAudioInternal(0);
        return engineCodeToRtcCode(nRet);
    }


    /**
     * Stops loopback audio for this channel's id; unlike the start path, the engine result is
     * returned without conversion.
     */
    public int stopLoopBackAudioInternal() {
        if (mRtcEngine == null) {
            Trace.e(TAG, "stopLoopBackAudio failed rtcEngine is null");
            return 30005;
        }
        return mRtcEngine.stopLoopBackAudio(getChannelId(), true);
    }


}
