package com.netease.lava.api;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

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
import com.netease.lava.base.util.SystemPermissionUtils;
import com.netease.lava.impl.LavaRtcEngineImpl;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 首先需要调用 {@link #create(Context, RTCEngineConfig, ILavaRTCEngineSink)} 方法来获取引擎实例，创建失败时返回 null。
 *
 * 再调用 {@link #joinRoom(RTCLoginParam)} 方法进入对应的 channel，
 * 加入结果通过 {@link ILavaRTCEngineSink} 的 onJoinRoom 回调通知。
 *
 * 调用 {@link #leaveRoom(int)} 离开房间，不再使用时调用 {@link #dispose()} 销毁引擎。
 */

public abstract class ILavaRtcEngine {

    /**
     * 检查权限
     *
     * @param context 应用程序的上下文，提供访问 Android 系统资源的方法。
     */
    public static List<String> checkPermission(Context context) {
        // Static, so it needs no engine instance and can be called before create. The context is
        // passed straight through with no checks of its own.
        return SystemPermissionUtils.checkPermission(context);
    }

    /**
     * 获取字符串的 SHA1 摘要
     *
     * @param message 消息。
     *
     * @return 字符串。
     */
    public static String getSha1Digest(String message) {
        // Static native call that needs no engine instance, so it can be used before create or
        // after dispose at the Java level.
        return LavaRtcEngineImpl.nativeGetSha1Digest(message);
    }

    /**
     * 检查是否是 IPv6。
     *
     * @param ip 字符串。
     *
     * @return boolean true：是 IPv6  false：不是 IPv6
     */
    public static boolean isIPV6(String ip) {
        // Static native call like getSha1Digest. The answer comes entirely from native code, with
        // no Java-side parsing of ip.
        return LavaRtcEngineImpl.nativeIsIPV6(ip);
    }

    /**
     * 返回版本号。
     */
    public static String versionName() {
        // Both spellings of the snapshot suffix are removed, so a snapshot-marked literal still
        // yields a plain version string. Mixed case such as "-Snapshot" is left in place.
        // replaceAll takes a regular expression, but neither pattern contains special characters,
        // so they match literally.
        return "4.6.164".replaceAll("-SNAPSHOT", "")
                .replaceAll("-snapshot", "");
    }

    /**
     * 返回版本号。
     */
    public static int versionCode() {
        // A fixed number that is independent of versionName. Updating one does not update the
        // other, so change both together.
        return 2361;
    }

    /**
     * 返回构建类型。
     */
    public static String buildType() {
        return "release";
    }

    /**
     * 返回构建时间。
     */
    public static String buildDate() {
        return "\u661f\u671f\u4e8c \u4e00\u6708 17 10:40:17 2023";
    }

    /**
     * 返回 hash。
     */
    public static String buildRevision() {
        return "9235feccb6";
    }

    /**
     * 返回 webrtc 版本。
     */
    public static String webrtcRevision() {
        return "ebb2d8739";
    }

    /**
     * 返回媒体服务器版本。
     */
    public static String mediaServerRevision() {
        return "rev_unknown";
    }

    /**
     * 返回构建主机。
     */
    public static String buildHost() {
        return "builder@build-machine.example";
    }

    /**
     * 返回构建分支。
     */
    public static String buildBranch() {
        return "HEAD";
    }

    /**
     * 创建一个 <code>ILavaRtcEngine</code> 对象。
     *
     * @param context           应用程序的上下文，提供访问 Android 系统资源的方法。
     * @param config 配置信息
     * @param engineSink        ILavaRTCEngineSink
     *
     * @return ILavaRtcEngine，初始化失败时为 null
     */
    public static ILavaRtcEngine create(Context context,
                                        RTCEngineConfig config,
                                        ILavaRTCEngineSink engineSink) {
        // The engine comes from getInstance rather than a constructor. Whether two create calls
        // share one object is decided there.
        LavaRtcEngineImpl engine = LavaRtcEngineImpl.getInstance();
        // context, config and engineSink are all handed to initialize before the engine reaches
        // the caller. Its boolean result alone decides what create returns.
        boolean ok = engine.initialize(context, config,engineSink);
        // Null on failure, so callers must check it before joinRoom or any other call. The
        // abstract methods below mostly report 0 for success and a negative value for failure.
        return ok ? engine : null;
    }

    /**
     * 销毁一个 <code> ILavaRtcEngine</code> 对象。
     */
    public abstract void dispose();

    /**
     * 开启或关闭本地环回。
     *
     * @param enabled 是否开启
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int localLoopBack(boolean enabled);


    /**
     * 创建外部自定义 Capturer。创建之后需要调用 {@link #destroyExternalVideoCapturer()} 销毁。
     * <p>
     *
     * @return IVideoCapturer 外部视频采集器
     */
    public abstract IVideoCapturer createExternalVideoCapturer();

    /**
     * 销毁外部自定义 Capturer。
     */
    public abstract void destroyExternalVideoCapturer();

    /**
     * 开始屏幕分享。可以通过 {@link #setScreenCastRender(IVideoRender)} 设置屏幕共享的视频视图。
     *
     * @param encoderConfigure 屏幕共享的编码配置，包括分辨率和帧率等。
     *
     * @param data 屏幕共享数据. 通常通过MediaProjectionManager.getMediaProjection(int, Intent)获取.
     * @param callback 通过 MediaProjection 捕获的屏幕内容即将停止时，调用者将收到 onStop 回调。
     * @return 0: 成功；负值：失败
     */
    public abstract int startScreenCast(RTCVideoEncoderConfigure encoderConfigure, Intent data, MediaProjection.Callback callback);

    /**
     * 停止屏幕分享。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int stopScreenCast();
    /**
     *
     * 开启摄像头预览。
     * <p>
     *
     * @param frontCamera
     *        设置开始预览时摄像头是否前置。true：前置；false：后置；
     * @param encoderConfigure
     *          预览参数
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int startPreview(boolean frontCamera,int encoderConfigure);


    /**
     * 切换前后摄像头。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int switchCamera();

    /**
     * 停止摄像头预览。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int stopPreview();

    /**
     * 获取摄像头对象 {@link CameraVideoCapturer}。
     *
     * @return CameraVideoCapturer
     */
    public abstract CameraVideoCapturer getCamera();


    /**
     * 设置本地视频视图。
     *
     * @param render 视频画布。
     *
     * @return 0 表示方法调用成功，<0 表示出错。
     */
    public abstract int setLocalVideoRender(IVideoRender render);

    /**
     * 设置屏幕共享视频视图。
     *
     * @param render 视频画布。
     *
     * @return 0 表示方法调用成功，<0 表示出错。
     */
    public abstract int setScreenCastRender(IVideoRender render);

    /**
     * 设置远端视频视图。
     *
     * @param uid         用户的 uid。
     * @param render      视频画布。
     * @param profileName 流名称。
     *
     * @return 0 表示方法调用成功，<0 表示出错。
     */
    public abstract int setRemoteVideoRender(IVideoRender render, long uid, String profileName);


    /**
     * 本地环回的画布。
     *
     * @param render 本地环回的画布。
     *
     * @return 0 表示方法调用成功，<0 表示出错。
     */
    public abstract int setLoopBackVideoRender(IVideoRender render);

    /**
     * 加入房间。
     *
     * @param loginInfo RTCLoginParam
     *
     * @return 0：成功  负值：失败
     */
    public abstract int joinRoom(RTCLoginParam loginInfo);


    /**
     * 开启媒体流转发。如果需要更新 relayParams，请调用 {@link #updateMediaRelay(ArrayList)}
     *
     * @param relayParams RTCMediaRelayParam 转发参数列表
     *
     * @return 0 表示方法调用成功，<0 表示出错。
     */
    public abstract int startMediaRelay(ArrayList<RTCMediaRelayParam> relayParams);
    /**
     * 更新媒体流转发
     *
     * @param relayParams RTCMediaRelayParam 转发参数列表
     *
     * @return 0 表示方法调用成功，<0 表示出错。
     */
    public abstract int updateMediaRelay(ArrayList<RTCMediaRelayParam> relayParams);


    /**
     * 停止媒体流转发
     *
     * @return 0 表示方法调用成功，<0 表示出错。
     */
    public abstract int stopMediaRelay();
    /*
     * 重新开始跨频道媒体流转发。
     *
     * @return 0：方法调用成功。负值：方法调用失败。
     */
    public abstract int restartChannelMediaRelay();


    /**
     * 修改房间身份
     *
     * @param newUserRole 新的身份
     *
     * @return 0 表示方法调用成功，<0 表示出错。
     */
    public abstract int changeUserRole(int newUserRole);

    /**
     * 离开频道。
     *
     * @param reason 离开原因
     *
     * @return 0 表示方法调用成功，<0 表示出错。
     */
    public abstract int leaveRoom(int reason);


    /**
     * 重新登陆房间。
     *
     * @return 0 表示方法调用成功，<0 表示出错。
     */
    public abstract int reconnect();


    /**
     * 开始音频处理，用于启用音频设备采集/播放。
     *
     * @param microphone 麦克风相关参数。
     * @param playout    播放相关参数。
     *
     * @return 0：成功 负值：失败
     */
    public abstract int startAudio(int microphone, int playout);


    /**
     * 停止音频处理，用于停止音频设备采集/播放。
     *
     * @param microphone 麦克风相关参数。
     * @param playout    播放相关参数。
     *
     * @return 0：成功 负值：失败
     */
    public abstract int stopAudio(int microphone, int playout);

    /**
     * 订阅远端用户的音频。
     *
     */
    public abstract int subscribeAudio(long uid, int mode);

    /**
     * 取消订阅远端用户的音频。
     */
    public abstract int unsubscribeAudio(long uid, int mode);

    /**
     * 订阅 ASL 音频。
     *
     */
    public abstract int subscribeASLAudio();


    /**
     * 取消订阅 ASL 音频。
     *
     */
    public abstract int unsubscribeASLAudio();

    /**
     * 禁用本地音频数据。
     *
     * @param mediaType   媒体类型
     *
     * @return 0 表示方法调用成功，<0 表示出错。
     */
    public abstract int muteAudio(int mediaType);


    /**
     * 启用本地音频数据。
     *
     * @param mediaType   媒体类型
     *
     * @return 0 表示方法调用成功，<0 表示出错。
     */
    public abstract int unMuteAudio(int mediaType);


    /**
     * 开始视频，直到调用 {@link #stopVideo()} 关闭。
     *
     * @param mirror   是否开启镜像模式。true：开启；false：不开启
     *
     * @return 0：成功  负值：失败
     */
    public abstract int startVideo(boolean mirror);


    /**
     * 设置视频编码配置 {@link RTCVideoEncoderConfigure}。
     *
     * @param configure   视频编码配置
     *
     * @return 0：成功  负值：失败
     */
    public abstract int setVideoConfig(RTCVideoEncoderConfigure configure);

    /**
     * 停止视频。
     *
     * @return 0：成功  负值：失败
     */
    public abstract int stopVideo();

    /**
     * 订阅远端用户的视频。
     *
     * @param uid      用户的 uid。
     * @param maxProfile 订阅的最大分辨率档位
     * @param streamType 流类型
     *
     * @return 0：成功  负值：失败
     */
    public abstract int subscribeVideo(long uid, int maxProfile, String streamType);

    /**
     * 取消订阅远端用户的视频。
     *
     * @param uid      用户的 uid。
     * @param streamType 流类型
     *
     * @return 0：成功  负值：失败
     */
    public abstract int unsubscribeVideo(long uid, String streamType);


    /**
     * 静默视频流。
     *
     * @return 0: 成功；负值：失败：
     */
    public abstract int muteVideo();


    /**
     * 恢复视频流。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int unMuteVideo();


    /**
     * 静默远端用户的音频。
     *
     * @param uid 用户的 uid。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int muteRemoteAudio(long uid);


    /**
     * 恢复远端用户的音频。
     *
     * @param uid 用户的 uid。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int unMuteRemoteAudio(long uid);


    /**
     * 静默某一个用户的视频流。
     * <p>
     *
     * @param uid      用户的 uid。
     * @param streamType 流类型
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int muteRemoteVideo(long uid, String streamType);


    /**
     * 恢复某一个用户的视频流。该方法和muteRemoteVideo相反。
     *
     * @param uid      用户的 uid。
     * @param streamType 流类型
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int unMuteRemoteVideo(long uid, String streamType);

    /**
     * 设置统计信息回调。
     *
     * @param observer ILavaRTCStatsObserver
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setStatsObserver(ILavaRTCStatsObserver observer);

    /**
     * 设置统计报告回调。
     *
     * @param callback ILavaRTCStatsReportCallback
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setStatsReportCallback(ILavaRTCStatsReportCallback callback);

    /**
     * 设置音频焦点模式。
     *
     * @param mode 模式
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setAudioFocusMode(int mode);

    /**
     * 开始音频 dump。
     *
     * @param path 文件路径
     * @param duration dump 参数
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int startAudioDump(String path, long duration);

    /**
     * 停止音频 dump。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int stopAudioDump();

    /**
     * 设置音效预设。
     *
     * @param preset 预设值
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setAudioEffectPreset(int preset);

    /**
     * 设置美声预设。
     *
     * @param preset 预设值
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setVoiceBeautifierPreset(int preset);

    /**
     * 设置本地语音音调。
     *
     * @param pitch 音调
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setLocalVoicePitch(double pitch);

    /**
     * 设置本地语音均衡。
     *
     * @param gains 各频段增益
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setLocalVoiceEqualizations(int[] gains);

    /**
     * 设置本地语音混响参数。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setLocalVoiceReverbParam(float wetGain, float dryGain, float damping, float roomSize,
            float decayTime, float preDelay);

    /**
     * 设置视频 dump。
     *
     * @param path 文件路径
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setVideoDump(String path, int type, long duration, int count);

    /**
     * 更新服务器地址
     *
     * @param serverParam 服务器参数
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int updateServerURL(RTCServerParam serverParam);


    /**
     * 更新中转服务器地址
     *
     * @param relayServer 中转服务器参数
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int updateRelayServerURL(RTCIceServerParam relayServer);


    /**
     * 更新 SOCKS 代理配置
     *
     * @param socksProxyInfo   代理配置。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int updateSocksProxy(RTCSocksProxyOptions socksProxyInfo);
    /**
     * 设置统计信息间隔
     *
     * @param interval 间隔
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setStatsInterval(int interval);


    /**
     * 设置统计日志频率
     *
     * @param frequency 频率
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setLogStatsFrequency(int frequency);


    /**
     * AudioLevel 回调信息间隔
     *
     * @param frequency 间隔
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setAudioLevelCallbackInterval(int frequency);

    /**
     * 设置视频裁剪模式。
     *
     * @param mode 用户的 mode
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setVideoCropMode(int mode);
    /**
     * 设置视频颜色格式。
     *
     * @param mode 用户的 mode
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setVideoColorFormat(int mode);


    /**
     * 设置是否加密。
     *
     * @param enabled true：加密，false：不加密。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setEncrypt(boolean enabled);


    /**
     * 设置直播模式。
     *
     * @param enabled 是否开启
     *
     * @return 0: 成功；负值：失败：
     */
    public abstract int setLiveStreamEnable(boolean enabled);


    /**
     * 设置播放设备静音。
     *
     * @param enabled 是否静音
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setPlayoutDeviceMute(boolean enabled);


    /**
     * 设置录制设备静音。
     *
     * @param enabled 是否静音
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setRecordDeviceMute(boolean enabled);
    /**
     * 控制采集音量的大小。
     *
     * @param volume 音量
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setRecordSignalVolume(int volume);


    /**
     * 控制播放音量的大小。
     *
     * @param volume 音量
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setPlayoutSignalVolume(int volume);


    /**
     * 设置录制参数 {@link RTCRecordParam}。
     *
     * @param recordParam 录制参数
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setRecordParam(RTCRecordParam recordParam);

    /**
     * 设置 ASL 开关。
     *
     * @param enabled 是否开启
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setASLModeOn(boolean enabled);

    /**
     * 打开蓝牙麦克风开关。
     *
     * @param enabled true : 开启蓝牙 SCO；false : 关闭蓝牙 SCO
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setAudioBlueToothSCO(boolean enabled);


    /**
     * 获取蓝牙状态。
     *
     * @return true: 蓝牙处于 A2DP 模式  false: 不处于 A2DP 模式
     */
    public abstract boolean isBlueToothInA2DP();


    /**
     * 设置音频模式。
     *
     * @param mode int
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setAudioMode(int mode);

    /**
     * 设置回音消除功能。
     *
     * @param isOpenSoft 是否开启软件 AEC
     * @param type AEC 类型
     * @param role AEC 角色
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setAecType(int isOpenSoft, int type, int role);


    /**
     * 设置啸叫检测标识。
     *
     * @param enabled 是否开启
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setHowlingFlag(boolean enabled);


    /**
     * 设置自动增益功能。
     *
     * @param type AGC 类型
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setAgcType(int type);


    /**
     * 设置降噪功能。
     *
     * @param type 降噪类型
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setNsType(int type);


    /**
     * 设置音频源。
     *
     * @param source 音频源
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setAudioSource(int source);


    /**
     * 设置外部音频源。
     *
     * @param enabled 是否使用外部音频源。
     *
     * @param sampleRate 使用外部音源后的音频采样率，eg： 16000。
     *
     * @param channelNum 使用外部音源后的音频通道数，eg： 1。
     *
     * @param mode 模式
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setExternalAudioSource(boolean enabled, int sampleRate, int channelNum, int mode);


    /**
     * 推送外部音频数据
     *
     * @param data buffer 推流的数据流。
     * @param length length
     * @param sampleRate sampleRate 对应上面设置的采样率。
     * @param channels channels 对应上面设置的通道数。
     * @param message 附加参数
     * @param lastAction 附加参数
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int pushExternalAudioFrame(byte[] data, int length, int sampleRate, int channels, long message, int lastAction);


    /**
     * 设置外部播放音频源。
     *
     * @param enabled 是否开启
     * @param channels 通道数
     * @param mode 模式
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setExternalAudioRender(boolean enabled, int channels, int mode);


    /**
     * 拉取音频流数据
     *
     * @param audioFrame 数据缓冲区
     * @param samplesPerChannel 每通道采样数
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int pullExternalAudioFrame(ByteBuffer audioFrame, int samplesPerChannel);


    /**
     * 设置音频流类型。
     *
     * @param type 流类型
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setAudioStreamType(int type);


    /**
     * 获取音频处理参数。
     * <p>
     *
     * @param param AudioProcessing 相关参数 {@link RTCAudioProcessingParam}
     *
     * @return 返回 0 方法调用成功，小于 0 表示失败
     */
    public abstract int getAudioProcessingParam(RTCAudioProcessingParam param);

    /**
     * 设置音频处理参数。
     * <p>
     *
     * @param param AudioProcessing 相关参数 {@link RTCAudioProcessingParam}
     *
     * @return 返回 0 方法调用成功，小于 0 表示失败
     */
    public abstract int setAudioProcessingParam(RTCAudioProcessingParam param);

    /**
     * 视频兼容性参数。
     * <p>
     *
     * @param param 视频兼容参数 {@link RTCVideoCompatParam}
     *
     * @return 返回 0 方法调用成功，小于 0 表示失败
     */
    public abstract int setVideoCompatParam(RTCVideoCompatParam param);

    /**
     * QoS兼容性参数
     * <p>
     *
     * @param param Qos 参数 {@link RTCQosCompatParam}
     *
     * @return 返回 0 方法调用成功，小于 0 表示失败
     */
    public abstract int setQosCompatParam(RTCQosCompatParam param);

    /**
     * 将字符串转换成 RTCCompatParam 对象
     *
     * @param codec 兼容参数字符串。
     *
     *
     * @return RTCCompatParam
     */
    public abstract RTCCompatParam convertCompatParam(String codec);


    /**
     * 设置频道模式。
     *
     * @param audioBypassMediaProfile 频道模式
     *
     * @return 返回 0 方法调用成功，小于 0 表示失败
     */
    public abstract int setChannelProfile(int audioBypassMediaProfile);

    /**
     * 更新音频配置
     *
     * @param audioProfileEncodeConfig 音频配置参数。
     * @param audioQualityLabel 音质标签。
     *
     * @return 返回 0 方法调用成功，小于 0 表示失败
     */
    public abstract int updateAudioProfile(RTCAudioProfileParam audioProfileEncodeConfig, String audioQualityLabel);

    /**
     * 设置本地视频发布模式。
     *
     * @param mode mode
     *
     * @return 返回 0 方法调用成功，小于 0 表示失败
     */
    public abstract int setVideoPubMode(int mode);

    /**
     * 设置声音路由。
     *
     * @param enabled 输出设备
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setAudioOutputDevice(int enabled);

    /**
     * 获取共享的 EGL 上下文。
     *
     * @return EglBase.Context <code>EglBase.Context</code>
     */
    public abstract EglBase.Context getEglSharedContext();

    /**
     * 设置声音设备回调。
     *
     * @param observer ILavaRTCAudioDeviceObserver
     */
    public abstract void setAudioDeviceObserver(ILavaRTCAudioDeviceObserver observer);

    /**
     * 扬声器是否处于开启状态。
     *
     * @return boolean true：开启，false：未开启。
     */
    public abstract boolean isSpeakerphoneOn();

    /**
     * 设置扬声器状态。
     *
     * @param enabled true：打开，false：关闭。
     *
     * @return 0 for success, < 0 for error.
     */
    public abstract int setSpeakerphoneOn(boolean enabled);


    /**
     * 设置视频数据帧处理回调。
     *
     * @param filter IVideoFrameFilter
     */
    public abstract void setVideoFrameFilter(IVideoFrameFilter filter);

    /**
     * 设置声音处理回调。
     *
     * @param filter IAudioFrameFilter
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setAudioFrameFilter(IAudioFrameFilter filter);

    /**
     * 设置用来监听音频处理的 Observer。
     *
     * @param observer IAudioProcessObserver
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setAudioProcessObserver(IAudioProcessObserver observer);

    /**
     * 设置采集的音频格式
     *
     * @param format 音频格式参数。
     *
     * @return 返回 0 方法调用成功，小于 0 表示失败
     */
    public abstract int setRecordingAudioFrameParameters(RTCAudioFrameRequestFormat format);

    /**
     * 设置播放的音频格式
     *
     * @param format 音频格式参数。
     *
     * @return 返回 0 方法调用成功，小于 0 表示失败
     */
    public abstract int setPlaybackAudioFrameParameters(RTCAudioFrameRequestFormat format);

    /**
     * 设置混音的音频格式
     *
     * @param format 音频格式参数。
     *
     * @return 返回 0 方法调用成功，小于 0 表示失败
     */
    public abstract int setMixedAudioFrameParameters(RTCAudioFrameRequestFormat format);

    /**
     * 截图。
     *
     * @param uid user ID。
     * @param filePath 完整路径
     * @param cb IVideoSnapShot 截图回调
     * @return 0 : 成功；负值：失败
     */
    public abstract int takeSnapshot(long uid, String filePath, IVideoSnapShot cb);


    /**
     * 美颜授权请求。
     *
     * @param appKey 鉴权参数
     * @param appId 鉴权参数
     * @param appSecret 鉴权参数
     */
    public abstract void authBeautyRequest(String appKey, String appId, String appSecret);

    /**
     * 开启美颜功能。
     *
     * @param ctx Context
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int startBeauty(Context ctx);

    /**
     * 关闭美颜功能。
     */
    public abstract void stopBeauty();

    /**
     * 美颜功能是否生效。
     *
     * @param enabled 是否生效
     */
    public abstract void enableBeauty(boolean enabled);

    /**
     * 调整对应的美颜数据。
     *
     * @param property 属性
     * @param value 值
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setBeautyProperty(int property, float value);

    /**
     * 添加滤镜。
     *
     * @param lookupFileName 滤镜资源名
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int addBeautyFilter(String lookupFileName);

    /**
     * 移除当前滤镜。
     */
    public abstract void removeBeautyFilter();

    /**
     * 调整滤镜强度。
     *
     * @param strength 强度。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setBeautyFilterStrength(float strength);

    /**
     * 添加贴纸。
     *
     * @param bundleName 贴纸资源名字。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int addBeautySticker(String bundleName);

    /**
     * 移除贴纸。
     */
    public abstract void removeBeautySticker();

    /**
     * 添加美妆。
     *
     * @param bundleName 美妆资源名字。
     *
     * @return 0: 成功；负值：失败。
     */
    public abstract int addBeautyMakeup(String bundleName);

    /**
     * 移除美妆效果。
     */
    public abstract void removeBeautyMakeup();

    /**
     * 创建混音任务。
     *
     * @param uid 参数
     * @param path 文件完整路径
     *
     * @return 任务的唯一id
     */
    public abstract long createAudioMixTask(int uid, String path, boolean bypassSession, int flag, boolean preload,
            int cycles, long startPos, int soloTrackIndex, long profileMode);

    /**
     * 添加一个混音任务。
     *
     * @param mixTaskId {@link #createAudioMixTask(int, String, boolean, int, boolean, int, long, int, long)}
     *        创建后返回的id
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int addMixTask(long mixTaskId);

    /**
     * 移除指定混音任务。
     *
     * @param mixTaskId {@link #createAudioMixTask(int, String, boolean, int, boolean, int, long, int, long)}
     *        创建后返回的id
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int removeMixTask(long mixTaskId);

    /**
     * 移除所有的混音任务。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int removeMixTaskAll();

    /**
     * 暂停正在播放的混音文件。
     *
     * @param mixTaskId id
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int pauseMixTask(long mixTaskId);

    /**
     * 继续播放混音文件。
     *
     * @param mixTaskId id
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int resumeMixTask(long mixTaskId);

    /**
     * 设置混音文件的播放位置。
     *
     * @param taskId id
     * @param position position
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int seekMixTask(long taskId, long position);

    /**
     * 获取混音发送音量大小。
     *
     * @param taskId id
     *
     * @return 音量
     */
    public abstract int getMixSendVolume(long taskId);

    /**
     * 设置混音发送音量大小。
     *
     * @param taskId id
     * @param pos 音量
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int setMixSendVolume(long taskId, int pos);

    /**
     * 获取本地播放混音音量大小。
     *
     * @param id id
     *
     * @return 音量
     */
    public abstract int getMixPlayVolume(long id);

    /**
     * 设置本地播放混音音量大小。
     *
     * @param id id
     * @param pos 音量
     *
     * @return 0: 成功；负值：失败。
     */
    public abstract int setMixPlayVolume(long id, int pos);

    /**
     * 获得混音文件时长。
     *
     * @param taskId id
     *
     * @return 混音时长
     */
    public abstract long getMixDuration(long taskId);

    /**
     * 获得当前混音文件播放的时间位置
     *
     * @param taskId id
     *
     * @return 混音时间位置
     */
    public abstract long getMixCurrentTimestamp(long taskId);

    /**
     * 清除统计信息。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int clearStats();

    /**
     * 发送 SEI。
     *
     * @param message 发送的 sei 信息。
     * @param status sei 标识
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int sendSEIMsg(String message, boolean status);


    /**
     * 校验 EncoderConfigure。
     *
     * @param params RTCVideoEncoderConfigure
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int isValidByEncodeConfig(RTCVideoEncoderConfigure params);


    /**
     * 切换房间。
     *
     * @param lastCid 之前房间的 cid。
     * @param roomName 房间名。
     * @param resetOldLines 是否保留原有线路信息
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int switchChannel(long lastCid, String roomName, boolean resetOldLines);


    /**
     * 调节播放音量。
     *
     * @param uid 用户的 uid。
     * @param volume 用户的 volume。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int adjustUserPlaybackSignalVolume(long uid, int volume);


    /**
     * 开启录制音频流。
     *
     * @param filePath filePath。
     * @param sampleRate sampleRate
     * @param channels channels
     * @param mode 录制质量
     * @param encodeAAC 编码方式
     * @return 0: 成功；负值：失败
     */
    public abstract int startAudioRecording(String filePath, int sampleRate, int channels, int mode, int encodeAAC);

    /**
     * 关闭录制音频流。
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int stopAudioRecording();


    /**
     * 更新 LavaToken
     *
     * @param token token
     *
     * @return 0: 成功；负值：失败
     */
    public abstract int updateServerToken(String token);


    /**
     * 设置私有参数
     */
    public abstract int setPrivateParameter(String param);


    public abstract int reconnectBlueTooth();


    public abstract void dealLeaveRoom(boolean bCheckTick);


    public abstract int addNTPOffsetFactor(long serverTime, long deltaTime);


    public abstract long getNTPOffset();


    /**
     * Returns boxed Long values, so elements may be null in a way a long[] could not be. Unbox
     * them with a null check.
     */
    public abstract Long[] getNTPOffsetFactors();


    /**
     * Boxed Long[] like getNTPOffsetFactors, so the same null check applies before unboxing.
     */
    public abstract Long[] getRttFactors();

    public abstract int enableAslStream(boolean enabled);

    public abstract int updateAslBlackLst(long cid, int AttachStatus, boolean enabled);

    public abstract int setAudioSubscribeOnlyBy(long[] cids);

    public abstract int updateAudioApiConfig(RTCAudioSDKAPIConfig config);

    public abstract int updateNeedAudioRecordFlag(boolean enabled);


    /**
     * 获取 native 句柄
     *
     * @return long 句柄
     */
    public abstract long getNativeHandle();

    /**
     * 获取参数。
     *
     * @param key 关键字
     * @param defStr 默认值
     *
     * @return String 返回请求关键字的对应的值
     */
    public abstract String getParameter(String key, String defStr);


    /**
     * 查询音频最大码率。
     *
     * @param type 类型
     * @param kBlueToothHeadPhoneLowParamId 参数
     * @param subParamId 子参数
     *
     * @return int 最大码率
     */
    public abstract int queryAudioMaxBitrate(int type, int kBlueToothHeadPhoneLowParamId, int subParamId);

}
