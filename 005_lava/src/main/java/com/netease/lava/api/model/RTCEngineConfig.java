/*
 * Holds the settings an engine is created with: signalling and STUN addresses and credentials, a
 * token, logging, hardware video coding and codec factories, camera and EGL hooks, and audio
 * capture, processing and encoding parameters. A caller builds one with the constructor, which
 * fixes the defaults, and then changes values through the setters. Every instance field except
 * logPath and the public needCreateTrace flag is read back through a getter marked @Keep and
 * @CalledByNative; the setters and getLogPath carry neither mark. No setter checks its argument
 * and nothing is synchronized, so range checks and handing the object between threads are left to
 * the code that reads the getters.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;
import com.netease.lava.webrtc.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.VideoDecoderFactory;
import com.netease.lava.webrtc.VideoEncoderFactory;

/**
 * 引擎配置信息
 */

public class RTCEngineConfig {
    /**
     * 是否创建 trace
     */
    public boolean needCreateTrace = true;
    /**
     * 信令服务地址
     */
    private String serverURI;
    /**
     * 打洞服务地址
     */
    private String stunServerURI;
    /**
     * 打洞服务认证用户名
     */
    private String stunServerUsername;
    /**
     * 打洞服务认证密码
     */
    private String stunServerPassword;
    /**
     * 音频设备类型
     */
    private int audioLayer;
    /**
     * 日志等级
     */
    private int logLevel;

    /**
     * 日志路径
     */
    private String logPath;
    /**
     * 认证信息
     */
    private String token;
    /**
     * 是否加密
     */
    private boolean encryptEnabled;

    /**
     * 外部传递视频EglContext
     */
    private EglBase.Context eglSharedContext;

    /**
     * 相机事件监听
     */
    private CameraVideoCapturer.CameraEventsHandler cameraEventsHandler;

    /**
     * 是否开启硬件编码
     */
    private boolean videoHWEncode;
    /**
     * 是否开启硬件解码
     */
    private boolean videoHWDecode;
    /**
     * 自定义编码器的编码工厂
     */
    private VideoEncoderFactory encoderFactory;
    /**
     * 自定义解码工厂类
     */
    private VideoDecoderFactory decoderFactory;
    /**
     * 是否开启h264 highProfile
     */
    private boolean enableH264HighProfile;
    /**
     * 是否不使用lava内建aec兼容不同手机
     */
    public static final int AUDIO_NO_COMPAT = -1;
    /**
     * 音频回声消除类型
     */
    private int audioAecType = RTCAudioAecType.kAudioAEC3;

    /**
     * 音频源, -1 使用默认
     */
    private int audioSource = -1;
    /**
     * SL_ANDROID_STREAM_VOICE_CALL = 0,
     * SL_ANDROID_STREAM_SYSTEM = 1,
     * SL_ANDROID_STREAM_RING = 2,
     * SL_ANDROID_STREAM_MEDIA = 3,
     * SL_ANDROID_STREAM_ALARM = 4,
     * SL_ANDROID_STREAM_NOTIFICATION = 5
     */
    private int audioStreamType = -1;
    /**
     * SL_ANDROID_RECORDING_PRESET_NONE = 0,
     * SL_ANDROID_RECORDING_PRESET_GENERIC = 1,
     * SL_ANDROID_RECORDING_PRESET_CAMCORDER = 2,
     * SL_ANDROID_RECORDING_PRESET_VOICE_RECOGNITION = 3,
     * SL_ANDROID_RECORDING_PRESET_VOICE_COMMUNICATION = 4,
     * SL_ANDROID_RECORDING_PRESET_VOICE_UNPROCESSED = 5,
     * SL_ANDROID_RECORDING_PRESET_VOICE_PERFORMANCE = 6
     */
    private int audioModeType = -1;

    /**
     * agc的值
     */
    private int audioAgcType = 1;

    /**
     * ns 1: NoiseSuppression::kLow
     * 2: NoiseSuppression::kModerate
     * 3: NoiseSuppression::kHigh
     * 4: NoiseSuppression::kVeryHigh
     */
    private int audioNsType = 2;
    /**
     * ns 1:AudioProcessing::NsConfig::SuppressionLevel::k6dB
     *    2:AudioProcessing::NsConfig::SuppressionLevel::k12dB
     *    3:AudioProcessing::NsConfig::SuppressionLevel::k18dB
     */
    private int audioNsLevel = 2;

    /**
     * Noise Gate Related 噪声门限
     */
    private int noiseGateThresholdNear = 0;
    /**
     * Far-end counterpart of noiseGateThresholdNear; both start at 0 and the constructor sets both
     * to 0 again.
     */
    private int noiseGateThresholdFar = 0;

    /**
     * Gain value of ProcessedStream capture related 增益线性放大
     */
    private float preProcessGainNear = 1.0f;

    /**
     * media configuration
     * 音频编码采样率
     */
    private int audioEncodeSamplerate = 0;
    /**
     * 音频编码最大码率
     */
    private int audioEncodeMaxbitrate = 0;
    /**
     * 音频发送使用立体声编码
     */
    private boolean audioUseStereoSender = false;
    /**
     * 音频接收使用立体声编码
     */
    private boolean audioUseStereoReceiver = false;
    /**
     * 音频编码模式
     */
    private int audioEncodeMode = 0;

    /**
     * The constructor body runs after the field initializers, so its assignments are the ones that
     * stick. encryptEnabled becomes true although its field default is false, audioLayer becomes 0
     * and logLevel becomes RtcLogLevel.INFO. The audio values repeat the initializers exactly, so
     * changing a default only at its field declaration has no effect on objects built here; both
     * places must be edited. Fields not assigned here keep Java defaults: the URIs, credentials,
     * token, log path, factories and handlers stay null and the video booleans stay false.
     */
    public RTCEngineConfig() {
        encryptEnabled = true;
        audioLayer = 0;
        audioAecType = RTCAudioAecType.kAudioAEC3;
        audioAgcType = 1;
        audioNsType = 2;
        audioNsLevel = 2;
        noiseGateThresholdNear = 0;
        noiseGateThresholdFar = 0;
        preProcessGainNear = 1.0f;

        // Zero sample rate and zero max bitrate are stored as is; what zero means is decided by
        // whoever reads getAudioEncodeSamplerate and getAudioEncodeMaxbitrate.
        audioEncodeSamplerate = 0;
        audioEncodeMaxbitrate = 0;
        audioUseStereoSender = false;
        audioUseStereoReceiver = false;
        audioEncodeMode = 0;

        audioSource = -1;  //use default
        audioStreamType = -1; //use default
        audioModeType = -1;   //use default

        // INFO is 3 in RtcLogLevel, in the middle of its scale from FATAL (0) to DEBUG (5).
        logLevel = RtcLogLevel.INFO;
    }

    /**
     * Each marked getter below returns its field as stored, with no copy or substituted default,
     * so a URI, token, factory or handler that was never set comes back as null.
     */
    @Keep
    @CalledByNative
    public String getServerURI() {
        return serverURI;
    }

    @Keep
    @CalledByNative
    public String getStunServerURI() {
        return stunServerURI;
    }

    @Keep
    @CalledByNative
    public String getStunServerUsername() {
        return stunServerUsername;
    }

    @Keep
    @CalledByNative
    public String getStunServerPassword() {
        return stunServerPassword;
    }

    @Keep
    @CalledByNative
    public int getAudioLayer() {
        return audioLayer;
    }

    @Keep
    @CalledByNative
    public int getLogLevel() {
        return logLevel;
    }

    @Keep
    @CalledByNative
    public String getToken() {
        return token;
    }

    @Keep
    @CalledByNative
    public boolean isEncryptEnabled() {
        // Because the constructor sets encryptEnabled, this returns true unless
        // setEncryptEnabled(false) was called.
        return encryptEnabled;
    }

    @Keep
    @CalledByNative
    public EglBase.Context getEglSharedContext() {
        return eglSharedContext;
    }

    @Keep
    @CalledByNative
    public CameraVideoCapturer.CameraEventsHandler getCameraEventsHandler() {
        return cameraEventsHandler;
    }

    @Keep
    @CalledByNative
    public boolean isVideoHWEncode() {
        return videoHWEncode;
    }

    @Keep
    @CalledByNative
    public boolean isVideoHWDecode() {
        return videoHWDecode;
    }

    @Keep
    @CalledByNative
    public VideoEncoderFactory getEncoderFactory() {
        return encoderFactory;
    }

    @Keep
    @CalledByNative
    public VideoDecoderFactory getDecoderFactory() {
        return decoderFactory;
    }

    @Keep
    @CalledByNative
    public boolean isEnableH264HighProfile() {
        return enableH264HighProfile;
    }

    @Keep
    @CalledByNative
    public int getAudioAecType() {
        // Returns RTCAudioAecType.kAudioAEC3, which is 2, until setAudioAecType stores another
        // value.
        return audioAecType;
    }

    @Keep
    @CalledByNative
    public int getAudioSource() {
        // Returns -1 for a fresh object, and so do getAudioStreamType and getAudioModeType.
        return audioSource;
    }

    @Keep
    @CalledByNative
    public int getAudioStreamType() {
        return audioStreamType;
    }

    @Keep
    @CalledByNative
    public int getAudioModeType() {
        return audioModeType;
    }

    @Keep
    @CalledByNative
    public int getAudioAgcType() {
        return audioAgcType;
    }

    @Keep
    @CalledByNative
    public int getAudioNsType() {
        return audioNsType;
    }

    @Keep
    @CalledByNative
    public int getAudioNsLevel() {
        return audioNsLevel;
    }

    @Keep
    @CalledByNative
    public int getNoiseGateThresholdNear() {
        return noiseGateThresholdNear;
    }

    @Keep
    @CalledByNative
    public int getNoiseGateThresholdFar() {
        return noiseGateThresholdFar;
    }

    @Keep
    @CalledByNative
    public float getPreProcessGainNear() {
        // A fresh object returns 1.0f, a linear factor that leaves the near-end level unchanged.
        return preProcessGainNear;
    }

    @Keep
    @CalledByNative
    public int getAudioEncodeSamplerate() {
        return audioEncodeSamplerate;
    }

    @Keep
    @CalledByNative
    public int getAudioEncodeMaxbitrate() {
        return audioEncodeMaxbitrate;
    }

    @Keep
    @CalledByNative
    public boolean isAudioUseStereoSender() {
        return audioUseStereoSender;
    }

    @Keep
    @CalledByNative
    public boolean isAudioUseStereoReceiver() {
        return audioUseStereoReceiver;
    }

    @Keep
    @CalledByNative
    public int getAudioEncodeMode() {
        return audioEncodeMode;
    }

    /**
     * Stores any int; values outside RTCAudioAecType's 0 to 5 are not rejected here.
     */
    public void setAudioAecType(int audioAecType) {
        this.audioAecType = audioAecType;
    }

    public void setServerURI(String serverURI) {
        this.serverURI = serverURI;
    }

    public void setStunServerURI(String stunServerURI) {
        this.stunServerURI = stunServerURI;
    }

    public void setStunServerUsername(String stunServerUsername) {
        this.stunServerUsername = stunServerUsername;
    }

    public void setStunServerPassword(String stunServerPassword) {
        this.stunServerPassword = stunServerPassword;
    }

    public void setAudioLayer(int audioLayer) {
        this.audioLayer = audioLayer;
    }

    /**
     * Any int is kept, including values that match none of the RtcLogLevel codes.
     */
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEncryptEnabled(boolean encryptEnabled) {
        this.encryptEnabled = encryptEnabled;
    }

    public void setEnableH264HighProfile(boolean enableH264HighProfile) {
        this.enableH264HighProfile = enableH264HighProfile;
    }

    /**
     * Hardware encode and decode default to false because the constructor never assigns either
     * field.
     */
    public void setVideoHWEncode(boolean videoHWEncode) {
        this.videoHWEncode = videoHWEncode;
    }

    public void setVideoHWDecode(boolean videoHWDecode) {
        this.videoHWDecode = videoHWDecode;
    }

    /**
     * A null factory is stored as given, and getEncoderFactory then returns null, which is also
     * what a new object returns.
     */
    public void setEncoderFactory(VideoEncoderFactory encoderFactory) {
        this.encoderFactory = encoderFactory;
    }

    public void setDecoderFactory(VideoDecoderFactory decoderFactory) {
        this.decoderFactory = decoderFactory;
    }

    /**
     * The caller's context object itself is kept, not a copy, so the caller and this config share
     * the same EGL context; passing null clears it.
     */
    public void setEglSharedContext(EglBase.Context _eglSharedContext) {
        this.eglSharedContext = _eglSharedContext;
    }

    public void setCameraEventsHandler(CameraVideoCapturer.CameraEventsHandler cameraEventsHandler) {
        this.cameraEventsHandler = cameraEventsHandler;
    }

    /**
     * Passing -1 puts back the value the constructor gives; setAudioStreamType and
     * setAudioModeType below work the same way.
     */
    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public void setAudioStreamType(int audioStreamType) {
        this.audioStreamType = audioStreamType;
    }

    public void setAudioModeType(int audioModeType) {
        this.audioModeType = audioModeType;
    }

    public void setAudioAgcType(int audioAgcType) {
        this.audioAgcType = audioAgcType;
    }

    /**
     * Only 1 to 4 appear in the field's comment, yet any int is stored.
     */
    public void setAudioNsType(int audioNsType) {
        this.audioNsType = audioNsType;
    }

    public void setAudioNsLevel(int audioNsLevel) {
        this.audioNsLevel = audioNsLevel;
    }

    public void setNoiseGateThresholdNear(int noiseGateThresholdNear) {
        this.noiseGateThresholdNear = noiseGateThresholdNear;
    }

    public void setNoiseGateThresholdFar(int noiseGateThresholdFar) {
        this.noiseGateThresholdFar = noiseGateThresholdFar;
    }

    /**
     * Any float is kept, including zero, negative values or NaN; no clamping happens here.
     */
    public void setPreProcessGainNear(float preProcessGainNear) {
        this.preProcessGainNear = preProcessGainNear;
    }

    public void setAudioEncodeSamplerate(int audioEncodeSamplerate) {
        this.audioEncodeSamplerate = audioEncodeSamplerate;
    }

    public void setAudioEncodeMaxbitrate(int audioEncodeMaxbitrate) {
        this.audioEncodeMaxbitrate = audioEncodeMaxbitrate;
    }

    public void setAudioUseStereoSender(boolean audioUseStereoSender) {
        this.audioUseStereoSender = audioUseStereoSender;
    }

    public void setAudioUseStereoReceiver(boolean audioUseStereoReceiver) {
        this.audioUseStereoReceiver = audioUseStereoReceiver;
    }

    /**
     * Like every setter here, this writes the field without a check, and the next
     * getAudioEncodeMode call returns the new value.
     */
    public void setAudioEncodeMode(int audioEncodeMode) {
        this.audioEncodeMode = audioEncodeMode;
    }
}
