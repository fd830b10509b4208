/*
 * Implements the engine facade as a singleton that owns one main RtcChannelImpl and forwards
 * nearly every API call to that channel or to its lite engine. init builds a LiteSDKConfig,
 * resolves or creates an EGL context, initializes LiteEngineCenter and creates the main channel;
 * release tears all of it down again. Settings and audio profile values given before init are
 * cached in fields and replayed during init. Every forwarding method first calls
 * checkUninitialized, which treats a null mMainChannel as not initialized and makes the method
 * return a fallback such as 30005, false or 0. A video-callback filter runs user frame processing
 * on a lazily started GL thread.
 */
package com.netease.lava.nertc.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.projection.MediaProjection;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.foreground.ForegroundKit;
import com.netease.lava.nertc.impl.audio.NERtcAudioFrameObserverWrapper;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.impl.lite.LiteHelper;
import com.netease.lava.nertc.impl.wrapper.NERtcPreDecodeObserverWrapper;
import com.netease.lava.nertc.impl.wrapper.NERtcVideoEncoderQosObserverWrapper;
import com.netease.lava.nertc.sdk.LastmileProbeConfig;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcDataExternalFrame;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcExternalVideoRenderer;
import com.netease.lava.nertc.sdk.NERtcFeatureType;
import com.netease.lava.nertc.sdk.NERtcJoinChannelOptions;
import com.netease.lava.nertc.sdk.NERtcMediaRelayParam;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.nertc.sdk.NERtcVersion;
import com.netease.lava.nertc.sdk.NERtcVideoCorrectionConfiguration;
import com.netease.lava.nertc.sdk.audio.NERtcAudioEncodedFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioExternalFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioProcessObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioRecordingConfiguration;
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.nertc.sdk.audio.NERtcDistanceRolloffModel;
import com.netease.lava.nertc.sdk.audio.NERtcPositionInfo;
import com.netease.lava.nertc.sdk.audio.NERtcRangeAudioMode;
import com.netease.lava.nertc.sdk.audio.NERtcReverbParam;
import com.netease.lava.nertc.sdk.audio.NERtcSpatializerRenderMode;
import com.netease.lava.nertc.sdk.audio.NERtcSpatializerRoomProperty;
import com.netease.lava.nertc.sdk.cdn.NERtcPushStreamingConfig;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.encryption.NERtcEncryptionConfig;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;
import com.netease.lava.nertc.sdk.predecoder.NERtcPreDecodeObserver;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcBeautyEffectType;
import com.netease.lava.nertc.sdk.video.NERtcCameraCaptureConfig;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcTakeSnapshotCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncodedFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncoderQosObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVirtualBackgroundSource;
import com.netease.lava.nertc.sdk.watermark.NERtcVideoWatermarkConfig;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.EglBase10Impl;
import com.netease.lava.webrtc.EglBase14Impl;
import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.device.AndroidDeviceInfo;
import com.netease.yunxin.lite.LiteEngineCenter;
import com.netease.yunxin.lite.model.LiteSDKBeautyExtraTemplateType;
import com.netease.yunxin.lite.model.LiteSDKConfig;
import com.netease.yunxin.lite.model.LiteSDKReverbParam;
import com.netease.yunxin.lite.util.BeautyFileUtil;
import com.netease.yunxin.lite.util.CommonUtils;
import com.netease.yunxin.lite.util.Compatibility;
import com.netease.yunxin.lite.util.ContextUtils;
import com.netease.yunxin.lite.util.LooperUtils;
import com.netease.yunxin.lite.util.NativeLibLoader;
import com.netease.yunxin.lite.util.OldVersionCompatUtil;
import com.netease.yunxin.lite.util.SystemPermissionUtils;
import com.netease.yunxin.lite.util.ThreadUtils;
import com.netease.yunxin.lite.util.emulator.EmulatorCheckUtil;
import com.netease.yunxin.lite.video.IVideoFrameFilter;
import com.netease.yunxin.lite.video.LiteNativeCapturerObserver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NERtcCore extends NERtcEx {

    private static final String TAG = "NERtcImpl";

    /**
     * Lock shared with every RtcChannelImpl created here. init and release hold it while building
     * or tearing down mMainChannel and the channel list. The frame push and pull methods hold it
     * across their null check and the call that follows, so release cannot null mMainChannel
     * between the two.
     */
    private final Object mEngineLock = new Object();
    /**
     * The main channel and every channel from createChannel receive this same list. release walks
     * a copy of it, releases each entry and then clears it.
     */
    private final List<RtcChannelImpl> mChannelList = new ArrayList<>();

    /**
     * Null before init and after release. checkUninitialized uses this null as its only test of
     * whether the engine is initialized, so every forwarding method depends on it.
     */
    private RtcChannelImpl mMainChannel;
    /**
     * Last callback handed to init or setNERtcCallback. createChannel passes the current value to
     * new channels, so a channel created before init receives null here.
     */
    private NERtcCallback mCallback;
    /**
     * Built fresh on each init. Its eglContext is reused later as the shared context when the GL
     * thread creates mEglBaseVideoCallback.
     */
    private LiteSDKConfig sdkConfig;
    /**
     * Set only when init had to create its own EGL context because the option supplied none.
     * release frees it; a caller-supplied context is never released by this class.
     */
    private EglBase mEglBase;
    /**
     * EGL base created on the GL thread the first time the video callback filter runs, and
     * released on that same thread by releaseEglHandler.
     */
    private EglBase mEglBaseVideoCallback;
    /**
     * Handler of the GL thread. The video filter starts the thread lazily on its first frame;
     * until then postOnGLThread has nowhere to post.
     */
    private Handler mEglHandler;
    /**
     * Direct buffer handed to VideoFrameUtils for frame conversion. It is reallocated together
     * with the frame byte array whenever a larger frame arrives, and dropped in releaseEglHandler.
     */
    private ByteBuffer mCallbackDirectBuffer;
    /**
     * -1 means not set. setAudioProfile stores values here even before init, and init applies them
     * only when both this field and audioScenario have been set.
     */
    private int audioProfile = -1;
    private int audioScenario = -1;
    /**
     * Accumulated public settings. setParameters adds keys across calls, and the whole object is
     * sent to LiteEngineCenter again each time and once more during init.
     */
    private JSONObject mSettingJson;
    /**
     * Settings for executePrivateApi, keyed partly through LiteHelper.getLitePrivateParamKey. They
     * are executed during init and after setParameters, and only when the object is non-empty.
     */
    private JSONObject mPrivateSettingJson;
    //用来接收透传参数
    private String mConfigEngineParam;

    /**
     * Initialization-on-demand holder: the nested class, and with it the instance and its native
     * library loads, is created on the first getInstance call, and class loading makes that
     * construction happen once across threads.
     */
    private static class SingletonHolder {
        static NERtcCore instance = new NERtcCore();
    }

    public static NERtcCore getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Each instance loads the same fixed list of native libraries, core SDK library first; through
     * getInstance this happens once, when the holder class is loaded.
     */
    public NERtcCore() {
        NativeLibLoader.loadLibrary("nertc_sdk");
        NativeLibLoader.loadLibrary("NERtcFaceDetect");
        NativeLibLoader.loadLibrary("NERtcBeauty");
        NativeLibLoader.loadLibrary("NERtcPersonSegment");
        NativeLibLoader.loadLibrary("NERtcFaceEnhance");
        NativeLibLoader.loadLibrary("NERtcVideoDenoise");
        NativeLibLoader.loadLibrary("NERtcSuperResolution");
        NativeLibLoader.loadLibrary("NERtcnn");
        NativeLibLoader.loadLibrary("NERtcAiHowling");
        NativeLibLoader.loadLibrary("NERtcAiDenoise");
        NativeLibLoader.loadLibrary("NERtcAudio3D");
    }

    /**
     * Returns the main channel, or null when the engine is not initialized.
     */
    public RtcChannelImpl getMainChannel() {
        return mMainChannel;
    }

    @Override
    public void init(Context context, String appKey, NERtcCallback callback, NERtcOption option) throws Exception {
        // A null option falls back to log level 2 here and, below, to null log and dump
        // directories, server addresses derived from a null list, and area code type 0.
        int logLevel = option != null ? option.logLevel : 2;

        long ts1 = SystemClock.uptimeMillis();
        //check emulator when init
        EmulatorCheckUtil.getSingleInstance();

        // Debug-output logging is switched on at the chosen level before the rest of init runs, so
        // the later steps log through it.
        LiteHelper.enableLogToDebugOutput(logLevel);

        OldVersionCompatUtil.init(context);

        sdkConfig = new LiteSDKConfig();
        sdkConfig.appKey = appKey;
        sdkConfig.logLevel = logLevel;
        sdkConfig.logDirPath = option != null ? option.logDir : null;
        sdkConfig.audioDumpDir = option != null ? option.audioDumpDir : null;
        sdkConfig.serverAddresses = LiteHelper.getLiteServerAddress(option != null ? option.serverAddresses : null);
        //area code type
        sdkConfig.areaCodeType = option != null ? option.areaCodeType : 0;

        // The supplied context is stored as given and then replaced by a wrapper when its type is
        // known: an android.opengl EGLContext becomes an EglBase14Impl.Context, a
        // javax.microedition EGLContext becomes an EglBase10Impl.Context, and an EglBase yields
        // its own context. Any other type stays unwrapped, so it must already be an
        // EglBase.Context for the cast below to succeed.
        if (option != null && option.eglContext != null) {
            sdkConfig.eglContext = option.eglContext;
            if (option.eglContext instanceof EGLContext) {
                sdkConfig.eglContext = new EglBase14Impl.Context((EGLContext) option.eglContext);
            } else if (option.eglContext instanceof javax.microedition.khronos.egl.EGLContext) {
                sdkConfig.eglContext = new EglBase10Impl.Context((javax.microedition.khronos.egl.EGLContext) option.eglContext);
            } else if (option.eglContext instanceof EglBase) {
                sdkConfig.eglContext = ((EglBase) option.eglContext).getEglBaseContext();
            }
        } else {
            // Without a supplied context the engine creates and owns a plain EglBase; this is the
            // only case in which release later frees mEglBase.
            mEglBase = EglBase.create(EglBase.ConfigType.kConfigType_PLAIN);
            sdkConfig.eglContext = mEglBase.getEglBaseContext();
        }
        // The capturer observer gets the same context the engine uses; release resets it to null.
        LiteNativeCapturerObserver.setEGLBase((EglBase.Context) sdkConfig.eglContext);

        // Engine initialization and main-channel creation run under the lock, so release and the
        // locked frame push methods cannot interleave with a half-built state.
        synchronized (mEngineLock) {
            LiteEngineCenter.initialize(sdkConfig);

            // Settings cached by setParameters before init are applied right after initialize and
            // before the main channel is built.
            if (mSettingJson != null) {
                LiteEngineCenter.setParameters(mSettingJson.toString());
            }

            // Pass-through engine parameters collected by parseConfigEngineParameters are replayed
            // at the same point.
            if (!TextUtils.isEmpty(mConfigEngineParam)) {
                LiteEngineCenter.setPassThroughParameters(mConfigEngineParam);
            }

            // A repeated init while a main channel exists only swaps the callback and returns
            // early, so the audio profile, foreground report, private settings, info logging and
            // init timing below are skipped on that path.
            if (mMainChannel != null) {
                mCallback = callback;
                mMainChannel.setMainChannelNERtcCallback(callback);
                return;
            }
            mCallback = callback;
            // The main channel is created with true as its third argument, unlike channels from
            // createChannel, and receives the shared list and lock.
            mMainChannel = new RtcChannelImpl("Main", mCallback, true, mChannelList, mEngineLock);


            // Both values must be set; if only setAudioProfile(int) was called before init,
            // audioScenario is still -1 and nothing is applied here, and the same holds the other
            // way round.
            if (audioProfile != -1 && audioScenario != -1) {
                mMainChannel.getLiteEngine().setAudioProfileAndScenario(audioProfile, audioScenario);
            }

            // When ForegroundKit.mCacheReport is set and a context is available, a startForeground
            // event carrying the package name is reported through the new engine.
            if (ForegroundKit.mCacheReport && context != null) {
                HashMap<String, Object> param = new HashMap<>();
                param.put("pkg", context.getPackageName());
                mMainChannel.getLiteEngine().reportApiEvent("startForeground", 0, param.toString());
            }
            // Private settings cached before init are executed once the engine exists.
            if (mPrivateSettingJson != null && mPrivateSettingJson.length() > 0) {
                mMainChannel.getLiteEngine().executePrivateApi(mPrivateSettingJson.toString());
            }
        }

        // 初始化缓存
        EglBase.initCache();
        // 输出环境等信息
        printCommonInfo();

        // Init duration is measured with uptimeMillis from the start of the method and handed to
        // the engine; for example ts1 = 1000 and ts2 = 1250 give 250 ms.
        long ts2 = SystemClock.uptimeMillis();
        long uptimeRealtime = ts2 - ts1;
        mMainChannel.getLiteEngine().setInitializeDone(uptimeRealtime);

        Logging.i(TAG, "init, context:" + context + ", callback:" + callback);
    }

    @Override
    public void release() {
        Logging.i(TAG, "release start");
        // 清理缓存
        EglBase.clearCache();
        synchronized (mEngineLock) {
            // The main channel is released and nulled first; from here on every checkUninitialized
            // call reports the engine as uninitialized.
            if (mMainChannel != null) {
                mMainChannel.release();
                mMainChannel = null;
            }
            // Iterating over a copy keeps the loop independent of any change made to the shared
            // list while channels release; the shared list is cleared afterwards.
            ArrayList<RtcChannelImpl> tmpList = new ArrayList<>(mChannelList.size());
            tmpList.addAll(mChannelList);
            for (RtcChannelImpl channel : tmpList) {
                channel.release();
            }
            mChannelList.clear();

            // The lite engine is uninitialized last, after every channel has been released, and
            // still inside the lock.
            LiteEngineCenter.unInitialize();
        }

        // Cached settings and the audio profile pair are reset so a later init starts from
        // defaults instead of replaying values from the previous session.
        mSettingJson = null;
        mPrivateSettingJson = null;
        mConfigEngineParam = null;
        audioProfile = -1;
        audioScenario = -1;

        // Only the EglBase that init created itself is released here.
        if (mEglBase != null) {
            mEglBase.release();
            mEglBase = null;
        }
        // The capture filter installed by setVideoCallback and the shared EGL context are cleared
        // before the GL thread is shut down.
        LiteNativeCapturerObserver.setFilter(null);
        LiteNativeCapturerObserver.setEGLBase(null);
        releaseEglHandler();

        Logging.i(TAG, "release finish");
    }

    /**
     * Shuts down the GL thread created by the video filter; returns at once when no frame was ever
     * filtered and the handler therefore does not exist.
     */
    private void releaseEglHandler() {
        if (null == mEglHandler) {
            return;
        }
        Logging.i(TAG, "release egl handler start");
        // Releasing mEglBaseVideoCallback is posted to the GL thread because that context was made
        // current there; it is posted before the quit request so it is queued ahead of it.
        mEglHandler.post(() -> {
            if (mEglBaseVideoCallback != null) {
                mEglBaseVideoCallback.release();
                mEglBaseVideoCallback = null;
            }
            Logging.i(TAG, "release egl handler end");
        });
        LooperUtils.quitSafely(mEglHandler);
        // Clearing both fields lets the next filtered frame start a fresh GL thread and allocate a
        // new direct buffer.
        mCallbackDirectBuffer = null;
        mEglHandler = null;
    }

    @Override
    public int joinChannel(String token, String channelName, long uid) {
        // As in every forwarding method, an uninitialized engine short-circuits with 30005 before
        // the channel is touched.
        if (checkUninitialized("joinChannel, token:" + token + ", channelName:" + channelName + ", uid:" + uid)) {
            return 30005;
        }
        // The channel name is stored on the main channel before joining, because the channel's
        // joinChannel takes only token, uid and options.
        mMainChannel.setChannelName(channelName);
        return mMainChannel.joinChannel(token, uid, null);
    }

    @Override
    public int joinChannel(String token, String channelName, long uid, NERtcJoinChannelOptions channelOptions) {
        // Differs from the three-argument form only in passing channelOptions on instead of null.
        if (checkUninitialized("joinChannel, token:" + token + ", channelName:" + channelName + ", uid:" + uid + ", channelOptions:" + channelOptions)) {
            return 30005;
        }
        mMainChannel.setChannelName(channelName);
        return mMainChannel.joinChannel(token, uid, channelOptions);
    }

    @Override
    public int updatePermissionKey(String key) {
        if (checkUninitialized("updatePermissionKey")) {
            return 30005;
        }
        return mMainChannel.updatePermissionKey(key);
    }

    @Override
    public int leaveChannel() {
        if (checkUninitialized("leaveChannel")) {
            return 30005;
        }
        return mMainChannel.leaveChannel();
    }

    @Override
    public int enableLocalAudio(boolean enable) {
        if (checkUninitialized("enableLocalAudio: " + enable)) {
            return 30005;
        }
        return mMainChannel.enableLocalAudio(enable);
    }

    @Override
    public int subscribeRemoteAudioStream(long uid, boolean subscribe) {
        if (checkUninitialized("subscribeRemoteAudioStream uid: " + uid + " ,subscribe: " + subscribe)) {
            return 30005;
        }
        return mMainChannel.subscribeRemoteAudioStream(uid, subscribe);
    }

    @Override
    public int subscribeAllRemoteAudioStreams(boolean subscribe) {
        if (checkUninitialized("subscribeAllRemoteAudioStreams subscribe: " + subscribe)) {
            return 30005;
        }
        return mMainChannel.subscribeAllRemoteAudioStreams(subscribe);
    }

    @Override
    public int setAudioProfile(int profile, int scenario) {
        //支持在init之前设置，init时再生效
        audioProfile = profile;
        audioScenario = scenario;

        // The value is already cached, so before init this returns 0 instead of 30005 and init
        // applies it later.
        if (checkUninitialized("setAudioProfile profile: " + profile + " , scenario: " + scenario)) {
            return 0;
        }

        return mMainChannel.getLiteEngine().setAudioProfileAndScenario(profile, scenario);
    }

    @Override
    public int setAudioProfile(int profile) {
        // Only the profile is cached; since init applies cached values only as a pair,
        // setAudioScenario must also be called before init for this to take effect there.
        audioProfile = profile;

        if (checkUninitialized("setAudioProfile profile: " + profile)) {
            return 0;
        }
        return mMainChannel.getLiteEngine().setAudioProfile(profile);
    }

    @Override
    public int setAudioScenario(int scenario) {
        // Counterpart of setAudioProfile(int): only the scenario is cached, and init needs the
        // profile as well.
        audioScenario = scenario;

        if (checkUninitialized("setAudioScenario scenario: " + scenario)) {
            return 0;
        }
        return mMainChannel.getLiteEngine().setAudioScenario(scenario);
    }

    @Override
    public int setCameraCaptureConfig(NERtcCameraCaptureConfig captureConfig) {
        // Delegates with a null stream type, which the two-argument overload passes on to the
        // channel unchanged.
        return setCameraCaptureConfig(captureConfig, null);
    }

    @Override
    public int setCameraCaptureConfig(NERtcCameraCaptureConfig captureConfig, NERtcVideoStreamType streamType) {
        if (checkUninitialized("setCameraCaptureConfig captureConfig: " + captureConfig + " ,streamType: " + streamType)) {
            return 30005;
        }
        // The stream type may be null, as supplied by the single-argument overload.
        return mMainChannel.setCameraCaptureConfig(captureConfig, streamType);
    }

    @Override
    public int setLocalVideoConfig(NERtcVideoConfig videoConfig) {
        return setLocalVideoConfig(videoConfig, null);
    }

    @Override
    public int setLocalVideoConfig(NERtcVideoConfig videoConfig, NERtcVideoStreamType streamType) {
        if (checkUninitialized("setLocalVideoConfig: " + videoConfig + ", streamType: " + streamType)) {
            return 30005;
        }
        return mMainChannel.setLocalVideoConfig(videoConfig, streamType);
    }

    @Override
    public int startVideoPreview() {
        return startVideoPreview(null);
    }

    @Override
    public int startVideoPreview(NERtcVideoStreamType streamType) {
        if (checkUninitialized("startVideoPreview streamType: " + streamType)) {
            return 30005;
        }
        // LiteHelper maps the public stream type, including the null from the no-argument
        // overload, to the lite engine's media stream type.
        return mMainChannel.getLiteEngine().startPreview(LiteHelper.getLiteMediaStreamType(streamType));
    }

    @Override
    public int stopVideoPreview() {
        return stopVideoPreview(null);
    }

    @Override
    public int stopVideoPreview(NERtcVideoStreamType streamType) {
        if (checkUninitialized("stopVideoPreview streamType: " + streamType)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().stopPreview(LiteHelper.getLiteMediaStreamType(streamType));
    }

    @Override
    public int setupLocalVideoCanvas(IVideoRender render) {
        if (checkUninitialized("setupLocalVideoCanvas: " + render)) {
            return 30005;
        }
        return mMainChannel.setupLocalVideoCanvas(render);
    }

    @Override
    public int setupRemoteVideoCanvas(IVideoRender render, long uid) {
        if (checkUninitialized("setupRemoteVideoCanvas render: " + render + " uid: " + uid)) {
            return 30005;
        }
        return mMainChannel.setupRemoteVideoCanvas(render, uid);
    }

    @Override
    public int enableLocalVideo(boolean enable) {
        // A null stream type is forwarded; the channel receives it as given.
        return enableLocalVideo(null, enable);
    }

    @Override
    public int enableLocalVideo(NERtcVideoStreamType streamType, boolean enable) {
        if (checkUninitialized("enableLocalVideo: " + enable + ",streamType: " + streamType)) {
            return 30005;
        }
        return mMainChannel.enableLocalVideo(streamType, enable);
    }

    @Override
    public int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType streamType, boolean subscribe) {
        if (checkUninitialized("subscribeRemoteVideoStream uid: " + uid + " type: " + streamType + " subscribe: " + subscribe)) {
            return 30005;
        }
        return mMainChannel.subscribeRemoteVideoStream(uid, streamType, subscribe);
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        if (checkUninitialized("muteLocalAudioStream:" + mute)) {
            return 30005;
        }
        return mMainChannel.muteLocalAudioStream(mute);
    }

    @Override
    public int muteLocalVideoStream(boolean mute) {
        return muteLocalVideoStream(null, mute);
    }

    @Override
    public int muteLocalVideoStream(NERtcVideoStreamType streamType, boolean mute) {
        if (checkUninitialized("muteLocalVideoStream:" + mute + ", streamType: " + streamType)) {
            return 30005;
        }
        // The channel takes mute first and stream type second, the reverse of this method's
        // parameter order.
        return mMainChannel.muteLocalVideoStream(mute, streamType);
    }

    @Override
    public int sendSEIMsg(String seiMsg, NERtcVideoStreamType streamType) {
        if (checkUninitialized("sendSEIMsg:" + seiMsg + " streamType: " + streamType)) {
            return 30005;
        }
        return mMainChannel.sendSEIMsg(seiMsg, streamType);
    }

    @Override
    public int sendSEIMsg(String seiMsg) {
        if (checkUninitialized("sendSEIMsg:" + seiMsg)) {
            return 30005;
        }
        return mMainChannel.sendSEIMsg(seiMsg);
    }

    @Override
    public int switchCamera() {
        if (checkUninitialized("switchCamera")) {
            return 30005;
        }
        return mMainChannel.switchCamera();
    }

    /**
     * Capability queries return false, not an error code, when the engine is uninitialized.
     */
    @Override
    public boolean isCameraZoomSupported() {
        if (checkUninitialized("isCameraZoomSupported")) {
            return false;
        }
        return mMainChannel.getLiteEngine().isCameraZoomSupported();
    }

    @Override
    public void setCameraZoomFactor(float zoomValue) {
        if (checkUninitialized("setCameraZoomFactor: " + zoomValue)) {
            return;
        }
        // Void setters cannot report failure; when uninitialized the call is logged and ignored.
        mMainChannel.getLiteEngine().setCameraZoomFactor(zoomValue);
    }

    @Override
    public int getCameraCurrentZoom() {
        // A null API name makes checkUninitialized skip its log line; the quiet getters and frame
        // paths use this.
        if (checkUninitialized(null)) {
            return 30005;
        }
        // The engine's zoom value is cast to int, so 2.7 becomes 2; when uninitialized the method
        // returns 30005 through the same int.
        return (int) mMainChannel.getLiteEngine().getCameraCurrentZoom();
    }

    @Override
    public int getCameraMaxZoom() {
        if (checkUninitialized("getCameraMaxZoom")) {
            return 30005;
        }
        return (int) mMainChannel.getLiteEngine().getCameraMaxZoom();
    }

    @Override
    public boolean isCameraTorchSupported() {
        if (checkUninitialized(null)) {
            return false;
        }
        return mMainChannel.getLiteEngine().isCameraTorchSupported();
    }

    @Override
    public int setCameraTorchOn(boolean on) {
        if (checkUninitialized("setCameraTorchOn: " + on)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().setCameraTorchOn(on);
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        if (checkUninitialized(null)) {
            return false;
        }
        return mMainChannel.getLiteEngine().isCameraExposurePositionSupported();
    }

    @Override
    public int setCameraExposurePosition(float x, float y) {
        if (checkUninitialized("setCameraExposurePosition, x:" + x + " ,y:" + y)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().setCameraExposurePosition(x, y);
    }

    @Override
    public boolean isCameraFocusSupported() {
        if (checkUninitialized(null)) {
            return false;
        }
        return mMainChannel.getLiteEngine().isCameraFocusSupported();
    }

    @Override
    public int setCameraFocusPosition(float x, float y) {
        if (checkUninitialized("setCameraFocusPosition, x:" + x + " ,y:" + y)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().setCameraFocusPosition(x, y);
    }

    @Override
    public boolean isSpeakerphoneOn() {
        if (checkUninitialized(null)) {
            return false;
        }
        // Speakerphone state is read from the engine's loudspeaker mode.
        return mMainChannel.getLiteEngine().getLoudspeakerMode();
    }

    @Override
    public int setSpeakerphoneOn(boolean enable) {
        if (checkUninitialized("setSpeakerphoneOn: " + enable)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().setLoudspeakerMode(enable);
    }

    @Override
    public int setAudioFocusMode(int focusMode) {
        if (checkUninitialized("setAudioFocusMode: " + focusMode)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().setAudioFocusMode(focusMode);
    }

    @Override
    public int startAudioDump() {
        if (checkUninitialized("startAudioDump")) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().startAudioDump();
    }

    @Override
    public int startAudioDumpWithType(int dumpType) {
        if (checkUninitialized("startAudioDumpWithType: " + dumpType)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().startAudioDumpWithType(dumpType);
    }

    @Override
    public int stopAudioDump() {
        if (checkUninitialized("stopAudioDump")) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().stopAudioDump();
    }

    @Override
    public int setAudioEffectPreset(int preset) {
        if (checkUninitialized("setAudioEffectPreset:" + preset)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().setAudioEffectPreset(preset);
    }

    @Override
    public int setVoiceBeautifierPreset(int preset) {
        if (checkUninitialized("setVoiceBeautifierPreset:" + preset)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().setVoiceBeautifierPreset(preset);
    }

    @Override
    public int setLocalVoicePitch(double pitch) {
        if (checkUninitialized("setLocalVoicePitch:" + pitch)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().setLocalVoicePitch(pitch);
    }

    @Override
    public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        if (checkUninitialized("setLocalVoiceEqualization, bandFrequency:" + bandFrequency + ", bandGain:" + bandGain)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().setLocalVoiceEqualization(bandFrequency, bandGain);
    }

    @Override
    public int setLocalVoiceReverbParam(NERtcReverbParam param) {
        // The null check runs before the initialization check, so a null param yields 30003 even
        // before init.
        if (param == null) {
            Logging.e(TAG, "setLocalVoiceReverbParam, param is null");
            return 30003;
        }
        if (checkUninitialized(null)) {
            return 30005;
        }
        // Copies the six reverb fields one to one into the lite engine's parameter type.
        LiteSDKReverbParam reverbParam = new LiteSDKReverbParam();
        reverbParam.wetGain = param.wetGain;
        reverbParam.dryGain = param.dryGain;
        reverbParam.damping = param.damping;
        reverbParam.roomSize = param.roomSize;
        reverbParam.decayTime = param.decayTime;
        reverbParam.preDelay = param.preDelay;
        return mMainChannel.getLiteEngine().setLocalVoiceReverbParam(reverbParam);
    }

    @Override
    public int setupLocalSubStreamVideoCanvas(IVideoRender render) {
        if (checkUninitialized("setupLocalSubStreamVideoCanvas: " + render)) {
            return 30005;
        }
        return mMainChannel.setupLocalSubStreamVideoCanvas(render);
    }

    @Override
    public int setupRemoteSubStreamVideoCanvas(IVideoRender render, long uid) {
        if (checkUninitialized("setupRemoteSubStreamVideoCanvas render: " + render + " uid: " + uid)) {
            return 30005;
        }
        return mMainChannel.setupRemoteSubStreamVideoCanvas(render, uid);
    }

    @Override
    public int setLocalExternalVideoRenderer(NERtcVideoStreamType streamType, NERtcExternalVideoRenderer renderer) {
        // Only a hash of the renderer, from CommonUtils.getHashCode, goes into the log line.
        if (checkUninitialized("setLocalExternalVideoRenderer streamType=" + streamType + ", renderer=" + CommonUtils.getHashCode(renderer))) {
            return 30005;
        }
        return mMainChannel.setLocalExternalVideoRenderer(streamType, renderer);
    }

    @Override
    public int setRemoteExternalVideoRenderer(NERtcVideoStreamType streamType, long uid, NERtcExternalVideoRenderer renderer) {
        if (checkUninitialized("setRemoteExternalVideoRenderer streamType=" + streamType + ", uid=" + uid + ", renderer=" + CommonUtils.getHashCode(renderer))) {
            return 30005;
        }
        return mMainChannel.setRemoteExternalVideoRenderer(streamType, uid, renderer);
    }

    @Override
    public int startScreenCapture(NERtcScreenConfig screenConfig, Intent intent, MediaProjection.Callback callback) {
        // A missing intent is rejected with 30003 before the initialization check.
        if (intent == null) {
            Logging.e(TAG, "startScreenCapture error invalid param! intent is null");
            return 30003;
        }
        if (checkUninitialized("startScreenCapture screenConfig:" + screenConfig + " , intent: " + intent + " , callback: " + callback)) {
            return 30005;
        }
        return mMainChannel.startScreenCapture(screenConfig, intent, callback);
    }

    @Override
    public void stopScreenCapture() {
        if (checkUninitialized("stopScreenCapture")) {
            return;
        }
        mMainChannel.stopScreenCapture();
    }

    @Override
    public int enableLoopbackRecording(boolean enable, Intent intent, MediaProjection.Callback callback) {
        if (checkUninitialized("enableLoopbackRecording, enable: " + enable + " intent: " + intent + " callback: " + callback)) {
            return 30005;
        }
        return mMainChannel.enableLoopbackRecording(enable, intent, callback);
    }

    @Override
    public int adjustLoopBackRecordingSignalVolume(int volume) {
        if (checkUninitialized("adjustLoopBackRecordingSignalVolume, volume: " + volume)) {
            return 30005;
        }
        return mMainChannel.adjustLoopBackRecordingSignalVolume(volume);
    }

    @Override
    public int subscribeRemoteSubStreamVideo(long uid, boolean subscribe) {
        if (checkUninitialized("subscribeRemoteSubStreamVideo, uid: " + uid + " subscribe: " + subscribe)) {
            return 30005;
        }
        return mMainChannel.subscribeRemoteSubStreamVideo(uid, subscribe);
    }

    @Override
    public int setExternalVideoSource(boolean enable) {
        return setExternalVideoSource(null, enable);
    }

    @Override
    public int setExternalVideoSource(NERtcVideoStreamType streamType, boolean enable) {
        if (checkUninitialized("setExternalVideoSource enable: " + enable + ", streamType: " + streamType)) {
            return 30005;
        }
        return mMainChannel.setExternalVideoSource(streamType, enable);
    }

    @Override
    public boolean pushExternalVideoFrame(NERtcVideoFrame frame) {
        return pushExternalVideoFrame(null, frame);
    }

    @Override
    public boolean pushExternalVideoFrame(NERtcVideoStreamType streamType, NERtcVideoFrame frame) {
        // Frames without a format are dropped with false before the lock is taken.
        if (frame == null || frame.format == null) {
            Logging.i(TAG, "pushExternalVideoFrame frame or format is null");
            return false;
        }

        // Holding the engine lock across the check and the push keeps release from nulling
        // mMainChannel between them.
        synchronized (mEngineLock) {
            if (checkUninitialized(null)) {
                return false;
            }
            return mMainChannel.pushExternalVideoFrame(streamType, frame);
        }
    }

    @Override
    public int pushExternalAudioEncodedFrame(NERtcAudioEncodedFrame encodedAudioFrame) {
        // Audio type 0 is used for the main stream and 1 for the substream overload below; both go
        // through the same internal helper.
        return pushExternalAudioEncodedFrameInternal(0, encodedAudioFrame);
    }

    @Override
    public int pushExternalSubStreamAudioEncodedFrame(NERtcAudioEncodedFrame encodedAudioFrame) {
        return pushExternalAudioEncodedFrameInternal(1, encodedAudioFrame);
    }

    @Override
    public int pushExternalVideoEncodedFrame(NERtcVideoStreamType streamType, NERtcVideoEncodedFrame encodedFrame) {
        // Frames missing codec type or frame type are rejected with 30003 before the lock is
        // taken.
        if (encodedFrame == null || encodedFrame.codecType == null || encodedFrame.frameType == null) {
            Logging.i(TAG, "pushExternalVideoEncodedFrame frame or codecType or frameType is null");
            return 30003;
        }
        synchronized (mEngineLock) {
            if (checkUninitialized(null)) {
                return 30005;
            }
            return mMainChannel.getLiteEngine().pushExternalVideoEncodedFrame(
                    LiteHelper.getLiteMediaStreamType(streamType),
                    encodedFrame.codecType == null ? 3 : encodedFrame.codecType.intValue,
                    encodedFrame.frameType == null ? 1 : encodedFrame.frameType.intValue,
                    encodedFrame.nalLengths,
                    encodedFrame.nalData,
                    encodedFrame.timestampUs,
                    encodedFrame.width,
                    encodedFrame.height);
        }
    }

    @Override
    public int setExternalAudioSource(boolean enable, int sampleRate, int channels) {
        if (checkUninitialized("setExternalAudioSource, enable:" + enable + ", sampleRate:" + sampleRate + ", channels:" + channels)) {
            return 30005;
        }
        return mMainChannel.setExternalAudioSource(enable, sampleRate, channels);
    }

    @Override
    public int setPreDecodeObserver(NERtcPreDecodeObserver observer) {
        if (checkUninitialized("setPreDecodeObserver, observer:" + observer)) {
            return 30005;
        }
        // The observer is wrapped before it reaches the engine; a null observer is passed as null
        // instead of being wrapped.
        return mMainChannel.getLiteEngine().setPreDecodeObserver(observer == null ? null : new NERtcPreDecodeObserverWrapper(observer));
    }

    @Override
    public int setVideoEncoderQosObserver(NERtcVideoEncoderQosObserver encoderQosObserver) {
        if (checkUninitialized("setVideoEncoderQosObserver, observer:" + encoderQosObserver)) {
            return 30005;
        }
        // Same pattern as the pre-decode observer: non-null observers are wrapped, null passes
        // through.
        return mMainChannel.getLiteEngine().setVideoEncoderQosObserver(encoderQosObserver == null ? null : new NERtcVideoEncoderQosObserverWrapper(encoderQosObserver));
    }

    @Override
    public int pushExternalAudioFrame(NERtcAudioExternalFrame frame) {
        synchronized (mEngineLock) {
            if (checkUninitialized(null)) {
                return 30005;
            }
            // Index 0 is the main stream; pushExternalSubStreamAudioFrame passes 1.
            return mMainChannel.pushExternalAudioFrame(frame, 0);
        }
    }

    @Override
    public int setExternalAudioRender(boolean enable, int sampleRate, int channels) {
        if (checkUninitialized(null)) {
            return 30005;
        }
        // Negative sample rate or channel count is rejected with 30003; zero passes this check.
        if (sampleRate < 0 || channels < 0) {
            Logging.e(TAG, "setExternalAudioRender invalid param with sampleRate: " + sampleRate + ", channels: " + channels);
            return 30003;
        }
        return mMainChannel.getLiteEngine().setExternalAudioRender(enable, sampleRate, channels);
    }

    @Override
    public int pullExternalAudioFrame(ByteBuffer buffer, int len) {
        synchronized (mEngineLock) {
            if (checkUninitialized(null)) {
                return 30005;
            }
            // The buffer must exist, have at least len bytes of capacity and be direct; for
            // example a 960-byte buffer with len 1920 returns 30003, as does any heap buffer.
            if (null == buffer || buffer.capacity() < len) {
                return 30003;
            }
            if (!buffer.isDirect()) {
                return 30003;
            }
            return mMainChannel.getLiteEngine().pullExternalAudioFrame(buffer, len);
        }
    }

    @Override
    public void setVideoCallback(NERtcVideoCallback videoCallback, boolean forceI420) {
        if (checkUninitialized("setVideoCallback, videoCallback:" + videoCallback + ", textureWithI420: " + forceI420)) {
            return;
        }
        // A null callback removes the filter directly on the caller's thread; a non-null one
        // installs a new anonymous filter built around that callback.
        if (videoCallback == null) {
            //直接取消滤镜,不用放GL线程
            LiteNativeCapturerObserver.setFilter(null);
        } else {
            // The filter keeps one NERtcVideoFrame and one output slot across calls; each frame is
            // converted, handed to the user callback on the GL thread, and converted back.
            LiteNativeCapturerObserver.setFilter(new IVideoFrameFilter() {
                NERtcVideoFrame rtcVideoFrame = null;
                VideoFrame filterdFrame = null;

                @Override
                public VideoFrame onVideoFrameFilter(VideoFrame videoFrame) {
                    // The GL thread and its handler are created on the first filtered frame, not
                    // when setVideoCallback is called, and are stored in mEglHandler for
                    // postOnGLThread and releaseEglHandler.
                    Handler eglHandler = mEglHandler;
                    if (eglHandler == null) {
                        HandlerThread thread = new HandlerThread("NERtcGLThread");
                        thread.start();
                        eglHandler = new Handler(thread.getLooper());
                        mEglHandler = eglHandler;
                    }

                    if (rtcVideoFrame == null) {
                        rtcVideoFrame = new NERtcVideoFrame();
                    }

                    rtcVideoFrame.width = videoFrame.getBuffer().getWidth();
                    rtcVideoFrame.height = videoFrame.getBuffer().getHeight();
                    rtcVideoFrame.rotation = videoFrame.getRotation();
                    rtcVideoFrame.timeStamp = videoFrame.getTimestampNs();
                    // The size is width times height times 3/2, a 4:2:0 layout; 640x480 needs
                    // 460800 bytes. The byte array and direct buffer are reallocated only when a
                    // frame needs more than the array holds, so a smaller frame reuses the larger
                    // buffers.
                    int dataLength = (rtcVideoFrame.width * rtcVideoFrame.height) * 3 / 2;
                    if (rtcVideoFrame.data == null || rtcVideoFrame.data.length < dataLength) {
                        rtcVideoFrame.data = new byte[dataLength];
                        mCallbackDirectBuffer = ByteBuffer.allocateDirect(rtcVideoFrame.data.length);
                    }

                    // The conversion result replaces the cached frame; a null result drops this
                    // frame by returning null from the filter, and the next frame starts with a
                    // new NERtcVideoFrame.
                    rtcVideoFrame = VideoFrameUtils.getNeRTCVideoFrame(videoFrame, forceI420, rtcVideoFrame, mCallbackDirectBuffer);
                    if (null == rtcVideoFrame) {
                        return null;
                    }

                    // The capture thread blocks until the GL thread has run the callback, so
                    // filterdFrame is set before it is returned below.
                    ThreadUtils.runOnThreadBlocking(eglHandler, () -> {
                        // The GL thread's EGL base is created once, sharing the engine's context,
                        // and made current on a dummy pbuffer surface so the callback can use GL
                        // without a window surface.
                        if (mEglBaseVideoCallback == null) {
                            mEglBaseVideoCallback = EglBase.create((EglBase.Context) sdkConfig.eglContext, EglBase.ConfigType.kConfigType_PIXEL_BUFFER);
                            mEglBaseVideoCallback.createDummyPbufferSurface();
                            mEglBaseVideoCallback.makeCurrent();
                        }

                        boolean filter = videoCallback.onVideoCallback(rtcVideoFrame);
                        // A false return from the user callback sets the output to null, which the
                        // filter then returns for this frame.
                        if (!filter) {
                            filterdFrame = null;
                            return;
                        }

                        // GL commands issued by the callback are finished or at least flushed
                        // before the frame leaves the GL thread; ContextUtils.isUseGlFinish
                        // chooses between glFinish and glFlush.
                        if (ContextUtils.isUseGlFinish()) {
                            GLES20.glFinish();
                        } else {
                            GLES20.glFlush();
                        }

                        // The NERtcVideoFrame, possibly changed by the callback, is turned back
                        // into a VideoFrame with the original frame as reference.
                        filterdFrame = VideoFrameUtils.getWebRtcVideoFrame(rtcVideoFrame, videoFrame);

                    });
                    return filterdFrame;
                }
            });
        }
        //reportApi
        JSONObject param = new JSONObject();
        // The API report is sent for both installing and removing the callback; a JSON error is
        // only printed.
        try {
            // The hash code is recorded as a string; with no callback the literal "null" is
            // recorded.
            param.put("callback", String.valueOf(videoCallback != null ? videoCallback.hashCode() : "null"));
            param.put("force_i420", forceI420);
            mMainChannel.getLiteEngine().reportApiEvent("setVideoCallback", 0, param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setAudioFrameObserver(NERtcAudioFrameObserver observer) {
        if (checkUninitialized("setAudioFrameObserver, observer:" + observer)) {
            return 30005;
        }
        // Audio frame observers are wrapped before reaching the engine; null passes through
        // unwrapped.
        return mMainChannel.getLiteEngine().setAudioFrameObserver(observer == null ? null : new NERtcAudioFrameObserverWrapper(observer));
    }

    @Override
    public int setAudioProcessObserver(NERtcAudioProcessObserver audioProcessObserver) {
        if (checkUninitialized("setAudioProcessObserver, observer:" + audioProcessObserver)) {
            return 30005;
        }
        return mMainChannel.setAudioProcessObserver(audioProcessObserver);
    }

    @Override
    public int setRecordingAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        if (checkUninitialized("setRecordingAudioFrameParameters, format:" + format)) {
            return 30005;
        }
        if (format == null) {
            Logging.e(TAG, "setRecordingAudioFrameParameters, invalid params");
            return 30003;
        }
        // The format is converted by LiteHelper only after the null check; the playback and mixed
        // setters below follow the same order.
        return mMainChannel.getLiteEngine().setRecordingAudioFrameParameters(LiteHelper.getLiteAudioFrameRequestFormat(format));
    }

    @Override
    public int setPlaybackAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        if (checkUninitialized("setRecordingAudioFrameParameters, format:" + format)) {
            return 30005;
        }
        if (format == null) {
            Logging.e(TAG, "setPlaybackAudioFrameParameters, invalid params");
            return 30003;
        }
        return mMainChannel.getLiteEngine().setPlaybackAudioFrameParameters(LiteHelper.getLiteAudioFrameRequestFormat(format));
    }

    @Override
    public int setMixedAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        if (checkUninitialized("setRecordingAudioFrameParameters, format:" + format)) {
            return 30005;
        }
        if (format == null) {
            Logging.e(TAG, "setMixedAudioFrameParameters, invalid params");
            return 30003;
        }
        return mMainChannel.getLiteEngine().setMixedAudioFrameParameters(LiteHelper.getLiteAudioFrameRequestFormat(format));
    }

    @Override
    public void postOnGLThread(Runnable runnable) {
        Handler eglHandler = mEglHandler;
        // Posting fails, and is only logged, when no frame has started the GL thread yet or the
        // handler refuses the runnable.
        if (eglHandler == null || !eglHandler.post(runnable)) {
            Logging.e(TAG, "postOnGLThread failed:" + runnable + ", handler: " + eglHandler);
        }
    }

    @Override
    public void setStatsObserver(NERtcStatsObserver statsObserver) {
        if (checkUninitialized("setStatsObserver, observer:" + statsObserver)) {
            return;
        }
        mMainChannel.setStatsObserver(statsObserver);
    }

    @Override
    public int enableAudioVolumeIndication(boolean enable, int interval) {
        if (checkUninitialized("enableAudioVolumeIndication, enable:" + enable + ", interval:" + interval)) {
            return 30005;
        }
        // The two-argument form passes false for enableVad.
        return mMainChannel.enableAudioVolumeIndication(enable, interval, false);
    }

    @Override
    public int enableAudioVolumeIndication(boolean enable, int interval, boolean enableVad) {
        if (checkUninitialized("enableAudioVolumeIndication, enable:" + enable + ", interval:" + interval + ", enableVad: " + enableVad)) {
            return 30005;
        }
        return mMainChannel.enableAudioVolumeIndication(enable, interval, enableVad);
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        if (checkUninitialized("adjustRecordingSignalVolume, volume:" + volume)) {
            return 30005;
        }
        // Negative volumes are rejected with 30003; zero is accepted and passed on.
        if (volume < 0) {
            Logging.e(TAG, "adjustRecordingSignalVolume invalid param with volume: " + volume);
            return 30003;
        }
        return mMainChannel.getLiteEngine().adjustRecordingSignalVolume(volume);
    }

    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        if (checkUninitialized("adjustPlaybackSignalVolume, volume:" + volume)) {
            return 30005;
        }
        if (volume < 0) {
            Logging.e(TAG, "adjustPlaybackSignalVolume invalid param with volume: " + volume);
            return 30003;
        }
        return mMainChannel.getLiteEngine().adjustPlaybackSignalVolume(volume);
    }

    @Override
    public int startAudioMixing(NERtcCreateAudioMixingOption option) {
        if (checkUninitialized("startAudioMixing, path:" + option.path)) {
            return 30005;
        }
        // The mixing option is converted to the lite engine's type by LiteHelper.
        return mMainChannel.getLiteEngine().startAudioMixing(LiteHelper.getLiteAudioMixingOption(option));
    }

    @Override
    public int stopAudioMixing() {
        if (checkUninitialized("stopAudioMixing")) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().stopAudioMixing();
    }

    @Override
    public int pauseAudioMixing() {
        if (checkUninitialized("pauseAudioMixing")) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().pauseAudioMixing();
    }

    @Override
    public int resumeAudioMixing() {
        if (checkUninitialized("resumeAudioMixing")) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().resumeAudioMixing();
    }

    @Override
    public int setAudioMixingSendVolume(int volume) {
        if (checkUninitialized("setAudioMixingSendVolume")) {
            return 30005;
        }
        // Same rule as the other volume setters: below zero gives 30003, zero and above go to the
        // engine.
        if (volume < 0) {
            Logging.e(TAG, "setAudioMixingSendVolume invalid param with volume: " + volume);
            return 30003;
        }
        return mMainChannel.getLiteEngine().setAudioMixingSendVolume(volume);
    }

    @Override
    public int getAudioMixingSendVolume() {
        if (checkUninitialized(null)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().getAudioMixingSendVolume();
    }

    @Override
    public int setAudioMixingPlaybackVolume(int volume) {
        if (checkUninitialized("setAudioMixingPlaybackVolume:" + volume)) {
            return 30005;
        }
        if (volume < 0) {
            Logging.e(TAG, "adjustLoopBackRecordingSignalVolume invalid param with volume: " + volume);
            return 30003;
        }
        return mMainChannel.getLiteEngine().setAudioMixingPlaybackVolume(volume);
    }

    @Override
    public int getAudioMixingPlaybackVolume() {
        if (checkUninitialized(null)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().getAudioMixingPlaybackVolume();
    }

    @Override
    public long getAudioMixingDuration() {
        if (checkUninitialized(null)) {
            // The long getters return 30005L when uninitialized.
            return 30005L;
        }
        return mMainChannel.getLiteEngine().getAudioMixingDuration();
    }

    @Override
    public long getAudioMixingCurrentPosition() {
        if (checkUninitialized(null)) {
            return 30005L;
        }
        return mMainChannel.getLiteEngine().getAudioMixingCurrentPosition();
    }

    @Override
    public int setAudioMixingPosition(long position) {
        if (checkUninitialized("setAudioMixingPosition:" + position)) {
            return 30005;
        }
        // Negative positions are rejected; zero is accepted.
        if (position < 0) {
            Logging.e(TAG, "setAudioMixingPosition invalid param with position: " + position);
            return 30003;
        }
        return mMainChannel.getLiteEngine().setAudioMixingPosition(position);
    }

    @Override
    public int playEffect(int effectId, NERtcCreateAudioEffectOption option) {
        if (checkUninitialized("playEffect:" + effectId + ", path:" + option.path)) {
            return 30005;
        }
        // The effect option is converted by LiteHelper before the engine plays the effect under
        // effectId.
        return mMainChannel.getLiteEngine().playEffect(effectId, LiteHelper.getLiteAudioEffectOption(option));
    }

    @Override
    public int stopEffect(int effectId) {
        if (checkUninitialized("stopEffect:" + effectId)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().stopEffect(effectId);
    }

    @Override
    public int stopAllEffects() {
        if (checkUninitialized("stopAllEffects")) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().stopAllEffects();
    }

    @Override
    public int pauseEffect(int effectId) {
        if (checkUninitialized("pauseEffect:" + effectId)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().pauseEffect(effectId);
    }

    @Override
    public int resumeEffect(int effectId) {
        if (checkUninitialized("resumeEffect:" + effectId)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().resumeEffect(effectId);
    }

    @Override
    public int pauseAllEffects() {
        if (checkUninitialized("pauseAllEffects")) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().pauseAllEffects();
    }

    @Override
    public int resumeAllEffects() {
        if (checkUninitialized("resumeAllEffects")) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().resumeAllEffects();
    }

    @Override
    public int setEffectSendVolume(int effectId, int volume) {
        if (checkUninitialized(null)) {
            return 30005;
        }
        if (volume < 0) {
            // Negative volumes are rejected with 30003 after the initialization check.
            Logging.e(TAG, "setEffectSendVolume invalid param with effectId: " + effectId + "volume: " + volume);
            return 30003;
        }
        return mMainChannel.getLiteEngine().setEffectSendVolume(effectId, volume);
    }

    @Override
    public int getEffectSendVolume(int effectId) {
        if (checkUninitialized("getEffectSendVolume, effectId:" + effectId)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().getEffectSendVolume(effectId);
    }

    @Override
    public int setEffectPlaybackVolume(int effectId, int volume) {
        if (checkUninitialized("setEffectPlaybackVolume, effectId:" + effectId + ", volume:" + volume)) {
            return 30005;
        }
        if (volume < 0) {
            Logging.e(TAG, "setEffectPlaybackVolume invalid param with effectId: " + effectId + "volume: " + volume);
            return 30003;
        }
        return mMainChannel.getLiteEngine().setEffectPlaybackVolume(effectId, volume);
    }

    @Override
    public int setEffectPosition(int effectId, long position) {
        if (checkUninitialized("setEffectPosition, effectId:" + effectId + ", position:" + position)) {
            return 30005;
        }
        if (position < 0) {
            Logging.e(TAG, "setEffectPosition invalid param with position: " + position);
            return 30003;
        }
        return mMainChannel.getLiteEngine().setEffectPosition(effectId, position);
    }

    @Override
    public int setEffectPitch(int effectId, int pitch) {
        if (checkUninitialized("setEffectPitch, effectId:" + effectId + ", pitch:" + pitch)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().setEffectPitch(effectId, pitch);
    }

    @Override
    public int getEffectPitch(int effectId) {
        if (checkUninitialized(null)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().getEffectPitch(effectId);
    }

    @Override
    public int setNERtcCallback(NERtcCallback callback) {
        int ret = 0;
        if (checkUninitialized("setNERtcCallback, callback:" + callback)) {
            ret = 30005;
        } else {
            // A null callback is replaced by an EmptyNERtcCallbackEx, so this path always hands
            // the channel a non-null callback.
            final NERtcCallback finalCallback = callback == null ? new EmptyNERtcCallbackEx() : callback;
            mCallback = finalCallback;
            mMainChannel.setMainChannelNERtcCallback(finalCallback);
        }
        // The report records the callback as passed, so a null shows as "null" even though an
        // empty callback was installed; it is only sent when a main channel exists.
        HashMap<String, Object> param = new HashMap<>();
        param.put("callback", hashCodeStr(callback));
        if (mMainChannel != null) {
            mMainChannel.getLiteEngine().reportApiEvent("setNERtcCallback", ret, param.toString());
        }
        return ret;
    }

    @Override
    public void setCallbackHandler(Handler callbackHandler) {
        int ret = 0;
        if (checkUninitialized("setListenerHandler, listenerHandler:" + callbackHandler)) {
            ret = 30005;
        } else {
            // The handler is passed to the main channel only; channels from createChannel are not
            // updated here.
            mMainChannel.setChannelCallbackHandler(callbackHandler);
        }
        HashMap<String, Object> param = new HashMap<>();
        // The handler object itself is placed in the map, so the report carries its toString text.
        param.put("callbackHandler", callbackHandler);
        if (mMainChannel != null) {
            mMainChannel.getLiteEngine().reportApiEvent("setCallbackHandler", ret, param.toString());
        }

    }

    @Override
    public int setAudioRecvRange(int audibleDistance, int conversationalDistance, NERtcDistanceRolloffModel rollOff) {
        if (checkUninitialized("setAudioRecvRange audibleDistance:" + audibleDistance + " ，conversationalDistance: " + conversationalDistance + ", rollOff: " + rollOff)) {
            return 30005;
        }
        return mMainChannel.setAudioRecvRange(audibleDistance, conversationalDistance, rollOff);
    }

    @Override
    public int updateSelfPosition(NERtcPositionInfo info) {
        if (checkUninitialized("updateSelfPosition info:" + info)) {
            return 30005;
        }
        return mMainChannel.updateSelfPosition(info);
    }

    @Override
    public int enableSpatializerRoomEffects(boolean enable) {
        if (checkUninitialized("EnableSpatializerRoomEffects enable:" + enable)) {
            return 30005;
        }
        return mMainChannel.enableSpatializerRoomEffects(enable);
    }

    @Override
    public int setSpatializerRoomProperty(NERtcSpatializerRoomProperty property) {
        if (checkUninitialized("NERtcSpatializerRoomProperty property:" + property)) {
            return 30005;
        }
        return mMainChannel.setSpatializerRoomProperty(property);
    }

    @Override
    public int setSpatializerRenderMode(NERtcSpatializerRenderMode mode) {
        if (checkUninitialized("SetSpatializerRenderMode mode:" + mode)) {
            return 30005;
        }
        return mMainChannel.setSpatializerRenderMode(mode);
    }

    @Override
    public int enableSpatializer(boolean enable, boolean applyToTeam) {
        if (checkUninitialized("EnableSpatializer enable:" + enable + ", applyToTeam: " + applyToTeam)) {
            return 30005;
        }
        return mMainChannel.enableSpatializer(enable, applyToTeam);
    }

    @Override
    public int initSpatializer() {
        if (checkUninitialized("initSpatializer")) {
            return 30005;
        }
        return mMainChannel.initSpatializer();
    }

    @Override
    public int setRangeAudioMode(NERtcRangeAudioMode mode) {
        if (checkUninitialized("setRangeAudioMode mode:" + mode)) {
            return 30005;
        }
        return mMainChannel.setRangeAudioMode(mode);
    }

    @Override
    public int setRangeAudioTeamID(int teamId) {
        if (checkUninitialized("setRangeAudioTeamID teamId:" + teamId)) {
            return 30005;
        }
        return mMainChannel.setRangeAudioTeamID(teamId);
    }

    @Override
    public int setSubscribeAudioBlocklist(long[] uidArray, NERtcAudioStreamType streamType) {
        if (checkUninitialized("setSubscribeAudioBlocklist")) {
            return 30005;
        }
        return mMainChannel.setSubscribeAudioBlocklist(uidArray, streamType);
    }

    @Override
    public int setSubscribeAudioAllowlist(long[] uidArray) {
        if (checkUninitialized("setSubscribeAudioAllowlist")) {
            return 30005;
        }
        return mMainChannel.setSubscribeAudioAllowlist(uidArray);
    }

    @Override
    public int startPushStreaming(NERtcPushStreamingConfig config) {
        if (checkUninitialized(null)) {
            return 30005;
        }
        if (config == null) {
            Logging.e(TAG, "startPushStreaming invalid param with config is null");
            return 30003;
        }
        // streamingRoomInfo must be non-null, because its token, channel name and uid are read
        // directly and packed by LiteHelper as a join parameter without options.
        return mMainChannel.getLiteEngine().startPushStreaming(
                config.streamingUrl,
                LiteHelper.getLiteJoinParameter(
                        config.streamingRoomInfo.token,
                        config.streamingRoomInfo.channelName,
                        config.streamingRoomInfo.uid,
                        null)
        );
    }

    @Override
    public int stopPushStreaming() {
        if (checkUninitialized(null)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().stopPushStreaming();
    }

    @Override
    public int getEffectPlaybackVolume(int effectId) {
        if (checkUninitialized(null)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().getEffectPlaybackVolume(effectId);
    }

    @Override
    public long getEffectCurrentPosition(int effectId) {
        if (checkUninitialized(null)) {
            return 30005L;
        }
        return mMainChannel.getLiteEngine().getEffectCurrentPosition(effectId);
    }

    @Override
    public long getEffectDuration(int effectId) {
        if (checkUninitialized(null)) {
            return 30005L;
        }
        return mMainChannel.getLiteEngine().getEffectDuration(effectId);
    }

    @Override
    public int enableEarback(boolean enabled, int volume) {
        if (checkUninitialized("enableEarback, enabled:" + enabled + ", volume:" + volume)) {
            return 30005;
        }
        if (volume < 0) {
            Logging.e(TAG, "enableEarback invalid param with volume: " + volume);
            return 30003;
        }
        return mMainChannel.getLiteEngine().enableEarback(enabled, volume);
    }

    @Override
    public int setEarbackVolume(int volume) {
        if (checkUninitialized("setEarbackVolume, volume:" + volume)) {
            return 30005;
        }
        if (volume < 0) {
            Logging.e(TAG, "setEarbackVolume invalid param with volume: " + volume);
            return 30003;
        }
        return mMainChannel.getLiteEngine().setEarbackVolume(volume);
    }

    @Override
    public int setPlayoutDeviceMute(boolean mute) {
        if (checkUninitialized(null)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().setPlayoutDeviceMute(mute);
    }

    @Override
    public boolean isPlayoutDeviceMute() {
        if (checkUninitialized(null)) {
            return false;
        }
        return mMainChannel.getLiteEngine().isPlayoutDeviceMute();
    }

    @Override
    public int setRecordDeviceMute(boolean mute) {
        if (checkUninitialized(null)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().setRecordDeviceMute(mute);
    }

    @Override
    public boolean isRecordDeviceMute() {
        if (checkUninitialized(null)) {
            return false;
        }
        return mMainChannel.getLiteEngine().isRecordDeviceMute();
    }

    @Override
    public void uploadSdkInfo() {
        if (checkUninitialized("uploadSdkInfo")) {
            return;
        }
        mMainChannel.getLiteEngine().uploadSdkInfo();
    }

    @Override
    public int addLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, AddLiveTaskCallback addLiveTaskCallback) {
        if (checkUninitialized("addLiveStreamTask taskInfo:" + taskInfo + " ，callback: " + addLiveTaskCallback)) {
            return 30005;
        }
        return mMainChannel.addLiveStreamTask(taskInfo, addLiveTaskCallback);
    }

    @Override
    public int updateLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, UpdateLiveTaskCallback updateLiveTaskCallback) {
        if (checkUninitialized("updateLiveStreamTask taskInfo:" + taskInfo + " ，callback: " + updateLiveTaskCallback)) {
            return 30005;
        }
        return mMainChannel.updateLiveStreamTask(taskInfo, updateLiveTaskCallback);
    }

    @Override
    public int removeLiveStreamTask(String taskId, DeleteLiveTaskCallback deleteLiveTaskCallback) {
        if (checkUninitialized("removeLiveStreamTask taskId:" + taskId + " ，callback: " + deleteLiveTaskCallback)) {
            return 30005;
        }
        return mMainChannel.removeLiveStreamTask(taskId, deleteLiveTaskCallback);
    }

    @Override
    public int setChannelProfile(int channelProfile) {
        if (checkUninitialized("setChannelProfile: " + channelProfile)) {
            return 30005;
        }
        return mMainChannel.setChannelProfile(channelProfile);
    }

    @Override
    public int enableDualStreamMode(boolean enable) {
        if (checkUninitialized("enableDualStreamMode: " + enable)) {
            return 30005;
        }
        return mMainChannel.enableDualStreamMode(enable);
    }

    @Override
    public int getConnectionState() {
        if (checkUninitialized(null)) {
            // Unlike most methods, the connection state falls back to 0 when uninitialized.
            return 0;
        }
        return mMainChannel.getConnectionState();
    }

    @Override
    public int setClientRole(int role) {
        if (checkUninitialized("setClientRole: " + role)) {
            return 30005;
        }
        return mMainChannel.setClientRole(role);
    }

    @Override
    public int takeLocalSnapshot(NERtcVideoStreamType streamType, NERtcTakeSnapshotCallback callback) {
        if (checkUninitialized("takeLocalSnapshot streamType: " + streamType + " ,callback: " + callback)) {
            return 30005;
        }
        return mMainChannel.takeLocalSnapshot(streamType, callback);
    }

    @Override
    public int takeRemoteSnapshot(long uid, NERtcVideoStreamType streamType, NERtcTakeSnapshotCallback callback) {
        if (checkUninitialized("takeRemoteSnapshot uid: " + uid + " ,streamType: " + streamType + " ,callback: " + callback)) {
            return 30005;
        }
        return mMainChannel.takeRemoteSnapshot(uid, streamType, callback);
    }

    @Override
    public int switchChannel(String token, String channelName) {
        if (checkUninitialized("switchChannel token: " + token + " ,channelName: " + channelName)) {
            return 30005;
        }
        // Switching goes straight to the lite engine rather than through RtcChannelImpl, and the
        // channel name stored by joinChannel is not updated here.
        return mMainChannel.getLiteEngine().switchChannel(LiteHelper.getLiteSwitchParameter(token, channelName, null));
    }

    @Override
    public int switchChannel(String token, String channelName, NERtcJoinChannelOptions channelOptions) {
        if (checkUninitialized("switchChannel token: " + token + " ,channelName: " + channelName + ", channelOptions:" + channelOptions)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().switchChannel(LiteHelper.getLiteSwitchParameter(token, channelName, channelOptions));
    }

    @Override
    public int startAudioRecording(String filePath, int sampleRate, int quality) {

        if (checkUninitialized("startAudioRecording filePath: " + filePath + " ,sampleRate: " + sampleRate + " ,quality: " + quality)) {
            return 30005;
        }

        // Only a negative sample rate is rejected; quality is passed through unchecked.
        if (sampleRate < 0) {
            Logging.e(TAG, "startAudioRecording invalid param with sampleRate:" + sampleRate + ", quality:" + quality);
            return 30003;
        }

        return mMainChannel.getLiteEngine().startAudioRecording(filePath, sampleRate, quality);
    }

    @Override
    public int startAudioRecordingWithConfig(NERtcAudioRecordingConfiguration audioRecordConfig) {
        // A null configuration is rejected with 30003 before the initialization check.
        if (audioRecordConfig == null) {
            Logging.e(TAG, "startAudioRecordingWithConfig invalid param");
            return 30003;
        }
        if (checkUninitialized("startAudioRecordingWithConfig")) {
            return 30005;
        }

        // Null enum fields fall back to 0; recordPosition is sent as its ordinal and
        // recordCycleTime through getValue.
        return mMainChannel.getLiteEngine().startAudioRecordingWithConfig(
                audioRecordConfig.recordFilePath,
                audioRecordConfig.recordSampleRate,
                audioRecordConfig.recordQuality,
                audioRecordConfig.recordPosition == null ? 0 : audioRecordConfig.recordPosition.ordinal(),
                audioRecordConfig.recordCycleTime == null ? 0 : audioRecordConfig.recordCycleTime.getValue()
        );
    }

    @Override
    public int stopAudioRecording() {
        if (checkUninitialized("stopAudioRecording")) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().stopAudioRecording();
    }

    @Override
    public int getAudioMixingPitch() {
        if (checkUninitialized(null)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().getAudioMixingPitch();
    }

    @Override
    public int setAudioMixingPitch(int pitch) {
        if (checkUninitialized("setAudioMixingPitch , pitch: " + pitch)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().setAudioMixingPitch(pitch);
    }

    @Override
    public int setLocalMediaPriority(int priority, boolean isPreemptive) {
        if (checkUninitialized("setLocalMediaPriority priority: " + priority + " ,isPreemptive: " + isPreemptive)) {
            return 30005;
        }
        return mMainChannel.setLocalMediaPriority(priority, isPreemptive);
    }

    @Override
    public int startChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration config) {
        if (checkUninitialized("startChannelMediaRelay config: " + config)) {
            return 30005;
        }
        return mMainChannel.startChannelMediaRelay(config);
    }

    @Override
    public int updateChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration config) {
        if (checkUninitialized("updateChannelMediaRelay config: " + config)) {
            return 30005;
        }
        return mMainChannel.updateChannelMediaRelay(config);
    }

    @Override
    public int stopChannelMediaRelay() {
        if (checkUninitialized("stopChannelMediaRelay")) {
            return 30005;
        }
        return mMainChannel.stopChannelMediaRelay();
    }

    @Override
    public int adjustUserPlaybackSignalVolume(long uid, int volume) {
        if (checkUninitialized("adjustUserPlaybackSignalVolume uid: " + uid + " ,volume: " + volume)) {
            return 30005;
        }
        return mMainChannel.adjustUserPlaybackSignalVolume(uid, volume);
    }

    @Override
    public int adjustChannelPlaybackSignalVolume(int volume) {
        if (checkUninitialized("adjustChannelPlaybackSignalVolume volume: " + volume)) {
            return 30005;
        }
        return mMainChannel.adjustChannelPlaybackSignalVolume(volume);
    }

    @Override
    public int setLocalPublishFallbackOption(int option) {
        if (checkUninitialized("setLocalPublishFallbackOption option: " + option)) {
            return 30005;
        }
        return mMainChannel.setLocalPublishFallbackOption(option);
    }

    @Override
    public int setRemoteSubscribeFallbackOption(int option) {
        if (checkUninitialized("setRemoteSubscribeFallbackOption option: " + option)) {
            return 30005;
        }
        return mMainChannel.setRemoteSubscribeFallbackOption(option);
    }

    @Override
    public int enableSuperResolution(boolean enable) {
        if (checkUninitialized("enableSuperResolution: " + enable)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().enableSuperResolution(enable);
    }

    @Override
    public int enableEncryption(boolean enable, NERtcEncryptionConfig config) {
        if (checkUninitialized("enableEncryption: " + enable)) {
            return 30005;
        }
        return mMainChannel.enableEncryption(enable, config);
    }

    @Override
    public NERtcChannel createChannel(String channelName) {
        Logging.i(TAG, "createChannel: " + channelName);
        // Channels can be created before init, since there is no initialization check; each gets
        // whatever mCallback holds at that moment and shares mChannelList and mEngineLock, which
        // lets release clean it up.
        return new RtcChannelImpl(channelName, mCallback, false, mChannelList, mEngineLock);
    }

    @Override
    public int startLastmileProbeTest(LastmileProbeConfig config) {
        if (checkUninitialized("startLastmileProbeTest: " + config)) {
            return 30005;
        }
        return mMainChannel.startLastmileProbeTest(config);
    }

    @Override
    public int stopLastmileProbeTest() {
        if (checkUninitialized("stopLastmileProbeTest")) {
            return 30005;
        }
        return mMainChannel.stopLastmileProbeTest();
    }

    @Override
    public int enableVideoCorrection(boolean enable) {
        if (checkUninitialized("enableVideoCorrection: " + enable)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().enableLocalVideoCorrection(enable);
    }

    @Override
    public int setVideoCorrectionConfig(NERtcVideoCorrectionConfiguration config) {
        if (checkUninitialized("setVideoCorrectionConfig: " + config)) {
            return 30005;
        }
        // A null configuration is still passed on, with true as the first argument; a non-null one
        // goes with false.
        if (config == null){
            return mMainChannel.getLiteEngine().setLocalVideoCorrectionConfig(true, LiteHelper.getLiteVideoCorrection(null));
        }else {
            return mMainChannel.getLiteEngine().setLocalVideoCorrectionConfig(false, LiteHelper.getLiteVideoCorrection(config));
        }
    }

    @Override
    public int enableVirtualBackground(boolean enabled, NERtcVirtualBackgroundSource backgroundSource) {
        if (checkUninitialized("enableVirtualBackground " + enabled + ", " + backgroundSource)) {
            return 30005;
        }

        // Enabling requires a source while disabling accepts null; the rejected call is also
        // reported to the engine with 30003.
        boolean isInvalidParam = enabled && null == backgroundSource;
        if (isInvalidParam) {
            Logging.e(TAG, "enableVirtualBackground invalid parameters");
            int ret = 30003;
            mMainChannel.getLiteEngine().reportApiEvent("enableVirtualBackground", ret, null);
            return ret;
        }

        return mMainChannel.getLiteEngine().enableVirtualBackground(enabled, LiteHelper.getLiteVirtualBackgroundSource(backgroundSource));
    }

    @Override
    public int setRemoteHighPriorityAudioStream(boolean enabled, long uid) {
        if (checkUninitialized(null)) {
            return 30005;
        }
        return mMainChannel.setRemoteHighPriorityAudioStream(enabled, uid);
    }

    @Override
    public int setCloudProxy(int proxyType) {
        if (checkUninitialized("setCloudProxy: " + proxyType)) {
            return 30005;
        }
        return mMainChannel.getLiteEngine().setCloudProxy(proxyType);
    }

    /**
     * 复制模型文件和assets/beauty资源，然后初始化美颜
     */
    @Override
    public int startBeauty() {
        int ret = 0;
        if (checkUninitialized("startBeauty")) {
            return 30005;
        }

        // Root directory for the beauty resources, from BeautyFileUtil with an empty file name;
        // initBeauty later receives the same path.
        String beautyRootDir = BeautyFileUtil.getFilePath(ContextUtils.getContext(), "");
        boolean needUpdate;
        // Model files are copied on every call, before the asset version check.
        BeautyFileUtil.copyModelFiles(ContextUtils.getContext());
        //compare local assets version with the bundled version
        File assetsVersionFile = new File(BeautyFileUtil.getFilePath(ContextUtils.getContext(), "assetsVersion"));
        try {
            // The marker file's first line, trimmed, is compared case-insensitively with the
            // constant below; a missing line or any other value marks the assets for update.
            if (assetsVersionFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(assetsVersionFile));
                String assetsVersion = reader.readLine();
                reader.close();
                needUpdate = assetsVersion == null || !assetsVersion.trim().equalsIgnoreCase("5.6.25");
            } else {
                // When no marker exists the assets are marked for update and the marker is written
                // with the constant, so the next call finds a match.
                needUpdate = true;
                //write assetsVersion
                BufferedWriter mWriter = new BufferedWriter(new FileWriter(assetsVersionFile));
                mWriter.write("5.6.25");
                mWriter.close();
            }
        } catch (IOException e) {
            Logging.w(TAG, "startBeauty " + e.toString());
            // Any IO error on the marker yields 30006 and skips both the asset copy and the
            // engine's beauty init.
            ret = 30006;
            needUpdate = false;
        }
        if (ret == 0) {
            // Assets under "beauty" are copied, with needUpdate telling BeautyFileUtil whether the
            // existing copy is outdated.
            BeautyFileUtil.copyAllFiles(ContextUtils.getContext(), "beauty", needUpdate);

            File modelFile = new File(beautyRootDir, "model.dat");
            File templateFile = new File(beautyRootDir, "beauty");
            // Both model.dat and the beauty template directory must exist under the root; a
            // missing one gives 30005, the same code used for an uninitialized engine.
            if (!modelFile.exists()) {
                Logging.w(TAG, "startBeauty model.dat not prepared");
                ret = 30005;
            } else if (!templateFile.exists()) {
                Logging.w(TAG, "startBeauty beauty template not prepared");
                ret = 30005;
            }
        }
        // Failures are reported as an API event; on success the engine initializes beauty from the
        // root directory and its return code becomes the result.
        if (ret != 0) {
            mMainChannel.getLiteEngine().reportApiEvent("startBeauty", ret, null);
        } else {
            ret = mMainChannel.getLiteEngine().initBeauty(beautyRootDir);
            if (ret != 0) {
                Logging.w(TAG, "startBeauty initBeauty failed, return " + ret);
            }
        }
        return ret;
    }

    @Override
    public void stopBeauty() {
        if (checkUninitialized("stopBeauty")) {
            return;
        }
        mMainChannel.getLiteEngine().destroyBeauty();
    }

    @Override
    public int enableBeauty(boolean enable) {
        int ret = 30005;
        if (checkUninitialized("enableBeauty")) {
            return ret;
        }
        return mMainChannel.getLiteEngine().enableBeauty(enable);
    }

    @Override
    public int setBeautyEffect(NERtcBeautyEffectType beautyType, float level) {
        int ret = 30005;
        if (checkUninitialized("setBeautyEffect level: " + level)) {
            return ret;
        }

        // beautyType must be non-null; its getValue is passed as the effect code.
        return mMainChannel.getLiteEngine().setBeautyEffect(beautyType.getValue(), level);
    }

    @Override
    public int addBeautyFilter(String path) {
        int ret = 30005;
        if (checkUninitialized("addBeautyFilter path: " + path)) {
            return ret;
        }

        // Each add method expects a directory holding template.json; an empty or null path becomes
        // an empty parent, which File resolves against its default directory.
        File templateFile = new File(TextUtils.isEmpty(path) ? "" : path, "template.json");
        if (!templateFile.exists()) {
            ret = 30003;
            mMainChannel.getLiteEngine().reportApiEvent("addBeautyFilter", ret, null);
            Logging.w(TAG, "addBeautyFilter failed, " + templateFile.getAbsolutePath() + " not exist");
            return ret;
        }

        // The absolute template path is registered under the filter template type, the same type
        // removeBeautyFilter removes by.
        return mMainChannel.getLiteEngine().addExtraTemplate(LiteSDKBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeFilter.getValue(), templateFile.getAbsolutePath());
    }

    @Override
    public void removeBeautyFilter() {
        if (checkUninitialized("removeBeautyFilter")) {
            return;
        }

        mMainChannel.getLiteEngine().removeExtraTemplate(LiteSDKBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeFilter.getValue());
    }

    @Override
    public int setBeautyFilterLevel(float level) {
        int ret = 30005;
        if (checkUninitialized("setBeautyFilterLevel level: " + level)) {
            return ret;
        }

        // Filter strength reuses setBeautyEffect with effect code -1.
        return mMainChannel.getLiteEngine().setBeautyEffect(-1, level);
    }

    @Override
    public int addBeautySticker(String path) {
        int ret = 30005;
        if (checkUninitialized("addBeautySticker path: " + path)) {
            return ret;
        }

        File templateFile = new File(TextUtils.isEmpty(path) ? "" : path, "template.json");
        if (!templateFile.exists()) {
            ret = 30003;
            mMainChannel.getLiteEngine().reportApiEvent("addBeautySticker", ret, null);
            Logging.w(TAG, "addBeautySticker failed, " + templateFile.getAbsolutePath() + " not exist");
            return ret;
        }

        // Same check as the filter, registered under the sticker template type that
        // removeBeautySticker uses.
        return mMainChannel.getLiteEngine().addExtraTemplate(LiteSDKBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeSticker.getValue(), templateFile.getAbsolutePath());
    }

    @Override
    public void removeBeautySticker() {
        if (checkUninitialized("removeBeautySticker")) {
            return;
        }

        mMainChannel.getLiteEngine().removeExtraTemplate(LiteSDKBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeSticker.getValue());
    }

    @Override
    public int addBeautyMakeup(String path) {
        int ret = 30005;
        if (checkUninitialized("addBeautyMakeup path: " + path)) {
            return ret;
        }

        File templateFile = new File(TextUtils.isEmpty(path) ? "" : path, "template.json");
        if (!templateFile.exists()) {
            ret = 30003;
            mMainChannel.getLiteEngine().reportApiEvent("addBeautyMakeup", ret, null);
            Logging.w(TAG, "addBeautyMakeup failed, " + templateFile.getAbsolutePath() + " not exist");
            return ret;
        }

        // Same check again, registered under the makeup template type that removeBeautyMakeup
        // uses.
        return mMainChannel.getLiteEngine().addExtraTemplate(LiteSDKBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeMakeup.getValue(), templateFile.getAbsolutePath());
    }

    @Override
    public void removeBeautyMakeup() {
        if (checkUninitialized("removeBeautyMakeup")) {
            return;
        }

        mMainChannel.getLiteEngine().removeExtraTemplate(LiteSDKBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeMakeup.getValue());
    }

    @Override
    public int setLocalVideoWatermarkConfigs(NERtcVideoStreamType type, NERtcVideoWatermarkConfig config) {
        if (checkUninitialized("setLocalVideoWatermarkConfigs type: " + type + " ,config: " + config)) {
            return 30005;
        }
        // Both the stream type and the watermark configuration are converted by LiteHelper before
        // the call.
        return mMainChannel.getLiteEngine().setLocalVideoWatermarkConfigs(LiteHelper.getLiteMediaStreamType(type), LiteHelper.getLiteVideoWatermarkConfig(config));
    }

    @Override
    public int switchCameraWithPosition(int cameraPos) {
        if (checkUninitialized("switchCameraWithPosition, pos: " + cameraPos)) {
            return 30005;
        }
        return mMainChannel.switchCameraWithPosition(cameraPos);
    }

    @Override
    public int setAudioSubscribeOnlyBy(long[] uidArray) {
        if (checkUninitialized("setAudioSubscribeOnlyBy")) {
            return 30005;
        }
        return mMainChannel.setAudioSubscribeOnlyBy(uidArray);
    }

    @Override
    public int enableLocalSubStreamAudio(boolean enable) {
        if (checkUninitialized("enableLocalSubStreamAudio: " + enable)) {
            return 30005;
        }
        return mMainChannel.enableLocalSubStreamAudio(enable);
    }

    @Override
    public int subscribeRemoteSubStreamAudio(long uid, boolean subscribe) {
        if (checkUninitialized("subscribeRemoteSubStreamAudio uid: " + uid + " ,subscribe: " + subscribe)) {
            return 30005;
        }
        return mMainChannel.subscribeRemoteSubStreamAudio(uid, subscribe);
    }

    @Override
    public void setStreamAlignmentProperty(boolean enable) {
        if (checkUninitialized("setStreamAlignmentProperty: " + enable)) {
            return;
        }
        mMainChannel.getLiteEngine().setStreamAlignmentProperty(enable);
    }

    @Override
    public long getNtpTimeOffset() {
        if (checkUninitialized(null)) {
            return 0;
        }
        // The NTP offset falls back to 0 when uninitialized.
        return mMainChannel.getLiteEngine().getNtpTimeOffset();
    }

    @Override
    public int muteLocalSubStreamAudio(boolean mute) {
        if (checkUninitialized("muteLocalSubStreamAudio: " + mute)) {
            return 30005;
        }
        return mMainChannel.muteLocalSubStreamAudio(mute);
    }

    @Override
    public int setExternalSubStreamAudioSource(boolean enabled, int sampleRate, int channels) {
        if (checkUninitialized("setExternalSubStreamAudioSource, enable:" + enabled + ", sampleRate:" + sampleRate + ", channels:" + channels)) {
            return 30005;
        }
        // The trailing 1 is the same value pushExternalSubStreamAudioFrame passes for its frames.
        return mMainChannel.getLiteEngine().setExternalAudioSource(enabled, sampleRate, channels, 1);
    }

    @Override
    public int pushExternalSubStreamAudioFrame(NERtcAudioExternalFrame frame) {
        synchronized (mEngineLock) {
            if (checkUninitialized(null)) {
                return 30005;
            }
            return mMainChannel.pushExternalAudioFrame(frame, 1);
        }
    }

    @Override
    public int getCurrentCamera() {
        // Like the frame push and pull methods, this holds the engine lock across the check and
        // the call.
        synchronized (mEngineLock) {
            if (checkUninitialized(null)) {
                return 30005;
            }
            return mMainChannel.getCurrentCamera();
        }
    }

    @Override
    public int enableMediaPub(int mediaType, boolean enable) {
        if (checkUninitialized("enableMediaPub: " + enable + " , mediaType: " + mediaType)) {
            return 30005;
        }
        return mMainChannel.enableMediaPub(mediaType, enable);
    }

    @Override
    public int enableLocalData(boolean enabled) {
        if (checkUninitialized("enableLocalData enabled: " + enabled)) {
            return 30005;
        }
        return mMainChannel.enableLocalData(enabled);
    }

    @Override
    public int subscribeRemoteData(boolean subscribe, long userID) {
        if (checkUninitialized("subscribeRemoteData subscribe: " + subscribe + " , userID: " + userID)) {
            return 30005;
        }
        return mMainChannel.subscribeRemoteData(subscribe, userID);
    }

    @Override
    public int sendData(NERtcDataExternalFrame frame) {
        if (checkUninitialized(null)) {
            return 30005;
        }
        return mMainChannel.sendData(frame);
    }

    @Override
    public int reportCustomEvent(final String eventName, final String customIdentify, final HashMap<String, Object> param) {
        if (checkUninitialized(null)) {
            return 30005;
        }
        return mMainChannel.reportCustomEvent(eventName, customIdentify, param);
    }

    @Override
    public boolean isFeatureSupported(NERtcFeatureType featureType) {
        if (checkUninitialized("isFeatureSupported")) {
            return false;
        }
        // The feature is sent as its enum ordinal, so the value the engine sees depends on the
        // declaration order of NERtcFeatureType.
        return mMainChannel.getLiteEngine().isFeatureSupport(featureType.ordinal());
    }

    @Override
    public void setParameters(NERtcParameters params) throws IllegalArgumentException {
        // Null or empty parameters return without creating or touching the caches.
        if (null == params) {
            return;
        }
        RtcParameters raw = params.getRawParameters();
        Set<String> keySet = raw.keys();
        if (keySet.isEmpty()) {
            return;
        }

        //先缓存起来,init时再设置到lite
        if (mSettingJson == null) {
            mSettingJson = new JSONObject();
        }
        // Both caches are created on first use and kept until release.
        if (mPrivateSettingJson == null) {
            mPrivateSettingJson = new JSONObject();
        }

        try {
            //直接透传到lite
            if (raw.containsKey("sdk.enable.encrypt.log")) {
                // The encrypt-log and debug-environment keys are sent to LiteEngineCenter at once,
                // even before init, besides being cached.
                mSettingJson.put("sdk.enable.encrypt.log", raw.getBoolean("sdk.enable.encrypt.log"));
                LiteEngineCenter.setParameters(mSettingJson.toString());
                // Each handled key is removed from raw, so the catch-all in
                // parseConfigEngineParameters only sees keys that no branch handled.
                raw.removeParameters("sdk.enable.encrypt.log");
            }
            if (raw.containsKey("key_test_server_uri")) {
                mSettingJson.put("sdk.enable.debug.environment", raw.getBoolean("key_test_server_uri"));
                LiteEngineCenter.setParameters(mSettingJson.toString());
                // The debug-environment flag is also stored in ContextUtils.
                ContextUtils.setDebug(raw.getBoolean("key_test_server_uri"));
                raw.removeParameters("key_test_server_uri");
            }
            if (raw.containsKey("key_auto_subscribe_audio")) {
                // Presence is checked on raw by literal name while the value is read through
                // params with the public key constant; both must name the same key for the entry
                // to be read.
                mSettingJson.put("sdk.auto.subscribe.audio", params.getBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO));
                raw.removeParameters("key_auto_subscribe_audio");
            }
            if (raw.containsKey("key_video_local_preview_mirror")) {
                mSettingJson.put("sdk.mirror.with.front.camera", params.getBoolean(NERtcParameters.KEY_VIDEO_LOCAL_PREVIEW_MIRROR));
                raw.removeParameters("key_video_local_preview_mirror");
            }
            if (raw.containsKey("key_server_record_audio")) {
                mSettingJson.put("sdk.enable.record.audio", params.getBoolean(NERtcParameters.KEY_SERVER_RECORD_AUDIO));
                raw.removeParameters("key_server_record_audio");
            }
            if (raw.containsKey("key_server_record_video")) {
                mSettingJson.put("sdk.enable.record.video", params.getBoolean(NERtcParameters.KEY_SERVER_RECORD_VIDEO));
                raw.removeParameters("key_server_record_video");
            }
            if (raw.containsKey("key_server_record_speaker")) {
                mSettingJson.put("sdk.enable.record.host", params.getBoolean(NERtcParameters.KEY_SERVER_RECORD_SPEAKER));
                raw.removeParameters("key_server_record_speaker");
            }
            if (raw.containsKey("key_server_record_mode")) {
                mSettingJson.put("sdk.set.record.type", params.getInteger(NERtcParameters.KEY_SERVER_RECORD_MODE));
                raw.removeParameters("key_server_record_mode");
            }
            if (raw.containsKey("key_video_encode_mode")) {
                String tValue = params.getString(NERtcParameters.KEY_VIDEO_ENCODE_MODE);
                // "media_codec_hardware" maps to 1, "media_codec_software" to 0, and any other
                // string, null included, to -1; decode mode below uses the same mapping.
                int value = -1;
                if ("media_codec_hardware".equals(tValue)) {
                    value = 1;
                } else if ("media_codec_software".equals(tValue)) {
                    value = 0;
                }
                mSettingJson.put("sdk.prefer.encode.mode", value);
                raw.removeParameters("key_video_encode_mode");
            }
            if (raw.containsKey("key_video_decode_mode")) {
                String tValue = params.getString(NERtcParameters.KEY_VIDEO_DECODE_MODE);
                int value = -1;
                if ("media_codec_hardware".equals(tValue)) {
                    value = 1;
                } else if ("media_codec_software".equals(tValue)) {
                    value = 0;
                }
                mSettingJson.put("sdk.prefer.decode.mode", value);
                raw.removeParameters("key_video_decode_mode");
            }
            if (raw.containsKey("key_video_camera_type")) {
                mSettingJson.put("sdk.set.camera.type", params.getInteger(NERtcParameters.KEY_VIDEO_CAMERA_TYPE));
                raw.removeParameters("key_video_camera_type");
            }
            if (raw.containsKey("key_publish_self_stream")) {
                mSettingJson.put("sdk.enable.push.self.stream", params.getBoolean(NERtcParameters.KEY_PUBLISH_SELF_STREAM));
                raw.removeParameters("key_publish_self_stream");
            }
            if (raw.containsKey("key_video_send_mode")) {
                mSettingJson.put("sdk.publish.video.mode", params.getInteger(NERtcParameters.KEY_VIDEO_SEND_MODE));
                raw.removeParameters("key_video_send_mode");
            }
            if (raw.containsKey("key_auto_subscribe_video")) {
                mSettingJson.put("sdk.auto.subscribe.video", params.getBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_VIDEO));
                raw.removeParameters("key_auto_subscribe_video");
            }
            if (raw.containsKey("key_auto_subscribe_data")) {
                mSettingJson.put("sdk.auto.subscribe.data", params.getBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_DATA));
                raw.removeParameters("key_auto_subscribe_data");
            }
            if (raw.containsKey("key_simulator_threshold")) {
                // The threshold goes straight to the emulator checker instead of the settings
                // JSON.
                EmulatorCheckUtil.getSingleInstance().setThreshold(params.getInteger(NERtcParameters.KEY_SIMULATOR_THRESHOLD));
                raw.removeParameters("key_simulator_threshold");
            }
            if (raw.containsKey("key_audio_bluetooth_sco")) {
                // Requested SCO falls back to false without Bluetooth connect permission, so the
                // stored value is 1 only when both the request and the permission are present.
                boolean isSco = params.getBoolean(NERtcParameters.KEY_AUDIO_BLUETOOTH_SCO);
                if (isSco) {
                    //没有蓝牙权限时强制使用a2dp
                    if (!SystemPermissionUtils.checkBluetoothScoConnectPermission(ContextUtils.getContext())) {
                        isSco = false;
                        Logging.e(TAG, "no bluetooth permission so force use a2dp ");
                    }
                }
                // Stored as the integer 1 or 0, unlike the other boolean settings, which keep
                // their boolean value.
                mSettingJson.put("sdk.audio.enable.bluetooth.sco", isSco ? 1 : 0);
                raw.removeParameters("key_audio_bluetooth_sco");
            }
            if (raw.containsKey("key_disable_video_decoder")) {
                mSettingJson.put("sdk.disable.video.decoder", params.getBoolean(NERtcParameters.KEY_DISABLE_VIDEO_DECODER));
                raw.removeParameters("key_disable_video_decoder");
            }
            if (raw.containsKey("key_enable_1v1_mode")) {
                mSettingJson.put("sdk.enable.1v1.Mode", params.getBoolean(NERtcParameters.KEY_ENABLE_1V1_MODEL));
                raw.removeParameters("key_enable_1v1_mode");
            }

            if (raw.containsKey("key_custom_extra_info")) {
                mSettingJson.put("sdk.set.extra.info", params.getString(NERtcParameters.KEY_CUSTOM_EXTRA_INFO));
                raw.removeParameters("key_custom_extra_info");
            }

            if (raw.containsKey("key_enable_report_volume_when_mute")) {
                mSettingJson.put("sdk.enable.report.volume.with.mute", params.getBoolean(NERtcParameters.KEY_ENABLE_REPORT_VOLUME_WHEN_MUTE));
                raw.removeParameters("key_enable_report_volume_when_mute");
            }
            if (raw.containsKey("key_disable_first_user_create_channel")) {
                mSettingJson.put("sdk.disable.first.user.create.channel", params.getBoolean(NERtcParameters.KEY_DISABLE_FIRST_USER_CREATE_CHANNEL));
                raw.removeParameters("key_disable_first_user_create_channel");
            }

            if (raw.containsKey("key_h265_switch")) {
                mSettingJson.put("sdk.prefer.h265", raw.getBoolean("key_h265_switch"));
                raw.removeParameters("key_h265_switch");
            }
            if (raw.containsKey("key_nevc_switch")) {
                mSettingJson.put("sdk.prefer.nevc", raw.getBoolean("key_nevc_switch"));
                raw.removeParameters("key_nevc_switch");
            }

            if (raw.containsKey("key_data_encrypt_mode")) {
                mSettingJson.put("sdk.enable.encrypt.media", raw.getBoolean("key_data_encrypt_mode"));
                raw.removeParameters("key_data_encrypt_mode");
            }
            if (raw.containsKey("key_media_server_uri")) {
                mSettingJson.put("sdk.set.tune.server", raw.getString("key_media_server_uri"));
                raw.removeParameters("key_media_server_uri");
            }

            if (raw.containsKey("key_quic_server_uri")) {
                mSettingJson.put("sdk.set.signal.proxy.server", raw.getString("key_quic_server_uri"));
                raw.removeParameters("key_quic_server_uri");
            }

            if (raw.containsKey("key_dispatcher_forwarded_ip")) {
                mSettingJson.put("sdk.set.forward.server", raw.getString("key_dispatcher_forwarded_ip"));
                raw.removeParameters("key_dispatcher_forwarded_ip");
            }

            if (raw.containsKey("key_audio_aec_enable")) {
                mSettingJson.put("sdk.enable.aec", raw.getBoolean("key_audio_aec_enable"));
                raw.removeParameters("key_audio_aec_enable");
            }

            if (raw.containsKey("key_audio_agc_enable")) {
                mSettingJson.put("sdk.enable.agc", raw.getBoolean("key_audio_agc_enable"));
                raw.removeParameters("key_audio_agc_enable");
            }

            if (raw.containsKey("key_audio_ns_enable")) {
                mSettingJson.put("sdk.enable.ns", raw.getBoolean("key_audio_ns_enable"));
                raw.removeParameters("key_audio_ns_enable");
            }

            if (raw.containsKey("key_audio_external_audio_mix")) {
                mSettingJson.put("sdk.enable.audio.mix", raw.getBoolean("key_audio_external_audio_mix"));
                raw.removeParameters("key_audio_external_audio_mix");
            }

            if (raw.containsKey("key_audio_ai_ns_enable")) {
                mSettingJson.put("sdk.enable.audio.ains", raw.getBoolean("key_audio_ai_ns_enable"));
                raw.removeParameters("key_audio_ai_ns_enable");
            }
            if (raw.containsKey("key_vp8_mode")) {
                mSettingJson.put("sdk.set.vp8.mode", raw.getInteger("key_vp8_mode"));
                raw.removeParameters("key_vp8_mode");
            }

            if (raw.containsKey("sdk.audience.keep.audio.recording")) {
                mSettingJson.put("sdk.audience.keep.audio.recording", raw.getBoolean("sdk.audience.keep.audio.recording"));
                raw.removeParameters("sdk.audience.keep.audio.recording");
            }

            if (raw.containsKey("sdk.audio.codec.bitrate")) {
                mSettingJson.put("sdk.audio.codec.bitrate", raw.getInteger("sdk.audio.codec.bitrate"));
                raw.removeParameters("sdk.audio.codec.bitrate");
            }

            if (raw.containsKey("sdk.cdn.gop")) {
                mSettingJson.put("sdk.cdn.gop", raw.getInteger("sdk.cdn.gop"));
                raw.removeParameters("sdk.cdn.gop");
            }

            if (raw.containsKey("key_audiomix_enable_without_mic")) {
                mSettingJson.put("sdk.enable.audio.mixing.pub.standalone", raw.getBoolean("key_audiomix_enable_without_mic"));
                raw.removeParameters("key_audiomix_enable_without_mic");
            }

            if (raw.containsKey("sdk.join.max.time.out")) {
                mSettingJson.put("sdk.join.max.time.out", raw.getInteger("sdk.join.max.time.out"));
                raw.removeParameters("sdk.join.max.time.out");
            }

            if (raw.containsKey("key_disable_sdk_audio_route")) {
                mSettingJson.put("sdk.audio.disable.route", raw.getBoolean("key_disable_sdk_audio_route"));
                raw.removeParameters("key_disable_sdk_audio_route");
            }

            if (raw.containsKey("sdk.disable.getChannelInfo")) {
                // These keys are renamed through LiteHelper.getLitePrivateParamKey and go to the
                // private settings instead of the public ones.
                mPrivateSettingJson.put(LiteHelper.getLitePrivateParamKey("sdk.disable.getChannelInfo"), raw.getBoolean("sdk.disable.getChannelInfo"));
                raw.removeParameters("sdk.disable.getChannelInfo");
            }


            if (raw.containsKey("sdk.getChannelInfo.custom.data")) {
                mPrivateSettingJson.put(LiteHelper.getLitePrivateParamKey("sdk.getChannelInfo.custom.data"), raw.getString("sdk.getChannelInfo.custom.data"));
                raw.removeParameters("sdk.getChannelInfo.custom.data");
            }

            if (raw.containsKey("sdk.getChannelInfo.response")) {
                mPrivateSettingJson.put(LiteHelper.getLitePrivateParamKey("sdk.getChannelInfo.response"), raw.getString("sdk.getChannelInfo.response"));
                raw.removeParameters("sdk.getChannelInfo.response");
            }

            // The caption request keeps its own name and is removed when absent from the current
            // call, so it stays in the private settings only until a later setParameters call that
            // lacks it.
            if (raw.containsKey("sdk.private.api.request.asr.caption")) {
                mPrivateSettingJson.put("sdk.private.api.request.asr.caption", raw.getString("sdk.private.api.request.asr.caption"));
                raw.removeParameters("sdk.private.api.request.asr.caption");
            } else {
                mPrivateSettingJson.remove("sdk.private.api.request.asr.caption");
            }

            //用来兼容透传一些引擎需要的参数
            String configEngine = parseConfigEngineParameters(raw);
            // Pass-through parameters reach the engine at once only when initialized; otherwise
            // init replays the mConfigEngineParam stored by the parser.
            if (!TextUtils.isEmpty(configEngine)) {
                if (null != mMainChannel) {
                    LiteEngineCenter.setPassThroughParameters(configEngine);
                }
            }
        } catch (Exception e) {
            // An exception stops processing of the remaining keys, but the flush below still sends
            // whatever was cached before it.
            Logging.e(TAG, String.valueOf(e.getMessage()));
        }

        // Once initialized, the whole accumulated mSettingJson is sent, and the private settings
        // are executed again even if this call added nothing to them.
        if (null != mMainChannel) {
            LiteEngineCenter.setParameters(mSettingJson.toString());
            if (mPrivateSettingJson != null && mPrivateSettingJson.length() > 0) {
                mMainChannel.getLiteEngine().executePrivateApi(mPrivateSettingJson.toString());
            }
        }
    }

    /**
     * Splits the keys still left in raw: keys starting with "engine.", "lava." or "e." go into a
     * pass-through JSON, every other key is copied into mSettingJson under its own name. For
     * example "engine.x" becomes pass-through while "sdk.y" lands in the settings.
     */
    private String parseConfigEngineParameters(RtcParameters raw) {
        if (null != raw) {
            Set<String> keySet = raw.keys();
            if (keySet.isEmpty()) {
                return null;
            }
            JSONObject json = new JSONObject();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    if (key.startsWith("engine.") || key.startsWith("lava.") || key.startsWith("e.")) {
                        json.put(key, raw.getObject(key));
                    } else {
                        // mSettingJson is non-null here because setParameters creates it before
                        // calling this method.
                        mSettingJson.put(key, raw.getObject(key));
                    }
                } catch (Exception e) {
                    // A failing key is logged and skipped; the loop continues with the next one.
                    Logging.e(TAG, "parseConfigEngineParameters:" + e.getMessage());
                }
            }
            // mConfigEngineParam is overwritten only when this call found pass-through keys;
            // otherwise the earlier value stays for init to replay.
            if (json.length() > 0) {
                mConfigEngineParam = json.toString();
                return mConfigEngineParam;
            }
        }
        return null;
    }

    @Override
    public String getParameter(String parameterKey, String extraInfo) {
        // Returns null before init; the key is mapped through getLitePrivateParamKey, as the
        // private settings are.
        if (null != mMainChannel) {
            String pkey = LiteHelper.getLitePrivateParamKey(parameterKey);
            return mMainChannel.getLiteEngine().getParameters(pkey, extraInfo);
        }
        return null;
    }

    /**
     * audioType comes from the public wrappers, 0 for the main stream and 1 for the substream;
     * validation happens outside the lock and the push inside it.
     */
    private int pushExternalAudioEncodedFrameInternal(int audioType, NERtcAudioEncodedFrame frame) {
        if (frame == null || frame.payloadType == null) {
            Logging.i(TAG, "pushExternalAudioEncodedFrame frame or payloadType is null");
            return 30003;
        }

        synchronized (mEngineLock) {
            if (checkUninitialized(null)) {
                return 30005;
            }
            return mMainChannel.getLiteEngine().pushExternalAudioEncodedFrame(
                    audioType,
                    frame.data,
                    frame.timeStampUs,
                    frame.sampleRate,
                    frame.channels,
                    frame.samplesPerChannel,
                    frame.encodedLen,
                    frame.encodedTimestamp,
                    frame.payloadType == null ? 111 : frame.payloadType.intValue,
                    frame.rmsLevel
            );
        }
    }

    private void printCommonInfo() {
        printNERTCInfo();
        printDeviceInfo();
    }

    private void printNERTCInfo() {
        // Version details are logged once per successful first init, from printCommonInfo.
        NERtcVersion version = NERtc.version();
        Logging.w(TAG, "nertc: {ver:"
                + version.versionName
                + "." + version.versionCode
                + ", rev:" + version.buildRevision
                + ", branch:" + version.buildBranch
                + ", date:" + version.buildDate
                + ", host:" + version.buildHost
                + ", type:" + version.buildType
                + ", env:" + version.serverEnv
                + "}");
        Logging.i(TAG, "submodules: {lava:" + version.engineRevision + "}");
    }

    /**
     * An object of class Foo with hash code 42 gives "Foo##42"; null gives "null".
     */
    public static String hashCodeStr(Object object) {
        if (object == null) {
            return "null";
        }
        return object.getClass().getSimpleName() + "##" + object.hashCode();
    }

    private void printDeviceInfo() {
        try {
            Context context = ContextUtils.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String name = info.packageName;
            String version = info.versionName;
            int build = info.versionCode;
            int targetSdk = info.applicationInfo.targetSdkVersion;

            String[] supported_abis;
            // Build.SUPPORTED_ABIS exists from Lollipop on; older devices report their single
            // CPU_ABI wrapped in an array.
            if (Compatibility.runningOnLollipopOrHigher()) {
                supported_abis = Build.SUPPORTED_ABIS;
            } else {
                //noinspection deprecation
                supported_abis = new String[] {Build.CPU_ABI};
            }
            StringBuilder abiStr = new StringBuilder();
            abiStr.append("SUPPORTED_ABIS:");
            if (supported_abis != null) {
                abiStr.append(Arrays.toString(supported_abis));
            }
            // Total memory in bytes divided by 1024 cubed gives GB, so 4294967296 bytes print as
            // 4.00; the CPU frequency in kHz divided by one million gives GHz, so 2400000 kHz
            // print as 2.40.
            double totalMemoryGB = AndroidDeviceInfo.getTotalMemory(context) * 1.0 / (1024L * 1024L * 1024L);
            double cpuGHZ = AndroidDeviceInfo.getCPUMaxFreqKHz() * 1.0 / 1000000;

            // Formatting below uses a fixed locale, so the decimal separator stays a dot whatever
            // the device locale is.
            Logging.i(TAG, "App: {packageName:[" + name + "]"
                    + ", version:" + version + ", build:" + build + ", targetSdkVer:" + targetSdk
                    + ", pid:" + android.os.Process.myPid()
                    + ", uid:" + android.os.Process.myUid()
                    + "}");
            Logging.i(TAG, "Device: {MANUFACTURER:" + Build.MANUFACTURER
                    + ", HARDWARE:" + Build.HARDWARE
                    + ", CPU:" + AndroidDeviceInfo.getDeviceCpuName()
                    + ", MODEL:" + Build.MODEL
                    + ", BOARD:" + Build.BOARD
                    + ", SDK_INT:" + Build.VERSION.SDK_INT
                    + ", " + abiStr.toString()
                    + ", DISPLAY:" + Build.DISPLAY
                    + ", CPUName: " + AndroidDeviceInfo.getDeviceCpuName()
                    + ", Memory:" + String.format(Locale.CHINA, "%.2f", totalMemoryGB) + "GB"
                    + ",GHZ:" + String.format(Locale.CHINA, "%.2f", cpuGHZ)
                    + "}");
        } catch (Exception e) {
            // Any failure, such as a package lookup error, collapses into this single log line and
            // does not affect init.
            Logging.e(TAG, "Host: {Unknown}");
        }
    }

    /**
     * Returns true when mMainChannel is null, logging "uninitialized" plus the given text unless
     * it is null or empty; nothing else is checked.
     */
    private boolean checkUninitialized(String api) {
        if (null == mMainChannel) {
            if (!TextUtils.isEmpty(api)) {
                Logging.e(TAG, "uninitialized " + api);
            }
            return true;
        }
        return false;
    }
}
