/*
 * Exposes the SDK engine API as one process-wide object that owns a main RtcChannelImpl and a list
 * of extra channels shared by every channel it creates. init starts the native engine from a
 * LiteSDKConfig, creates the main channel and replays state cached before it existed: settings
 * JSON, engine pass-through parameters, private-API settings and the audio profile pair. release
 * undoes all of this and clears those caches, so a later init starts from a blank state.
 * setVideoCallback installs a per-frame capture filter that runs the app callback on a GL thread
 * created on demand, and postOnGLThread posts to that same thread. setParameters turns public keys
 * into internal setting names and sorts the rest into engine, private or plain settings.
 */
package com.netease.lava.nertc.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.impl.lite.LiteHelper;
import com.netease.lava.nertc.sdk.LastmileProbeConfig;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcASRCaptionConfig;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcConstants;
import com.netease.lava.nertc.sdk.NERtcDataExternalFrame;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcExternalVideoRenderer;
import com.netease.lava.nertc.sdk.NERtcFeatureType;
import com.netease.lava.nertc.sdk.NERtcJoinChannelOptions;
import com.netease.lava.nertc.sdk.NERtcMediaRelayParam;
import com.netease.lava.nertc.sdk.NERtcMultiPathOption;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.nertc.sdk.NERtcVersion;
import com.netease.lava.nertc.sdk.NERtcVideoCorrectionConfiguration;
import com.netease.lava.nertc.sdk.ai.NERtcLLMRequestCallback;
import com.netease.lava.nertc.sdk.ai.NERtcLLMRequestParams;
import com.netease.lava.nertc.sdk.audio.NERtcAudioAINSMode;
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
import com.netease.lava.nertc.sdk.cdn.NERtcPlayStreamingConfig;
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
import com.netease.lava.nertc.sdk.video.NERtcFrameNormalizedRect;
import com.netease.lava.nertc.sdk.video.NERtcFrameObserver;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcTakeSnapshotCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncodedFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncoderQosObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoExternalBlendConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoLowlightEnhanceLevel;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamLayerCount;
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
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main-channel facade of the SDK. Nearly every method forwards to mMainChannel and returns 30005
 * while it is null, that is before init or after release. Boolean queries return false, and void
 * methods do nothing instead.
 */
public class NERtcCore extends NERtcEx {

    /**
     * Log tag passed to every Logging call in this class. It differs from the class name, so log
     * filters have to use this exact string.
     */
    private static final String TAG = "NERtcImpl";

    /**
     * The same list instance goes to every RtcChannelImpl constructor here, including the main
     * channel's, so all channels work on one list. release walks a copy of it, releases each entry
     * and then clears it, and createChannel adds nothing to it directly.
     */
    private final List<RtcChannelImpl> mChannelList = new ArrayList<>();
    /**
     * Kept after init because the video callback filter creates its shared EGL context from
     * sdkConfig.eglContext.
     */
    private LiteSDKConfig sdkConfig;
    /**
     * Non-null only between a completed init and the next release. It is assigned after
     * LiteEngineCenter.initialize, so if that call throws, the field stays null and every
     * forwarding method keeps returning its not-ready value.
     */
    private RtcChannelImpl mMainChannel;
    /**
     * Accumulates all translated settings across setParameters calls until release. It is replayed
     * in full on init and on every later setParameters.
     */
    private JSONObject mSettingJson;
    /**
     * Collects keys that start with sdk.private.api, filled by parseConfigEngineParameters. It is
     * run through the main channel's private-API call at init and at the end of every
     * setParameters that finds a channel, and release sets it back to null.
     */
    private JSONObject mPrivateSettingJson;
    /**
     * Holds the JSON of engine pass-through keys (prefixes engine., lava. and e.) from the most
     * recent setParameters call that had any. init pushes it to the engine when it is non-empty,
     * and release clears it.
     */
    private String mConfigEngineParam;
    /**
     * Kept here, not only on the main channel, because createChannel hands it to every secondary
     * channel. init and setNERtcCallback replace it, and release leaves it as it is.
     */
    private NERtcCallback mCallback;
    /**
     * Set only when init had to create its own plain EGL context because the option gave none.
     * release frees and nulls it, and an app-supplied context is never stored here.
     */
    private EglBase mEglBase;
    /**
     * Pixel-buffer EGL context used while the app's video callback runs. It is created on the GL
     * thread behind mEglHandler with sdkConfig.eglContext as its share context, and is freed by a
     * task posted to that same thread.
     */
    private EglBase mEglBaseVideoCallback;
    /**
     * Handler of the NERtcGLThread. It is null until the video filter handles its first frame, and
     * null again once releaseEglHandler has run. Each user copies it into a local first, so a
     * later change of the field does not affect the handler already in use.
     */
    private Handler mEglHandler;
    /**
     * -1 means not set. These are cached even when there is no channel yet, so init can replay
     * them.
     */
    private int audioProfile = -1;
    private int audioScenario = -1;

    /**
     * Static, so it is independent of the singleton. The constructor reads it exactly once, while
     * SingletonHolder builds the instance, so a preLoad call after that point has no effect on
     * loading.
     */
    private static Thread preLoadThread = null;
    /**
     * Allocated together with the callback frame's byte array and always the same length as it.
     */
    private ByteBuffer mCallbackDirectBuffer;

    /**
     * If preLoad started a background load, the constructor waits for it to finish, so the
     * libraries are never loaded from two threads at once. An interrupted wait is ignored, and
     * loading continues on this thread.
     */
    public NERtcCore() {
        // Null when preLoad was never called. In that case the libraries are loaded only here, on
        // whichever thread first calls getInstance.
        if (preLoadThread != null) {
            try {
                // join returns at once if the background thread has already finished. In either
                // case the loadLibrary calls below run afterwards on this thread, never at the
                // same time as the background ones.
                preLoadThread.join();
            } catch (Exception e) {

            }
        }
        // This list must stay identical to the one in preLoad.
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
     * Each call starts a new thread and overwrites the reference, so the constructor only waits
     * for the most recent one. It has an effect only if called before the first getInstance.
     */
    public static void preLoad() {
        // The lambda loads the same eleven libraries in the same order as the constructor,
        // starting with nertc_sdk, so loading work is simply moved off the caller's thread.
        preLoadThread = new Thread(() -> {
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
        });
        // The thread is started right away, and only the constructor ever joins it. The method
        // returns without waiting, so the caller can keep going while the libraries load.
        preLoadThread.start();
    }

    /**
     * The first call loads SingletonHolder, which runs the constructor and therefore loads the
     * native libraries on the calling thread. Every later call returns the same object, even after
     * release.
     */
    public static NERtcCore getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns null before init and after release. Callers outside this class must check for null
     * before they use the channel.
     */
    public RtcChannelImpl getMainChannel() {
        return mMainChannel;
    }

    @Override
    public void init(Context context, String appKey, NERtcCallback callback, NERtcOption option) throws Exception {

        // Without an option the log level is 2. The same value is used both for the debug-output
        // switch just below and for sdkConfig.logLevel, so the two always agree.
        int lvlLevel = option != null ? option.logLevel : 2;
        // The timestamp is taken before any setup, so the duration passed to setInitializeDone
        // covers the emulator check, context setup, engine start, channel creation and the info
        // logging.
        long start = SystemClock.uptimeMillis();
        // The returned instance is discarded. The call only makes sure the singleton exists before
        // the settings below can adjust it.
        EmulatorCheckUtil.getSingleInstance();
        LiteHelper.enableLogToDebugOutput(lvlLevel);
        // The global context set here is what startBeauty, the Bluetooth SCO permission check in
        // setParameters and printDeviceInfo later read through ContextUtils.getContext, so it must
        // be set before any of them run.
        ContextUtils.setContext(context);
        OldVersionCompatUtil.init(context);

        // A second init while the main channel exists only swaps the callback. The new option, app
        // key and EGL context are ignored, though the log level and context above are still
        // applied.
        if (mMainChannel != null) {
            mCallback = callback;
            mMainChannel.setMainChannelNERtcCallback(mCallback);
            return;
        }
        sdkConfig = new LiteSDKConfig();
        // Each field below falls back to a fixed default when option is null: no log or audio dump
        // directory, area code type 0 and IP address mode 1. These values are fixed for the
        // engine's lifetime, since a second init does not rebuild the config.
        sdkConfig.appKey = appKey;
        sdkConfig.logLevel = lvlLevel;
        sdkConfig.logDirPath = option != null ? option.logDir : null;
        sdkConfig.audioDumpDir = option != null ? option.audioDumpDir : null;
        // Server addresses from the option are converted to the engine's form by LiteHelper. When
        // there is no option, null is converted instead.
        sdkConfig.serverAddresses = LiteHelper.getLiteServerAddress(option != null ? option.serverAddresses : null);
        sdkConfig.areaCodeType = option != null ? option.areaCodeType : 0;
        sdkConfig.ipAddrMode = option != null ? option.ipAddrMode : 1;
        // Only three context types are wrapped: an EGL14 context, an EGL10 context, or an EglBase.
        // Any other object is passed through as-is and must already be an EglBase.Context, or the
        // cast below throws ClassCastException.
        if (option != null && option.eglContext != null) {
            // The raw object is assigned first. An unrecognised type therefore keeps the app's
            // object as it is, and the branches below replace it with a wrapper only for the three
            // known types.
            sdkConfig.eglContext = option.eglContext;
            if (option.eglContext instanceof EGLContext) {
                // android.opengl.EGLContext is the EGL 1.4 handle, so it is wrapped in the EGL14
                // implementation's Context.
                sdkConfig.eglContext = new EglBase14Impl.Context((EGLContext) option.eglContext);
            } else if (option.eglContext instanceof javax.microedition.khronos.egl.EGLContext) {
                // The javax.microedition.khronos context is the EGL 1.0 interface and gets the
                // EGL10 implementation's wrapper.
                sdkConfig.eglContext = new EglBase10Impl.Context(
                        (javax.microedition.khronos.egl.EGLContext) option.eglContext);
            } else if (option.eglContext instanceof EglBase) {
                // For an EglBase, only its context is stored. The EglBase itself stays owned by
                // the app and is not released by this class.
                sdkConfig.eglContext = ((EglBase) option.eglContext).getEglBaseContext();
            }
        } else {
            // The SDK's own context uses kConfigType_PLAIN. The video-callback context created
            // later uses kConfigType_PIXEL_BUFFER and has this one as its share context.
            mEglBase = EglBase.create(EglBase.ConfigType.kConfigType_PLAIN);
            sdkConfig.eglContext = mEglBase.getEglBaseContext();
        }
        // The capture observer gets the same context that goes to the engine through sdkConfig.
        // release sets it back to null, after it removes the filter.
        LiteNativeCapturerObserver.setEGLBase((EglBase.Context) sdkConfig.eglContext);

        // The native engine has to be running before the cached settings and pass-through
        // parameters below are sent, because both go straight to LiteEngineCenter.
        LiteEngineCenter.initialize(sdkConfig);
        // Settings and engine parameters set through setParameters before init are applied right
        // after the engine starts. This makes the call order of setParameters and init mostly
        // irrelevant.
        if (mSettingJson != null) {
            // The whole accumulated JSON is sent, including keys such as encrypted logging and the
            // debug environment that setParameters already pushed before init.
            LiteEngineCenter.setParameters(mSettingJson.toString());
        }
        if (!TextUtils.isEmpty(mConfigEngineParam)) {
            LiteEngineCenter.setPassThroughParameters(mConfigEngineParam);
        }
        mCallback = callback;
        // The channel is created only after the engine is initialized. The true flag marks it as
        // the main channel, while createChannel passes false for secondary ones.
        mMainChannel = new RtcChannelImpl("Main", mCallback, true, mChannelList);
        // The cached profile is replayed only if both profile and scenario were set. A
        // setAudioProfile(int) or setAudioScenario(int) call alone before init is not replayed.
        if (audioProfile != -1 && audioScenario != -1) {
            mMainChannel.setAudioProfileAndScenario(audioProfile, audioScenario);
        }
        // When the static ForegroundKit flag is set, a startForeground API event with the app's
        // package name is reported through the new channel, using result 0 and the map's toString
        // as its parameter string.
        if (ForegroundKit.mCacheReport && context != null) {
            String serviceName = "startForeground";
            HashMap<String, Object> map = new HashMap<>();
            map.put("pkg", context.getPackageName());
            mMainChannel.reportApiEvent(serviceName, 0, map.toString());
        }
        // Private settings need the main channel, so they can only run after it exists.
        if (mPrivateSettingJson != null && mPrivateSettingJson.length() > 0) {
            mMainChannel.executePrivateApi(mPrivateSettingJson.toString());
        }
        // EGL caching starts only once the channel exists, and release clears the cache as its
        // very first step.
        EglBase.initCache();
        // Version and device details are logged once per full init. The early-return path for a
        // repeated init skips this.
        printCommonInfo();
        // uptimeMillis is monotonic, so the reported init duration is not affected by wall-clock
        // changes.
        mMainChannel.setInitializeDone(SystemClock.uptimeMillis() - start);
        Logging.i(TAG, "init, context:" + context + ", callback:" + callback);
    }

    @Override
    public void release() {
        // The steps below run even when init never happened, so release can be called at any time
        // and more than once.
        Logging.i(TAG, "release start");
        // Teardown order is EGL cache, main channel, other channels, engine, then EGL objects.
        // Channels are released while the engine is still initialized.
        EglBase.clearCache();
        // Once the main channel is nulled, nearly every public method returns its not-ready value,
        // even while the secondary channels are still being released below.
        if (mMainChannel != null) {
            mMainChannel.release();
            mMainChannel = null;
        }
        // The loop iterates over a copy, so it stays valid even if a release call changes
        // mChannelList, which every channel shares.
        ArrayList<RtcChannelImpl> temp = new ArrayList<>(mChannelList.size());
        // The list is copied before the loop, so the iteration does not depend on what each
        // channel's release does to the shared list.
        temp.addAll(mChannelList);
        for (RtcChannelImpl channel : temp) {
            channel.release();
        }
        // The list is cleared whatever the channels' release calls did to it, so the next init
        // starts with no leftover entries.
        mChannelList.clear();
        LiteEngineCenter.unInitialize();
        // Cached settings and audio profile are cleared, so a later init does not replay them.
        mSettingJson = null;
        // mSettingJson and mPrivateSettingJson become null, so the next setParameters call creates
        // fresh objects and the next init replays nothing from this session.
        mPrivateSettingJson = null;
        mConfigEngineParam = null;
        audioProfile = -1;
        audioScenario = -1;
        // mEglBase is only set when the SDK created its own context. An EGL context supplied by
        // the app through NERtcOption is never released here.
        if (mEglBase != null) {
            mEglBase.release();
            mEglBase = null;
        }
        // Removes any filter installed by setVideoCallback, so after a new init the app has to
        // call setVideoCallback again to get frames.
        LiteNativeCapturerObserver.setFilter(null);
        LiteNativeCapturerObserver.setEGLBase(null);
        // Called after the filter is removed, because the filter creates a new GL thread whenever
        // it finds mEglHandler null.
        releaseEglHandler();
        Logging.i(TAG, "release finish");
    }

    private void releaseEglHandler() {
        // Null when no video callback ever handled a frame, or when an earlier release already
        // ran.
        if (mEglHandler == null) {
            return;
        }
        Logging.i(TAG, "release egl handler start");
        // The release is posted before quitSafely, so it still runs on the GL thread, where the
        // context is current. quitSafely lets messages already queued finish, but anything posted
        // afterwards is dropped.
        mEglHandler.post(() -> {
            // This runs on the GL thread, the only thread that ever touches mEglBaseVideoCallback.
            // Nulling it means a new filter after re-init would create a fresh pbuffer context.
            if (mEglBaseVideoCallback != null) {
                mEglBaseVideoCallback.release();
                mEglBaseVideoCallback = null;
            }
            Logging.i(TAG, "release egl handler end");
        });
        LooperUtils.quitSafely(mEglHandler);
        // The direct buffer and handler are cleared right away. The filter creates new ones on its
        // next frame if a video callback is still installed.
        mCallbackDirectBuffer = null;
        mEglHandler = null;
    }

    @Override
    public int joinChannel(String token, String channelName, long uid) {
        if (mMainChannel == null) {
            return 30005;
        }
        // The channel name is stored on the main channel before joining, because the channel join
        // call itself takes no name.
        mMainChannel.setChannelName(channelName);
        // The channel's join call receives null options. The overload below passes the caller's
        // options through the same path.
        return mMainChannel.joinChannel(token, uid, null);
    }

    @Override
    public int joinChannel(String token, String channelName, long uid, NERtcJoinChannelOptions options) {
        if (mMainChannel == null) {
            return 30005;
        }
        mMainChannel.setChannelName(channelName);
        return mMainChannel.joinChannel(token, uid, options);
    }

    @Override
    public int updatePermissionKey(String permissionKey) {
        if (mMainChannel == null) {
            return 30005;
        }
        // The permission key is passed to the channel as given, with no check of its own here.
        return mMainChannel.updatePermissionKey(permissionKey);
    }

    @Override
    public int leaveChannel() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.leaveChannel();
    }

    @Override
    public int enableLocalAudio(boolean enable) {
        if (mMainChannel == null) {
            return 30005;
        }
        // Like most forwarders, the channel's result is returned unchanged. The not-ready value is
        // the only code this class adds.
        return mMainChannel.enableLocalAudio(enable);
    }

    @Override
    public int subscribeRemoteAudioStream(long uid, boolean subscribe) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.subscribeRemoteAudioStream(uid, subscribe);
    }

    @Override
    public int subscribeAllRemoteAudioStreams(boolean subscribe) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.subscribeAllRemoteAudioStreams(subscribe);
    }

    /**
     * The values are cached before the channel check, so a call before init still takes effect
     * when init replays both.
     */
    @Override
    public int setAudioProfile(int audioProfile, int audioScenario) {
        // Both fields are written before the channel check. Because init replays the pair only
        // when neither is -1, calling this two-argument overload before init is enough to have it
        // replayed.
        this.audioProfile = audioProfile;
        this.audioScenario = audioScenario;
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setAudioProfileAndScenario(audioProfile, audioScenario);
    }

    @Override
    public int setAudioProfile(int audioProfile) {
        this.audioProfile = audioProfile;
        if (mMainChannel == null) {
            return 30005;
        }
        // With a live channel, only the profile is applied. The cached field matters again only if
        // init runs before release resets it to -1.
        return mMainChannel.setAudioProfile(audioProfile);
    }

    @Override
    public int setAudioScenario(int audioScenario) {
        this.audioScenario = audioScenario;
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setAudioScenario(audioScenario);
    }

    @Override
    public int setCameraCaptureConfig(NERtcCameraCaptureConfig config) {
        // The single-argument overloads pass a null stream type, and the channel decides what null
        // means.
        return setCameraCaptureConfig(config, null);
    }

    @Override
    public int setCameraCaptureConfig(NERtcCameraCaptureConfig config, NERtcVideoStreamType streamType) {
        if (mMainChannel == null) {
            return 30005;
        }
        // streamType may be null when it comes from the one-argument overload, and the channel
        // receives that null unchanged.
        return mMainChannel.setCameraCaptureConfig(config, streamType);
    }

    @Override
    public int setLocalVideoConfig(NERtcVideoConfig config) {
        return setLocalVideoConfig(config, null);
    }

    @Override
    public int setLocalVideoConfig(NERtcVideoConfig config, NERtcVideoStreamType streamType) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setLocalVideoConfig(config, streamType);
    }

    @Override
    public int startVideoPreview() {
        return startVideoPreview(null);
    }

    @Override
    public int startVideoPreview(NERtcVideoStreamType streamType) {
        if (mMainChannel == null) {
            return 30005;
        }
        // The public stream type is converted with LiteHelper.getLiteMediaStreamType before it
        // reaches the channel. The null from the no-argument overload is converted too, instead of
        // being passed on raw.
        return mMainChannel.startPreview(LiteHelper.getLiteMediaStreamType(streamType));
    }

    @Override
    public int stopVideoPreview() {
        return stopVideoPreview(null);
    }

    @Override
    public int stopVideoPreview(NERtcVideoStreamType streamType) {
        if (mMainChannel == null) {
            return 30005;
        }
        // Uses the same conversion as startVideoPreview, so start and stop with the same argument
        // address the same stream.
        return mMainChannel.stopPreview(LiteHelper.getLiteMediaStreamType(streamType));
    }

    @Override
    public int setupLocalVideoCanvas(IVideoRender render) {
        if (mMainChannel == null) {
            return 30005;
        }
        // A null stream type is passed here, as in the other single-argument overloads.
        return mMainChannel.setupLocalVideoCanvas(null, render);
    }

    @Override
    public int setupRemoteVideoCanvas(IVideoRender render, long uid) {
        if (mMainChannel == null) {
            return 30005;
        }
        // This two-argument form has no stream type. The three-argument overload further down
        // takes one and calls a different channel method.
        return mMainChannel.setupRemoteVideoCanvas(render, uid);
    }

    @Override
    public int enableLocalVideo(boolean enable) {
        return enableLocalVideo(null, enable);
    }

    @Override
    public int enableLocalVideo(NERtcVideoStreamType streamType, boolean enable) {
        if (mMainChannel == null) {
            return 30005;
        }
        // The null stream type from the one-argument overload reaches the channel unchanged here,
        // with no conversion, unlike the preview calls.
        return mMainChannel.enableLocalVideo(streamType, enable);
    }

    @Override
    public int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType streamType, boolean subscribe) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.subscribeRemoteVideoStream(uid, streamType, subscribe);
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        if (mMainChannel == null) {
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
        if (mMainChannel == null) {
            return 30005;
        }
        // The argument order is swapped for the channel, with mute first and then stream type,
        // unlike this method's own order.
        return mMainChannel.muteLocalVideoStream(mute, streamType);
    }

    @Override
    public int sendSEIMsg(String data, NERtcVideoStreamType streamType) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.sendSEIMsg(data, streamType);
    }

    @Override
    public int sendSEIMsg(String data) {
        if (mMainChannel == null) {
            return 30005;
        }
        // The one-argument form calls its own channel method instead of passing a null stream
        // type, as the video overloads do.
        return mMainChannel.sendSEIMsg(data);
    }

    @Override
    public int switchCamera() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.switchCamera();
    }

    @Override
    public boolean isCameraZoomSupported() {
        if (mMainChannel == null) {
            return false;
        }
        // Without a channel this returns false, the same value as an unsupported feature, so the
        // two cases look the same to the caller.
        return mMainChannel.isCameraZoomSupported();
    }

    @Override
    public void setCameraZoomFactor(float factor) {
        if (mMainChannel == null) {
            return;
        }
        mMainChannel.setCameraZoomFactor(factor);
    }

    @Override
    public int getCameraCurrentZoom() {
        if (mMainChannel == null) {
            return 30005;
        }
        // The zoom getters return the not-ready value as an int, the same type a zoom value would
        // have.
        return mMainChannel.getCameraCurrentZoom();
    }

    @Override
    public int getCameraMaxZoom() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.getCameraMaxZoom();
    }

    @Override
    public boolean isCameraTorchSupported() {
        if (mMainChannel == null) {
            return false;
        }
        return mMainChannel.isCameraTorchSupported();
    }

    @Override
    public int setCameraTorchOn(boolean isOn) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setCameraTorchOn(isOn);
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        if (mMainChannel == null) {
            return false;
        }
        return mMainChannel.isCameraExposurePositionSupported();
    }

    @Override
    public int setCameraExposurePosition(float x, float y) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setCameraExposurePosition(x, y);
    }

    @Override
    public boolean isCameraFocusSupported() {
        if (mMainChannel == null) {
            return false;
        }
        return mMainChannel.isCameraFocusSupported();
    }

    @Override
    public int setCameraFocusPosition(float x, float y) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setCameraFocusPosition(x, y);
    }

    @Override
    public boolean isSpeakerphoneOn() {
        if (mMainChannel == null) {
            return false;
        }
        return mMainChannel.isSpeakerphoneOn();
    }

    @Override
    public int setSpeakerphoneOn(boolean on) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setSpeakerphoneOn(on);
    }

    @Override
    public int setAudioFocusMode(int audioFocusMode) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setAudioFocusMode(audioFocusMode);
    }

    @Override
    public int startAudioDump() {
        if (mMainChannel == null) {
            return 30005;
        }
        // There is no check here. Dumping is started or stopped by the channel, and the call
        // returns its result.
        return mMainChannel.startAudioDump();
    }

    @Override
    public int startAudioDumpWithType(int type) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.startAudioDumpWithType(type);
    }

    @Override
    public int stopAudioDump() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.stopAudioDump();
    }

    @Override
    public int setAudioEffectPreset(int preset) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setAudioEffectPreset(preset);
    }

    @Override
    public int setVoiceBeautifierPreset(int preset) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setVoiceBeautifierPreset(preset);
    }

    @Override
    public int setLocalVoicePitch(double pitch) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setLocalVoicePitch(pitch);
    }

    @Override
    public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setLocalVoiceEqualization(bandFrequency, bandGain);
    }

    @Override
    public int setLocalVoiceReverbParam(NERtcReverbParam reverbParam) {
        // A null param is rejected before the channel check, so it returns 30003 even before init.
        // The fields are copied one by one into the engine's reverb type.
        if (reverbParam == null) {
            Logging.e(TAG, "setLocalVoiceReverbParam, param is null");
            return 30003;
        }
        // The engine-side copy is built before the channel check, so without a channel it is built
        // and then discarded, and the not-ready value is returned.
        LiteSDKReverbParam liteSdkReverbParam = new LiteSDKReverbParam();
        liteSdkReverbParam.wetGain = reverbParam.wetGain;
        liteSdkReverbParam.dryGain = reverbParam.dryGain;
        liteSdkReverbParam.damping = reverbParam.damping;
        liteSdkReverbParam.roomSize = reverbParam.roomSize;
        liteSdkReverbParam.decayTime = reverbParam.decayTime;
        liteSdkReverbParam.preDelay = reverbParam.preDelay;
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setLocalVoiceReverbParam(liteSdkReverbParam);
    }

    @Override
    public int setVideoDump(NERtcConstants.NERtcVideoDumpType point) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setVideoDump(point);
    }

    @Override
    public int setupLocalSubStreamVideoCanvas(IVideoRender render) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setupLocalSubStreamVideoCanvas(render);
    }

    @Override
    public int setupLocalVideoCanvas(NERtcVideoStreamType streamType, IVideoRender render) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setupLocalVideoCanvas(streamType, render);
    }

    @Override
    public int setupRemoteVideoCanvas(NERtcVideoStreamType streamType, IVideoRender render, long uid) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setupRemoteVideoCanvas(streamType, render, uid);
    }

    @Override
    public int setupRemoteSubStreamVideoCanvas(IVideoRender render, long uid) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setupRemoteSubStreamVideoCanvas(render, uid);
    }

    @Override
    public int setLocalExternalVideoRenderer(NERtcVideoStreamType streamType, NERtcExternalVideoRenderer render) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setLocalExternalVideoRenderer(streamType, render);
    }

    @Override
    public int setRemoteExternalVideoRenderer(NERtcVideoStreamType streamType, long uid, NERtcExternalVideoRenderer render) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setRemoteExternalVideoRenderer(streamType, uid, render);
    }

    @Override
    public int startScreenCapture(NERtcScreenConfig config, Intent intent, MediaProjection.Callback callback) {
        // A null intent is rejected with 30003 before the channel check.
        if (intent == null) {
            Logging.e(TAG, "startScreenCapture error invalid param! intent is null");
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        // Only the intent is checked here. config and callback go to the channel as given, null
        // included.
        return mMainChannel.startScreenCapture(config, intent, callback);
    }

    @Override
    public void stopScreenCapture() {
        if (mMainChannel == null) {
            return;
        }
        mMainChannel.stopScreenCapture();
    }

    @Override
    public int enableLoopbackRecording(boolean enabled, Intent intent, MediaProjection.Callback callback) {
        if (mMainChannel == null) {
            return 30005;
        }
        // Unlike startScreenCapture, the intent is not checked here, and a null one goes straight
        // to the channel together with the enabled flag.
        return mMainChannel.enableLoopbackRecording(enabled, intent, callback);
    }

    @Override
    public int adjustLoopBackRecordingSignalVolume(int volume) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.adjustLoopBackRecordingSignalVolume(volume);
    }

    @Override
    public int subscribeRemoteSubStreamVideo(long uid, boolean subscribe) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.subscribeRemoteSubStreamVideo(uid, subscribe);
    }

    @Override
    public int subscribeRemoteVideoStream(long uid, NERtcVideoStreamType streamType, NERtcRemoteVideoStreamType videoStreamType, boolean subscribe) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.subscribeRemoteVideoStream(uid, streamType, videoStreamType, subscribe);
    }

    @Override
    public int setExternalVideoSource(boolean enable) {
        return setExternalVideoSource(null, enable);
    }

    @Override
    public int setExternalVideoSource(NERtcVideoStreamType streamType, boolean enable) {
        if (mMainChannel == null) {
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
        // A frame without a format is rejected before reaching the channel. Like a missing
        // channel, it returns false.
        if (frame == null || frame.format == null) {
            Logging.i(TAG, "pushExternalVideoFrame frame or format is null");
            // The not-ready case returns the same false as a missing format, so a false result
            // alone does not tell which case happened.
            return false;
        }
        if (mMainChannel == null) {
            return false;
        }
        // streamType is null when the call comes from the one-argument overload, and it is not
        // converted before the channel gets it.
        return mMainChannel.pushExternalVideoFrame(streamType, frame);
    }

    @Override
    public int pushExternalAudioEncodedFrame(NERtcAudioEncodedFrame frame) {
        // Both encoded-audio entry points share one validation path and differ only in the stream
        // index, 0 here and 1 for the sub stream.
        return pushExternalAudioEncodedFrameInternal(0, frame);
    }

    @Override
    public int pushExternalSubStreamAudioEncodedFrame(NERtcAudioEncodedFrame frame) {
        return pushExternalAudioEncodedFrameInternal(1, frame);
    }

    @Override
    public int pushExternalVideoEncodedFrame(NERtcVideoStreamType streamType, NERtcVideoEncodedFrame frame) {

        // codecType and frameType are required. A missing one returns 30003 before the channel
        // check.
        if (frame == null || frame.codecType == null || frame.frameType == null) {
            Logging.i(TAG, "pushExternalVideoEncodedFrame frame or codecType or frameType is null");
            return 30003;
        }

        if (mMainChannel == null) {
            return 30005;
        }
        // streamType is not checked, and only the frame's own fields are validated above.
        return mMainChannel.pushExternalVideoEncodedFrame(streamType, frame);
    }

    @Override
    public int setExternalAudioSource(boolean enabled, int sampleRate, int channel) {
        if (mMainChannel == null) {
            return 30005;
        }
        // sampleRate and channel are not range-checked here, unlike setExternalAudioRender, which
        // rejects negatives.
        return mMainChannel.setExternalAudioSource(enabled, sampleRate, channel);
    }

    @Override
    public int setPreDecodeObserver(NERtcPreDecodeObserver observer) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setPreDecodeObserver(observer);
    }

    @Override
    public int setRemoteVideoFrameObserver(NERtcFrameObserver preDecodeObserver) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setRemoteVideoFrameObserver(preDecodeObserver);
    }

    @Override
    public int setVideoEncoderQosObserver(NERtcVideoEncoderQosObserver observer) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setVideoEncoderQosObserver(observer);
    }

    @Override
    public int pushExternalAudioFrame(NERtcAudioExternalFrame frame) {
        if (mMainChannel == null) {
            return 30005;
        }
        // Stream index 0 is the main audio stream. pushExternalSubStreamAudioFrame passes 1.
        return mMainChannel.pushExternalAudioFrame(frame, 0);
    }

    @Override
    public int setExternalAudioRender(boolean enabled, int sampleRate, int channels) {
        // Only negative values are rejected here. Zero passes through to the channel.
        if (sampleRate < 0 || channels < 0) {
            Logging.e(TAG, "setExternalAudioRender invalid param with sampleRate: " +
                    sampleRate + ", channels: " + channels);
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        // enabled does not affect the check above, so negative values are rejected even when
        // disabling.
        return mMainChannel.setExternalAudioRender(enabled, sampleRate, channels);
    }

    @Override
    public int pullExternalAudioFrame(ByteBuffer frame, int length) {
        // The buffer must be direct and hold at least length bytes. Heap buffers are rejected with
        // 30003 even when large enough.
        if (frame == null || frame.capacity() < length) {
            // A negative length passes this check, because capacity is never below zero. The
            // buffer is then only tested for being direct.
            return 30003;
        }
        if (!frame.isDirect()) {
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        // The buffer is filled by the channel. This method only checks its capacity and that it is
        // direct.
        return mMainChannel.pullExternalAudioFrame(frame, length);
    }

    @Override
    public void setVideoCallback(NERtcVideoCallback callback, boolean forceI420) {
        // Without a main channel this neither installs nor clears the filter, and nothing is
        // reported.
        if (mMainChannel == null) {
            return;
        }
        if (callback == null) {
            // Clearing only removes the filter. The NERtcGLThread and its pbuffer context from
            // earlier frames stay alive, and postOnGLThread keeps working, until release calls
            // releaseEglHandler.
            LiteNativeCapturerObserver.setFilter(null);
        } else {
            // The filter runs on the capture path for every frame. It converts the frame, runs the
            // app callback on a dedicated GL thread and returns the frame the callback produced,
            // or null when the callback rejects it or the conversion fails.
            LiteNativeCapturerObserver.setFilter(new IVideoFrameFilter() {
                // This frame is kept across frames by this filter instance and shared with the
                // GL-thread task, which reads it while the capture thread is blocked. A newly
                // installed filter starts with a fresh one.
                NERtcVideoFrame rtcVideoFrame = null;
                // Written only inside the GL-thread task and read by the capture thread after
                // runOnThreadBlocking returns.
                VideoFrame filterdFrame = null;

                @Override
                public VideoFrame onVideoFrameFilter(VideoFrame sourceFrame) {
                    // The GL thread is created lazily on the first filtered frame, not when the
                    // callback is set. Until then mEglHandler stays null and postOnGLThread fails.
                    Handler handler = mEglHandler;
                    if (handler == null) {
                        // The thread is started here and never stopped by the filter. Only
                        // releaseEglHandler quits its looper.
                        HandlerThread handlerThread = new HandlerThread("NERtcGLThread");
                        handlerThread.start();
                        handler = new Handler(handlerThread.getLooper());
                        // Stored in the field so that postOnGLThread and releaseEglHandler reach
                        // this same thread.
                        mEglHandler = handler;
                    }
                    if (rtcVideoFrame == null) {
                        rtcVideoFrame = new NERtcVideoFrame();
                    }
                    // Width and height come from the frame's buffer and are refreshed on every
                    // frame, because the frame object is reused.
                    rtcVideoFrame.width = sourceFrame.getBuffer().getWidth();
                    rtcVideoFrame.height = sourceFrame.getBuffer().getHeight();
                    rtcVideoFrame.rotation = sourceFrame.getRotation();
                    // The timestamp is copied in nanoseconds, exactly as getTimestampNs returns
                    // it, with no unit conversion.
                    rtcVideoFrame.timeStamp = sourceFrame.getTimestampNs();
                    rtcVideoFrame.colorRange = VideoFrameUtils.getColorRangeByIntValue(sourceFrame.getColorSpaceRange());
                    rtcVideoFrame.colorMatrix = VideoFrameUtils.getColorMatrixByIntValue(sourceFrame.getColorSpaceMatrix());
                    // Only color range and matrix are taken from the source. The transfer
                    // characteristic is always marked invalid.
                    rtcVideoFrame.colorTransfer = NERtcVideoFrame.ColorTransfer.kNERtcColorTransferInvalid;
                    // This is the I420 size: a full-size luma plane plus two quarter-size chroma
                    // planes. For 640x480 that is 640*480*3/2 = 460800 bytes.
                    int length = rtcVideoFrame.width * rtcVideoFrame.height * 3 / 2;
                    // The byte array and the direct buffer are only reallocated when the frame
                    // grows, so both always have the same length. A smaller frame reuses the
                    // larger buffers.
                    if (rtcVideoFrame.data == null || rtcVideoFrame.data.length < length) {
                        // Only allocation happens here. The pixel bytes are written by
                        // VideoFrameUtils.getNeRTCVideoFrame just below, together with the direct
                        // buffer.
                        rtcVideoFrame.data = new byte[length];
                        mCallbackDirectBuffer = ByteBuffer.allocateDirect(rtcVideoFrame.data.length);
                    }
                    // The cached frame is replaced by the return value. If it comes back null, the
                    // next frame allocates a fresh NERtcVideoFrame and fresh buffers.
                    rtcVideoFrame = VideoFrameUtils.getNeRTCVideoFrame(sourceFrame, forceI420, rtcVideoFrame, mCallbackDirectBuffer);
                    // A null result skips the GL thread entirely, so the app callback never sees a
                    // frame that failed to convert.
                    if (rtcVideoFrame == null) {
                        return null;
                    }
                    // This blocks the capture thread until the callback finishes, so filterdFrame
                    // is written before it is read on the return below.
                    ThreadUtils.runOnThreadBlocking(handler, () -> {
                        // The pbuffer context is created once, shares the SDK EGL context and
                        // stays current on this thread. The app callback can then use textures
                        // from that context. It is only ever created, used and released on the
                        // mEglHandler thread.
                        if (mEglBaseVideoCallback == null) {
                            mEglBaseVideoCallback = EglBase.create((EglBase.Context) sdkConfig.eglContext, EglBase.ConfigType.kConfigType_PIXEL_BUFFER);
                            mEglBaseVideoCallback.createDummyPbufferSurface();
                            mEglBaseVideoCallback.makeCurrent();
                        }

                        // The frame passed to the app is the same object that getWebRtcVideoFrame
                        // converts back afterwards, so changes the callback makes to it are what
                        // the capture path receives.
                        boolean validVideoFrame = callback.onVideoCallback(rtcVideoFrame);
                        if (!validVideoFrame) {
                            // When the callback reports the frame as invalid, the filter returns
                            // null instead of a modified frame.
                            filterdFrame = null;
                            return;
                        }
                        // 确保回调中提交的 GL 命令在帧交回前执行
                        if (ContextUtils.isUseGlFinish()) {
                            // ContextUtils.isUseGlFinish chooses between glFinish, which waits
                            // until the commands complete, and glFlush, which only submits them.
                            // Both run on the GL thread while the pbuffer context is current.
                            GLES20.glFinish();
                        } else {
                            GLES20.glFlush();
                        }
                        // The result is built from both the callback's frame and sourceFrame, and
                        // it becomes the filter's return value for this capture frame.
                        filterdFrame = VideoFrameUtils.getWebRtcVideoFrame(rtcVideoFrame, sourceFrame);
                    });
                    return filterdFrame;
                }
            });
        }
        JSONObject paramJson = new JSONObject();
        try {
            // Only the callback's hash code is reported, or "null" when the callback is being
            // cleared.
            paramJson.put("callback", String.valueOf(callback != null ? (Object) Integer.valueOf(callback.hashCode()) : "null"));
            // The report records forceI420 as a boolean, next to the callback's hash code.
            paramJson.put("force_i420", forceI420);
            // Reported with result 0 both when installing and when clearing, since nothing above
            // returns an error once the channel exists.
            mMainChannel.reportApiEvent("setVideoCallback", 0, paramJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setAudioFrameObserver(NERtcAudioFrameObserver observer) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setAudioFrameObserver(observer);
    }

    @Override
    public int setAudioProcessObserver(NERtcAudioProcessObserver audioProcessObserver) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setAudioProcessObserver(audioProcessObserver);
    }

    @Override
    public int setRecordingAudioFrameParameters(NERtcAudioFrameRequestFormat requestFormat) {
        // All four audio frame parameter setters reject a null format with 30003 before they check
        // the channel, so this code also appears before init.
        if (requestFormat == null) {
            Logging.e(TAG, "setRecordingAudioFrameParameters, invalid params");
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setRecordingAudioFrameParameters(requestFormat);
    }

    @Override
    public int setPlaybackAudioFrameParameters(NERtcAudioFrameRequestFormat requestFormat) {
        if (requestFormat == null) {
            Logging.e(TAG, "setPlaybackAudioFrameParameters, invalid params");
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setPlaybackAudioFrameParameters(requestFormat);
    }

    @Override
    public int setPlaybackBeforeMixingAudioFrameParameters(NERtcAudioFrameRequestFormat requestFormat) {
        if (requestFormat == null) {
            Logging.e(TAG, "setPlaybackAudioFrameParameters, invalid params");
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setPlaybackBeforeMixingAudioFrameParameters(requestFormat);
    }

    @Override
    public int setMixedAudioFrameParameters(NERtcAudioFrameRequestFormat requestFormat) {
        if (requestFormat == null) {
            Logging.e(TAG, "setMixedAudioFrameParameters, invalid params");
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setMixedAudioFrameParameters(requestFormat);
    }

    @Override
    public int postOnGLThread(Runnable task) {
        // This only succeeds after a video callback has received a frame and created the GL
        // thread. Handler.post also fails once that thread's looper is quitting.
        Handler handler = mEglHandler;
        // post returns false once the looper is quitting, so a call made after releaseEglHandler
        // fails even if it still holds the old handler.
        if (handler != null && handler.post(task)) {
            return 0;
        }
        Logging.e(TAG, "postOnGLThread failed:" + task + ", handler: " + handler);
        return 30005;
    }

    @Override
    public void setStatsObserver(NERtcStatsObserver observer) {
        if (mMainChannel == null) {
            return;
        }
        // Without a channel the observer is dropped, not cached, so it has to be set again after
        // init.
        mMainChannel.setStatsObserver(observer);
    }

    @Override
    public int enableAudioVolumeIndication(boolean enable, int interval) {
        if (mMainChannel == null) {
            return 30005;
        }
        // This overload always joins with voice activity detection off.
        return mMainChannel.enableAudioVolumeIndication(enable, interval, false);
    }

    @Override
    public int enableAudioVolumeIndication(boolean enable, int interval, boolean enableVad) {
        if (mMainChannel == null) {
            return 30005;
        }
        // The VAD flag is passed as given. The two-argument overload above always passes false.
        return mMainChannel.enableAudioVolumeIndication(enable, interval, enableVad);
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        // Negative volumes are rejected before the channel check and return 30003. No upper bound
        // is checked here.
        if (volume < 0) {
            Logging.e(TAG, "adjustRecordingSignalVolume invalid param with volume: " + volume);
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        // Zero is accepted, because only negatives are rejected, and there is no upper bound here.
        return mMainChannel.adjustRecordingSignalVolume(volume);
    }

    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        // Same rule as adjustRecordingSignalVolume: a negative volume gives 30003 even before
        // init.
        if (volume < 0) {
            Logging.e(TAG, "adjustPlaybackSignalVolume invalid param with volume: " + volume);
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.adjustPlaybackSignalVolume(volume);
    }

    @Override
    public int startAudioMixing(NERtcCreateAudioMixingOption option) {
        if (mMainChannel == null) {
            return 30005;
        }
        // The mixing option is not checked here. A null option reaches the channel.
        return mMainChannel.startAudioMixing(option);
    }

    @Override
    public int stopAudioMixing() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.stopAudioMixing();
    }

    @Override
    public int pauseAudioMixing() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.pauseAudioMixing();
    }

    @Override
    public int resumeAudioMixing() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.resumeAudioMixing();
    }

    @Override
    public int setAudioMixingSendVolume(int volume) {
        // Mixing send and playback volumes follow the same rule: negatives are rejected first,
        // then the channel is checked.
        if (volume < 0) {
            Logging.e(TAG, "setAudioMixingSendVolume invalid param with volume: " + volume);
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setAudioMixingSendVolume(volume);
    }

    @Override
    public int getAudioMixingSendVolume() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.getAudioMixingSendVolume();
    }


    @Override
    public int setAudioMixingPlaybackVolume(int volume) {
        if (volume < 0) {
            Logging.e(TAG, "setAudioMixingPlaybackVolume invalid param with volume: " + volume);
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setAudioMixingPlaybackVolume(volume);
    }

    @Override
    public int getAudioMixingPlaybackVolume() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.getAudioMixingPlaybackVolume();
    }

    @Override
    public long getAudioMixingDuration() {
        if (mMainChannel == null) {
            // The long getters return 30005L, so without a channel that number arrives where a
            // duration or position is expected.
            return 30005L;
        }
        return mMainChannel.getAudioMixingDuration();
    }

    @Override
    public long getAudioMixingCurrentPosition() {
        if (mMainChannel == null) {
            return 30005L;
        }
        return mMainChannel.getAudioMixingCurrentPosition();
    }

    @Override
    public int setAudioMixingPosition(long position) {
        // The position must be non-negative, and the check comes before the channel check.
        if (position < 0) {
            Logging.e(TAG, "setAudioMixingPosition invalid param with position: " + position);
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setAudioMixingPosition(position);
    }

    @Override
    public int playEffect(int effectId, NERtcCreateAudioEffectOption option) {
        if (mMainChannel == null) {
            return 30005;
        }
        // Neither effectId nor option is checked here. Both go to the channel unchanged.
        return mMainChannel.playEffect(effectId, option);
    }

    @Override
    public int stopEffect(int effectId) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.stopEffect(effectId);
    }

    @Override
    public int stopAllEffects() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.stopAllEffects();
    }

    @Override
    public int pauseEffect(int effectId) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.pauseEffect(effectId);
    }

    @Override
    public int resumeEffect(int effectId) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.resumeEffect(effectId);
    }

    @Override
    public int pauseAllEffects() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.pauseAllEffects();
    }

    @Override
    public int resumeAllEffects() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.resumeAllEffects();
    }

    @Override
    public int setEffectSendVolume(int effectId, int volume) {
        // Here the volume is checked first, unlike setEffectPlaybackVolume, so a negative send
        // volume before init returns 30003.
        if (volume < 0) {
            Logging.e(TAG, "setEffectSendVolume invalid param with effectId: " + effectId + "volume: " + volume);
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setEffectSendVolume(effectId, volume);
    }

    @Override
    public int getEffectSendVolume(int effectId) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.getEffectSendVolume(effectId);
    }

    /**
     * Unlike most setters, this checks the channel before the argument, so a negative volume
     * before init returns 30005, not 30003.
     */
    @Override
    public int setEffectPlaybackVolume(int effectId, int volume) {
        if (mMainChannel == null) {
            return 30005;
        }
        if (volume < 0) {
            Logging.e(TAG, "setEffectPlaybackVolume invalid param with effectId: " + effectId + "volume: " + volume);
            return 30003;
        }
        return mMainChannel.setEffectPlaybackVolume(effectId, volume);
    }

    /**
     * The channel is checked first here too, so a negative position before init returns 30005.
     */
    @Override
    public int setEffectPosition(int effectId, long position) {
        if (mMainChannel == null) {
            return 30005;
        }
        if (position < 0) {
            Logging.e(TAG, "setEffectPosition invalid param with position: " + position);
            return 30003;
        }
        return mMainChannel.setEffectPosition(effectId, position);
    }

    @Override
    public int setEffectPitch(int effectId, int pitch) {
        // The pitch is passed unchecked, so negative values reach the channel.
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setEffectPitch(effectId, pitch);
    }

    @Override
    public int getEffectPitch(int effectId) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.getEffectPitch(effectId);
    }

    @Override
    public int setNERtcCallback(NERtcCallback callback) {
        // ret stays 0 whenever the channel exists, because the channel call returns nothing to
        // check.
        int ret = 0;
        if (mMainChannel == null) {
            ret = 30005;
        } else {
            // A null callback is replaced by an empty implementation, so the channel never holds a
            // null callback. The report still records the argument as given, so null is reported
            // as "null".
            NERtcCallback finalCallback = callback == null ? new EmptyNERtcCallbackEx() : callback;
            // mCallback is updated too, so channels created later with createChannel get the new
            // callback. Existing secondary channels are not changed here.
            mCallback = finalCallback;
            mMainChannel.setMainChannelNERtcCallback(finalCallback);
        }
        // Reporting needs the channel, so the 30005 case is returned without being reported.
        if (mMainChannel != null) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("callback", hashCodeStr(callback));
            mMainChannel.reportApiEvent("setNERtcCallback", ret, param.toString());
        }
        return ret;
    }

    @Override
    public void setCallbackHandler(Handler handler) {
        int ret = 0;
        if (mMainChannel == null) {
            ret = 30005;
        } else {
            // Only the main channel receives the handler. Channels from createChannel are not
            // touched by this call.
            mMainChannel.setChannelCallbackHandler(handler);
        }
        // The handler's own toString ends up in the reported string, because the map is converted
        // with toString.
        if (mMainChannel != null) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("callbackHandler", handler);
            // The map holds the Handler object itself, not hashCodeStr, unlike setNERtcCallback's
            // report.
            mMainChannel.reportApiEvent("setCallbackHandler", ret, param.toString());
        }
    }

    @Override
    public int setAudioRecvRange(int range, int conversationRange, NERtcDistanceRolloffModel roll) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setAudioRecvRange(range, conversationRange, roll);
    }

    @Override
    public int updateSelfPosition(NERtcPositionInfo info) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.updateSelfPosition(info);
    }

    @Override
    public int enableSpatializerRoomEffects(boolean enable) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.enableSpatializerRoomEffects(enable);
    }

    @Override
    public int setSpatializerRoomProperty(NERtcSpatializerRoomProperty property) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setSpatializerRoomProperty(property);
    }

    @Override
    public int setSpatializerRenderMode(NERtcSpatializerRenderMode mode) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setSpatializerRenderMode(mode);
    }

    @Override
    public int enableSpatializer(boolean enable, boolean applyToTeam) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.enableSpatializer(enable, applyToTeam);
    }

    @Override
    public int getFeatureSupportedType(NERtcFeatureType type) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.getFeatureSupportedType(type);
    }

    @Override
    public int initSpatializer() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.initSpatializer();
    }

    @Override
    public int setRangeAudioMode(NERtcRangeAudioMode mode) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setRangeAudioMode(mode);
    }

    @Override
    public int setRangeAudioTeamID(int teamID) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setRangeAudioTeamID(teamID);
    }

    @Override
    public int setSubscribeAudioBlocklist(long[] blocklist, NERtcAudioStreamType type) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setSubscribeAudioBlocklist(blocklist, type);
    }

    @Override
    public int setSubscribeAudioAllowlist(long[] blocklist) {
        if (mMainChannel == null) {
            return 30005;
        }
        // The id array is passed to the channel unchanged, with no null or length check here.
        return mMainChannel.setSubscribeAudioAllowlist(blocklist);
    }

    @Override
    public int startPushStreaming(NERtcPushStreamingConfig config) {
        // Only a null config is rejected. Its contents are left to the channel to validate.
        if (config == null) {
            Logging.e(TAG, "startPushStreaming invalid param with config is null");
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.startPushStreaming(config);
    }

    @Override
    public int stopPushStreaming() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.stopPushStreaming();
    }

    @Override
    public int setupPlayStreamingCanvas(String url, IVideoRender render) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setupPlayStreamingCanvas(url, render);
    }

    @Override
    public int startPlayStreaming(String url, NERtcPlayStreamingConfig config) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.startPlayStreaming(url, config);
    }

    @Override
    public int stopPlayStreaming(String url) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.stopPlayStreaming(url);
    }

    @Override
    public int pausePlayStreaming(String url) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.pausePlayStreaming(url);
    }

    @Override
    public int resumePlayStreaming(String url) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.resumePlayStreaming(url);
    }

    @Override
    public int muteVideoForPlayStreaming(String url, boolean mute) {
        if (mMainChannel == null) {
            return 30005;
        }
        // Both play-streaming mute methods use the same channel call: this one passes 2 and
        // muteAudioForPlayStreaming passes 0.
        return mMainChannel.mutePlayStreaming(url, 2, mute);
    }

    @Override
    public int muteAudioForPlayStreaming(String url, boolean mute) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.mutePlayStreaming(url, 0, mute);
    }

    @Override
    public int seekPlayStreaming(String url, long ts) {
        if (mMainChannel == null) {
            return 30005;
        }
        // The seek target ts is passed without a range check, unlike setAudioMixingPosition, which
        // rejects negatives.
        return mMainChannel.seekPlayStreaming(url, ts);
    }

    @Override
    public int startASRCaption(NERtcASRCaptionConfig config) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.startASRCaption(config);
    }

    @Override
    public int stopASRCaption() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.stopASRCaption();
    }

    @Override
    public int aiManualInterrupt(long uid){
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.aiManualInterrupt(uid);
    }

    @Override
    public int setAINSMode(NERtcAudioAINSMode mode) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setAINSMode(mode);
    }

    @Override
    public int setMultiPathOption( NERtcMultiPathOption option){
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setMultiPathOption(option);
    }

    @Override
    public int getEffectPlaybackVolume(int effectId) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.getEffectPlaybackVolume(effectId);
    }


    @Override
    public long getEffectCurrentPosition(int effectId) {
        if (mMainChannel == null) {
            return 30005L;
        }
        return mMainChannel.getEffectCurrentPosition(effectId);
    }


    @Override
    public long getEffectDuration(int effectId) {
        if (mMainChannel == null) {
            return 30005L;
        }
        return mMainChannel.getEffectDuration(effectId);
    }


    @Override
    public int enableEarback(boolean enabled, int volume) {
        // The volume is checked even when enabled is false, so disabling earback with a negative
        // volume still returns 30003.
        if (volume < 0) {
            Logging.e(TAG, "enableEarback invalid param with volume: " + volume);
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.enableEarback(enabled, volume);
    }


    @Override
    public int setEarbackVolume(int volume) {
        if (volume < 0) {
            Logging.e(TAG, "setEarbackVolume invalid param with volume: " + volume);
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setEarbackVolume(volume);
    }


    @Override
    public int setPlayoutDeviceMute(boolean mute) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setPlayoutDeviceMute(mute);
    }


    @Override
    public boolean isPlayoutDeviceMute() {
        if (mMainChannel == null) {
            return false;
        }
        // As with the other boolean queries, false here can also mean there is no channel.
        return mMainChannel.isPlayoutDeviceMute();
    }


    @Override
    public int setRecordDeviceMute(boolean mute) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setRecordDeviceMute(mute);
    }


    @Override
    public boolean isRecordDeviceMute() {
        if (mMainChannel == null) {
            return false;
        }
        return mMainChannel.isRecordDeviceMute();
    }


    @Override
    public void uploadSdkInfo() {
        if (mMainChannel == null) {
            return;
        }
        // Without a channel the upload is skipped silently, since the method returns nothing.
        mMainChannel.uploadSdkInfo();
    }

    @Override
    public int requestLLM(long remoteUid, NERtcLLMRequestParams params, NERtcLLMRequestCallback callback) {
        // Both params and callback are required and are checked before the channel.
        if (params == null || callback == null) {
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.requestLLM(remoteUid, params, callback);
    }

    @Override
    public int addLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, AddLiveTaskCallback addLiveTaskCallback) {
        if (mMainChannel == null)
            return 30005;
        // The task info and callback are not checked here. Null values reach the channel.
        return mMainChannel.addLiveStreamTask(taskInfo, addLiveTaskCallback);
    }

    @Override
    public int updateLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, UpdateLiveTaskCallback updateLiveTaskCallback) {
        if (mMainChannel == null)
            return 30005;
        return mMainChannel.updateLiveStreamTask(taskInfo, updateLiveTaskCallback);
    }

    @Override
    public int removeLiveStreamTask(String taskid, DeleteLiveTaskCallback deleteLiveTaskCallback) {
        if (mMainChannel == null)
            return 30005;
        return mMainChannel.removeLiveStreamTask(taskid, deleteLiveTaskCallback);
    }

    @Override
    public int setChannelProfile(int channelProfile) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setChannelProfile(channelProfile);
    }

    @Override
    public int enableDualStreamMode(boolean enable) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.enableDualStreamMode(enable);
    }

    @Override
    public int setVideoStreamLayerCount(NERtcVideoStreamLayerCount count) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setVideoStreamLayerCount(count);
    }

    @Override
    public int getConnectionState() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.getConnectionState();
    }

    @Override
    public int setClientRole(int role) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setClientRole(role);
    }

    @Override
    public int takeLocalSnapshot(NERtcVideoStreamType streamType, NERtcTakeSnapshotCallback callback) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.takeLocalSnapshot(streamType, callback);
    }

    @Override
    public int takeRemoteSnapshot(long uid, NERtcVideoStreamType streamType, NERtcTakeSnapshotCallback callback) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.takeRemoteSnapshot(uid, streamType, callback);
    }

    @Override
    public int switchChannel(String token, String channelName) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.switchChannel(token, channelName);
    }

    @Override
    public int switchChannel(String token, String channelName, NERtcJoinChannelOptions options) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.switchChannel(token, channelName, options);
    }

    @Override
    public int startAudioRecording(String filePath, int sampleRate, int quality) {
        // Only the sample rate is range-checked. filePath and quality go to the channel unchanged.
        if (sampleRate < 0) {
            Logging.e(TAG, "startAudioRecording invalid param with sampleRate:" + sampleRate + ", quality:" + quality);
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.startAudioRecording(filePath, sampleRate, quality);
    }

    @Override
    public int startAudioRecordingWithConfig(NERtcAudioRecordingConfiguration config) {
        if (config == null) {
            Logging.e(TAG, "startAudioRecordingWithConfig invalid param");
            return 30003;
        }
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.startAudioRecordingWithConfig(config);
    }

    @Override
    public int stopAudioRecording() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.stopAudioRecording();
    }

    @Override
    public int getAudioMixingPitch() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.getAudioMixingPitch();
    }

    @Override
    public int setAudioMixingPitch(int pitch) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setAudioMixingPitch(pitch);
    }

    @Override
    public int setLocalMediaPriority(int priority, boolean preemptive) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setLocalMediaPriority(priority, preemptive);
    }

    @Override
    public int startChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration configuration) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.startChannelMediaRelay(configuration);
    }

    @Override
    public int updateChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration configuration) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.updateChannelMediaRelay(configuration);
    }

    @Override
    public int stopChannelMediaRelay() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.stopChannelMediaRelay();
    }

    /**
     * Pause and resume are synchronized on this object, unlike the other relay calls, so those two
     * never run at the same time as each other through this class.
     */
    @Override
    public synchronized int pauseChannelMediaRelay() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.pauseChannelMediaRelay();
    }

    @Override
    public synchronized int resumeChannelMediaRelay() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.resumeChannelMediaRelay();
    }

    @Override
    public int adjustUserPlaybackSignalVolume(long uid, int volume) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.adjustUserPlaybackSignalVolume(uid, volume);
    }

    @Override
    public int adjustChannelPlaybackSignalVolume(int volume) {
        if (mMainChannel == null) {
            return 30005;
        }
        // The volume is not checked here, unlike adjustPlaybackSignalVolume, which rejects
        // negatives before the channel check.
        return mMainChannel.adjustChannelPlaybackSignalVolume(volume);
    }

    @Override
    public int setLocalPublishFallbackOption(int option) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setLocalPublishFallbackOption(option);
    }

    @Override
    public int setRemoteSubscribeFallbackOption(int option) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setRemoteSubscribeFallbackOption(option);
    }


    @Override
    public int enableSuperResolution(boolean enabled) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.enableSuperResolution(enabled);
    }

    @Override
    public int enableEncryption(boolean enabled, NERtcEncryptionConfig encryptionConfig) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.enableEncryption(enabled, encryptionConfig);
    }

    /**
     * There is no main-channel check here. The new channel gets the current callback, which is
     * null before init, and the shared list, so release() can reach it later.
     */
    @Override
    public NERtcChannel createChannel(String channelName) {
        // This logs and builds the channel even when the engine is not initialized, so the caller
        // gets a channel object in every case.
        Logging.i(TAG, "createChannel: " + channelName);
        return new RtcChannelImpl(channelName, mCallback, false, mChannelList);
    }

    @Override
    public int startLastmileProbeTest(LastmileProbeConfig config) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.startLastmileProbeTest(config);
    }

    @Override
    public int stopLastmileProbeTest() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.stopLastmileProbeTest();
    }

    @Override
    public int enableVideoCorrection(boolean enable) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.enableVideoCorrection(enable);
    }

    @Override
    public int setVideoCorrectionConfig(NERtcVideoCorrectionConfiguration config) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setVideoCorrectionConfig(config);
    }

    @Override
    public int enableVirtualBackground(boolean enable, NERtcVirtualBackgroundSource source) {
        if (mMainChannel == null) {
            return 30005;
        }
        // A source is required only when enabling. Disabling with a null source is allowed. The
        // failure is reported through the channel as well as returned.
        if (enable && source == null) {
            Logging.e(TAG, "enableVirtualBackground invalid parameters");
            int ret = 30003;
            // The report carries only the API name and 30003, with no parameter string.
            mMainChannel.reportApiEvent("enableVirtualBackground", ret, null);
            return ret;
        }
        return mMainChannel.enableVirtualBackground(enable, source);
    }

    @Override
    public int enableVirtualBackground(boolean enable, NERtcVirtualBackgroundSource source, boolean safeMode) {
        if (mMainChannel == null) {
            return 30005;
        }
        // Same rule as the two-argument overload: a source is needed only when enabling.
        if (enable && source == null) {
            Logging.e(TAG, "enableVirtualBackground invalid parameters");
            int ret = 30003;
            mMainChannel.reportApiEvent("enableVirtualBackground", ret, null);
            return ret;
        }
        // safeMode is passed as given. The two-argument overload calls the channel method without
        // it.
        return mMainChannel.enableVirtualBackground(enable, source, safeMode);
    }

    @Override
    public int setRemoteHighPriorityAudioStream(boolean enabled, long uid) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setRemoteHighPriorityAudioStream(enabled, uid);
    }

    @Override
    public int setCloudProxy(int proxyType) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setCloudProxy(proxyType);
    }

    /**
     * Beauty assets are copied from the APK to local storage before the native beauty module is
     * initialised from that directory.
     */
    @Override
    public int startBeauty() {
        // ret carries the first failure through the steps below. Zero means every preparation step
        // succeeded and initBeauty may run.
        int ret = 0;
        if (mMainChannel == null) {
            return 30005;
        }
        //prepare modeldata
        String sdkBeautyRootDirPath = BeautyFileUtil.getFilePath(ContextUtils.getContext(), "");
        //copy assets
        BeautyFileUtil.copyModelFiles(ContextUtils.getContext());
        // The assetsVersion file holds a marker string. If the file is missing, or its marker is
        // not "5.9.23", the beauty templates are copied again, overwriting existing files.
        String assetsVersionFilePath = BeautyFileUtil.getFilePath(ContextUtils.getContext(), "assetsVersion");
        // The marker file is located in the same SDK directory that was used as the beauty root
        // above. copyModelFiles has already run unconditionally by this point, before the marker
        // check.
        File assetsVersionFile = new File(assetsVersionFilePath);
        boolean forceCopyBeautyFile = false;
        try {
            //读取本地version
            if (assetsVersionFile.exists()) {
                // Only the first line is read, and a file with no lines counts as an empty marker,
                // which forces a copy.
                BufferedReader br = new BufferedReader(new FileReader(assetsVersionFile));
                String line = br.readLine();
                br.close();
                line = line == null ? "" : line.trim();
                // The comparison ignores case and surrounding whitespace, so a marker with a
                // trailing newline or spaces still matches.
                forceCopyBeautyFile = !line.equalsIgnoreCase("5.9.23");
            } else {
                forceCopyBeautyFile = true;
                //写入assetsVersion
                BufferedWriter bw = new BufferedWriter(new FileWriter(assetsVersionFile));
                // The marker is written only when the file is missing. A file with a different
                // marker is never rewritten here, so it forces a full copy on every call.
                bw.write("5.9.23");
                bw.close();
            }
        } catch (IOException e) {
            // The exception text is logged at warning level, and ret becomes 30006, which skips
            // the copy and readiness checks below.
            Logging.w(TAG, "startBeauty " + e.toString());
            // An I/O failure skips copying and the checks, and it is reported as 30006.
            ret = 30006;
        }
        if (ret == 0) {
            // forceCopyBeautyFile becomes copyAllFiles' force flag, and the copy of the beauty
            // folder is attempted on every call that got this far.
            BeautyFileUtil.copyAllFiles(ContextUtils.getContext(), "beauty", forceCopyBeautyFile);

            //check required modeldata&template ready
            File modelfile = new File(sdkBeautyRootDirPath, "model.dat");
            File beautydir = new File(sdkBeautyRootDirPath, "beauty");
            // model.dat is checked before the beauty directory. Either one missing gives 30005,
            // the same code as a missing channel.
            if (!modelfile.exists()) {
                Logging.w(TAG, "startBeauty model.dat not prepared");
                ret = 30005;
            } else if (!beautydir.exists()) {
                Logging.w(TAG, "startBeauty beauty template not prepared");
                ret = 30005;
            }
        }

        // Failures before initBeauty are reported here. A non-zero code from initBeauty is only
        // logged.
        if (ret != 0) {
            mMainChannel.reportApiEvent("startBeauty", ret, null);
        } else {
            // initBeauty's return code becomes this method's result, and it is not reported as an
            // API event here.
            ret = mMainChannel.initBeauty(sdkBeautyRootDirPath);
            if (ret != 0) {
                Logging.w(TAG, "startBeauty initBeauty failed, return " + ret);
            }
        }
        return ret;
    }

    @Override
    public void stopBeauty() {
        if (mMainChannel == null) {
            return;
        }
        // Without a channel this returns silently, so stopBeauty before init is harmless and
        // reports nothing.
        mMainChannel.destroyBeauty();
    }

    @Override
    public int enableBeauty(boolean enable) {
        int ret = 30005;
        if (mMainChannel == null) {
            return ret;
        }
        return mMainChannel.enableBeauty(enable);
    }

    @Override
    public int setBeautyEffect(NERtcBeautyEffectType effectType, float effectLevel) {
        int ret = 30005;
        if (mMainChannel == null) {
            return ret;
        }
        return mMainChannel.setBeautyEffect(effectType, effectLevel);
    }

    @Override
    public int addBeautyFilter(String filterAssetsPath) {
        int ret = 30005;
        if (mMainChannel == null) {
            return ret;
        }
        // Only the presence of template.json inside the given directory is checked before its
        // absolute path is handed on. A missing file is reported and returns 30003.
        File templateFile = new File(TextUtils.isEmpty(filterAssetsPath) ? "" : filterAssetsPath, "template.json");
        // For a null or empty path the file is resolved relative to the process's working
        // directory instead.
        if (!templateFile.exists()) {
            ret = 30003;
            mMainChannel.reportApiEvent("addBeautyFilter", ret, null);
            Logging.w(TAG, "addBeautyFilter failed, " + templateFile.getAbsolutePath() + " not exist");
            return ret;
        }
        // Filters, stickers and makeup all go through addExtraTemplate with the absolute template
        // path and differ only in the template type value.
        return mMainChannel.addExtraTemplate(LiteSDKBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeFilter.getValue(), templateFile.getAbsolutePath());
    }

    @Override
    public void removeBeautyFilter() {
        if (mMainChannel == null) {
            return;
        }
        // Removal takes no path. The template type alone selects what the channel removes.
        mMainChannel.removeExtraTemplate(LiteSDKBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeFilter.getValue());
    }

    @Override
    public int setBeautyFilterLevel(float effectLevel) {
        int ret = 30005;
        if (mMainChannel == null) {
            return ret;
        }
        // Filter strength goes through setBeautyEffect with -1 in place of an effect type, using
        // the int overload instead of the enum one.
        return mMainChannel.setBeautyEffect(-1, effectLevel);
    }

    @Override
    public int addBeautySticker(String stickerAssetsPath) {
        int ret = 30005;
        if (mMainChannel == null) {
            return ret;
        }
        // The same template.json check is used for filters and makeup.
        File templateFile = new File(TextUtils.isEmpty(stickerAssetsPath) ? "" : stickerAssetsPath, "template.json");
        if (!templateFile.exists()) {
            ret = 30003;
            mMainChannel.reportApiEvent("addBeautySticker", ret, null);
            Logging.w(TAG, "addBeautySticker failed, " + templateFile.getAbsolutePath() + " not exist");
            return ret;
        }
        return mMainChannel.addExtraTemplate(LiteSDKBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeSticker.getValue(), templateFile.getAbsolutePath());
    }

    @Override
    public void removeBeautySticker() {
        if (mMainChannel == null) {
            return;
        }
        mMainChannel.removeExtraTemplate(LiteSDKBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeSticker.getValue());
    }

    @Override
    public int addBeautyMakeup(String makeupAssetsPath) {
        int ret = 30005;
        if (mMainChannel == null) {
            return ret;
        }
        // The same template.json check is used for filters and stickers.
        File templateFile = new File(TextUtils.isEmpty(makeupAssetsPath) ? "" : makeupAssetsPath, "template.json");
        if (!templateFile.exists()) {
            ret = 30003;
            mMainChannel.reportApiEvent("addBeautyMakeup", ret, null);
            Logging.w(TAG, "addBeautyMakeup failed, " + templateFile.getAbsolutePath() + " not exist");
            return ret;
        }
        // Makeup uses the same addExtraTemplate call with its own template type value.
        return mMainChannel.addExtraTemplate(LiteSDKBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeMakeup.getValue(), templateFile.getAbsolutePath());
    }

    @Override
    public void removeBeautyMakeup() {
        if (mMainChannel == null) {
            return;
        }
        mMainChannel.removeExtraTemplate(LiteSDKBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeMakeup.getValue());
    }

    @Override
    public int setLocalVideoWatermarkConfigs(NERtcVideoStreamType type, NERtcVideoWatermarkConfig config) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setLocalVideoWatermarkConfigs(type, config);
    }

    @Override
    public int switchCameraWithPosition(int position) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.switchCameraWithPosition(position);
    }

    @Override
    public int setAudioSubscribeOnlyBy(long[] uids) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setAudioSubscribeOnlyBy(uids);
    }

    @Override
    public int enableLocalSubStreamAudio(boolean enable) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.enableLocalSubStreamAudio(enable);
    }

    @Override
    public int subscribeRemoteSubStreamAudio(long uid, boolean subscribe) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.subscribeRemoteSubStreamAudio(uid, subscribe);
    }

    @Override
    public void setStreamAlignmentProperty(boolean enable) {
        if (mMainChannel == null) {
            return;
        }
        // Without a channel this returns silently, like the other void methods here.
        mMainChannel.setStreamAlignmentProperty(enable);
    }

    /**
     * Without a channel the offset is 0, not 30005.
     */
    @Override
    public long getNtpTimeOffset() {

        if (mMainChannel == null) {
            return 0;
        }
        return mMainChannel.getNtpTimeOffset();
    }

    @Override
    public int muteLocalSubStreamAudio(boolean mute) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.muteLocalSubStreamAudio(mute);
    }

    @Override
    public int setExternalSubStreamAudioSource(boolean enabled, int sampleRate, int channels) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setExternalSubStreamAudioSource(enabled, sampleRate, channels);
    }

    @Override
    public int pushExternalSubStreamAudioFrame(NERtcAudioExternalFrame frame) {
        if (mMainChannel == null) {
            return 30005;
        }
        // Stream index 1 is the sub stream, while pushExternalAudioFrame passes 0.
        return mMainChannel.pushExternalAudioFrame(frame, 1);
    }

    @Override
    public int getCurrentCamera() {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.getCurrentCamera();
    }

    @Override
    public int enableMediaPub(int mediaType, boolean enable) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.enableMediaPub(mediaType, enable);
    }

    @Override
    public int enableLocalData(boolean enabled) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.enableLocalData(enabled);
    }

    @Override
    public int subscribeRemoteData(boolean subscribe, long uid) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.subscribeRemoteData(subscribe, uid);
    }

    @Override
    public int sendData(NERtcDataExternalFrame frame) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.sendData(frame);
    }

    @Override
    public int reportCustomEvent(String event, String action, HashMap<String, Object> cacheMap) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.reportCustomEvent(event, action, cacheMap);
    }

    @Override
    public boolean isFeatureSupported(NERtcFeatureType type) {
        if (mMainChannel == null) {
            return false;
        }
        return mMainChannel.isFeatureSupported(type);
    }

    @Override
    public int getNetworkType() {
        // Without a channel this returns CONNECTION_UNKNOWN, not 30005.
        if (mMainChannel == null) {
            return NERtcConstants.ConnectionType.CONNECTION_UNKNOWN;
        }
        // Engine codes are turned into the public ConnectionType constants. For example, engine
        // value 2 becomes CONNECTION_WIFI and 6 becomes CONNECTION_5G.
        int value = mMainChannel.getNetworkType();
        switch (value) {
            case 1:
                return NERtcConstants.ConnectionType.CONNECTION_ETHERNET;
            case 2:
                return NERtcConstants.ConnectionType.CONNECTION_WIFI;
            case 3:
                return NERtcConstants.ConnectionType.CONNECTION_2G;
            case 4:
                return NERtcConstants.ConnectionType.CONNECTION_3G;
            case 5:
                return NERtcConstants.ConnectionType.CONNECTION_4G;
            case 6:
                return NERtcConstants.ConnectionType.CONNECTION_5G;
            case 8:
                return NERtcConstants.ConnectionType.CONNECTION_BLUETOOTH;
            case 9:
                return NERtcConstants.ConnectionType.CONNECTION_NONE;
            // Engine values 0 and 7, and any value not listed, all map to CONNECTION_UNKNOWN.
            case 0:
            case 7:
            default:
                return NERtcConstants.ConnectionType.CONNECTION_UNKNOWN;
        }
    }

    /**
     * A null argument or an empty key set returns without creating the cached JSON objects.
     */
    @Override
    public void setParameters(NERtcParameters parameters) throws IllegalArgumentException {
        // Returns without touching any cache, so a null call before init leaves init with nothing
        // extra to replay.
        if (parameters == null) {
            return;
        }
        RtcParameters rtcParameters = parameters.getRawParameters();
        Set<String> keys = rtcParameters.keys();
        if (keys.isEmpty()) {
            return;
        }
        if (mSettingJson == null) {
            // Created on the first non-empty call and kept until release, so settings from several
            // calls add up instead of replacing one another.
            mSettingJson = new JSONObject();
        }
        if (mPrivateSettingJson == null) {
            // Created together with mSettingJson, which parseConfigEngineParameters relies on,
            // because it writes into both without null checks.
            mPrivateSettingJson = new JSONObject();
        }

        // Each recognised key is translated to its internal name in mSettingJson and removed from
        // rtcParameters. Whatever is left afterwards is treated as raw engine, private or setting
        // keys by parseConfigEngineParameters.
        try {
            // Encrypted logging and the debug environment are pushed to the engine immediately,
            // even before init. All other keys are only cached until the end of this method or
            // until init.
            if (rtcParameters.containsKey("sdk.enable.encrypt.log")) {
                mSettingJson.put("sdk.enable.encrypt.log", rtcParameters.getBoolean("sdk.enable.encrypt.log"));
                LiteEngineCenter.setParameters(mSettingJson.toString());
                rtcParameters.removeParameters("sdk.enable.encrypt.log");
            }

            if (rtcParameters.containsKey("key_test_server_uri")) {
                mSettingJson.put("sdk.enable.debug.environment", rtcParameters.getBoolean("key_test_server_uri"));
                LiteEngineCenter.setParameters(mSettingJson.toString());
                // Besides the engine setting, the same flag switches ContextUtils' debug mode,
                // which happens even before init.
                ContextUtils.setDebug(rtcParameters.getBoolean("key_test_server_uri"));
                rtcParameters.removeParameters("key_test_server_uri");
            }

            if (rtcParameters.containsKey("key_auto_subscribe_audio")) {
                // Some keys are read through the public NERtcParameters getters, others directly
                // from rtcParameters. In both cases the key is then removed from rtcParameters.
                mSettingJson.put("sdk.auto.subscribe.audio", parameters.getBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO));
                rtcParameters.removeParameters("key_auto_subscribe_audio");
            }

            if (rtcParameters.containsKey("key_video_local_preview_mirror")) {
                mSettingJson.put("sdk.mirror.with.front.camera", parameters.getBoolean(NERtcParameters.KEY_VIDEO_LOCAL_PREVIEW_MIRROR));
                rtcParameters.removeParameters("key_video_local_preview_mirror");
            }

            if (rtcParameters.containsKey("key_server_record_audio")) {
                mSettingJson.put("sdk.enable.record.audio", parameters.getBoolean(NERtcParameters.KEY_SERVER_RECORD_AUDIO));
                rtcParameters.removeParameters("key_server_record_audio");
            }

            if (rtcParameters.containsKey("key_server_record_video")) {
                mSettingJson.put("sdk.enable.record.video", parameters.getBoolean(NERtcParameters.KEY_SERVER_RECORD_VIDEO));
                rtcParameters.removeParameters("key_server_record_video");
            }

            if (rtcParameters.containsKey("key_server_record_speaker")) {
                mSettingJson.put("sdk.enable.record.host", parameters.getBoolean(NERtcParameters.KEY_SERVER_RECORD_SPEAKER));
                rtcParameters.removeParameters("key_server_record_speaker");
            }

            if (rtcParameters.containsKey("key_server_record_mode")) {
                mSettingJson.put("sdk.set.record.type", parameters.getInteger(NERtcParameters.KEY_SERVER_RECORD_MODE));
                rtcParameters.removeParameters("key_server_record_mode");
            }

            if (rtcParameters.containsKey("key_video_encode_mode")) {
                // "media_codec_hardware" maps to 1 and "media_codec_software" to 0. Any other
                // text, including null, is stored as -1.
                int mode = -1;
                // getString may return null. The equals calls are made on the literals, so null
                // simply falls through to -1.
                String modeText = parameters.getString(NERtcParameters.KEY_VIDEO_ENCODE_MODE);
                if ("media_codec_hardware".equals(modeText)) {
                    mode = 1;
                } else if ("media_codec_software".equals(modeText)) {
                    mode = 0;
                }
                mSettingJson.put("sdk.prefer.encode.mode", mode);
                rtcParameters.removeParameters("key_video_encode_mode");
            }

            if (rtcParameters.containsKey("key_video_decode_mode")) {
                // The mapping is the same as for the encode mode: hardware 1, software 0, anything
                // else -1.
                int mode = -1;
                String modeText = parameters.getString(NERtcParameters.KEY_VIDEO_DECODE_MODE);
                if ("media_codec_hardware".equals(modeText)) {
                    mode = 1;
                } else if ("media_codec_software".equals(modeText)) {
                    mode = 0;
                }
                mSettingJson.put("sdk.prefer.decode.mode", mode);
                rtcParameters.removeParameters("key_video_decode_mode");
            }

            if (rtcParameters.containsKey("key_video_camera_type")) {
                mSettingJson.put("sdk.set.camera.type", parameters.getInteger(NERtcParameters.KEY_VIDEO_CAMERA_TYPE));
                rtcParameters.removeParameters("key_video_camera_type");
            }

            if (rtcParameters.containsKey("key_screen_freeze_duration")) {
                mSettingJson.put("sdk.set.screen.freeze.detect.duration", parameters.getInteger(NERtcParameters.KEY_SCREEN_FREEZE_DURATION));
                rtcParameters.removeParameters("key_screen_freeze_duration");
            }

            if (rtcParameters.containsKey("key_publish_self_stream")) {
                mSettingJson.put("sdk.enable.push.self.stream", parameters.getBoolean(NERtcParameters.KEY_PUBLISH_SELF_STREAM));
                rtcParameters.removeParameters("key_publish_self_stream");
            }

            if (rtcParameters.containsKey("key_video_send_mode")) {
                mSettingJson.put("sdk.publish.video.mode", parameters.getInteger(NERtcParameters.KEY_VIDEO_SEND_MODE));
                rtcParameters.removeParameters("key_video_send_mode");
            }

            if (rtcParameters.containsKey("key_auto_subscribe_video")) {
                mSettingJson.put("sdk.auto.subscribe.video", parameters.getBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_VIDEO));
                rtcParameters.removeParameters("key_auto_subscribe_video");
            }

            if (rtcParameters.containsKey("key_auto_subscribe_data")) {
                mSettingJson.put("sdk.auto.subscribe.data", parameters.getBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_DATA));
                rtcParameters.removeParameters("key_auto_subscribe_data");
            }

            if (rtcParameters.containsKey("key_simulator_threshold")) {
                // Applied to the emulator checker right away and not stored in mSettingJson, so
                // init has nothing to replay for it.
                EmulatorCheckUtil.getSingleInstance().setThreshold(parameters.getInteger(NERtcParameters.KEY_SIMULATOR_THRESHOLD));
                rtcParameters.removeParameters("key_simulator_threshold");
            }

            if (rtcParameters.containsKey("key_audio_bluetooth_sco")) {
                // Asking for SCO without the Bluetooth connect permission silently stores 0
                // instead of 1. The value is stored as an int, not a boolean.
                boolean bluetoothPermission = parameters.getBoolean(NERtcParameters.KEY_AUDIO_BLUETOOTH_SCO);
                // The permission is checked only when SCO is requested, so asking for false never
                // triggers the check.
                if (bluetoothPermission && !SystemPermissionUtils.checkBluetoothScoConnectPermission(ContextUtils.getContext())) {
                    bluetoothPermission = false;
                    Logging.e(TAG, "no bluetooth permission so force use a2dp ");
                }
                mSettingJson.put("sdk.audio.enable.bluetooth.sco", (bluetoothPermission ? 1 : 0));
                rtcParameters.removeParameters("key_audio_bluetooth_sco");
            }

            if (rtcParameters.containsKey("key_disable_video_decoder")) {
                mSettingJson.put("sdk.disable.video.decoder", parameters.getBoolean(NERtcParameters.KEY_DISABLE_VIDEO_DECODER));
                rtcParameters.removeParameters("key_disable_video_decoder");
            }

            if (rtcParameters.containsKey("key_enable_1v1_mode")) {
                mSettingJson.put("sdk.enable.1v1.Mode", parameters.getBoolean(NERtcParameters.KEY_ENABLE_1V1_MODEL));
                rtcParameters.removeParameters("key_enable_1v1_mode");
            }

            if (rtcParameters.containsKey("key_custom_extra_info")) {
                // Free-form text is stored as given under the internal extra-info key, with no
                // validation here.
                mSettingJson.put("sdk.set.extra.info", parameters.getString(NERtcParameters.KEY_CUSTOM_EXTRA_INFO));
                rtcParameters.removeParameters("key_custom_extra_info");
            }

            if (rtcParameters.containsKey("key_enable_report_volume_when_mute")) {
                mSettingJson.put("sdk.enable.report.volume.with.mute", parameters.getBoolean(NERtcParameters.KEY_ENABLE_REPORT_VOLUME_WHEN_MUTE));
                rtcParameters.removeParameters("key_enable_report_volume_when_mute");
            }

            if (rtcParameters.containsKey("key_disable_first_user_create_channel")) {
                mSettingJson.put("sdk.disable.first.user.create.channel", parameters.getBoolean(NERtcParameters.KEY_DISABLE_FIRST_USER_CREATE_CHANNEL));
                rtcParameters.removeParameters("key_disable_first_user_create_channel");
            }

            if (rtcParameters.containsKey("key_h265_switch")) {
                // Keys from here on are read through rtcParameters with string literals and
                // written under their internal sdk names.
                mSettingJson.put("sdk.prefer.h265", rtcParameters.getBoolean("key_h265_switch"));
                rtcParameters.removeParameters("key_h265_switch");
            }

            if (rtcParameters.containsKey("key_nevc_switch")) {
                mSettingJson.put("sdk.prefer.nevc", rtcParameters.getBoolean("key_nevc_switch"));
                rtcParameters.removeParameters("key_nevc_switch");
            }

            if (rtcParameters.containsKey("key_data_encrypt_mode")) {
                mSettingJson.put("sdk.enable.encrypt.media", rtcParameters.getBoolean("key_data_encrypt_mode"));
                rtcParameters.removeParameters("key_data_encrypt_mode");
            }

            if (rtcParameters.containsKey("key_media_server_uri")) {
                mSettingJson.put("sdk.set.tune.server", rtcParameters.getString("key_media_server_uri"));
                rtcParameters.removeParameters("key_media_server_uri");
            }

            if (rtcParameters.containsKey("key_quic_server_uri")) {
                mSettingJson.put("sdk.set.signal.proxy.server", rtcParameters.getString("key_quic_server_uri"));
                rtcParameters.removeParameters("key_quic_server_uri");
            }

            if (rtcParameters.containsKey("key_dispatcher_forwarded_ip")) {
                mSettingJson.put("sdk.set.forward.server", rtcParameters.getString("key_dispatcher_forwarded_ip"));
                rtcParameters.removeParameters("key_dispatcher_forwarded_ip");
            }

            if (rtcParameters.containsKey("key_audio_aec_enable")) {
                mSettingJson.put("sdk.enable.aec", rtcParameters.getBoolean("key_audio_aec_enable"));
                rtcParameters.removeParameters("key_audio_aec_enable");
            }

            if (rtcParameters.containsKey("key_audio_agc_enable")) {
                mSettingJson.put("sdk.enable.agc", rtcParameters.getBoolean("key_audio_agc_enable"));
                rtcParameters.removeParameters("key_audio_agc_enable");
            }

            if (rtcParameters.containsKey("key_audio_ns_enable")) {
                mSettingJson.put("sdk.enable.ns", rtcParameters.getBoolean("key_audio_ns_enable"));
                rtcParameters.removeParameters("key_audio_ns_enable");
            }

            if (rtcParameters.containsKey("key_audio_external_audio_mix")) {
                mSettingJson.put("sdk.enable.audio.mix", rtcParameters.getBoolean("key_audio_external_audio_mix"));
                rtcParameters.removeParameters("key_audio_external_audio_mix");
            }

            // This key and key_audio_ai_ns_mode below both write sdk.enable.audio.ains. When both
            // are given in one call, the mode value wins because it is written later.
            if(rtcParameters.containsKey("key_audio_ai_ns_enable")) {
                // true is stored as 1 and false as 0, the same int form that key_audio_ai_ns_mode
                // writes.
                int mode = rtcParameters.getBoolean("key_audio_ai_ns_enable") ? 1 : 0;
                mSettingJson.put("sdk.enable.audio.ains", mode);
                rtcParameters.removeParameters("key_audio_ai_ns_enable");
            }

            if(rtcParameters.containsKey("key_audio_ai_ns_mode")) {
                mSettingJson.put("sdk.enable.audio.ains", rtcParameters.getInteger("key_audio_ai_ns_mode"));
                rtcParameters.removeParameters("key_audio_ai_ns_mode");
            }

            if (rtcParameters.containsKey("key_vp8_mode")) {
                mSettingJson.put("sdk.set.vp8.mode", rtcParameters.getInteger("key_vp8_mode"));
                rtcParameters.removeParameters("key_vp8_mode");
            }

            // This key keeps its name. Handling it here reads it with getBoolean, instead of
            // leaving it to the untyped copy in parseConfigEngineParameters.
            if (rtcParameters.containsKey("sdk.audience.keep.audio.recording")) {
                mSettingJson.put("sdk.audience.keep.audio.recording", rtcParameters.getBoolean("sdk.audience.keep.audio.recording"));
                rtcParameters.removeParameters("sdk.audience.keep.audio.recording");
            }

            if (rtcParameters.containsKey("sdk.audio.codec.bitrate")) {
                mSettingJson.put("sdk.audio.codec.bitrate", rtcParameters.getInteger("sdk.audio.codec.bitrate"));
                rtcParameters.removeParameters("sdk.audio.codec.bitrate");
            }

            if (rtcParameters.containsKey("sdk.cdn.gop")) {
                mSettingJson.put("sdk.cdn.gop", rtcParameters.getInteger("sdk.cdn.gop"));
                rtcParameters.removeParameters("sdk.cdn.gop");
            }

            if(rtcParameters.containsKey("key_audiomix_enable_without_mic")) {
                mSettingJson.put("sdk.enable.audio.mixing.pub.standalone", rtcParameters.getBoolean("key_audiomix_enable_without_mic"));
                rtcParameters.removeParameters("key_audiomix_enable_without_mic");
            }

            if(rtcParameters.containsKey("sdk.join.max.time.out")) {
                // The timeout is stored as an int under the same name. The code does not check the
                // value's range.
                mSettingJson.put("sdk.join.max.time.out", rtcParameters.getInteger("sdk.join.max.time.out"));
                rtcParameters.removeParameters("sdk.join.max.time.out");
            }
            if(rtcParameters.containsKey("key_disable_sdk_audio_route")) {
                mSettingJson.put("sdk.audio.disable.route", rtcParameters.getBoolean("key_disable_sdk_audio_route"));
                rtcParameters.removeParameters("key_disable_sdk_audio_route");
            }
            // Engine pass-through keys are pushed now only if the main channel exists. Otherwise
            // init replays them from mConfigEngineParam.
            String engineParam = parseConfigEngineParameters(rtcParameters);
            // Only keys not removed above reach the parser. Before init, the engine part waits in
            // mConfigEngineParam, while the setting and private parts sit in the JSON caches.
            if (!TextUtils.isEmpty(engineParam) && mMainChannel != null) {
                LiteEngineCenter.setPassThroughParameters(engineParam);
            }

        } catch (Exception e) {
            // An exception here stops translating the remaining keys. The settings already put
            // into mSettingJson are still applied below.
            Logging.e(TAG, String.valueOf(e.getMessage()));
        }

        // The whole accumulated mSettingJson is sent every time, not just the keys from this call.
        // The private settings are likewise re-executed in full.
        if (mMainChannel != null) {
            LiteEngineCenter.setParameters(mSettingJson.toString());

            if (mPrivateSettingJson != null && mPrivateSettingJson.length() > 0) {
                mMainChannel.executePrivateApi(mPrivateSettingJson.toString());
            }
        }
    }

    @Override
    public String getParameter(String parameter, String extraInfo) {
        if (mMainChannel != null) {
            // Returns null without a channel, not an error code, because the result is a string.
            return mMainChannel.getParameter(parameter, extraInfo);
        }
        return null;
    }

    @Override
    public int setLocalVideoMosaic(boolean enable, NERtcVideoStreamType streamType, NERtcFrameNormalizedRect mosaicRect) {
        if (mMainChannel == null) {
            return 30005;
        }
        // mosaicRect is not checked here, even when enable is true.
        return mMainChannel.setLocalVideoMosaic(enable, streamType, mosaicRect);
    }

    @Override
    public int setRemoteVideoMosaic(boolean enable, long uid, NERtcVideoStreamType streamType, NERtcFrameNormalizedRect mosaicRect) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.setRemoteVideoMosaic(enable, uid, streamType, mosaicRect);
    }


    @Override
    public int startBlendExternalVideo(NERtcVideoStreamType type, NERtcVideoExternalBlendConfig config) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.startBlendExternalVideo(type, config);
    }

    @Override
    public int stopBlendExternalVideo(NERtcVideoStreamType type) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.stopBlendExternalVideo(type);
    }

    @Override
    public int pushBlendExternalVideoFrame(NERtcVideoStreamType type, NERtcVideoFrame frame) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.pushBlendExternalVideoFrame(type, frame);
    }

    @Override
    public int enableVideoDenoise(boolean enable, NERtcVideoStreamType type) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.enableVideoDenoise(enable, type);
    }


    @Override
    public int enableVideoLowlightEnhance(boolean enable, NERtcVideoLowlightEnhanceLevel level, NERtcVideoStreamType type) {
        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.enableVideoLowlightEnhance(enable, level, type);
    }


    /**
     * audioType 0 is the main stream and 1 the sub stream, as the two public wrappers pass.
     */
    private int pushExternalAudioEncodedFrameInternal(int audioType, NERtcAudioEncodedFrame frame) {
        // payloadType is required, and a missing one returns 30003 before the channel check.
        if (frame == null || frame.payloadType == null) {
            // The same 30003 comes back for a null frame and for a missing payloadType, and the
            // log line does not say which one it was.
            Logging.i(TAG, "pushExternalAudioEncodedFrame frame or payloadType is null");
            return 30003;
        }

        if (mMainChannel == null) {
            return 30005;
        }
        return mMainChannel.pushExternalAudioEncodedFrameInternal(audioType, frame);
    }

    /**
     * This expects mSettingJson and mPrivateSettingJson to be non-null, which setParameters
     * guarantees before calling it.
     */
    private String parseConfigEngineParameters(RtcParameters tmp) {
        String engineParam = null;
        // Always called with a non-null argument from setParameters, but a null one simply yields
        // null.
        if (tmp != null) {
            Set<String> keys = tmp.keys();
            if (!keys.isEmpty()) {
                JSONObject object = new JSONObject();
                // Each remaining key is visited once, in the set's iteration order. A key that
                // matches more than one prefix takes the first branch.
                for (String key : keys) {
                    try {
                        // Keys starting with "engine.", "lava." or "e." are passed straight to the
                        // engine, keys starting with "sdk.private.api" go to the private-API JSON,
                        // and everything else is copied unchanged into mSettingJson.
                        if (key.startsWith("engine.") || key.startsWith("lava.") || key.startsWith("e.")) {
                            // Values are copied as objects with getObject, so they keep their
                            // stored type and are not converted to strings.
                            object.put(key, tmp.getObject(key));
                        } else if (key.startsWith("sdk.private.api")) {
                            mPrivateSettingJson.put(key, tmp.getObject(key));
                        } else {
                            // Unknown keys land in mSettingJson under their own names. A key
                            // matching an earlier internal name there would overwrite that value.
                            mSettingJson.put(key, tmp.getObject(key));
                        }
                    } catch (Exception e) {
                        // A key that fails is logged and skipped, and the remaining keys are still
                        // processed.
                        Logging.e(TAG, "parseConfigEngineParameters:" + e.getMessage());
                    }
                }
                if (object.length() > 0) {
                    // mConfigEngineParam is replaced by this call's engine keys only, not merged.
                    // If a later call contains engine keys, init replays only those.
                    mConfigEngineParam = object.toString();
                    engineParam = mConfigEngineParam;
                }
            }
        }
        // Returns null when there were no engine keys in this call. In that case
        // mConfigEngineParam keeps the value from an earlier call.
        return engineParam;
    }


    /**
     * The holder class defers creating the instance to the first getInstance call. The JVM's class
     * initialization makes that creation happen once, even across threads.
     */
    private static class SingletonHolder {
        static NERtcCore instance = new NERtcCore();
    }

    private void printCommonInfo() {
        // Library version info is logged first, then app and device details.
        printNERTCInfo();
        printDeviceInfo();
    }

    private void printNERTCInfo() {
        // Build metadata from NERtc.version is logged with Logging.w, while the submodule line
        // below uses Logging.i.
        NERtcVersion ver = NERtc.version();
        Logging.w(TAG, "nertc: {ver:" + ver.versionName + "." + ver.versionCode + ", rev:" + ver.buildRevision + ", branch:"
                + ver.buildBranch + ", date:" + ver.buildDate + ", host:" + ver.buildHost + ", type:" + ver.buildType + ", env:" + ver.serverEnv + "}");
        Logging.i(TAG, "submodules: {lava:" + ver.engineRevision + "}");
    }

    /**
     * The result has the form "SimpleName##hashCode", for example "Foo##123", or "null" for a null
     * object.
     */
    public static String hashCodeStr(Object obj) {
        if (obj == null) {
            return "null";
        } else {
            // Uses the object's own hashCode, which a class may override, so two equal strings do
            // not prove that the same object was seen.
            return obj.getClass().getSimpleName() + "##" + obj.hashCode();
        }
    }

    private void printDeviceInfo() {
        String packageName = "unknown";
        String versionName = "unknown";
        int versionCode = 0;
        int targetVersion = 0;
        try {
            Context ctx = ContextUtils.getContext();
            PackageManager manager = ctx.getPackageManager();
            // Flag 0 asks the PackageManager for the basic package info only, with no extra
            // sections.
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            packageName = info.packageName;
            versionName = info.versionName;
            versionCode = info.versionCode;
            // The target SDK comes from the application info inside the package info.
            targetVersion = info.applicationInfo.targetSdkVersion;

            String[] supportedABIS;
            // Before Lollipop only the single CPU_ABI is available, so it is wrapped in a
            // one-element array.
            if (Compatibility.runningOnLollipopOrHigher()) {
                //noinspection AndroidLintNewApi
                supportedABIS = Build.SUPPORTED_ABIS;
            } else {
                // A one-element array keeps the ABI logging below the same for both branches.
                supportedABIS = new String[1];
                supportedABIS[0] = Build.CPU_ABI;
            }
            StringBuilder builder = new StringBuilder();
            builder.append("SUPPORTED_ABIS:");
            if (supportedABIS != null) {
                builder.append(Arrays.toString(supportedABIS));
            }

            // The total memory in bytes is divided by 1024^3. For example, 4294967296 bytes gives
            // "4.00" GB.
            double gb = AndroidDeviceInfo.getTotalMemory(ctx) * 1.0 / (1024 * 1024 * 1024);
            // The maximum CPU frequency is read in kHz and divided by 10^6. For example, 2400000
            // kHz gives "2.40" GHz.
            double ghz = AndroidDeviceInfo.getCPUMaxFreqKHz() * 1.0 / (1000 * 1000);

            // A fixed locale keeps the number format in the log the same whatever the device's
            // locale.
            Logging.i(TAG, "App: {packageName:[" + packageName + "], version:" + versionName + ", build:" + versionCode
                    + ", targetSdkVer:" + targetVersion + ", pid:" + android.os.Process.myPid() + ", uid:" + android.os.Process.myUid() + "}");
            // For example, 3221225472 bytes of memory becomes 3.00 GB and 1800000 kHz becomes 1.80
            // GHz. Both values are formatted to two decimals.
            Logging.i(TAG, "Device: {MANUFACTURER:" + Build.MANUFACTURER + ", HARDWARE:" + Build.HARDWARE + ", CPU:" + AndroidDeviceInfo.getDeviceCpuName() + ", MODEL:" + Build.MODEL + ", BOARD:" + Build.BOARD
                    + ", SDK_INT:" + Build.VERSION.SDK_INT + ", " + builder.toString() + ", DISPLAY:" + Build.DISPLAY + ", CPUName: " + AndroidDeviceInfo.getDeviceCpuName() + ", Memory:" + String.format(Locale.CHINA, "%.2f", gb)
                    + "GB,GHZ:" + String.format(Locale.CHINA, "%.2f", ghz) + "}");
        } catch (Exception e) {
            // Any failure, such as a missing package entry, skips both the app log line and the
            // device log line.
            Logging.e(TAG, "Host: {Unknown}");
        }
    }

}
