/*
 * Each public channel API here follows one pattern: log through Trace, check that mRtcEngine
 * exists or that isValidStatus() holds, then forward to the engine or an internal helper. Most of
 * them then report the call name, result code and arguments to mPluginManager.reportApiEvent and
 * return the code. Local and remote media state is kept per user: mUserSelf holds the local user
 * and mUserSparseArray holds remote users by uid. Audio and video info is looked up by stream
 * index or by the source keys "video-default" and "screen-share-default". A missing engine or a
 * wrong status gives 30005, which the code logs as ERR_INVALID_OPERATION; a null or invalid
 * argument gives 30003.
 */
package com.netease.lava.nertc.impl.channel;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCVideoEncoderConfigure;
import com.netease.lava.api.model.RTCVirtualBackgroundSource;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.NERtcImpl;
import com.netease.lava.nertc.impl.RtcCameraParam;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.predecoder.NERtcPreDecodeObserver;
import com.netease.lava.nertc.sdk.video.NERtcCameraCaptureConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncoderQosObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVirtualBackgroundSource;
import com.netease.lava.video.VideoViewActionListener;
import java.util.Arrays;
import java.util.HashMap;

public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink,
        ILavaRTCStatsObserver, ILavaRTCStatsReportCallback, LastmileProbeStateObserver,
        VideoViewActionListener, APIStatusMark.APIStatusListener {

    private String TAG = RtcChannelImpl.class.getSimpleName();
    /**
     * Engine that receives all forwarded configuration and subscription calls; methods test it for
     * null before use and return 30005 when it is missing.
     */
    private ILavaRtcEngine mRtcEngine;
    // 登录参数
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();
    /**
     * Cleared to null by setLocalVideoConfigInner each time a local video config is applied.
     */
    private RtcCameraParam mCameraParam;
    // 是否订阅全部远端音频，初始为 null，调用 subscribeAllRemoteAudioStreams 后被修改
    private Boolean mAutoSubscribeAllAudio = null;
    // ASL 是否开启
    private volatile boolean mASLEnable;
    // 前后置摄像头状态
    private boolean mFrontCamera = true;
    // 本端用户信息
    public final RtcUserInfo mUserSelf = new RtcUserInfo();
    // 频道用户信息
    private final LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * Read for isAutoSubscribeAudio by setRemoteHighPriorityAudioStream and written for
     * isDualStream by enableDualStreamMode.
     */
    private RtcConfigParam mConfigParam;
    /**
     * Queried by enableMediaPub for the audio mixing status.
     */
    private final RtcChannelManager mRtcChannelManager;
    /**
     * Receives one reportApiEvent per API call, with that call's result code and a map of its
     * arguments.
     */
    private final PluginManager mPluginManager;
    // 环回
    private volatile boolean mEnableLoopbackAudio = false;
    // 音频前解码数据回调
    private volatile NERtcPreDecodeObserver preDecodeObserver;
    /**
     * Stored by setVideoEncoderQosObserver whether or not an engine is present; the engine flag
     * passed there only says whether this is non-null.
     */
    private volatile NERtcVideoEncoderQosObserver videoEncoderQosObserver;

    /**
     * Only mediaType 0 (audio) is acted on; any other type returns 414 without touching the engine
     * but is still reported.
     */
    @Override
    public int enableMediaPub(int mediaType, boolean enable) {
        Trace.i(TAG, "enableMediaPub: " + enable + " , mediaType : " + mediaType);
        int ret;
        if (mediaType == 0) {
            // Bit mask for publishAudioMediaInternal: 2 when main audio is started, 8 when mixing
            // runs without started audio, 0x10 when loopback is on. Bits 2 and 8 cannot both be
            // set because their conditions on isAudioStarted are opposite. Example: audio stopped,
            // mixing on, loopback on gives 8 | 0x10 = 0x18 = 24.
            int actionType = 0;
            RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, 0);
            if (audioInfo.isAudioStarted) {
                actionType |= 2;
            }
            // 伴音进行中且未开启音频采集
            if (mRtcChannelManager.getAudioMixingStatus() && !audioInfo.isAudioStarted) {
                actionType |= 8;
            }
            if (mEnableLoopbackAudio) {
                actionType |= 0x10;
            }
            ret = publishAudioMediaInternal(enable, actionType);
        } else {
            ret = 414;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("mediaType", mediaType);
        param.put("enable", enable);
        mPluginManager.reportApiEvent("enableMediaPub", ret, param);
        return ret;
    }

    /**
     * Shares enableLocalAudioInternal with enableLocalSubStreamAudio; this one passes stream index
     * 0 (main), the other passes 1, and each passes its own name for logging.
     */
    @Override
    public int enableLocalAudio(boolean enable) {
        Trace.i(TAG, "enableLocalAudio: " + enable + " , role : " + mRtcLoginParam.getUserRole());
        int ret = enableLocalAudioInternal(enable, 0, "enableLocalAudio");
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        mPluginManager.reportApiEvent("enableLocalAudio", ret, param);
        return ret;
    }

    /**
     * Mutes stream index 0; muteLocalSubStreamAudio uses the same helper with index 1.
     */
    @Override
    public int muteLocalAudioStream(boolean mute) {
        Trace.i(TAG, "muteLocalAudioStream: " + mute);
        int ret = muteLocalAudioStreamInternal(mute, 0);
        HashMap<String, Object> param = new HashMap<>();
        param.put("mute", mute);
        mPluginManager.reportApiEvent("muteLocalAudioStream", ret, param);
        return ret;
    }

    /**
     * Index 0 selects the main audio stream; subscribeRemoteSubStreamAudio passes 1 for the sub
     * stream.
     */
    @Override
    public int subscribeRemoteAudioStream(long uid, boolean subscribe) {
        Trace.i(TAG, "subscribeRemoteAudioStream uid: " + uid + " subscribe: " + subscribe);
        int ret = subscribeRemoteAudioStreamInternal(uid, 0, subscribe);
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("subscribe", subscribe);
        mPluginManager.reportApiEvent("subscribeRemoteAudioStream", ret, param);
        return ret;
    }

    /**
     * @param enabled 是否启用虚拟背景功能。
     * @param backgroundSource 自定义背景配置及相关算法参数。开发者可以自定义自己的背景图片或背景颜色。
     * @return 状态码 {NERtcConstants.ErrorCode}
     */
    public int enableVirtualBackground(boolean enabled,
            NERtcVirtualBackgroundSource backgroundSource) {
        Trace.i(TAG, "enableVirtualBackground");
        int ret;
        // Only enabling without a source is invalid; disabling with a null source is accepted and
        // passes a null source to the engine.
        boolean isInvalidParam = enabled && backgroundSource == null;
        // The engine check runs first, so a missing engine returns 30005 even when the arguments
        // are also invalid.
        if (mRtcEngine == null) {
            Trace.e(TAG, "enableVirtualBackground sdk uninitialized!");
            ret = 30005;
        } else if (isInvalidParam) {
            Trace.e(TAG, "enableVirtualBackground invalid parameters");
            ret = 30003;
        } else {
            Trace.i(TAG, "enableVirtualBackground enabled: " + enabled + " backgroundSource: "
                    + backgroundSource);
            RTCVirtualBackgroundSource source = null;
            if (enabled) {
                // The engine gets a new RTCVirtualBackgroundSource copied field by field, with a
                // null or empty source string replaced by "".
                source = new RTCVirtualBackgroundSource();
                source.backgroundSourceType = backgroundSource.backgroundSourceType;
                source.source = TextUtils.isEmpty(backgroundSource.source) ? "" : backgroundSource.source;
                source.color = backgroundSource.color;
                source.blur_degree = backgroundSource.blur_degree;
            }
            ret = mRtcEngine.enableVirtualBackground(enabled, source);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enabled);
        // Records the string "null" when no source object was given, so the report map never holds
        // a null value for this key.
        param.put("sourceType",
                backgroundSource != null ? backgroundSource.backgroundSourceType : "null");
        mPluginManager.reportApiEvent("enableVirtualBackground", ret, param);
        return ret;
    }

    @Override
    public int setRemoteHighPriorityAudioStream(boolean enabled, long uid) {
        Trace.i(TAG, "setRemoteHighPriorityAudioStream uid : " + uid + " enable : " + enabled);
        // 仅在自动订阅音频时支持
        if (!mConfigParam.isAutoSubscribeAudio) {
            Trace.e(TAG, "setRemoteHighPriorityAudioStream uid : " + uid
                    + " failed : USER NOT AUTO SUBSCRIBE AUDIO");
            return 30004;
        }
        uid = NERtcImpl.checkUid(uid);
        int ret;
        if (!isValidStatus()) {
            Trace.e(TAG, "setRemoteHighPriorityAudioStream ERR_INVALID_OPERATION");
            ret = 30005;
        } else {
            ret = 0;
            // A uid that is not in the channel still returns 0; only a warning is logged, and
            // mUserSelf below still records the choice.
            RtcUserInfo rtcUserInfo = mUserSparseArray.get(uid);
            if (rtcUserInfo != null) {
                RtcUserInfo.AudioInfo audioInfo = getAudioInfo(rtcUserInfo, 0);
                if (enabled) {
                    // The engine is only told to raise priority when the remote user's main audio
                    // is started and is either subscribed or under ASL; either way the uid is
                    // stored on the user.
                    if (audioInfo.isAudioStarted && (audioInfo.isAudioSubscribed || audioInfo.aslEnable)) {
                        ret = mRtcEngine.setRemoteHighPriorityAudioStream(uid, getChannelId(),
                                true);
                    }
                    rtcUserInfo.remoteHighPriorityUserId = uid;
                } else if (rtcUserInfo.remoteHighPriorityUserId != 0L) {
                    mRtcEngine.setRemoteHighPriorityAudioStream(uid, getChannelId(),
                            false);
                    rtcUserInfo.remoteHighPriorityUserId = 0;
                }
            } else {
                Trace.w(TAG, "setRemoteHighPriorityAudioStream  user not joined");
            }
            // The local record stores the chosen uid, or 0 when disabling; 0 means no
            // high-priority user.
            mUserSelf.remoteHighPriorityUserId = enabled ? uid : 0;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enabled", enabled);
        param.put("uid", uid);
        mPluginManager.reportApiEvent("setRemoteHighPriorityAudioStream", ret, param);
        return ret;
    }

    @Override
    public int subscribeAllRemoteAudioStreams(boolean subscribe) {
        Trace.i(TAG, "subscribeAllRemoteAudioStream subscribe: " + subscribe);
        int ret = 0;
        // Changes the field from its initial null to the requested value before any subscription
        // work, so the choice is kept even if none of the calls below succeed.
        mAutoSubscribeAllAudio = subscribe;
        // With ASL on, one tryEnableAslStream call replaces the per-user loop.
        if (mASLEnable) {
            ret = tryEnableAslStream(subscribe);
        } else {
            // ret takes the result of the last user processed, so an earlier user's failure is
            // overwritten by a later success; with no remote users the result is 0.
            for (int i = 0; i < mUserSparseArray.size(); i++) {
                RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
                // A null value slot is logged and skipped.
                if (userInfo == null) {
                    Trace.w(TAG, "subscribeAllRemoteAudioStream , "
                            + "but user be removed , i : " + i);
                } else {
                    ret = subscribeSingleUserAllAudio(userInfo, subscribe, true, true);
                }
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("subscribe", subscribe);
        mPluginManager.reportApiEvent("subscribeAllRemoteAudioStreams", ret, param);
        return ret;
    }

    @Override
    public int setAudioSubscribeOnlyBy(long[] uidArray) {
        Trace.i(TAG, "setAudioSubscribeOnlyBy ,  " + Arrays.toString(uidArray));

        int ret;
        if (!isValidStatus()) {
            ret = 30005;
        } else {
            // The uid list is stored in the login parameters before the engine call, so it is kept
            // even when the engine rejects it.
            mRtcLoginParam.setAudioSubscribeOnlyBy(uidArray);
            // The engine's code is converted through engineCodeToRtcCode before it is reported and
            // returned.
            ret = engineCodeToRtcCode(mRtcEngine.setAudioSubscribeOnlyBy(getChannelId(), uidArray));
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("uidArray", Arrays.toString(uidArray));
        mPluginManager.reportApiEvent("setAudioSubscribeOnlyBy", ret, param);
        return ret;
    }

    @Override
    public int enableLocalSubStreamAudio(boolean enable) {
        Trace.i(TAG,
                "enableLocalSubStreamAudio: " + enable + " , role : " + mRtcLoginParam.getUserRole());
        // Same helper as enableLocalAudio with stream index 1 (sub stream).
        int ret = enableLocalAudioInternal(enable, 1, "enableLocalSubStreamAudio");
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        mPluginManager.reportApiEvent("enableLocalSubStreamAudio", ret, param);
        return ret;
    }

    @Override
    public int muteLocalSubStreamAudio(boolean mute) {
        Trace.i(TAG, "muteLocalSubStreamAudio: " + mute);
        int ret = muteLocalAudioStreamInternal(mute, 1);
        HashMap<String, Object> param = new HashMap<>();
        param.put("mute", mute);
        mPluginManager.reportApiEvent(" muteLocalSubStreamAudio", ret, param);
        return ret;
    }

    @Override
    public int subscribeRemoteSubStreamAudio(long uid, boolean subscribe) {
        Trace.i(TAG, "subscribeRemoteSubStreamAudio uid: " + uid + " subscribe: " + subscribe);
        int ret = subscribeRemoteAudioStreamInternal(uid, 1, subscribe);
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("subscribe", subscribe);
        mPluginManager.reportApiEvent("subscribeRemoteSubStreamAudio", ret, param);
        return ret;
    }

    /**
     * 设置音频解码前数据回调。
     */
    public int setPreDecodeObserver(NERtcPreDecodeObserver observer) {
        // ret is never taken from the engine call below, so the reported code is 0 and the
        // returned value is engineCodeToRtcCode(0).
        int ret = 0;
        if (mRtcEngine != null) {
            // The engine is only switched on or off according to whether the observer is non-null;
            // with no engine, only the field is updated.
            mRtcEngine.enablePreDecodeObserver(getChannelId(), observer != null ? true : false);
        }

        Trace.i(TAG, "setPreDecodeObserver observer: " + observer + " , ret: " + ret);
        // Stored even when no engine exists, so a later engine has no enable call for it from this
        // method.
        preDecodeObserver = observer;
        HashMap<String, Object> param = new HashMap<>();
        param.put("observer", NERtcImpl.hashCodeStr(observer));
        mPluginManager.reportApiEvent("setPreDecodeObserver", ret, param);
        return engineCodeToRtcCode(ret);
    }

    /**
     * Unlike setPreDecodeObserver, the engine's return code is kept: it is reported raw and
     * returned after engineCodeToRtcCode. With no engine both are based on 0.
     */
    public int setVideoEncoderQosObserver(NERtcVideoEncoderQosObserver encoderQosObserver) {
        int ret = 0;
        if (mRtcEngine != null) {
            ret = mRtcEngine.enableVideoEncoderQosObserver(getChannelId(),
                    encoderQosObserver != null ? true : false);
        }

        Trace.i(TAG, "setVideoEncoderQosObserver observer: " + encoderQosObserver + " , ret: " + ret);
        videoEncoderQosObserver = encoderQosObserver;
        HashMap<String, Object> param = new HashMap<>();
        param.put("observer", NERtcImpl.hashCodeStr(encoderQosObserver));
        mPluginManager.reportApiEvent("setVideoEncoderQosObserver", ret, param);
        return engineCodeToRtcCode(ret);
    }

    /**
     * Single-argument form of the two-argument overload, fixed to the main stream.
     */
    @Override
    public int setCameraCaptureConfig(NERtcCameraCaptureConfig captureConfig) {
        int ret = setCameraCaptureConfigInner(captureConfig,
                NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        // The map stays null when captureConfig is null, so a failed call is reported with no
        // arguments.
        HashMap<String, Object> param = null;
        if (captureConfig != null) {
            param = new HashMap<>();
            param.put("width", captureConfig.captureWidth);
            param.put("height", captureConfig.captureHeight);
            // Rotation is reported in degrees from the enum position; for example, ordinal 2 is
            // reported as 180.
            param.put("extraRotation", captureConfig.extraRotation.ordinal() * 90);
            param.put("streamType",
                    changeVideoSource(NERtcVideoStreamType.kNERtcVideoStreamTypeMain));
        }
        mPluginManager.reportApiEvent("setCameraCaptureConfig", ret, param);
        return ret;
    }

    @Override
    public int setCameraCaptureConfig(NERtcCameraCaptureConfig captureConfig,
            NERtcVideoStreamType streamType) {
        int ret = setCameraCaptureConfigInner(captureConfig, streamType);
        HashMap<String, Object> param = null;
        if (captureConfig != null) {
            param = new HashMap<>();
            param.put("width", captureConfig.captureWidth);
            param.put("height", captureConfig.captureHeight);
            param.put("extraRotation", captureConfig.extraRotation.ordinal() * 90);
            param.put("streamType", changeVideoSource(streamType));
        }
        mPluginManager.reportApiEvent("setCameraCaptureConfig", ret, param);
        return ret;
    }

    private int setCameraCaptureConfigInner(NERtcCameraCaptureConfig captureConfig,
            NERtcVideoStreamType streamType) {
        // Defaults to 30003, which is returned only when captureConfig is null.
        int ret = 30003;
        if (captureConfig == null) {
            Trace.e(TAG, "setCameraCaptureConfig: captureConfig = null");
        } else {
            Trace.i(TAG, "setCameraCaptureConfig: " + captureConfig);
            if (mRtcEngine == null) {
                Trace.e(TAG, "setCameraCaptureConfig ERR_INVALID_OPERATION");
                return 30005;
            }
            // Main stream maps to the "video-default" entry and engine index 0; any other stream
            // type maps to "screen-share-default" and index 1.
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
            videoInfo.captureConfig = captureConfig;
            RtcUserInfo.CoverInfo coverInfo = getCoverInfo(streamType);
            // The capture config is kept on both the local video info and the cover info before
            // the encoder configuration is rebuilt by getVideoEncodeConfigure and pushed.
            coverInfo.captureConfig = captureConfig;
            mRtcEngine.setVideoConfig(getVideoEncodeConfigure(streamType), getChannelId(),
                    (streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? 0 : 1));
            // The setVideoConfig return value is not checked; reaching this point always yields 0.
            ret = 0;
        }
        return ret;
    }

    /**
     * 配置视频编码属性
     *
     * @param videoConfig 视频编码配置 {@link NERtcVideoConfig}
     * @return 状态码 {NERtcConstants.ErrorCode}
     * @notes 接口无线程切换
     */
    @Override
    public int setLocalVideoConfig(NERtcVideoConfig videoConfig) {
        int ret = setLocalVideoConfigInner(videoConfig, NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        // This report map is built after setLocalVideoConfigInner runs, and that helper may
        // rewrite width and height in place. For example, a size the engine rejects is reported as
        // the substituted 640x480 or 1920x1080, not as the requested size.
        HashMap<String, Object> param = null;
        if (videoConfig != null) {
            param = new HashMap<>();
            param.put("videoProfile", videoConfig.videoProfile);
            param.put("frontCamera", videoConfig.frontCamera);
            param.put("videoCropMode", videoConfig.videoCropMode);
            param.put("videoColorFormat", videoConfig.colorFormat);
            param.put("frameRate", videoConfig.frameRate);
            // Width and height are reported when either is nonzero; bitrate, minBitrate and
            // minFramerate are reported only when nonzero.
            if (videoConfig.width != 0 || videoConfig.height != 0) {
                param.put("width", videoConfig.width);
                param.put("height", videoConfig.height);
            }
            if (videoConfig.bitrate != 0) {
                param.put("bitrate", videoConfig.bitrate);
            }
            if (videoConfig.minBitrate != 0) {
                param.put("minBitrate", videoConfig.minBitrate);
            }
            if (videoConfig.minFramerate != 0) {
                param.put("minFrameRate", videoConfig.minFramerate);
            }
            param.put("streamType",
                    changeVideoSource(NERtcVideoStreamType.kNERtcVideoStreamTypeMain));
        }
        mPluginManager.reportApiEvent("setLocalVideoConfig", ret, param);
        return ret;
    }

    /**
     * 配置视频编码属性
     *
     * @param videoConfig 视频编码配置 {@link NERtcVideoConfig}
     * @param streamType  视频流种类
     * @return 状态码 {NERtcConstants.ErrorCode}
     * @notes 接口无线程切换
     */
    @Override
    public int setLocalVideoConfig(NERtcVideoConfig videoConfig, NERtcVideoStreamType streamType) {
        // Same flow as the main-stream overload, with the caller's stream type used for both the
        // helper and the reported streamType.
        int ret = setLocalVideoConfigInner(videoConfig, streamType);
        HashMap<String, Object> param = null;
        if (videoConfig != null) {
            param = new HashMap<>();
            param.put("videoProfile", videoConfig.videoProfile);
            param.put("frontCamera", videoConfig.frontCamera);
            param.put("videoCropMode", videoConfig.videoCropMode);
            param.put("videoColorFormat", videoConfig.colorFormat);
            param.put("frameRate", videoConfig.frameRate);
            if (videoConfig.width != 0 || videoConfig.height != 0) {
                param.put("width", videoConfig.width);
                param.put("height", videoConfig.height);
            }
            if (videoConfig.bitrate != 0) {
                param.put("bitrate", videoConfig.bitrate);
            }
            if (videoConfig.minBitrate != 0) {
                param.put("minBitrate", videoConfig.minBitrate);
            }
            if (videoConfig.minFramerate != 0) {
                param.put("minFrameRate", videoConfig.minFramerate);
            }
            param.put("streamType", changeVideoSource(streamType));
        }
        mPluginManager.reportApiEvent("setLocalVideoConfig", ret, param);
        return ret;
    }

    private int setLocalVideoConfigInner(NERtcVideoConfig videoConfig, NERtcVideoStreamType streamType) {
        // Defaults to 30003, returned only for a null videoConfig; a missing engine returns 30005
        // early.
        int ret = 30003;
        if (videoConfig == null) {
            Trace.e(TAG, "setLocalVideoConfig: videoConfig = null");
        } else {
            Trace.i(TAG, "setLocalVideoConfig: " + videoConfig + ", streamType : "
                    + streamType.name());
            if (mRtcEngine == null) {
                Trace.e(TAG, "setLocalVideoConfig ERR_INVALID_OPERATION");
                return 30005;
            }
            // Size is checked only when at least one side is nonzero, using a temporary engine
            // configuration that holds nothing but width and height.
            if (videoConfig.width != 0 || videoConfig.height != 0) {
                RTCVideoEncoderConfigure tmp = new RTCVideoEncoderConfigure();
                tmp.setWidth(videoConfig.width);
                tmp.setHeight(videoConfig.height);
                ret = mRtcEngine.isValidByEncodeConfig(tmp);
                if (ret != 0) {
                    Trace.w(TAG, "setLocalVideoConfig ILLEGAL_ARGUMENT");
                    // -25 时回退到 1920x1080，其他错误回退到 640x480
                    if (ret == -25){
                        // The substitute size is written into the caller's own NERtcVideoConfig,
                        // so the caller sees the changed width and height after the call.
                        videoConfig.width = 1920;
                        videoConfig.height = 1080;
                    } else {
                        videoConfig.width = 640;
                        videoConfig.height = 480;
                    }
                }
            }
            // The front-camera flag is taken from the config before checkVideoEncodeConfig runs on
            // the possibly adjusted config.
            mFrontCamera = videoConfig.frontCamera;
            checkVideoEncodeConfig(videoConfig);
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
            // The stored profile and config go to the local video info chosen by stream type and
            // to the matching cover info, as in setCameraCaptureConfigInner.
            videoInfo.pubProfile = videoConfig.videoProfile;
            videoInfo.videoConfig = videoConfig;
            RtcUserInfo.CoverInfo coverInfo = getCoverInfo(streamType);
            coverInfo.videoConfig = videoConfig;
            mCameraParam = null;
            // The color format is passed through Compat.adaptInt before being sent, and it is set
            // before the encoder configuration is pushed.
            mRtcEngine.setVideoColorFormat(
                    Compat.adaptInt(CompatibleKey.KEY_VIDEO_COLOR_FORMAT, videoConfig.colorFormat));
            mRtcEngine.setVideoConfig(getVideoEncodeConfigure(streamType), getChannelId(),
                    (streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? 0 : 1));
            // Overwrites any nonzero validation result, so a size that fell back still returns 0.
            ret = 0;
        }
        return ret;
    }

    /**
     * @param enable TRUE : dual stream	 FALSE : single stream
     */
    @Override
    public int enableDualStreamMode(boolean enable) {
        Trace.i(TAG, "enableDualStreamMode: " + enable);
        // Without an engine the call returns 30005. Otherwise the flag is set before the
        // main-stream config is pushed again, and both the report and the return value are 0
        // whatever the engine does.
        int ret = 0;
        if (mRtcEngine == null) {
            Trace.e(TAG, "enableDualStreamMode ERR_INVALID_OPERATION");
            ret = 30005;
        } else {
            mConfigParam.isDualStream = enable;
            // 双流设置变化后，重新下发主流（0）的编码配置
            mRtcEngine.setVideoConfig(getVideoEncodeConfigure(NERtcVideoStreamType.kNERtcVideoStreamTypeMain),
                    getChannelId(),
                    0);
        }
        // The report reflects the requested flag even when no engine exists and 30005 is returned.
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        mPluginManager.reportApiEvent("enableDualStreamMode", ret, param);
        return ret;
    }
}
