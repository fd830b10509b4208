/*
 * Bridges a Java API to a native real-time audio and video engine. One process-wide instance holds
 * the native engine handle and passes most public calls to a matching native method; most of those
 * return -100000 when no handle exists. initialize checks the native library version, sets up
 * global context, tracing, audio defaults, a shared EGL context and an audio device manager, and
 * then creates the native engine. dispose tears these down, clearing Java-side observers before
 * the handle is zeroed. Video output goes through ProxyVideoRender objects kept in a room → user →
 * source table, so native always gets the same sink for a stream while app renderers are attached,
 * swapped or detached. Camera, audio record, audio track and audio manager events come back
 * through the implemented callback interfaces and go on to the sink or the audio device observer.
 */
package com.netease.lava.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.IAudioProcessObserver;
import com.netease.lava.api.ILavaAudioProcessObserver;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCAudioFrameObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcDispatchProbeObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoFrameFilter;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.IVideoSnapShot;
import com.netease.lava.api.Trace;
import com.netease.lava.api.http3.Http3Request;
import com.netease.lava.api.httpdns.HttpDnsConfig;
import com.netease.lava.api.httpdns.HttpDnsRequest;
import com.netease.lava.api.model.RTCAudioFrameRequestFormat;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCAudioSDKAPIEngineConfig;
import com.netease.lava.api.model.RTCChannelConfig;
import com.netease.lava.api.model.RTCCompatParam;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.api.model.RTCIceServerParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCMediaRelayParam;
import com.netease.lava.api.model.RTCQosCompatParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.api.model.RTCServerParam;
import com.netease.lava.api.model.RTCSocksProxyOptions;
import com.netease.lava.api.model.RTCSystemInfoHelper;
import com.netease.lava.api.model.RTCUrlParam;
import com.netease.lava.api.model.RTCVideoCompatParam;
import com.netease.lava.api.model.RTCVideoCorrectionConfiguration;
import com.netease.lava.api.model.RTCVideoEncoderConfigure;
import com.netease.lava.api.model.RTCVirtualBackgroundSource;
import com.netease.lava.audio.AudioDeviceCompatibility;
import com.netease.lava.audio.AudioDeviceUtils;
import com.netease.lava.audio.LavaAudioDeviceManager;
import com.netease.lava.base.util.CommonUtils;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.NativeLibLoader;
import com.netease.lava.base.util.NativeVersion;
import com.netease.lava.base.util.SystemPermissionUtils;
import com.netease.lava.video.VideoCompatHelper;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.video.device.screencapture.ScreenCapturerAndroid;
import com.netease.lava.video.render.ILavaVideoRender;
import com.netease.lava.video.wateramrk.RTCVideoWatermarkConfig;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.Size;
import com.netease.lava.webrtc.VideoSink;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioLoopBack;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioManager;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioRecord;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioTrack;
import com.netease.lava.webrtc.voiceengine.WebRtcAudioUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the audio manager, audio record, audio track and camera callback interfaces so device
 * events arrive here and can be relayed. initialize registers this object with WebRtcAudioTrack
 * and WebRtcAudioRecord directly, and with the camera through the engine config.
 */
public class LavaRtcEngineImpl extends ILavaRtcEngine implements LavaAudioDeviceManager.AudioManagerEvents,
        WebRtcAudioRecord.WebRtcAudioRecordStateCallback, WebRtcAudioTrack.WebRtcAudioTrackStateCallback,
        CameraVideoCapturer.CameraEventsHandler {

    private static final String TAG = "LavaRtcEngine";
    /**
     * User id under which the local loopback proxy is stored. It differs from LOCAL_USER_ID 0, so
     * loopback and camera preview never share a ProxyVideoRender even though both use the
     * video-default source.
     */
    private final int LOOP_BACK_ID = -1;
    /**
     * Local camera and screen-share proxies are keyed by user 0, so setLocalVideoRender and
     * startPreview or startVideo meet at the same proxy.
     */
    private final int LOCAL_USER_ID = 0;
    /**
     * Room key used for local preview, screen share and loopback proxies, so these exist
     * independently of the room ids used by joined channels.
     */
    private final int LOCAL_ROOM_ID = 0;

    /**
     * Three-level table: room id → user id → source id → proxy. getProxyRender fills missing
     * levels under createProxyRenderLock, clearProxyRender empties single entries, and
     * removeAllProxyRender empties it all on dispose.
     */
    private final LongSparseArray<LongSparseArray<HashMap<String, ProxyVideoRender>>> mRenderSparseArray = new LongSparseArray<LongSparseArray<HashMap<String, ProxyVideoRender>>>();

    /**
     * Native engine handle; zero means not created or already disposed. It is volatile so that a
     * value written by initialize or dispose on one thread is seen by calls on other threads.
     * checkEngineInitialized tests it before nearly every native call.
     */
    private volatile long mNativeRtcEngine = 0;
    /**
     * EGL context owned by this engine and handed to native through the config. Either
     * getEglSharedContext overload creates it lazily, and dispose releases it only after the
     * native engine is gone.
     */
    private EglBase mEglBase;
    private LavaAudioDeviceManager mAudioDeviceManager;
    /**
     * Target for device stage and error events. It is null before initialize and after dispose,
     * which is why every camera and audio callback checks it first.
     */
    private ILavaRTCEngineSink mSink;
    /**
     * One slot per stream type index, created as {null, null} in initialize and set to null in
     * dispose. A filled slot means that stream's frames come from an external capturer, which lets
     * startVideo skip the camera permission check.
     */
    private LavaExternalVideoCapturer[] mExternalVideoCapturer;
    private boolean mIsTraceCreated = false;
    /**
     * Focus mode handed to the audio device manager when the main channel joins. A change after
     * joinRoom has no effect until the next main-channel join.
     */
    private int audioFocusMode = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
    /**
     * Format cached by setExternalAudioRender and passed on each pullExternalAudioFrame call. It
     * is zero until that method runs with a live engine, and initialize and dispose reset it to
     * zero.
     */
    private int mExternalAudioSampleRate = 0;
    private int mExternalAudioChannels = 0;
    /**
     * Crop mode kept by setVideoCropMode even when no engine exists. setResByProfileAndCropMode
     * reads it only when its needCorp argument is true.
     */
    private int mVideoCropMode = 0;
    /**
     * True once an external audio source was enabled for stream type 0; startAudio then skips the
     * microphone permission check. dispose resets it.
     */
    private boolean externalAudioEnable;
    /**
     * Per-resolution frame-rate table taken from the engine config at initialize. Null turns the
     * fps override in setFpsByCompat off.
     */
    private String fpsCompat = null;
    private Intent mediaProjectionResultIntent;
    /**
     * One callback shared by screen capture and audio loopback so both draw on the same
     * MediaProjection. It is created on first use and afterwards reset with the new intent rather
     * than replaced.
     */
    private MediaProjectionIntentCallback mediaProjectionIntentCallback = null;
    /**
     * Reverse map from an app renderer to the proxy it is attached to. targetProxyRender keeps it
     * up to date, and renderMirrorChange uses it to recover a renderer's uid, source and room.
     */
    private final ConcurrentHashMap<IVideoRender, ProxyVideoRender> sdkRenderToProxyRenderMap = new ConcurrentHashMap<IVideoRender, ProxyVideoRender>();
    /**
     * Guards the lookup-or-create sequence in getProxyRender so the three table levels are never
     * built twice for the same key.
     */
    private final Object createProxyRenderLock = new Object();
    /**
     * Receives audio device changes relayed from the audio device manager. releaseAudioManager
     * clears it during dispose.
     */
    private ILavaRTCAudioDeviceObserver mAudioDeviceObserver;
    /**
     * Holder class: the engine, and the native library loading in its constructor, is created on
     * the first getInstance call. JVM class initialization runs that creation once even under
     * concurrent first calls.
     */
    private static class SingletonHolder {
        static LavaRtcEngineImpl instance = new LavaRtcEngineImpl();
    }

    /**
     * Profile and crop-mode key → capture size. buildResolutionMap fills it in initialize, and
     * setResByProfileAndCropMode reads it.
     */
    private HashMap<String, Size> resolutionMap;

    /**
     * Loads nertc_sdk and the feature libraries below once per process, before any native method
     * of this class can bind.
     */
    private LavaRtcEngineImpl() {
        NativeLibLoader.loadLibrary("nertc_sdk");
        NativeLibLoader.loadLibrary("NERtcFaceDetect");
        NativeLibLoader.loadLibrary("NERtcBeauty");
        NativeLibLoader.loadLibrary("NERtcPersonSegment");
        NativeLibLoader.loadLibrary("NERtcnn");
        NativeLibLoader.loadLibrary("NERtcAiHowling");
        NativeLibLoader.loadLibrary("NERtcAiDenoise");

    }

    /**
     * Callers share this single object. initialize and dispose cycle the native engine inside it
     * instead of creating new instances.
     */
    public static LavaRtcEngineImpl getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Reference-counts users of one MediaProjection. Each capture or loopback request raises
     * mIntentCount and returns the cached projection, each stop lowers it, and the projection is
     * stopped only when the count is back at zero.
     */
    private static class MediaProjectionIntentCallback implements ScreenCapturerAndroid.ScreenCapturerIntentCallback,
            WebRtcAudioLoopBack.WebRtcAudioLoopBackIntentCallback {

        Intent intent;
        /**
         * Number of current users. Example: screen capture starts, then loopback starts → 2.
         * Stopping screen capture → 1, and the projection stays. Stopping loopback → 0, and it is
         * stopped and dropped.
         */
        private volatile int mIntentCount = 0;
        /**
         * Static, so the cached projection belongs to the class; a second callback instance would
         * see and reuse the same one.
         */
        private static MediaProjection mp = null;

        MediaProjectionIntentCallback(Intent intent) {
            this.intent = intent;
        }

        /**
         * Supplying an intent equal to the stored one keeps the cached projection. A different
         * intent drops the cache, so the next request builds a projection from the new intent. The
         * user count is left unchanged.
         */
        public void reset(Intent intent) {
            if (!this.intent.equals(intent)) {
                this.intent = intent;
                mp = null;
            }
        }

        /**
         * Builds the projection lazily from the stored intent with RESULT_OK through the system
         * projection service. On API levels below LOLLIPOP nothing is created and null is
         * returned.
         */
        private MediaProjection getMediaProjection() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mp == null) {
                    MediaProjectionManager mediaProjectionManager =
                        (MediaProjectionManager) LavaGlobalRef.applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    mp = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, intent);
                }
            }
            return mp;
        }

        /**
         * Counts one more user before returning the shared projection, even when that projection
         * is null.
         */
        @Override
        public MediaProjection onScreenCapturerNeedIntent() {
            mIntentCount++;
            return getMediaProjection();
        }

        /**
         * Same counting as the screen capture request, so both paths feed one shared count.
         */
        @Override
        public MediaProjection onWebRtcAudioLoopBackNeedIntent() {
            mIntentCount++;
            return getMediaProjection();
        }

        /**
         * Balances one onScreenCapturerNeedIntent call, then stops the projection if no user
         * remains.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void stopScreenCapture() {
            mIntentCount--;
            stopMediaProjectionIfNeed();
        }

        /**
         * Balances one onWebRtcAudioLoopBackNeedIntent call, then stops the projection if no user
         * remains.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void stopAudioLoopBack() {
            mIntentCount--;
            stopMediaProjectionIfNeed();
        }

        /**
         * Stops and forgets the projection only when the count is exactly zero and a projection
         * exists. Clearing the field lets a later request build a fresh one from the stored
         * intent.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void stopMediaProjectionIfNeed() {
            if (mIntentCount == 0 && mp != null) {
                mp.stop();
                mp = null;
            }
        }
    }

    /**
     * Runs once per engine lifetime and returns true only when the native engine was created. The
     * order of steps matters, because later steps read state that earlier ones store.
     */
    public boolean initialize(Context context, RTCEngineConfig config, ILavaRTCEngineSink sink) {
        // Throws an Error before any state changes if the Java and native version codes differ.
        checkNativeLibrary();
        // A second initialize without dispose is rejected with a RuntimeException. A non-zero
        // handle is the only marker of a live engine.
        if (mNativeRtcEngine != 0) {
            throw new RuntimeException("LavaEngine is created and did not released");
        }
        // Reset here so dispose returns the trace only if this initialize creates one.
        mIsTraceCreated = false;
        // init global ref
        Context applicationContext = context.getApplicationContext();
        // Stores the app context and scenario before anything reads LavaGlobalRef, such as the
        // permission checks in startPreview and startAudio.
        LavaGlobalRef.init(applicationContext, config.getAudioScenario());
        // Without a log path, no trace is created and the startup info is not printed.
        // needCreateTrace decides whether this engine opens the trace, and dispose returns it only
        // in that case.
        if (config.getLogPath() != null) {
            if (config.needCreateTrace) {
                createTrace(config.getLogPath(), config.getLogLevel());
            }
            CommonUtils.printCommonInfo();
            Trace.i(TAG, "lavaRtc engine create");
        }
        //音频
        setAudioProfile(config);
        //视频
        setFpsCompat(config.getFpsPerRes());
        //日志
        enableWebrtcJavaLog();

        // Static flag on the capturer observer; releaseObservers sets it back to false on dispose.
        LavaNativeCapturerObserver.setCaptureFormatConvert(config.getCaptureFormatConvert());

        // The EGL context must exist before nativeCreate, because it travels to native inside the
        // config. If getEglSharedContext() already created one, that context is reused and the
        // config's shared context is not applied.
        EglBase.Context sharedContext = getEglSharedContext(config.getEglSharedContext());
        config.setEglSharedContext(sharedContext);
        // Routes camera errors, freezes, first-frame and close events to the CameraEventsHandler
        // methods of this class.
        config.setCameraEventsHandler(this);

        // Created here but not started. joinRoom starts it for the main channel, and leaveRoom or
        // dealLeaveRoom stops it.
        mAudioDeviceManager = LavaAudioDeviceManager.create(applicationContext, config.getAudioManagerStartDelay(),
                config.getBluetoothTimeoutMs());
        mSink = sink;
        // Zero here means creation failed. initialize then returns false, and every later call
        // takes its no-engine path.
        mNativeRtcEngine = nativeCreate(applicationContext, config, sink);
        mExternalAudioSampleRate = 0;
        mExternalAudioChannels = 0;
        // Two slots only, so createExternalVideoCapturer, destroyExternalVideoCapturer and
        // startVideo accept stream types 0 and 1.
        mExternalVideoCapturer = new LavaExternalVideoCapturer[]{null, null};
        // Audio record and track state changes are relayed to mSink through the callbacks below.
        WebRtcAudioTrack.setStateCallback(this);
        WebRtcAudioRecord.setStateCallback(this);


        // Rebuilt on each initialize before any video configuration can be applied.
        buildResolutionMap();

        RTCSystemInfoHelper.initial();

        return mNativeRtcEngine != 0;
    }

    @Override
    public void dispose() {
        // Drops renderer-to-proxy bindings first, so renderMirrorChange finds nothing once
        // teardown starts.
        sdkRenderToProxyRenderMap.clear();
        mExternalVideoCapturer = null;
        // Stops the audio device manager and clears the device observer while the native engine
        // still exists.
        releaseAudioManager();
        // Must run while mNativeRtcEngine is still non-zero. It calls setAudioFrameFilter(null),
        // which reaches native only when checkEngineInitialized passes.
        releaseObservers();
        RTCSystemInfoHelper.release();
        // Detaches every app renderer and snapshot callback from its proxy before the native
        // engine is freed.
        removeAllProxyRender();
        // Zeroing the handle makes every later call take its no-engine path until initialize runs
        // again.
        if (mNativeRtcEngine != 0) {
            nativeDispose(mNativeRtcEngine);
            mNativeRtcEngine = 0;
        }
        // The EGL context is released only after the native engine that used it; the next
        // initialize creates a new one.
        if (mEglBase != null) {
            mEglBase.release();
            mEglBase = null;
        }
        mSink = null;
        disableWebrtcJavaLog();
        Trace.i(TAG, "lavaRtc engine dispose");
        // Returns the trace only if this engine created it, so a trace opened elsewhere stays
        // open.
        if (mIsTraceCreated) {
            Trace.ReturnTrace();
        }
        mIsTraceCreated = false;
        // Clears the cached external audio format and the external source flag so the next engine
        // starts from defaults.
        mExternalAudioSampleRate = 0;
        mExternalAudioChannels = 0;
        externalAudioEnable = false;
    }

    @Override
    public long createChannel(RTCChannelConfig channelConfig, long roomID,
                              ILavaRTCStatsObserver statsObserver,
                              ILavaRTCStatsReportCallback reportCallback) {
        Trace.i(TAG, "createChannel roomID: " + roomID +
                " channelConfig: " + channelConfig +
                "statsObserver: " + statsObserver +
                " reportCallback: " + reportCallback);
        // -100000 is the no-engine result shared by most wrappers in this class. Here it is
        // widened to long on return.
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeCreateChannel(mNativeRtcEngine, channelConfig, roomID, statsObserver, reportCallback);
        }
        return ret;
    }

    @Override
    public int destroyChannel(long roomID) {
        Trace.i(TAG, "destroyChannel roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeDestroyChannel(mNativeRtcEngine, roomID);

        }
        return ret;
    }

    /**
     * Uses the proxy at LOOP_BACK_ID in room 0, the same one setLoopBackVideoRender targets. A
     * renderer set before or after this call therefore receives the loopback frames.
     */
    @Override
    public int localLoopBack(boolean enable) {
        Trace.i(TAG, "localLoopBack enable: " + enable);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ProxyVideoRender proxyVideoRender = getProxyRender(LOOP_BACK_ID, "video-default", LOCAL_ROOM_ID);
            ret = nativeEnableLoopback(mNativeRtcEngine, enable, proxyVideoRender);
        }
        return ret;
    }

    /**
     * Replaces any capturer already in the slot, so each stream type has at most one. streamType
     * indexes the two-slot array directly.
     */
    @Override
    public IVideoCapturer createExternalVideoCapturer(int streamType) {
        Trace.i(TAG, "createExternalVideoCapturer");
        if (!checkEngineInitialized()) {
            return null;
        }
        destroyExternalVideoCapturer(streamType);
        // The new capturer is bound to the current native handle; dispose drops the array, so
        // capturers do not carry over to a new engine.
        mExternalVideoCapturer[streamType] = new LavaExternalVideoCapturer(mNativeRtcEngine, streamType);
        return mExternalVideoCapturer[streamType];
    }

    /**
     * Releases and clears the slot; an empty slot makes this a no-op.
     */
    @Override
    public void destroyExternalVideoCapturer(int streamType) {
        if (mExternalVideoCapturer[streamType] != null) {
            Trace.i(TAG, "destroyExternalVideoCapturer");
            mExternalVideoCapturer[streamType].release();
            mExternalVideoCapturer[streamType] = null;
        }
    }

    /**
     * Sets up the shared projection callback and then starts native screen capture. The callback
     * registration happens even when no engine exists.
     */
    @Override
    public int startScreenCast(RTCVideoEncoderConfigure configure, Intent intent,
                               MediaProjection.Callback callback, long roomID) {
        // Screen share size comes from the profile with crop mode 0, because needCorp is false;
        // mVideoCropMode is not consulted.
        setResByProfileAndCropMode(configure, false);

        mediaProjectionResultIntent = intent;
        // Screen capture and audio loopback use one callback object. Starting either while the
        // other runs therefore keeps a single MediaProjection and its user count.
        if (null == mediaProjectionIntentCallback) {
            mediaProjectionIntentCallback = new MediaProjectionIntentCallback(mediaProjectionResultIntent);
        } else {
            mediaProjectionIntentCallback.reset(intent);
        }
        WebRtcAudioLoopBack.setIntentCallback(mediaProjectionIntentCallback);
        ScreenCapturerAndroid.setIntentCallback(mediaProjectionIntentCallback);

        Trace.i(TAG, "startScreenCast configure: " + configure
                + " Intent: " + intent
                + " callback: " + callback
                + " roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {

            // Local screen-share proxy; a renderer set earlier with setScreenCastRender receives
            // the frames.
            ProxyVideoRender proxyVideoRender = getProxyRender(LOCAL_USER_ID, "screen-share-default", LOCAL_ROOM_ID);
            // Unlike startLoopBackAudio, the caller's MediaProjection.Callback goes to native
            // here.
            ret = nativeStartScreenCast(mNativeRtcEngine, proxyVideoRender, configure, intent, callback, roomID);

        }
        return ret;
    }

    @Override
    public int stopScreenCast(long roomID) {
        Trace.i(TAG, "stopScreenCast roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStopScreenCast(mNativeRtcEngine, roomID);
            // Detaches the renderer but keeps the proxy, so a later startScreenCast reuses it;
            // setScreenCastRender must be called again to show frames.
            clearProxyRender(LOCAL_USER_ID, "screen-share-default", LOCAL_ROOM_ID, false);
        }
        return ret;
    }

    /**
     * Registers the shared projection callback, marks loopback as published in native and then
     * turns loopback on through a private parameter. The result is the one from
     * setPrivateParameter.
     */
    @Override
    public int startLoopBackAudio(Intent intent, MediaProjection.Callback callback, long roomID) {
        mediaProjectionResultIntent = intent;
        if (null == mediaProjectionIntentCallback) {
            mediaProjectionIntentCallback = new MediaProjectionIntentCallback(mediaProjectionResultIntent);
        } else {
            mediaProjectionIntentCallback.reset(intent);
        }
        WebRtcAudioLoopBack.setIntentCallback(mediaProjectionIntentCallback);
        // The caller's projection callback goes to the loopback recorder, not to native.
        WebRtcAudioLoopBack.setMediaProjectionCallback(callback);
        ScreenCapturerAndroid.setIntentCallback(mediaProjectionIntentCallback);
        nativeSetLoopBackAudioStatus(mNativeRtcEngine, true, roomID);
        return setPrivateParameter("{\"engine.audio.loopback\":true}", roomID);
    }

    @Override
    public int stopLoopBackAudio(long roomID, boolean needToUnpub) {
        // Native loopback publishing is cleared only when needToUnpub is true. The private
        // parameter that turns loopback off is sent in both cases.
        if (needToUnpub) {
            nativeSetLoopBackAudioStatus(mNativeRtcEngine, false, roomID);
        } else {
            Trace.w(TAG, "stopLoopBackAudio do not need unpub : " + needToUnpub);
        }

        return setPrivateParameter("{\"engine.audio.loopback\":false}", roomID);
    }

    @Override
    public int adjustLoopBackAudio(int volume, long roomID) {
        // Example: volume 80 becomes {"engine.audio.loopback.volume":80} for the given room.
        return setPrivateParameter(String.format("{\"engine.audio.loopback.volume\":%d}", volume), roomID);
    }

    @Override
    public int startPreview(boolean frontCamera, int streamType) {
        Trace.i(TAG, "startPreview " + "frontCamera: " + frontCamera + " , streamType: " + streamType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            // A missing camera permission returns -11 without touching native.
            if (!SystemPermissionUtils.checkCameraPermission(LavaGlobalRef.applicationContext)) {
                Trace.e(TAG, "no camera permission!");
                return -11;
            }
            // Stream type 0 previews into the video-default proxy; any other value uses
            // screen-share-default.
            String destSource = streamType == 0 ?
                    "video-default" : "screen-share-default";
            ProxyVideoRender proxyVideoRender = getProxyRender(LOCAL_USER_ID, destSource, LOCAL_ROOM_ID);
            // The preview sink is the local proxy, so a renderer set with setLocalVideoRender,
            // before or after this call, shows the frames.
            ret = nativeStartPreview(mNativeRtcEngine, proxyVideoRender, frontCamera, streamType);
        }
        return ret;
    }

    @Override
    public int switchCamera(int streamType) {
        Trace.i(TAG, "switchCamera ");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSwitchCamera(mNativeRtcEngine, streamType);
        }
        return ret;
    }

    @Override
    public int stopPreview(int streamType) {
        Trace.i(TAG, "stopPreview ");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStopPreview(mNativeRtcEngine, streamType);
            String destSource = streamType == 0 ?
                    "video-default" : "screen-share-default";
            // Keeps the proxy and only detaches its renderer and snapshot callback, so
            // startPreview later reuses the same object.
            clearProxyRender(LOCAL_USER_ID, destSource, LOCAL_ROOM_ID, false);
        }
        return ret;
    }

    @Override
    public CameraVideoCapturer getCamera() {
        // Without an engine this returns null; otherwise native's object is cast to
        // CameraVideoCapturer.
        return checkEngineInitialized() ? (CameraVideoCapturer)nativeGetCamera(mNativeRtcEngine) : null;
    }

    @Override
    public int setLocalVideoRender(IVideoRender render) {
        Trace.i(TAG, "setLocalVideoRender:  " + render);
        int ret = -100000;
        if (checkEngineInitialized()) {
            // Creates the proxy if needed, so a renderer can be set before startPreview or
            // startVideo; the later start finds the same proxy.
            targetProxyRender(LOCAL_USER_ID, "video-default", render, LOCAL_ROOM_ID);
            // The log name joins user and source, for example 0_video-default for the local
            // camera.
            if (render instanceof ILavaVideoRender) {
                ((ILavaVideoRender) render).setLogName(LOCAL_USER_ID + "_" + "video-default");
            }
            ret = 0;
        }

        return ret;
    }

    @Override
    public int setScreenCastRender(IVideoRender render) {
        Trace.i(TAG, "setScreenCastRender:  " + render);
        int ret = -100000;
        if (checkEngineInitialized()) {
            targetProxyRender(LOCAL_USER_ID, "screen-share-default", render, LOCAL_ROOM_ID);
            // Screen-share log name example: 0_screen-share-default.
            if (render instanceof ILavaVideoRender) {
                ((ILavaVideoRender) render).setLogName(LOCAL_USER_ID + "_" + "screen-share-default");
            }
            ret = 0;
        }

        return ret;
    }

    @Override
    public int setRemoteVideoRender(IVideoRender render, long uid, String sourceId, long roomId) {
        Trace.i(TAG, "setRemoteVideoRender roomId: " + roomId + "uid: " + uid + "  render: " + render);
        int ret = -100000;
        if (checkEngineInitialized()) {
            // subscribeVideo and this method look up the same (roomId, uid, sourceId) proxy, so
            // the renderer can be attached before or after subscribing. Passing null detaches it.
            targetProxyRender(uid, sourceId, render, roomId);
            if (render instanceof ILavaVideoRender) {
                ((ILavaVideoRender) render).setLogName(uid + "_" + sourceId);
            }
            ret = 0;
        }
        return ret;
    }

    @Override
    public int setLoopBackVideoRender(IVideoRender render) {
        Trace.i(TAG, "setLoopBackVideoRender:  " + render);
        int ret = -100000;
        if (checkEngineInitialized()) {
            // Targets the LOOP_BACK_ID proxy that localLoopBack hands to native. No log name is
            // set for loopback renderers.
            targetProxyRender(LOOP_BACK_ID, "video-default", render, LOCAL_ROOM_ID);
            ret = 0;
        }
        return ret;
    }

    @Override
    public int joinRoom(RTCLoginParam loginParam) {

        Trace.i(TAG, "joinRoom : " + loginParam);
        int ret = -100000;
        if (checkEngineInitialized()) {

            // Only the main channel starts the audio device manager. It uses MODE_NORMAL and the
            // focus mode last given to setAudioFocusMode.
            if (loginParam.isMainChannel()) {
                if (mAudioDeviceManager != null) {
                    mAudioDeviceManager.start(AudioManager.MODE_NORMAL, false, this, audioFocusMode);
                }
            }
            ret = nativeJoinRoom(mNativeRtcEngine, loginParam);

        }
        return ret;
    }

    @Override
    public int updatePermissionKey(String key, long roomID) {
        // The permission key itself is kept out of the log; only the room is recorded.
        Trace.i(TAG, "updatePermissionKey roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUpdatePermissionKey(mNativeRtcEngine, key, roomID);
        }
        return ret;
    }

    @Override
    public int startMediaRelay(ArrayList<RTCMediaRelayParam> param, long roomID) {
        // The relay list goes to native as given; nothing is checked or copied on the Java side.
        Trace.i(TAG, "startMediaRelay roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStartMediaRelay(mNativeRtcEngine, param, roomID);
        }
        return ret;
    }

    @Override
    public int updateMediaRelay(ArrayList<RTCMediaRelayParam> param, long roomID) {
        Trace.i(TAG, "updateMediaRelay roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUpdateMediaRelay(mNativeRtcEngine, param, roomID);
        }
        return ret;
    }

    @Override
    public int stopMediaRelay(long roomID) {
        Trace.i(TAG, "stopMediaRelay roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStopMediaRelay(mNativeRtcEngine, roomID);
        }
        return ret;
    }

    @Override
    public int restartChannelMediaRelay(long roomID) {
        Trace.i(TAG, "restartChannelMediaRelay roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeRestartChannelMediaRelay(mNativeRtcEngine, roomID);
        }
        return ret;
    }

    @Override
    public int changeUserRole(int role, long roomID) {
        Trace.i(TAG, "changeUserRole role: " + role + " roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeChangeUserRole(mNativeRtcEngine, role, roomID);

        }
        return ret;
    }

    @Override
    public int leaveRoom(int reason, long roomID, boolean isMainChannel) {
        Trace.i(TAG, "leaveRoom reason: " + reason + " roomID: " + roomID + ", main :" + isMainChannel);
        // The main channel's audio routing is stopped before, and independently of, the engine
        // check, so it also stops after a failed initialize.
        if (isMainChannel) {
            if (mAudioDeviceManager != null) {
                mAudioDeviceManager.stop();
            }
        }
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeLeaveRoom(mNativeRtcEngine, reason, roomID);
        }
        return ret;
    }

    @Override
    public int reconnect(long roomID) {
        Trace.i(TAG, "reconnect roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeReconnect(mNativeRtcEngine, roomID);
        }
        return ret;
    }

    @Override
    public int startAudio(long roomID, int streamType, int audioStreamActionType, boolean enablePub) {
        Trace.i(TAG, "startAudio roomID: " + roomID + " , stream : " + streamType + " , action : " + audioStreamActionType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            // The microphone permission check is skipped only when an external source is enabled
            // for stream type 0. Otherwise a missing permission returns -11 and native is not
            // called.
            if (!externalAudioEnable && !SystemPermissionUtils.checkAudioPermission(LavaGlobalRef.applicationContext)) {
                Trace.e(TAG, "no audio permission!");
                ret = -11;
            } else {
                ret = nativeStartAudio(mNativeRtcEngine, roomID, streamType, audioStreamActionType, enablePub);
            }
        }
        return ret;
    }

    @Override
    public int enablePublishAudio(long roomID, boolean enable, int audioStreamActionType) {
        Trace.i(TAG, "enablePublishAudio roomID: " + roomID + " , enable : " + enable);
        int ret = -100000;
        if (checkEngineInitialized()) {
            // Publishing can be toggled without stopping capture; audioStreamActionType is passed
            // through unchanged.
            ret = nativeEnablePublishAudio(mNativeRtcEngine, roomID, enable, audioStreamActionType);
        }
        return ret;
    }

    @Override
    public int stopAudio(long roomID, int streamType, int audioStreamActionType) {
        Trace.i(TAG, "stopAudio roomID: " + roomID + " stream: " + streamType + " action: " + audioStreamActionType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStopAudio(mNativeRtcEngine, roomID, streamType, audioStreamActionType);
        }
        return ret;
    }

    @Override
    public int subscribeAudio(long userId, long roomID, int streamType) {
        Trace.i(TAG, "subscribeAudio userId: " + userId + " roomID: " + roomID + " type: " + streamType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSubscribeAudio(mNativeRtcEngine, userId, roomID, streamType);
        }
        return ret;
    }

    @Override
    public int unsubscribeAudio(long userId, long roomID, int streamType) {
        Trace.i(TAG, "unsubscribeAudio userId: " + userId + " roomID: " + roomID + " type : " + streamType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUnsubscribeAudio(mNativeRtcEngine, userId, roomID, streamType);
        }
        return ret;
    }

    @Override
    public int muteAudio(long roomID, int streamType) {
        Trace.i(TAG, "muteAudio roomID: " + roomID + " , type: " + streamType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeMuteAudio(mNativeRtcEngine, roomID, streamType);
        }
        return ret;
    }

    @Override
    public int unMuteAudio(long roomID, int streamType) {
        Trace.i(TAG, "unMuteAudio roomID: " + roomID + " , type: " + streamType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUnMuteAudio(mNativeRtcEngine, roomID, streamType);
        }
        return ret;
    }

    @Override
    public int setVideoConfig(RTCVideoEncoderConfigure configure, long roomID, int streamType) {
        // Resolution is set first and fps second, because setFpsByCompat picks the frame rate from
        // the width and height just written into configure.
        setResByProfileAndCropMode(configure, mExternalVideoCapturer == null);
        setFpsByCompat(configure, fpsCompat);
        Trace.i(TAG, "setVideoConfig: " + configure + " roomID: " + roomID + " , type: " + streamType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetVideoConfig(mNativeRtcEngine, configure, roomID, streamType);
        }
        return ret;
    }

    @Override
    public int setVideoCorrectionConfig(RTCVideoCorrectionConfiguration configure) {
        Trace.i(TAG, "setVideoCorrectionConfig: " + configure);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetVideoCorrectionConfig(mNativeRtcEngine, configure);
        }
        return ret;
    }

    @Override
    public int startVideo(boolean frontCamera, long roomID, boolean muteFlag, int streamType, boolean enableBeforeJoin) {

        Trace.i(TAG, "startVideo " + "frontCamera: " + frontCamera + " roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            // The camera permission is checked only when the stream's slot has no external
            // capturer, because external frames do not need the camera.
            boolean useCamera = mExternalVideoCapturer != null && mExternalVideoCapturer[streamType] == null;
            if (useCamera) {
                if (!SystemPermissionUtils.checkCameraPermission(LavaGlobalRef.applicationContext)) {
                    Trace.e(TAG, "no camera permission!");
                    return -11;
                }
            }
            // Same source naming as startPreview: 0 maps to video-default, and other values map to
            // screen-share-default.
            String destSource = streamType == 0 ?
                    "video-default" : "screen-share-default";
            ProxyVideoRender proxyVideoRender = getProxyRender(LOCAL_USER_ID, destSource, LOCAL_ROOM_ID);
            ret = nativeStartVideo(mNativeRtcEngine, proxyVideoRender, frontCamera, roomID, muteFlag, streamType, enableBeforeJoin);
        }
        return ret;
    }

    /**
     * If native accepts the sizes already in configure (result 0), they are kept. Otherwise width
     * and height are replaced from the profile table. Example: profile 3 with crop mode 3 gives
     * 720x720. Profile 9 with crop mode 0 is clamped to profile 2 and gives 640x480.
     */
    private void setResByProfileAndCropMode(RTCVideoEncoderConfigure configure, boolean needCorp) {

        int ret = nativeIsValidByEncodeConfig(mNativeRtcEngine, configure);
        if (ret == 0) {
            return;
        }
        // needCorp decides whether the remembered crop mode or mode 0 forms the key.
        int videoCropMode = needCorp ? mVideoCropMode : 0;
        String key = generateResKey(configure.getProfile(), videoCropMode);

        Size size = resolutionMap.get(key);
        // A key missing from the table falls back to 640x480 and logs an error instead of leaving
        // the size unset.
        if (size == null) {
            size = new Size(640, 480);
            Trace.e("LavaRtcEngine", "setResByProfileAndCropMode err , find null , key : " + key);
        }
        configure.setWidth(size.width);
        configure.setHeight(size.height);
    }

    /**
     * Twenty entries cover profiles 0..4 under crop modes 0..3. Mode 1 entries are all 16:9, mode
     * 2 all 4:3 and mode 3 square. Mode 0 uses 16:9 for profiles 3 and 4 and 4:3 below them.
     */
    private void buildResolutionMap() {
        resolutionMap = new HashMap<>();

        resolutionMap.put(generateResKey(4, 0), new Size(1920, 1080));//default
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
     * Out-of-range inputs are clamped, not rejected: a profile outside 0..4 becomes 2, and a crop
     * mode outside 0..3 becomes 0. Example: (7, 1) → profile_2&cropMode_1, which the table maps to
     * 640x360.
     */
    private String generateResKey(int profile, int cropMode) {
        if (profile < 0 || profile > 4) {
            profile = 2;
        }
        if (cropMode < 0 || cropMode > 3) {
            cropMode = 0;
        }
        String key = "profile_" + profile + "&" + "cropMode_" + cropMode;
        return key;
    }

    @Override
    public int stopVideo(long roomID, int streamType) {
        Trace.i(TAG, "stopVideo roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStopVideo(mNativeRtcEngine, roomID, streamType);
            String destSource = streamType == 0 ?
                    "video-default" : "screen-share-default";
            // Detaches the local renderer but keeps the proxy for the next startVideo.
            clearProxyRender(LOCAL_USER_ID, destSource, roomID, false);
        }
        return ret;
    }

    @Override
    public int subscribeVideo(long userId, int videoProfile, String sourceId, long roomID) {
        Trace.i(TAG, "subscribeVideo userId: " + userId + " videoProfile: " + videoProfile + " sourceId: " + sourceId + " roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            // The proxy is created or reused before native subscribes, so native receives a sink
            // even when no renderer is attached yet.
            ProxyVideoRender proxyVideoRender = getProxyRender(userId, sourceId, roomID);
            ret = nativeSubscribeVideo(mNativeRtcEngine, proxyVideoRender, userId, videoProfile, sourceId, roomID);
        }
        return ret;
    }

    @Override
    public int unsubscribeVideo(long userId, String sourceId, long roomID) {
        Trace.i(TAG, "unsubscribeVideo userId: " + userId + " sourceId: " + sourceId + " roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUnsubscribeVideo(mNativeRtcEngine, userId, sourceId, roomID);
            // Unlike the local stops, this removes the remote source's proxy, and the user's level
            // once it holds no sources. A later subscribe builds a fresh proxy that needs
            // setRemoteVideoRender again.
            clearProxyRender(userId, sourceId, roomID, true);
        }
        return ret;
    }

    @Override
    public int muteVideo(long roomID, int streamType) {
        Trace.i(TAG, "muteVideo roomID: " + roomID + ", streamType : " + streamType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeMuteVideo(mNativeRtcEngine, roomID, streamType);
        }
        return ret;
    }

    @Override
    public int unMuteVideo(long roomID, int streamType) {
        Trace.i(TAG, "unMuteVideo roomID: " + roomID + ", streamType : " + streamType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUnMuteVideo(mNativeRtcEngine, roomID, streamType);
        }
        return ret;
    }

    @Override
    public int muteRemoteAudio(long userId, long roomID) {
        Trace.i(TAG, "muteRemoteAudio: " + userId + " roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeMuteRemoteAudio(mNativeRtcEngine, userId, roomID);
        }
        return ret;
    }

    @Override
    public int unMuteRemoteAudio(long userId, long roomID) {
        Trace.i(TAG, "unMuteRemoteAudio: " + userId + " roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUnMuteRemoteAudio(mNativeRtcEngine, userId, roomID);
        }
        return ret;
    }

    @Override
    public int muteRemoteVideo(long userId, String sourceId, long roomID) {
        Trace.i(TAG, "muteRemoteVideo: " + userId + " sourceId: " + sourceId + " roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeMuteRemoteVideo(mNativeRtcEngine, userId, sourceId, roomID);
        }
        return ret;
    }

    @Override
    public int unMuteRemoteVideo(long userId, String sourceId, long roomID) {
        Trace.i(TAG, "unMuteRemoteVideo: " + userId + " sourceId: " + sourceId + " roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUnMuteRemoteVideo(mNativeRtcEngine, userId, sourceId, roomID);
        }
        return ret;
    }

    @Override
    public int setAudioFocusMode(int focusMode) {
        Trace.i(TAG, "setAudioFocusMode: " + focusMode);
        audioFocusMode = focusMode;
        return 0;
    }

    @Override
    public int startAudioDump(String filepath, long maxFileSize, int dumpType) {
        Trace.i(TAG, "startAudioDump  filepath: " + filepath + " maxFileSize: " + maxFileSize);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStartAudioDump(mNativeRtcEngine, filepath, maxFileSize, dumpType);
        }
        return ret;
    }

    @Override
    public int stopAudioDump() {
        Trace.i(TAG, "stopAudioDump  ");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStopAudioDump(mNativeRtcEngine);
        }
        return ret;
    }

    @Override
    public int setAudioEffectPreset(int type) {
        Trace.i(TAG, "setLocalVoiceChangerPreset:" + type);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetLocalVoiceChangerPreset(mNativeRtcEngine, type);
        }
        return ret;
    }

    @Override
    public int setVoiceBeautifierPreset(int type) {
        Trace.i(TAG, "setVoiceBeautifierPreset:" + type);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetVoiceBeautifierPreset(mNativeRtcEngine, type);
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

    @Override
    public int setLocalVoiceEqualizations(int[] bandGain) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetLocalVoiceEqualizations(mNativeRtcEngine, bandGain);
        }
        return ret;
    }

    @Override
    public int setLocalVoiceReverbParam(float wet, float dry, float damp, float roomSize, float decayTime, float preDelay) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetLocalVoiceReverb(mNativeRtcEngine, wet, dry, damp, roomSize, decayTime, preDelay);
        }
        return ret;
    }

    @Override
    public int setVideoDump(String type, int mode, long maxFileSize, int yuv_interval) {
        Trace.i(TAG, "setVideoDump  " + "type: " + type + " mode: " + mode + " maxFileSize: " + maxFileSize + " yuv_interval: " + yuv_interval);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetVideoDump(mNativeRtcEngine, type, mode, maxFileSize, yuv_interval);
        }
        return ret;
    }

    @Override
    public int updateServerURL(RTCServerParam serverParam, long roomId) {
        Trace.i(TAG, "updateServerURL: " + serverParam + " roomId: " + roomId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUpdateServerURL(mNativeRtcEngine, serverParam, roomId);
        }
        return ret;
    }

    @Override
    public int updateRelayServerURL(RTCIceServerParam iceServerParam, long roomId) {
        Trace.i(TAG, "updateRelayServerURL: " + iceServerParam + " roomId: " + roomId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUpdateIceServerURLs(mNativeRtcEngine, iceServerParam, roomId);
        }
        return ret;
    }

    @Override
    public int updateSocksProxy(RTCSocksProxyOptions proxyOptions, long roomId) {
        Trace.i(TAG, "updateSocksProxy: " + proxyOptions + " roomId: " + roomId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUpdateSocksProxy(mNativeRtcEngine, proxyOptions, roomId);
        }
        return ret;
    }

    @Override
    public int setStatsInterval(int interval, long roomId) {
        Trace.i(TAG, "setStatsInterval: " + interval + " roomId: " + roomId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetStatsInterval(mNativeRtcEngine, interval, roomId);
        }
        return ret;
    }

    @Override
    public int setLogStatsFrequency(int frequency, long roomId) {
        Trace.i(TAG, "setLogStatsFrequency: " + frequency + " roomId: " + roomId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetLogStatsFrequency(mNativeRtcEngine, frequency, roomId);
        }
        return ret;
    }

    @Override
    public int setVideoCropMode(int mode) {
        // Stored before the engine check, so the mode survives a call made before initialize.
        mVideoCropMode = mode;
        Trace.i(TAG, "setVideoCropMode: " + mode);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetVideoCropMode(mNativeRtcEngine, mode);
        }
        return ret;
    }

    @Override
    public int setVideoColorFormat(int colorFormat) {
        Trace.i(TAG, "setVideoColorFormat: " + colorFormat);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetVideoColorFormat(mNativeRtcEngine, colorFormat);
        }
        return ret;
    }

    /**
     * Scoped to one room, whereas the device mute and volume calls below pass no room and apply
     * engine-wide.
     */
    @Override
    public int setEncrypt(boolean enable, long roomId) {
        Trace.i(TAG, "setEncrypt: " + enable + " roomId: " + roomId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetEncrypt(mNativeRtcEngine, enable, roomId);
        }
        return ret;
    }

    @Override
    public int setLiveStreamEnable(boolean enable, long roomId) {
        Trace.i(TAG, "setLiveStreamEnable: " + enable + " roomId: " + roomId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetLiveStreamEnable(mNativeRtcEngine, enable, roomId);
        }
        return ret;
    }

    @Override
    public int setPlayoutDeviceMute(boolean enable) {
        Trace.i(TAG, "setPlayoutDeviceMute: " + enable);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetPlayoutDeviceMute(mNativeRtcEngine, enable);
        }
        return ret;
    }

    @Override
    public int setRecordDeviceMute(boolean enable) {
        Trace.i(TAG, "setRecordDeviceMute: " + enable);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetRecordDeviceMute(mNativeRtcEngine, enable);
        }
        return ret;
    }

    @Override
    public int enableAudioVolumeIndication(boolean enable, int interval, boolean enableVad) {
        Trace.i(TAG, "enableAudioVolumeIndication: enable " + enable + " interval " + interval + " enableVad " + enableVad);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeEnableAudioVolumeIndication(mNativeRtcEngine, enable, interval, enableVad);
        }
        return ret;
    }

    @Override
    public int setRecordSignalVolume(int volume) {
        Trace.i(TAG, "setRecordSignalVolume: " + volume);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetRecordSignalVolume(mNativeRtcEngine, volume);
        }
        return ret;
    }

    @Override
    public int setPlayoutSignalVolume(int volume) {
        Trace.i(TAG, "setPlayoutSignalVolume: " + volume);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetPlayoutSignalVolume(mNativeRtcEngine, volume);
        }
        return ret;
    }

    @Override
    public int setRecordParam(RTCRecordParam param, long roomId) {
        Trace.i(TAG, "setRecordParam: " + param + " roomId: " + roomId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetRecordParam(mNativeRtcEngine, param, roomId);
        }
        return ret;
    }

    @Override
    public int setASLModeOn(boolean on, long roomId) {
        Trace.i(TAG, "setASLModeOn: " + on + " roomId: " + roomId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetASLModeOn(mNativeRtcEngine, on, roomId);
        }
        return ret;
    }

    /**
     * Needs only the audio device manager, not the native engine, and returns 0 whether or not a
     * manager exists.
     */
    @Override
    public int setAudioBlueToothSCO(boolean blueToothSCO) {
        Trace.i(TAG, "setAudioBlueToothSCO " + "blueToothSCO:  " + blueToothSCO);
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.setAudioBlueToothSCO(blueToothSCO);
        }
        return 0;
    }

    @Override
    public int setAudioMode(int audioMode) {
        Trace.i(TAG, "setAudioMode: " + audioMode);
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.setMode(audioMode);
        }
        return 0;
    }

    @Override
    public boolean isBlueToothInA2DP() {
        if (mAudioDeviceManager != null) {
            return mAudioDeviceManager.isBlueToothInA2DP();
        }
        return false;
    }

    @Override
    public int setExternalAudioSource(boolean enabled, int sample_rate, int channels, int audioStreamType) {
        Trace.i(TAG, "setExternalAudioSource " + "enable: " + enabled + " sampleRate:" + sample_rate + " channel:" + channels + " type:" + audioStreamType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetExternalAudioSource(mNativeRtcEngine, enabled, sample_rate, channels, audioStreamType);

            // Only a successful call for stream type 0 changes externalAudioEnable, which controls
            // the permission check in startAudio.
            if (ret == 0 && audioStreamType == 0) {
                externalAudioEnable = enabled;
            }
        }
        return ret;
    }

    @Override
    public int pushExternalAudioFrame(byte[] buffer, int samplesPerChannel, int sampleRate, int numChannels, long syncTimestamp, int audioStreamType) {
        // Returns -1 rather than -100000 when no engine exists, and logs nothing because this runs
        // once per frame.
        int ret = -1;
        if (checkEngineInitialized()) {
            ret = nativePushExternalAudioFrame(mNativeRtcEngine, buffer, samplesPerChannel, sampleRate, numChannels, syncTimestamp, audioStreamType);
        }
        return ret;
    }

    @Override
    public int setExternalAudioRender(boolean enable, int sampleRate, int channels) {
        Trace.i(TAG, "setExternalAudioRender " + "enable: " + enable + " sampleRate:" + sampleRate + " channel:" + channels);
        int ret = -100000;
        if (checkEngineInitialized()) {
            // Cached before the native call, so even a failed native call leaves this format for
            // pullExternalAudioFrame.
            mExternalAudioSampleRate = sampleRate;
            mExternalAudioChannels = channels;
            ret = nativeSetExternalAudioRender(mNativeRtcEngine, enable, sampleRate, channels);
        }
        return ret;
    }

    @Override
    public int pullExternalAudioFrame(ByteBuffer buffer, int lengthInByte) {

        int ret = -100000;
        if (checkEngineInitialized()) {
            // Uses the cached render format; before setExternalAudioRender both values are 0.
            ret = nativePullExternalAudioFrame(mNativeRtcEngine, buffer, mExternalAudioSampleRate, mExternalAudioChannels, lengthInByte);
        }
        return ret;
    }

    @Override
    public int setAudioStreamType(int audioStreamType) {
        Trace.i(TAG, "setAudioStreamType: " + audioStreamType);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetAudioStreamType(mNativeRtcEngine, audioStreamType);
        }
        return ret;
    }

    @Override
    public int getAudioProcessingParam(RTCAudioProcessingParam param) {
        Trace.i(TAG, "getAudioProcessingParam: " + param);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeGetAudioProcessingParam(mNativeRtcEngine, param);
        }
        return ret;
    }

    @Override
    public int setVideoCompatParam(RTCVideoCompatParam param) {
        // param must be non-null: its getters run in the log line before the engine check.
        Trace.i(TAG, "setVideoCompatParam profile: " + param.getProfile() + " preset: " + param.getPreset());
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetVideoCompatParam(mNativeRtcEngine, param);
        }
        return ret;
    }

    @Override
    public int setQosCompatParam(RTCQosCompatParam param) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetQosCompatParam(mNativeRtcEngine, param);
        }
        return ret;
    }

    @Override
    public RTCCompatParam convertCompatParam(String json, boolean set) {
        if (!checkEngineInitialized()) {
            return null;
        }
        RTCCompatParam param = new RTCCompatParam();
        // A filled RTCCompatParam comes back only when native returns 0; any failure or a missing
        // engine gives null.
        int ret = nativeConvertCompatParam(mNativeRtcEngine, param, json, set);

        if (ret == 0) {
            return param;
        }

        return null;
    }

    @Override
    public int setChannelProfile(int channelProfile) {
        Trace.i(TAG, "setChannelProfile : " + channelProfile);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetChannelProfile(mNativeRtcEngine, channelProfile);
        }
        return ret;
    }

    @Override
    public int updateAudioProfile(RTCAudioProfileParam param, String configJson) {
        Trace.i(TAG, "updateAudioProfile : " + param);
        int ret = -100000;
        // The scenario is stored globally even when no engine exists, and param must be non-null.
        LavaGlobalRef.audioScenario = param.getAudioScenario();

        if (checkEngineInitialized()) {

            // The Java audio sample rate and stereo flags are updated before native sees the new
            // profile.
            updateWebRtcAudioManager(param.getAudioSamplerate(), param.isAudioUseStereoSender(), param.isAudioUseStereoReceiver());
            ret = nativeUpdateAudioProfile(mNativeRtcEngine, param, configJson);
        }


        return ret;
    }

    @Override
    public int setVideoPubMode(int mode, long roomId) {
        Trace.i(TAG, "setVideoPubMode : " + mode + " roomId: " + roomId);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetVideoPubMode(mNativeRtcEngine, mode, roomId);
        }
        return ret;
    }

    @Override
    public int setAudioOutputDevice(int outputDevice) {
        Trace.i(TAG, "setAudioOutputDevice : " + outputDevice);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetAudioOutputDevice(mNativeRtcEngine, outputDevice);
        }
        return ret;
    }

    @Override
    public EglBase.Context getEglSharedContext() {
        // Creates an unshared EGL context if none exists. Called before initialize, this context
        // is then reused and the config's shared context is not applied.
        if (mEglBase == null) {
            mEglBase = EglBase.create();
        }
        return mEglBase.getEglBaseContext();
    }
    /**
     * Builds the context on sharedContext only when none exists yet; otherwise the argument is
     * ignored.
     */
    private EglBase.Context getEglSharedContext(EglBase.Context sharedContext) {
        if (null == mEglBase) {
            mEglBase = EglBase.create(sharedContext);
        }
        return mEglBase.getEglBaseContext();
    }

    @Override
    public void setAudioDeviceObserver(ILavaRTCAudioDeviceObserver observer) {
        mAudioDeviceObserver = observer;
    }

    @Override
    public boolean isSpeakerphoneOn() {
        // Without a manager the answer is true; otherwise device 0 counts as the speakerphone.
        if (mAudioDeviceManager == null) {
            Trace.e(TAG, "isSpeakerphoneOn " + " but audio manager is null ");
            return true;
        }
        return mAudioDeviceManager.getSelectedAudioDevice() == 0;

    }

    @Override
    public int setSpeakerphoneOn(boolean enable) {

        int audioMode = AudioDeviceCompatibility.getAudioMode();
        int streamType = AudioDeviceCompatibility.getStreamType();

        if (mAudioDeviceManager == null) {
            Trace.e(TAG, "setSpeakerphoneOn true but audio manager is null ");
            return -1;
        }

        // When the compat audio mode is already MODE_IN_COMMUNICATION, neither mode nor stream
        // type changes; only the default device does.
        if (audioMode != AudioManager.MODE_IN_COMMUNICATION) {
            if (enable) {

                // Turning the speaker on restores the compat mode and its stream type.
                mAudioDeviceManager.setMode(audioMode);
                Trace.w(TAG, "setSpeakerphoneOn " + enable + " but audio mode is not MODE_IN_COMMUNICATION" +
                        " so reset audio mode to " + AudioDeviceUtils.audioModeToString(audioMode)
                        + " streamType to " + streamType);
                setAudioStreamType(streamType);

            } else {
                // Turning it off forces MODE_IN_COMMUNICATION and, unless the compat type is
                // already 0, stream type 0, which is AudioManager.STREAM_VOICE_CALL.
                mAudioDeviceManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                Trace.w(TAG, "setSpeakerphoneOn " + enable + " but audio mode is not MODE_IN_COMMUNICATION" +
                        " so change audio mode to MODE_IN_COMMUNICATION streamType to STREAM_VOICE_CALL");
                if (streamType != 0) {
                    setAudioStreamType(0);
                }
            }
        }
        // Device 0 when enabled and 2 otherwise, matching what isSpeakerphoneOn reads back. The
        // result is 0 whenever a manager exists.
        mAudioDeviceManager.setDefaultAudioDevice(enable ? 0 : 2);

        return 0;
    }

    @Override
    public void setVideoFrameFilter(IVideoFrameFilter videoFrameFilter) {
        Trace.i(TAG, "setVideoFrameFilter: " + videoFrameFilter);
        // Static filter on the capturer observer, set without an engine check.
        LavaNativeCapturerObserver.setFilter(videoFrameFilter);
    }

    @Override
    public int setAudioFrameFilter(IAudioFrameFilter audioFrameFilter) {
        Trace.i(TAG, "setAudioFrameFilter: " + audioFrameFilter);
        int ret = -100000;
        if (checkEngineInitialized()) {
            // Each call wraps the filter in a new adapter, and null clears the native observer.
            // dispose relies on that null path.
            ret = nativeSetAudioFrameObserver(mNativeRtcEngine, audioFrameFilter == null ? null
                    : new LavaAudioFrameFilterAdapter(audioFrameFilter));
        }
        return ret;
    }

    @Override
    public int setAudioProcessObserver(IAudioProcessObserver audioProcessObserver) {
        Trace.i(TAG, "setAudioProcessObserver: " + audioProcessObserver);
        int ret = -100000;
        if (checkEngineInitialized()) {
            // Same wrapping rule as the frame filter: a new adapter per call, and null to clear.
            ret = nativeSetAudioProcessObserver(mNativeRtcEngine, audioProcessObserver == null ? null
                    : new LavaAudioProcessObserverAdapter(audioProcessObserver));
        }
        return ret;
    }

    @Override
    public int setRecordingAudioFrameParameters(RTCAudioFrameRequestFormat format) {
        Trace.i(TAG, "setRecordingAudioFrameParameters: " + format);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetRecordingAudioFrameParameters(mNativeRtcEngine, format);
        }
        return ret;
    }

    @Override
    public int setPlaybackAudioFrameParameters(RTCAudioFrameRequestFormat format) {
        Trace.i(TAG, "setPlaybackAudioFrameParameters: " + format);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetPlaybackAudioFrameParameters(mNativeRtcEngine, format);
        }
        return ret;
    }

    @Override
    public int setMixedAudioFrameParameters(RTCAudioFrameRequestFormat format) {
        Trace.i(TAG, "setMixedAudioFrameParameters: " + format);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetMixedAudioFrameParameters(mNativeRtcEngine, format);
        }
        return ret;
    }

    @Override
    public int takeSnapshot(long uid, String sourceId, IVideoSnapShot callback, long roomId) {
        // Creates the proxy if absent, so a snapshot callback can be armed before frames arrive.
        // clearProxyRender and removeAllProxyRender remove the callback. Returns 0 without an
        // engine check.
        ProxyVideoRender proxyVideoRender = getProxyRender(uid, sourceId, roomId);
        Trace.i(TAG, "takeSnapshot: " + uid);
        proxyVideoRender.setSnapShotCallback(callback);
        return 0;
    }

    @Override
    public int setRemoteHighPriorityAudioStream(long uid, long roomId, boolean enable) {
        Trace.i(TAG, "setRemoteHighPriorityAudioStream, uid : " + uid + ", roomId : " + roomId + ", enable : " + enable);
        int ret = -100000;
        if (checkEngineInitialized()) {
            // Native takes enable before uid and room, unlike this method's parameter order.
            ret = nativeSetRemoteHighPriorityAudioStream(mNativeRtcEngine, enable, uid, roomId);
        }
        return ret;
    }

    @Override
    public int requestBeautyAuthorization(String appKey, String url, String platform) {
        Trace.i(TAG, "authBeautyRequest ");
        int ret = -100000;
        // The app key and url are not logged.
        if (checkEngineInitialized()) {
            ret = nativeRequestBeautyAuthorization(mNativeRtcEngine, appKey, url, platform);
        }
        return ret;
    }

    @Override
    public int initBeauty(String path) {
        Trace.i(TAG, "startBeauty: " + path);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeInitBeauty(mNativeRtcEngine, path);
        }
        return ret;
    }

    @Override
    public int stopBeauty() {
        Trace.i(TAG, "stopBeauty");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeDestroyBeauty(mNativeRtcEngine);
        }
        return ret;
    }

    @Override
    public int enableBeauty(boolean enable) {
        Trace.i(TAG, "enableBeauty");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeEnableBeauty(mNativeRtcEngine, enable);
        }
        return ret;
    }

    @Override
    public int addBeautyTemplate(String path) {
        Trace.i(TAG, "addBeautyTemplate");
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeAddBeautyTemplate(mNativeRtcEngine, path);
        }
        return ret;
    }

    @Override
    public int setBeautyEffect(int type, float value) {
        Trace.i(TAG, "setBeautyProperty type: " + type +
                " value: " + value);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetBeautyEffect(mNativeRtcEngine, type, value);
        }
        return ret;
    }

    @Override
    public int getBeautyEffectValue(int type, Float value) {
        Trace.i(TAG, "getBeautyEffectValue type: " + type +
                " value: " + value);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeGetBeautyEffectValue(mNativeRtcEngine, type, value);
        }
        return ret;
    }

    @Override
    public int addExtraTemplate(int type, String path) {
        Trace.i(TAG, "addExtraTemplate type: " + type + " path: " + path);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeAddExtraTemplate(mNativeRtcEngine, type, path);
        }
        return ret;
    }

    @Override
    public int removeExtraTemplate(int type) {
        Trace.i(TAG, "removeExtraTemplate type: " + type);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeRemoveExtraTemplate(mNativeRtcEngine, type);
        }
        return ret;
    }

    @Override
    public long createAudioMixTask(int type, String path, boolean enableSend, int sendVolume, boolean enablePlay, int playVolume, long startTimeStamp,
                                   int sendWitchAudioType, long progressInterval) {
        Trace.i(TAG, "createAudioMixTask type: " + type +
                " path: " + path + " send: " + enableSend + " sendVolume: " + sendVolume + " play: " + enablePlay + " playVolume: " + playVolume + " startTime" + startTimeStamp + ", sendType: " + sendWitchAudioType + ", interval: " + progressInterval);
        long ret = -100000L;
        if (checkEngineInitialized()) {
            ret = nativeCreateAudioMixTask(mNativeRtcEngine, type, path, enableSend, sendVolume, enablePlay, playVolume, startTimeStamp, sendWitchAudioType, progressInterval);
            // A non-negative result is a task id for the other mix methods; a negative one is an
            // error, and -100000 means no engine.
            if (ret >= 0) {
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

    @Override
    public int seekMixTask(long taskId, long timestampMs) {
        Trace.i(TAG, "seekMixTask taskId: " + taskId + " timestampMs: " + timestampMs);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSeekAudioMix(mNativeRtcEngine, taskId, timestampMs);
        }
        return ret;
    }

    @Override
    public int getMixSendVolume(long taskId) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            // Getters are not logged, unlike the matching setters; -100000 stands for no engine.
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

    @Override
    public long getMixDuration(long taskId) {
        long ret = -100000L;
        if (checkEngineInitialized()) {
            // The long getters use -100000L as their no-engine result.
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
    public int clearStats(long roomID) {

        Trace.i(TAG, "clearStats roomID: " + roomID);
        return nativeClearStats(mNativeRtcEngine, roomID);
    }

    @Override
    public int isValidByEncodeConfig(RTCVideoEncoderConfigure configure) {
        int ret = -100000;
        // A null configure gives -3 before the engine check. setResByProfileAndCropMode treats a 0
        // result from native as keeping the size.
        if (configure == null) {
            return -3;
        }
        if (checkEngineInitialized()) {
            ret = nativeIsValidByEncodeConfig(mNativeRtcEngine, configure);
        }
        return ret;
    }

    @Override
    public int switchChannel(long cid, String channelName, String sessionId, boolean needReconnect, long srcRoomID) {
        Trace.i(TAG, "switchChannel " + "cid: " + cid
                + " channelName: " + channelName
                + " sessionId: " + sessionId
                + " needReconnect: " + needReconnect
                + " srcRoomID: " + srcRoomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSwitchRoom(mNativeRtcEngine, cid, channelName, sessionId, needReconnect, srcRoomID);
        }
        return ret;
    }

    @Override
    public int switchChannelWithParam(long cid, String channelName, String sessionId, boolean needReconnect, long srcRoomID, String permissionKey, String extraInfo) {
        // The permission key and extra info go to native but stay out of the log.
        Trace.i(TAG, "switchChannel " + "cid: " + cid
                + " channelName: " + channelName
                + " sessionId: " + sessionId
                + " needReconnect: " + needReconnect
                + " srcRoomID: " + srcRoomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSwitchRoomWithParam(mNativeRtcEngine, cid, channelName, sessionId, needReconnect, srcRoomID, permissionKey, extraInfo);
        }
        return ret;
    }

    @Override
    public int adjustUserPlaybackSignalVolume(long uid, int volume, long roomID) {

        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeAdjustUserPlaybackSignalVolume(mNativeRtcEngine, uid, volume, roomID);
        }
        return ret;
    }

    @Override
    public int startAudioRecording(String filePath, int sampleRate, int quality, int position, int cycleTime) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStartAudioRecording(mNativeRtcEngine, filePath, sampleRate, quality, position, cycleTime);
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
    public int updateServerToken(String token, long roomID) {
        Trace.i(TAG, "updateServerToken roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUpdateServerToken(mNativeRtcEngine, token, roomID);
        }
        return ret;
    }

    @Override
    public int setPrivateParameter(String json, long roomID) {
        // The loopback audio methods also use this, with fixed JSON keys; the JSON is logged in
        // full.
        Trace.i(TAG, "setPrivateParameter: " + json + " roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetPrivateParameter(mNativeRtcEngine, json, roomID);
        }
        return ret;
    }

    @Override
    public int reconnectBlueTooth() {
        // Depends only on the audio device manager, not the native engine.
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.reconnectBlueTooth();
            return 0;
        }
        return -100000;
    }

    @Override
    public void dealLeaveRoom(boolean isMainChannel, long roomId) {
        // Same main-channel audio stop as leaveRoom, followed by the native final leave. It
        // returns nothing, so a missing engine shows only in the log.
        if (isMainChannel) {
            if (mAudioDeviceManager != null) {
                mAudioDeviceManager.stop();
            }
        }
        if (checkEngineInitialized()) {
            nativeFinallyLeaveRoom(mNativeRtcEngine, isMainChannel, roomId);
        }
    }

    @Override
    public int enableSuperResolution(boolean enable) {
        Trace.i(TAG, "enableSuperResolution: " + enable);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeEnableSuperResolution(mNativeRtcEngine, enable);
        }
        return ret;
    }

    @Override
    public int enableFaceEnhance(boolean enable) {
        Trace.i(TAG, "enableFaceEnhance: " + enable);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeEnableFaceEnhance(mNativeRtcEngine, enable);
        }
        return ret;
    }

    @Override
    public int startProbe(RTCLoginParam loginParam) {
        Trace.i(TAG, "startProbe : " + loginParam);

        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStartProbe(mNativeRtcEngine, loginParam);
        }
        return ret;
    }

    @Override
    public int stopProbe(long roomID) {
        Trace.i(TAG, "stopProbe  roomID: " + roomID);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeStopProbe(mNativeRtcEngine, roomID);
        }
        return ret;
    }

    @Override
    public int setDispatchProbeHandler(ILavaRtcDispatchProbeObserver observer) {
        // A null observer gives -3 before the engine check.
        if (observer == null) {
            return -3;
        }
        Trace.i(TAG, "setDispatchProbeHandler " + observer);

        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetDispatchProbeObserver(mNativeRtcEngine, observer);
        }
        return ret;
    }

    @Override
    public void netTypeChanged(boolean isNetAvailable) {
        Trace.i(TAG, "netTypeChanged , isNetAvailable : " + isNetAvailable);

        if (checkEngineInitialized()) {
            nativeNetTypeChange(mNativeRtcEngine, isNetAvailable);
        }
    }

    @Override
    public int sendSEIMsg(String seiMsg,boolean useSubStream, long roomID) {
        return nativeSendSEIMsg(mNativeRtcEngine,seiMsg,useSubStream,roomID);
    }

    @Override
    public int enableAslStream(boolean enable,long roomID) {
        return nativeEnableAslStream(mNativeRtcEngine,enable,roomID);
    }

    @Override
    public int enableVirtualBackground(boolean enabled, RTCVirtualBackgroundSource backgroundSource) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeEnableVirtualBackground(mNativeRtcEngine, enabled, backgroundSource);
        }
        return ret;
    }

    @Override
    public int setLocalVideoWatermarkConfigs(int videoType, RTCVideoWatermarkConfig config) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetLocalVideoWatermarkConfigs(mNativeRtcEngine, videoType, config);
        }
        return ret;
    }

    @Override
    public void renderMirrorChange(IVideoRender videoRender, boolean mirror) {
        // Finds the proxy the renderer is bound to through the reverse map and passes its uid,
        // source and room to native. A renderer that was never bound is ignored.
        ProxyVideoRender proxyRender = sdkRenderToProxyRenderMap.get(videoRender);
        if (proxyRender == null) {
            return;
        }

        if (checkEngineInitialized()) {
            nativeSetRenderMirror(mNativeRtcEngine, mirror, proxyRender.getUid(), proxyRender.getSourceId(), proxyRender.getCid());
        }
    }

    @Override
    public int enablePreDecodeObserver(long roomID, boolean enable) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeEnablePreDecodeObserver(mNativeRtcEngine, roomID, enable);
        }
        // The result is logged after the call, including the no-engine value.
        Trace.i(TAG, "enablePreDecodeObserver , enable:  " + enable + " , ret: " + ret);
        return ret;
    }

    @Override
    public int enableVideoEncoderQosObserver(long roomID, boolean enable) {

        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeEnableVideoEncoderQosObserver(mNativeRtcEngine, roomID, enable);
        }
        Trace.i(TAG, "enableVideoEncoderQosObserver , enable:  " + enable + " , ret: " + ret);
        return ret;
    }

    @Override
    public int pushEncodedExternalAudioFrame(byte[] data, long timeStamp, int sampleRate, int channels, int samplesPerChannel,
                                             int encodedLen, int encodedTimestamp, int payloadType, int audioType, int rmsLevel) {

        // Returns -1 when no engine exists, matching pushExternalAudioFrame.
        int ret = -1;
        if (checkEngineInitialized()) {
            ret = nativePushEncodedExternalAudioFrame(mNativeRtcEngine, data, timeStamp, sampleRate, channels,
                    samplesPerChannel, encodedLen, encodedTimestamp, payloadType, audioType, rmsLevel);

        }
        return ret;
    }

    @Override
    public int setAudioMixTaskPitch(long taskId, int pitch) {
        Trace.i(TAG, "setAudioMixTaskPitch taskId: " + taskId + " pitch: " + pitch);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetAudioMixTaskPitch(mNativeRtcEngine, taskId, pitch);
        }
        return ret;
    }

    @Override
    public int getAudioMixTaskPitch(long taskId) {
        // Returns 0 when no engine exists, unlike the -100000 used by most other getters.
        int ret = 0;
        if (checkEngineInitialized()) {
            ret = nativeGetAudioMixTaskPitch(mNativeRtcEngine, taskId);
        }
        return ret;
    }

    @Override
    public int keepPingAddress(ArrayList<RTCUrlParam> param, long taskID, long roomID) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            // Native takes taskID before the URL list, the reverse of this method's parameters.
            ret = nativeKeepPingAddress(mNativeRtcEngine, taskID, param, roomID);
        }
        return ret;
    }

    @Override
    public int addNTPOffsetFactor(long rtt, long offsetFactor) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeAddNTPOffsetFactor(mNativeRtcEngine, rtt, offsetFactor);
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

    @Override
    public Long[] getNTPOffsetFactors() {
        // Null when no engine exists; otherwise the array native returns.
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
    public int updateAslBlackLst(long roomID, long uid, int audioType, boolean removeFromBlackLst) {

        Trace.i(TAG, "updateAslBlackLst, cid：" + roomID + " , uid: " + uid + " , type: " + audioType + " , remove: " + removeFromBlackLst);
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUpdateAslBlackLst(mNativeRtcEngine, roomID, uid, audioType, removeFromBlackLst);
        }
        return ret;
    }

    @Override
    public int setAudioSubscribeOnlyBy(long roomID, long[] uidArray) {
        // Only the uid list is logged; roomID still goes to native.
        Trace.i(TAG, "setAudioSubscribeOnlyBy: " + Arrays.toString(uidArray));
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeSetAudioSubscribeOnlyBy(mNativeRtcEngine, roomID, uidArray);
        }
        return ret;
    }

    @Override
    public int updateAudioApiEngineConfig(RTCAudioSDKAPIEngineConfig sdkAPIConfig) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeUpdateAudioApiEngineConfig(mNativeRtcEngine, sdkAPIConfig);
        }
        return ret;
    }

    @Override
    public int updateNeedAudioRecordFlag(boolean needRecord) {
        int ret = -100000;
        Trace.i(TAG, "updateNeedAudioRecordFlag: " + needRecord);
        if (checkEngineInitialized()) {
            ret = nativeUpdateNeedAudioRecordFlag(mNativeRtcEngine, needRecord);
        }
        return ret;
    }

    @Override
    public int queryAudioMaxBitrate(int scenario, int profile, int audioStreamType) {
        int ret = -100000;
        if (checkEngineInitialized()) {
            ret = nativeGetCurrentAudioMaxBitrate(mNativeRtcEngine, scenario, profile, audioStreamType);
        }
        return ret;
    }

    @Override
    public void onAudioDeviceChanged(int selectedAudioDevice, Set<Integer> availableAudioDevices, boolean hasExternalMic) {
        // Audio manager events reach the observer set by setAudioDeviceObserver.
        // releaseAudioManager clears it, so none reach the app after dispose.
        if (mAudioDeviceObserver != null) {
            mAudioDeviceObserver.onAudioDeviceChanged(
                    selectedAudioDevice, availableAudioDevices, hasExternalMic);
        }
    }

    @Override
    public void onVolumeChange(int volume, int maxVolume) {
        if (mAudioDeviceObserver != null) {
            mAudioDeviceObserver.onVolumeChange(volume, maxVolume);
        }
    }

    @Override
    public void onAudioModeChange(int mode) {
        if (mAudioDeviceObserver != null) {
            mAudioDeviceObserver.onAudioModeChange(mode);
        }
    }

    /***************** CameraEventsHandler ***************/

    @Override
    public void onCameraError(String errorDescription, int deviceErrorType) {
        // Each camera event maps to a fixed stage value under video-default. Only onCameraError
        // passes the device error type; the others pass 0.
        Trace.e(TAG, "onCameraError: " + errorDescription);
        if (mSink != null) {
            mSink.onVideoDeviceStageChange("video-default", 1, 5, deviceErrorType);
        }
    }

    @Override
    public void onCameraDisconnected() {
        Trace.e(TAG, "onCameraDisconnected");
        if (mSink != null) {
            mSink.onVideoDeviceStageChange("video-default", 1, 3, 0);
        }
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
        Trace.e(TAG, "onCameraFreezed: " + errorDescription);
        if (mSink != null) {
            mSink.onVideoDeviceStageChange("video-default", 1, 4, 0);
        }
    }

    @Override
    public void onCameraOpening(String cameraName) {
        // Logged only; no sink event is sent.
        Trace.i(TAG, "onCameraOpening: " + cameraName);
    }

    @Override
    public void onFirstFrameAvailable() {
        Trace.i(TAG, "onCameraFirstFrameAvailable");
        if (mSink != null) {
            mSink.onVideoDeviceStageChange("video-default", 1, 1, 0);
        }
    }

    @Override
    public void onCameraClosed() {
        Trace.i(TAG, "onCameraClosed");
        if (mSink != null) {
            mSink.onVideoDeviceStageChange("video-default", 1, 2, 0);
        }
    }

    /*****************AudioRecord Callback ***************/
    @Override
    public void onWebRtcAudioRecordInitError(String errorMessage) {
        // Each record failure reports a state change first and then an error with its own code.
        // Record callbacks pass 1 as the device argument, and track callbacks below pass 2.
        Trace.e(TAG, "onAudioRecordInitError: " + errorMessage);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 1, 3);
            mSink.onAudioDeviceErr("audio-default", 1, 11, 41012, errorMessage);
        }
    }

    @Override
    public void onWebRtcAudioRecordStartError(WebRtcAudioRecord.AudioRecordStartErrorCode audioRecordStartErrorCode, String errorMessage) {
        Trace.e(TAG, "onAudioRecordStartError: " + errorMessage + " errorCode: " + audioRecordStartErrorCode);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 1, 4);
            mSink.onAudioDeviceErr("audio-default", 1, 11, 41013, errorMessage);
        }
    }

    @Override
    public void onWebRtcAudioRecordError(String errorMessage) {
        Trace.e(TAG, "onAudioRecordError: " + errorMessage);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 1, 5);
            mSink.onAudioDeviceErr("audio-default", 1, 11, 41014, errorMessage);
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

    /*****************AudioTrack Callback ***************/
    @Override
    public void onWebRtcAudioTrackInitError(String errorMessage) {
        // Track failures follow the record pattern, with 2 as the device argument and their own
        // error codes.
        Trace.e(TAG, "onAudioTrackInitError: " + errorMessage);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 2, 3);
            mSink.onAudioDeviceErr("audio-default", 2, 11, 41081, errorMessage);
        }
    }

    @Override
    public void onWebRtcAudioTrackStartError(WebRtcAudioTrack.AudioTrackStartErrorCode audioTrackStartErrorCode, String errorMessage) {
        Trace.e(TAG, "onAudioTrackStartError: " + errorMessage + " errorCode: " + audioTrackStartErrorCode);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 2, 4);
            mSink.onAudioDeviceErr("audio-default", 2, 11, 41082, errorMessage);
        }
    }

    @Override
    public void onWebRtcAudioTrackError(String errorMessage) {
        Trace.e(TAG, "onAudioTrackError: " + errorMessage);
        if (mSink != null) {
            mSink.onAudioDeviceStateChange("audio-default", 2, 5);
            mSink.onAudioDeviceErr("audio-default", 2, 11, 41083, errorMessage);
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

    /***************** init *****/

    private void createTrace(String file, int level) {
        // The log file path is created before the trace opens its file, and the config level is
        // mapped to a trace filter first. The flag set at the end makes dispose return this trace.
        FileUtil.createFilePath(null, file);
        Trace.CreateTrace();
        Trace.setTraceFilter(Trace.LavaLevelToTraceLevel(level));
        Trace.setTraceFile(file, false);
        mIsTraceCreated = true;
    }

    private boolean checkEngineInitialized() {
        // Logs an error on each failure, so calls on a disposed or uncreated engine show in the
        // trace.
        if (mNativeRtcEngine == 0) {
            Trace.e(TAG, "lavaRtc engine not created");
            return false;
        }
        return true;
    }

    private ProxyVideoRender getProxyRender(long uid, String sourceId, long cid) {
        Trace.i("Mock", "uid : " + uid + ", sourceId : " + sourceId + "cid :" + cid);
        ProxyVideoRender proxyVideoRender;
        // The lock makes lookup-and-create atomic, so two threads asking for the same (cid, uid,
        // sourceId) get one proxy.
        synchronized (createProxyRenderLock) {
            LongSparseArray<HashMap<String, ProxyVideoRender>> renderArray = mRenderSparseArray.get(cid);
            if (renderArray == null) {
                renderArray = new LongSparseArray<HashMap<String, ProxyVideoRender>>();
                mRenderSparseArray.put(cid, renderArray);
            }
            HashMap<String, ProxyVideoRender> renderMap = renderArray.get(uid);
            if (renderMap == null) {
                renderMap = new HashMap<String, ProxyVideoRender>();
                renderArray.put(uid, renderMap);
            }
            proxyVideoRender = renderMap.get(sourceId);
            if (proxyVideoRender == null) {
                proxyVideoRender = new ProxyVideoRender();
                renderMap.put(sourceId, proxyVideoRender);
            }
        }
        // Identity fields are written on every call, outside the lock. The values always equal the
        // keys used to find the proxy, so repeated writes change nothing.
        proxyVideoRender.setUid(uid);
        proxyVideoRender.setSourceId(sourceId);
        proxyVideoRender.setCid(cid);
        return proxyVideoRender;
    }

    /**
     * Without remove, the proxy stays for reuse and only loses its renderer and snapshot callback.
     * With remove, the source entry goes, and the user level goes too once empty; the room level
     * is kept.
     */
    private void clearProxyRender(long uid, String sourceId, long cid, boolean remove) {

        LongSparseArray<HashMap<String, ProxyVideoRender>> renderArray = mRenderSparseArray.get(cid);
        if (renderArray == null) {
            return;
        }
        HashMap<String, ProxyVideoRender> renderMap = renderArray.get(uid);
        if (renderMap == null) {
            return;
        }
        ProxyVideoRender proxyVideoRender = renderMap.get(sourceId);
        if (proxyVideoRender == null) {
            return;
        }
        proxyVideoRender.setTarget(null);
        proxyVideoRender.setSnapShotCallback(null);
        if (remove) {
            renderMap.remove(sourceId);
            if (renderMap.isEmpty()) {
                renderArray.remove(uid);
            }
        }
    }

    /**
     * Detaches every proxy before dropping the whole table, so no proxy still points at an app
     * renderer or snapshot callback.
     */
    private void removeAllProxyRender() {
        int len = mRenderSparseArray.size();
        for (int i = 0; i < len; i++) {
            LongSparseArray<HashMap<String, ProxyVideoRender>> renderArray = mRenderSparseArray.valueAt(i);
            if (renderArray != null) {
                for (int j = 0; j < renderArray.size(); j++) {
                    HashMap<String, ProxyVideoRender> renderMap = renderArray.valueAt(j);
                    if (renderMap != null) {
                        Collection<ProxyVideoRender> proxyVideoRenders = renderMap.values();
                        for (ProxyVideoRender proxyVideoRender : proxyVideoRenders) {
                            proxyVideoRender.setTarget(null);
                            proxyVideoRender.setSnapShotCallback(null);
                        }
                    }
                }
            }
        }
        mRenderSparseArray.clear();
    }

    /**
     * Binds render to the proxy for (cid, uid, sourceId) and keeps one reverse-map entry per
     * proxy. Example: setting view B where A was bound removes A→proxy and adds B→proxy; null only
     * removes A.
     */
    private void targetProxyRender(long uid, String sourceId, IVideoRender render, long cid) {
        ProxyVideoRender proxyVideoRender = getProxyRender(uid, sourceId, cid);
        proxyVideoRender.setTarget(render);
        //clear bind first
        IVideoRender bindIVideoRender = null;
        // Linear scan of the reverse map; its size is the number of bound renderers.
        Set<Map.Entry<IVideoRender, ProxyVideoRender>> entrySet = sdkRenderToProxyRenderMap.entrySet();
        for (Map.Entry<IVideoRender, ProxyVideoRender> entry : entrySet) {
            if (entry.getValue() == proxyVideoRender) {
                bindIVideoRender = entry.getKey();
                break;
            }
        }
        if (bindIVideoRender != null) {
            sdkRenderToProxyRenderMap.remove(bindIVideoRender);
        }
        if (render != null) {
            sdkRenderToProxyRenderMap.put(render, proxyVideoRender);
        }

    }

    /***************** audio ****/
    private void releaseAudioManager() {
        // The observer is cleared first so that stopping the manager does not relay events to the
        // app.
        mAudioDeviceObserver = null;
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.stop();
            mAudioDeviceManager = null;
        }
    }

    /***************** observer ****/
    private void releaseObservers() {
        // Needs a live engine handle to clear the native audio frame observer, which is why
        // dispose calls this before nativeDispose.
        setAudioFrameFilter(null);
        LavaNativeCapturerObserver.setCaptureFormatConvert(false);
    }

    private void setFpsCompat(String fpsCompat) {
        this.fpsCompat = fpsCompat;
    }

    private void setFpsByCompat(RTCVideoEncoderConfigure encoderConfigure, String fpsCompat) {
        // 使用 Compat fps
        if (encoderConfigure == null || fpsCompat == null) {
            return;
        }

        int fps = VideoCompatHelper.findBestFpsForCapturer(fpsCompat, encoderConfigure.getWidth(), encoderConfigure.getHeight());
        if (fps > 0) {
            encoderConfigure.setMinFrameRate(fps);
            encoderConfigure.setFramerate(fps);
            Trace.i(TAG, "setFpsByCompat:" + fps);
        }
    }

    /********************* audio **********/

    private void setAudioProfile(RTCEngineConfig config) {
        // Compat audio source, stream type and mode are stored first; setSpeakerphoneOn later
        // reads the mode and stream type back.
        AudioDeviceCompatibility.updateCompat(config.getAudioSource(), config.getAudioStreamType(), config.getAudioModeType());

        updateWebRtcAudioManager(config.getAudioEncodeSamplerate(), config.isAudioUseStereoSender(), config.isAudioUseStereoReceiver());
    }

    /**
     * Maps the sample-rate code to Hz: 2 gives 48000, while 0, 1 and any other value give 16000.
     * The stereo flags go to the send and receive sides independently.
     */
    private void updateWebRtcAudioManager(int encodeSampleRate, boolean stereoSender, boolean stereoReceiver) {
        //set audio profile
        int sampleRateHz = 16000;
        switch (encodeSampleRate) {
            case 2:
                sampleRateHz = 48000;
                break;
            case 0:
            case 1:
            default:
                break;
        }
        WebRtcAudioUtils.setDefaultSampleRateHz(sampleRateHz);
        WebRtcAudioManager.setStereoInput(stereoSender);
        WebRtcAudioManager.setStereoOutput(stereoReceiver);

    }

    /**************** webrtc java log ****/
    private void enableWebrtcJavaLog() {
        // Routes the Java logging into Trace. Sensitive, verbose and info go to info, warnings and
        // errors to their own levels, and anything else to debug. LS_INFO is passed as the minimum
        // severity.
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
                    break;
            }
        }, Logging.Severity.LS_INFO);

    }

    private void disableWebrtcJavaLog() {
        // Removes the injected logger so Logging output stops reaching Trace after dispose.
        Logging.deleteInjectedLoggable();
    }

    private int findClosestProfile(int quality) {

        // pixel counts of 120p, 240p, 480p, 720p and 1080p
        int[] array = new int[]{
                14400,
                57600,
                230400,
                921600,
                2457600
        };


        int profile = 4;
        for (int i = 0; i < array.length; i++) {

            if (array[i] > quality) {
                if (i != 0) {
                    int diff = Math.abs(array[i] - quality);
                    int diffPre = Math.abs(array[i - 1] - quality);

                    if (diff > diffPre) {
                        profile = i - 1;
                    } else {
                        profile = i;
                    }
                } else {
                    profile = i;
                }
                break;
            }

        }
        return profile;
    }

    private void checkNativeLibrary() {

        // Throws Error on a mismatch, which catch (Exception) blocks do not catch. Success only
        // logs.
        int javaVersion = ILavaRtcEngine.versionCode();
        int libVersion = NativeVersion.buildVersionCode();
        if (javaVersion == libVersion) {
            Log.d(TAG, "check nrtc_sdk.so ok");
        }else{
            throw new Error("native lib version wrong!!!");

        }

    }

    /**
     * native method
     */
    private native long nativeCreate(Context context, RTCEngineConfig engineConfig, ILavaRTCEngineSink sink);

    /**
     * dispose calls this once per created handle and zeroes the field right after.
     */
    private native int nativeDispose(long nativePtr);

    /**
     * The stats observer and report callback are handed to native here and are not stored on the
     * Java side.
     */
    private native int nativeCreateChannel(long nativeLavaRtcEngine, RTCChannelConfig channelConfig,
                                           long roomID, ILavaRTCStatsObserver statsObserver, ILavaRTCStatsReportCallback reportCallback);

    private native int nativeDestroyChannel(long nativeLavaRtcEngine, long roomID);

    private native int nativeUpdatePermissionKey(long nativeLavaRtcEngine, String key, long roomID);

    private native int nativeJoinRoom(long nativeLavaRtcEngine, RTCLoginParam loginParam);

    private native int nativeChangeUserRole(long nativeLavaRtcEngine, int role, long roomID);

    private native int nativeLeaveRoom(long nativeLavaRtcEngine, int reason, long roomID);

    private native int nativeStartMediaRelay(long nativeLavaRtcEngine, ArrayList<RTCMediaRelayParam> param, long roomID);

    private native int nativeUpdateMediaRelay(long nativeLavaRtcEngine, ArrayList<RTCMediaRelayParam> param, long roomID);

    private native int nativeStopMediaRelay(long nativeLavaRtcEngine, long roomID);

    private native int nativeRestartChannelMediaRelay(long nativeLavaRtcEngine, long roomID);

    private native int nativeReconnect(long nativeLavaRtcEngine, long roomID);


    private native int nativeStartAudio(long nativeLavaRtcEngine, long roomID, int streamType, int audioStreamActionType, boolean enablePub);

    private native int nativeEnablePublishAudio(long nativeLavaRtcEngine, long roomID, boolean enable, int audioStreamActionType);

    private native int nativeStopAudio(long nativeLavaRtcEngine, long roomID, int streamType, int audioStreamActionType);

    private native int nativeSubscribeAudio(long nativeLavaRtcEngine, long userId, long roomID, int streamType);

    private native int nativeUnsubscribeAudio(long nativeLavaRtcEngine, long userId, long roomID, int streamType);

    /**
     * renderSink is the ProxyVideoRender from getProxyRender. The same object is passed for a
     * given (room, user, source) on each start while renderers change.
     */
    private native int nativeStartVideo(long nativeLavaRtcEngine, VideoSink renderSink, boolean frontCamera,
                                        long roomID, boolean muteFlag, int streamType, boolean enableBeforeJoin);

    private native int nativeSetVideoConfig(long nativeLavaRtcEngine, RTCVideoEncoderConfigure configure, long roomID, int streamType);

    private native int nativeSetVideoCorrectionConfig(long nativeLavaRtcEngine, RTCVideoCorrectionConfiguration configure);
    private native int nativeEnableVirtualBackground(long nativeLavaRtcEngine, boolean enabled, RTCVirtualBackgroundSource backgroundSource);

    private native int nativeStopVideo(long nativeLavaRtcEngine, long roomID, int streamType);

    private native int nativeSubscribeVideo(long nativeLavaRtcEngine, VideoSink renderSink,
                                            long userId, int videoProfile, String sourceId, long roomID);

    private native int nativeUnsubscribeVideo(long nativeLavaRtcEngine, long userId, String sourceId, long roomID);

    private native int nativeMuteAudio(long nativeLavaRtcEngine, long roomID, int streamType);

    private native int nativeUnMuteAudio(long nativeLavaRtcEngine, long roomID, int streamType);

    private native int nativeMuteVideo(long nativeLavaRtcEngine, long roomID, int streamType);

    private native int nativeUnMuteVideo(long nativeLavaRtcEngine, long roomID, int streamType);

    private native int nativeEnableLoopback(long nativeLavaRtcEngine, boolean enable, VideoSink renderSink);

    private native int nativeStartAudioDump(long nativeLavaRtcEngine, String filepath, long maxFileSize, int dumpType);

    private native int nativeStopAudioDump(long nativeLavaRtcEngine);

    private native int nativeSetLocalVoiceChangerPreset(long nativeLavaRtcEngine, int type);

    private native int nativeSetVoiceBeautifierPreset(long nativeLavaRtcEngine, int type);

    private native int nativeSetLocalVoicePitch(long nativeLavaRtcEngine, double pitch);

    private native int nativeSetLocalVoiceEqualizations(long nativeLavaRtcEngine, int[] bandGain);

    private native int nativeSetLocalVoiceReverb(long nativeLavaRtcEngine, float wet, float dry, float damp, float roomSize, float decayTime, float preDelay);

    private native int nativeSetVideoDump(long nativeLavaRtcEngine, String type, int mode, long maxFileSize, int yuvInterval);

    private native int nativeMuteRemoteAudio(long nativeLavaRtcEngine, long userId, long roomID);

    private native int nativeUnMuteRemoteAudio(long nativeLavaRtcEngine, long userId, long roomID);

    private native int nativeMuteRemoteVideo(long nativeLavaRtcEngine, long userId, String sourceId, long roomID);

    private native int nativeUnMuteRemoteVideo(long nativeLavaRtcEngine, long userId, String sourceId, long roomID);


    private native int nativeStartScreenCast(long nativeLavaRtcEngine, VideoSink renderSink, RTCVideoEncoderConfigure configure,
                                             Intent intent, MediaProjection.Callback callback, long roomID);

    private native int nativeStopScreenCast(long nativeLavaRtcEngine, long roomID);


    private native int nativeStartProbe(long nativeLavaRtcEngine, RTCLoginParam loginParam);

    private native int nativeStopProbe(long nativeLavaRtcEngine, long roomID);

    private native int nativeSetRemoteHighPriorityAudioStream(long nativeLavaRtcEngine, boolean enable, long uid, long roomId);

    private native int nativeEnableAslStream(long nativeLavaRtcEngine, boolean enable,long roomID);

    private native int nativeSetLoopBackAudioStatus(long nativeLavaRtcEngine, boolean enable,long roomID);

    private native int nativeSetLocalVideoWatermarkConfigs(long nativeLavaRtcEngine,int videoType, RTCVideoWatermarkConfig config);

    /**
     * local video source management
     */
    private native int nativeStartPreview(long nativeLavaRtcEngine, VideoSink renderSink, boolean frontCamera, int streamType);

    private native int nativeStopPreview(long nativeLavaRtcEngine, int streamType);

    private native int nativeSwitchCamera(long nativeLavaRtcEngine, int streamType);

    /**
     * Returned as Object; getCamera casts it to CameraVideoCapturer.
     */
    private native Object nativeGetCamera(long nativeLavaRtcEngine);

    /**
     * audio management
     */
    private native int nativeSetPlayoutDeviceMute(long nativeLavaRtcEngine, boolean enable);

    private native int nativeEnableAudioVolumeIndication(long nativeLavaRtcEngine, boolean enable, int Interval, boolean enableVad);

    private native int nativeSetRecordDeviceMute(long nativeLavaRtcEngine, boolean enable);

    private native int nativeSetRecordSignalVolume(long nativeLavaRtcEngine, int volume);

    private native int nativeSetPlayoutSignalVolume(long nativeLavaRtcEngine, int volume);

    /**
     * server management
     */
    private native int nativeUpdateServerURL(long nativeLavaRtcEngine, RTCServerParam serverParam, long roomId);

    private native int nativeUpdateIceServerURLs(long nativeLavaRtcEngine, RTCIceServerParam iceServerParam, long roomId);

    private native int nativeUpdateSocksProxy(long nativeLavaRtcEngine, RTCSocksProxyOptions proxyOptions, long roomId);

    private native int nativeSetStatsInterval(long nativeLavaRtcEngine, int interval, long roomId);

    private native int nativeSetLogStatsFrequency(long nativeLavaRtcEngine, int frequency, long roomId);

    private native int nativeSetRecordParam(long nativeLavaRtcEngine, RTCRecordParam param, long roomId);

    private native int nativeSetASLModeOn(long nativeLavaRtcEngine, boolean on, long roomId);

    private native int nativeSetVideoCropMode(long nativeLavaRtcEngine, int mode);

    private native int nativeSetVideoColorFormat(long nativeLavaRtcEngine, int color_format);

    private native int nativeSetVideoPubMode(long nativeLavaRtcEngine, int mode, long roomId);

    private native int nativeSetAudioOutputDevice(long nativeLavaRtcEngine, int outputDevice);

    private native int nativeSetEncrypt(long nativeLavaRtcEngine, boolean enable, long roomId);

    private native int nativeSetLiveStreamEnable(long nativeLavaRtcEngine, boolean enable, long roomId);

    /**
     * Receives a LavaAudioFrameFilterAdapter or null.
     */
    private native int nativeSetAudioFrameObserver(long nativeLavaRtcEngine, ILavaRTCAudioFrameObserver observer);

    private native int nativeSetAudioProcessObserver(long nativeLavaRtcEngine, ILavaAudioProcessObserver observer);

    private native int nativeSetRecordingAudioFrameParameters(long nativeLavaRtcEngine, RTCAudioFrameRequestFormat format);

    private native int nativeSetPlaybackAudioFrameParameters(long nativeLavaRtcEngine, RTCAudioFrameRequestFormat format);

    private native int nativeSetMixedAudioFrameParameters(long nativeLavaRtcEngine, RTCAudioFrameRequestFormat format);

    private native int nativeSetAudioStreamType(long nativeLavaRtcEngine, int audioStreamType);

    private native int nativeGetAudioProcessingParam(long nativeLavaRtcEngine, RTCAudioProcessingParam param);

    private native int nativeSetVideoCompatParam(long nativeLavaRtcEngine, RTCVideoCompatParam param);

    private native int nativeSetQosCompatParam(long nativeLavaRtcEngine, RTCQosCompatParam param);

    /**
     * Fills param in place; convertCompatParam accepts the result only when this returns 0.
     */
    private native int nativeConvertCompatParam(long nativeLavaRtcEngine, RTCCompatParam param, String compatJson, boolean set);

    private native int nativeSetChannelProfile(long nativeLavaRtcEngine, int channelProfile);

    private native int nativeUpdateAudioProfile(long nativeLavaRtcEngine, RTCAudioProfileParam param, String configJson);

    private native int nativeSendSEIMsg(long nativeLavaRtcEngine, String seiMsg,boolean useSubStream, long roomID);

    private native int nativeEnableSuperResolution(long nativeLavaRtcEngine, boolean enable);

    private native int nativeEnableFaceEnhance(long nativeLavaRtcEngine, boolean enable);

    private native int nativeSetPrivateParameter(long nativeLavaRtcEngine, String json, long roomID);

    private native int nativeSetDispatchProbeObserver(long nativeLavaRtcEngine, ILavaRtcDispatchProbeObserver observer);

    private native void nativeNetTypeChange(long nativeLavaRtcEngine, boolean netAvailable);

    private native int nativeKeepPingAddress(long nativeLavaRtcEngine, long taskID,ArrayList<RTCUrlParam> param,long roomID);

    /**
     * Returns a task id, or a negative value on failure.
     */
    private native long nativeCreateAudioMixTask(long nativeLavaRtcEngine, int type, String path, boolean enableSend, int sendVolume, boolean enablePlay, int playVolume, long startTimeStamp, int sendWitchAudioType, long progressInterval);

    private native int nativeAddAudioMixTask(long nativeLavaRtcEngine, long taskId);

    private native int nativeRemoveAudioMixTask(long nativeLavaRtcEngine, long taskId);

    private native int nativeRemoveAudioMixTaskAll(long nativeLavaRtcEngine);

    private native int nativePauseAudioMix(long nativeLavaRtcEngine, long taskId);

    private native int nativeResumeAudioMix(long nativeLavaRtcEngine, long taskId);

    private native int nativeSeekAudioMix(long nativeLavaRtcEngine, long taskId, long timestampMs);

    private native int nativeGetTransportVolume(long nativeLavaRtcEngine, long taskId);

    private native int nativeSetTransportVolume(long nativeLavaRtcEngine, long taskId, int volume);

    private native int nativeGetLoopbackVolume(long nativeLavaRtcEngine, long taskId);

    private native int nativeSetLoopbackVolume(long nativeLavaRtcEngine, long taskId, int volume);

    private native long nativeGetAudioMixDuration(long nativeLavaRtcEngine, long taskId);

    private native long nativeGetAudioMixCurrentTimestamp(long nativeLavaRtcEngine, long taskId);

    /**
     * A 0 result makes setResByProfileAndCropMode keep the configured size.
     */
    private native int nativeIsValidByEncodeConfig(long nativeLavaRtcEngine,RTCVideoEncoderConfigure configure);

    private native int nativeAddNTPOffsetFactor(long nativeLavaRtcEngine,long rtt, long offset);

    private native long nativeGetNTPOffset(long nativeLavaRtcEngine);

    private native Long[] nativeGetNTPOffsetFactors(long nativeLavaRtcEngine);

    private native Long[] nativeGetRttFactors(long nativeLavaRtcEngine);


    private native int nativeSetExternalAudioSource(long nativeLavaRtcEngine, boolean enabled, int sampleRate, int channels, int audioStreamType);

    /**
     * numOfFrames receives the samplesPerChannel value from pushExternalAudioFrame.
     */
    private native int nativePushExternalAudioFrame(long nativeLavaRtcEngine, byte[] buffer, int numOfFrames, int sampleRate, int numChannels, long syncTimestamp, int audioStreamType);

    private native int nativeSetExternalAudioRender(long nativeLavaRtcEngine, boolean enable, int sampleRate, int channels);

    /**
     * sampleRate and channels come from the cached external render format.
     */
    private native int nativePullExternalAudioFrame(long nativeLavaRtcEngine, ByteBuffer buffer, int sampleRate, int channels, int lengthInByte);

    private native int nativeSwitchRoom(long nativeLavaRtcEngine, long cid, String channelName, String sessionId, boolean needReconnect, long srcRoomID);

    private native int nativeSwitchRoomWithParam(long nativeLavaRtcEngine, long cid, String channelName, String sessionId, boolean needReconnect, long srcRoomID, String permissionKey, String extraInfo);

    private native int nativeStartAudioRecording(long nativeLavaRtcEngine, String filePath, int sampleRate, int quality, int position, int cycleTime);

    private native int nativeStopAudioRecording(long nativeLavaRtcEngine);

    private native int nativeAdjustUserPlaybackSignalVolume(long nativeLavaRtcEngine, long uid, int volume, long roomID);

    private native int nativeUpdateServerToken(long nativeLavaRtcEngine, String token, long roomID);


    private native int nativeClearStats(long nativeLavaRtcEngine, long roomID);


    private native int nativeUpdateAslBlackLst(long nativeLavaRtcEngine,long roomID, long uid, int audioType, boolean removeFromBlackLst);

    private native int nativeSetAudioSubscribeOnlyBy(long nativeLavaRtcEngine,long roomID, long[] uidArray);

    private native int nativeUpdateAudioApiEngineConfig(long nativeLavaRtcEngine,RTCAudioSDKAPIEngineConfig sdkAPIConfig);

    private native int nativeUpdateNeedAudioRecordFlag(long nativeLavaRtcEngine,boolean needRecord);

    private native int nativeGetCurrentAudioMaxBitrate(long nativeLavaRtcEngine,int scenario, int profile, int type);

    /**
     * Called by dealLeaveRoom after the main channel's audio manager has been stopped.
     */
    private native int nativeFinallyLeaveRoom(long nativeLavaRtcEngine,boolean isMainChannel, long roomId);

    /**
     * Static natives take no engine handle, so they do not depend on initialize.
     */
    public native static String nativeGetSha1Digest(String value);

    public native static String nativeGetRTCCompatDefaultConfigParams();

    private native int nativeInitBeauty(long nativeLavaRtcEngine, String path);

    private native int nativeDestroyBeauty(long nativeLavaRtcEngine);

    private native int nativeEnableBeauty(long nativeLavaRtcEngine, boolean enable);

    private native int nativeAddBeautyTemplate(long nativeLavaRtcEngine, String path);

    private native int nativeSetBeautyEffect(long nativeLavaRtcEngine, int type, float val);

    private native int nativeGetBeautyEffectValue(long nativeLavaRtcEngine, int type, Float value);

    private native int nativeAddExtraTemplate(long nativeLavaRtcEngine, int type, String path);

    private native int nativeRemoveExtraTemplate(long nativeLavaRtcEngine, int type);

    private native int nativeRequestBeautyAuthorization(long nativeLavaRtcEngine, String key, String url, String channel_id);

    /**
     * uid, sourceId and cid come from the proxy that renderMirrorChange finds.
     */
    private native int nativeSetRenderMirror(long nativeLavaRtcEngine, boolean mirror, long uid, String sourceId, long cid);

    private native int nativeEnablePreDecodeObserver(long nativeLavaRtcEngine, long roomID, boolean enable);

    private native int nativeEnableVideoEncoderQosObserver(long nativeLavaRtcEngine, long roomID, boolean enable);

    private native int nativePushEncodedExternalAudioFrame(long nativeLavaRtcEngine, byte[] data, long timeStamp,
                                                           int sampleRate, int channels, int samplesPerChannel, int encodedLen, int encodedTimestamp,
                                                           int payloadType, int audioType, int rmsLevel);

    private native int nativeGetAudioMixTaskPitch(long nativeLavaRtcEngine, long taskId);

    private native int nativeSetAudioMixTaskPitch(long nativeLavaRtcEngine, long taskId, int pitch);

    /**
     * The HttpDns and Http3 entry points are static and independent of the engine handle.
     */
    public static native boolean nativeInitHttpDns(HttpDnsConfig config);

    public static native boolean nativeHttpDnsRequest(HttpDnsRequest request);

    public static native void nativeDestroyHttpDns();

    public static native void nativeHttp3Request(Http3Request request, byte[] headerBlock, int channelId);

    public static native boolean nativeIsIPV6(String ip);

}
