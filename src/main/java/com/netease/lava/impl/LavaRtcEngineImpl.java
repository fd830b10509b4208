/*
 * Connects a Java API for a real-time audio and video engine to a native engine reached through
 * JNI, and exposes it as a single process-wide instance. initialize verifies the native library
 * version, sets up tracing, the shared EGL context, hardware codec factories and audio defaults,
 * then stores the handle from nativeCreate in mNativeRtcEngine; dispose tears these down and
 * zeroes the handle. Most public methods log, check that the handle is nonzero, forward to a
 * matching native method, and return -100000 when no engine exists. Video output goes through
 * ProxyVideoRender objects kept per user id and source id, so native sinks and application renders
 * can be attached in either order. The instance also receives audio device, audio record/track and
 * camera callbacks and relays them to the stored sink or observer.
 */
package com.netease.lava.impl;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.http3.Http3Request;
import com.netease.lava.api.httpdns.HttpDnsRequest;
import com.netease.lava.api.IAudioProcessObserver;
import com.netease.lava.api.ILavaAudioProcessObserver;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCAudioFrameObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoFrameFilter;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.IVideoSnapShot;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioFrameRequestFormat;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCAudioSDKAPIConfig;
import com.netease.lava.api.model.RTCCompatParam;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.api.model.RTCIceServerParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCMediaRelayParam;
import com.netease.lava.api.model.RTCQosCompatParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.api.model.RTCServerParam;
import com.netease.lava.api.model.RTCSocksProxyOptions;
import com.netease.lava.api.model.RTCVideoCompatParam;
import com.netease.lava.api.model.RTCVideoEncoderConfigure;
import com.netease.lava.audio.AudioDeviceCompatibility;
import com.netease.lava.audio.AudioDeviceUtils;
import com.netease.lava.audio.LavaAudioDeviceManager;
import com.netease.lava.base.util.CommonUtils;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.NativeLibLoader;
import com.netease.lava.base.util.NativeVersion;
import com.netease.lava.base.util.SystemPermissionUtils;
import com.netease.lava.beauty.NERtcBeauty;
import com.netease.lava.video.VideoCompatHelper;
import com.netease.lava.video.VideoHwHelper;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.video.render.ILavaVideoRender;
import com.netease.lava.webrtc.CompatVideoCodecInfo;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.HardwareVideoDecoderFactory;
import com.netease.lava.webrtc.HardwareVideoEncoderFactory;
import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.Size;
import com.netease.lava.webrtc.VideoSink;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioManager;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioRecord;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioTrack;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

/**
 * Implements the device-manager, audio record/track state and camera event interfaces so one
 * object serves as the callback for all of them. The record/track callbacks and the camera handler
 * are registered in initialize, and the device-manager listener is registered in joinRoom.
 */
public class LavaRtcEngineImpl extends ILavaRtcEngine implements
        LavaAudioDeviceManager.AudioManagerEvents,
        WebRtcAudioRecord.WebRtcAudioRecordStateCallback,
        WebRtcAudioTrack.WebRtcAudioTrackStateCallback,
        CameraVideoCapturer.CameraEventsHandler
{
    private static final String TAG = "LavaRtcEngine";

    /**
     * Holder idiom: the instance, and with it the native library loading in the constructor, is
     * built only when getInstance first touches this class. JVM class initialization ensures that
     * concurrent first callers all see one instance.
     */
    private static class SingletonHolder {
        static LavaRtcEngineImpl instance = new LavaRtcEngineImpl();
    }

    /**
     * Handle of the native engine; zero means no engine exists, and checkEngineInitialized tests
     * exactly this. volatile makes a handle zeroed by dispose on one thread visible to checks made
     * on another.
     */
    private volatile long mNativeRtcEngine = 0;
    /**
     * Map key for the loopback stream's proxy render. It is kept apart from LOCAL_USER_ID 0, which
     * keys the local camera ("video-default") and screen-share proxies.
     */
    private final int     LOOP_BACK_ID = -1;
    private final int     LOCAL_USER_ID = 0;
    /**
     * EGL base created lazily by either getEglSharedContext overload and released in dispose. Its
     * context is shared with the hardware codec factories and with the beauty module in
     * startBeauty.
     */
    private EglBase       mEglBase;
    /**
     * Two-level map from user id to source id to proxy render. Source ids are "video-default",
     * "screen-share-default" or a remote source id. getProxyRender creates entries,
     * removeProxyRender removes them one at a time, and removeAllProxyRender clears them all in
     * dispose.
     */
    private LongSparseArray<HashMap<String, ProxyVideoRender>> mRenderSparseArray = new LongSparseArray<>();
    private LavaAudioDeviceManager  mAudioDeviceManager;
    private ILavaRTCAudioDeviceObserver mAudioDeviceObserver;
    private ILavaRTCEngineSink          mSink;
    /**
     * Set only by createTrace. dispose calls Trace.ReturnTrace only when this flag shows that this
     * engine created the trace.
     */
    private boolean                     mIsTraceCreated = false;
    /**
     * Passed to the audio device manager each time joinRoom starts it. setAudioFocusMode only
     * rewrites this field, so a new value takes effect at the next join, not during a running
     * session.
     */
    private int                         audioFocusMode = 2;
    /**
     * Sample rate and channel count recorded by setExternalAudioRender and sent with every
     * pullExternalAudioFrame. Both are reset to 0 in initialize and in dispose, so a pull made
     * before setExternalAudioRender passes zeros.
     */
    private int                         mExternalAudioSampleRate = 0;
    private int                         mExternalAudioChannels = 0;
    /**
     * Crop mode last given to setVideoCropMode. setResByProfileAndCropMode uses it to choose width
     * and height when needCorp is true.
     */
    private int                         mVideoCropMode = 0;
    /**
     * Non-null after createExternalVideoCapturer. While it is set, startVideo skips the camera
     * permission check and setVideoConfig derives the profile from the capturer's quality.
     */
    private LavaExternalVideoCapturer mExternalVideoCapturer;
    /**
     * True after setExternalAudioSource enabled audio of type 0. While true, startAudio skips the
     * microphone permission check for stream type 0. Reset in dispose.
     */
    private boolean                     externalAudioEnable;
    /**
     * Frame-rate compat string taken from the engine config. setFpsByCompat passes it to
     * VideoCompatHelper, and a null value turns off the frame-rate override.
     */
    private String                      fpsCompat;
    /**
     * Encoder sizes keyed by generateResKey(profile, cropMode). It is filled by buildResolutionMap
     * during initialize.
     */
    private HashMap<String, Size>       resolutionMap;
    /**
     * Serialises proxy creation in getProxyRender so two threads asking for the same uid and
     * source id end up sharing one proxy.
     */
    private final Object createProxyRenderLock = new Object();

    /**
     * Loads the main SDK library, then the beauty library. Only the beauty library's
     * UnsatisfiedLinkError is caught and logged, so a missing beauty library does not stop
     * construction.
     */
    private LavaRtcEngineImpl()
    {
        NativeLibLoader.loadLibrary("nertc_sdk");
        try {
            NativeLibLoader.loadLibrary("NERtcBeauty");
        } catch (UnsatisfiedLinkError exception) {
            Trace.w(TAG, exception.getMessage());
        }
        fpsCompat = null;
    }

    public static LavaRtcEngineImpl getInstance()
    {
        return SingletonHolder.instance;
    }

    /**
     * Creates the native engine for this singleton. checkNativeLibrary runs first and throws an
     * Error on a version mismatch. A RuntimeException follows if an engine already exists, so
     * dispose must run before initialize is called again. Returns true only when nativeCreate
     * produced a nonzero handle.
     */
    public boolean initialize(Context context, RTCEngineConfig config, ILavaRTCEngineSink sink)
    {
        checkNativeLibrary();
        if (mNativeRtcEngine != 0) {
            throw new RuntimeException("LavaEngine is created and did not released");
        }
        mIsTraceCreated = false;
        // Only the application context is passed on, to the global references, the audio device
        // manager and nativeCreate.
        Context appContext = context.getApplicationContext();
        LavaGlobalRef.init(appContext, config.getAudioScenario());

        // Tracing is set up only when a log path is given, and a trace file is created only if the
        // config also sets needCreateTrace. Without a log path, even the creation log line is
        // skipped.
        if (config.getLogPath() != null) {
            if (config.needCreateTrace) {
                createTrace(config.getLogPath(), config.getLogLevel());
            }
            CommonUtils.printCommonInfo();
            Trace.i(TAG, "lavaRtc engine create");
        }

        // Runs before nativeCreate, so the audio compat layer and the audio manager's sample rate
        // and stereo flags already hold the config values when the native engine is created.
        setAudioProfile(config);
        setFpsCompat(config.getFpsPerRes());
        enableWebrtcJavaLog();
        // Creates the EGL base around the config's context, or reuses one that already exists, and
        // writes the resulting context back into the config. isNeedHardwareFactory then builds the
        // codec factories on this same context.
        EglBase.Context sharedContext = getEglSharedContext(config.getEglSharedContext());
        config.setEglSharedContext(sharedContext);
        isNeedHardwareFactory(config, sharedContext, config.get1V1Mode());
        isNeedGPUFaceBeauty(config);
        // Puts this instance into the config as camera event handler before nativeCreate receives
        // the config. Camera events that reach the onCamera… methods below are turned into sink
        // stage changes.
        config.setCameraEventsHandler(this);
        // Created here but started only in joinRoom and stopped in leaveRoom, dealLeaveRoom and
        // dispose.
        mAudioDeviceManager = LavaAudioDeviceManager.create(appContext);
        mSink = sink;
        // A zero result leaves checkEngineInitialized false, so every later wrapper returns its
        // not-initialized value.
        mNativeRtcEngine = nativeCreate(appContext, config, sink);
        mExternalAudioSampleRate = 0;
        mExternalAudioChannels = 0;
        // Registers this instance for playback and capture state callbacks, which the
        // onWebRtcAudio… methods turn into sink device events.
        WebRtcAudioTrack.setStateCallback(this);
        WebRtcAudioRecord.setStateCallback(this);
        // Must be built before any video config call, because setResByProfileAndCropMode reads
        // resolutionMap without a null check.
        buildResolutionMap();
        AudioDeviceCompatibility.init(config.getAudioScenario());
        Trace.w(TAG, "lavaRtc engine create , handler: " + mNativeRtcEngine);
        return mNativeRtcEngine != 0;
    }

    /**
     * Tears down in a fixed order. releaseObservers reaches native code through
     * setAudioFrameFilter(null) only while the handle is still set, so it runs before the handle
     * is zeroed. Proxy renders are detached before the native engine is disposed.
     */
    @Override
    public void dispose()
    {
        // Only the reference is dropped here. destroyExternalVideoCapturer is the path that also
        // calls release on the capturer.
        mExternalVideoCapturer = null;
        releaseAudioManager();
        releaseObservers();
        removeAllProxyRender();
        // The handle is copied and the field zeroed before nativeDispose. Calls that race with
        // dispose then fail checkEngineInitialized instead of using a handle that is being
        // destroyed.
        long nativeEngine = mNativeRtcEngine;
        mNativeRtcEngine = 0;
        if (nativeEngine != 0) {
            nativeDispose(nativeEngine);
        }
        // The shared EGL base is released only after nativeDispose has returned. The next
        // initialize creates a fresh one.
        if (mEglBase != null) {
            mEglBase.release();
            mEglBase = null;
        }
        mSink = null;
        NERtcBeauty.getInstance().destroyBeauty();
        disableWebrtcJavaLog();
        Trace.w(TAG, "lavaRtc engine dispose");

        // Returns the trace only if createTrace ran during initialize, then clears the flag and
        // the external-audio state so a later initialize starts from defaults.
        if (mIsTraceCreated) {
            Trace.ReturnTrace();
        }
        mIsTraceCreated = false;
        mExternalAudioSampleRate = 0;
        mExternalAudioChannels = 0;
        externalAudioEnable = false;
        AudioDeviceCompatibility.release();
    }

    /**
     * Enables loopback through the proxy keyed by LOOP_BACK_ID. setLoopBackVideoRender targets the
     * same proxy, so the app render can be set before or after this call.
     */
    @Override
    public int localLoopBack(boolean enable)
    {
        Trace.i(TAG, "localLoopBack enable: " + enable);
        // -100000 is the value most wrappers in this class return when no engine exists; native
        // results are passed through unchanged otherwise.
        int ret = -100000;
        if (checkEngineInitialized()) {
            ProxyVideoRender remoteVideoRender = getProxyRender(LOOP_BACK_ID, "video-default");
            ret = nativeEnableLoopback(mNativeRtcEngine, enable, remoteVideoRender);
        }
        return ret;
    }

    /**
     * Replaces any earlier external capturer: the old one is released first, then a new one is
     * bound to the current native handle. Returns null when no engine exists.
     */
    @Override
    public IVideoCapturer createExternalVideoCapturer()
    {
        Trace.i(TAG, "createExternalVideoCapturer");
        if (!checkEngineInitialized()) {
            return null;
        }
        destroyExternalVideoCapturer();
        mExternalVideoCapturer = new LavaExternalVideoCapturer(mNativeRtcEngine);
        return mExternalVideoCapturer;
    }

    @Override
    public void destroyExternalVideoCapturer() {
        if (mExternalVideoCapturer != null) {
            Trace.i(TAG, "destroyExternalVideoCapturer");
            mExternalVideoCapturer.release();
            mExternalVideoCapturer = null;
        }
    }

    /**
     * Fills width and height from the profile with crop mode forced to 0, but only when the config
     * passes the native validity check. It then hands the native screen capturer the local
     * "screen-share-default" proxy, which setScreenCastRender also targets.
     */
    @Override
    public int startScreenCast(RTCVideoEncoderConfigure configure, Intent intent, MediaProjection.Callback callback)
    {
        setResByProfileAndCropMode(configure, false);
        Trace.i(TAG, "startScreenCast configure: " + configure + " Intent: " + intent + " callback: " + callback);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ProxyVideoRender remoteVideoRender = getProxyRender(LOCAL_USER_ID, "screen-share-default");
            ret = nativeStartScreenCast(mNativeRtcEngine, remoteVideoRender, configure, intent, callback);
        }
        return ret;
    }

    /**
     * The proxy is removed after the native stop, and this also detaches any render set through
     * setScreenCastRender. setScreenCastRender has to be called again before the next screen cast
     * shows anything.
     */
    @Override
    public int stopScreenCast()
    {
        Trace.i(TAG, "stopScreenCast ");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStopScreenCast(mNativeRtcEngine);
            removeProxyRender(LOCAL_USER_ID, "screen-share-default");
        }
        return ret;
    }

    /**
     * Returns -11 without calling native code when camera permission is missing. Preview and
     * startVideo share the local "video-default" proxy, so both feed the render set by
     * setLocalVideoRender.
     */
    @Override
    public int startPreview(boolean frontCamera, int videoProfile)
    {
        Trace.i(TAG, "startPreview frontCamera: " + frontCamera + " videoProfile: " + videoProfile);
        int ret = -100000;
        if (checkEngineInitialized()) {
            if (!SystemPermissionUtils.checkCameraPermission(LavaGlobalRef.applicationContext)) {
                Trace.e(TAG, "no camera permission!");
                return -11;
            }
            ProxyVideoRender remoteVideoRender = getProxyRender(LOCAL_USER_ID, "video-default");
            ret = nativeStartPreview(mNativeRtcEngine, remoteVideoRender, frontCamera, videoProfile);
        }
        return ret;
    }

    /**
     * The beauty module is switched after the native call whatever that call returned, keeping its
     * camera orientation in step with the capturer.
     */
    @Override
    public int switchCamera()
    {
        Trace.i(TAG, "switchCamera ");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSwitchCamera(mNativeRtcEngine);
            NERtcBeauty.getInstance().switchCamera();
        }
        return ret;
    }

    /**
     * Removes the local "video-default" proxy, as stopVideo does, which drops the render set by
     * setLocalVideoRender. Set it again before the next preview or video start.
     */
    @Override
    public int stopPreview()
    {
        Trace.i(TAG, "stopPreview ");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStopPreview(mNativeRtcEngine);
            removeProxyRender(LOCAL_USER_ID, "video-default");
        }
        return ret;
    }

    /**
     * Casts the object returned by native code to CameraVideoCapturer; returns null when no engine
     * exists.
     */
    @Override
    public CameraVideoCapturer getCamera()
    {
        return checkEngineInitialized() ? ((CameraVideoCapturer)nativeGetCamera(mNativeRtcEngine)) : null;
    }

    /**
     * Attaches the render to the local "video-default" proxy and creates the proxy if needed, so
     * this may precede startPreview or startVideo. An ILavaVideoRender gets the log name
     * "0_video-default". Returns 0 once an engine exists.
     */
    @Override
    public int setLocalVideoRender(IVideoRender render)
    {
        Trace.i(TAG, "setLocalVideoRender:  " + render);
        int ret = -100000;
        if (checkEngineInitialized()) {
            targetProxyRender(LOCAL_USER_ID, "video-default", render);
            if (render instanceof ILavaVideoRender) {
                ((ILavaVideoRender)render).setLogName(LOCAL_USER_ID + "_" + "video-default");
            }
            ret = 0;
        }
        return ret;
    }

    /**
     * Same as setLocalVideoRender but for the "screen-share-default" proxy, giving the log name
     * "0_screen-share-default".
     */
    @Override
    public int setScreenCastRender(IVideoRender render)
    {
        Trace.i(TAG, "setScreenCastRender:  " + render);
        int ret = -100000;
        if (checkEngineInitialized()) {
            targetProxyRender(LOCAL_USER_ID, "screen-share-default", render);
            if (render instanceof ILavaVideoRender) {
                ((ILavaVideoRender)render).setLogName(LOCAL_USER_ID + "_" + "screen-share-default");
            }
            ret = 0;
        }
        return ret;
    }

    /**
     * Attaches the render to the proxy for (uid, sourceId), creating it when missing, so this may
     * come before or after subscribeVideo. For example, uid 1234 with "video-default" gives the
     * log name "1234_video-default". Passing null clears the proxy's target but keeps the proxy.
     */
    @Override
    public int setRemoteVideoRender(IVideoRender render, long uid, String sourceId)
    {
        Trace.i(TAG, "setRemoteVideoRender uid: " + uid + "  render: " + render);
        int ret = -100000;
        if (checkEngineInitialized()) {
            targetProxyRender(uid, sourceId, render);
            if (render instanceof ILavaVideoRender) {
                ((ILavaVideoRender)render).setLogName(uid + "_" + sourceId);
            }
            ret = 0;
        }
        return ret;
    }

    /**
     * Targets the LOOP_BACK_ID proxy used by localLoopBack. Unlike the other render setters, it
     * assigns no log name.
     */
    @Override
    public int setLoopBackVideoRender(IVideoRender render)
    {
        Trace.i(TAG, "setLoopBackVideoRender:  " + render);
        int ret = -100000;
        if (checkEngineInitialized()) {
            targetProxyRender(LOOP_BACK_ID, "video-default", render);
            ret = 0;
        }
        return ret;
    }

    /**
     * Starts the audio device manager with this instance as listener and the current
     * audioFocusMode, then joins. Device changes during the session therefore reach
     * onAudioDeviceChanged and the observer. Nothing starts when no engine exists.
     */
    @Override
    public int joinRoom(RTCLoginParam loginParam)
    {
        Trace.i(TAG, "joinRoom : " + loginParam);
        int ret = -100000;
        if (checkEngineInitialized()) {
            if (mAudioDeviceManager != null) {
                mAudioDeviceManager.start(
                        0,
                        false,
                        this,
                        audioFocusMode);
            }
            ret = nativeJoinRoom(mNativeRtcEngine, loginParam);
        }
        return ret;
    }

    /**
     * The relay list goes to native code unchanged. updateMediaRelay, stopMediaRelay and
     * restartChannelMediaRelay act on the same engine handle.
     */
    @Override
    public int startMediaRelay(ArrayList<RTCMediaRelayParam> param)
    {
        Trace.i(TAG, "startMediaRelay");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStartMediaRelay(mNativeRtcEngine, param);
        }
        return ret;
    }

    @Override
    public int updateMediaRelay(ArrayList<RTCMediaRelayParam> param)
    {
        Trace.i(TAG, "updateMediaRelay");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUpdateMediaRelay(mNativeRtcEngine, param);
        }
        return ret;
    }

    @Override
    public int stopMediaRelay()
    {
        Trace.i(TAG, "stopMediaRelay");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStopMediaRelay(mNativeRtcEngine);
        }
        return ret;
    }

    @Override
    public int restartChannelMediaRelay()
    {
        Trace.i(TAG, "restartChannelMediaRelay");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeRestartChannelMediaRelay(mNativeRtcEngine);
        }
        return ret;
    }

    /**
     * Forwards the role value unchanged and logs nothing, unlike most wrappers here.
     */
    @Override
    public int changeUserRole(int newRole)
    {
        int ret = -100000;

        if (checkEngineInitialized()) {
            ret = nativeChangeUserRole(mNativeRtcEngine, newRole);
        }
        return ret;
    }

    /**
     * Stops the audio device manager first, even when no engine exists. The native leave runs only
     * when a handle is present, and type is passed through as the leave reason.
     */
    @Override
    public int leaveRoom(int type)
    {
        Trace.w(TAG, "leaveRoom reason: " + type);
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.stop();
        }

        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeLeaveRoom(mNativeRtcEngine, type);
        }

        return ret;
    }

    @Override
    public int reconnect()
    {
        Trace.i(TAG, "reconnect");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeReconnect(mNativeRtcEngine);
        }
        return ret;
    }

    /**
     * The microphone permission check applies only to stream type 0 and only while type 0 external
     * audio is off. A failed check returns -11 before native code runs.
     */
    @Override
    public int startAudio(int streamType, int actionType)
    {
        Trace.i(TAG, "startAudio streamType: " + streamType + ", actionType: " + actionType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            if (!externalAudioEnable && streamType == 0) {
                if (!SystemPermissionUtils.checkAudioPermission(LavaGlobalRef.applicationContext)) {
                    Trace.e(TAG, "no audio permission!");
                    return -11;
                }
            }
            ret = nativeStartAudio(mNativeRtcEngine, streamType, actionType);
        }
        return ret;
    }

    @Override
    public int stopAudio(int streamType, int actionType)
    {
        Trace.i(TAG, "stopAudio streamType: " + streamType + ", actionType: " + actionType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStopAudio(mNativeRtcEngine, streamType, actionType);
        }
        return ret;
    }

    /**
     * Subscribes to a remote user's audio; userId and type are forwarded as given.
     * unsubscribeAudio below mirrors it.
     */
    @Override
    public int subscribeAudio(long userId, int type)
    {
        Trace.i(TAG, "subscribeAudio userId: " + userId + " , type: " + type);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSubscribeAudio(mNativeRtcEngine, userId, type);
        }
        return ret;
    }

    @Override
    public int unsubscribeAudio(long userId, int type)
    {
        Trace.i(TAG, "unsubscribeAudio userId: " + userId + " , type: " + type);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUnsubscribeAudio(mNativeRtcEngine, userId, type);
        }
        return ret;
    }

    /**
     * Takes no user id; the ASL subscription is handled entirely on the native side for this
     * engine handle.
     */
    @Override
    public int subscribeASLAudio() {
        Trace.i(TAG, "subscribeASLAudio");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSubscribeASLAudio(mNativeRtcEngine);
        }
        return ret;
    }

    @Override
    public int unsubscribeASLAudio() {
        Trace.i(TAG, "unsubscribeASLAudio");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUnsubscribeASLAudio(mNativeRtcEngine);
        }
        return ret;
    }

    /**
     * Mutes local audio of the given type; unMuteAudio reverses it with the same type value.
     */
    @Override
    public int muteAudio(int type)
    {
        Trace.i(TAG, "muteAudio , type: " + type);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeMuteAudio(mNativeRtcEngine, type);
        }
        return ret;
    }

    @Override
    public int unMuteAudio(int type)
    {
        Trace.i(TAG, "unMuteAudio , type: " + type);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUnMuteAudio(mNativeRtcEngine, type);
        }
        return ret;
    }

    /**
     * Camera permission is checked only when no external capturer exists, so apps feeding their
     * own frames need no camera permission. The beauty module learns the camera facing before the
     * native start. The capture uses the local "video-default" proxy.
     */
    @Override
    public int startVideo(boolean frontCamera)
    {
        Trace.i(TAG, "startVideo frontCamera: " + frontCamera);
        int ret = -100000;
        if (checkEngineInitialized()) {
            if (mExternalVideoCapturer == null && !SystemPermissionUtils.checkCameraPermission(LavaGlobalRef.applicationContext)) {
                Trace.e(TAG, "no camera permission!");
                return -11;
            }

            ProxyVideoRender remoteVideoRender = getProxyRender(LOCAL_USER_ID, "video-default");
            NERtcBeauty.getInstance().setCameraID(frontCamera);
            ret = nativeStartVideo(mNativeRtcEngine, remoteVideoRender, frontCamera);
        }
        return ret;
    }

    /**
     * Resolves the final encoder config in steps. First the size comes from profile and crop mode,
     * with the crop mode used only without an external capturer. Next comes the frame-rate compat
     * for that size. With an external capturer, the profile is then replaced by the one closest to
     * the capturer quality and the size is looked up again with crop mode 0.
     */
    @Override
    public int setVideoConfig(RTCVideoEncoderConfigure configure)
    {
        // Runs before the initialized check and reads resolutionMap and mNativeRtcEngine directly.
        // Call it only after initialize.
        setResByProfileAndCropMode(configure, mExternalVideoCapturer == null);
        setFpsByCompat(configure, fpsCompat);
        Trace.i(TAG, "setVideoConfig: " + configure);
        int ret = -100000;
        if (checkEngineInitialized()) {
            if (mExternalVideoCapturer != null) {
                // Example: a capturer quality of 300000 gives profile 2, so the size is reset to
                // 640x480. Frame rates were set from the earlier size and are not recomputed.
                int profile = findClosestProfile(mExternalVideoCapturer.getQuality());
                configure.setProfile(profile);
                setResByProfileAndCropMode(configure, mExternalVideoCapturer == null);
            }
            ret = nativeSetVideoConfig(mNativeRtcEngine, configure);
        }
        return ret;
    }

    /**
     * Overwrites width and height only when nativeIsValidByEncodeConfig returns nonzero; a zero
     * result keeps the caller's size. needCorp false forces crop mode 0. generateResKey clamps its
     * inputs, so after buildResolutionMap every key it builds is present, and the 640x480 fallback
     * covers only a missing entry.
     */
    private void setResByProfileAndCropMode(RTCVideoEncoderConfigure encoderConfigure, boolean needCorp) {
        int isValid = nativeIsValidByEncodeConfig(mNativeRtcEngine, encoderConfigure);
        if (isValid != 0) {
            int cropMode = needCorp ? mVideoCropMode : 0;
            String resKey = generateResKey(encoderConfigure.getProfile(), cropMode);
            Size size = resolutionMap.get(resKey);
            if (size == null) {
                size = new Size(640, 480);
                Trace.e(TAG, "setResByProfileAndCropMode err , find null , key : " + resKey);
            }
            encoderConfigure.setWidth(size.width);
            encoderConfigure.setHeight(size.height);
        }
    }

    /**
     * Holds 20 entries, profiles 0 to 4 for each crop mode 0 to 3. Crop mode 1 gives 16:9 sizes,
     * mode 2 gives 4:3 sizes and mode 3 gives squares with side equal to the height. Mode 0 uses
     * 16:9 for profiles 3 and 4 and 4:3 for profiles 0 to 2.
     */
    private void buildResolutionMap() {
        resolutionMap = new HashMap<>();
        resolutionMap.put(generateResKey(4, 0), new Size(1920, 1080));
        resolutionMap.put(generateResKey(3, 0), new Size(1280, 720));
        resolutionMap.put(generateResKey(2, 0), new Size(640, 480));
        resolutionMap.put(generateResKey(1, 0), new Size(320, 240));
        resolutionMap.put(generateResKey(0, 0), new Size(160, 120));

        resolutionMap.put(generateResKey(4, 3), new Size(1080, 1080));
        resolutionMap.put(generateResKey(3, 3), new Size(720, 720));
        resolutionMap.put(generateResKey(2, 3), new Size(480, 480));
        resolutionMap.put(generateResKey(1, 3), new Size(240, 240));
        resolutionMap.put(generateResKey(0, 3), new Size(120, 120));

        resolutionMap.put(generateResKey(4, 2), new Size(1440, 1080));
        resolutionMap.put(generateResKey(3, 2), new Size(960, 720));
        resolutionMap.put(generateResKey(2, 2), new Size(640, 480));
        resolutionMap.put(generateResKey(1, 2), new Size(320, 240));
        resolutionMap.put(generateResKey(0, 2), new Size(160, 120));

        resolutionMap.put(generateResKey(4, 1), new Size(1920, 1080));
        resolutionMap.put(generateResKey(3, 1), new Size(1280, 720));
        resolutionMap.put(generateResKey(2, 1), new Size(640, 360));
        resolutionMap.put(generateResKey(1, 1), new Size(320, 180));
        resolutionMap.put(generateResKey(0, 1), new Size(160, 90));
    }

    /**
     * Replaces out-of-range values instead of rejecting them: a profile outside 0..4 becomes 2 and
     * a crop mode outside 0..3 becomes 0. For example, (7, 5) gives "profile_2&cropMode_0", which
     * maps to 640x480.
     */
    private String generateResKey(int profile, int cropMode) {
        profile = profile < 0 || profile > 4 ? 2 : profile;
        cropMode = cropMode < 0 || cropMode > 3 ? 0 : cropMode;
        return "profile_" + profile + "&" + "cropMode_" + cropMode;
    }

    /**
     * Removes the local "video-default" proxy after the native stop, which detaches the local
     * render. This matches stopPreview.
     */
    @Override
    public int stopVideo()
    {
        Trace.i(TAG, "stopVideo ");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStopVideo(mNativeRtcEngine);
            removeProxyRender(LOCAL_USER_ID, "video-default");
        }
        return ret;
    }

    /**
     * Creates the (userId, sourceId) proxy if it is missing and passes it to native code as the
     * sink. A render from setRemoteVideoRender may be attached to it before or after this call.
     */
    @Override
    public int subscribeVideo(long userId, int profile, String sourceId)
    {
        Trace.i(TAG, "subscribeVideo userId: " + userId + " videoProfile: " + profile + " sourceId: " + sourceId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ProxyVideoRender remoteVideoRender = getProxyRender(userId, sourceId);
            ret = nativeSubscribeVideo(mNativeRtcEngine, remoteVideoRender, userId, profile, sourceId);
        }
        return ret;
    }

    /**
     * The proxy is removed after the native unsubscribe. The app render for that stream is then
     * detached and must be set again when the stream is subscribed anew.
     */
    @Override
    public int unsubscribeVideo(long userId, String sourceId)
    {
        Trace.i(TAG, "unsubscribeVideo userId: " + userId + " sourceId: " + sourceId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUnsubscribeVideo(mNativeRtcEngine, userId, sourceId);
            removeProxyRender(userId, sourceId);
        }
        return ret;
    }

    /**
     * Mutes the local video stream as a whole; no source id is passed, unlike muteRemoteVideo.
     */
    @Override
    public int muteVideo()
    {
        Trace.i(TAG, "muteVideo ");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeMuteVideo(mNativeRtcEngine);
        }
        return ret;
    }

    @Override
    public int unMuteVideo()
    {
        Trace.i(TAG, "unMuteVideo ");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUnMuteVideo(mNativeRtcEngine);
        }
        return ret;
    }

    /**
     * Mutes one remote user's audio locally by user id; unMuteRemoteAudio reverses it.
     */
    @Override
    public int muteRemoteAudio(long userId)
    {
        Trace.i(TAG, "muteRemoteAudio: " + userId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeMuteRemoteAudio(mNativeRtcEngine, userId);
        }
        return ret;
    }

    @Override
    public int unMuteRemoteAudio(long userId)
    {
        Trace.i(TAG, "unMuteRemoteAudio: " + userId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUnMuteRemoteAudio(mNativeRtcEngine, userId);
        }
        return ret;
    }

    /**
     * Remote video is muted per user and source id, so one user's camera and screen-share can be
     * muted separately.
     */
    @Override
    public int muteRemoteVideo(long userId, String sourceId)
    {
        Trace.i(TAG, "muteRemoteVideo: " + userId + " sourceId: " + sourceId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeMuteRemoteVideo(mNativeRtcEngine, userId, sourceId);
        }
        return ret;
    }

    @Override
    public int unMuteRemoteVideo(long userId, String sourceId)
    {
        Trace.i(TAG, "unMuteRemoteVideo: " + userId + " sourceId: " + sourceId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUnMuteRemoteVideo(mNativeRtcEngine, userId, sourceId);
        }
        return ret;
    }


    /**
     * The observer object is handed to native code; passing null is forwarded unchanged.
     */
    @Override
    public int setStatsObserver(ILavaRTCStatsObserver observer)
    {
        Trace.i(TAG, "setStatsObserver:  " + observer);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetStatsObserver(mNativeRtcEngine, observer);
        }
        return ret;
    }

    @Override
    public int setStatsReportCallback(ILavaRTCStatsReportCallback callback) {
        Trace.i(TAG, "setStatsReportCallback:  " + callback);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetStatsReportCallback(mNativeRtcEngine, callback);
        }
        return ret;
    }

    /**
     * Only stores the mode and always returns 0, even with no engine. It is read at the next
     * joinRoom.
     */
    @Override
    public int setAudioFocusMode(int focusMode)
    {
        Trace.i(TAG, "setAudioFocusMode: " + focusMode);
        audioFocusMode = focusMode;
        return 0;
    }

    /**
     * Starts a native audio dump to dumpPath, with lSize passed as the maximum file size shown in
     * the log line.
     */
    @Override
    public int startAudioDump(String dumpPath, long lSize)
    {
        Trace.i(TAG, "startAudioDump  filepath: " + dumpPath + " maxFileSize: " + lSize);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStartAudioDump(mNativeRtcEngine, dumpPath, lSize);
        }
        return ret;
    }

    @Override
    public int stopAudioDump()
    {
        Trace.i(TAG, "stopAudioDump  ");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStopAudioDump(mNativeRtcEngine);
        }
        return ret;
    }

    /**
     * Maps to the native local voice changer preset; the log label uses that native name.
     */
    @Override
    public int setAudioEffectPreset(int voiceChanger) {
        Trace.i(TAG, "setLocalVoiceChangerPreset:" + voiceChanger);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetLocalVoiceChangerPreset(mNativeRtcEngine, voiceChanger);
        }
        return ret;
    }

    @Override
    public int setVoiceBeautifierPreset(int voiceBeauty) {
        Trace.i(TAG, "setVoiceBeautifierPreset:" + voiceBeauty);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetVoiceBeautifierPreset(mNativeRtcEngine, voiceBeauty);
        }
        return ret;
    }

    @Override
    public int setLocalVoicePitch(double pitch) {
        Trace.i(TAG, "setLocalVoicePitch:" + pitch);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetLocalVoicePitch(mNativeRtcEngine, pitch);
        }
        return ret;
    }

    /**
     * The array goes to native code unchanged, and nothing is logged.
     */
    @Override
    public int setLocalVoiceEqualizations(int[] data) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetLocalVoiceEqualizations(mNativeRtcEngine, data);
        }
        return ret;
    }

    /**
     * All six reverb values are forwarded in this order with no range check here.
     */
    @Override
    public int setLocalVoiceReverbParam(float wetGain, float dryGain, float damping,
                                        float roomSize, float decayTime, float preDelay) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetLocalVoiceReverb(mNativeRtcEngine, wetGain, dryGain, damping, roomSize, decayTime, preDelay);
        }
        return ret;
    }

    /**
     * Forwards path, mode, maximum size and YUV interval to native code. The log labels the path
     * as "type" and nType as "mode".
     */
    @Override
    public int setVideoDump(String dumpPath, int nType, long lSize, int yuvIntervals)
    {
        Trace.i(TAG, "setVideoDump  type: " + dumpPath + " mode: " + nType + " maxFileSize: " + lSize + " yuv_interval: " + yuvIntervals);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetVideoDump(mNativeRtcEngine, dumpPath, nType, lSize, yuvIntervals);
        }
        return ret;
    }

    /**
     * Server, relay-server and SOCKS proxy updates each forward their parameter object to native
     * code unchanged.
     */
    @Override
    public int updateServerURL(RTCServerParam param) {
        Trace.i(TAG, "updateServerURL: " + param);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUpdateServerURL(mNativeRtcEngine, param);
        }
        return ret;
    }

    @Override
    public int updateRelayServerURL(RTCIceServerParam iceServerParam) {
        Trace.i(TAG, "updateRelayServerURL: " + iceServerParam);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUpdateIceServerURLs(mNativeRtcEngine, iceServerParam);
        }
        return ret;
    }

    @Override
    public int updateSocksProxy(RTCSocksProxyOptions options) {
        Trace.i(TAG, "updateSocksProxy: " + options);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUpdateSocksProxy(mNativeRtcEngine, options);
        }
        return ret;
    }

    /**
     * Stats interval, log-stats frequency and audio-level interval are separate native settings,
     * each forwarded unchanged.
     */
    @Override
    public int setStatsInterval(int interval) {
        Trace.i(TAG, "setStatsInterval: " + interval);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetStatsInterval(mNativeRtcEngine, interval);
        }
        return ret;
    }

    @Override
    public int setLogStatsFrequency(int interval) {
        Trace.i(TAG, "setLogStatsFrequency: " + interval);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetLogStatsFrequency(mNativeRtcEngine, interval);
        }
        return ret;
    }

    @Override
    public int setAudioLevelCallbackInterval(int interval) {
        Trace.i(TAG, "setAudioLevelCallbackInterval: " + interval);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetAudioLevelCallbackInterval(mNativeRtcEngine, interval);
        }
        return ret;
    }

    /**
     * Stores the mode before the initialized check, so it is kept even without an engine and is
     * used by later resolution lookups in setResByProfileAndCropMode.
     */
    @Override
    public int setVideoCropMode(int mode) {
        mVideoCropMode = mode;
        Trace.i(TAG, "setVideoCropMode: " + mode);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetVideoCropMode(mNativeRtcEngine, mode);
        }
        return ret;
    }

    @Override
    public int setVideoColorFormat(int previewFormat) {
        Trace.i(TAG, "setVideoColorFormat: " + previewFormat);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetVideoColorFormat(mNativeRtcEngine, previewFormat);
        }
        return ret;
    }

    /**
     * Toggles encryption with a single flag; no key or mode is passed here.
     */
    @Override
    public int setEncrypt(boolean isEncrypt) {
        Trace.i(TAG, "setEncrypt: " + isEncrypt);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetEncrypt(mNativeRtcEngine, isEncrypt);
        }
        return ret;
    }

    @Override
    public int setLiveStreamEnable(boolean enable) {
        Trace.i(TAG, "setLiveStreamEnable: " + enable);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetLiveStreamEnable(mNativeRtcEngine, enable);
        }
        return ret;
    }

    /**
     * Device mute flags for playout and recording are separate native calls; the signal-volume
     * setters below are separate as well.
     */
    @Override
    public int setPlayoutDeviceMute(boolean mute) {
        Trace.i(TAG, "setPlayoutDeviceMute: " + mute);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetPlayoutDeviceMute(mNativeRtcEngine, mute);
        }
        return ret;
    }

    @Override
    public int setRecordDeviceMute(boolean mute) {
        Trace.i(TAG, "setRecordDeviceMute: " + mute);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetRecordDeviceMute(mNativeRtcEngine, mute);
        }
        return ret;
    }

    @Override
    public int setRecordSignalVolume(int signalVolume) {
        Trace.i(TAG, "setRecordSignalVolume: " + signalVolume);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetRecordSignalVolume(mNativeRtcEngine, signalVolume);
        }
        return ret;
    }

    @Override
    public int setPlayoutSignalVolume(int signalVolume) {
        Trace.i(TAG, "setPlayoutSignalVolume: " + signalVolume);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetPlayoutSignalVolume(mNativeRtcEngine, signalVolume);
        }
        return ret;
    }

    @Override
    public int setRecordParam(RTCRecordParam recordParam) {
        Trace.i(TAG, "setRecordParam: " + recordParam);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetRecordParam(mNativeRtcEngine, recordParam);
        }
        return ret;
    }

    @Override
    public int setASLModeOn(boolean aslModeOn) {
        Trace.i(TAG, "setASLModeOn: " + aslModeOn);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetASLModeOn(mNativeRtcEngine, aslModeOn);
        }
        return ret;
    }

    /**
     * Returns 0 whether or not a device manager exists; with no manager the call does nothing.
     */
    @Override
    public int setAudioBlueToothSCO(boolean enable) {
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.setAudioBlueToothSCO(enable);
        }
        return 0;
    }

    /**
     * Returns false when no device manager exists.
     */
    @Override
    public boolean isBlueToothInA2DP() {
        if (mAudioDeviceManager != null) {
            return mAudioDeviceManager.isBlueToothInA2DP();
        }
        return false;
    }

    /**
     * Changes the mode only on the device manager; no native call, and 0 is returned even without
     * a manager.
     */
    @Override
    public int setAudioMode(int mode) {
        Trace.i(TAG, "setAudioMode: " + mode);
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.setMode(mode);
        }
        return 0;
    }

    /**
     * Forwards AEC type together with audio source and stream type in a single native call.
     */
    @Override
    public int setAecType(int aecType, int audioSource, int streamType) {
        Trace.i(TAG, "setAecType: " + aecType
                + " audioSource: " + audioSource
                + " audioStreamType: " + streamType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetAecType(mNativeRtcEngine, aecType, audioSource, streamType);
        }
        return ret;
    }

    @Override
    public int setHowlingFlag(boolean curNeedSpk) {
        Trace.i(TAG, "setHowlingFlag: " + curNeedSpk);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetHowlingFlag(mNativeRtcEngine, curNeedSpk);
        }
        return ret;
    }

    @Override
    public int setAgcType(int agcType) {
        Trace.i(TAG, "setAgcType: " + agcType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetAgcType(mNativeRtcEngine, agcType);
        }
        return ret;
    }

    @Override
    public int setNsType(int nsType) {
        Trace.i(TAG, "setNsType: " + nsType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetNsType(mNativeRtcEngine, nsType);
        }
        return ret;
    }

    /**
     * Sets only the audio source; setAudioProcessingParam sets source, stream type and mode
     * together and also updates the compat layer.
     */
    @Override
    public int setAudioSource(int audioSource) {
        Trace.i(TAG, "setAudioSource: " + audioSource);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetAudioSource(mNativeRtcEngine, audioSource);
        }
        return ret;
    }

    /**
     * Once an engine exists, the permission-skip flag follows the requested enable value for
     * audioType 0 only. This happens whatever the native call returned.
     */
    @Override
    public int setExternalAudioSource(boolean enable, int sampleRate, int channels, int audioType) {
        Trace.i(TAG, "setExternalAudioSource enable: " + enable
                + " sampleRate:" + sampleRate
                + " channel:" + channels
                + " type: " + audioType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetExternalAudioSource(mNativeRtcEngine, enable, sampleRate, channels, audioType);
            if (audioType == 0) {
                externalAudioEnable = enable;
            }
        }
        return ret;
    }

    /**
     * Returns -1 rather than -100000 when no engine exists.
     */
    @Override
    public int pushExternalAudioFrame(byte[] data, int sampleNum, int sampleRate,
                                      int channels, long timeStampNs, int audioType) {
        int ret = -1;
        if (checkEngineInitialized()) {
            ret = nativePushExternalAudioFrame(mNativeRtcEngine, data, sampleNum, sampleRate, channels, timeStampNs, audioType);
        }
        return ret;
    }

    /**
     * The rate and channels are stored before the native call and only when an engine exists.
     * pullExternalAudioFrame later sends them with each pull.
     */
    @Override
    public int setExternalAudioRender(boolean enable, int sampleRate, int channels) {
        Trace.i(TAG, "setExternalAudioRender enable: " + enable
                + " sampleRate:" + sampleRate
                + " channel:" + channels);
        int ret = -100000;
        if (checkEngineInitialized()) {
            mExternalAudioSampleRate = sampleRate;
            mExternalAudioChannels = channels;
            ret = nativeSetExternalAudioRender(mNativeRtcEngine, enable, sampleRate, channels);
        }
        return ret;
    }

    /**
     * Uses the rate and channels stored by setExternalAudioRender, which are zeros if it was never
     * called. lengthInByte is passed through.
     */
    @Override
    public int pullExternalAudioFrame(ByteBuffer byteBuffer, int lengthInByte) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativePullExternalAudioFrame(mNativeRtcEngine, byteBuffer, mExternalAudioSampleRate, mExternalAudioChannels, lengthInByte);
        }
        return ret;
    }

    @Override
    public int setAudioStreamType(int streamType) {
        Trace.i(TAG, "setAudioStreamType: " + streamType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetAudioStreamType(mNativeRtcEngine, streamType);
        }
        return ret;
    }

    @Override
    public int getAudioProcessingParam(RTCAudioProcessingParam audioProcessingParam) {
        Trace.i(TAG, "getAudioProcessingParam: " + audioProcessingParam);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeGetAudioProcessingParam(mNativeRtcEngine, audioProcessingParam);
        }
        return ret;
    }

    /**
     * The compat layer is updated before the native call, so setSpeakerphoneOn later reads the
     * same source, stream type and mode that native code received.
     */
    @Override
    public int setAudioProcessingParam(RTCAudioProcessingParam audioProcessingParam) {
        Trace.i(TAG, "setAudioProcessingParam: " + audioProcessingParam);
        int ret = -100000;
        if (checkEngineInitialized()) {
            AudioDeviceCompatibility.updateCompat(audioProcessingParam.getAudioSource(), audioProcessingParam.getAudioStreamType(), audioProcessingParam.getAudioMode());
            ret = nativeSetAudioProcessingParam(mNativeRtcEngine, audioProcessingParam);
        }
        return ret;
    }

    /**
     * Logs profile and preset, then forwards the whole object; setQosCompatParam below forwards
     * its object without logging.
     */
    @Override
    public int setVideoCompatParam(RTCVideoCompatParam videoCompatParam) {
        Trace.i(TAG, "setVideoCompatParam profile: " + videoCompatParam.getProfile() +
                " preset: " + videoCompatParam.getPreset());
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetVideoCompatParam(mNativeRtcEngine, videoCompatParam);
        }
        return ret;
    }

    @Override
    public int setQosCompatParam(RTCQosCompatParam qosCompatParam) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetQosCompatParam(mNativeRtcEngine, qosCompatParam);
        }
        return ret;
    }

    /**
     * Native code fills a fresh RTCCompatParam from the JSON. The object is returned only when
     * that call returns 0; otherwise, or with no engine, the result is null.
     */
    @Override
    public RTCCompatParam convertCompatParam(String json) {
        if (checkEngineInitialized()) {
            RTCCompatParam rtcCompatParam = new RTCCompatParam();
            int ret = nativeConvertCompatParam(mNativeRtcEngine, rtcCompatParam, json);
            if (ret == 0) {
                return rtcCompatParam;
            }
        }
        return null;
    }

    @Override
    public int setChannelProfile(int profile) {
        Trace.i(TAG, "setChannelProfile : " + profile);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetChannelProfile(mNativeRtcEngine, profile);
        }
        return ret;
    }

    /**
     * With an engine, the audio manager's sample rate and stereo flags are updated before the
     * native profile change. The global audio scenario is updated even when no engine exists.
     */
    @Override
    public int updateAudioProfile(RTCAudioProfileParam audioConfig, String extraInfo) {
        Trace.i(TAG, "updateAudioProfile : " + audioConfig);
        int ret = -100000;
        if (checkEngineInitialized()) {
            updateWebRtcAudioManager(audioConfig.getAudioSamplerate(), audioConfig.isAudioUseStereoSender(), audioConfig.isAudioUseStereoReceiver());
            ret = nativeUpdateAudioProfile(mNativeRtcEngine, audioConfig, extraInfo);
        }
        LavaGlobalRef.audioScenario = audioConfig.getAudioScenario();
        return ret;
    }

    /**
     * Forwards the video publish scenario unchanged.
     */
    @Override
    public int setVideoPubMode(int scenario) {
        Trace.i(TAG, "setVideoPubMode : " + scenario);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetVideoPubMode(mNativeRtcEngine, scenario);
        }
        return ret;
    }

    /**
     * Forwards the output device type to native code. setSpeakerphoneOn instead goes through the
     * device manager.
     */
    @Override
    public int setAudioOutputDevice(int type) {
        Trace.i(TAG, "setAudioOutputDevice : " + type);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetAudioOutputDevice(mNativeRtcEngine, type);
        }
        return ret;
    }

    /**
     * Creates a standalone EGL base when none exists and reuses it until dispose.
     */
    @Override
    public EglBase.Context getEglSharedContext() {
        if (mEglBase == null) {
            mEglBase = EglBase.create();

        }
        return mEglBase.getEglBaseContext();
    }

    /**
     * The given context is shared only when the EGL base is first created. If one already exists,
     * the argument is ignored and the existing context is returned.
     */
    private EglBase.Context getEglSharedContext(EglBase.Context context) {
        if (mEglBase == null) {
            mEglBase = EglBase.create(context);
        }
        return mEglBase.getEglBaseContext();
    }

    /**
     * Receives the device, volume and mode events forwarded below. It is cleared in dispose
     * through releaseAudioManager.
     */
    @Override
    public void setAudioDeviceObserver(ILavaRTCAudioDeviceObserver observer) {
        mAudioDeviceObserver = observer;
    }

    /**
     * Reads mAudioDeviceManager directly, so it must be called between initialize and dispose.
     */
    @Override
    public boolean isSpeakerphoneOn() {
        // device 0 is the speakerphone
        return mAudioDeviceManager.getSelectedAudioDevice() == 0;
    }

    /**
     * Also uses mAudioDeviceManager directly and so needs an initialized engine. Returns 0 in
     * every case.
     */
    @Override
    public int setSpeakerphoneOn(boolean enable) {
        int mode = AudioDeviceCompatibility.getAudioMode();
        int streamType = AudioDeviceCompatibility.getStreamType();
        // Only acts when the compat audio mode is not MODE_IN_COMMUNICATION. Enabling reapplies
        // the compat mode and its stream type. Disabling switches to MODE_IN_COMMUNICATION and, if
        // needed, to STREAM_VOICE_CALL. Example: compat MODE_NORMAL with enable false gives
        // MODE_IN_COMMUNICATION, STREAM_VOICE_CALL and default device 2.
        if (mode != AudioManager.MODE_IN_COMMUNICATION) {
            if (enable) {
                mAudioDeviceManager.setMode(mode);
                Trace.w(TAG, "setSpeakerphoneOn true but audio mode is not MODE_IN_COMMUNICATION so reset audio mode to " + AudioDeviceUtils.audioModeToString(mode) + " streamType to " + streamType);
                setAudioStreamType(streamType);
            } else {
                mAudioDeviceManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                Trace.w(TAG, "setSpeakerphoneOn false but audio mode is not MODE_IN_COMMUNICATION so change audio mode to MODE_IN_COMMUNICATION streamType to STREAM_VOICE_CALL");
                if (streamType != AudioManager.STREAM_VOICE_CALL) {
                    setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                }
            }
        }
        // 0: speakerphone, 2: earpiece
        mAudioDeviceManager.setDefaultAudioDevice(enable ? 0 : 2);
        return 0;
    }

    /**
     * Stored on LavaNativeCapturerObserver rather than passed to the engine, so it works without
     * an engine and dispose does not reset it.
     */
    @Override
    public void setVideoFrameFilter(IVideoFrameFilter videoFrameFilter) {
        Trace.i(TAG, "setVideoFrameFilter: " + videoFrameFilter);
        LavaNativeCapturerObserver.setFilter(videoFrameFilter);
    }

    /**
     * Wraps the filter in an adapter for native code; null is passed as null to clear it. dispose
     * uses this path through releaseObservers.
     */
    @Override
    public int setAudioFrameFilter(IAudioFrameFilter audioFrameFilter) {
        Trace.i(TAG, "setAudioFrameFilter: " + audioFrameFilter);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetAudioFrameObserver(mNativeRtcEngine, audioFrameFilter == null ? null
                    : new LavaAudioFrameFilterAdapter(audioFrameFilter));
        }
        return ret;
    }

    /**
     * Same wrapping pattern as setAudioFrameFilter, using LavaAudioProcessObserverAdapter; null
     * clears the observer.
     */
    @Override
    public int setAudioProcessObserver(IAudioProcessObserver audioProcessObserver) {
        Trace.i(TAG, "setAudioProcessObserver: " + audioProcessObserver);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetAudioProcessObserver(mNativeRtcEngine, audioProcessObserver == null ? null
                    : new LavaAudioProcessObserverAdapter(audioProcessObserver));
        }
        return ret;
    }

    /**
     * Recording, playback and mixed frame formats are three separate native settings, each taking
     * its own request format.
     */
    @Override
    public int setRecordingAudioFrameParameters(RTCAudioFrameRequestFormat requestFormat) {
        Trace.i(TAG, "setRecordingAudioFrameParameters: " + requestFormat);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetRecordingAudioFrameParameters(mNativeRtcEngine, requestFormat);
        }
        return ret;
    }

    @Override
    public int setPlaybackAudioFrameParameters(RTCAudioFrameRequestFormat requestFormat) {
        Trace.i(TAG, "setPlaybackAudioFrameParameters: " + requestFormat);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetPlaybackAudioFrameParameters(mNativeRtcEngine, requestFormat);
        }
        return ret;
    }

    @Override
    public int setMixedAudioFrameParameters(RTCAudioFrameRequestFormat requestFormat) {
        Trace.i(TAG, "setMixedAudioFrameParameters: " + requestFormat);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetMixedAudioFrameParameters(mNativeRtcEngine, requestFormat);
        }
        return ret;
    }


    /**
     * Attaches the callback to the (uid, sourceId) proxy and creates the proxy when missing.
     * Returns 0 once the callback is attached. removeProxyRender and removeAllProxyRender later
     * clear it.
     */
    @Override
    public int takeSnapshot(long uid, String sourceId, IVideoSnapShot callback)
    {
        ProxyVideoRender remoteVideoRender = getProxyRender(uid, sourceId);
        Trace.i(TAG, "takeSnapshot: " + uid);
        remoteVideoRender.setSnapShotCallback(callback);
        return 0;
    }

    @Override
    public void authBeautyRequest(String appKey, String url, String platform) {
        Trace.i(TAG, "authBeautyRequest ");
        nativeAuthBeautyRequest(mNativeRtcEngine, appKey, url, platform);
    }

    /**
     * Gives the beauty module the shared EGL context, creating an EGL base first if none exists.
     */
    @Override
    public int startBeauty(Context context) {
        Trace.i(TAG, "startBeauty context: " + context);
        return NERtcBeauty.getInstance().prepareBeauty(context, getEglSharedContext());
    }

    @Override
    public void stopBeauty() {
        Trace.i(TAG, "stopBeauty");
        NERtcBeauty.getInstance().destroyBeauty();
    }

    @Override
    public void enableBeauty(boolean enable) {
        Trace.i(TAG, "enableBeauty");
        NERtcBeauty.getInstance().enableBeauty(enable);
    }

    @Override
    public int setBeautyProperty(int key, float value) {
        Trace.i(TAG, "setBeautyProperty index: " + key + " value: " + value);
        return NERtcBeauty.getInstance().setBeautyProperty(key, value);
    }

    /**
     * Filter, sticker and makeup additions return 0 whatever the beauty module did with the path.
     */
    @Override
    public int addBeautyFilter(String dir) {
        Trace.i(TAG, "addBeautyFilter path: " + dir);
        NERtcBeauty.getInstance().addFilterModule(dir);
        return 0;
    }

    @Override
    public void removeBeautyFilter() {
        Trace.i(TAG, "removeBeautyFilter");
        NERtcBeauty.getInstance().removeFilterModule();
    }

    @Override
    public int setBeautyFilterStrength(float strength) {
        Trace.i(TAG, "setBeautyFilterStrength: " + strength);
        NERtcBeauty.getInstance().setFilterStrength(strength);
        return 0;
    }

    @Override
    public int addBeautySticker(String dir) {
        Trace.i(TAG, "addBeautySticker path: " + dir);
        NERtcBeauty.getInstance().addStickerModule(dir);
        return 0;
    }

    @Override
    public void removeBeautySticker() {
        Trace.i(TAG, "removeBeautySticker");
        NERtcBeauty.getInstance().removeStickerModule();
    }

    @Override
    public int addBeautyMakeup(String dir) {
        Trace.i(TAG, "addBeautyMakeup path: " + dir);
        NERtcBeauty.getInstance().addMakeupModule(dir);
        return 0;
    }

    @Override
    public void removeBeautyMakeup() {
        Trace.i(TAG, "removeBeautyMakeup");
        NERtcBeauty.getInstance().removeMakeupModule();
    }

    /**
     * A non-negative result is a task id for addMixTask, pause, resume, seek and the volume calls.
     * A negative result is a failure, including -100000L when no engine exists.
     */
    @Override
    public long createAudioMixTask(int type,
                                   String mixPath,
                                   boolean loopback,
                                   int transport_nums,
                                   boolean associate_mix,
                                   int sound_nums,
                                   long cursorTime,
                                   int sendAudioFrameSourceType,
                                   long notifyDurationMs
                                   ) {
        Trace.i(TAG, "createAudioMixTask type: " + type
                + " path: " + mixPath
                + " send: " + loopback
                + " sendVolume: " + transport_nums
                + " play: " + associate_mix
                + " playVolume: " + sound_nums
                + " startTimeStamp: " + cursorTime
                + ", sendType: " + sendAudioFrameSourceType
                + ", interval: " + notifyDurationMs
        );
        long ret = -100000L;
        if (checkEngineInitialized()) {
            ret = nativeCreateAudioMixTask(mNativeRtcEngine, type, mixPath, loopback, transport_nums, associate_mix, sound_nums, cursorTime, sendAudioFrameSourceType, notifyDurationMs);
            if (ret >= 0) {
                Trace.i(TAG, "createAudioMixTask success taskId: " + ret);
            } else {
                Trace.e(TAG, "createAudioMixTask failed: " + ret);
            }
        }
        return ret;
    }

    /**
     * taskId is the value returned by createAudioMixTask.
     */
    @Override
    public int addMixTask(long taskId) {
        Trace.i(TAG, "addMixTask taskId: " + taskId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeAddAudioMixTask(mNativeRtcEngine, taskId);
        }
        return ret;
    }

    @Override
    public int removeMixTask(long taskId) {
        Trace.i(TAG, "removeMixTask taskId: " + taskId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeRemoveAudioMixTask(mNativeRtcEngine, taskId);
        }
        return ret;
    }

    @Override
    public int removeMixTaskAll() {
        Trace.i(TAG, "removeMixTaskAll");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeRemoveAudioMixTaskAll(mNativeRtcEngine);
        }
        return ret;
    }

    @Override
    public int pauseMixTask(long taskId) {
        Trace.i(TAG, "pauseMixTask taskId: " + taskId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativePauseAudioMix(mNativeRtcEngine, taskId);
        }
        return ret;
    }

    @Override
    public int resumeMixTask(long taskId) {
        Trace.i(TAG, "resumeMixTask taskId: " + taskId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeResumeAudioMix(mNativeRtcEngine, taskId);
        }
        return ret;
    }

    /**
     * cursorTime is forwarded as the native timestampMs.
     */
    @Override
    public int seekMixTask(long taskId, long cursorTime) {
        Trace.i(TAG, "seekMixTask taskId: " + taskId
                + " timestampMs: " + cursorTime);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSeekAudioMix(mNativeRtcEngine, taskId, cursorTime);
        }
        return ret;
    }

    /**
     * Mix "send" volume maps to the native transport volume; "play" volume maps to the native
     * loopback volume.
     */
    @Override
    public int getMixSendVolume(long taskId) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeGetTransportVolume(mNativeRtcEngine, taskId);
        }
        return ret;
    }

    @Override
    public int setMixSendVolume(long taskId, int volume) {
        Trace.i(TAG, "setMixSendVolume taskId: " + taskId + " volume: " + volume);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetTransportVolume(mNativeRtcEngine, taskId, volume);
        }
        return ret;
    }

    @Override
    public int getMixPlayVolume(long taskId) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeGetLoopbackVolume(mNativeRtcEngine, taskId);
        }
        return ret;
    }

    @Override
    public int setMixPlayVolume(long taskId, int volume) {
        Trace.i(TAG, "setMixPlayVolume taskId: " + taskId + " volume: " + volume);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetLoopbackVolume(mNativeRtcEngine, taskId, volume);
        }
        return ret;
    }

    /**
     * Duration and current timestamp are longs, with -100000L when no engine exists.
     */
    @Override
    public long getMixDuration(long taskId) {
        long ret = -100000L;
        if (checkEngineInitialized()) {
            ret = nativeGetAudioMixDuration(mNativeRtcEngine, taskId);
        }
        return ret;
    }

    @Override
    public long getMixCurrentTimestamp(long taskId) {
        long ret = -100000L;
        if (checkEngineInitialized()) {
            ret = nativeGetAudioMixCurrentTimestamp(mNativeRtcEngine, taskId);
        }
        return ret;
    }

    @Override
    public int clearStats() {
        return nativeClearStats(mNativeRtcEngine);
    }

    /**
     * A null config returns -3 before the engine check, so it gives -3 even with no engine.
     */
    @Override
    public int isValidByEncodeConfig(RTCVideoEncoderConfigure encoderConfigure) {
        int ret = -100000;

        if (encoderConfigure == null) {
            return -3;
        }
        if (checkEngineInitialized()) {
            ret = nativeIsValidByEncodeConfig(mNativeRtcEngine, encoderConfigure);
        }
        return ret;
    }

    /**
     * Forwards channel id, name and the reconnect flag to the native room switch.
     */
    @Override
    public int switchChannel(long cid, String channelName, boolean needReconnect) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSwitchRoom(mNativeRtcEngine,cid,channelName,needReconnect);
        }
        return ret;
    }
    /**
     * Adjusts playback volume of one remote user by uid.
     */
    @Override
    public int adjustUserPlaybackSignalVolume(long uid, int volume) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeAdjustUserPlaybackSignalVolume(mNativeRtcEngine, uid, volume);
        }
        return ret;
    }

    /**
     * Forwards file path, sample rate, quality, record position and cycle time in that order.
     */
    @Override
    public int startAudioRecording(String filePath, int sampleRate, int quality, int recordPosition, int cycleTime) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStartAudioRecording(mNativeRtcEngine, filePath, sampleRate, quality, recordPosition, cycleTime);
        }
        return ret;
    }

    @Override
    public int stopAudioRecording() {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStopAudioRecording(mNativeRtcEngine);
        }
        return ret;
    }

    @Override
    public int updateServerToken(String token) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUpdateServerToken(mNativeRtcEngine, token);
        }
        return ret;
    }

    @Override
    public int setPrivateParameter(String param) {
        Trace.i(TAG, "setPrivateParameter: " + param);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetPrivateParameter(mNativeRtcEngine, param);
        }
        return ret;
    }

    /**
     * Here -100000 means no audio device manager exists, not a missing engine.
     */
    @Override
    public int reconnectBlueTooth() {
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.reconnectBlueTooth();
            return 0;
        }
        return -100000;
    }

    /**
     * Acts only when the flag is true: stops the device manager, runs the final native leave if an
     * engine exists, and clears the compat observer even when none does.
     */
    @Override
    public void dealLeaveRoom(boolean dealLeaveRoom) {
        if (dealLeaveRoom){
            if (mAudioDeviceManager != null) {
                mAudioDeviceManager.stop();
            }
            if (checkEngineInitialized()) {
                nativeFinallyLeaveRoom(mNativeRtcEngine);
            }
            AudioDeviceCompatibility.clearObserver();
        }
    }

    /**
     * Adds one pair of round-trip time and offset samples; getNTPOffset returns the value the
     * native side derives from them.
     */
    @Override
    public int addNTPOffsetFactor(long rtt, long offset) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeAddNTPOffsetFactor(mNativeRtcEngine, rtt, offset);
        }
        return ret;
    }

    @Override
    public long getNTPOffset() {
        long ret = -100000L;
        if (checkEngineInitialized()) {
            ret = nativeGetNTPOffset(mNativeRtcEngine);
        }
        return ret;
    }

    /**
     * Returns the boxed array from native code, or null when no engine exists; getRttFactors
     * behaves the same way.
     */
    @Override
    public Long[] getNTPOffsetFactors() {
        Long[] ret = null;
        if (checkEngineInitialized()) {
            ret = nativeGetNTPOffsetFactors(mNativeRtcEngine);
        }
        return ret;
    }

    @Override
    public Long[] getRttFactors() {
        Long[] ret = null;
        if (checkEngineInitialized()) {
            ret = nativeGetRttFactors(mNativeRtcEngine);
        }
        return ret;
    }

    @Override
    public int enableAslStream(boolean enable) {
        Trace.i(TAG, "enableAslStream: " + enable);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeEnableAslStream(mNativeRtcEngine, enable);
        }
        return ret;
    }

    @Override
    public int updateAslBlackLst(long uid, int streamType, boolean enable) {
        Trace.i(TAG, "updateAslBlackLst, uid\uff1a" + uid + ", type: " + streamType + ", remove: " + enable);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUpdateAslBlackLst(mNativeRtcEngine, uid, streamType, enable);
        }
        return ret;
    }

    /**
     * Arrays.toString prints "null" for a null array, so logging cannot fail; the array itself is
     * forwarded unchanged.
     */
    @Override
    public int setAudioSubscribeOnlyBy(long[] uids) {
        Trace.i(TAG, "setAudioSubscribeOnlyBy: " + Arrays.toString(uids));
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetAudioSubscribeOnlyBy(mNativeRtcEngine, uids);
        }
        return ret;
    }

    @Override
    public int updateAudioApiConfig(RTCAudioSDKAPIConfig audioSDKAPIConfig) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUpdateAudioApiConfig(mNativeRtcEngine, audioSDKAPIConfig);
        }
        return ret;
    }

    /**
     * Forwards the record-needed flag after logging it.
     */
    @Override
    public int updateNeedAudioRecordFlag(boolean needRecord) {
        int ret = -100000;
        Trace.i(TAG, "updateNeedAudioRecordFlag: " + needRecord);
        if (checkEngineInitialized()) {
            ret = nativeUpdateNeedAudioRecordFlag(mNativeRtcEngine, needRecord);
        }
        return ret;
    }

    /**
     * Returns the raw handle without a check; 0 means no engine.
     */
    @Override
    public long getNativeHandle()
    {
        return mNativeRtcEngine;
    }

    /**
     * Returns null when no engine exists, as well as whatever native code returns.
     */
    @Override
    public String getParameter(String key, String extraInfo) {
        if (checkEngineInitialized()) {
            return nativeGetParameter(mNativeRtcEngine, key, extraInfo);
        }
        return null;
    }

    /**
     * Queries the native maximum audio bitrate for the given scene, profile and stream type.
     */
    @Override
    public int queryAudioMaxBitrate(int audioScene, int audioProfile, int audioStreamType) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeGetCurrentAudioMaxBitrate(mNativeRtcEngine, audioScene, audioProfile, audioStreamType);
        }
        return ret;
    }

    @Override
    public int sendSEIMsg(String seiMsg, boolean usesSubStream) {
        return nativeSendSEIMsg(mNativeRtcEngine,seiMsg,usesSubStream);
    }

    /**
     * Called by the device manager registered in joinRoom. Forwarded only while an observer is
     * set.
     */
    @Override
    public void onAudioDeviceChanged(int selectedAudioDevice, Set<Integer> availableAudioDevices, boolean hasExternalMic) {
        if (mAudioDeviceObserver != null) {
            mAudioDeviceObserver.onAudioDeviceChanged(selectedAudioDevice, availableAudioDevices, hasExternalMic);
        }
    }

    @Override
    public void onVolumeChange(int volume, int maxVolume) {
        if (mAudioDeviceObserver != null) {
            mAudioDeviceObserver.onVolumeChange(volume,maxVolume);
        }
    }

    @Override
    public void onAudioModeChange(int mode) {
        if (mAudioDeviceObserver != null) {
            mAudioDeviceObserver.onAudioModeChange(mode);
        }
    }

    /**
     * Each camera callback maps to onVideoDeviceStageChange for "video-default" with second
     * argument 1 and its own fixed stage value. Nothing is sent when no sink is set, as after
     * dispose.
     */
    @Override
    public void onCameraError(String errorDescription) {
        Trace.e(TAG, "onCameraError: " + errorDescription);
        if (mSink != null) {
            mSink.onVideoDeviceStageChange("video-default", 1, 5);
        }
    }

    @Override
    public void onCameraDisconnected() {
        Trace.e(TAG, "onCameraDisconnected");
        if (mSink != null) {
            mSink.onVideoDeviceStageChange("video-default", 1, 3);
        }
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
        Trace.e(TAG, "onCameraFreezed: " + errorDescription);
        if (mSink != null) {
            mSink.onVideoDeviceStageChange("video-default", 1, 4);
        }
    }

    /**
     * Only logged; no sink event is sent for opening.
     */
    @Override
    public void onCameraOpening(String cameraName) {
        Trace.i(TAG, "onCameraOpening: " + cameraName);
    }

    @Override
    public void onFirstFrameAvailable() {
        Trace.i(TAG, "onCameraFirstFrameAvailable");
        if (mSink != null) {
            mSink.onVideoDeviceStageChange("video-default", 1, 1);
        }
    }

    @Override
    public void onCameraClosed() {
        Trace.i(TAG, "onCameraClosed");
        if (mSink != null) {
            mSink.onVideoDeviceStageChange("video-default", 1, 2);
        }
    }

    /**
     * Capture callbacks pass 1 as second argument, and playback callbacks pass 2. Each error
     * callback sends a state change followed by an error with its own fixed code: the init error
     * here sends state 3 and code 40631.
     */
    @Override
    public void onWebRtcAudioRecordInitError(String errorMessage) {
        Trace.e(TAG, "onAudioRecordInitError: " + errorMessage);
        if (mSink != null){
            mSink.onAudioDeviceStateChange("audio-default", 1, 3);
            mSink.onAudioDeviceErr("audio-default", 1, 11, 40631, errorMessage);
        }
    }

    @Override
    public void onWebRtcAudioRecordStartError(WebRtcAudioRecord.AudioRecordStartErrorCode audioRecordStartErrorCode, String errorMessage) {
        Trace.e(TAG, "onAudioRecordStartError: " + errorMessage + " errorCode: " + audioRecordStartErrorCode);
        if (mSink != null){
            mSink.onAudioDeviceStateChange("audio-default", 1, 4);
            mSink.onAudioDeviceErr("audio-default", 1, 11, 40632, errorMessage);
        }
    }

    @Override
    public void onWebRtcAudioRecordError(String errorMessage) {
        Trace.e(TAG, "onAudioRecordError: " + errorMessage);
        if (mSink != null){
            mSink.onAudioDeviceStateChange("audio-default", 1, 5);
            mSink.onAudioDeviceErr("audio-default", 1, 11, 40633, errorMessage);
        }
    }

    /**
     * Open and close events send only a state change, with no error report.
     */
    @Override
    public void onWebRtcAudioRecordOpened() {
        Trace.i(TAG, "onWebRtcAudioRecordOpened");
        if (mSink != null){
            mSink.onAudioDeviceStateChange("audio-default", 1, 1);
        }
    }

    @Override
    public void onWebRtcAudioRecordClosed() {
        Trace.i(TAG, "onWebRtcAudioRecordClosed");
        if (mSink != null){
            mSink.onAudioDeviceStateChange("audio-default", 1, 2);
        }
    }

    /**
     * Playback counterpart of the capture callbacks: second argument 2, and for this init error
     * state 3 and code 40621.
     */
    @Override
    public void onWebRtcAudioTrackInitError(String errorMessage) {
        Trace.e(TAG, "onAudioTrackInitError: " + errorMessage);
        if (mSink != null){
            mSink.onAudioDeviceStateChange("audio-default", 2, 3);
            mSink.onAudioDeviceErr("audio-default", 2, 11, 40621, errorMessage);
        }
    }

    @Override
    public void onWebRtcAudioTrackStartError(WebRtcAudioTrack.AudioTrackStartErrorCode audioTrackStartErrorCode, String errorMessage) {
        Trace.e(TAG, "onAudioTrackStartError: " + errorMessage + " errorCode: " + audioTrackStartErrorCode);
        if (mSink != null){
            mSink.onAudioDeviceStateChange("audio-default", 2, 4);
            mSink.onAudioDeviceErr("audio-default", 2, 11, 40622, errorMessage);
        }
    }

    @Override
    public void onWebRtcAudioTrackError(String errorMessage) {
        Trace.e(TAG, "onAudioTrackError: " + errorMessage);
        if (mSink != null){
            mSink.onAudioDeviceStateChange("audio-default", 2, 5);
            mSink.onAudioDeviceErr("audio-default", 2, 11, 40623, errorMessage);
        }
    }

    @Override
    public void onWebRtcAudioTrackOpened() {
        Trace.i(TAG, "onWebRtcAudioTrackOpened");
        if (mSink != null){
            mSink.onAudioDeviceStateChange("audio-default", 2, 1);
        }
    }

    @Override
    public void onWebRtcAudioTrackClosed() {
        Trace.i(TAG, "onWebRtcAudioTrackClosed");
        if (mSink != null){
            mSink.onAudioDeviceStateChange("audio-default", 2, 2);
        }
    }

    /**
     * Creates the log file's directories, starts the trace, sets the level filter converted from
     * the engine level, and points the trace at the file. It then marks the trace as owned so
     * dispose returns it.
     */
    private void createTrace(String path, int level) {
        FileUtil.createFilePath(null, path);
        Trace.CreateTrace();
        Trace.setTraceFilter(Trace.LavaLevelToTraceLevel(level));
        Trace.setTraceFile(path, false);
        mIsTraceCreated = true;
    }

    /**
     * Logs an error on every failed check, so each wrapper called without an engine leaves a trace
     * line.
     */
    private boolean checkEngineInitialized() {
        if (mNativeRtcEngine == 0) {
            Trace.e(TAG, "lavaRtc engine not created");
            return false;
        }
        return true;
    }

    /**
     * With H.265 enabled, only the config flags decide. Otherwise the device must also have a
     * hardware H.264 codec and pass the compat check for the given mode. Factories are set only
     * when enabled, and the config is left untouched otherwise.
     */
    private void isNeedHardwareFactory(RTCEngineConfig config, EglBase.Context context, boolean is1V1Mode) {
        boolean isEncoderOn;
        if (config.isH265Enabled()) {
            isEncoderOn = config.isVideoHwEncode();
        } else {
            isEncoderOn = config.isVideoHwEncode()
                    && VideoHwHelper.hasH264HwEncoder()
                    && VideoHwHelper.isHardwareSupportedCompat(is1V1Mode, true);
        }
        if (isEncoderOn) {
            // Copies the hardware encoder compat settings from the config into the codec info
            // given to the factory.
            CompatVideoCodecInfo encoderCompat = new CompatVideoCodecInfo();
            encoderCompat.setCodecName(config.getHwEncoderName());
            encoderCompat.setEnYUVColorFormat(config.getHwYuvEnColorFormat());
            encoderCompat.setEnSurfaceColorFormat(config.getHwSurfaceEnColorFormat());
            encoderCompat.setEnBrAdjuster(config.getHwEncoderBrAdjuster());
            encoderCompat.setProfile(config.getHwProfile());
            encoderCompat.setLevel(config.getHwLevel());
            encoderCompat.setInitDropFrameCount(config.getInitHwEncoderDropFrame());
            encoderCompat.setKeyFrameIntervalSec(config.getHwKeyFrameIntervalSec());
            encoderCompat.setForceKeyFrameIntervalMs(config.getHwForceKeyFrameIntervalMs());
            Trace.i(TAG, "HW encoder compat:"
                    + "{codecName:" + config.getHwEncoderName()
                    + ",yuvColor:" + config.getHwYuvEnColorFormat()
                    + ",surfaceColor:" + config.getHwSurfaceEnColorFormat()
                    + ",profile:" + config.getHwProfile()
                    + ",level:" + config.getHwLevel()
                    + ",dropFrame:" + config.getInitHwEncoderDropFrame()
                    + ",keyFrameInterval:" + config.getHwKeyFrameIntervalSec()
                    + ",forceKeyFrameInterval:" + config.getHwForceKeyFrameIntervalMs()
                    + "}");
            // The encoder factory always gets the shared EGL context.
            config.setEncoderFactory(new HardwareVideoEncoderFactory(context, encoderCompat));
        }
        boolean isDecoderOn;
        if (config.isH265Enabled()) {
            isDecoderOn = config.isVideoHwDecode();
        } else {
            isDecoderOn = config.isVideoHwDecode()
                    && VideoHwHelper.hasH264HwDecoder()
                    && VideoHwHelper.isHardwareSupportedCompat(is1V1Mode, false);
        }
        if (isDecoderOn) {
            // Copies the hardware decoder compat settings, including the vendor video-talk flag,
            // into the codec info.
            CompatVideoCodecInfo decoderCompat = new CompatVideoCodecInfo();
            decoderCompat.setCodecName(config.getHwDecoderName());
            decoderCompat.setDecoderColorFormat(config.getHwDeColorForamt());
            decoderCompat.setInitDropFrameCount(config.getInitHwDecoderDropFrame());
            decoderCompat.setVideoCodecTypeName(config.getDecoderTypeName());
            decoderCompat.vendorCompat.setMTKSetVideoTalk(config.getMTKVideoTalk());
            Trace.i(TAG, "HW decoder compat:"
                    + "{codecName:" + config.getHwDecoderName()
                    + ",type:" + config.getDecoderTypeName()
                    + ",color:" + config.getHwDeColorForamt()
                    + ",dropFrame:" + config.getInitHwDecoderDropFrame()
                    + ",codecType:" + config.getDecoderTypeName()
                    + "}");
            // The decoder gets the shared context only when texture output is configured, and null
            // otherwise.
            config.setDecoderFactory(new HardwareVideoDecoderFactory(
                    config.isHwDecoderUseTexture()? context : null,
                    decoderCompat
            ));
        }
    }

    /**
     * Only processor type 1 turns the GPU flag off; every other value, including unknown ones,
     * turns it on.
     */
    private void isNeedGPUFaceBeauty(RTCEngineConfig config) {
        int type = config.getVideoFaceBeautyProcessorType();
        if (type == 1) {
            NERtcBeauty.getInstance().setIsGPUFaceBeauty(false);
        } else {
            NERtcBeauty.getInstance().setIsGPUFaceBeauty(true);
        }
    }

    /**
     * Returns the proxy for (uid, sourceId) and creates it if missing. The first lookup takes no
     * lock, so existing proxies are returned without contention.
     */
    private ProxyVideoRender getProxyRender(long uid, String sourceId)
    {
        HashMap<String, ProxyVideoRender> renderHashMap;
        ProxyVideoRender remoteVideoRender = null;
        renderHashMap = mRenderSparseArray.get(uid);
        if (renderHashMap != null) {
            remoteVideoRender = renderHashMap.get(sourceId);
        }
        if (remoteVideoRender != null) {
            return remoteVideoRender;
        }
        // Looks up again under the lock, so a proxy created by another thread between the two
        // lookups is reused and not replaced.
        synchronized (createProxyRenderLock) {
            renderHashMap = mRenderSparseArray.get(uid);
            if (renderHashMap == null) {
                renderHashMap = new HashMap<>();
                mRenderSparseArray.put(uid, renderHashMap);
            }
            remoteVideoRender = renderHashMap.get(sourceId);
            if (remoteVideoRender == null) {
                remoteVideoRender = new ProxyVideoRender();
                renderHashMap.put(sourceId, remoteVideoRender);
            }
        }
        return remoteVideoRender;
    }

    /**
     * Detaches the app render and snapshot callback from the proxy before dropping it. Once a
     * uid's last source is removed, its empty map is removed too.
     */
    private void removeProxyRender(long uid, String sourceId)
    {
        HashMap<String, ProxyVideoRender> renderHashMap = mRenderSparseArray.get(uid);
        if (renderHashMap != null) {
            ProxyVideoRender videoRender = renderHashMap.get(sourceId);
            if (videoRender != null) {
                videoRender.setTarget(null);
                videoRender.setSnapShotCallback(null);
                renderHashMap.remove(sourceId);
            }
            if (renderHashMap.isEmpty()) {
                mRenderSparseArray.remove(uid);
            }
        }
    }

    /**
     * Detaches every proxy, then clears the whole map. Runs only from dispose.
     */
    private void removeAllProxyRender()
    {
        int len = mRenderSparseArray.size();
        for (int index = 0; index < len; index ++) {
            HashMap<String, ProxyVideoRender> hashMap = mRenderSparseArray.valueAt(index);
            if (hashMap != null) {
                for (ProxyVideoRender render : hashMap.values()) {
                    render.setTarget(null);
                    render.setSnapShotCallback(null);
                }
            }
        }
        mRenderSparseArray.clear();
    }

    /**
     * Creates the proxy if missing, so a render can be attached before the stream starts.
     */
    private void targetProxyRender(long uid, String sourceId, IVideoRender render)
    {
        ProxyVideoRender subRender = getProxyRender(uid, sourceId);
        subRender.setTarget(render);
    }

    /**
     * The observer is cleared before the manager stops, so device callbacks fired during the stop
     * are not forwarded.
     */
    private void releaseAudioManager() {
        mAudioDeviceObserver = null;
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.stop();
            mAudioDeviceManager = null;
        }
    }

    /**
     * Clears only the audio frame filter; the video frame filter and the audio process observer
     * are left as they are.
     */
    private void releaseObservers() {
        setAudioFrameFilter(null);
    }

    private void setFpsCompat(String fpsCompat) {
        this.fpsCompat = fpsCompat;
    }

    /**
     * Uses the config's current width and height. A non-positive result keeps the existing rates;
     * a positive one sets both minimum and target frame rate to the same value.
     */
    private void setFpsByCompat(RTCVideoEncoderConfigure configure, String compat) {
        if (configure == null || compat == null) {
            return;
        }
        int newFps = VideoCompatHelper.findBestFpsForCapturer(compat, configure.getWidth(), configure.getHeight());
        if (newFps > 0) {
            configure.setMinFrameRate(newFps);
            configure.setFramerate(newFps);
            Trace.i(TAG, "setFpsByCompat:" + newFps);
        }
    }

    /**
     * Feeds the engine config into the compat layer and the audio manager; updateAudioProfile
     * repeats the manager part later with a new profile.
     */
    private void setAudioProfile(RTCEngineConfig config) {
        AudioDeviceCompatibility.updateCompat(config.getAudioSource(), config.getAudioStreamType(), config.getAudioModeType());
        updateWebRtcAudioManager(config.getAudioEncodeSamplerate(), config.isAudioUseStereoSender(), config.isAudioUseStereoReceiver());
    }
    private void updateWebRtcAudioManager(int sampleRate, boolean isTransmitStereo, boolean isReceiveStereo) {
        // maps the sample rate type to a rate in Hz
        int preferSampleRate = 16000;
        // Values 0 and 1 give 16000 Hz and 2 gives 48000 Hz. Any other value, for example 5, keeps
        // the 16000 Hz default.
        switch (sampleRate) {
            case 0:
            case 1:
                preferSampleRate = 16000;
                break;
            case 2:
                preferSampleRate = 48000;
                break;
        }
        WebRtcAudioUtils.setDefaultSampleRateHz(preferSampleRate);
        WebRtcAudioManager.setStereoInput(isTransmitStereo);
        WebRtcAudioManager.setStereoOutput(isReceiveStereo);
    }

    /**
     * Routes the Logging class's output into Trace. Sensitive, verbose and info map to info,
     * warning to warning and error to error, with debug for the rest. LS_INFO is the minimum
     * severity passed on registration.
     */
    private void enableWebrtcJavaLog() {
         Logging.injectLoggable((message, severity, tag) -> {
            switch (severity) {
                case LS_SENSITIVE:
                case LS_VERBOSE:
                case LS_INFO:
                    Trace.i(tag, message);
                    break;
                case LS_WARNING:
                    Trace.w(tag, message);
                    break;
                case LS_ERROR:
                    Trace.e(tag, message);
                    break;
                default:
                    Trace.d(tag, message);
            }
        }, Logging.Severity.LS_INFO);
    }

    /**
     * Removes the loggable set by enableWebrtcJavaLog; called from dispose.
     */
    private void disableWebrtcJavaLog() {
         Logging.deleteInjectedLoggable();
    }

    /**
     * Picks the profile whose pixel count is closest to maxFs. A tie picks the higher profile, and
     * values above every entry keep 4. Example: for 300000, the first larger entry is 921600
     * (distance 621600) versus 230400 (distance 69600), so the result is 2. For 36000 the
     * distances tie at 21600, giving 1.
     */
    private int findClosestProfile(int maxFs) {
        int profile = 4;
        // pixel counts for profiles 0..4
        int[] profiles = {
                14400, 57600,
                230400, 921600,
                2457600
        };
        for (int i = 0; i < profiles.length; i++) {
            if (profiles[i] > maxFs) {
                if (i != 0) {
                    int d1 = Math.abs(profiles[i] - maxFs);
                    int d0 = Math.abs(profiles[i -1] - maxFs);
                    profile = d1 > d0 ? i - 1 : i;
                } else {
                    // maxFs below the smallest entry maps straight to profile 0.
                    profile = i;
                }
                break;
            }
        }
        return profile;
    }

    /**
     * Compares the Java-side version code with the native build version code. A mismatch throws
     * Error, which initialize does not catch.
     */
    private void checkNativeLibrary() throws Error{
        int versionCode = ILavaRtcEngine.versionCode();
        if (versionCode == NativeVersion.buildVersionCode()) {
            Log.d(TAG, "check nrtc_sdk.so ok");
            return;
        }
        throw new Error("native lib version wrong!!!");
    }


    /**
     * Returns the handle stored in mNativeRtcEngine. Every instance native below takes that handle
     * as its first argument.
     */
    private native long nativeCreate(Context context, RTCEngineConfig config, ILavaRTCEngineSink sink);
    private native int nativeDispose(long handle);
    private native int nativeJoinRoom(long handle, RTCLoginParam loginParam);
    private native int nativeChangeUserRole(long handle, int newRole);
    private native int nativeLeaveRoom(long handle, int type);
    private native int nativeStartMediaRelay(long handle, ArrayList<RTCMediaRelayParam> param);
    private native int nativeUpdateMediaRelay(long handle, ArrayList<RTCMediaRelayParam> param);
    private native int nativeStopMediaRelay(long handle);
    private native int nativeRestartChannelMediaRelay(long handle);
    private native int nativeReconnect(long handle);
    private native int nativeStartAudio(long handle, int stramType, int needPlay);
    private native int nativeStopAudio(long handle, int streamType, int needUnPlay);
    private native int nativeSubscribeAudio(long handle, long userId, int type);
    private native int nativeUnsubscribeAudio(long handle, long userId, int type);
    private native int nativeSubscribeASLAudio(long handle);
    private native int nativeUnsubscribeASLAudio(long handle);
    private native int nativeStartVideo(long handle, VideoSink render, boolean isFontCamera);
    private native int nativeSetVideoConfig(long handle, RTCVideoEncoderConfigure config);
    private native int nativeStopVideo(long handle);
    private native int nativeSubscribeVideo(long handle, VideoSink render, long userId, int videoProfile, String sourceId);
    private native int nativeUnsubscribeVideo(long handle, long userId, String sourceId);
    private native int nativeMuteAudio(long handle, int type);
    private native int nativeUnMuteAudio(long handle, int type);
    private native int nativeMuteVideo(long handle);
    private native int nativeUnMuteVideo(long handle);
    private native int nativeEnableLoopback(long handle, boolean enable, VideoSink render);
    private native int nativeSetStatsObserver(long handle, ILavaRTCStatsObserver observer);
    /**
     * Static natives take no engine handle.
     */
    public static native String nativeGetSha1Digest(String data);
    private native int nativeStartAudioDump(long handle, String dumpPath, long lSize);
    private native int nativeStopAudioDump(long handle);
    private native int nativeSetLocalVoiceChangerPreset(long handle, int voiceChanger);
    private native int nativeSetVoiceBeautifierPreset(long handle, int voiceBeauty);
    private native int nativeSetLocalVoicePitch(long handle, double pitch);
    private native int nativeSetLocalVoiceEqualizations(long handle, int[] data);
    private native int nativeSetLocalVoiceReverb(long handle, float wetGain, float dryGain, float damping, float roomSize, float decayTime, float preDelay);
    private native int nativeSetVideoDump(long handle, String dumpPath, int nType, long lSize, int intervals);

    private native int nativeMuteRemoteAudio(long handle, long userId);
    private native int nativeUnMuteRemoteAudio(long handle, long userId);
    private native int nativeMuteRemoteVideo(long handle, long userId, String sourceId);
    private native int nativeUnMuteRemoteVideo(long handle, long userId, String sourceId);
    private native int nativeStartScreenCast(long handle, VideoSink render, RTCVideoEncoderConfigure config, Intent mIntent, MediaProjection.Callback callback);
    private native int nativeStopScreenCast(long handle);
    private native int nativeStartPreview(long handle, VideoSink render, boolean isFontCamera, int videoProfile);
    private native int nativeStopPreview(long handle);
    private native int nativeSwitchCamera(long handle);
    /**
     * Returns Object; getCamera casts it to CameraVideoCapturer.
     */
    private native Object nativeGetCamera(long handle);
    private native int nativeSetStatsReportCallback(long handle, ILavaRTCStatsReportCallback callback);
    private native int nativeSetPlayoutDeviceMute(long handle, boolean mute);
    private native int nativeSetRecordDeviceMute(long handle, boolean mute);
    private native int nativeSetRecordSignalVolume(long handle, int volume);
    private native int nativeSetPlayoutSignalVolume(long handle, int volume);
    private native int nativeUpdateServerURL(long handle, RTCServerParam param);
    private native int nativeUpdateIceServerURLs(long handle, RTCIceServerParam param);
    private native int nativeUpdateSocksProxy(long handle, RTCSocksProxyOptions param);
    private native int nativeSetStatsInterval(long handle, int interval);
    private native int nativeSetLogStatsFrequency(long handle, int interval);
    private native int nativeSetRecordParam(long handle, RTCRecordParam param);
    private native int nativeSetASLModeOn(long handle, boolean enable);
    private native int nativeSetVideoCropMode(long handle, int mode);
    private native int nativeSetVideoColorFormat(long handle, int color);
    private native int nativeSetVideoPubMode(long handle, int scenario);
    private native int nativeSetAudioOutputDevice(long handle, int type);
    private native int nativeSetEncrypt(long handle, boolean enable);
    private native int nativeSetLiveStreamEnable(long handle, boolean enable);
    private native int nativeSetAudioFrameObserver(long handle, ILavaRTCAudioFrameObserver observer);
    private native int nativeSetAudioProcessObserver(long handle, ILavaAudioProcessObserver observer);
    private native int nativeSetRecordingAudioFrameParameters(long handle, RTCAudioFrameRequestFormat requestFormat);
    private native int nativeSetPlaybackAudioFrameParameters(long handle, RTCAudioFrameRequestFormat requestFormat);
    private native int nativeSetMixedAudioFrameParameters(long handle, RTCAudioFrameRequestFormat requestFormat);
    private native int nativeSetAudioLevelCallbackInterval(long handle, int interval);
    private native int nativeSetAecType(long handle, int aecType, int audioSource, int streamType);
    private native int nativeSetHowlingFlag(long handle, boolean flag);
    private native int nativeSetAudioSource(long handle, int audioSource);
    private native int nativeSetAudioStreamType(long handle, int streamType);
    private native int nativeSetAgcType(long handle, int agcType);
    private native int nativeSetNsType(long handle, int nsType);
    private native int nativeGetAudioProcessingParam(long handle, RTCAudioProcessingParam audioProcessingParam);
    private native int nativeSetAudioProcessingParam(long handle, RTCAudioProcessingParam audioProcessingParam);
    private native int nativeSetVideoCompatParam(long handle, RTCVideoCompatParam videoCompatParam);
    private native int nativeSetQosCompatParam(long handle, RTCQosCompatParam qosCompatParam);
    public static native String nativeGetRTCCompatDefaultConfigParams();
    private native int nativeConvertCompatParam(long handle, RTCCompatParam rtcCompatParam, String json);
    private native int nativeSetChannelProfile(long handle, int profile);
    private native int nativeUpdateAudioProfile(long handle, RTCAudioProfileParam audioConfig, String extraInfo);
    private native int nativeSendSEIMsg(long handle, String data, boolean useSubStream);
    private native void nativeAuthBeautyRequest(long nativeEngine, String appKey, String url, String platform);
    // audio mix
    private native long nativeCreateAudioMixTask(long handle, int type,
                                                 String mixPath,
                                                 boolean loopback,
                                                 int transport_nums,
                                                 boolean associate_mix,
                                                 int sound_nums,
                                                 long cursorTime,
                                                 int sendAudioFrameSourceType,
                                                 long notifyDurationMs);
    /**
     * Audio mix natives take the task id from nativeCreateAudioMixTask.
     */
    private native int nativeAddAudioMixTask(long handle, long taskId);
    private native int nativeRemoveAudioMixTask(long handle, long taskId);
    private native int nativeRemoveAudioMixTaskAll(long handle);
    private native int nativePauseAudioMix(long handle, long taskId);
    private native int nativeResumeAudioMix(long handle, long taskId);
    private native int nativeSeekAudioMix(long handle, long taskId, long timestampMs);
    private native int nativeGetTransportVolume(long handle, long taskId);
    private native int nativeSetTransportVolume(long handle, long taskId, int volume);
    private native int nativeGetLoopbackVolume(long handle, long taskId);
    private native int nativeSetLoopbackVolume(long handle, long taskId, int volume);
    private native long nativeGetAudioMixDuration(long handle, long taskId);
    private native long nativeGetAudioMixCurrentTimestamp(long handle, long taskId);
    // video encode format filter
    private native int nativeIsValidByEncodeConfig(long handle, RTCVideoEncoderConfigure encoderParam);
    // ntp offset factor
    private native int nativeAddNTPOffsetFactor(long handle, long rttFactor, long offsetFactor);
    private native long nativeGetNTPOffset(long handle);
    /**
     * Boxed Long arrays, returned unchanged by the wrappers.
     */
    private native Long[] nativeGetNTPOffsetFactors(long handle);
    private native Long[] nativeGetRttFactors(long handle);

    private native int nativeSetExternalAudioSource(long handle, boolean enabled, int sampleRate, int channels, int audioType);
    private native int nativePushExternalAudioFrame(long handle, byte[] data, int sampleNum, int sampleRate, int channels, long timeStampNs, int audioType);
    private native int nativeSetExternalAudioRender(long handle, boolean enable, int sampleRate, int channels);
    /**
     * Called only from pullExternalAudioFrame, with the stored rate and channels.
     */
    private native int nativePullExternalAudioFrame(long handle, ByteBuffer audioBuffer, int sampleRate, int numberOfChannels, int lengthThoseBuffer);
    private native int nativeSwitchRoom(long handle, long cid, String channelName,boolean needReconnect);
    private native int nativeClearStats(long handle);
    private native int nativeStartAudioRecording(long handle, String filePath, int sampleRate, int quality, int recordPosition, int cycleTime);
    private native int nativeStopAudioRecording(long handle);
    private native int nativeAdjustUserPlaybackSignalVolume(long handle, long uid, int volume);
    private native int nativeUpdateServerToken(long handle, String token);
    private native int nativeSetPrivateParameter(long handle, String param);
    // asl
    private native int nativeEnableAslStream(long handle, boolean enable);
    private native int nativeUpdateAslBlackLst(long handle, long uid, int streamType, boolean enable);
    private native int nativeSetAudioSubscribeOnlyBy(long handle, long[] uids);
    private native int nativeUpdateAudioApiConfig(long handle, RTCAudioSDKAPIConfig audioSDKAPIConfig);
    private native int nativeUpdateNeedAudioRecordFlag(long handle, boolean needRecord);
    //extra
    private native String nativeGetParameter(long handle, String key, String extraInfo);
    private native int nativeGetCurrentAudioMaxBitrate(long handle, int audioScene, int audioProfile, int audioStreamType);
    /**
     * Used only by dealLeaveRoom, after the device manager is stopped.
     */
    private native int nativeFinallyLeaveRoom(long handle);
    /**
     * Static helpers for address checks, HTTP/3 and HTTP DNS requests. They take no engine handle.
     */
    public static native boolean nativeIsIPV6(String address);
    public static native void nativeHttp3Request(Http3Request request);
    public static native void nativeHttp3Request(Http3Request request, ByteBuffer sessResumeInfo, int sessResumeInfoSize);
    public static native boolean nativeHttpDnsRequest(HttpDnsRequest request);
}
