/*
 * Implements part of an RTC engine facade: camera focus, speakerphone and audio-focus settings,
 * audio dump, local voice effects, screen-share sub-stream canvases and capture, remote sub-stream
 * subscription, and external video input. Many public methods share one shape: log the call, start
 * from the code 30005, act only when mRtcEngine is set, pass the engine's result through
 * engineCodeToRtcCode, and report the outcome and arguments via PluginManager.reportApiEvent.
 * Per-stream state lives in RtcUserInfo.VideoInfo records fetched by getVideoInfo under the keys
 * "video-default" and "screen-share-default", for the local user (mUserSelf) or a remote uid
 * (mUserSparseArray). External-capture fields are read and written under mExternalLock.
 */
package com.netease.lava.nertc.impl;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.LavaYuvHelper;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.nertc.impl.video.RtcVideoFrame;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.EglBase14;
import com.netease.lava.webrtc.HardwareVideoEncoder;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.RendererCommon;
import com.netease.lava.webrtc.TextureBufferImpl;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.YuvConverter;
import com.netease.lava.webrtc.YuvHelper;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Receives engine, stats, audio-device, network and camera area-focus callbacks, so the same
 * instance can be handed to the camera as its focus callback in setCameraFocusPosition.
 */
public class NERtcImpl extends NERtcEx
        implements ILavaRTCEngineSink, ILavaRTCStatsObserver,  ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback,
        ILavaRTCStatsReportCallback {

    /**
     * Engine handle; nearly every method returns its failure code or false early when this is
     * null.
     */
    private ILavaRtcEngine mRtcEngine;

    private RtcUserInfo mUserSelf = new RtcUserInfo();

    /**
     * Remote users keyed by uid; subscribeRemoteSubStreamVideo looks users up here and answers
     * 30105 when the uid is absent.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();

    /**
     * Engine state number, volatile so that reads from callback threads see the latest write; the
     * methods here compare it against 1, 3 and 5.
     */
    private volatile int mStatus = 1;

    /**
     * Holds focus coordinates set while local video is not started, created lazily on first use.
     */
    private RtcCameraParam mCameraParam;

    private boolean mFrontCamera = true;
    private boolean mLocalFrontPreviewMirror = true;

    private boolean mCalledAudioDump = false;
    private String mDumpPath;

    /**
     * Volatile flag read by startScreenCapture; when set, the capture request is cached rather
     * than started.
     */
    private volatile boolean mFailOverLeave = false;

    /**
     * Guards the external capturer, its format flag and its I420 buffer across
     * setExternalVideoSource and pushExternalVideoFrame.
     */
    private final Object mExternalLock = new Object();
    private boolean mIsExternalVideoSource;
    /**
     * False until the first pushed frame has set the capturer format to that frame's real size;
     * reset whenever a capturer is created or released.
     */
    private boolean mIsExternalVideoSourceSetFormat = false;
    private IVideoCapturer mExternalCapturer;
    private Handler mEglHandler;
    private EglBase mEglBase;
    /**
     * Reused I420 output for NV21/RGBA frames, reallocated only when width*height*3/2 changes.
     */
    private byte[] mExternalI420Buffer;

    /**
     * One gain per equalizer band, indices 0 to 9; the whole array is sent to the engine on every
     * change, so earlier band settings persist.
     */
    private int[] voiceBandGains = new int[10];
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();
    
    private YuvConverter yuvConverter;
    /**
     * Direct buffer reused for I420 copies of texture frames, reallocated when the frame's byte
     * size changes.
     */
    private ByteBuffer byteBuffer;

    /**
     * 当前相机是否支持人工聚焦
     *
     * @return true:支持；false:不支持
     */
    @Override
    public boolean isCameraFocusSupported() {
        // Counted before any check, so failed calls are counted too.
        ApiCounter.addCount(ApiCounter.INDEX_isCameraFocusSupported);
        if (mRtcEngine != null) {
            try {
                // Focus support is queried only while the status is 1 or 3 and the engine has a
                // camera; every other case, including an exception, falls through to the false
                // return.
                if (mStatus == 1
                        || mStatus == 3) {
                    if (mRtcEngine.getCamera() != null) {
                        boolean ret = mRtcEngine.getCamera().isCameraFocusSupported();
                        Trace.i("NERtcImpl", "isCameraFocusSupported: " + ret);
                        return ret;
                    }
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraFocusSupported failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "call isCameraFocusSupported failed,camera not started ");
        return false;
    }

    /**
     * 人工聚焦
     *
     * @param x 中心点 x 参数
     * @param y 中心点 y 参数
     * @return 是否操作成功
     */
    @Override
    public int setCameraFocusPosition(float x, float y) {
        Trace.i("NERtcImpl", "setCameraFocusPosition: " + x + "," + y);
        // Stays 30005 when there is no engine or no camera, becomes 0 once the camera accepts the
        // call, and -1 if any camera call throws.
        int ret = 30005;
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1
                        || mStatus == 3)
                        && mRtcEngine.getCamera() != null) {
                    ret = 0;
                    // Registers this object for focus and metering results before requesting the
                    // focus areas, so the result of this request reaches it.
                    mRtcEngine.getCamera().setFocusAndMeteringCallback(this);
                    mRtcEngine.getCamera().setFocusAreas(x, y);
                    RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                    // 视频未启动时暂存聚焦位置
                    if (!videoInfo.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.focusX = x;
                        mCameraParam.focusY = y;
                    }
                } else {
                    Trace.w("NERtcImpl", "setCameraFocusPosition: " + x + "," + y + " failed,camera not started");
                }
            } catch (Exception e) {
                ret = -1;
                Trace.w("NERtcImpl", "setCameraFocusPosition failed: " + e.getMessage());
            }
        }
        // The event is reported on every path, including the early failures.
        HashMap<String, Object> param = new HashMap<>();
        param.put("x", x);
        param.put("y", y);
        PluginManager.reportApiEvent("setCameraFocusPosition", ret, param);
        return ret;
    }

    /**
     * 判断当前设备上扬声器是否开启。
     *
     * @return 当前是否开启扬声器。
     */
    @Override
    public boolean isSpeakerphoneOn() {
        return mRtcEngine != null && (mRtcEngine.isSpeakerphoneOn());
    }

    /**
     * 设置扬声器是否开启。
     */
    @Override
    public int setSpeakerphoneOn(boolean enable) {
        Trace.i("NERtcImpl", "setSpeakerphoneOn: " + enable);
        int ret = 30005;
        if (mRtcEngine != null) {
            //保存值到用户信息
            mUserSelf.isSpeakerphoneOn = enable;
            ret = engineCodeToRtcCode(mRtcEngine.setSpeakerphoneOn(enable));
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        PluginManager.reportApiEvent("setSpeakerphoneOn", ret, param);
        return ret;
    }

    /**
     * 设置音频焦点策略
     */
    @Override
    public int setAudioFocusMode(int focusMode) {
        Trace.i("NERtcImpl", "setAudioFocusMode: " + focusMode);
        int ret = 30005;
        // With no engine this returns 30005 without reporting an API event.
        if (mRtcEngine == null) {
            return ret;
        }

        return engineCodeToRtcCode(mRtcEngine.setAudioFocusMode(focusMode));
    }

    /**
     * 开启音频dump
     */
    @Override
    public int startAudioDump() {
        Trace.i("NERtcImpl", "startAudioDump");
        int ret = 30005;
        if (mRtcEngine != null) {
            // The dump file is named nertc_audio.dump inside mDumpPath; the 0L second argument is
            // passed unchanged to the engine.
            ret = mRtcEngine.startAudioDump(new File(mDumpPath, "nertc_audio.dump").getAbsolutePath(), 0L);
            ret = engineCodeToRtcCode(ret);
        }
        // Set whether or not an engine existed.
        mCalledAudioDump = true;
        PluginManager.reportApiEvent("startAudioDump", ret);
        return ret;
    }

    /**
     * 停止音频dump
     */
    @Override
    public int stopAudioDump() {
        Trace.i("NERtcImpl", "stopAudioDump");
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = mRtcEngine.stopAudioDump();
            ret = engineCodeToRtcCode(ret);
        }
        PluginManager.reportApiEvent("stopAudioDump", ret);
        return ret;
    }

    /**
     * 设置音效。
     * @params preset   预设的音效
     */
    @Override
    public int setAudioEffectPreset(int preset) {
        Trace.i("NERtcImpl", "setAudioEffectPreset:" + preset);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = mRtcEngine.setAudioEffectPreset(preset);
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("preset", preset);
        PluginManager.reportApiEvent("setAudioEffectPreset", ret, param);
        return ret;
    }

    /**
     * 设置美声音效。
     * @params preset   预设的美声音效
     */
    @Override
    public int setVoiceBeautifierPreset(int preset) {
        Trace.i("NERtcImpl", "setVoiceBeautifierPreset:" + preset);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = mRtcEngine.setVoiceBeautifierPreset(preset);
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("preset", preset);
        PluginManager.reportApiEvent("setVoiceBeautifierPreset", ret, param);
        return ret;
    }

    /**
     * 设置本地人声的音调。
     *
     * @params pitch 音调设置，默认为 1.0
     */
    @Override
    public int setLocalVoicePitch(double pitch) {
        Trace.i("NERtcImpl", "setLocalVoicePitch:" + pitch);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = mRtcEngine.setLocalVoicePitch(pitch);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("pitch", pitch);
        PluginManager.reportApiEvent("setLocalVoicePitch", ret, param);
        return ret;
    }

    /**
     * 设置本地人声均衡。
     *
     * @params bandFrequency 音频频谱子带索引，取值范围为 [0,9]
     *          bandGain 音频频谱子带增益
     */
    @Override
    public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        Trace.i("NERtcImpl", "setLocalVoiceEqualization: frequency : " + bandFrequency + ", gain:" + bandGain);
        int ret = 30005;
        if (mRtcEngine != null) {
            // Only indices 0 to 9 are accepted; e.g. (3, 5) stores 5 in slot 3 and resends all ten
            // gains, while (10, 5) returns 30003 and leaves the array untouched.
            if (bandFrequency >= 0 && bandFrequency < 10) {
                voiceBandGains[bandFrequency] = bandGain;
                ret = mRtcEngine.setLocalVoiceEqualizations(voiceBandGains);
                ret = engineCodeToRtcCode(ret);
            } else {
               ret =  30003;
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("frequency", bandFrequency);
        param.put("gain", bandGain);
        PluginManager.reportApiEvent("setLocalVoiceEqualization", ret, param);
        return ret;
    }

    /**
     * Returns the engine to neutral voice settings: presets 0, pitch 1.0 and all ten band gains 0.
     * The engine's return codes are ignored, and a fresh zeroed array replaces the stored gains.
     */
    private void resetLocalVoiceEffect() {
        if (mRtcEngine == null) {
            return;
        }
        mRtcEngine.setAudioEffectPreset(0);
        mRtcEngine.setVoiceBeautifierPreset(0);
        mRtcEngine.setLocalVoicePitch(1.0);
        voiceBandGains = new int[10];
        mRtcEngine.setLocalVoiceEqualizations(voiceBandGains);
    }

    /**
     * 本端设置屏幕共享视频流显示视图
     *
     * @param render 视频渲染视图，为null表示不设置视图
     * @return 结果错误码
     */
    @Override
    public int setupLocalSubStreamVideoCanvas(IVideoRender render) {
        Trace.i("NERtcImpl", "setupLocalSubStreamVideoCanvas: " + render);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = setLocalRender("screen-share-default", render);
            // Mirroring is turned off only when the render was attached (raw result 0) and is not
            // null; the conversion to the public code happens afterwards.
            if (ret == 0 && render != null) {
                render.setMirror(false);
            }
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("setup", render != null);
        // Only the render's hash code is reported, or "null" when no render was given.
        param.put("render", String.valueOf(render != null ? (Object) render.hashCode() : "null"));
        PluginManager.reportApiEvent("setupLocalSubStreamVideoCanvas",
                ret,
                param);
        return ret;
    }

    /**
     * 设置远端用户sub stream 视频显示视图
     *
     * @param render 视频渲染视图，为null表示不设置视图
     * @param uid    待设置设置视频渲染视图的远端用户ID
     * @return 结果错误码
     */
    @Override
    public int setupRemoteSubStreamVideoCanvas(IVideoRender render, long uid) {
        Trace.i("NERtcImpl", "setupRemoteSubStreamVideoCanvas uid: " + uid + " render: " + render);
        int ret = 30005;
        if (mRtcEngine != null) {
            // A null render is passed through as well, which detaches the view from this user's
            // screen-share stream.
            ret = setRemoteRender(uid, "screen-share-default", render);
            ret = engineCodeToRtcCode(ret);
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("setup", render != null);
        param.put("render", String.valueOf(render != null ? (Object) render.hashCode() : "null"));
        PluginManager.reportApiEvent("setupRemoteSubStreamVideoCanvas",
                ret,
                param);
        return ret;
    }

    @Override
    public int startScreenCapture(NERtcScreenConfig screenConfig, Intent mediaProjectionPermissionResultData,
                                  MediaProjection.Callback mediaProjectionCallback) {
        Trace.i("NERtcImpl", "startScreenCapture profile: " + screenConfig + " intent: " + mediaProjectionPermissionResultData
                +" callback: " + mediaProjectionCallback + " current Role: " + rtcLoginParam.getUserRole());
        // The local screen-share record is fetched first because both the duplicate check and the
        // caching path write to it.
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "screen-share-default");
        int ret = 0;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startScreenCapture sdk uninitialized");
            ret = 30005;
            return ret;
        }

        // A second start is refused with 30005 while the record is marked started, whether it was
        // started for real or only cached.
        if (videoInfo.isVideoStarted) {
            Trace.w("NERtcImpl", "startScreenCapture cancel because has already startScreenCapture");
            ret = 30005;
            return ret;
        }

        // Encoder settings in screenConfig are checked before either branch below uses the config.
        checkVideoEncodeConfig(screenConfig);

        // When the status is 5, a failover leave is pending, or the user role is not 0, the
        // permission intent, callback and config are cached on the record and marked started
        // without capturing; ret stays 0.
        if (mStatus == 5 || mFailOverLeave ||
                rtcLoginParam.getUserRole() != 0) {
            Trace.w("NERtcImpl", "startScreenCapture but is fail over so cache it!");
            videoInfo.isVideoStarted = true;
            videoInfo.screenIntent = mediaProjectionPermissionResultData;
            videoInfo.screenCallback = mediaProjectionCallback;
            videoInfo.screenConfig = screenConfig;
        } else {
            ret = startLocalScreenInternal(screenConfig, mediaProjectionPermissionResultData, mediaProjectionCallback);
            ret = engineCodeToRtcCode(ret);
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("screenProfile", screenConfig.videoProfile);
        PluginManager.reportApiEvent("startScreenCapture", ret, param);
        return ret;
    }

    @Override
    public void stopScreenCapture() {
        Trace.i("NERtcImpl", "stopScreenCapture");
        // Only the internal result is reported; this public method returns nothing.
        int ret = stopScreenCaptureInternal();
        PluginManager.reportApiEvent("stopScreenCapture", ret, null);
    }

    private int stopScreenCaptureInternal() {
        // Screen-cast mode on the hardware encoder is switched off first, before the engine null
        // check.
        HardwareVideoEncoder.setScreenCast(false);
        int ret = 30005;
        if (mRtcEngine != null) {
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "screen-share-default");
            // Stopping only acts when the record is marked started, so a repeated stop does
            // nothing; the muted flag is cleared along with the started flag.
            if (videoInfo.isVideoStarted){
                videoInfo.isVideoStarted = false;
                videoInfo.isVideoMuted = false;
                stopLocalScreenInternal();
            }
        }
        return ret;
    }

    /**
     * 订阅/取消订阅指定用户的sub stream视频数据。
     *
     * @param uid       用户id
     * @param subscribe true: 订阅；false：不订阅
     * @return 结果错误码
     */
    @Override
    public int subscribeRemoteSubStreamVideo(long uid, boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeRemoteSubStreamVideo uid: " + uid + " subscribe: " + subscribe);
        int ret = 30005;
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "subscribeRemoteSubStreamVideo ERR_INVALID_OPERATION");
        } else {
            ret = 0;
            // A missing uid yields 30105; a found user always has its subscribed flag recorded,
            // even if the sub-stream has not started yet.
            RtcUserInfo rtcUserInfo = mUserSparseArray.get(uid);
            if (rtcUserInfo != null) {
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(rtcUserInfo, "screen-share-default");
                videoInfo.isVideoSubscribed = subscribe;
                // The engine is called only for a started stream, using the stream's recorded
                // subProfile and sourceId.
                if (videoInfo.isVideoStarted) {
                    String sourceId = videoInfo.sourceId;
                    Trace.i("NERtcImpl",
                            "subscribeRemoteSubStreamVideo uid: " + uid + " profile: " +
                                    videoInfo.subProfile + " sourceId: " + sourceId);
                    ret = engineCodeToRtcCode(subscribe ?
                            mRtcEngine.subscribeVideo(uid, videoInfo.subProfile, sourceId) :
                            mRtcEngine.unsubscribeVideo(uid, sourceId));
                    // After a successful subscribe, an existing render is initialised and bound to
                    // that uid and source.
                    if (ret == 0 && subscribe && videoInfo.videoRender != null) {
                        initRender(uid, videoInfo.videoRender, videoInfo.videoType);
                        mRtcEngine.setRemoteVideoRender(videoInfo.videoRender, uid, sourceId);
                    }
                }
                // Runs on unsubscribe whether or not the stream had started, so a stale last frame
                // is cleared from the view.
                if (!subscribe && videoInfo.videoRender instanceof NERtcVideoView){
                    //取消订阅时，清理最后一帧画面
                   ((NERtcVideoView) videoInfo.videoRender).mVideoView.clearImage();
                }
            } else {
                ret = 30105;
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("subscribe", subscribe);
        PluginManager.reportApiEvent("subscribeRemoteSubStreamVideo",
                ret,
                param);
        return ret;
    }

    /**
     * Maps a publish profile to capture size and rate: 0 is 160x120@15, 1 is 320x240@15, 2 is
     * 640x480@30, 4 is 1920x1080@30. Profile 3 and any other value fall to the default
     * 1280x720@30.
     */
    private RtcVideoFrame getVideoFrameByProfile(int profile) {
        RtcVideoFrame videoFrame = new RtcVideoFrame();
        switch (profile) {
            case 0:
                videoFrame.width = 160;
                videoFrame.height = 120;
                videoFrame.fps = 15;
                break;
            case 1:
                videoFrame.width = 320;
                videoFrame.height = 240;
                videoFrame.fps = 15;
                break;
            case 2:
                videoFrame.width = 640;
                videoFrame.height = 480;
                videoFrame.fps = 30;
                break;
            case 4:
                videoFrame.width = 1920;
                videoFrame.height = 1080;
                videoFrame.fps = 30;
                break;
            default:
                videoFrame.width = 1280;
                videoFrame.height = 720;
                videoFrame.fps = 30;
                break;
        }
        return videoFrame;
    }

    /**
     * 打开或关闭外部视频采集输入功能。
     * @param enable true：打开，false：关闭
     */
    @Override
    public void setExternalVideoSource(boolean enable) {
        Trace.i("NERtcImpl", "setExternalVideoSource: " + enable);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setExternalVideoSource failed sdk uninitialized !");
        } else {
            // The enable flag is updated under the same lock that guards the capturer; ret becomes
            // 0 even if the capturer already existed.
            synchronized (mExternalLock) {
                if (enable) {
                    if (mExternalCapturer != null) {
                        Trace.e("NERtcImpl", "externalVideoSource already enabled");
                    } else {
                        createExternalCapturer();
                    }
                } else {
                    releaseExternalCapturer();
                }
                mIsExternalVideoSource = enable;
                ret = 0;
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        PluginManager.reportApiEvent("setExternalVideoSource", ret, param);
    }

    /**
     * Called while already holding mExternalLock; Java monitors are reentrant, so the nested lock
     * does not block. The starting format comes from the local video's publish profile.
     */
    private void createExternalCapturer() {
        synchronized (mExternalLock) {
            if (mExternalCapturer == null) {
                mExternalCapturer = mRtcEngine.createExternalVideoCapturer();
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                RtcVideoFrame videoFrame = getVideoFrameByProfile(videoInfo.pubProfile);
                mExternalCapturer.setFormat(videoFrame.width, videoFrame.height, videoFrame.fps);
                // Cleared so the first pushed frame can replace the profile-based format with its
                // actual dimensions.
                mIsExternalVideoSourceSetFormat = false;
                if (videoInfo.videoRender != null) {
                    // External frames are rendered locally without mirroring.
                    videoInfo.videoRender.setMirror(false);
                }
            }
        }
    }

    private void releaseExternalCapturer() {
        synchronized (mExternalLock) {
            if (mExternalCapturer != null) {
                // The field is cleared before the engine destroys the capturer, so
                // pushExternalVideoFrame, locked out meanwhile, then sees null and returns false.
                mExternalCapturer = null;
                mRtcEngine.destroyExternalVideoCapturer();
                mIsExternalVideoSourceSetFormat = false;
                Trace.i("NERtcImpl", "destroyExternalVideoCapturer in setExternalVideoSource false");
                mExternalI420Buffer = null;
                if (mEglHandler != null){
                    // The converter is released on the EGL handler's thread; the task is posted
                    // before releaseEglHandler runs.
                    mEglHandler.post(() -> {
                        if (yuvConverter != null){
                            yuvConverter.release();
                            yuvConverter = null;
                        }
                    });
                }
                releaseEglHandler();
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                if (videoInfo.videoRender != null) {
                    // Restores the usual preview mirroring: mirrored only if front-preview
                    // mirroring is on and the front camera is in use.
                    videoInfo.videoRender.setMirror(mLocalFrontPreviewMirror && mFrontCamera);
                }
            }
        }
    }

    /**
     * 向 SDK 推送自行采集的视频数据帧
     * 此方法需要在打开外部视频输入后调用。
     * @param videoFrame 推送的视频数据帧，视频帧格式为 NV21 或 RGBA 或纹理。
     */
    @Override
    public boolean pushExternalVideoFrame(NERtcVideoFrame videoFrame) {
        synchronized (mExternalLock) {
            // Frames are refused when the engine or capturer is missing, the frame is null,
            // neither preview nor external video has started, or the status is 5.
            if (mRtcEngine == null ||
                    mExternalCapturer == null ||
                    videoFrame == null ||
                    (!mUserSelf.isVideoPreview && !mUserSelf.isExternalVideoStart) ||
                    mStatus == 5) {
                return false;
            }

            // The first accepted frame sets the capturer to its own width and height, at the
            // configured frame rate or 30 when no video config exists.
            if (!mIsExternalVideoSourceSetFormat) {
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                int fps = 30;
                if (videoInfo.videoConfig != null) {
                    fps = videoInfo.videoConfig.frameRate.getValue();
                }
                mIsExternalVideoSourceSetFormat = true;
                mExternalCapturer.setFormat(videoFrame.width, videoFrame.height, fps);
            }
            switch (videoFrame.format) {
                case NV21:
                case RGBA:
                    // I420 needs width*height*3/2 bytes; e.g. a 640x480 frame needs 460800 bytes,
                    // and the buffer is reused while that size holds.
                    if (mExternalI420Buffer == null || mExternalI420Buffer.length != (videoFrame.width * videoFrame.height * 3 / 2)) {
                        mExternalI420Buffer = new byte[videoFrame.width * videoFrame.height * 3 / 2];
                    }
                    LavaYuvHelper.nativeToI420(videoFrame.data, videoFrame.format.ordinal(), videoFrame.width, videoFrame.height, mExternalI420Buffer);
                    // The caller's frame object is changed to point at the converted I420 bytes.
                    videoFrame.data = mExternalI420Buffer;
                    break;
                case TEXTURE_OES:
                case TEXTURE_RGB:
                    // The GL handler and converter are created on the first texture frame and kept
                    // for later frames.
                    if (mEglHandler == null) {
                        // With no Looper on the calling thread, a dedicated HandlerThread is
                        // started and given an EGL context that shares with the caller's current
                        // one, so the caller's texture id is usable there; runOnThreadBlocking
                        // waits until that context is current.
                        if (Looper.myLooper() == null){
                            HandlerThread handlerThread = new HandlerThread("NERtc_External_V_GLThread");
                            handlerThread.start();
                            mEglHandler = new Handler(handlerThread.getLooper());
                            yuvConverter = new YuvConverter();
                            EGLContext glCtx = EGL14.eglGetCurrentContext();
                            ThreadUtils.runOnThreadBlocking(mEglHandler, () -> {
                                if (mEglBase == null) {
                                    mEglBase = EglBase.create(new EglBase14.Context(glCtx), EglBase.CONFIG_PIXEL_BUFFER);
                                    mEglBase.createDummyPbufferSurface();
                                    mEglBase.makeCurrent();
                                }
                            });
                        }else {
                            // A thread that already has a Looper gets a Handler on that Looper and
                            // uses its existing GL context directly.
                            mEglHandler = new Handler();
                            yuvConverter = new YuvConverter();
                        }
                    }
                    // Recreated if a release task has cleared it while the handler was kept.
                    if (yuvConverter == null) {
                        yuvConverter = new YuvConverter();
                    }
                    VideoFrame.TextureBuffer.Type type = VideoFrame.TextureBuffer.Type.OES;
                    if (videoFrame.format == NERtcVideoFrame.Format.TEXTURE_RGB) {
                        type = VideoFrame.TextureBuffer.Type.RGB;
                    }
                    // Wraps the caller's texture, with its transform matrix converted to Android's
                    // form, so toI420 can read it back through the converter on mEglHandler.
                    VideoFrame.Buffer videoFrameBuffer = new TextureBufferImpl(videoFrame.width,
                            videoFrame.height,
                            type,
                            videoFrame.textureId,
                            RendererCommon.convertMatrixToAndroidGraphicsMatrix(videoFrame.transformMatrix),
                            mEglHandler,
                            yuvConverter,
                            null);
                    VideoFrame.I420Buffer i420Buffer = videoFrameBuffer.toI420();
                    if (byteBuffer == null || byteBuffer.limit() != (videoFrameBuffer.getWidth() * videoFrameBuffer.getHeight() * 3 / 2)){
                        byteBuffer = ByteBuffer.allocateDirect(videoFrameBuffer.getWidth() * videoFrameBuffer.getHeight() * 3 / 2);
                    }
                    // Rewound so each copy writes from the start of the reused buffer.
                    byteBuffer.position(0);
                    YuvHelper.I420Copy(i420Buffer.getDataY(),i420Buffer.getStrideY(),i420Buffer.getDataU(),i420Buffer.getStrideU(),i420Buffer.getDataV(),i420Buffer.getStrideV(),byteBuffer,videoFrame.width,videoFrame.height);
                    videoFrame.data = byteBuffer.array();
                    // Both buffers are released once the pixels are copied, since only the copy in
                    // byteBuffer is kept.
                    i420Buffer.release();
                    videoFrameBuffer.release();
                    break;
                // Other formats pass their data to the capturer unchanged.
                default:
                    break;
            }

            // Succeeds only when the capturer returns 0.
            int ret = mExternalCapturer.putData(videoFrame.data, videoFrame.width, videoFrame.height, videoFrame.rotation);
            return ret == 0;
        }
    }
}
