package com.netease.yunxin.lite;

import android.content.Intent;
import android.media.projection.MediaProjection;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;
import com.netease.yunxin.lite.model.LiteSDKASRCaptionConfig;
import com.netease.yunxin.lite.model.LiteSDKAudioFrameObserver;
import com.netease.yunxin.lite.model.LiteSDKAudioFrameRequestFormat;
import com.netease.yunxin.lite.model.LiteSDKCameraCaptureConfiguration;
import com.netease.yunxin.lite.model.LiteSDKCreateAudioEffectOption;
import com.netease.yunxin.lite.model.LiteSDKCreateAudioMixingOption;
import com.netease.yunxin.lite.model.LiteSDKEngineParameter;
import com.netease.yunxin.lite.model.LiteSDKFrameNormalizedRect;
import com.netease.yunxin.lite.model.LiteSDKFrameObserver;
import com.netease.yunxin.lite.model.LiteSDKJoinParameter;
import com.netease.yunxin.lite.model.LiteSDKLLMRequestCallback;
import com.netease.yunxin.lite.model.LiteSDKMediaCryptoConfig;
import com.netease.yunxin.lite.model.LiteSDKMediaRelayItem;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsObserver;
import com.netease.yunxin.lite.model.LiteSDKMultiPathOption;
import com.netease.yunxin.lite.model.LiteSDKPlayStreamingConfig;
import com.netease.yunxin.lite.model.LiteSDKPreDecodeObserver;
import com.netease.yunxin.lite.model.LiteSDKRequestLLMParams;
import com.netease.yunxin.lite.model.LiteSDKReverbParam;
import com.netease.yunxin.lite.model.LiteSDKSessionInfo;
import com.netease.yunxin.lite.model.LiteSDKSpatializerRoomProperty;
import com.netease.yunxin.lite.model.LiteSDKTakeSnapshotCallback;
import com.netease.yunxin.lite.model.LiteSDKVideoCanvas;
import com.netease.yunxin.lite.model.LiteSDKVideoCorrectionConfiguration;
import com.netease.yunxin.lite.model.LiteSDKVideoEncodeConfig;
import com.netease.yunxin.lite.model.LiteSDKVideoEncoderQosObserver;
import com.netease.yunxin.lite.model.LiteSDKVideoExternalBlendConfig;
import com.netease.yunxin.lite.model.LiteSDKVideoFrame;
import com.netease.yunxin.lite.model.LiteSDKVirtualBackgroundSource;
import com.netease.yunxin.lite.model.live.LiteSDKLiveStreamTaskCallback;
import com.netease.yunxin.lite.model.live.LiteSDKLiveStreamTaskInfo;
import com.netease.yunxin.lite.video.encode.watermark.LiteSDKVideoWatermarkConfig;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@Keep
public class LiteEngine {

    /**
     * Native engine address held as a Java long. Java code never dereferences it; it only stores
     * it and hands it back to native code.
     */
    private long mNativeHandle;
    private long mSinkNativeHandle;
    /**
     * The observer handles start at 0 and change only through their setters. No Java code in this
     * class reads them except the getters that return them to native code.
     */
    private long mAudioFrameObserverNativeHandle;
    private long mPreDecodeObserverNativeHandle;
    private long mVideoFrameObserverNativeHandle;
    private long mVideoEncoderQosObserverNativeHandle;
    private long mMediaStatsObserverNativeHandle;
    private long mPacketObserverNativeHandle;

    /**
     * The only lock in the class. No Java method here takes it; native code gets its two halves
     * through getReadLock and getWriteLock.
     */
    private final ReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();

    /**
     * Private and called only from native code, so every instance comes from native code. Both
     * handles are set before the object is visible to Java.
     */
    @CalledByNative
    private LiteEngine(long engineHandle, long sinkHandle) {
        mNativeHandle = engineHandle;
        mSinkNativeHandle = sinkHandle;
    }

    /**
     * Accessor for native code, with no Java-side locking. The field is not volatile, and the Java
     * memory model makes plain long writes neither atomic nor visible across threads. Callers on
     * different threads must order their access themselves, for example through this engine's
     * read/write lock.
     */
    @CalledByNative
    private long getNativeHandle() {
        return mNativeHandle;
    }

    /**
     * Overwrites the handle and does not release the previous native object on the Java side.
     * Whatever owned the old value is responsible for it.
     */
    @CalledByNative
    private void setNativeHandle(long handle) {
        mNativeHandle = handle;
    }

    /**
     * Same access rules as getNativeHandle: plain field, no Java-side synchronization.
     */
    @CalledByNative
    private long getSinkNativeHandle() {
        return mSinkNativeHandle;
    }

    @CalledByNative
    private void setSinkNativeHandle(long handle) {
        mSinkNativeHandle = handle;
    }


    /**
     * The observer handle accessors follow the same pattern as the engine handle. Each is a plain
     * long read or written by native code with no Java locking.
     */
    @CalledByNative
    private long getAudioFrameObserverNativeHandle() {
        return mAudioFrameObserverNativeHandle;
    }

    @CalledByNative
    private void setAudioFrameObserverNativeHandle(long handle) {
        this.mAudioFrameObserverNativeHandle = handle;
    }

    @CalledByNative
    private long getPreDecodeObserverNativeHandle() {
        return mPreDecodeObserverNativeHandle;
    }

    @CalledByNative
    private void setPreDecodeObserverNativeHandle(long handle) {
        this.mPreDecodeObserverNativeHandle = handle;
    }

    @CalledByNative
    private long getVideoFrameObserverNativeHandle() {
        return mVideoFrameObserverNativeHandle;
    }

    @CalledByNative
    private void setVideoFrameObserverNativeHandle(long handle) {
        this.mVideoFrameObserverNativeHandle = handle;
    }

    @CalledByNative
    private long getVideoEncoderQosObserverNativeHandle() {
        return mVideoEncoderQosObserverNativeHandle;
    }

    @CalledByNative
    private void setVideoEncoderQosObserverNativeHandle(long handle) {
        this.mVideoEncoderQosObserverNativeHandle = handle;
    }

    @CalledByNative
    private long getMediaStatsObserverNativeHandle() {
        return mMediaStatsObserverNativeHandle;
    }

    @CalledByNative
    private void setMediaStatsObserverNativeHandle(long handle) {
        this.mMediaStatsObserverNativeHandle = handle;
    }

    /**
     * Unlike the other handle accessors, this pair is public. Java code outside the class can read
     * and overwrite the packet observer handle as well as native code.
     */
    @CalledByNative
    public long getPacketObserverNativeHandle() {
        return mPacketObserverNativeHandle;
    }

    @CalledByNative
    public void setPacketObserverNativeHandle(long handle) {
        this.mPacketObserverNativeHandle = handle;
    }

    /**
     * Returns the same write-lock instance on every call. It excludes all readers and writers and
     * is reentrant for the thread that holds it. A thread that holds only the read lock cannot
     * upgrade by taking this one; it would block forever.
     */
    @CalledByNative
    private Lock getWriteLock() {
        return mReadWriteLock.writeLock();
    }


    /**
     * Returns the shared read lock, which any number of threads may hold at once. A thread that
     * holds the write lock may also take it, which is how a write-to-read downgrade works.
     */
    @CalledByNative
    private Lock getReadLock() {
        return mReadWriteLock.readLock();
    }



    /**
     *
     * @param parameter engine parameter
     */
    public native int initialize(LiteSDKEngineParameter parameter);


    /**
     * Counterpart of initialize. No Java code clears the handle fields, so they keep whatever
     * values native code last stored.
     */
    public native int unInitialize();


    /**
     *
     * @return the conn state
     */
    public native int getConnectionState();


    /**
     * join, switchChannel and startPushStreaming all take a LiteSDKJoinParameter, so a change to
     * that class reaches all three calls.
     */
    public native int join(LiteSDKJoinParameter parameter);


    public native int leave();


    public native int setChannelProfile(int channelProfile);


    public native int setUserRole(int userRole);

    /**
     * get  current camera
     */
    public native int getCurrentCamera();

    /**
     *
     * @param isAutomatic  is automatic
     */
    public native int setLocalMediaPriority(int localMediaPriority, boolean isAutomatic);

    public native int setPublishFallbackOption(int configOption);

    public native int setSubscribeFallbackOption(int fallbackOption);

    /**
     * enable super resolution
     */
    public native int enableSuperResolution(boolean enable);

    public native int enableMediaCrypto(LiteSDKMediaCryptoConfig cryptoConfig);


    /**
     * audio
     */
    /**
     * 设置 对局语音模式 以及 场景
     */
    public native int setAudioProfileAndScenario(int channelProfile, int audioScenario);

    /**
     *
     * 设置 对局语音模式
     */
    public native int setAudioProfile(int profile);

    /**
     * 设置音频 场景
     */
    public native int setAudioScenario(int scenario);

    /**
     * 设置音频焦点模式
     *
     * @param focus 音频焦点模式
     */
    public native int setAudioFocusMode(int focus);


    public native int enableLocalAudio(boolean enabled, int encodeType);

    public native int muteLocalAudio(boolean isMute, int encodeType);

    /**
     * channelId is a long here, as in setupRemoteCanvas, setRemoteVideoMosaic and
     * takeRemoteSnapshot.
     */
    public native int subscribeRemoteAudio(boolean needDecode, long channelId, int decodeType);

    public native int subscribeAllRemoteAudio(boolean decode);

    /**
     *
     * @param enabled       true:high priority false:cancel high priority
     * @param isScreenCapture 音轨类型
     */
    public native int setHighPriorityRemoteAudioStream(boolean enabled, long uid, int isScreenCapture);

    /**
     * @param enabled 设置 接收音频范围
     */
    public native int setAudioRecvRange(int enabled, int unit, int maxRange);


    /**
     * 更新自己的坐标
     */
    public native int updateSelfPosition(float[] position, float[] axisForward, float[] axisRight, float[] axisUp);


    /**
     * 开启/关闭 空间room 的效果
     */
    public native int enableSpatializerRoomEffects(boolean enabled);

    public native int setSpatializerRoomProperty(LiteSDKSpatializerRoomProperty property);

    /**
     *
     * @param mode LiteSDKSpatializerRenderMode
     */
    public native int setSpatializerRenderMode(int mode);

    /**
     *
     * @param enabled  是否开启空间音效
     * @param applyToTeam 是否开启本队空间音效 false 开启全量空间音效
     */
    public native int enableSpatializer(boolean enabled, boolean applyToTeam);


    /**
     * 初始化 spa
     */
    public native int initSpatializer();


    /**
     *
     * @param mode 音频距离衰减模式
     */
    public native int setRangeAudioMode(int mode);

    /**
     *
     * @param teamId  音频组队编号
     */
    public native int setRangeAudioTeamID(int teamId);


    /**
     *
     * @param uid 仅订阅指定这些uid的音频
     */
    public native int setAudioSubscribeOnlyBy(long[] uid);

    /**
     *
     * @param uids  黑名单
     * @param enabled true 设置黑名单     false 取消黑名单
     */
    public native int setSubscribeAudioBlocklist(long[] uids, int enabled);

    /**
     *
     * @param uids  白名单
     */
    public native int setSubscribeAudioAllowlist(long[] uids);

    /**
     * audio route controller
     * 设置 语音的 扬声器播放
     */
    public native int setLoudspeakerMode(boolean enabled);


    /**
     *  获取 loudspeaker status
     * @return see on {@link #setLoudspeakerMode(boolean)}
     */
    public native boolean getLoudspeakerMode();



    /**
     * 更新permission key
     */
    public native int updatePermissionKey(String key);



    /**
     * 开始 音频的  dump 音频文件
     */
    public native int startAudioDump();

    /**
     * 开始 音频的  dump 音频文件
     */
    public native int startAudioDumpWithType(int dumpMode);

    /**
     * 结束 音频的  dump 音频文件
     */
    public native int stopAudioDump();

    /**
     * 开始 通话录音
     *
     * @param filePath   file path
     */
    public native int startAudioRecording(String filePath, int sampleRate, int channel);

    /**
     * 开始 通话录音
     *
     * @param filePath   file path
     * @param quality    LiteSDKRecordingQuality
     * @param type       LiteSDKRecordingDeviceType
     */
    public native int startAudioRecordingWithConfig(String filePath, int sampleRate, int channel, int quality, int type);

    /**
     * 结束 通话录音
     */
    public native int stopAudioRecording();


    /**
     * 视频
     */

    public native int startPreview(int encodeType);


    public native int stopPreview(int encodeType);

    public native int setupLocalCanvas(int encodeType, LiteSDKVideoCanvas canvas);

    public native int setCameraCaptureConfig(LiteSDKCameraCaptureConfiguration config, int encoderType);

    public native int setVideoEncoderConfig(LiteSDKVideoEncodeConfig config, int encoderType);

    public native int getFeatureSupportedType(int capabilityType);

    public native int enableDualStreamMode(boolean enabled);

    /**
     *
     * @param layerCount Specifies the number of video stream quality gears.
     */
    public native int setVideoStreamLayerCount(int layerCount);

    /**
     *
     * @param enabled  Whether to turn on real-time local video correction
     */
    public native int enableLocalVideoCorrection(boolean enabled);

    /** It is called to set local video correction parameter by engine.
     * It will configure correction in video streams captured by local camera.
     * @param config  Set the parameters of local video correction.
     */
    public native int setLocalVideoCorrectionConfig(boolean enabled, LiteSDKVideoCorrectionConfiguration config);

    /**
     *
     * @param enabled whether to turn on virtual background
     * @param source Background image and rendering relationship
     */
    public native int enableVirtualBackground(boolean enabled, LiteSDKVirtualBackgroundSource source);

    /**
     *
     * @param enabled whether to turn on virtual background
     * @param source Background image and rendering relationship
     * @param optimizeEdge Whether the edges of the mask need to be optimized.
     */
    public native int enableVirtualBackgroundForce(boolean enabled, LiteSDKVirtualBackgroundSource source, boolean optimizeEdge);

    public native int enableLocalVideo(boolean enabled, int encodeType);

    public native int muteLocalVideo(boolean isMute, int encodeType);

    public native int switchCamera();


    public native int switchCameraWithPosition(int cameraPosition);

    public native int setupRemoteCanvas(long channelId, int decodeType, LiteSDKVideoCanvas canvas);

    public native int subscribeRemoteVideo(boolean needDecode, int channelId, int decodeType, long layer);

    public native int startScreenCapture(LiteSDKVideoEncodeConfig config);

    /**
     * dynamic update screen capture params
     */
    public native int updateScreenCaptureParameters(LiteSDKVideoEncodeConfig config);


    public native int stopScreenCapture();

    public native int setExternalVideoSource(boolean enabled, int encodeType);

    /**
     * stride travels separately from width, so rows may be padded. The Java side does not check
     * the buffer length against stride, height or format.
     */
    public native int pushExternalVideoFrame(int cameraId, byte[] buffer, int width, int height, int rotation, long timestamp, int encodeType, int stride);

    /**
     *
     * @param cameraId Specify the camera ID
     * @param buffer Video frame data buffer arrays
     * @param bufferLength Length of each frame buffer
     * @param width Width of the video data
     * @param height Height of the video data
     * @param timestamp Timestamp of the external video data
     * @param rotation Video frame rotation angle
     */
    public native int pushExternalVideoEncodedFrame(int cameraId, int width ,int height, int[] bufferLength, byte[] buffer, long timestamp, int rotation, int encodeType);

    /**
     *
     * @param codecType  Encoding type
     * @param buffer audio data
     * @param timestamp timestamp
     * @param sampleRate sampleRate
     * @param samples 采样数
     * @param bytesPerSample 单个采样的字节数
     * @param channels 声道数
     * @param isStereo 是否为立体声
     * @param isDecoded 是否解码
     */
    public native int pushExternalAudioEncodedFrame(int codecType, byte[] buffer, long timestamp, int sampleRate, int samples, int bytesPerSample, int channels, int isStereo, int isDecoded, int trackType);


    public native int setLocalVideoMirrorMode(int model, int encodeType);

    public native int sendSEIMessage(String module, int engineType);

    /**
     * is flash on
     * @return true: open
     *         false: close
     */
    public native boolean isCameraTorchOn();

    public native boolean isCameraTorchSupported();

    public native boolean isCameraZoomSupported();

    public native boolean isCameraExposurePositionSupported();

    public native boolean isCameraFocusSupported();

    public native float getCameraCurrentZoom();

    public native float getCameraMaxZoom();


    /**
     * manual setting
     * @param enable  whether to open
     */
    public native int setCameraTorchOn(boolean enable);
    // set camera exposure position
    // [x, y] The coordinates of the visible area at the top left of the camera are
    // under a unit.

    public native int setCameraExposurePosition(float x, float y);

    public native int setCameraZoomFactor(float factor);

    public native int setCameraFocusPosition(float x, float y);

    public native int setPlayoutDeviceMute(boolean muted);

    /**
     *  get the media device playout device status
     * @return  true: mute
     *          false: not
     */
    public native boolean isPlayoutDeviceMute();

    // ----- RecordDevice -----
    public native int setRecordDeviceMute(boolean muted);

    /**
     *  get the media device recording device status
     * @return  true: mute
     *          false: not
     */
    public native boolean isRecordDeviceMute();

    /**
     * The volume setters pass the value straight to native code. No range is enforced on the Java
     * side.
     */
    public native int adjustRecordingSignalVolume(int volume);

    public native int adjustPlaybackSignalVolume(int volume);

    public native int adjustUserPlaybackSignalVolume(long userId, int volume);

    public native int adjustChannelPlaybackSignalVolume(int volume);

    public native int setVideoDump(int channelType);

    public native int  reportApiEvent(String event, int version, String others);

    /**
     * 设置外部音(录)制数据
     * @param enabled whether to enable external audio source
     * @param engineType LiteSDKEncodeType
     */
    public native int setExternalAudioSource(boolean enabled, int sampleRate, int channel, int engineType);

    /**
     * 设置外部渲染
     * @param enabled  whether to enable external audio render
     */
    public native int setExternalAudioRender(boolean enabled, int sampleRate, int channel);

    public native int setPreDecodeObserver(LiteSDKPreDecodeObserver observer);

    public native int setRemoteVideoFrameObserver(LiteSDKFrameObserver observer);

    public native int setVideoEncoderQosObserver(LiteSDKVideoEncoderQosObserver observer);

    /**
     * dataSize is passed separately from data.length, so a prefix of a larger, reused array can be
     * pushed. The two values are not checked against each other in Java.
     */
    public native int pushExternalAudioFrame(byte[] data, int dataSize, int sampleRate, int numOfChannels, long timestamp, int engineType);

    /**
     * Native code fills the caller's ByteBuffer. dataSize is not checked against the buffer's
     * capacity or remaining space on the Java side.
     */
    public native int pullExternalAudioFrame(ByteBuffer data, int dataSize);

    /**
     *
     * @param enabled 是否开启
     * @param interval 采样频率
     * @param enhancedVolumeIndication whether to return the volume after voice activity detection
     *                                 to notify: true
     *                                 not notify: false
     */
    public native int enableAudioVolumeIndication(boolean enabled, long interval, boolean enhancedVolumeIndication);

    /**
     *
     * @param options start audio mixing options
     */
    public native int startAudioMixing(LiteSDKCreateAudioMixingOption options);

    public native int stopAudioMixing();

    public native int pauseAudioMixing();

    public native int resumeAudioMixing();


    /**
     * Adjust the send volume of the audio mixing file
     */
    public native int setAudioMixingSendVolume(int volume);


    /**
     * get the send volume of the audio mixing file
     */
    public native int getAudioMixingSendVolume();

    public native int setAudioMixingPlaybackVolume(int volume);

    public native int getAudioMixingPlaybackVolume();

    public native int getAudioMixingDuration();

    public native int getAudioMixingCurrentPosition();

    public native int getAudioMixingPitch();

    public native int setAudioMixingPitch(int pitch);

    public native int setAudioMixingPosition(long pos);

    public native int playEffect(int soundId, LiteSDKCreateAudioEffectOption options);

    public native int stopEffect(int soundId);

    public native int stopAllEffects();

    public native int pauseEffect(int soundId);

    public native int resumeEffect(int soundId);

    public native int pauseAllEffects();

    public native int resumeAllEffects();

    public native int setEffectSendVolume(int soundId, int volume);

    public native int getEffectSendVolume(int soundId);

    public native int setEffectPlaybackVolume(int soundId, int volume);

    public native int setEffectPosition(int soundId, long pos);

    public native int setEffectPitch(int soundId, int pitch);

    public native int getEffectPitch(int soundId);

    public native int getEffectPlaybackVolume(int soundId);

    public native long getEffectCurrentPosition(int soundId);

    public native long getEffectDuration(int soundId);

    public native int enableEarback(boolean on, int volume);

    public native int setEarbackVolume(int volume);

    public native int setRecordingAudioFrameParameters(LiteSDKAudioFrameRequestFormat format);



    public native int setPlaybackAudioFrameParameters(LiteSDKAudioFrameRequestFormat format);


    public native int setPlaybackBeforeMixingAudioFrameParameters(LiteSDKAudioFrameRequestFormat format);


    public native int setMixedAudioFrameParameters(LiteSDKAudioFrameRequestFormat format);

    /**
     * As with the other observer setters, the observer object is held only on the native side
     * after this call.
     */
    public native int setAudioFrameObserver(LiteSDKAudioFrameObserver observer);

    public native int setMediaStatsObserver(LiteSDKMediaStatsObserver observer);

    /**
     * The callback object is handed to native code only; this class keeps no reference to it. The
     * same holds for the live-stream task and snapshot callbacks below.
     */
    public native int requestLLM(long remoteUid, LiteSDKRequestLLMParams params, LiteSDKLLMRequestCallback callback);

    public native int addLiveStreamTask(LiteSDKLiveStreamTaskInfo taskInfo, LiteSDKLiveStreamTaskCallback callback);

    public native int updateLiveStreamTask(LiteSDKLiveStreamTaskInfo taskInfo, LiteSDKLiveStreamTaskCallback callback);

    public native int removeLiveStreamTask(String taskId, LiteSDKLiveStreamTaskCallback callback);

    public native int setAudioEffectPreset(int preset);

    public native int setVoiceBeautifierPreset(int preset);

    public native int setLocalVoicePitch(double pitch);

    public native int setLocalVoiceEqualization(int bandFrequency, int bandGain);

    public native int setLocalVoiceReverbParam(LiteSDKReverbParam reverbParam);

    public native int takeLocalSnapshot(int engineType, LiteSDKTakeSnapshotCallback callback);

    public native int takeRemoteSnapshot(long channelId, int decodeType, LiteSDKTakeSnapshotCallback callback);

    public native int switchChannel(LiteSDKJoinParameter parameter);

    public native int uploadSdkInfo();

    public native int setLocalVideoWatermarkConfigs(int encodeType, LiteSDKVideoWatermarkConfig waterMarkConfigs);

    /**
     * Relay items go over as one array. Handling of null, empty or duplicate entries is left
     * entirely to native code.
     */
    public native int startMediaRelayInfos(LiteSDKMediaRelayItem[] mediaRelayItems);

    public native int updateMediaRelayInfos(LiteSDKMediaRelayItem[] mediaRelayItems);

    public native int stopMediaRelayInfos();

    public native int pauseMediaRelayInfos();

    public native int resumeMediaRelayInfos();

    public native String getChannelName();

    /**
     * Takes Android screen-capture inputs, a result Intent and a MediaProjection.Callback, and
     * hands both straight to native code.
     */
    public native int enableLoopbackRecording(boolean enabled, Intent mediaProjectionResultData, MediaProjection.Callback mediaProjectionCallback);

    public native int adjustLoopbackRecordingSignalVolume(int volume);

    public native int setCloudProxy(int proxyType);

    /**
     * get the current session status
     */
    public native LiteSDKSessionInfo getRoomSessionInfo();

    public native int  enableMediaPub(boolean enable, int mediaType);

    public native boolean isChannelJoinedWithUserId(String channelName, long userId);

    public native int setStreamAlignmentProperty(boolean baseline);

    public native long getNtpTimeOffset();


    public native int enableLocalData(boolean enabled);

    public native int subscribeRemoteData(boolean enabled, long userId);

    public native int sendData(byte[] data, long length);

    public native int reportCustomEvent(String name, String category, String event);

    public native int reportNotifyConsEvent(String websocketsServerUrl, long reportWebSocketRttUs);



    /**
     * Key and argument strings pass through unchanged. Nothing on the Java side validates them,
     * and the same holds for executePrivateApi.
     */
    public native String getParameters(String key, String args);
    public native int executePrivateApi(String api);

    public native boolean isFeatureSupport(int support);
    public native int getNetworkType();
    /**
     * JNI call for initializing the beauty module.
     */
    public native int initBeauty(String bundlePath);
    /**
     * JNI call for destroying the beauty module.
     */
    public native int destroyBeauty();
    public native int enableBeauty(boolean enable);
    public native int setBeautyEffect(int beautyEffect, float value);
    public native int getBeautyEffectValue(int beautyEffect, Float value);
    public native int addExtraTemplate(int id, String tmplPath);
    public native int removeExtraTemplate(int id);

    public native int setInitializeDone(long inUstTsOffset);
    public native long getMainChannelUid();

    public native int startPushStreaming(String channelSegment, LiteSDKJoinParameter options);
    public native int stopPushStreaming();
    public native int setupPlayStreamingCanvas(String channelName, LiteSDKVideoCanvas canvas);
    public native int startPlayStreaming(String channelSegment, LiteSDKPlayStreamingConfig options);

    public native int stopPlayStreaming(String channelSegment);

    public native int startASRCaption(LiteSDKASRCaptionConfig asrCaptionConfig);

    public native int pausePlayStreaming(String channelSegment);

    public native int resumePlayStreaming(String channelSegment);

    public native int mutePlayStreaming(String channelSegment, int mediaType, boolean mute);

    public native int seekPlayStreaming(String channelSegment, long position);

    public native int stopASRCaption();

    public native int aiManualInterrupt(long uid);

    public native int setAINSMode(int mode);
    public native int setMultiPathOption(LiteSDKMultiPathOption multiPathOption);

    public native int setLocalVideoMosaic(boolean enabled, int type, LiteSDKFrameNormalizedRect mosaicRegion);
    public native int setRemoteVideoMosaic(boolean enabled, long channelId, int type, LiteSDKFrameNormalizedRect mosaicRegion);
    public native int startBlendExternalVideo(int encodeType, LiteSDKVideoExternalBlendConfig config);
    public native int stopBlendExternalVideo(int encodeType);
    public native int pushBlendExternalVideoFrame(int encodeType, LiteSDKVideoFrame videoFrame);
    public native int enableVideoDenoise(boolean enabled, int denoiseStrength);
    public native int enableVideoLowlightEnhance(boolean enabled, int mode, int strength);
}
