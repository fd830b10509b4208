/*
 * Holds the startup settings of a real-time audio and video engine as one mutable object: server
 * and STUN endpoints, the session token, hardware and software video codec choices, audio
 * processing modes, logging and debug dumps of video data. Callers fill it through setters, and
 * readers pull the values back through getters that return the stored fields unchanged. Many
 * getters are marked @Keep and @CalledByNative, so they are the read path that annotation marks
 * for native code, while some getters, such as the log path and dump getters, carry no mark. No
 * setter validates, clamps or links fields, so each value is read back exactly as it was last set.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.VideoDecoderFactory;
import com.netease.lava.webrtc.VideoEncoderFactory;

/**
 * Has no constructor, so a new instance starts from the field initializers below and from Java's
 * own defaults (0, false or null) for fields without one, such as cameraType, videoHwEncode,
 * videoHwDecode, token and logPath.
 */
public class RTCEngineConfig {
    /**
     * Public and mutable with no accessor, so it is read and written directly; it starts true and
     * nothing in this class changes it.
     */
    public boolean needCreateTrace = true;
    /**
     * Only an int with default 0; setServerType stores any value, so the meaning of each number
     * lies with the reader, not here.
     */
    private int serverType = 0;
    private String deviceModel;
    private String serverURI;
    private String stunServerURI;
    private String stunServerUsername;
    private String stunServerPassword;
    private String token;
    /**
     * Starts true, so a caller that never calls setEncryptEnabled gets encryption enabled as read
     * by isEncryptEnabled.
     */
    private boolean encryptEnabled = true;
    /**
     * Holds the reference passed to setEglSharedContext, not a copy, and stays null until that
     * setter is called.
     */
    private EglBase.Context eglSharedContext;
    private CameraVideoCapturer.CameraEventsHandler cameraEventsHandler;
    /**
     * Has no initializer, so it reads as 0 until setCameraType is called.
     */
    private int cameraType;
    /**
     * Written by setCameraHighQuality and read by getCameraHighQuality; the accessor names differ
     * from the field name, so search by either when changing it.
     */
    private boolean highQuality = false;
    private boolean fpsPreferUp = false;
    private boolean hwVideoFallback = false;
    private boolean useAdapterThread = true;
    /**
     * Both hardware codec switches have no initializer, so they default to false while h265Enabled
     * and NEVCEnabled below default to true.
     */
    private boolean videoHwEncode;
    private boolean videoHwDecode;
    /**
     * Seeds initHwEncoderDropFrame, so a fresh config reports 2 from getInitHwEncoderDropFrame;
     * the decoder count does not use this constant and starts at 0.
     */
    public static final int INIT_HW_CODER_DROP_FRAME_COUNT = 2;
    /**
     * Defaults to true, so H.265 is reported enabled unless setH265Enabled(false) is called; the
     * per-codec compat flags below are separate fields and start false.
     */
    private boolean h265Enabled = true;

    private boolean NEVCEnabled = true;
    private int vp8Mode = 1;

    /**
     * Each compat flag is set and read on its own, with no link to videoHwEncode, videoHwDecode or
     * h265Enabled; for example, setting the H.265 encode flag true leaves isH265Enabled as it was.
     */
    private boolean compatConfigForVideoH265HWEncode = false;
    private boolean compatConfigForVideoH265HWDecode = false;
    private boolean compatConfigForVideoH264HWEncode = false;
    private boolean compatConfigForVideoH264HWDecode = false;
    /**
     * The factories hold whatever reference was last set and stay null by default; the class never
     * creates one itself.
     */
    private VideoEncoderFactory encoderFactory;
    private VideoDecoderFactory decoderFactory;

    /**
     * No initializer, so the high-profile switch reads false until setEnableH264HighProfile(true).
     */
    private boolean enableH264HighProfile;
    //audio
    private int audioLayer = 2;
    /**
     * The audio processing types and levels are plain ints with no range check; their defaults are
     * 2, 1, 2, 2 and 1 in field order, and any int passed to a setter replaces them unchanged.
     */
    private int audioAecType = 2;
    private int audioAgcType = 1;
    private int audioNsType = 2;
    private int audioNsLevel = 2;
    private int noiseinType = 1;
    private boolean audio3ASubmodules = false;
    /**
     * Both noise gate thresholds start at 0 and accept any int, negative included.
     */
    private int noiseGateThresholdNear = 0;
    private int noiseGateThresholdFar = 0;
    /**
     * Starts at 1.0f, the same default as audioFarFixedGain, so both gains read 1.0f until set.
     */
    private float preProcessGainNear = 1.0f;
    /**
     * Starts at 0; setAudioEncodeSamplerate stores whatever int it gets without checking it
     * against any list of rates.
     */
    private int audioEncodeSamplerate = 0;
    private boolean audioUseStereoSender = false;
    private boolean audioUseStereoReceiver = false;
    private int audioEncodeMode = 0;
    /**
     * These three start at -1, a value set apart from the 0 defaults of audioProfile and
     * audioScenario below, so a reader can tell them from a value a caller set, as long as the
     * caller never passes -1.
     */
    private int audioSource = -1;
    private int audioStreamType = -1;
    private int audioModeType = -1;
    private int audioProfile = 0;
    private int audioScenario = 0;

    /**
     * Starts at 0.0f while the two APM ints below start at 1; setters store floats and ints as
     * given.
     */
    private float audioApmAecNlpValue = 0.0f;
    private float audioFarFixedGain = 1.0f; // APM Fix Gain
    private int audioApmSagcType = 1; // APM AGC Type
    private int audioApmCngLevel = 1;

    /**
     * The encoder count starts from INIT_HW_CODER_DROP_FRAME_COUNT, which is 2, while the decoder
     * count on the next line starts at 0; setInitHwEncoderDropFrame and setInitHwDecoderDropFrame
     * each overwrite only their own field.
     */
    private int initHwEncoderDropFrame = INIT_HW_CODER_DROP_FRAME_COUNT;
    private int initHwDecoderDropFrame = 0;
    private boolean hwDecoderUseTexture = true;
    /**
     * The only video encoder strings with non-null defaults, "baseline" and "quality1"; the
     * encoder and decoder names and the decoder type name start null.
     */
    private String videoEncoderProfile = "baseline";
    private String videoEncoderPreset = "quality1";
    private String encoderName = null;
    /**
     * Hardware encoder tuning ints all start at -1, which stays distinct from anything a caller
     * sets, provided the caller never passes -1 itself.
     */
    private int yuvEnColorFormat = -1;
    private int surfaceEnColorFormat = -1;
    private int hwProfile = -1;
    private int hwLevel = -1;
    /**
     * The unit for the key frame interval is seconds and the forced interval milliseconds only by
     * their names and setter names; the code does no conversion between them.
     */
    private int keyFrameIntervalSec = -1;
    private int forceKeyFrameIntervalMs = -1;
    private int encoderHWBrAdjuster = -1;
    private boolean mtkVideoTalk = false;
    private String decoderName = null;
    private String decoderTypeName = null;
    /**
     * The field and its accessors setHwDeColorForamt and getHwDeColorForamt share this spelling,
     * so a rename has to change all three together.
     */
    private int deColorForamt = -1;
    private int decoderFlag = -1;

    /**
     * Both logPath and fpsPerRes start null and have no annotated getter; logLevel starts at 3 and
     * getLogLevel is annotated.
     */
    private String logPath;
    private int logLevel = 3;
    private boolean howlingEnable;
    private String fpsPerRes;

    /**
     * Starts at 0 and is set and read only through setVideoFaceBeautyProcessorType and
     * getVideoFaceBeautyProcessorType with no checks.
     */
    private int videoFaceBeautyProcessorType = 0;
    private boolean is1V1Mode = false;

    /* video data debug */
    private String baseVideoDataDumpDirectory;

    /**
     * Each dump switch is an int, not a boolean, starting at 0, and its setter stores any int, so
     * a reader decides which nonzero values count.
     */
    private int enableDumpCapturedYUV = 0; // default is no
    /**
     * Size caps for the YUV dumps start at 1024 and those for the encoded and decode video dumps
     * at 512, stored only as ints named in MB.
     */
    private int maxSpaceForDumpCapturedYUVMB = 1024;
    /**
     * Starts at 10; the matching setter names its parameter millisecond, but the getter returns
     * the int unchanged with no unit conversion.
     */
    private int dumpCapturedYUVInterval = 10;

    private int enableDumpEncodeYUV = 0; // default is no
    private int maxSpaceForDumpEncodeYUVMB = 1024;
    private int dumpEncodeYUVInterval = 10;

    /**
     * The encoded and decode video dumps carry only an enable switch and a size cap, with no
     * interval field, unlike the four YUV dump groups.
     */
    private int enableDumpEncodedVideo = 0; // default is no
    private int maxSpaceForDumpEncodedVideoMB = 512;

    private int enableDumpDecodeVideo = 0; // default is no
    private int maxSpaceForDumpDecodeVideoMB = 512;

    private int enableDumpDecodedYUV = 0; // default no
    private int maxSpaceForDumpDecodedYUVMB = 1024;
    private int dumpDecodedYUVInterval = 10;

    private int enableDumpPostProcessedYUV = 0; // default no
    private int maxSpaceForDumpPostProcessedYUVMB = 1024;
    private int dumpPostProcessedYUVInterval = 10;

    @Keep
    @CalledByNative
    public int getServerType() {
        return serverType;
    }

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

    /**
     * Returns the password string held since setStunServerPassword, or null if it was never set.
     */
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
        return encryptEnabled;
    }

    /**
     * Returns the same EglBase.Context reference that setEglSharedContext stored, or null when
     * none was set.
     */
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
    public int getCameraType() {
        return cameraType;
    }

    /**
     * The four compat getters use the get prefix even though they return booleans, unlike
     * isVideoHwEncode and isH265Enabled.
     */
    @Keep
    @CalledByNative
    public boolean getCompatConfigForVideoH265HWEncode() {
        return compatConfigForVideoH265HWEncode;
    }

    @Keep
    @CalledByNative
    public boolean getCompatConfigForVideoH265HWDecode() {
        return compatConfigForVideoH265HWDecode;
    }

    @Keep
    @CalledByNative
    public boolean getCompatConfigForVideoH264HWEncode() {
        return compatConfigForVideoH264HWEncode;
    }

    @Keep
    @CalledByNative
    public boolean getCompatConfigForVideoH264HWDecode() {
        return compatConfigForVideoH264HWDecode;
    }

    @Keep
    @CalledByNative
    public boolean isVideoHwEncode() {
        return videoHwEncode;
    }


    @Keep
    @CalledByNative
    public boolean isVideoHwDecode() {
        return videoHwDecode;
    }

    @Keep
    @CalledByNative
    public boolean isH265Enabled() {
        return h265Enabled;
    }

    @Keep
    @CalledByNative
    public boolean isNEVCEnabled() {
        return NEVCEnabled;
    }

    /**
     * Returns vp8Mode, which is 1 on a fresh config.
     */
    @Keep
    @CalledByNative
    public int getVP8Mode() {
        return vp8Mode;
    }

    /**
     * Both factory getters return null unless a factory was set, so readers must handle an absent
     * factory.
     */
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
        return audioAecType;
    }

    @Keep
    @CalledByNative
    public int getAudioSource() {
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
    public int getNoiseinType() {
        return noiseinType;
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

    /**
     * Returns 1.0f on a fresh config, as set by the field initializer.
     */
    @Keep
    @CalledByNative
    public float getPreProcessGainNear() {
        return preProcessGainNear;
    }

    @Keep
    @CalledByNative
    public int getAudioEncodeSamplerate() {
        return audioEncodeSamplerate;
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

    @Keep
    @CalledByNative
    public int getAudioProfile() {
        return audioProfile;
    }

    @Keep
    @CalledByNative
    public int getAudioScenario() {
        return audioScenario;
    }

    @Keep
    @CalledByNative
    public boolean isAudio3ASubmodules() {
        return audio3ASubmodules;
    }

    @Keep
    @CalledByNative
    public float getAudioApmAecNlpValue() {
        return audioApmAecNlpValue;
    }

    @Keep
    @CalledByNative
    public float getAudioFarFixedGain() {
        return audioFarFixedGain;
    }

    @Keep
    @CalledByNative
    public int getAudioApmSagcType() {
        return audioApmSagcType;
    }

    @Keep
    @CalledByNative
    public int getAudioApmCngLevel() {
        return audioApmCngLevel;
    }

    @Keep
    @CalledByNative
    public boolean isHwDecoderUseTexture() {
        return hwDecoderUseTexture;
    }

    public String getFpsPerRes() {
        return fpsPerRes;
    }

    @Keep
    @CalledByNative
    public boolean isHowlingEnable() {
        return howlingEnable;
    }

    @Keep
    @CalledByNative
    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * Setters from here on just assign their argument, with no validation, copying or notification
     * of other objects.
     */
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public void setAudio3ASubmodules(boolean submodules) {
        this.audio3ASubmodules = submodules;
    }

    public void setAudioAecType(int type) {
        this.audioAecType = type;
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

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    /**
     * Logging path getter and setter carry no annotations, so the path is read only by callers of
     * getLogPath.
     */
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

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    /**
     * Writes highQuality, which getCameraHighQuality below reads.
     */
    public void setCameraHighQuality(boolean isHQ) {
        this.highQuality = isHQ;
    }

    /**
     * Returns false unless setCameraHighQuality(true) was called.
     */
    @Keep
    @CalledByNative
    public boolean getCameraHighQuality() {
        return highQuality;
    }

    public void setVideoFaceBeautyProcessorType(int type) {
        this.videoFaceBeautyProcessorType = type;
    }

    public int getVideoFaceBeautyProcessorType() {
        return videoFaceBeautyProcessorType;
    }

    /**
     * Writes fpsPreferUp, read back by getCameraFPSPrefer.
     */
    public void setCameraFPSPrefer(boolean isPreferUp) {
        this.fpsPreferUp = isPreferUp;
    }

    @Keep
    public boolean getAdapterThread() {
        return useAdapterThread;
    }

    public void setAdapterThread(boolean useAdapterThread) {
        this.useAdapterThread = useAdapterThread;
    }

    @Keep
    @CalledByNative
    public boolean getCameraFPSPrefer() {
        return fpsPreferUp;
    }

    /**
     * The parameter name differs from the field, but the value is stored as is; the H.264 variant
     * below does the same for its own flag.
     */
    public void setCompatConfigForVideoH265HWEncode(boolean supportHwVideoCodec) {
        compatConfigForVideoH265HWEncode = supportHwVideoCodec;
    }

    public void setCompatConfigForVideoH264HWEncode(boolean supportHwVideoCodec) {
        compatConfigForVideoH264HWEncode = supportHwVideoCodec;
    }

    public void setVideoHwEncode(boolean videoHwEncode) {
        this.videoHwEncode = videoHwEncode;
    }

    /**
     * The hardware encoder setters all use a Hw prefix while their fields do not, for example
     * setHwEncoderName writes encoderName.
     */
    public void setHwEncoderName(String name) {
        encoderName = name;
    }

    public void setHwYuvEnColorFormat(int format) {
        yuvEnColorFormat = format;
    }

    public void setHwSurfaceEnColorFormat(int format) {
        surfaceEnColorFormat = format;
    }

    /**
     * Profile and level are stored as raw ints, -1 until set, with no check that the pair is
     * consistent.
     */
    public void setHwProfile(int hwProfile) {
        this.hwProfile = hwProfile;
    }

    public void setHwLevel(int hwLevel) {
        this.hwLevel = hwLevel;
    }

    public void setHwDeColorForamt(int colorFormat) {
        this.deColorForamt = colorFormat;
    }

    public void setHwKeyFrameIntervalSec(int interval) {
        this.keyFrameIntervalSec = interval;
    }

    public void setHwForceKeyFrameIntervalMs(int interval) {
        this.forceKeyFrameIntervalMs = interval;
    }

    public void setHwEncoderBrAdjuster(int adjuster) {
        this.encoderHWBrAdjuster = adjuster;
    }

    public int getHwEncoderBrAdjuster() {
        return encoderHWBrAdjuster;
    }

    /**
     * Overrides the default of 2 from INIT_HW_CODER_DROP_FRAME_COUNT; any int, including negative,
     * is stored.
     */
    public void setInitHwEncoderDropFrame(int frameCount) {
        initHwEncoderDropFrame = frameCount;
    }

    public String getHwEncoderName() {
        return encoderName;
    }

    public int getHwYuvEnColorFormat() {
        return yuvEnColorFormat;
    }

    public int getHwSurfaceEnColorFormat() {
        return surfaceEnColorFormat;
    }

    public int getHwProfile() {
        return hwProfile;
    }

    public int getHwLevel() {
        return hwLevel;
    }

    public int getHwKeyFrameIntervalSec() {
        return keyFrameIntervalSec;
    }

    public int getHwForceKeyFrameIntervalMs() {
        return forceKeyFrameIntervalMs;
    }

    /**
     * Returns 2 on a fresh config, or the last value passed to setInitHwEncoderDropFrame.
     */
    @Keep
    @CalledByNative
    public int getInitHwEncoderDropFrame() {
        return initHwEncoderDropFrame;
    }

    /**
     * set1V1Mode and get1V1Mode wrap is1V1Mode, which starts false.
     */
    public void set1V1Mode(boolean is1V1Mode) {
        this.is1V1Mode = is1V1Mode;
    }

    public boolean get1V1Mode() { return is1V1Mode; }

    /////////////////////// video data dump /////////////////////////////////
    public String getBaseVideoDataDumpDirectory() { return baseVideoDataDumpDirectory; }

    // debug
    public int getDumpCapturedYUVEnabled() { return enableDumpCapturedYUV; }
    public int getMaxSpaceForDumpCapturedYUVMB() { return maxSpaceForDumpCapturedYUVMB; }
    public int getDumpCapturedYUVInterval() { return dumpCapturedYUVInterval; }

    public int getDumpEncodeYUVEnabled() { return enableDumpEncodeYUV; }
    public int getMaxSpaceForDumpEncodeYUVMB() { return maxSpaceForDumpEncodeYUVMB; }
    public int getDumpEncodeYUVInterval() { return dumpEncodeYUVInterval; }

    public int getDumpEncodedVideoEnabled() { return enableDumpEncodedVideo; }
    public int getMaxSpaceForDumpEncodedVideoMB() { return  maxSpaceForDumpEncodedVideoMB; }

    public int getDumpDecodeVideoEnabled() { return enableDumpDecodeVideo; }
    public int getMaxSpaceForDumpDecodeVideoMB() { return  maxSpaceForDumpDecodeVideoMB; }

    public int getDumpDecodedYUVEnabled() { return enableDumpDecodedYUV; }
    public int getMaxSpaceForDumpDecodedYUVMB() { return maxSpaceForDumpDecodedYUVMB; }
    public int getDumpDecodedYUVInterval() { return dumpDecodedYUVInterval; }

    public int getDumpPostProcessedYUVEnabled() { return enableDumpPostProcessedYUV; }
    public int getMaxSpaceForDumpPostProcessedYUVMB() { return maxSpaceForDumpPostProcessedYUVMB; }
    public int getDumpPostProcessedYUVInterval() { return dumpPostProcessedYUVInterval; }


    /**
     * Sets only the H.265 decode compat flag; videoHwDecode and h265Enabled are left unchanged.
     */
    public void setCompatConfigForVideoH265HWDecode(boolean isHWDecode) {
        compatConfigForVideoH265HWDecode = isHWDecode;
    }

    public void setCompatConfigForVideoH264HWDecode(boolean isHWDecode) {
        compatConfigForVideoH264HWDecode = isHWDecode;
    }

    public void setVideoHwDecode(boolean videoHwDecode) {
        this.videoHwDecode = videoHwDecode;
    }


    public void setH265Enabled(boolean enableH265) {
        h265Enabled = enableH265;
    }


    public void setNEVCEnabled(boolean enable) { NEVCEnabled = enable; }

    public void setVP8Mode(int vp8Mode) {
        this.vp8Mode = vp8Mode;
    }

    public void setHwDecoderName(String name) {
        decoderName = name;
    }

    public void setHwDecoderFlag(int flag) {
        decoderFlag = flag;
    }

    public void setHwDecoderUseTexture(boolean useTexture) {
        this.hwDecoderUseTexture = useTexture;
    }

    /**
     * Replaces the decoder count, which is 0 on a fresh config.
     */
    public void setInitHwDecoderDropFrame(int frameCount) {
        initHwDecoderDropFrame = frameCount;
    }

    public void setDecoderTypeName(String name) {
        decoderTypeName = name;
    }

    public String getDecoderTypeName() {
        return decoderTypeName;
    }

    /**
     * Returns -1 until setHwDeColorForamt is called.
     */
    public int getHwDeColorForamt() {
        return deColorForamt;
    }

    /**
     * Annotated like the encoder variant and returns 0 on a fresh config.
     */
    @Keep
    @CalledByNative
    public int getInitHwDecoderDropFrame() {
        return initHwDecoderDropFrame;
    }

    public String getHwDecoderName() {
        return decoderName;
    }

    public int getHwDecoderFlag() {
        return decoderFlag;
    }

    public void setMTKVideoTalk(boolean enable) {
        mtkVideoTalk = enable;
    }

    public boolean getMTKVideoTalk() {
        return mtkVideoTalk;
    }

    /**
     * Replacing the preset or profile discards the defaults "quality1" and "baseline"; passing
     * null stores null.
     */
    public void setVideoEncoderPreset(String preset) {
        this.videoEncoderPreset = preset;
    }

    public void setVideoEncoderProfile(String profile) {
        this.videoEncoderProfile = profile;
    }

    public String getVideoEncoderProfile() { return videoEncoderProfile;}

    public String getVideoEncoderPreset() { return videoEncoderPreset;}

    /**
     * Stores the reference as given; passing null clears a factory set earlier.
     */
    public void setEncoderFactory(VideoEncoderFactory encoderFactory) {
        this.encoderFactory = encoderFactory;
    }

    public void setDecoderFactory(VideoDecoderFactory decoderFactory) {
        this.decoderFactory = decoderFactory;
    }

    /**
     * Stores the context reference; passing null makes getEglSharedContext return null again.
     */
    public void setEglSharedContext(EglBase.Context eglContext){
        eglSharedContext = eglContext;
    }

    public void setCameraEventsHandler(CameraVideoCapturer.CameraEventsHandler cameraHandler) {
        this.cameraEventsHandler = cameraHandler;
    }

    /**
     * Overwrites the -1 default; calling it with -1 makes the value look unset again to readers
     * that test for -1.
     */
    public void setAudioSource(int audioSource){
        this.audioSource = audioSource;
    }
    public void setAudioStreamType(int audioStreamType){
        this.audioStreamType = audioStreamType;
    }
    public void setAudioModeType(int audioModeType){
        this.audioModeType = audioModeType;
    }
    public void setAudioAgcType(int type){
        audioAgcType = type;
    }
    public void setAudioNsType(int type){
        audioNsType = type;
    }
    public void setAudioNsLevel(int level){
        audioNsLevel = level;
    }
    public void setNoiseinType(int noiseinType) {
        this.noiseinType = noiseinType;
    }

    public void setNoiseGateThresholdNear(int level){
        noiseGateThresholdNear = level;
    }
    public void setNoiseGateThresholdFar(int level){
        noiseGateThresholdFar = level;
    }
    /**
     * Any float is stored, including zero or negative gains.
     */
    public void setPreProcessGainNear(float gain){
        preProcessGainNear = gain;
    }
    /**
     * Replaces the default of 0 with the given int without checking it.
     */
    public void setAudioEncodeSamplerate(int samplerate){
        audioEncodeSamplerate = samplerate;
    }

    public void setAudioUseStereoSender(boolean flag){
        audioUseStereoSender = flag;
    }

    public void setAudioUseStereoReceiver(boolean flag){
        audioUseStereoReceiver = flag;
    }

    public void setAudioEncodeMode(int encodeMode){
        audioEncodeMode = encodeMode;
    }
    public void setAudioProfile(int profile){
        audioProfile = profile;
    }
    public void setAudioScenario(int scenario){
        audioScenario = scenario;
    }

    /**
     * Stores the float unchanged, replacing the default of 0.0f.
     */
    public void setAudioApmAecNlpValue(float level) {
        audioApmAecNlpValue = level;
    }

    /**
     * Replaces the default far-end gain of 1.0f with any float.
     */
    public void setAudioFarFixedGain(float gain) {
        this.audioFarFixedGain = gain;
    }
    public void setAudioApmSagcType(int mode) {
        this.audioApmSagcType = mode;
    }
    public void setAudioApmCngLevel(int level) {
        this.audioApmCngLevel = level;
    }

    /**
     * howlingEnable has no initializer, so it reads false until this is called with true.
     */
    public void setHowlingEnable(boolean enable) { howlingEnable = enable; }

    /////////////////////// video data dump /////////////////////////////////
    public void setBaseVideoDataDumpDirectory(String directory) {
        baseVideoDataDumpDirectory = directory;
    }

    // debug
    public void setDumpCapturedYUVEnabled(int enabled) { enableDumpCapturedYUV = enabled; }
    /**
     * Stores the cap as an int in MB, replacing 1024; no lower or upper bound is enforced.
     */
    public void setMaxSpaceForDumpCapturedYUVMB(int maxSpaceMB) { maxSpaceForDumpCapturedYUVMB = maxSpaceMB; }
    /**
     * Stores the interval as given, replacing the default of 10, with no unit conversion.
     */
    public void setDumpCapturedYUVInterval(int millisecond) { dumpCapturedYUVInterval = millisecond; }

    public void setDumpEncodeYUVEnabled(int enabled) { enableDumpEncodeYUV = enabled; }
    public void setMaxSpaceForDumpEncodeYUVMB(int maxSpaceMB) { maxSpaceForDumpEncodeYUVMB = maxSpaceMB; }
    public void setDumpEncodeYUVInterval(int millisecond) { dumpEncodeYUVInterval = millisecond; }

    /**
     * The encoded and decode video dumps have only enable and size setters, matching their lack of
     * an interval field.
     */
    public void setDumpEncodedVideoEnabled(int enabled) { enableDumpEncodedVideo = enabled; }
    public void setMaxSpaceForDumpEncodedVideoMB(int maxSpaceMB) { maxSpaceForDumpEncodedVideoMB = maxSpaceMB; }

    public void setDumpDecodeVideoEnabled( int enabled) { enableDumpDecodeVideo = enabled; }
    public void setMaxSpaceForDumpDecodeVideoMB(int maxSpaceMB) { maxSpaceForDumpDecodeVideoMB = maxSpaceMB; }

    public void setDumpDecodedYUVEnabled( int enabled) { enableDumpDecodedYUV = enabled; }
    public void setMaxSpaceForDumpDecodedYUVMB( int maxSpaceMB) { maxSpaceForDumpDecodedYUVMB = maxSpaceMB; }
    /**
     * Replaces the decoded YUV dump interval, 10 by default, with the given int.
     */
    public void setDumpDecodedYUVInterval( int millisecond) { dumpDecodedYUVInterval = millisecond; }

    public void setDumpPostProcessedYUVEnabled( int enabled) { enableDumpPostProcessedYUV = enabled; }
    public void setMaxSpaceForDumpPostProcessedYUVMB( int maxSpaceMB) { maxSpaceForDumpPostProcessedYUVMB = maxSpaceMB; }
    public void setDumpPostProcessedYUVInterval( int millisecond) { dumpPostProcessedYUVInterval = millisecond; }

    /**
     * Stores the string unchanged with no parsing; getFpsPerRes returns it as given.
     */
    public void setFpsPerRes(String fpsPerRes) {
        this.fpsPerRes = fpsPerRes;
    }
}
