/*
 * Defines the abstract engine surface of the RTC library plus static helpers. create asks
 * LavaRtcEngineImpl.getInstance() for the implementation and hands it back only if initialize
 * succeeds, so callers get either an initialized engine or null. The static helpers either forward
 * to native or utility methods, or return literal build metadata. Every other member is abstract:
 * channel, capture, rendering, audio, mixing, beauty and network operations supplied by an
 * implementation. createChannel returns a long handle and createAudioMixTask a long task id, and
 * the channel- and task-scoped methods take values of those same types.
 */
package com.netease.lava.api;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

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
import com.netease.lava.api.model.RTCUrlParam;
import com.netease.lava.api.model.RTCVideoCompatParam;
import com.netease.lava.api.model.RTCVideoCorrectionConfiguration;
import com.netease.lava.api.model.RTCVideoEncoderConfigure;
import com.netease.lava.api.model.RTCVirtualBackgroundSource;
import com.netease.lava.base.util.SystemPermissionUtils;
import com.netease.lava.impl.LavaRtcEngineImpl;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.video.wateramrk.RTCVideoWatermarkConfig;
import com.netease.lava.webrtc.EglBase;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Entry point of the RTC library */
public abstract class ILavaRtcEngine {
  /**
   * The engine object comes from getInstance() and is initialized with the given context, config
   * and sink. When initialize reports false, that object is not handed out and null is returned,
   * so every caller must null-check before using the result.
   */
  public static ILavaRtcEngine create(
      Context context, RTCEngineConfig config, ILavaRTCEngineSink sink) {
    LavaRtcEngineImpl lavaRtcEngine = LavaRtcEngineImpl.getInstance();
    boolean isSuccess = lavaRtcEngine.initialize(context, config, sink);
    return isSuccess ? lavaRtcEngine : null;
  }

  /**
   * isIPV6 and getSha1Digest are static wrappers over native methods of LavaRtcEngineImpl. They do
   * no checking of their own, and they need that class's native library to be loaded before a call
   * can succeed.
   */
  public static boolean isIPV6(String ipv6) {
    return LavaRtcEngineImpl.nativeIsIPV6(ipv6);
  }

  public static String getSha1Digest(String source) {
    return LavaRtcEngineImpl.nativeGetSha1Digest(source);
  }

  /**
   * Removes a -SNAPSHOT or -snapshot marker in two passes, one per exact case, so a mixed case
   * such as -Snapshot would remain. For the embedded "4.2.0" neither pattern matches and the
   * string comes back unchanged.
   */
  public static String versionName() {
    return "4.2.0".replaceAll("-SNAPSHOT", "").replaceAll("-snapshot", "");
  }

  /**
   * A fixed constant; nothing in the code derives it from versionName or checks that the two
   * agree.
   */
  public static int versionCode() {
    return 2301;
  }

  /**
   * This and the following build-metadata getters return literal constants; nothing is read at
   * runtime.
   */
  public static String buildType() {
    return "release";
  }

  public static String buildDate() {
    return "\u661f\u671f\u4e00 \u4e8c\u6708 20 19:59:17 2023";
  }

  public static String buildRevision() {
    return "22444bae97";
  }

  public static String webrtcRevision() {
    return "4bccf0295";
  }

  public static String mediaServerRevision() {
    return "rev_unknown";
  }

  public static String buildHost() {
    return "builder@build-host.example";
  }

  public static String buildBranch() {
    return "HEAD";
  }

  /**
   * Forwards to SystemPermissionUtils, so what the returned list contains is decided there.
   */
  public static List<String> checkPermission(Context context) {
    return SystemPermissionUtils.checkPermission(context);
  }

  public abstract void dispose();

  /**
   * The statistics observer and report callback are registered per channel here rather than
   * engine-wide. The returned long is the handle type taken by destroyChannel and by the other
   * channelId parameters.
   */
  public abstract long createChannel(
      RTCChannelConfig channelConfig,
      long appKey,
      ILavaRTCStatsObserver observer,
      ILavaRTCStatsReportCallback statsReportCallback);

  public abstract int destroyChannel(long channelId);

  public abstract int localLoopBack(boolean enable);

  /**
   * External capturers are created and destroyed by the int stream type, not by the returned
   * object, so callers identify a capturer by that value.
   */
  public abstract IVideoCapturer createExternalVideoCapturer(int streamType);

  public abstract void destroyExternalVideoCapturer(int streamType);

  /**
   * Takes Android media-projection types, so screen capture goes through the platform's projection
   * consent flow; the Intent and callback belong to that flow. The encoder configuration is passed
   * at start.
   */
  public abstract int startScreenCast(
      final RTCVideoEncoderConfigure configure,
      Intent data,
      MediaProjection.Callback callback,
      long channelId);

  public abstract int stopScreenCast(long channelId);

  /**
   * Loopback audio capture uses the same media-projection Intent and callback types as screen
   * cast.
   */
  public abstract int startLoopBackAudio(
      Intent data, MediaProjection.Callback callback, long channelId);

  public abstract int stopLoopBackAudio(long volume, boolean shouldDestroyAudioEngine);

  public abstract int adjustLoopBackAudio(int volume, long channelId);

  /**
   * Preview, camera switching and stopping are all addressed by an int index.
   */
  public abstract int startPreview(boolean mirrorEnable, int index);

  public abstract int switchCamera(int index);

  public abstract int stopPreview(int index);

  public abstract CameraVideoCapturer getCamera();

  public abstract int setLocalVideoRender(IVideoRender render);

  public abstract int setScreenCastRender(IVideoRender render);

  /**
   * Remote renderers are keyed by uid, stream id and channel together.
   */
  public abstract int setRemoteVideoRender(
      IVideoRender render, long uid, String streamId, long channelId);

  public abstract int setLoopBackVideoRender(IVideoRender render);

  public abstract int joinRoom(RTCLoginParam params);

  public abstract int updatePermissionKey(String permissionKey, long channelId);

  public abstract int startMediaRelay(ArrayList<RTCMediaRelayParam> params, long channelId);

  public abstract int updateMediaRelay(ArrayList<RTCMediaRelayParam> params, long channelId);

  public abstract int stopMediaRelay(long channelId);

  public abstract int restartChannelMediaRelay(long channelId);

  public abstract int changeUserRole(int role, long channelId);

  /**
   * leaveRoom takes a restart flag, and dealLeaveRoom further down takes the same pair of restart
   * flag and channel.
   */
  public abstract int leaveRoom(int reason, long channelId, boolean restartChannel);

  public abstract int reconnect(long channelId);

  /**
   * Publishing is described by stream and type ints, while enablePublishAudio addresses a stream
   * index instead.
   */
  public abstract int startAudio(
      long channelId, int publishStream, int publishType, boolean audioEnhance);

  public abstract int enablePublishAudio(long channelId, boolean enable, int streamIndex);

  public abstract int stopAudio(long channelId, int publishStream, int publishType);

  public abstract int subscribeAudio(long channelId, long uid, int subStream);

  public abstract int unsubscribeAudio(long channelId, long uid, int subStream);

  public abstract int muteAudio(long channelId, int stream);

  public abstract int unMuteAudio(long channelId, int stream);

  public abstract int setVideoConfig(
      RTCVideoEncoderConfigure videoEncoderConfigure, long channelId, int streamIndex);

  public abstract int startVideo(
      boolean mirrorModeEnabled,
      long channelId,
      boolean isPreviewEnabled,
      int previewIndex,
      boolean forceRestart);

  public abstract int setVideoCorrectionConfig(
      RTCVideoCorrectionConfiguration videoCorrectionConfig);

  public abstract int stopVideo(long channelId, int streamIndex);

  /**
   * The subscription carries a maximum video rate along with the stream id.
   */
  public abstract int subscribeVideo(
      long channelId, int streamIndex, String streamId, long videoMaxRate);

  public abstract int unsubscribeVideo(long channelId, String streamId, long subStream);

  public abstract int muteVideo(long channelId, int videoMediaType);

  public abstract int unMuteVideo(long channelId, int videoMediaType);

  public abstract int muteRemoteAudio(long channelId, long uid);

  public abstract int unMuteRemoteAudio(long channelId, long uid);

  public abstract int muteRemoteVideo(long channelId, String streamId, long subType);

  public abstract int unMuteRemoteVideo(long channelId, String streamId, long subType);

  public abstract int setAudioFocusMode(int mode);

  public abstract int startAudioDump(String filePath, long flag, int filetype);

  public abstract int stopAudioDump();

  public abstract int setAudioEffectPreset(int presetId);

  public abstract int setVoiceBeautifierPreset(int presetId);

  public abstract int setLocalVoicePitch(double pitch);

  public abstract int setLocalVoiceEqualizations(int[] bandFrequency);

  /**
   * All six reverb parameters are floats, so swapping two arguments still compiles; keep this
   * exact order.
   */
  public abstract int setLocalVoiceReverbParam(
      float wetGain, float dryGain, float damping, float roomSize, float width, float decayTime);

  public abstract int setVideoDump(
      String path, int uid, long recordStartTimestamp, int videoUploadKey);

  public abstract int updateServerURL(RTCServerParam serverParam, long channelId);

  public abstract int updateRelayServerURL(RTCIceServerParam serverParam, long channelId);

  public abstract int updateSocksProxy(RTCSocksProxyOptions socksProxyOptions, long channelId);

  public abstract int setStatsInterval(int interval, long channelId);

  public abstract int setLogStatsFrequency(int interval, long channelId);

  public abstract int setVideoCropMode(int mode);

  public abstract int setVideoColorFormat(int format);

  public abstract int setEncrypt(boolean enable, long channelId);

  public abstract int setLiveStreamEnable(boolean enable, long channelId);

  public abstract int setPlayoutDeviceMute(boolean mute);

  public abstract int setRecordDeviceMute(boolean mute);

  public abstract int enableAudioVolumeIndication(
      boolean enable, int interval, boolean enableVad);

  public abstract int setRecordSignalVolume(int volume);

  public abstract int setPlayoutSignalVolume(int volume);

  public abstract int setRecordParam(RTCRecordParam recordParam, long channelId);

  public abstract int setASLModeOn(boolean asl, long channelId);

  public abstract int setAudioBlueToothSCO(boolean enable);

  public abstract int setAudioMode(int mode);

  public abstract boolean isBlueToothInA2DP();

  /**
   * Setting up an external source declares the sample rate and channel count.
   */
  public abstract int setExternalAudioSource(boolean enable, int sampleRate, int channels, int flag);

  /**
   * Offset and length let a slice of a larger byte array be pushed. The sample rate, timestamp and
   * channel count travel with every frame.
   */
  public abstract int pushExternalAudioFrame(
      byte[] data, int offset, int length, int sampleRate, long time, int channels);

  public abstract int setExternalAudioRender(boolean enable, int sampleRate, int channels);

  /**
   * The caller supplies the ByteBuffer the engine works on, together with the requested sample
   * rate.
   */
  public abstract int pullExternalAudioFrame(ByteBuffer data, int sampleRate);

  public abstract int setAudioStreamType(int stremType);

  public abstract int getAudioProcessingParam(RTCAudioProcessingParam audioProcessingParam);

  public abstract int setVideoCompatParam(RTCVideoCompatParam param);

  public abstract int setQosCompatParam(RTCQosCompatParam param);

  public abstract RTCCompatParam convertCompatParam(String json, boolean enableStaticSo);

  public abstract int setChannelProfile(int channelProfile);

  public abstract int updateAudioProfile(
      RTCAudioProfileParam audioProfileParam, String audioScenario);

  public abstract int setVideoPubMode(int PublishType, long channelId);

  public abstract int setAudioOutputDevice(int device);

  public abstract EglBase.Context getEglSharedContext();

  public abstract void setAudioDeviceObserver(ILavaRTCAudioDeviceObserver observer);

  public abstract boolean isSpeakerphoneOn();

  public abstract int setSpeakerphoneOn(boolean enable);

  public abstract void setVideoFrameFilter(IVideoFrameFilter iVideoFrameFilter);

  public abstract int setAudioFrameFilter(IAudioFrameFilter iAudioFrameFilter);

  public abstract int setAudioProcessObserver(IAudioProcessObserver iAudioProcessObserver);

  public abstract int setRecordingAudioFrameParameters(
      RTCAudioFrameRequestFormat audioFrameRequestFormat);

  public abstract int setPlaybackAudioFrameParameters(
      RTCAudioFrameRequestFormat audioFrameRequestFormat);

  public abstract int setMixedAudioFrameParameters(
      RTCAudioFrameRequestFormat audioFrameRequestFormat);

  /**
   * The int return carries no image. The IVideoSnapShot argument is the only path for a snapshot
   * result at this interface.
   */
  public abstract int takeSnapshot(
      long channelId, String streamId, IVideoSnapShot videoSnapShot, long streamType);

  public abstract int setRemoteHighPriorityAudioStream(long channelId, long uid, boolean enable);

  public abstract int requestBeautyAuthorization(
      String authPack, String keyId, String keyContent);

  public abstract int initBeauty(String assetDirPath);

  public abstract int stopBeauty();

  public abstract int enableBeauty(boolean enable);

  public abstract int addBeautyTemplate(String assetTemplatePath);

  public abstract int setBeautyEffect(int effectType, float value);

  public abstract int getBeautyEffectValue(int effectType, Float effectValue);

  public abstract int addExtraTemplate(int effectType, String assetTemplatePath);

  public abstract int removeExtraTemplate(int effectType);

  /**
   * Returns a long task id used by the mix-task methods below. Several neighbouring parameters
   * share a type, for example sendVolume and playVolume are both int, so a misordered call can
   * compile unnoticed.
   */
  public abstract long createAudioMixTask(
      int loopback,
      String filePath,
      boolean recordEnabled,
      int sendVolume,
      boolean sendEnabled,
      int playVolume,
      long channelId,
      int loopCnt,
      long reportInterval);

  public abstract int addMixTask(long taskId);

  public abstract int removeMixTask(long taskId);

  /**
   * Unlike the other mix-task calls, this one takes no task id.
   */
  public abstract int removeMixTaskAll();

  public abstract int pauseMixTask(long taskId);

  public abstract int resumeMixTask(long taskId);

  public abstract int seekMixTask(long taskId, long timestamp);

  public abstract int getMixSendVolume(long taskId);

  public abstract int setMixSendVolume(long taskId, int sentVolume);

  public abstract int getMixPlayVolume(long taskId);

  public abstract int setMixPlayVolume(long taskId, int playVolume);

  public abstract long getMixDuration(long taskId);

  public abstract long getMixCurrentTimestamp(long taskId);

  public abstract int clearStats(long channelId);

  public abstract int sendSEIMsg(String msg, boolean secrecy, long channelId);

  public abstract int isValidByEncodeConfig(RTCVideoEncoderConfigure config);

  public abstract int switchChannel(
      long channelId, String roomName, String token, boolean closeAudio, long flag);

  /**
   * Same as switchChannel, plus one extra subKey/subValue pair of strings.
   */
  public abstract int switchChannelWithParam(
      long channelId,
      String roomName,
      String token,
      boolean closeAudio,
      long flag,
      String subKey,
      String subValue);

  /**
   * Volume comes before uid here, while setRemoteHighPriorityAudioStream takes uid before its
   * flag.
   */
  public abstract int adjustUserPlaybackSignalVolume(long channelId, int volume, long uid);

  public abstract int startAudioRecording(
      String filePath, int sampleRate, int recordingType, int bitRate, int channelNum);

  public abstract int stopAudioRecording();

  public abstract int updateServerToken(String token, long channelId);

  public abstract int setPrivateParameter(String key, long channelId);

  public abstract int reconnectBlueTooth();

  public abstract void dealLeaveRoom(boolean isRestart, long channelId);

  public abstract int enableSuperResolution(boolean enable);

  public abstract int enableFaceEnhance(boolean enable);

  /**
   * Probing reuses the login parameter type. It is stopped by a long probe id.
   */
  public abstract int startProbe(RTCLoginParam params);

  public abstract int stopProbe(long probeId);

  public abstract int setDispatchProbeHandler(ILavaRtcDispatchProbeObserver lavaRtcDispatchProbeObserver);

  public abstract void netTypeChanged(boolean connected);

  public abstract int enableAslStream(boolean audioOn, long channelId);

  public abstract int enableVirtualBackground(
      boolean closeEnable, RTCVirtualBackgroundSource backgroundSource);

  /**
   * Ping targets come as a list of URL parameters, with a shared interval and timeout.
   */
  public abstract int keepPingAddress(ArrayList<RTCUrlParam> urls, long interval, long timeout);

  public abstract int addNTPOffsetFactor(long offset, long timeStamp);

  public abstract long getNTPOffset();

  /**
   * This method and getRttFactors return boxed Long arrays, so the elements can be null and
   * unboxing them needs care.
   */
  public abstract Long[] getNTPOffsetFactors();

  public abstract Long[] getRttFactors();

  public abstract int updateAslBlackLst(long channelId, long stream, int iType, boolean enable);

  /**
   * Takes an array of uids that restricts audio subscription for the channel.
   */
  public abstract int setAudioSubscribeOnlyBy(long channelId, long[] uids);

  public abstract int updateAudioApiEngineConfig(RTCAudioSDKAPIEngineConfig audioApiEngineConfig);

  public abstract int updateNeedAudioRecordFlag(boolean enable);

  public abstract int queryAudioMaxBitrate(int openslCount, int audiotrackCount, int enableAec);

  public abstract int setLocalVideoWatermarkConfigs(
      int streamIndex, RTCVideoWatermarkConfig videoWatermarkConfig);

  public abstract void renderMirrorChange(IVideoRender render, boolean streamIndex);

  public abstract int enablePreDecodeObserver(long channelId, boolean enable);

  public abstract int enableVideoEncoderQosObserver(long channelId, boolean enable);

  /**
   * There are ten positional parameters, most of them int. timeStamp is a long, but the frame
   * start and end timestamps are ints, so keep each value in its own slot.
   */
  public abstract int pushEncodedExternalAudioFrame(
      byte[] data,
      long timeStamp,
      int offset,
      int length,
      int channels,
      int frameStartTimeStamp,
      int frameEndTimeStamp,
      int frameIndex,
      int streamId,
      int sampleRate);

  /**
   * Pitch is read and written per mix task as an int.
   */
  public abstract int setAudioMixTaskPitch(long taskId, int pitch);

  public abstract int getAudioMixTaskPitch(long taskId);
}
