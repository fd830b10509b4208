/*
 * Implements the public RTC SDK calls over an engine and a set of channels. Most calls first check
 * that the main channel exists, then delegate either to it or to a video or camera channel chosen
 * by mChannelManager, falling back to the main channel when none is returned. Pitch calls go
 * straight to the engine, using the task ids of the current mixing task or of an effect task
 * looked up by id. External encoded video frames are handed, under mExternalLock, to the external
 * capturer for their stream type. Camera capability queries ask the engine's camera directly,
 * count each call in mApiCounter, and return false or 0 when the camera is absent or throws.
 */
package com.netease.lava.nertc.impl;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.impl.channel.RtcChannelManager;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.audio.NERtcAudioEncodedFrame;
import com.netease.lava.nertc.sdk.predecoder.NERtcPreDecodeObserver;
import com.netease.lava.nertc.sdk.video.NERtcCameraCaptureConfig;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncodedFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncoderQosObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.watermark.NERtcCanvasWatermarkConfig;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.HashMap;

/**
 * Receives engine, audio-device, area-focus and network callbacks. The state below is shared by
 * the calls in this class, and several of them return 30005 when that state is not set up.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCAudioDeviceObserver, CameraVideoCapturer.AreaFocusCallback, NetworkMonitor.NetworkObserver {

    /**
     * Engine used for pitch and camera queries. When it is null, those calls fail early; external
     * video frames are rejected with engine code -5.
     */
    private ILavaRtcEngine mRtcEngine;
    private NERtcCallback mCallback;

    private final Object mExternalLock = new Object(); // 外部资源适配锁

    /**
     * One external capturer per video stream type, indexed by NERtcVideoStreamType.ordinal(). Only
     * two slots exist, so only stream types with ordinal 0 or 1 have a slot. Reads happen under
     * mExternalLock.
     */
    private IVideoCapturer[] mExternalCapturer = new IVideoCapturer[]{null, null};

    /**
     * The current audio mixing task, or null when mixing has not started. The mixing pitch calls
     * need it and return 30005 without it.
     */
    private RtcAudioTask mAudioMixingTask;
    /**
     * Effect tasks keyed by effect id widened to long. For example, setEffectPitch(3, 2) looks up
     * key 3L.
     */
    private final LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();

    /**
     * Picks the channel that owns video or camera work. Callers fall back to mMainChannel when it
     * returns null.
     */
    private final RtcChannelManager mChannelManager = new RtcChannelManager();
    /**
     * The main channel that most calls delegate to. When it is null, those calls return 30005
     * through mainChannelIsNull.
     */
    private RtcChannelImpl mMainChannel;

    /**
     * The tag joins "main" with this instance's string form, so each engine instance gets its own
     * plugin manager.
     */
    private final PluginManager mPluginManager = new PluginManager(true, "main" + this);
    /**
     * Field initializers run in textual order, so mPluginManager is already built when it is
     * passed here. Moving this line above it would pass null.
     */
    private final ApiCounter mApiCounter = new ApiCounter(mPluginManager);

    /**
     * -1 marks that no device has been recorded; leaveChannel restores it.
     */
    private int currentAudioDevice = -1;

    /**
     * -1 marks that no output route has been recorded; leaveChannel restores it.
     */
    private int rtcAudioOutputRoute = -1;

    /**
     * Device names kept for reporting; leaveChannel clears both to null.
     */
    private String reportAudioInputDevice = null;
    private String reportAudioOutputDevice = null;
    /**
     * Compatible audio-processing parameters; leaveChannel clears them to null.
     */
    private RTCAudioProcessingParam mCompatAPMParams = null;

    @Override
    public int setLocalCanvasWatermarkConfigs(NERtcVideoStreamType streamType, NERtcCanvasWatermarkConfig config) {
        if (this.mainChannelIsNull("setLocalCanvasWatermarkConfigs")) return 30005;
        return mMainChannel.setLocalCanvasWatermarkConfigs(streamType, config);
    }

    @Override
    public int setRemoteCanvasWatermarkConfigs(long uid, NERtcVideoStreamType streamType, NERtcCanvasWatermarkConfig config) {
        if (this.mainChannelIsNull("setRemoteCanvasWatermarkConfigs")) return 30005;
        return mMainChannel.setRemoteCanvasWatermarkConfigs(uid, streamType, config);
    }

    @Override
    public int leaveChannel() {
        // State is reset only after the main-channel check passes. It is reset before the
        // channel's own leave runs, whatever that returns.
        if (mainChannelIsNull("leaveChannel")) return 30005;
        uploadLogTraceInfoOnce();
        reportAudioInputDevice = null;
        reportAudioOutputDevice = null;
        currentAudioDevice = -1;
        rtcAudioOutputRoute = -1;
        mCompatAPMParams=null;
        return mMainChannel.leaveChannel();
    }

    @Override
    public int enableLocalAudio(boolean enable) {
        if (mainChannelIsNull("enableLocalAudio")) return 30005;
        return mMainChannel.enableLocalAudio(enable);
    }
    @Override
    public int enableMediaPub(int mediaType, boolean enable) {
        if (mainChannelIsNull("enableMediaPub")) return 30005;
        return mMainChannel.enableMediaPub(mediaType,enable);
    }

    @Override
    public int setPreDecodeObserver(NERtcPreDecodeObserver observer) {
        if (mainChannelIsNull("setPreDecodeObserver")) return 30005;
        return mMainChannel.setPreDecodeObserver(observer);
    }

    @Override
    public int pushExternalVideoEncodedFrame(NERtcVideoStreamType streamType, NERtcVideoEncodedFrame frame) {
        return pushExternalVideoEncodedFrameInternal(streamType, frame);
    }

    /**
     * Every failure path yields an engine-style code that is converted at the end. A pushed frame
     * gives the capturer's return value, a bad frame gives -3, and an unusable target gives -5.
     */
    private int pushExternalVideoEncodedFrameInternal(NERtcVideoStreamType streamType, NERtcVideoEncodedFrame frame) {
        int ret = 0;
        // The same lock presumably guards mExternalCapturer elsewhere. The capturer is read and
        // used inside it, so the slot can't be swapped halfway through a push.
        synchronized (mExternalLock) {
            RtcChannelImpl videoChannel = this.mChannelManager.getVideoChannel(streamType);
            // All five must hold: an engine, a capturer for this stream, a video channel for this
            // stream, the local user not in video preview, and the channel not rejoining. The
            // target is checked before the frame, so a bad frame sent to an unusable target gets
            // -5, not -3.
            if (this.mRtcEngine != null && this.mExternalCapturer[streamType.ordinal()] != null && videoChannel != null && !videoChannel.mUserSelf.isVideoPreview && !videoChannel.isReJoining()) {
                if (frame != null && !frame.invalid()) {
                    // Enum fields are unpacked into plain ints so the capturer takes primitive
                    // values only.
                    ret = this.mExternalCapturer[streamType.ordinal()].putEncodeData(frame.codecType.intValue, frame.frameType.intValue, frame.width, frame.height, frame.nalLengths, frame.nalData, frame.timestampUs);

                } else {
                    ret = -3;
                }
            } else {
                ret = -5;
            }
        }
        // The conversion happens outside the lock, because it does not touch the shared capturer
        // state.
        return this.engineCodeToRtcCode(ret);
    }

    @Override
    public int pushExternalAudioEncodedFrame(NERtcAudioEncodedFrame encodedAudioFrame) {
        // The second argument 0 selects the main audio stream; the sub-stream variant below passes
        // 1 to the same internal method.
        return pushExternalAudioEncodedFrameInternal(encodedAudioFrame, 0);
    }


    @Override
    public int pushExternalSubStreamAudioEncodedFrame(NERtcAudioEncodedFrame encodedAudioFrame) {
        return pushExternalAudioEncodedFrameInternal(encodedAudioFrame, 1);
    }

    @Override
    public int setVideoEncoderQosObserver(NERtcVideoEncoderQosObserver rtcVideoEncoderQosObserver) {
        if (mainChannelIsNull("setVideoEncoderQosObserver")) return 30005;
        return mMainChannel.setVideoEncoderQosObserver(rtcVideoEncoderQosObserver);
    }
    @Override
    public int setAudioMixingPitch(int pitch) {
        Trace.i("NERtcImpl", "setAudioMixingPitch: " + pitch);
        // The engine and the mixing task are checked before the range. So an out-of-range pitch
        // with no mixing running returns 30005, not 30003.
        if (this.mRtcEngine != null && this.mAudioMixingTask != null) {

                // Allowed range is -12 to 12 inclusive. For example, 12 passes, while 13 or -13
                // returns 30003 without touching the engine.
                if ((pitch < -12 || pitch > 12)){
                    return 30003;
                }

                mRtcEngine.setAudioMixTaskPitch(mAudioMixingTask.taskId, pitch);
                // The value is cached on the task only after the engine call, so the task keeps
                // the last value sent to the engine.
                mAudioMixingTask.pitch = pitch;
                return 0;

        } else {
            Trace.e("NERtcImpl", "setAudioMixingPitch failed AudioMixing not started");
            return 30005;
        }
    }

    @Override
    public int getAudioMixingPitch() {
        if (this.mRtcEngine != null && this.mAudioMixingTask != null) {
            // Reads the pitch back from the engine rather than from the cached
            // mAudioMixingTask.pitch.
            int pitch= mRtcEngine.getAudioMixTaskPitch(mAudioMixingTask.taskId);
            return pitch;
        }else {
            Trace.e("NERtcImpl", "getAudioMixingPitch failed AudioMixing not started");
            // The failure code 30005 lies outside the -12 to 12 pitch range, so it can't be
            // mistaken for a pitch.
            return 30005;
        }
    }

    @Override
    public int setEffectPitch(int effectId, int pitch) {
        Trace.i("NERtcImpl", "setEffectPitch: " + effectId + " pitch: " + pitch);
        if (this.mRtcEngine == null) {
            Trace.e("NERtcImpl", "setEffectPitch failed sdk uninitialized !");
            return 30005;
        }
        // An effect id with no task, such as one never started, returns 30005 before the pitch is
        // range-checked.
        RtcAudioTask audioMixingTask = this.mAudioEffectTasks.get((long) effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "setEffectPitch failed, effectId does not exist");
            return 30005;
        }else {
            // Same -12 to 12 inclusive range as the mixing pitch. The check runs only after the
            // engine and the effect task are found.
            if ((pitch < -12 || pitch > 12)){
                return 30003;
            }
            mRtcEngine.setAudioMixTaskPitch(audioMixingTask.taskId, pitch);
            audioMixingTask.pitch = pitch;
            return 0;
        }

    }

    @Override
    public int getEffectPitch(int effectId) {
        Trace.i("NERtcImpl", "getEffectPitch: " + effectId );
        if (this.mRtcEngine == null) {
            Trace.e("NERtcImpl", "getEffectPitch failed sdk uninitialized !");
            return 30005;
        }
        RtcAudioTask audioMixingTask = this.mAudioEffectTasks.get((long) effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "getEffectPitch failed, effectId does not exist");
            return 30005;
        }else {
            // As with getAudioMixingPitch, the engine is queried rather than the task's cached
            // pitch.
            return  mRtcEngine.getAudioMixTaskPitch(audioMixingTask.taskId);
        }
    }

    @Override
    public int setNERtcCallback(NERtcCallback callback) {
        int ret = 0;
        // With no main channel, the callback is not stored at all, but the call is still reported
        // below with code 30005.
        if (this.mainChannelIsNull("setNERtcCallback")) {
            ret = 30005;
            Trace.w("NERtcImpl", "setNERtcCallback error ,callback: " + callback);
        } else {
            // A null callback is replaced by an EmptyNERtcCallbackEx. Both mCallback and the main
            // channel then hold a non-null callback.
            NERtcCallback finalCallback = callback == null ? new EmptyNERtcCallbackEx() : callback;
            this.mCallback = finalCallback;
            this.mMainChannel.setMainChannelNERtcCallback(finalCallback);

        }

        // The report runs on both paths and records the caller's original callback (possibly
        // null), not the substitute.
        HashMap<String, Object> param = new HashMap<>();
        param.put("callback", NERtcImpl.hashCodeStr(callback));
        mPluginManager.reportApiEvent("setNERtcCallback", ret, param);
        return ret;
    }
    /**
     * Reports the error if asked, then always notifies the app on the UI thread.
     */
    private void onError(int errorCode, boolean needReport, int deviceErrorCode) {
        if (needReport) {
            // A non-zero device code takes precedence for the report only. For example, errorCode
            // 100 with deviceErrorCode 200 reports "200", while the callback below still gets 100.
            int errorCode_ = deviceErrorCode != 0 ? deviceErrorCode : errorCode;
            FunctionEvent.commit(FunctionEvent.FUNCTION_ON_ERROR, true, String.valueOf(errorCode_), this.mPluginManager);
        }
        postOnUI(() -> {
            // The callback is fetched when the task runs, not when it is posted, so a callback
            // changed in between is the one used. A null result skips the notification.
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onError(errorCode);
            }
        });
    }

    @Override
    public int subscribeRemoteAudioStream(long uid, boolean subscribe) {
        if (mainChannelIsNull("subscribeRemoteAudioStream")) return 30005;
        return mMainChannel.subscribeRemoteAudioStream(uid, subscribe);
    }

    @Override
    public int subscribeAllRemoteAudioStreams(boolean subscribe) {
        if (mainChannelIsNull("subscribeAllRemoteAudioStreams")) return 30005;
        return mMainChannel.subscribeAllRemoteAudioStreams(subscribe);
    }

    @Override
    public int setAudioProfile(int audioProfile, int scenario) {
        // The inner call does the work; this wrapper reports the profile, the scenario and the
        // result code, whether or not it succeeded.
        int ret = setAudioProfileInner(audioProfile, scenario);
        HashMap<String, Object> param = new HashMap<>();
        param.put("profile", audioProfile);
        param.put("scenario", scenario);
        mPluginManager.reportApiEvent("setAudioProfile", ret, param);
        return ret;
    }


    /*************视频相关接口*************/
    @Override
    public int setCameraCaptureConfig(NERtcCameraCaptureConfig captureConfig) {
        if (mainChannelIsNull("setCameraCaptureConfig")) return 30005;
        return mMainChannel.setCameraCaptureConfig(captureConfig);
    }

    @Override
    public int setCameraCaptureConfig(NERtcCameraCaptureConfig captureConfig, NERtcVideoStreamType streamType) {
        if (mainChannelIsNull("setCameraCaptureConfig(captureConfig,streamType)")) return 30005;
        return mMainChannel.setCameraCaptureConfig(captureConfig, streamType);
    }


    @Override
    public int setLocalVideoConfig(NERtcVideoConfig videoConfig) {
        if (mainChannelIsNull("setLocalVideoConfig")) return 30005;
        return mMainChannel.setLocalVideoConfig(videoConfig);
    }

    @Override
    public int setLocalVideoConfig(NERtcVideoConfig videoConfig, NERtcVideoStreamType streamType) {
        if (mainChannelIsNull("setLocalVideoConfig(videoConfig,streamType)")) return 30005;
        return mMainChannel.setLocalVideoConfig(videoConfig, streamType);
    }

    @Override
    public int startVideoPreview() {
        if (mainChannelIsNull("startVideoPreview")) return 30005;
        return mMainChannel.startVideoPreview();
    }

    @Override
    public int startVideoPreview(NERtcVideoStreamType streamType) {
        if (mainChannelIsNull("startVideoPreview(streamType)")) return 30005;
        return mMainChannel.startVideoPreview(streamType);
    }

    @Override
    public int stopVideoPreview() {
        if (mainChannelIsNull("stopVideoPreview")) return 30005;
        return mMainChannel.stopVideoPreview();
    }

    @Override
    public int stopVideoPreview(NERtcVideoStreamType streamType) {
        if (mainChannelIsNull("stopVideoPreview(streamType)")) return 30005;
        return mMainChannel.stopVideoPreview(streamType);
    }


    @Override
    public int setupLocalVideoCanvas(IVideoRender renderer) {
        if (mainChannelIsNull("setupLocalVideoCanvas")) return 30005;
        return mMainChannel.setupLocalVideoCanvas(renderer);
    }

    @Override
    public int setupRemoteVideoCanvas(IVideoRender renderer, long uid) {
        if (mainChannelIsNull("setupRemoteVideoCanvas")) return 30005;
        return mMainChannel.setupRemoteVideoCanvas(renderer, uid);
    }

    @Override
    public int enableLocalVideo(boolean enable) {
        if (mainChannelIsNull("enableLocalVideo")) return 30005;
        return mMainChannel.enableLocalVideo(enable);
    }

    @Override
    public int enableLocalVideo(NERtcVideoStreamType streamType, boolean enable) {
        if (mainChannelIsNull("enableLocalVideo(streamType,enable")) return 30005;
        return mMainChannel.enableLocalVideo(streamType, enable);
    }



    @Override
    public int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType streamType, boolean subscribe) {
        if (mainChannelIsNull("subscribeRemoteVideoStream")) return 30005;
        return mMainChannel.subscribeRemoteVideoStream(uid, streamType, subscribe);
    }
    @Override
    public int sendSEIMsg(String message, NERtcVideoStreamType stream) {
        if (mainChannelIsNull("sendSEIMsg#NERtcVideoStreamType")) return 30005;
        return mMainChannel.sendSEIMsg(message, stream);
    }
    @Override
    public int sendSEIMsg(String message) {
        if (mainChannelIsNull("sendSEIMsg")) return 30005;
        return mMainChannel.sendSEIMsg(message);
    }
    @Override
    public int muteLocalAudioStream(boolean mute) {
        if (mainChannelIsNull("muteLocalAudioStream")) return 30005;
        return mMainChannel.muteLocalAudioStream(mute);
    }

    @Override
    public int muteLocalVideoStream(boolean mute) {
        if (mainChannelIsNull("muteLocalVideoStream")) return 30005;
        // For the main stream, a dedicated video channel from the manager takes precedence over
        // the main channel.
        RtcChannelImpl videoChannel = mChannelManager.getVideoChannel(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        if (videoChannel != null) {
            return videoChannel.muteLocalVideoStream(mute);
        }
        return mMainChannel.muteLocalVideoStream(mute);
    }

    @Override
    public int muteLocalVideoStream(NERtcVideoStreamType streamType, boolean mute) {
        if (mainChannelIsNull("muteLocalVideoStream")) return 30005;
        // Same routing as above, but for the given stream type, which is also passed on to the
        // channel.
        RtcChannelImpl videoChannel = mChannelManager.getVideoChannel(streamType);
        if (videoChannel != null) {
            return videoChannel.muteLocalVideoStream(mute, streamType);
        }
        return mMainChannel.muteLocalVideoStream(mute, streamType);
    }

    @Override
    public int switchCamera() {
        if (mainChannelIsNull("switchCamera")) return 30005;
        // Camera operations prefer the channel the manager marks as the camera channel. This
        // routing is repeated by the other camera setters below.
        RtcChannelImpl cameraChannel = mChannelManager.getCameraChannel();
        if (cameraChannel != null) {
            return cameraChannel.switchCamera();
        }
        return mMainChannel.switchCamera();
    }

    @Override
    public int switchCameraWithPosition(int cameraPos) {

        if (mainChannelIsNull("switchCameraWithPosition")) return 30005;
        RtcChannelImpl cameraChannel = mChannelManager.getCameraChannel();
        if (cameraChannel != null) {
            return cameraChannel.switchCameraPosition(cameraPos);
        }
        return this.mMainChannel.switchCameraPosition(cameraPos);
    }

    @Override
    public int getCurrentCamera() {
        if (mainChannelIsNull("getCurrentCamera")) return 30005;
        RtcChannelImpl cameraChannel = mChannelManager.getCameraChannel();
        if (cameraChannel != null) {
            return cameraChannel.getCurrentCamera();
        }
        return mMainChannel.getCurrentCamera();
    }

    @Override
    public boolean isCameraZoomSupported() {
        // Counted before any check, so calls made before the engine exists are counted too.
        mApiCounter.addCount(ApiCounter.INDEX_isCameraZoomSupported);
        if (mRtcEngine != null) {
            try {
                // getCamera() is called again on the next line. An exception from either call is
                // caught and falls through to the false result.
                if (mRtcEngine.getCamera() != null) {

                    boolean ret = mRtcEngine.getCamera().isCameraZoomSupported();
                    Trace.i("NERtcImpl", "isCameraZoomSupported: " + ret);
                    return ret;

                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraZoomSupported failed: " + e.getMessage());
            }
        }
        // Reached both when there is no engine or camera and after a caught exception, so the log
        // text covers both cases.
        Trace.w("NERtcImpl", "call isCameraZoomSupported failed,camera not started ");
        return false;
    }

    @Override
    public void setCameraZoomFactor(int zoomValue) {

        // Returns void, so a missing main channel or a failed zoom is not reported to the caller
        // here.
        if (mainChannelIsNull("setCameraZoomFactor")) return;
        RtcChannelImpl cameraChannel = mChannelManager.getCameraChannel();
        if (cameraChannel != null) {
            cameraChannel.setCameraZoomFactor(zoomValue);
        } else {
            mMainChannel.setCameraZoomFactor(zoomValue);
        }
    }

    @Override
    public int getCameraCurrentZoom() {
        // Counted on every call, like the other camera queries.
        mApiCounter.addCount(ApiCounter.INDEX_getCameraCurrentZoom);
        if (mRtcEngine != null) {
            try {
                if (mRtcEngine.getCamera() != null) {

                    int ret = mRtcEngine.getCamera().getCurrentZoom();
                    return ret;

                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "getCameraCurrentZoom failed: " + e.getMessage());

            }
        }
        // 0 stands for no engine, no camera and a thrown exception alike.
        return 0;
    }

    @Override
    public int getCameraMaxZoom() {
        mApiCounter.addCount(ApiCounter.INDEX_getCameraMaxZoom);
        if (mRtcEngine != null) {
            try {
                if (mRtcEngine.getCamera() != null) {

                    int ret = mRtcEngine.getCamera().getMaxZoom();
                    return ret;

                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "getCameraMaxZoom failed: " + e.getMessage());

            }
        }
        // As with the current zoom, 0 also covers every failure case.
        return 0;
    }

    @Override
    public boolean isCameraTorchSupported() {
        mApiCounter.addCount(ApiCounter.INDEX_isCameraTorchSupported);
        if (mRtcEngine != null) {
            try {
                if (mRtcEngine.getCamera() != null) {

                    boolean ret = mRtcEngine.getCamera().isCameraTorchSupported();
                    Trace.i("NERtcImpl", "isCameraTorchSupported: " + ret);
                    return ret;

                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraTorchSupported failed: " + e.getMessage());

            }
        }
        // False covers both an unsupported torch and a camera that could not be queried.
        Trace.w("NERtcImpl", "call isCameraTorchSupported failed,camera not started ");
        return false;
    }

    @Override
    public int setCameraTorchOn(boolean on) {
        // Unlike the query above, this goes through the channel routing rather than the engine's
        // camera.
        if (mainChannelIsNull("setCameraTorchOn")) return 30005;
        RtcChannelImpl cameraChannel = mChannelManager.getCameraChannel();
        if (cameraChannel != null) {
            return cameraChannel.setCameraTorchOn(on);
        }
        return mMainChannel.setCameraTorchOn(on);
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        mApiCounter.addCount(ApiCounter.INDEX_isCameraExposurePositionSupported);
        if (mRtcEngine != null) {
            try {
                if (mRtcEngine.getCamera() != null) {

                    boolean ret = mRtcEngine.getCamera().isCameraExposurePositionSupported();
                    Trace.i("NERtcImpl", "isCameraExposurePositionSupported: " + ret);
                    return ret;

                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraExposurePositionSupported failed: " + e.getMessage());

            }
        }
        Trace.w("NERtcImpl", "call isCameraExposurePositionSupported failed,camera not started ");
        return false;
    }

    @Override
    public int setCameraExposurePosition(float x, float y) {
        if (mainChannelIsNull("setCameraExposurePosition")) return 30005;
        RtcChannelImpl cameraChannel = mChannelManager.getCameraChannel();
        if (cameraChannel != null) {
            // This instance is passed as the area-focus callback, so exposure-area results come
            // back to this class's AreaFocusCallback implementation.
            return cameraChannel.setCameraExposurePosition(x, y, this);
        }
        return mMainChannel.setCameraExposurePosition(x, y, this);
    }

    @Override
    public boolean isCameraFocusSupported() {
        // Counted before checking the engine, matching the other is…Supported queries.
        mApiCounter.addCount(ApiCounter.INDEX_isCameraFocusSupported);
        if (mRtcEngine != null) {
            try {
                if (mRtcEngine.getCamera() != null) {

                    boolean ret = mRtcEngine.getCamera().isCameraFocusSupported();
                    Trace.i("NERtcImpl", "isCameraFocusSupported: " + ret);
                    return ret;

                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraFocusSupported failed: " + e.getMessage());

            }
        }
        // Also reached after a caught exception, in which case a warning has already been logged
        // above.
        Trace.w("NERtcImpl", "call isCameraFocusSupported failed,camera not started ");
        return false;
    }

}
