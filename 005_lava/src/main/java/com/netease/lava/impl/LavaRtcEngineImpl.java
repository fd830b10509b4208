/*
 * Wraps a native real-time audio and video engine behind a process-wide singleton. initialize
 * checks the native library, puts the EGL context and codec factories into the config, and stores
 * the native handle; almost every public method passes that handle to a matching native call.
 * While the handle is zero, the wrappers log and return -100000, null or false instead of calling
 * native code, so initialize must come first and dispose ends the session. Video reaches the app
 * through ProxyVideoRender objects kept per user id, and camera, audio and routing events are
 * forwarded to the sink or observer.
 */
package com.netease.lava.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.projection.MediaProjection;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCAudioFrameObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoFrameFilter;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioFrameRequestFormat;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.api.model.RTCIceServerParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.api.model.RTCServerParam;
import com.netease.lava.api.model.RTCSocksProxyOptions;
import com.netease.lava.audio.AudioDeviceCompatibility;
import com.netease.lava.audio.LavaAudioDeviceManager;
import com.netease.lava.base.util.CommonUtils;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.NativeLibLoader;
import com.netease.lava.base.util.NativeVersion;
import com.netease.lava.base.util.SystemPermissionUtils;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.video.VideoHwHelper;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.DefaultVideoDecoderFactory;
import com.netease.lava.webrtc.DefaultVideoEncoderFactory;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.SurfaceViewRenderer;
import com.netease.lava.webrtc.VideoSink;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioManager;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioRecord;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioTrack;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioUtils;

import java.io.ByteArrayOutputStream;
import java.util.Set;

/**
 * LavaRTCEngine实现
 */
public class LavaRtcEngineImpl extends ILavaRtcEngine
        implements LavaAudioDeviceManager.AudioManagerEvents,
                   WebRtcAudioRecord.WebRtcAudioRecordStateCallback,
                   WebRtcAudioTrack.WebRtcAudioTrackStateCallback,
                   CameraVideoCapturer.CameraEventsHandler {
    private final static String TAG = "LavaRtcEngine";

    /**
     * Holder idiom: the instance is built only when getInstance first touches this class, and JVM
     * class initialization runs that construction once even when several threads make the first
     * call at the same time.
     */
    private static class SingletonHolder {
        static LavaRtcEngineImpl instance = new LavaRtcEngineImpl();
    }

    public static LavaRtcEngineImpl getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Private, so getInstance is the only route in. Because the constructor runs once, the native
     * library is loaded once, before any native method of this class is reached through the
     * instance.
     */
    private LavaRtcEngineImpl() {
        NativeLibLoader.loadLibrary("nertc_sdk");
    }

    /**
     * Key in mRenderSparseArray for the loopback render proxy, kept apart from LOCAL_USER_ID so
     * loopback and local camera frames go to different targets.
     */
    private final int LOOP_BACK_ID = -1;
    /**
     * Key for the local camera proxy. Preview, publishing and setLocalVideoRender all use it, so
     * all three reach the same render target.
     */
    private final int LOCAL_USER_ID = 0;
    /**
     * Handle returned by nativeCreate; 0 means no engine, and checkEngineInitialized tests for
     * that before native calls. Volatile so a value written by initialize or dispose on one thread
     * is seen by callers on other threads.
     */
    private volatile long mNativeRtcEngine = 0;
    /**
     * Created lazily by getEglSharedContext and released in dispose only after the native engine,
     * whose config was given this context, has been disposed.
     */
    private EglBase mEglBase;
    /**
     * Per-user proxies between native video output and the app's IVideoRender. getProxyRender
     * creates entries on demand, and they are removed when their stream stops or on dispose.
     */
    private LongSparseArray<ProxyVideoRender> mRenderSparseArray = new LongSparseArray<>();
    /**
     * Set by the app at any time, with or without an engine; releaseAudioManager clears it during
     * dispose.
     */
    private ILavaRTCAudioDeviceObserver mAudioDeviceObserver;
    /**
     * Created in initialize, started by joinRoom and stopped by leaveRoom or dispose; null before
     * initialize.
     */
    private LavaAudioDeviceManager mAudioDeviceManager;
    /**
     * Gets device-state and snapshot events. Camera, audio and snapshot-worker threads read it, so
     * each use checks for null, since dispose clears it.
     */
    private ILavaRTCEngineSink mSink;
    /**
     * Holds at most one external capturer at a time. While it is set, startVideo derives the video
     * profile from the capturer's quality instead of the caller's value.
     */
    private LavaExternalVideoCapturer mExternalVideoCapturer;

    /**
     * Returns true only when nativeCreate yields a non-zero handle. The version check runs first
     * and throws an Error on mismatch. A second call without dispose throws a RuntimeException
     * rather than replacing the live native engine.
     */
    public boolean initialize(Context context, RTCEngineConfig config, ILavaRTCEngineSink sink) {
        checkNativeLibrary();

        if (mNativeRtcEngine != 0) {
            throw new RuntimeException("LavaEngine is created and did not released");
        }
        // Only the application context is passed on below, to GlobalRef, the audio device manager
        // and nativeCreate.
        Context appContext = context.getApplicationContext();

        // Must run before any permission check in startPreview, startVideo or startAudio, since
        // those read GlobalRef.applicationContext.
        GlobalRef.init(appContext);

        // With a null log path, trace creation, the permission self-check and device info logging
        // are all skipped.
        String logPath = config.getLogPath();
        if (logPath != null) {
            //如果需要创建trace，先创建trace
            if (config.needCreateTrace) {
                createTrace(logPath, config.getLogLevel());
            }
            //检查自己app的权限状况
            SystemUtils.checkSelfPermission(appContext);
            //打印机型信息
            CommonUtils.printCommonInfo();
            Trace.i(TAG, "lavaRtc engine create");
        }

        //webrtc jave代码的log输出
        enableWebrtcJavaLog();

        // The shared EGL context and any hardware codec factories have to be stored in config
        // before nativeCreate, which receives the config.
        EglBase.Context eglSharedContext = getEglSharedContext();
        config.setEglSharedContext(eglSharedContext);
        isNeedHardwareFactory(config, eglSharedContext);

        // Routes camera events into onCameraError, onFirstFrameAvailable and the other camera
        // callbacks below, which turn them into sink calls.
        config.setCameraEventsHandler(this);

        mAudioDeviceManager = LavaAudioDeviceManager.create(appContext);
        // Stored before nativeCreate so that camera and audio callbacks raised once native code
        // starts devices can already reach the sink.
        mSink = sink;
        mNativeRtcEngine = nativeCreate(appContext, config, sink);
        // Writes process-wide static audio settings. Nothing here restores them on dispose, so
        // they carry over to the next initialize unless the next config overrides them.
        setAudioProfile(config);
        // Registers this instance as the static state callback for playout and recording. That
        // feeds the onWebRtcAudioTrack and onWebRtcAudioRecord methods below.
        WebRtcAudioTrack.setStateCallback(this);
        WebRtcAudioRecord.setStateCallback(this);
        return mNativeRtcEngine != 0l;
    }

    /**
     * The order of teardown matters. Audio, observers and render proxies are handled first, while
     * the handle is still non-zero, because releaseObservers goes through setAudioFrameFilter,
     * which does nothing once the handle is 0. EGL is released only after nativeDispose, and
     * tracing is shut down last so the final messages are still written. A repeated call finds the
     * handle at 0 and skips nativeDispose.
     */
    @Override
    public void dispose() {
        mExternalVideoCapturer = null;
        releaseAudioManager();
        releaseObservers();
        // Clears each proxy's target and snapshot callback and empties the map before the native
        // engine is disposed.
        removeAllProxyRender();
        if (mNativeRtcEngine != 0) {
            nativeDispose(mNativeRtcEngine);
            // With the handle at zero, every later wrapper call returns its not-created value
            // instead of reaching native code with a disposed handle.
            mNativeRtcEngine = 0l;
        }

        if (mEglBase != null) {
            mEglBase.release();
            mEglBase = null;
        }

        mSink = null;
        // Removes the WebRTC log bridge that initialize installed through enableWebrtcJavaLog.
        disableWebrtcJavaLog();
        Trace.i(TAG, "lavaRtc engine dispose");
        Trace.ReturnTrace();
    }

    @Override
    public int localLoopBack(boolean enable) {
        Trace.i(TAG, "localLoopBack enable: " + enable);
        if (!checkEngineInitialized()) {
            return -100000;
        }
        ProxyVideoRender proxyVideoRender = getProxyRender(LOOP_BACK_ID);
        return nativeEnableLoopback(mNativeRtcEngine, enable, proxyVideoRender);
    }

    @Override
    public IVideoCapturer createExternalVideoCapturer() {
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
        // Does nothing when no capturer exists, so repeated calls only log once per capturer.
        if (mExternalVideoCapturer != null) {
            Trace.i(TAG, "destroyExternalVideoCapturer");
            mExternalVideoCapturer.release();
            mExternalVideoCapturer = null;
        }
    }

    @Override
    public int createScreenCastCapturer(Intent mediaProjectionPermissionResultData,
            MediaProjection.Callback mediaProjectionCallback) {
        Trace.i(TAG, "createScreenCastCapturer Intent: " + mediaProjectionPermissionResultData);
        if (!checkEngineInitialized()) {
            return -100000;
        }
        return nativeSetScreenCast(mNativeRtcEngine, mediaProjectionPermissionResultData,
                mediaProjectionCallback);
    }

    @Override
    public void destroyScreenCastCapturer() {
        Trace.i(TAG, "destroyScreenCastCapturer ");
        if (checkEngineInitialized()) {
            nativeSetScreenCast(mNativeRtcEngine, null, null);
        }
    }

    @Override
    public int startPreview(boolean isFrontCamera, int videoProfile) {
        Trace.i(TAG, "startPreview frontCamera: " + isFrontCamera + " videoProfile: " + videoProfile);
        final int ret;
        if (checkEngineInitialized()) {
            if(!SystemPermissionUtils.checkCameraPermission(GlobalRef.applicationContext)) {
                Trace.e(TAG, "no camera permission!");
                return -11;
            }
            ProxyVideoRender proxyVideoRender = getProxyRender(LOCAL_USER_ID);
            ret = nativeStartPreview(mNativeRtcEngine, proxyVideoRender, isFrontCamera,
                    videoProfile);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int switchCamera() {
        Trace.i(TAG, "switchCamera ");
        if (checkEngineInitialized()) {
            return nativeSwitchCamera(mNativeRtcEngine);
        } else {
            return -100000;
        }
    }

    @Override
    public int stopPreview() {
        Trace.i(TAG, "stopPreview ");
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeStopPreview(mNativeRtcEngine);
            removeProxyRender(LOCAL_USER_ID);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public CameraVideoCapturer getCamera() {
        CameraVideoCapturer camera = null;
        if (checkEngineInitialized()) {
            camera = (CameraVideoCapturer) nativeGetCamera(mNativeRtcEngine);
        }
        return camera;
    }

    @Override
    public int setLocalVideoRender(IVideoRender render) {
        Trace.i(TAG, "setLocalVideoRender:  " + render);
        final int ret;
        if (checkEngineInitialized()) {
            targetProxyRender(LOCAL_USER_ID, render);
            if (render instanceof SurfaceViewRenderer) {
                ((SurfaceViewRenderer) render).setUserId(LOCAL_USER_ID);
            }
            ret = 0;
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setRemoteVideoRender(IVideoRender render, long userId) {
        Trace.i(TAG, "setRemoteVideoRender uid: " + userId + "  render: " + render);
        final int ret;
        if (checkEngineInitialized()) {
            targetProxyRender(userId, render);
            if (render instanceof SurfaceViewRenderer) {
                ((SurfaceViewRenderer) render).setUserId(userId);
            }
            ret = 0;
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setLoopBackVideoRender(IVideoRender render) {
        Trace.i(TAG, "setLoopBackVideoRender:  " + render);
        final int ret;
        if (checkEngineInitialized()) {
            targetProxyRender(LOOP_BACK_ID, render);
            ret = 0;
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int joinRoom(long roomID, String roomName, long userID, String userName,
            boolean p2pMode) {
        Trace.i(TAG, "joinRoom  roomId: " + roomID + " roomName: " + roomName + " userID: " +
                userID + " userName: " + userName + " p2pMode: " + p2pMode);
        //加入会议，开始audioDeviceManager
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeJoinRoom(mNativeRtcEngine, roomID, roomName, userID, userName,
                    p2pMode);
            // Started with 0 and false as given. This instance is the AudioManagerEvents listener,
            // so it receives onAudioDeviceChanged.
            if (mAudioDeviceManager != null) {
                mAudioDeviceManager.start(0, false,
                        this);
            }
        } else {
            ret = -100000;
        }

        return ret;
    }

    @Override
    public int leaveRoom(int reason) {
        Trace.i(TAG, "leaveRoom reason: " + reason);
        //离开会议，关闭audioDeviceManager
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.stop();
        }
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeLeaveRoom(mNativeRtcEngine, reason);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int startAudio() {
        Trace.i(TAG, "startAudio ");
        final int ret;
        if (checkEngineInitialized()) {
            if(!SystemPermissionUtils.checkAudioPermission(GlobalRef.applicationContext)) {
                Trace.e(TAG, "no audio permission!");
                return -11;
            }
            ret = nativeStartAudio(mNativeRtcEngine);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int stopAudio() {
        Trace.i(TAG, "stopAudio ");
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeStopAudio(mNativeRtcEngine);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int subscribeAudio(long userId) {
        Trace.i(TAG, "subscribeAudio userId: " + userId);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSubscribeAudio(mNativeRtcEngine, userId);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int unsubscribeAudio(long userId) {
        Trace.i(TAG, "unsubscribeAudio userId: " + userId);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeUnsubscribeAudio(mNativeRtcEngine, userId);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int subscribeASLAudio() {
        Trace.i(TAG, "subscribeASLAudio");
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSubscribeASLAudio(mNativeRtcEngine);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int unsubscribeASLAudio() {
        Trace.i(TAG, "unsubscribeASLAudio");
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeUnsubscribeASLAudio(mNativeRtcEngine);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int muteAudio() {
        Trace.i(TAG, "muteAudio ");
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeMuteAudio(mNativeRtcEngine);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int unMuteAudio() {
        Trace.i(TAG, "unMuteAudio ");
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeUnMuteAudio(mNativeRtcEngine);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int startVideo(int videoProfile, boolean frontCamera) {
        Trace.i(TAG, "startVideo videoProfile: " + videoProfile + " frontCamera: " + frontCamera);
        final int ret;
        if (checkEngineInitialized()) {
            if(!SystemPermissionUtils.checkCameraPermission(GlobalRef.applicationContext)) {
                Trace.e(TAG, "no camera permission!");
                return -11;
            }
            //如果有外部采集，发布videoProfile设为外部分辨率最接近的值
            if(mExternalVideoCapturer != null) {
                videoProfile = findClosestProfile(mExternalVideoCapturer.getQuality());
            }

            // Same local proxy as startPreview, so a render target attached for preview carries
            // over into publishing.
            ProxyVideoRender proxyVideoRender = getProxyRender(LOCAL_USER_ID);
            ret = nativeStartVideo(mNativeRtcEngine, proxyVideoRender, videoProfile,
                    frontCamera);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int stopVideo() {
        Trace.i(TAG, "stopVideo ");
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeStopVideo(mNativeRtcEngine);
            removeProxyRender(LOCAL_USER_ID);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int subscribeVideo(long userId, int videoProfile) {
        Trace.i(TAG, "subscribeVideo userId: " + userId + " videoProfile: " + videoProfile);
        final int ret;
        if (checkEngineInitialized()) {
            ProxyVideoRender proxyVideoRender = getProxyRender(userId);
            ret = nativeSubscribeVideo(mNativeRtcEngine, proxyVideoRender, userId,
                    videoProfile);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int unsubscribeVideo(long userId) {
        Trace.i(TAG, "unsubscribeVideo userId: " + userId);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeUnsubscribeVideo(mNativeRtcEngine, userId);
            removeProxyRender(userId);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int muteVideo() {
        Trace.i(TAG, "muteVideo ");
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeMuteVideo(mNativeRtcEngine);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int unMuteVideo() {
        Trace.i(TAG, "unMuteVideo ");
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeUnMuteVideo(mNativeRtcEngine);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setStatsObserver(ILavaRTCStatsObserver statsObserver) {
        Trace.i(TAG, "setStatsObserver:  " + statsObserver);
        final int ret;
        if (!checkEngineInitialized()) {
            ret = -100000;
        } else {
            ret = nativeSetStatsObserver(mNativeRtcEngine, statsObserver);
        }
        return ret;
    }

    @Override
    public int startAudioDump(String filepath, long maxFileSize) {
        Trace.i(TAG, "startAudioDump  filepath: " + filepath + " maxFileSize: " +
                maxFileSize);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeStartAudioDump(mNativeRtcEngine, filepath, maxFileSize);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int stopAudioDump() {
        Trace.i(TAG, "stopAudioDump  ");
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeStopAudioDump(mNativeRtcEngine);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int updateServerURL(RTCServerParam serverURLParam) {
        Trace.i(TAG, "updateServerURL: " + serverURLParam);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeUpdateServerURL(mNativeRtcEngine, serverURLParam);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int updateRelayServerURL(RTCIceServerParam iceServerURLParam) {
        Trace.i(TAG, "updateRelayServerURL: " + iceServerURLParam);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeUpdateIceServerURLs(mNativeRtcEngine, iceServerURLParam);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int updateSocksProxy(RTCSocksProxyOptions rtcSocksProxyOptions) {
        Trace.i(TAG, "updateSocksProxy: " + rtcSocksProxyOptions);
        final int ret;
        if (checkEngineInitialized()) {
            ret  = nativeUpdateSocksProxy(mNativeRtcEngine, rtcSocksProxyOptions);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setStatsInterval(int statsInterval) {
        Trace.i(TAG, "setStatsInterval: " + statsInterval);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSetStatsInterval(mNativeRtcEngine, statsInterval);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setLogStatsFrequency(int logt) {
        Trace.i(TAG, "setLogStatsFrequency: " + logt);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSetLogStatsFrequency(mNativeRtcEngine, logt);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setAudioLevelCallbackInterval(int interval) {
        Trace.i(TAG, "setAudioLevelCallbackInterval: " + interval);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSetAudioLevelCallbackInterval(mNativeRtcEngine, interval);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int enableVideoAdapt(boolean enable) {
        Trace.i(TAG, "enableVideoAdapt: " + enable);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeEnableVideoAdapt(mNativeRtcEngine, enable);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setVideoCropMode(int mode) {
        Trace.i(TAG, "setVideoCropMode: " + mode);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSetVideoCropMode(mNativeRtcEngine, mode);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setEncrypt(boolean enableEncrypy) {
        Trace.i(TAG, "setEncrypt: " + enableEncrypy);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSetEncrypt(mNativeRtcEngine, enableEncrypy);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setLiveStreamEnable(boolean enable) {
        Trace.i(TAG, "setLiveStreamEnable: " + enable);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSetLiveStreamEnable(mNativeRtcEngine, enable);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setPlayoutDeviceMute(boolean muted) {
        Trace.i(TAG, "setPlayoutDeviceMute: " + muted);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSetPlayoutDeviceMute(mNativeRtcEngine, muted);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setRecordDeviceMute(boolean muted) {
        Trace.i(TAG, "setRecordDeviceMute: " + muted);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSetRecordDeviceMute(mNativeRtcEngine, muted);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setRecordParam(RTCRecordParam param) {
        Trace.i(TAG, "setRecordParam: " + param);
        final int ret;
        if (checkEngineInitialized()) {
            ret  = nativeSetRecordParam(mNativeRtcEngine, param);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setASLModeOn(boolean enable) {
        Trace.i(TAG, "setASLModeOn: " + enable);
        final int ret;
        if (checkEngineInitialized()) {
            ret  = nativeSetASLModeOn(mNativeRtcEngine, enable);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public EglBase.Context getEglSharedContext() {
        if (mEglBase == null) {
            mEglBase = EglBase.create();
        }
        return mEglBase.getEglBaseContext();
    }

    @Override
    public void setAudioDeviceObserver(ILavaRTCAudioDeviceObserver observer) {
        mAudioDeviceObserver = observer;
    }

    @Override
    public boolean isSpeakerphoneOn() {
        return mAudioDeviceManager.getSelectedAudioDevice()
                == 0;
    }

    @Override
    public int setSpeakerphoneOn(boolean on) {
        //修改默认设备：0 为扬声器，2 为听筒
        mAudioDeviceManager.setDefaultAudioDevice(
                on ? 0
                        : 2);
        return 0;
    }

    @Override
    public void setVideoFrameFilter(IVideoFrameFilter videoFrameFilter) {
        Trace.i(TAG, "setVideoFrameFilter: " + videoFrameFilter);
        LavaNativeCapturerObserver.setFilter(videoFrameFilter);
    }

    @Override
    public int setAudioFrameFilter(IAudioFrameFilter audioFrameFilter) {
        Trace.i(TAG, "setAudioFrameFilter: " + audioFrameFilter);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSetAudioFrameObserver(mNativeRtcEngine,
                    new LavaAudioFrameFilterAdapter(audioFrameFilter));
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setRecordingAudioFrameParameters(RTCAudioFrameRequestFormat format) {
        Trace.i(TAG, "setRecordingAudioFrameParameters: " + format);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSetRecordingAudioFrameParameters(mNativeRtcEngine, format);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setPlaybackAudioFrameParameters(RTCAudioFrameRequestFormat format) {
        Trace.i(TAG, "setPlaybackAudioFrameParameters: " + format);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSetPlaybackAudioFrameParameters(mNativeRtcEngine, format);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int takeSnapshot(long uid) {
        int ret = 0;
        ProxyVideoRender proxyVideoRender = mRenderSparseArray.get(uid);
        if (proxyVideoRender != null) {
            Trace.i(TAG, "takeSnapshot: " + uid);
            proxyVideoRender.isSnapShot = true;
        } else {
            Trace.w(TAG, "takeSnapshot: " + uid + " failed, not startPreview or startVideo");
            ret = -1;
        }
        return ret;
    }

    @Override
    public long createAudioMixTask(int filePlayOption, String filePath, boolean sendMixEnable,
            int sendMixVolume, boolean playMixEnable, int playMixVolume) {
        Trace.i(TAG, "createAudioMixTask type: " + filePlayOption + " path: " + filePath +
                " send: " + sendMixEnable + " sendVolume: " + sendMixVolume + " play: " +
                playMixEnable + " playVolume: " + playMixVolume);
        long ret = -100000L;
        if (checkEngineInitialized()) {
            ret = nativeCreateAudioMixTask(mNativeRtcEngine, filePlayOption,
                    filePath, sendMixEnable, sendMixVolume, playMixEnable, playMixVolume);
            if(ret >= 0) {
                Trace.i(TAG, "createAudioMixTask success taskId: " + ret);
            } else {
                Trace.e(TAG, "createAudioMixTask failed: " + ret);
            }
        }
        return ret;
    }

    @Override
    public int addMixTask(long taskId) {
        Trace.i(TAG, "addMixTask taskId: " + taskId);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeAddAudioMixTask(mNativeRtcEngine, taskId);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int removeMixTask(long taskId) {
        Trace.i(TAG, "removeMixTask taskId: " + taskId);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeRemoveAudioMixTask(mNativeRtcEngine, taskId);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int removeMixTaskAll() {
        Trace.i(TAG, "removeMixTaskAll");
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeRemoveAudioMixTaskAll(mNativeRtcEngine);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int pauseMixTask(long taskId) {
        Trace.i(TAG, "pauseMixTask taskId: " + taskId);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativePauseAudioMix(mNativeRtcEngine, taskId);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int resumeMixTask(long taskId) {
        Trace.i(TAG, "resumeMixTask taskId: " + taskId);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeResumeAudioMix(mNativeRtcEngine, taskId);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int seekMixTask(long taskId, long timestampMs) {
        Trace.i(TAG, "seekMixTask taskId: " + taskId + " timestampMs: " + timestampMs);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSeekAudioMix(mNativeRtcEngine, taskId, timestampMs);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int getMixSendVolume(long taskId) {
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeGetTransportVolume(mNativeRtcEngine, taskId);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setMixSendVolume(long taskId, int volume) {
        Trace.i(TAG, "setMixSendVolume taskId: " + taskId + " volume: " + volume);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSetTransportVolume(mNativeRtcEngine, taskId, volume);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int getMixPlayVolume(long taskId) {
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeGetLoopbackVolume(mNativeRtcEngine, taskId);
        } else {
            ret = -100000;
        }
        return ret;
    }

    @Override
    public int setMixPlayVolume(long taskId, int volume) {
        Trace.i(TAG, "setMixPlayVolume taskId: " + taskId + " volume: " + volume);
        final int ret;
        if (checkEngineInitialized()) {
            ret = nativeSetLoopbackVolume(mNativeRtcEngine, taskId, volume);
        } else {
            ret = -100000;
        }
        return ret;
    }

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
    public void onAudioDeviceChanged(int selectedAudioDevice,
            Set<Integer> availableAudioDevices) {
        //回调出去
        if (mAudioDeviceObserver != null) {
            mAudioDeviceObserver.onAudioDeviceChanged(selectedAudioDevice, availableAudioDevices);
        }
    }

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

    @Override
    public void onWebRtcAudioRecordInitError(String errorMessage) {
        Trace.e(TAG, "onAudioRecordInitError: " + errorMessage);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 1, 3);
        }
    }

    @Override
    public void onWebRtcAudioRecordStartError(
            WebRtcAudioRecord.AudioRecordStartErrorCode audioRecordStartErrorCode,
            String errorMessage) {
        Trace.e(TAG, "onAudioRecordStartError: " + errorMessage + " errorCode: " +
                audioRecordStartErrorCode);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 1, 4);
        }
    }

    @Override
    public void onWebRtcAudioRecordError(String errorMessage) {
        Trace.e(TAG, "onAudioRecordError: " + errorMessage);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 1, 5);
        }
    }

    @Override
    public void onWebRtcAudioRecordOpened() {
        Trace.i(TAG, "onWebRtcAudioRecordOpened");
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 1, 1);
        }
    }

    @Override
    public void onWebRtcAudioRecordClosed() {
        Trace.i(TAG, "onWebRtcAudioRecordClosed");
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 1, 2);
        }
    }

    @Override
    public void onWebRtcAudioTrackInitError(String errorMessage) {
        Trace.e(TAG, "onAudioTrackInitError: " + errorMessage);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 2, 3);
        }
    }

    @Override
    public void onWebRtcAudioTrackStartError(
            WebRtcAudioTrack.AudioTrackStartErrorCode audioTrackStartErrorCode,
            String errorMessage) {
        Trace.e(TAG, "onAudioTrackStartError: " + errorMessage + " errorCode: " +
                audioTrackStartErrorCode);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 2, 4);
        }
    }

    @Override
    public void onWebRtcAudioTrackError(String errorMessage) {
        Trace.e(TAG, "onAudioTrackError: " + errorMessage);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 2, 5);
        }
    }

    @Override
    public void onWebRtcAudioTrackOpened() {
        Trace.i(TAG, "onWebRtcAudioTrackOpened");
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 2, 1);
        }
    }

    @Override
    public void onWebRtcAudioTrackClosed() {
        Trace.i(TAG, "onWebRtcAudioTrackClosed");
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 2, 2);
        }
    }

    /**
     * Makes sure the log path exists, then creates the trace before setting its level filter and
     * output file. The config's level goes through LavaLevelToTraceLevel before it is used as the
     * filter.
     */
    private void createTrace(String logPath, int level) {
        FileUtil.createFilePath(null, logPath);
        Trace.CreateTrace();
        Trace.setTraceFilter(Trace.LavaLevelToTraceLevel(level));
        Trace.setTraceFile(logPath, false);
    }

    /**
     * Gate used by nearly every public method. It logs an error each time it fails, so calls made
     * without an engine show up in the trace.
     */
    private boolean checkEngineInitialized() {
        if (mNativeRtcEngine == 0) {
            Trace.e(TAG, "lavaRtc engine not created");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Installs hardware H.264 encoder or decoder factories only when the config asks for them and
     * VideoHwHelper reports such a codec. Otherwise the config keeps whatever factory it already
     * had. Both factories are bound to the shared EGL context.
     */
    private void isNeedHardwareFactory(RTCEngineConfig config, EglBase.Context eglBaseContext) {
        boolean isEncodeHw =
                config.isVideoHWEncode() && VideoHwHelper.hasH264HwEncoder();
        if (isEncodeHw) {
            DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(
                    eglBaseContext, false, config.isEnableH264HighProfile());
            config.setEncoderFactory(encoderFactory);
        }
        boolean isDecodeHw =
                config.isVideoHWDecode() && VideoHwHelper.hasH264HwDecoder();
        if (isDecodeHw) {
            DefaultVideoDecoderFactory decoderFactory =
                    new DefaultVideoDecoderFactory(eglBaseContext);
            config.setDecoderFactory(decoderFactory);
        }
    }

    /**
     * Returns the existing proxy for userId, or creates one, installs the snapshot callback and
     * stores it. Repeated calls for one id therefore give the same object until it is removed.
     */
    private ProxyVideoRender getProxyRender(long userId) {
        ProxyVideoRender proxyVideoRender = mRenderSparseArray.get(userId);
        if (proxyVideoRender == null) {
            proxyVideoRender = new ProxyVideoRender();
            proxyVideoRender.setSnapShotCallback((buffer, width, height, rotation) ->
                    new Thread(() -> {
                        try {
                            // The buffer is read as NV21 through array(), so it must be
                            // array-backed. Any exception, including one from array(), is caught
                            // below and only logged.
                            YuvImage yuvImage = new YuvImage(
                                    buffer.array(), ImageFormat.NV21, width, height, null);
                            ByteArrayOutputStream os = new ByteArrayOutputStream(
                                    buffer.array().length);
                            // Quality 100 over the whole frame; this JPEG round trip is how the
                            // NV21 data becomes a Bitmap here.
                            if (!yuvImage.compressToJpeg(
                                    new Rect(0, 0, width, height), 100, os)) {
                                Trace.e(TAG, "yuvImage.compressToJpeg failed !");
                                return;
                            }
                            byte[] tmp = os.toByteArray();
                            os.close();
                            Bitmap bmp = BitmapFactory.decodeByteArray(
                                    tmp, 0, tmp.length);
                            // Rotates by the frame's rotation in degrees through a Matrix; for
                            // example, 90 turns a width-by-height frame into height-by-width.
                            if (rotation != 0) {
                                Matrix matrix = new Matrix();
                                matrix.setRotate(rotation);
                                bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);
                            }
                            // The sink is read again at delivery time, so a snapshot that finishes
                            // after dispose is dropped.
                            if (mSink != null) {
                                mSink.onTakeSnapShot(userId, bmp);
                            }
                        } catch (Exception e) {
                            Trace.e(TAG, "create snapshot bitmap failed: " + e.getMessage());
                        }
                    }).start());
            mRenderSparseArray.put(userId, proxyVideoRender);
        }
        return proxyVideoRender;
    }

    /**
     * Clears the target and snapshot callback before dropping the entry; an id with no proxy is
     * ignored.
     */
    private void removeProxyRender(long userId) {
        ProxyVideoRender proxyVideoRender = mRenderSparseArray.get(userId);
        if (proxyVideoRender != null) {
            proxyVideoRender.setTarget(null);
            proxyVideoRender.setSnapShotCallback(null);
            mRenderSparseArray.remove(userId);
        }
    }

    /**
     * Detaches every proxy first and then clears the map in one step, so no index shifts happen in
     * the middle of the loop.
     */
    private void removeAllProxyRender() {
        int len = mRenderSparseArray.size();
        for (int i = 0; i < len; i++) {
            ProxyVideoRender proxyVideoRender = mRenderSparseArray.valueAt(i);
            proxyVideoRender.setTarget(null);
            proxyVideoRender.setSnapShotCallback(null);
        }
        mRenderSparseArray.clear();
    }

    /**
     * Creates the proxy if it is absent, so a render may be attached before its stream starts.
     */
    private void targetProxyRender(long userId, IVideoRender target) {
        ProxyVideoRender proxyVideoRender = getProxyRender(userId);
        proxyVideoRender.setTarget(target);
    }

    /**
     * The observer is cleared first, so a device change emitted while the manager stops is not
     * forwarded to the app.
     */
    private void releaseAudioManager() {
        mAudioDeviceObserver = null;
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.stop();
            mAudioDeviceManager = null;
        }
    }

    /**
     * Only the audio frame filter is reset here. It must run while the handle is still set, or
     * setAudioFrameFilter returns early.
     */
    private void releaseObservers() {
        setAudioFrameFilter(null);
    }

    /**
     * Example: an encode sample-rate setting of 2 gives 48000 Hz; 0, 1 or any other value gives
     * 16000 Hz.
     */
    private void setAudioProfile(RTCEngineConfig config) {
        //-1 表示未设置，保持默认值
        if(config.getAudioSource() != -1) {
            // These are static fields, so any value set here also applies to later engines until
            // overwritten.
            AudioDeviceCompatibility.audioSource = config.getAudioSource();
        }
        if(config.getAudioStreamType() != -1) {
            AudioDeviceCompatibility.streamType = config.getAudioStreamType();
        }
        if(config.getAudioModeType() != -1) {
            AudioDeviceCompatibility.audioMode = config.getAudioModeType();
        }
        int sampleRateHz = 16000;
        switch (config.getAudioEncodeSamplerate()) {
            case 0:
            case 1:
                sampleRateHz = 16000;
                break;
            case 2:
                sampleRateHz = 48000;
                break;
            default:
                break;
        }

        // Sample rate and stereo flags are set on static WebRTC audio classes and apply
        // process-wide.
        WebRtcAudioUtils.setDefaultSampleRateHz(sampleRateHz);
        WebRtcAudioManager.setStereoInput(config.isAudioUseStereoSender());
        WebRtcAudioManager.setStereoOutput(config.isAudioUseStereoReceiver());
    }

    /**
     * Bridges WebRTC Java logging into Trace, so those messages land in the same log as this
     * class. Verbose, info and sensitive messages go to info, warnings and errors to their own
     * levels, and anything else to debug; LS_INFO is passed as the minimum severity.
     */
    private void enableWebrtcJavaLog() {
        Logging.injectLoggable((msg, logLevel, tag) -> {
            switch (logLevel) {
                case LS_VERBOSE:
                case LS_INFO:
                case LS_SENSITIVE:
                    Trace.i(tag, msg);
                    break;
                case LS_WARNING:
                    Trace.w(tag, msg);
                    break;
                case LS_ERROR:
                    Trace.e(tag, msg);
                    break;
                default:
                    Trace.d(tag, msg);
                    break;
            }
        }, Logging.Severity.LS_INFO);
    }

    private void disableWebrtcJavaLog() {
        Logging.deleteInjectedLoggable();
    }

    /**
     * Maps an area to an index from 0 to 4 in the table. It finds the first entry larger than
     * captureArea and picks whichever of it and the previous entry is nearer, the larger entry
     * winning ties. Areas below the first entry give 0, and areas at or above the last give 4.
     * Example: 57600 stops at 230400, whose distance of 172800 exceeds 0, so 1 is returned.
     */
    private int findClosestProfile(int captureArea) {
        int[] STANDARD_AREA = {
                14400,
                57600,
                230400,
                921600,
                2457600
        };
        int profile = 4;
        for (int i = 0; i < STANDARD_AREA.length; i++) {
            if(STANDARD_AREA[i] > captureArea) {
                if(i != 0) {
                    int secondMin = STANDARD_AREA[i];
                    int firstMin = STANDARD_AREA[i - 1];
                    profile = (Math.abs(secondMin - captureArea) > Math.abs(firstMin - captureArea)) ? i - 1: i;
                } else {
                    profile = i;
                }
                break;
            }
        }
        return profile;
    }
    /**
     * Native entry points. Those that take a long nativeRtcEngine expect the current non-zero
     * handle that nativeCreate returned, which is why the wrappers check it first.
     */
    private native long nativeCreate(Context appContext, RTCEngineConfig config, ILavaRTCEngineSink sink);
    private native int nativeDispose(long nativeRtcEngine);

    private native int nativeJoinRoom(long nativeRtcEngine, long roomID, String roomName,
            long userID, String userName, boolean p2pMode);

    private native int nativeLeaveRoom(long nativeRtcEngine, int reason);

    private native int nativeStartAudio(long nativeRtcEngine);
    private native int nativeStopAudio(long nativeRtcEngine);
    private native int nativeSubscribeAudio(long nativeRtcEngine, long userId);
    private native int nativeUnsubscribeAudio(long nativeRtcEngine, long userId);
    private native int nativeSubscribeASLAudio(long nativeRtcEngine);
    private native int nativeUnsubscribeASLAudio(long nativeRtcEngine);

    /**
     * The VideoSink arguments here and in the subscribe and preview calls are ProxyVideoRender
     * objects from getProxyRender.
     */
    private native int nativeStartVideo(long nativeRtcEngine, VideoSink renderer, int videoProfile,
            boolean frontCamera);

    private native int nativeStopVideo(long nativeRtcEngine);

    private native int nativeSubscribeVideo(long nativeRtcEngine, VideoSink renderer, long userId,
            int videoProfile);

    private native int nativeUnsubscribeVideo(long nativeRtcEngine, long userId);

    private native int nativeMuteAudio(long nativeRtcEngine);

    private native int nativeUnMuteAudio(long nativeRtcEngine);

    private native int nativeMuteVideo(long nativeRtcEngine);

    private native int nativeUnMuteVideo(long nativeRtcEngine);
    private native int nativeEnableLoopback(long nativeRtcEngine, boolean enable, VideoSink renderer);
    private native int nativeSetStatsObserver(long nativeRtcEngine, ILavaRTCStatsObserver statsObserver);
    private native int nativeStartAudioDump(long nativeRtcEngine, String filepath, long maxFileSize);
    private native int nativeStopAudioDump(long nativeRtcEngine);
    private native int nativeStartPreview(long nativeRtcEngine, VideoSink renderer,
            boolean isFrontCamera, int videoProfile);
    private native int nativeStopPreview(long nativeRtcEngine);
    private native int nativeSwitchCamera(long nativeRtcEngine);
    /**
     * Returned as Object and cast to CameraVideoCapturer in getCamera.
     */
    private native Object nativeGetCamera(long nativeRtcEngine);
    private native int nativeSetPlayoutDeviceMute(long nativeRtcEngine, boolean mute);
    private native int nativeSetRecordDeviceMute(long nativeRtcEngine, boolean mute);
    private native int nativeUpdateServerURL(long nativeRtcEngine, RTCServerParam serverURLParam);
    private native int nativeUpdateIceServerURLs(long nativeRtcEngine,
            RTCIceServerParam iceServerURLParam);
    private native int nativeUpdateSocksProxy(long nativeRtcEngine, RTCSocksProxyOptions proxyOptions);
    private native int nativeSetStatsInterval(long nativeRtcEngine, int interval);
    private native int nativeSetLogStatsFrequency(long nativeRtcEngine, int logt);
    private native int nativeEnableVideoAdapt(long nativeRtcEngine, boolean enable);
    private native int nativeSetRecordParam(long nativeRtcEngine, RTCRecordParam param);
    private native int nativeSetASLModeOn(long nativeRtcEngine, boolean aslModeOn);
    private native int nativeSetVideoCropMode(long nativeRtcEngine, int mode);
    private native int nativeSetScreenCast(long nativeRtcEngine,
            Intent mediaProjectionPermissionResultData,
            MediaProjection.Callback mediaProjectionCallback);
    private native int nativeSetEncrypt(long nativeRtcEngine, boolean enableEncrypy);
    private native int nativeSetLiveStreamEnable(long nativeRtcEngine, boolean enable);
    private native int nativeSetAudioFrameObserver(long nativeRtcEngine,
            ILavaRTCAudioFrameObserver observer);
    private native int nativeSetRecordingAudioFrameParameters(long nativeRtcEngine, RTCAudioFrameRequestFormat format);
    private native int nativeSetPlaybackAudioFrameParameters(long nativeRtcEngine, RTCAudioFrameRequestFormat format);
    private native int nativeSetAudioLevelCallbackInterval(long nativeRtcEngine, int interval);

    /**
     * Returns a task id or a negative result, which createAudioMixTask logs as success or failure.
     */
    private native long nativeCreateAudioMixTask(long nativeRtcEngine, int filePlayOption,
            String filePath, boolean sendMixEnable, int sendMixVolume, boolean playMixEnable,
            int playMixVolume);

    private native int nativeAddAudioMixTask(long nativeRtcEngine, long taskId);
    private native int nativeRemoveAudioMixTask(long nativeRtcEngine, long taskId);
    private native int nativeRemoveAudioMixTaskAll(long nativeRtcEngine);
    private native int nativePauseAudioMix(long nativeRtcEngine, long taskId);
    private native int nativeResumeAudioMix(long nativeRtcEngine, long taskId);
    private native int nativeSeekAudioMix(long nativeRtcEngine, long taskId, long timestampMs);
    private native int nativeGetTransportVolume(long nativeRtcEngine, long taskId);
    private native int nativeSetTransportVolume(long nativeRtcEngine, long taskId, int transportVolume);
    private native int nativeGetLoopbackVolume(long nativeRtcEngine, long taskId);
    private native int nativeSetLoopbackVolume(long nativeRtcEngine, long taskId, int loopbackVolume);
    private native long nativeGetAudioMixDuration(long nativeRtcEngine, long taskId);
    private native long nativeGetAudioMixCurrentTimestamp(long nativeRtcEngine, long taskId);

    /**
     * Static and takes no engine handle, unlike the other native methods declared here.
     */
    public static native String nativeGetSha1Digest(String input);

    /**
     * Compares the native library's version code from versionCode() with
     * NativeVersion.buildVersionCode() on the Java side. Any mismatch throws an Error, so
     * initialize fails before it creates anything.
     */
    private void checkNativeLibrary() throws Error{
        int soVersionCode = versionCode();
        int jarVersionCode = NativeVersion.buildVersionCode();
        if(soVersionCode == jarVersionCode) {
            Log.d(TAG, "check nrtc_sdk.so ok");
        }else {
            throw new Error("native lib version wrong!!!");
        }
    }

}
