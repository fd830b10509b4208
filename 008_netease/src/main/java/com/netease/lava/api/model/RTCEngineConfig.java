/*
 * Holds the settings an RTC engine is built from: audio processing and encoding choices, video
 * codec and hardware coder options, logging and stats paths, per-stage video data-dump limits, and
 * a few device flags. Callers fill an instance through the plain setters. The getters, most of
 * them marked Keep and CalledByNative, are the read side. Every setter only assigns its argument,
 * with no range check, clamping or cross-field validation. Every getter except the EGL handle
 * getter returns its field unchanged. Many fields start at -1 (AUDIO_NO_COMPAT), and the rest
 * start at a concrete default shown beside them or at the Java default for their type.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.VideoDecoderFactory;
import com.netease.lava.webrtc.VideoEncoderFactory;

/**
 * All fields are plain non-volatile members with no locking, so a value written on one thread and
 * read on another needs ordering supplied by the caller.
 */
public class RTCEngineConfig {
    /**
     * Besides the three audio compat fields (source, stream type, mode type), this -1 also seeds
     * many video fields: encoder name-related color formats, profile, level, both key-frame
     * intervals, the bitrate adjuster and brAdjustSecond. So a getter returning -1 means its
     * setter was never called or was given -1.
     */
    public static final int AUDIO_NO_COMPAT = -1;   // 不做兼容处理
    /**
     * Only hwDecodeTextureDelayTime takes its default from this constant. initHwEncoderDropFrame
     * repeats the same 2 as a literal, so changing this constant moves the texture delay alone.
     */
    public static final int INIT_HW_CODER_DROP_FRAME_COUNT = 2; // 丢弃初始帧的数量

    /**
     * This field is public and mutable with no getter or setter, so code reads and writes it
     * directly; it starts true.
     */
    public boolean needCreateTrace = true;
    /**
     * Null until setDeviceModel runs, so getDeviceModel returns null for an instance that was
     * never given a model.
     */
    private String deviceModel;
    /**
     * Encryption starts enabled; setEncryptEnabled(false) is the only way to turn it off.
     */
    private boolean encryptEnabled = true;
    /**
     * Null until setEglSharedContext runs. getEglSharedContext passes that null through, but
     * getEglSharedContextHandle dereferences it, so the setter has to come first.
     */
    private EglBase.Context eglSharedContext;
    private CameraVideoCapturer.CameraEventsHandler cameraEventsHandler;
    /**
     * No initializer, so the camera type is 0 until setCameraType runs; no named values for it are
     * defined in this class.
     */
    private int cameraType;
    /**
     * Reached through setCameraHighQuality and getCameraHighQuality, whose names differ from the
     * field name; starts false.
     */
    private boolean highQuality = false;

    /**
     * Read and written through getCaptureFormatConvert and setCaptureFormatConvert, which carry
     * Keep but not CalledByNative; starts true.
     */
    private boolean useCaptureFormatConvert = true;
    // 硬编硬解
    private boolean videoHwEncode = false;          // 是否开启硬件编码,默认不开启
    /**
     * Hardware encode and decode both start off and are switched separately by setVideoHwEncode
     * and setVideoHwDecode.
     */
    private boolean videoHwDecode = false;          // 是否开启硬件解码,默认不开启
    private boolean h265Enabled = true;                 // 是否开启H265编解码，默认开启
    private boolean NEVCEnabled = true;                 // 是否开启NEVC，默认开启
    private int vp8Mode = 1;                        // vp8模式，默认1

    // 兼容性相关配置
    private boolean compatConfigForVideoH265HWEncode = false;
    /**
     * The four compat flags start false and are independent per codec (H264, H265) and direction
     * (encode, decode); turning on one does not touch the others.
     */
    private boolean compatConfigForVideoH265HWDecode = false;
    private boolean compatConfigForVideoH264HWEncode = false;
    private boolean compatConfigForVideoH264HWDecode = false;

    /**
     * Both factories stay null unless set, and their getters return that null as is.
     */
    private VideoEncoderFactory encoderFactory;
    private VideoDecoderFactory decoderFactory;
    private boolean enableH264HighProfile;          // Turn on H264 HIGH profile or not, off by default

    //audio
    private int audioLayer = 2;                     // 音频层类型
    /**
     * Each audio processing type is a bare int whose meaning is given only by these comments;
     * setters accept any int, including values outside the listed options.
     */
    private int audioAecType = 2;                   // 声学回波消除类型: 0是关闭,默认是Apm类型回声消除
    private int audioAgcType = 1;                   // 自动增益控制类型：0是关闭,默认是Apm类型自动增益控制
    private int audioNsType = 2;                    // 降噪类型: 0是关闭，1是webrtc类型降噪， 默认是Apm类型降噪
    private int audioNsLevel = 2;                   // 降噪level: 0是低级别降噪，1是较低级别降噪, 2为medium水平，3为high水平
    private int noiseinType = 1;                    //噪声型: 0是stationary（稳态噪声),默认是transients（瞬态噪声）
    private boolean audio3ASubmodules = false;      //是否开启apm模块/webrtc模块(即HPF/AEC/AGC/ANS)
    private int noiseGateThresholdNear = 0;          //近端信号门限[-96~-1 dBFS]
    private int noiseGateThresholdFar = 0;           //远端信号门限[-96~-1 dBFS]
    private float preProcessGainNear = 1.0f;         //麦克风增益[0.0 2.0]
    private int audioEncodeSamplerate = 0;          // 音频编码采样率 0，16k
    private int audioEncodeMaxbitrate = 0;          // 音频最大编码码率 0，80kbps
    private boolean audioUseStereoSender = false;   // 发送立体声开关 ：false：mono，true：stereo
    private boolean audioUseStereoReceiver = false; // 接受立体声开关：false：mono，true：stereo
    private int audioEncodeMode = 0;                // 音频发送模式，0，livemode,1,realtimemode
    /**
     * The three compat fields start at -1, and the getters report -1 until a setter stores a real
     * value.
     */
    private int audioSource = AUDIO_NO_COMPAT;
    private int audioStreamType = AUDIO_NO_COMPAT;
    private int audioModeType = AUDIO_NO_COMPAT;
    private int audioProfile = 0; // 0: LL, 1:STD
    private int audioScenario = 0; // 0: MEDIA, 1: RTC

    //audio apm related configrations
    private float audioApmAecNlpValue = 0.0f;   // apm模块AEC的nlp值[0.0 1.0]
    private float audioFarFixedGain = 1.0f;     // apm模块AGC的远端固定增益值（capture后的信号）[0.0 2.0]
    private int audioApmSagcType = 1;           // apm模块AGC输入开关 0：关,1：开，默认开
    private int audioApmCngLevel = 1;           // apm模块cng强度[0, 3], 0:0db, 1:10db, 2:30db, 3:60db

    private int nsMode = 1;                         // 噪声抑制模式
    private int initHwEncoderDropFrame = 2;         // 硬编自适应模式使用
    private int initHwDecoderDropFrame = 0;         // 硬解自适应模式使用
    private boolean hwDecoderUseTexture = false;    // 硬件解码surface输出开关,默认关闭

    // 编码器参数 Profile库/编码tunning
    private String videoEncoderProfile = "baseline";                // EncoderProfile::[baseline/main/high]
    /**
     * Like the profile on the line above, the preset is a free string. Nothing here checks it
     * against the listed names, and a null passed to the setter is returned by the getter.
     */
    private String videoEncoderPreset = "quality1";                 // EncoderPreset::[ultrafast/superfast/fast/medium/quality1/quality2]

    // 硬件编码相关配置
    private String encoderName = null;              // 硬件编码器名称,不设置底层根据编码类型默认选择硬件编码器
    private int yuvEnColorFormat = AUDIO_NO_COMPAT;          // yuv格式输入的硬件编码器的彩色格式、不设置底层根据编码类型默认选择硬件编码器的彩色格式；不为空以此为准。
    private int surfaceEnColorFormat = AUDIO_NO_COMPAT;      // surface格式输入的硬件编码器的彩色格式 、不设置底层根据编码类型默认选择硬件编码器的彩色格式
    private int hwProfile = AUDIO_NO_COMPAT;                        // 硬件编码能力profile， MediaCodecInfo.CodecProfileLevel,支持编码类型[H264, VP8]
    private int hwLevel = AUDIO_NO_COMPAT;                          // 硬件编码能力level， MediaCodecInfo.CodecProfileLevel,支持编码类型[H264, VP8]
    /**
     * The key-frame interval is counted in seconds, while the forced key-frame interval below it
     * is in milliseconds; both start at -1 and their setters store values without unit conversion.
     */
    private int keyFrameIntervalSec = AUDIO_NO_COMPAT;              // 关键帧间隔(秒)
    private int forceKeyFrameIntervalMs = AUDIO_NO_COMPAT;          // 强制关键帧间隔(毫秒)
    /**
     * Starts at 2 through INIT_HW_CODER_DROP_FRAME_COUNT.
     */
    private int hwDecodeTextureDelayTime = INIT_HW_CODER_DROP_FRAME_COUNT; // 硬解纹理输出延时
    private int encoderHWBrAdjuster = AUDIO_NO_COMPAT;               //硬件编码码率种类，MediaCodecInfo.EncoderCapabilities，[VBR CBR CQ]

    // 硬件解码相关配置
    private String decoderName = null;              // 硬件解码器名称,不设置底层根据解码类型默认选择硬件解码器
    private String decoderTypeName = null;          // 硬件解码器类型名称:解码支持类型[VP8/H264/H265]
    private int deColorForamt = AUDIO_NO_COMPAT;             // 硬件解码器的彩色格式

    /**
     * Null until setLogPath runs; getLogPath has neither Keep nor CalledByNative, unlike
     * getLogLevel.
     */
    private String logPath;                         // 日志存储路径
    private int logLevel = 3;                       // log等级，默认3
    /**
     * Null until setStatsCachePath runs; getStatsCachePath returns the string unchanged.
     */
    private String statsCachePath;                        // 用于存放stats文件的目录
    /**
     * Kept as an opaque string; this class never parses it, and getFpsPerRes returns it without
     * annotations.
     */
    private String fpsPerRes;
    /**
     * Starts at -1 and is exposed through setBrAdjustSecond and getBrAdjustSecond.
     */
    private int brAdjustSecond = AUDIO_NO_COMPAT;    //码率调整动作间隔周期

    // 1v1模式
    private boolean is1V1Mode = false;

    // EID开关
    private boolean eidEnabled = false;

    // 是否是低性能手机
    private boolean isLowLevelDevice = false;

    // 音视频的前处理类型
    private int videoPreProcessType = 0;

    // 是否开启水印功能
    private int videoEnableWatermark = 0;

    //音视频的dump的相关配置
    private String baseVideoDataDumpDirectory;
    /**
     * Each dump stage pairs an int enable flag with a size cap in MB and, for YUV stages, a frame
     * interval. YUV caps default to 1024 MB and the encoded and decode video stages to 512 MB.
     * Those two bitstream stages have no interval field.
     */
    private int enableDumpCapturedYUV = 0;
    private int maxSpaceForDumpCapturedYUVMB = 1024;
    private int dumpCapturedYUVInterval = 10;

    private int enableDumpEncodeYUV = 0;
    private int maxSpaceForDumpEncodeYUVMB = 1024;
    private int dumpEncodeYUVInterval = 10;

    /**
     * Encoded-video dumping has only an enable flag and a 512 MB cap; there is no interval to set
     * for it.
     */
    private int enableDumpEncodedVideo = 0;
    private int maxSpaceForDumpEncodedVideoMB = 512;

    private int enableDumpDecodeVideo = 0;
    private int maxSpaceForDumpDecodeVideoMB = 512;

    private int enableDumpDecodedYUV = 0;
    private int maxSpaceForDumpDecodedYUVMB = 1024;
    private int dumpDecodedYUVInterval = 10;

    private int enableDumpPostProcessedYUV = 0;
    private int maxSpaceForDumpPostProcessedYUVMB = 1024;
    private int dumpPostProcessedYUVInterval = 10;

    // 音频开始的时候是否有延时
    private int audioManagerStartDelay = 0;     // 默认不延时

    //是否启用httpdns
    private boolean enableHttpDns = true;

    /**
     * Starts false, so the video decoder is not disabled unless setDisableVideoDecoder(true) is
     * called.
     */
    private boolean disableVideoDecoder = false;

    /**
     * Starts false and is exposed as isDeviceThreadEnable.
     */
    private boolean deviceThreadEnable = false;

    /**
     * No initializer, so the timeout is 0 until setBluetoothTimeoutMs runs; its getter carries no
     * annotations.
     */
    private int bluetoothTimeoutMs;

    /**
     * Returns the audio layer, which starts at 2.
     */
    @Keep
    @CalledByNative
    public int getAudioLayer() {
        return this.audioLayer;
    }

    @Keep
    @CalledByNative
    public int getLogLevel() {
        return logLevel;
    }

    @Keep
    @CalledByNative
    public boolean isEncryptEnabled() {
        return encryptEnabled;
    }

    @Keep
    @CalledByNative
    public EglBase.Context getEglSharedContext() {
        return eglSharedContext;
    }

    /**
     * Unlike the other getters, this one computes its result by asking the stored EGL context for
     * its native handle. If no context was set, the call throws NullPointerException instead of
     * returning a value.
     */
    @Keep
    @CalledByNative
    public long getEglSharedContextHandle() {
        return eglSharedContext.getNativeEglContext();
    }


    @Keep
    @CalledByNative
    public CameraVideoCapturer.CameraEventsHandler getCameraEventsHandler() {
        return cameraEventsHandler;
    }

    /**
     * The capture format conversion pair carries Keep but not CalledByNative.
     */
    @Keep
    public boolean getCaptureFormatConvert() { return useCaptureFormatConvert; }

    @Keep
    public void setCaptureFormatConvert(boolean enable) { useCaptureFormatConvert = enable; }

    /**
     * Returns vp8Mode, which starts at 1 and changes only through setVP8Mode.
     */
    @Keep
    @CalledByNative
    public int getVP8Mode() {  return vp8Mode; }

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
        return this.audioAecType;
    }

    @Keep
    @CalledByNative
    public int getAudioSource() { return this.audioSource; }

    @Keep
    @CalledByNative
    public int getAudioStreamType() { return this.audioStreamType; }

    @Keep
    @CalledByNative
    public int getAudioModeType() { return this.audioModeType; }

    @Keep
    @CalledByNative
    public int getAudioAgcType() {
        return this.audioAgcType;
    }

    @Keep
    @CalledByNative
    public int getAudioNsType() {
        return this.audioNsType;
    }

    @Keep
    @CalledByNative
    public int getAudioNsLevel() {
        return this.audioNsLevel;
    }

    @Keep
    @CalledByNative
    public int getNoiseinType() {
        return this.noiseinType;
    }

    /**
     * The near and far noise-gate thresholds both start at 0 and are stored exactly as passed; the
     * documented dBFS range is not enforced here.
     */
    @Keep
    @CalledByNative
    public int getNoiseGateThresholdNear() {
        return this.noiseGateThresholdNear;
    }

    @Keep
    @CalledByNative
    public int getNoiseGateThresholdFar() {
        return this.noiseGateThresholdFar;
    }

    /**
     * Returns the near-end gain, 1.0 by default; any float stored by the setter comes back
     * unchanged.
     */
    @Keep
    @CalledByNative
    public float getPreProcessGainNear() {
        return this.preProcessGainNear;
    }

    @Keep
    @CalledByNative
    public int getAudioEncodeSamplerate() {
        return this.audioEncodeSamplerate;
    }

    @Keep
    @CalledByNative
    public int getAudioEncodeMaxbitrate() {
        return this.audioEncodeMaxbitrate;
    }

    @Keep
    @CalledByNative
    public boolean isAudioUseStereoSender() {
        return this.audioUseStereoSender;
    }

    @Keep
    @CalledByNative
    public boolean isAudioUseStereoReceiver() { return this.audioUseStereoReceiver; }

    @Keep
    @CalledByNative
    public int getAudioEncodeMode() {
        return this.audioEncodeMode;
    }

    @Keep
    @CalledByNative
    public int getAudioProfile() {
        return this.audioProfile;
    }

    @Keep
    @CalledByNative
    public int getAudioScenario() {
        return this.audioScenario;
    }

    @Keep
    @CalledByNative
    public boolean isAudio3ASubmodules() {
        return this.audio3ASubmodules;
    }

    @Keep
    @CalledByNative
    public float getAudioApmAecNlpValue() {
        return this.audioApmAecNlpValue;
    }

    @Keep
    @CalledByNative
    public float getAudioFarFixedGain() {
        return this.audioFarFixedGain;
    }

    @Keep
    @CalledByNative
    public int getAudioApmSagcType() {
        return this.audioApmSagcType;
    }
    @Keep
    @CalledByNative
    public int getAudioApmCngLevel() {
        return this.audioApmCngLevel;
    }

    /**
     * Plain getter with no Keep or CalledByNative.
     */
    public String getFpsPerRes() {
        return fpsPerRes;
    }

    @Keep
    @CalledByNative
    public String getDeviceModel() {
        return deviceModel;
    }
    @Keep
    @CalledByNative
    public boolean isEnableHttpDns() {
        return enableHttpDns;
    }

    @Keep
    @CalledByNative
    public String getStatsCachePath() {
        return this.statsCachePath;
    }


    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
    public void setAudio3ASubmodules(boolean enable) {
        this.audio3ASubmodules = enable;
    }
    public void setAudioAecType(int type) {
        this.audioAecType = type;
    }

    public void setAudioLayer(int audioLayer) {
        this.audioLayer = audioLayer;
    }

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    /**
     * Plain getter with no annotations, unlike the log level getter above.
     */
    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public void setStatsCachePath(String path) {
        this.statsCachePath = path;
    }

    public void setEncryptEnabled(boolean encryptEnabled) {
        this.encryptEnabled = encryptEnabled;
    }

    public void setEnableH264HighProfile(boolean enableH264HighProfile) {
        this.enableH264HighProfile = enableH264HighProfile;
    }

    public void setCameraType(int cameraType) { this.cameraType = cameraType; }

    /**
     * The setter here and the getter below use CameraHighQuality in their names while the field is
     * highQuality; both touch the same boolean.
     */
    public void setCameraHighQuality(boolean highQuality) { this.highQuality = highQuality; }
    @Keep
    @CalledByNative
    public boolean getCameraHighQuality() { return highQuality; }

    @Keep
    @CalledByNative
    public String getHwEncoderName() { return encoderName; }

    /**
     * Setter and getter for the bitrate adjuster carry no annotations; the value starts at -1 and
     * is stored as given.
     */
    public void setHwEncoderBrAdjuster(int hwBrAdjuster) { encoderHWBrAdjuster = hwBrAdjuster; }
    public int getHwEncoderBrAdjuster() { return encoderHWBrAdjuster; }

    @Keep
    @CalledByNative
    public int getHwYuvEnColorFormat() { return yuvEnColorFormat; }

    @Keep
    @CalledByNative
    public int getHwSurfaceEnColorFormat() { return surfaceEnColorFormat; }

    @Keep
    @CalledByNative
    public int getHwProfile() { return hwProfile; }

    @Keep
    @CalledByNative
    public int getHwLevel() { return hwLevel; }

    @Keep
    @CalledByNative
    public int getCameraType() { return cameraType; }

    @Keep
    @CalledByNative
    public boolean isVideoHwEncode() {return videoHwEncode; }

    @Keep
    @CalledByNative
    public boolean isVideoHwDecode() {return videoHwDecode; }

    @Keep
    @CalledByNative
    public boolean isH265Enabled() {return h265Enabled; }

    @Keep
    @CalledByNative
    public boolean isNEVCEnabled() {return NEVCEnabled; }

    @Keep
    @CalledByNative
    public int getBrAdjustSecond() { return brAdjustSecond; }

    @Keep
    @CalledByNative
    public int getHwKeyFrameIntervalSec() { return keyFrameIntervalSec; }

   @Keep
    @CalledByNative
    public int getHwForceKeyFrameIntervalMs() { return forceKeyFrameIntervalMs; }

    @Keep
    @CalledByNative
    public int getHwDecodeTextureDelayTime() { return hwDecodeTextureDelayTime; }

    @Keep
    @CalledByNative
    public int getInitHwEncoderDropFrame() { return initHwEncoderDropFrame; }

    @Keep
    @CalledByNative
    public boolean isCompatConfigForVideoH265HWEncode() {return compatConfigForVideoH265HWEncode; }

    @Keep
    @CalledByNative
    public boolean isCompatConfigForVideoH265HWDecode() {return compatConfigForVideoH265HWDecode; }

    @Keep
    @CalledByNative
    public boolean isCompatConfigForVideoH264HWEncode() {return compatConfigForVideoH264HWEncode; }

    @Keep
    @CalledByNative
    public boolean isCompatConfigForVideoH264HWDecode() {return compatConfigForVideoH264HWDecode; }

    @Keep
    @CalledByNative
    public String getDecoderTypeName() { return decoderTypeName; }

    @Keep
    @CalledByNative
    public int getHwDeColorFormat() { return deColorForamt; }

    @Keep
    @CalledByNative
    public int getInitHwDecoderDropFrame() { return initHwDecoderDropFrame; }

    @Keep
    @CalledByNative
    public String getHwDecoderName() { return decoderName; }

    @Keep
    @CalledByNative
    public boolean isHwDecoderUseTexture() {return this.hwDecoderUseTexture;}

    @Keep
    @CalledByNative
    public String getVideoEncoderProfile() {return this.videoEncoderProfile;}

    @Keep
    @CalledByNative
    public String getVideoEncoderPreset() {return this.videoEncoderPreset;}

    public void set1V1Mode(boolean is1V1) {
        is1V1Mode = is1V1;
    }

    /**
     * This getter carries CalledByNative but not Keep, unlike most others, and returns false until
     * set1V1Mode(true).
     */
    @CalledByNative
    public boolean get1V1Mode() {
        return is1V1Mode;
    }

    public void setEidEnabled(boolean isEid) {
        eidEnabled = isEid;
    }

    /**
     * Plain getter with no annotations; the flag starts false.
     */
    public boolean isEidEnabled() {
        return eidEnabled;
    }

    @Keep
    @CalledByNative
    public String getBaseVideoDataDumpDirectory() { return baseVideoDataDumpDirectory; }

    @Keep
    @CalledByNative
    public int getDumpCapturedYUVEnabled() { return enableDumpCapturedYUV; }

    @Keep
    @CalledByNative
    public int getMaxSpaceForDumpCapturedYUVMB() { return maxSpaceForDumpCapturedYUVMB; }

    @Keep
    @CalledByNative
    public int getDumpCapturedYUVInterval() { return this.dumpCapturedYUVInterval; }

    @Keep
    @CalledByNative
    public int getDumpEncodeYUVEnabled() { return enableDumpEncodeYUV; }

    @Keep
    @CalledByNative
    public int getMaxSpaceForDumpEncodeYUVMB() { return maxSpaceForDumpEncodeYUVMB; }

    @Keep
    @CalledByNative
    public int getDumpEncodeYUVInterval() { return this.dumpEncodeYUVInterval; }

    @Keep
    @CalledByNative
    public int getDumpEncodedVideoEnabled() { return enableDumpEncodedVideo; }

    @Keep
    @CalledByNative
    public int getMaxSpaceForDumpEncodedVideoMB() { return maxSpaceForDumpEncodedVideoMB; }

    @Keep
    @CalledByNative
    public int getDumpDecodeVideoEnabled() { return enableDumpDecodeVideo; }

    @Keep
    @CalledByNative
    public int getMaxSpaceForDumpDecodeVideoMB() { return maxSpaceForDumpDecodeVideoMB; }

    @Keep
    @CalledByNative
    public int getDumpDecodedYUVEnabled() { return enableDumpDecodedYUV; }

    @Keep
    @CalledByNative
    public int getMaxSpaceForDumpDecodedYUVMB() { return maxSpaceForDumpDecodedYUVMB; }

    @Keep
    @CalledByNative
    public int getDumpDecodedYUVInterval() { return this.dumpDecodedYUVInterval; }

    @Keep
    @CalledByNative
    public int getDumpPostProcessedYUVEnabled() { return enableDumpPostProcessedYUV; }

    @Keep
    @CalledByNative
    public int getMaxSpaceForDumpPostProcessedYUVMB() { return maxSpaceForDumpPostProcessedYUVMB; }

    @Keep
    @CalledByNative
    public int getDumpPostProcessedYUVInterval() { return this.dumpPostProcessedYUVInterval; }

    @Keep
    @CalledByNative
    public boolean isLowLevelDevice() {
        return isLowLevelDevice;
    }

    @Keep
    @CalledByNative
    public int getVideoPreProcessType() {
        return videoPreProcessType;
    }

    @Keep
    @CalledByNative
    public int getAudioManagerStartDelay() {
        return audioManagerStartDelay;
    }

    @Keep
    @CalledByNative
    public boolean isDisableVideoDecoder() {
        return disableVideoDecoder;
    }

    @Keep
    @CalledByNative
    public boolean isDeviceThreadEnable() {
        return deviceThreadEnable;
    }

    @Keep
    @CalledByNative
    public int getVideoEnableWatermark() {
        return videoEnableWatermark;
    }
    /**
     * Returns 0 when setBluetoothTimeoutMs was never called, since the field has no initializer.
     */
    public int getBluetoothTimeoutMs() {
        return bluetoothTimeoutMs;
    }

    /**
     * The hardware encoder setters below store values only; enabling hardware encode does not set
     * a name, color format, profile or level.
     */
    public void setVideoHwEncode(boolean videoHwEncode) { this.videoHwEncode = videoHwEncode; }

    public void setHwEncoderName(String encoderName) { this.encoderName = encoderName; }

    public void setHwYuvEnColorFormat(int yuvEnColorFormat) { this.yuvEnColorFormat = yuvEnColorFormat; }

    public void setHwSurfaceEnColorFormat(int encoderColor) { this.surfaceEnColorFormat = encoderColor; }

    public void setHwProfile(int hwProfile) { this.hwProfile = hwProfile; }

    public void setHwLevel(int hwLevel) { this.hwLevel = hwLevel; }

    public void setBrAdjustSecond(int brAdjust) { this.brAdjustSecond = brAdjust; }

    public void setHwDeColorForamt(int deColorForamt) { this.deColorForamt = deColorForamt; }

    /**
     * Stores seconds; compare setHwForceKeyFrameIntervalMs, which stores milliseconds.
     */
    public void setHwKeyFrameIntervalSec(int intervalSec) { this.keyFrameIntervalSec = intervalSec; }

    public void setHwDecodeTextureDelayTime(int delayTime) { this.hwDecodeTextureDelayTime = delayTime; }

   /**
    * Stores milliseconds as given, including -1 or zero, without conversion.
    */
   public void setHwForceKeyFrameIntervalMs(int forceDuration) { this.forceKeyFrameIntervalMs = forceDuration; }

    /**
     * Overrides the literal default of 2 for initial hardware-encoder frame drops; negative counts
     * are not rejected.
     */
    public void setInitHwEncoderDropFrame(int frameCount) { this.initHwEncoderDropFrame = frameCount; }

    public void setVideoHwDecode(boolean videoHwDecode) { this.videoHwDecode = videoHwDecode; }

    public void setH265Enabled(boolean enabled) { this.h265Enabled = enabled; }

    public void setNEVCEnabled(boolean enabled) { this.NEVCEnabled = enabled; }

    /**
     * Any int is accepted; nothing here checks it against valid VP8 modes.
     */
    public void setVP8Mode(int vp8Mode) { this.vp8Mode = vp8Mode; }

    public void setHwDecoderName(String hwDecoderName) { this.decoderName = hwDecoderName; }

    public void setHwDecoderUseTexture(boolean texUse) { this.hwDecoderUseTexture = texUse; }

    /**
     * Decoder drop count starts at 0, unlike the encoder side, which starts at 2.
     */
    public void setInitHwDecoderDropFrame(int frameCount) { this.initHwDecoderDropFrame = frameCount; }

    public void setDecoderTypeName(String typeName) { this.decoderTypeName = typeName; }

    /**
     * Accepts any string, null included; getVideoEncoderPreset then returns exactly what was
     * stored.
     */
    public void setVideoEncoderPreset(String videoEncoderPreset) { this.videoEncoderPreset = videoEncoderPreset; }

    public void setVideoEncoderProfile(String videoEncoderProfile) { this.videoEncoderProfile = videoEncoderProfile; }

    public void setEncoderFactory(VideoEncoderFactory encoderFactory) {
        this.encoderFactory = encoderFactory;
    }

    public void setDecoderFactory(VideoDecoderFactory decoderFactory) {
        this.decoderFactory = decoderFactory;
    }

    /**
     * Storing null here makes getEglSharedContextHandle throw on its next call.
     */
    public void setEglSharedContext(EglBase.Context eglContext) {
        this.eglSharedContext = eglContext;
    }

    public void setCameraEventsHandler(CameraVideoCapturer.CameraEventsHandler handler) {
        this.cameraEventsHandler = handler;
    }

    public void setAudioSource(int audioSource) { this.audioSource = audioSource; }

    public void setAudioStreamType(int audioStreamType) { this.audioStreamType = audioStreamType; }

    public void setAudioModeType(int audioModeType) { this.audioModeType = audioModeType; }

    public void setAudioAgcType(int type) {
        this.audioAgcType = type;
    }

    public void setAudioNsType(int type) {
        this.audioNsType = type;
    }

    public void setAudioNsLevel(int level) {
        this.audioNsLevel = level;
    }

    public void setNoiseinType(int type) {
        this.noiseinType = type;
    }
    /**
     * Stored unchanged; the documented [-96, -1] dBFS range is not checked, and the default of 0
     * lies outside it.
     */
    public void setNoiseGateThresholdNear(int level) {
        this.noiseGateThresholdNear = level;
    }

    public void setNoiseGateThresholdFar(int level) {
        this.noiseGateThresholdFar = level;
    }

    /**
     * No clamping to the documented [0.0, 2.0] gain range; out-of-range floats are kept as passed.
     */
    public void setPreProcessGainNear(float gain) {
        this.preProcessGainNear = gain;
    }

    public void setAudioEncodeSamplerate(int samplerate) {
        this.audioEncodeSamplerate = samplerate;
    }

    public void setAudioEncodeMaxbitrate(int maxbitrate) {
        this.audioEncodeMaxbitrate = maxbitrate;
    }

    public void setAudioUseStereoSender(boolean stereo) {
        this.audioUseStereoSender = stereo;
    }

    public void setAudioUseStereoReceiver(boolean stereo) {
        this.audioUseStereoReceiver = stereo;
    }

    public void setAudioEncodeMode(int mode) { this.audioEncodeMode = mode; }

    public void setAudioProfile(int profile) { this.audioProfile = profile; }

    public void setAudioScenario(int profile) { this.audioScenario = profile; }

    /**
     * The AEC NLP value is stored without clamping to [0.0, 1.0].
     */
    public void setAudioApmAecNlpValue(float mValue) { this.audioApmAecNlpValue = mValue; }

    public void setAudioFarFixedGain(float mValue) { this.audioFarFixedGain = mValue; }

    public void setAudioApmSagcType(int type) { this.audioApmSagcType = type; }

    /**
     * CNG level is stored as given; values outside [0, 3] are not rejected.
     */
    public void setAudioApmCngLevel(int level) { this.audioApmCngLevel = level; }

    /**
     * Each compat setter touches exactly one flag, so enabling H265 encode leaves H265 decode and
     * both H264 flags unchanged.
     */
    public void setCompatConfigForVideoH265HWEncode(boolean enable) { this.compatConfigForVideoH265HWEncode = enable; }
    public void setCompatConfigForVideoH265HWDecode(boolean enable) { this.compatConfigForVideoH265HWDecode = enable; }
    public void setCompatConfigForVideoH264HWEncode(boolean enable) { this.compatConfigForVideoH264HWEncode = enable; }
    public void setCompatConfigForVideoH264HWDecode(boolean enable) { this.compatConfigForVideoH264HWDecode = enable; }

    /**
     * The base dump directory starts null; the per-stage enable setters below do not set it.
     */
    public void setBaseVideoDataDumpDirectory(String dumpPath) { this.baseVideoDataDumpDirectory = dumpPath; }

    /**
     * Dump switches are ints rather than booleans; the getter returns whatever int was stored, 0
     * by default.
     */
    public void setDumpCapturedYUVEnabled(int enable) { this.enableDumpCapturedYUV = enable; }

    /**
     * The cap is an int number of megabytes, 1024 by default for captured YUV, and is stored
     * without bounds checks.
     */
    public void setMaxSpaceForDumpCapturedYUVMB(int mb) { this.maxSpaceForDumpCapturedYUVMB = mb; }

    public void setDumpCapturedYUVInterval(int interval) { this.dumpCapturedYUVInterval = interval; }

    public void setDumpEncodeYUVEnabled(int enable) { this.enableDumpEncodeYUV = enable; }

    public void setMaxSpaceForDumpEncodeYUVMB(int mb) { this.maxSpaceForDumpEncodeYUVMB = mb; }

    public void setDumpEncodeYUVInterval(int interval) { this.dumpEncodeYUVInterval = interval; }

    public void setDumpEncodedVideoEnabled(int enable) { this.enableDumpEncodedVideo = enable; }

    /**
     * Encoded-video cap defaults to 512 MB, half the YUV stages' default.
     */
    public void setMaxSpaceForDumpEncodedVideoMB(int mb) { this.maxSpaceForDumpEncodedVideoMB = mb; }

    public void setDumpDecodeVideoEnabled(int enable) { this.enableDumpDecodeVideo = enable; }

    public void setMaxSpaceForDumpDecodeVideoMB(int mb) { this.maxSpaceForDumpDecodeVideoMB = mb; }

    public void setDumpDecodedYUVEnabled(int enable) { this.enableDumpDecodedYUV = enable; }

    public void setMaxSpaceForDumpDecodedYUVMB(int mb) { this.maxSpaceForDumpDecodedYUVMB = mb; }

    public void setDumpDecodedYUVInterval(int interval) { this.dumpDecodedYUVInterval = interval; }

    public void setDumpPostProcessedYUVEnabled(int enable) { this.enableDumpPostProcessedYUV = enable; }

    public void setMaxSpaceForDumpPostProcessedYUVMB(int mb) { this.maxSpaceForDumpPostProcessedYUVMB = mb; }

    public void setDumpPostProcessedYUVInterval(int interval) { this.dumpPostProcessedYUVInterval = interval; }

    /**
     * Replaces the opaque per-resolution frame-rate string wholesale; nothing here merges or
     * parses it.
     */
    public void setFpsPerRes (String fpsPerRes) {
        this.fpsPerRes = fpsPerRes;
    }

    /**
     * Writes isLowLevelDevice, which is read back through isLowLevelDevice(); the setter spells it
     * Lowlevel.
     */
    public void setLowlevelDevice(boolean v) {
        this.isLowLevelDevice = v;
    }

    public void setVideoPreProcessType(int videoPreProcessType) {
        this.videoPreProcessType = videoPreProcessType;
    }

    /**
     * Starts at 0, meaning no start delay, and is stored without validation.
     */
    public void setAudioManagerStartDelay(int audioManagerStartDelay) {
        this.audioManagerStartDelay = audioManagerStartDelay;
    }

    /**
     * HTTP DNS starts enabled, so callers must pass false explicitly to turn it off.
     */
    public void setEnableHttpDns(boolean enableHttpDns) {
        this.enableHttpDns = enableHttpDns;
    }

    public void setDisableVideoDecoder(boolean disableVideoDecoder) {
        this.disableVideoDecoder = disableVideoDecoder;
    }

    public void setDeviceThreadEnable(boolean deviceThreadEnable) {
         this.deviceThreadEnable = deviceThreadEnable;
    }

    /**
     * Watermarking is an int switch starting at 0, stored as given.
     */
    public void setVideoEnableWatermark(int videoEnableWatermark) {
         this.videoEnableWatermark = videoEnableWatermark;
    }

    /**
     * Any int is accepted, including zero and negatives.
     */
    public void setBluetoothTimeoutMs(int value) {
        this.bluetoothTimeoutMs = value;
    }
}
