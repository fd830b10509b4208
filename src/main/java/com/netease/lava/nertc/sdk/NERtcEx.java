package com.netease.lava.nertc.sdk;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Handler;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.impl.NERtcCore;
import com.netease.lava.nertc.sdk.ai.NERtcLLMRequestCallback;
import com.netease.lava.nertc.sdk.ai.NERtcLLMRequestParams;
import com.netease.lava.nertc.sdk.audio.NERtcAudioAINSMode;
import com.netease.lava.nertc.sdk.audio.NERtcAudioEncodedFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioExternalFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioProcessObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioRecordingConfiguration;
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.nertc.sdk.audio.NERtcDistanceRolloffModel;
import com.netease.lava.nertc.sdk.audio.NERtcPositionInfo;
import com.netease.lava.nertc.sdk.audio.NERtcRangeAudioMode;
import com.netease.lava.nertc.sdk.audio.NERtcReverbParam;
import com.netease.lava.nertc.sdk.audio.NERtcSpatializerRenderMode;
import com.netease.lava.nertc.sdk.audio.NERtcSpatializerRoomProperty;
import com.netease.lava.nertc.sdk.cdn.NERtcPlayStreamingConfig;
import com.netease.lava.nertc.sdk.cdn.NERtcPushStreamingConfig;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.encryption.NERtcEncryptionConfig;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;
import com.netease.lava.nertc.sdk.predecoder.NERtcPreDecodeObserver;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcBeautyEffectType;
import com.netease.lava.nertc.sdk.video.NERtcFrameNormalizedRect;
import com.netease.lava.nertc.sdk.video.NERtcFrameObserver;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcTakeSnapshotCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncodedFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncoderQosObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoExternalBlendConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoLowlightEnhanceLevel;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamLayerCount;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVirtualBackgroundSource;
import com.netease.lava.nertc.sdk.watermark.NERtcVideoWatermarkConfig;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * RTC 扩展类;包含拓展SDK的功能;
 */
public abstract class NERtcEx extends NERtc {

    /**
     * 获取 {@link NERtcEx} 实例
     *
     * @return {@link NERtcEx} 实例
     */
    public static NERtcEx getInstance() {
        // Callers get the engine through the public sdk type while the concrete class stays in the
        // impl package. Whatever NERtcCore.getInstance() returns must be assignable to NERtcEx, so
        // changing that return type to something that is not a NERtcEx breaks this line at compile
        // time. The result is typed as NERtcEx, so both the base NERtc methods and the extension
        // methods declared here can be called on it without a cast.
        return NERtcCore.getInstance();
    }

    /**
     * 停止/继续发送本地音频流。
     *
     * <p>该方法设置是否发送本地音频流，即是否对本地用户停止音频采集或处理。
     *
     * <p>该方法在 SDK 未进入房间时也可调用。如果提前调用了{@link NERtcEx#muteLocalAudioStream(boolean)} 进行全局设置，调用 {@link NERtc#joinChannel(String, String, long)} 进入房间后会自动发送本地音频。
     *
     * @param mute true：停止音频发送 false：继续音频发送
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int muteLocalAudioStream(boolean mute);

    /**
     * 停止/继续发送本地视频流。
     *
     * <p>开启辅流情况下，继续推送主流，会调用该方法，辅流请使用 muteLocalVideoStream(NERtcVideoStreamType type, boolean bMute)
     * <p>该方法设置是否发送本地视频流，不发送视频流不代表不进行视频采集，即是否对本地用户停止视频采集或处理。
     *
     * <p>该方法在 SDK 未进入房间时也可调用。如果提前调用了{@link NERtcEx#muteLocalVideoStream(boolean)} 进行全局设置，调用 {@link NERtc#joinChannel(String, String, long)} 进入房间后会自动发送本地视频。
     *
     * @param mute true：停止视频发送 false：继续视频发送
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int muteLocalVideoStream(boolean mute);

    /**
     * 停止/继续发送本地视频流。
     *
     * <p>该方法设置是否发送本地视频流，不发送视频流不代表不进行视频采集，即是否对本地用户停止或采集但不发送视频流。
     *
     * <p>该方法在 SDK 未进入房间时也可调用。如果提前调用了 {@link NERtcEx#muteLocalVideoStream(NERtcVideoStreamType, boolean)} 进行全局设置，
     * 调用 {@link NERtc#joinChannel(String, String, long)} 进入房间后会自动发送本地视频流。
     *
     * @param streamType 本地视频流类型
     * @param mute       true：停止视频发送 false：继续视频发送
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int muteLocalVideoStream(NERtcVideoStreamType streamType, boolean mute);

    /**
     * 通过指定的视频流发送 SEI 消息。
     *
     * @param SEIMsg      SEI 消息内容
     * @param stream_type 发送 SEI 消息的视频流类型
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int sendSEIMsg(String SEIMsg, NERtcVideoStreamType stream_type);

    /**
     * 发送 SEI 消息。
     *
     * @param SEIMsg SEI 消息内容
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int sendSEIMsg(String SEIMsg);

    /**
     * 切换前/后置摄像头。
     *
     * @return 0:方法调用成功,其他见错误码:参考 {@link NERtcErrorCode}.
     */
    public abstract int switchCamera();

    /**
     * 检查相机缩放功能是否启用。
     *
     * @return true: 启用，false: 不支持
     */
    public abstract boolean isCameraZoomSupported();

    /**
     * 设置相机缩放
     *
     * @param factor 缩放因子
     */
    public abstract void setCameraZoomFactor(float factor);

    /**
     * 获取当前相机缩放比例。
     *
     * @return 大于 0: 最大缩放比例成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int getCameraCurrentZoom();

    /**
     * 获取最大相机缩放比例。
     *
     * @return 大于 0: 最大缩放比例成功，1：不支持缩放功能；其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int getCameraMaxZoom();

    /**
     * 检查设备是否支持开启闪光灯。
     *
     * @return true: 支持闪光灯 false:不支持闪光灯
     */
    public abstract boolean isCameraTorchSupported();

    /**
     * 设置闪光灯开启
     *
     * @param isOn true: 开启闪光灯 false: 关闭闪光灯
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setCameraTorchOn(boolean isOn);


    /**
     * 检查相机曝光功能是否启用。
     *
     * @return true：启用，false：不支持
     */
    public abstract boolean isCameraExposurePositionSupported();


    /**
     * 设置相机曝光功能。
     *
     * @param x 横坐标位置
     * @param y 纵坐标位置
     * @return 0: 方法调用成功, 错误调参考用错误码:参考 {@link NERtcErrorCode}
     */
    public abstract int setCameraExposurePosition(float x, float y);


    /**
     * 检查相机聚焦功能是否可用。
     *
     * @return true：启用，false：不支持
     */
    public abstract boolean isCameraFocusSupported();


    /**
     * 设置相机聚焦功能
     *
     * @param x 横坐标位置
     * @param y 纵坐标位置
     * @return 0: 方法调用成功, 错误调参考用错误码:参考 {@link NERtcErrorCode}.
     */
    public abstract int setCameraFocusPosition(float x, float y);


    /**
     * 是否开启了扬声器模式。
     * <p>
     * 这个方法用于检查当前音频是否通过扬声器播放。
     *
     * @return <code>true</code>：当前音频通过扬声器播放；<code>false</code>：当前音频不是通过扬声器播放。
     */
    public abstract boolean isSpeakerphoneOn();


    /**
     * 切换音频为扬声器模式。
     * <p>
     * 该方法用于切换音频的播放设备（听筒或扬声器）。在 SDK 默认模式下，用户需要手动设置使用扬声器或听筒，并不会根据耳机插入改变自动改变这一设置。
     *
     * @param enable 是否将音频切换为扬声器模式：
     *               <ul><li>true：切换为扬声器模式。<li>false：切换为听筒模式。</ul>
     * @return <li>0: 方法调用成功。<li>其他: 方法调用失败。 参考 {@link NERtcErrorCode}。如果系统禁止使用扬声器，例如系统在响铃，则该方法调用不成功。
     */
    public abstract int setSpeakerphoneOn(boolean enable);


    /**
     * 设置音频焦点模式。
     *
     * @param mode 音频焦点模式
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setAudioFocusMode(int mode);


    /**
     * 开启Audio的dump
     *
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int startAudioDump();

    /**
     * 开启指定类型的Audio的dump
     *
     * @param dumpType dump 类型
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int startAudioDumpWithType(int dumpType);

    /**
     * 停止Audio的dump
     *
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int stopAudioDump();


    /**
     * 设置本地语音音效均衡
     * 开启该功能后，高低音可以根据您的需要进行调节。
     * 说明
     * 1.仅在进入房间后调用本接口有效。
     * 2.退出房间后效果会重置为默认值。
     *
     * @param bandFrequecy 频谱带索引，取值范围为 0-9，分别表示 31Hz，62Hz，125Hz，250Hz， 500Hz，1kHz，2kHz，4kHz，8kHz，16kHz 的 10 个频带。
     * @param bandGain     每个 band 的增益，单位 dB，取值范围为 -15 ～ 15。
     * @return 0：方法调用成功; 其他：方法调用失败。参考 {@link NERtcErrorCode}。
     */
    public abstract int setLocalVoiceEqualization(
            int bandFrequecy,
            int bandGain);


    /**
     * 设置本地语音混响
     * 使用此接口，可以设置本地音频混响的具体参数。
     * <p>
     * 说明
     * 1.仅在进入房间后调用本接口有效。
     * 2.退出房间后效果会重置为默认值。
     * 3.SDK 不支持多个用户同时设置该参数集合。
     *
     * @param param 混响参数，详见 {@link NERtcReverbParam}
     * @return 0：方法调用成功; 其他：方法调用失败。参考 {@link NERtcErrorCode}。
     */
    public abstract int setLocalVoiceReverbParam(NERtcReverbParam param);


    /**
     * 开启音效
     *
     * @param audioEffect 音效类型
     * @return 0：方法调用成功; 其他：方法调用失败。参考 {@link NERtcErrorCode}。
     */
    public abstract int setAudioEffectPreset(int audioEffect);

    /**
     * 开启变声效果
     *
     * @param voiceBeautifier 变声效果类型
     * @return 0：方法调用成功; 其他：方法调用失败。参考 {@link NERtcErrorCode}。
     */
    public abstract int setVoiceBeautifierPreset(int voiceBeautifier);

    /**
     * 调节本地语音音调
     *
     * @param pitch  要设置的音调值。默认为 1.0，取值范围是 [0.5-2.0]。 注意： 1.仅在进入房间后调用本接口有效; 2.退出房间后效果会重置为默认值;
     * @return 0：方法调用成功; 其他：方法调用失败。参考 {@link NERtcErrorCode}。
     * <p> 调用该接口后，远端用户可以订阅到调节音调后的音频。
     */
    public abstract int setLocalVoicePitch(double pitch);

    /**
     * 设置视频 Dump。
     *
     * @param videoDumpType 要设置的 Videodump 值
     * @return 0：方法调用成功; 其他：方法调用失败。参考 {@link NERtcErrorCode}。
     */
    public abstract int setVideoDump(NERtcConstants.NERtcVideoDumpType videoDumpType);

    /**
     * 初始化本地视频辅流预览视图，用于显示视频画面。
     *
     * <p>该方法用于设置本地视频预览和视频属性，调用一次只能对一个视频流的属性进行设置，多次调用该方法可以实现设置多个视频流的属性。
     *
     * @param view 详见 {@link IVideoRender} 设置视频视图容器，界面上的一个 View 对象；若设为空值，则不显示任何画面。
     * @return 0：方法调用成功；其他：方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setupLocalSubStreamVideoCanvas(IVideoRender view);

    /**
     * 初始化本地视频流预览视图，用于显示视频画面。
     *
     * <p>该方法用于设置本地视频预览和视频属性，调用一次只能对一个视频流的属性进行设置，多次调用该方法可以实现设置多个视频流的属性。
     *
     * @param videoOption 本地视频配置
     * @param view        IVideoRender设置视频视图容器，界面上的一个 View 对象；若设为空值，则不显示任何画面。
     * @return 0：方法调用成功；其他：方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setupLocalVideoCanvas(NERtcVideoStreamType videoOption, IVideoRender view);

    /**
     * 初始化远端视频辅流预览视图，用于显示视频画面。
     *
     * <p>参加通话的各个用户的视频辅流画面默认并不会在本地渲染。 该方法用于设置远端视频辅流预览和视频属性，调用一次只能对一个视频流的属性进行设置，多次调用该方法可以实现设置多个视频流的属性。
     *
     * @param view 详见 {@link IVideoRender} 设置视频视图容器，界面上的一个 View 对象；若设为空值，则不显示任何画面。
     * @param uid  用户的用户 ID。
     * @return 0：方法调用成功；其他：方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setupRemoteSubStreamVideoCanvas(IVideoRender view, long uid);

    /**
     * 初始化远端视频流预览视图，用于显示视频画面。
     *
     * <p>参加通话的各个用户的视频画面默认并不会在本地渲染。 该方法用于设置远端视频预览和视频属性，调用一次只能对一个视频流的属性进行设置，多次调用该方法可以实现设置多个视频流的属性。
     *
     * @param videoOption 远程视频流配置
     * @param view        IVideoRender设置视频视图容器，界面上的一个 View 对象；若设为空值，则不显示任何画面。
     * @param uid         用户的用户 ID。
     * @return 0：方法调用成功；其他：方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setupRemoteVideoCanvas(NERtcVideoStreamType videoOption, IVideoRender view, long uid);

    /**
     * 设置本地渲染器并启动视频预览。
     *
     * @param type          视频流类型，如大/小流，仅支持主流
     * @param rendererProxy 外接渲染 {@link NERtcExternalVideoRenderer} 类型接口对象，若为 NULL 则停用外接渲染
     * @return <li>0: 方法调用成功。<li>-1: 方法调用失败，未支持外接渲染。<li>其他： 方法调用失败，参考 {@link NERtcErrorCode}。
     */
    public abstract int setLocalExternalVideoRenderer(NERtcVideoStreamType type,
                                                      NERtcExternalVideoRenderer rendererProxy);

    /**
     * 设置远端渲染器。
     *
     * @param type          视频流类型，如大/小流，仅支持主流
     * @param uid           接收视频的用户 ID
     * @param rendererProxy 外接渲染 {@link NERtcExternalVideoRenderer} 类型接口对象，若为 NULL 则停用外接渲染
     * @return <li>0: 方法调用成功。<li>-1: 方法调用失败，未支持外接渲染。<li>其他： 方法调用失败，参考 {@link NERtcErrorCode}。
     */
    public abstract int setRemoteExternalVideoRenderer(NERtcVideoStreamType type, long uid, NERtcExternalVideoRenderer rendererProxy);

    /**
     * 启动录屏并将录制的画面共享到房间内。
     *
     * <p>该方法会启动系统的屏幕截屏模块，使 App 具备屏幕截屏的能力，同时请求相应的系统权限，然后将该辅流采集的数据传递给 SDK。 完成屏幕捕获能力的初始化后，SDK 会自动调用之前设置的视频辅流参数构造辅流，并把辅流数据发送至频道，频道内的用户可以订阅该辅流。
     *
     * <p>调起录屏后，如果 Activity 切换到后台，在某些机型上也会导致视频采集被中断。
     *
     * <p>在房间内需要调用 {@link NERtcEx#stopScreenCapture()} 停止共享本地屏幕，或使用 {@link NERtcEx#muteLocalVideoStream} 停发视频辅流画面。
     *
     * @param screenConfig 录屏视频质量的配置，码率、帧率、画布尺寸等参数，详见 {@link NERtcScreenConfig}。
     * @param data         调用 MediaProjectionManager 的 createScreenCaptureIntent 后返回的 Intent。
     * @param callback     录屏过程的回调，可以统计和监控录制过程。
     * @return <li>0: 方法调用成功。<li>其他：方法调用失败。参考 {@link NERtcErrorCode}.
     */
    public abstract int startScreenCapture(NERtcScreenConfig screenConfig, Intent data,
                                           MediaProjection.Callback callback);

    /**
     * 停止当前录屏。
     *
     * <p>如果已在房间内调用 {@link NERtcEx#startScreenCapture} 开启录屏，调用该方法停止录屏。
     */
    public abstract void stopScreenCapture();

    /**
     * 启用混音录制。
     * <p>
     * 调用时机 在进入频道前和进入频道后均可调用。
     *
     * @param enable              是否启用混音录制功能。true：启用；false：禁用。
     * @param mediaProjectionData 调用 MediaProjectionManager 的 createScreenCaptureIntent 后返回的 Intent。
     * @param callback            回调监听，用于关注录屏状态。
     * @return 0：方法调用成功; 其他：方法调用失败。参考 {@link NERtcErrorCode}。
     */
    public abstract int enableLoopbackRecording(boolean enable, Intent mediaProjectionData, MediaProjection.Callback callback);

    /**
     * 调节混音录制信号音量。
     * <p>
     * 注意
     * 使用 enableLoopbackRecording 启用该功能后，调用该方法可以调节混音录制的音量。
     *
     * @param signalVolume 音量大小，范围为 [0, 400]，单位为 %。
     * @return 0：方法调用成功; 其他：方法调用失败。参考 {@link NERtcErrorCode}。
     */
    public abstract int adjustLoopBackRecordingSignalVolume(int signalVolume);


    /**
     * 更新订阅某个用户的主流/小流画面。
     *
     * <p>可通过本方法在需要更新时对订阅/取消订阅视频画面进行更新
     *
     * @param uid              指定用户 ID
     * @param streamType       视频流类型 详见 {@link NERtcVideoStreamType}
     * @param remoteStreamType 视频大小画面类型 详见 {@link NERtcRemoteVideoStreamType}
     * @param subscribe        true为订阅视频，false为取消订阅视频
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int subscribeRemoteVideoStream(
            long uid,
            NERtcVideoStreamType streamType,
            NERtcRemoteVideoStreamType remoteStreamType,
            boolean subscribe);

    /**
     * 订阅或取消订阅远端用户的视频辅流画面。
     *
     * <p>该方法用来控制订阅某个用户的视频画面
     *
     * @param uid       实时音视频通话中的远端用户 ID。
     * @param subscribe 是否订阅远端用户辅流画面。 true：订阅；false：取消订阅
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int subscribeRemoteSubStreamVideo(long uid, boolean subscribe);


    /**
     * 设置是否使用外部视频源。
     *
     * <p>如果使用外部视频源，SDK 会关闭内部的视频采集和处理，关闭默认的视频预览。
     *
     * @param enable 设置是否使用外部视频源。 true：使用外部视频源。 false：(默认) 不使用外部视频源
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setExternalVideoSource(boolean enable);

    /**
     * 设置指定视频流是否使用外部视频源。
     *
     * @param streamType 视频流类型
     * @param enable     true：使用外部视频源；false：(默认)不使用外部视频源
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setExternalVideoSource(NERtcVideoStreamType streamType, boolean enable);

    /**
     * 推送外部视频数据。
     * <p>
     * 开启辅流情况下，继续推送主流，会调用该方法，辅流请使用 pushExternalVideoFrame(NERtcVideoStreamType streamType, NERtcVideoFrame videoFrame)
     *
     * @param videoFrame 视频数据
     * @return true: 推送成功; false: 推送失败
     */
    public abstract boolean pushExternalVideoFrame(NERtcVideoFrame videoFrame);

    /**
     * 推送外部视频数据。
     *
     * @param streamType 视频流类型
     * @param videoFrame 视频数据
     * @return true: 推送成功; false: 推送失败
     */
    public abstract boolean pushExternalVideoFrame(NERtcVideoStreamType streamType, NERtcVideoFrame videoFrame);


    /**
     * 向 SDK 推送编码后的音频主流数据。
     *
     * <p>调用该接口导致的错误，请参考以下信息：
     * <li>错误码 30203，原因：没有设置自定义音频采集。
     * <li>错误码 30204，原因：通话模式下无法使用自定义音频采集
     *
     * @param frame 编码后的音频数据帧。
     * @return <li>0: 方法调用成功。<li>其他： 方法调用失败，参考 {@link NERtcErrorCode}。
     */
    public abstract int pushExternalAudioEncodedFrame(NERtcAudioEncodedFrame frame);

    /**
     * 向 SDK 推送编码后的音频辅流数据。
     *
     * <p>需要调用 {@link #setExternalSubStreamAudioSource} 打开外部音频源接口。
     *
     * <ul>
     * <li>调用该接口导致的错误，请参考以下信息：
     * <li>错误码 30203，原因：没有设置自定义音频采集。
     * <li>错误码 30204，原因：通话模式下无法使用自定义音频采集
     *
     * @param frame 编码后的音频数据帧。
     * @return <li>0: 方法调用成功。<li>其他： 方法调用失败。参考 {@link NERtcErrorCode}。
     */
    public abstract int pushExternalSubStreamAudioEncodedFrame(NERtcAudioEncodedFrame frame);

    /**
     * 设置预解码观测器。
     *
     * <p>在数据解码前，通过注册预解码观测器获取远端传来未解码的数据。
     *
     * <p>该方法需要在入会前被调用。
     *
     * @param observer 预解码观测器。
     * @return <li>0: 方法调用成功。<li>其他： 方法调用失败，参考 {@link NERtcErrorCode}。
     */
    public abstract int setPreDecodeObserver(NERtcPreDecodeObserver observer);

    /**
     * 设置远端视频画面数据的观测器。
     *
     * <p>在视频画面数据解码后，通过注册视频画面数据观测器获取远端视频画面数据。
     *
     * @param observer 视频帧观测器，详见 {@link NERtcFrameObserver}。
     * @return <li>0: 方法调用成功。<li>其他： 方法调用失败，参考 {@link NERtcErrorCode}。
     */
    public abstract int setRemoteVideoFrameObserver(NERtcFrameObserver observer);


    /**
     * 发送编码后的视频数据。
     *
     * <p>可选视频流类型可以查看 {@link NERtcVideoStreamType}。
     *
     * @param type  视频流类型。
     * @param frame 编码后的视频数据帧，详见 {@link NERtcVideoEncodedFrame}。
     * @return <li>0: 方法调用成功。<li>其他： 方法调用失败，参考 {@link NERtcErrorCode}。
     */
    public abstract int pushExternalVideoEncodedFrame(final NERtcVideoStreamType type, NERtcVideoEncodedFrame frame);


    /**
     * 设置视频编码器质量的回调。
     *
     * <p>在采集了视频数据后，设置该回调，开发者可以了解视频编码器因为编码速度等问题导致的编码下降，便于开发者有针对性地采取降低采集分辨率等措施。
     *
     * @param observer 编码器监听质量的回调。
     * @return <li>0: 方法调用成功。<li>其他： 方法调用失败，参考 {@link NERtcErrorCode}。
     */
    public abstract int setVideoEncoderQosObserver(NERtcVideoEncoderQosObserver observer);

    /**
     * 是否使用外部音频输入源。
     *
     * <p>注意：必须在成功入会后(收到onJoinChannel回调后)设置为 true；必须在离会前设置为 false。
     *
     * @param enable     是否使用外部音频输入源。true：是；false：否。
     * @param sampleRate 外部音频输入源的音频采样率。<br> 最大支持传入 48kHz 的采样率
     * @param channels   外部音频输入源的音频通道个数。<br> 2 为双声道，1 为单声道
     *                   注意
     *                   <p>如果开启外部音频输入源后，SDK 的内部音频采集会被关闭将不进行录音。
     *                   <p>setExternalAudioSource 后内部录音关闭，会出现录音音量为 0 的回调:
     *                   <pre>{@code
     * public void onLocalAudioVolumeIndication(int volume) {
     *             // volume 为录音音量
     *         }
     *                  }</pre>
     * @return <li>0: 方法调用成功。<li>其他： 方法调用失败，参考 {@link NERtcErrorCode}。
     */
    public abstract int setExternalAudioSource(boolean enable, int sampleRate, int channels);

    /**
     * 推送音频数据。
     *
     * <p>请注意：此方法必须在调用 {@link #setExternalAudioSource(boolean, int, int)} 开启外部音频输入源后调用。
     * 此方法须在成功加入房间后调用，在退出房间前需要停止调用。
     *
     * @param frame 音频数据帧，详见 {@link NERtcAudioExternalFrame}。
     * @return <li>0: 方法调用成功。<li>其他： 方法调用失败，参考 {@link NERtcErrorCode}。
     */
    public abstract int pushExternalAudioFrame(NERtcAudioExternalFrame frame);

    /**
     * 设置是否拉取外部音频。
     *
     * <p>注意：必须在成功入会后(收到onJoinChannel回调后)设置为 true；必须在离会前设置为 false。
     *
     * <p>该方法调用成功后，SDK 不会播放远端音频。
     *
     * @param enable     是否使用外部音频处理模块。true：是；false：否
     * @param sampleRate 音频采样率
     * @param channels   音频处理模块的音频通道个数。2 为双声道，1 为单声道
     *                   注意：如果开启外部音频处理模块后，SDK 的内部音频处理模块会被关闭，将不进行播放。
     * @return <li>0: 方法调用成功。<li>其他： 方法调用失败，参考 {@link NERtcErrorCode}。
     */
    public abstract int setExternalAudioRender(boolean enable, int sampleRate, int channels);


    /**
     * 获取远端音频数据，填入参数指定的 Buffer 地址。
     *
     * <p>请注意：此方法必须在调用 {@link #setExternalAudioRender(boolean, int, int)} 将远端传来音频设置为外部 PCM 播放源后再调用。
     * 此方法须在成功加入房间后调用，在离会前需要停止调用。
     *
     * @param data          音频数据 Buffer 地址。
     * @param dataSizeInBit 需要获取的远端音频数据大小。
     * @return 返回大于 0 的数为远端音频数据实际返回的大小；其他：方法调用失败。
     */
    public abstract int pullExternalAudioFrame(ByteBuffer data, int dataSizeInBit);

    /**
     * 设置视频数据采集和处理的回调。
     *
     * <p>用户可通过实现这一回调，在回调函数中添加对视频数据的处理，实现用户自定义的艺术效果等功能。
     *
     * @param callback 视频数据采集和处理回调类 {@link NERtcVideoCallback}。 如果为 null，则停止接受视频数据回调。
     * @param replace  true：直接替换所有视频数据，实现自定义数据处理，如美颜、虚拟背景等； false：不替换视频数据
     */
    public abstract void setVideoCallback(NERtcVideoCallback callback, boolean replace);

    /**
     * 设置音频数据回调。
     *
     * <p>可以回调音频帧，获得 {@link NERtcAudioFrame}，同时可以对音频数据进行处理。
     * <p>
     * 请注意：
     * <p>如果在房间内进行设置，则必须在本地已建立房间且本地用户推音频或拉远端音频后方可设置，否则可能无效。
     *
     * @param observer 音频帧数据回调观察者 {@link NERtcAudioFrameObserver}。
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setAudioFrameObserver(NERtcAudioFrameObserver observer);

    /**
     * 设置音频处理回调。
     *
     * <p>可以回调音频帧数据，获得 {@link NERtcAudioFrame}，同时可以对音频数据帧进行处理。
     * <p>
     * 请注意：如果在房间内进行设置，则必须在本地已建立房间且本地用户推音频或拉远端音频后方可设置，否则可能无效。
     *
     * @param observer 音频处理数据回调观察者 {@link NERtcAudioProcessObserver}。
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}。
     */
    public abstract int setAudioProcessObserver(NERtcAudioProcessObserver observer);


    /**
     * <p>录制的 PCM 数据进行配置。
     * <p>开发者通过该方法可以指定从录制设备采集的音频的采样率和通道数；
     *
     * @param recParams 录音参数。详见 {@link NERtcAudioFrameRequestFormat}。
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int setRecordingAudioFrameParameters(NERtcAudioFrameRequestFormat recParams);

    /**
     * <p>播放 PCM 数据进行配置。
     * <p>开发者通过该方法可以指定远端音频的采样率和通道数；
     *
     * @param playParams 播放音频参数。详见 {@link NERtcAudioFrameRequestFormat}。
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int setPlaybackAudioFrameParameters(NERtcAudioFrameRequestFormat playParams);

    /**
     * <p>对混音前的播放音频数据进行配置。
     * <p>在回调 onPlaybackAudioFrameBeforeMixing之前设置的参数有效。
     *
     * @param playParams 播放音频参数。详见 {@link NERtcAudioFrameRequestFormat}。
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int setPlaybackBeforeMixingAudioFrameParameters(NERtcAudioFrameRequestFormat playParams);

    /**
     * <p>对录制的音频和对方音频的混音后的音频数据进行配置。
     * <p>开发者通过该方法可以指定从录制设备采集的音频和远端的音频混音后的采样率和通道数；
     * <p>在回调 onMixedAudioFrame之前设置的参数有效。
     *
     * @param playParams 播放音频参数。详见 {@link NERtcAudioFrameRequestFormat}。
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int setMixedAudioFrameParameters(NERtcAudioFrameRequestFormat playParams);

    /**
     * 投递到GL渲染线程的接口
     *
     * @param runnable 要在渲染线程执行的任务
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int postOnGLThread(Runnable runnable);


    /**
     * 设置统计信息回调。
     *
     * <p>通过该方法设置回调后，可以定期收到通话统计信息， 包括即时网络状态、SDK 每秒接收和发送的字节数等。
     *
     * @param observer 详见 {@link NERtcStatsObserver}
     */
    public abstract void setStatsObserver(NERtcStatsObserver observer);


    /**
     * 启用说话者音量提示。
     *
     * @param enable         是否启动说话者音量提示。 true：启动。
     *                       <br>false：关闭。
     * @param interval       指定音量提示的时间间隔，单位为毫秒。
     * @param suportSpeakers 音量提示的附加选项。
     * @return 0: 成功; <0: 失败。
     */
    public abstract int enableAudioVolumeIndication(boolean enable, int interval, boolean suportSpeakers);

    /**
     * 启用说话者音量提示。
     *
     * @param enable   是否启动说话者音量提示。 true：启动。
     *                 <br>false：关闭。
     * @param interval 指定音量提示的时间间隔，单位为毫秒。
     * @return 0: 成功; <0: 失败。
     */
    public abstract int enableAudioVolumeIndication(boolean enable, int interval);


    /**
     * 调节录音信号音量。
     *
     * @param volume 录音信号音量，范围为 0 到 400：
     *               <li>0: 静音；</li>
     *               <li>100: 原始音量；</li>
     *               <li>400: 放大到原来的 4 倍（自带溢出保护）</li>
     * @return <li>0: 方法调用成功。<li>其他： 方法调用失败，参考 {@link NERtcErrorCode}。
     */
    public abstract int adjustRecordingSignalVolume(int volume);

    /**
     * 调节远端所有用户播放信号音量。
     *
     * @param volume 播放信号音量的大小，范围是 0~400：
     *               <li>0: 静音；</li>
     *               <li>100: 表示原始音量；</li>
     *               <li>400: 表示原始音量的 4 倍（自带溢出保护）。</li>
     * @return Returns：
     * <li>0: 方法调用成功。
     * <li>其他： 方法调用失败，参考 {@link NERtcErrorCode}。
     */
    public abstract int adjustPlaybackSignalVolume(int volume);


    /**
     * 开启音频混音。
     *
     * <p>该方法用于开始播放指定的音频文件，并可以控制是否将播放的音乐在远端播放。
     *
     * <p>一个 App 同时只能播放一个混音文件，如果需要播放多个音频文件，请先停止之前的混音。
     *
     * @param option 混音参数
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int startAudioMixing(NERtcCreateAudioMixingOption option);

    /**
     * 停止播放伴奏。
     *
     * <p>该方法用于停止播放伴奏，要求在房间内调用。
     *
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int stopAudioMixing();

    /**
     * 暂停播放伴奏。
     *
     * <p>该方法用于暂停播放伴奏，要求在房间内调用。
     *
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int pauseAudioMixing();

    /**
     * 恢复播放伴奏。
     *
     * <p>该方法用于恢复播放伴奏，请在 {@link NERtcEx#pauseAudioMixing()} 方法调用后使用此方法恢复混音。
     *
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int resumeAudioMixing();

    /**
     * 调节对端混音音量。
     *
     * <p>该方法用于调节混音的对端音量，要求在房间内调用。
     *
     * @param value 调节混音的对端音量大小为原大小的百分比，范围是 0 到 100 之间的整数。
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int setAudioMixingSendVolume(int value);

    /**
     * 获取对端混音音量。
     *
     * <p>该方法用于获取混音的对端音量，要求在房间内调用。
     *
     * @return int 混音的音量值，其中调用出错也返回该错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int getAudioMixingSendVolume();

    /**
     * 调节本地混音音量。
     *
     * <p>该方法用于调节混音的本地音量大小，即调节本地播放的混音音量。
     *
     * @param playbackVolume 调节混音的本地音量大小为原大小的百分比，范围是 0 到 100 之间的整数。
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int setAudioMixingPlaybackVolume(int playbackVolume);

    /**
     * 获取本地混音音量。
     *
     * <p>该方法用于获取混音的本地音量大小，即本地播放的混音音量。
     *
     * @return int 混音的本地播放的混音的音量大小，其中调用出错也返回该错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int getAudioMixingPlaybackVolume();

    /**
     * 获取音频混音文件时长。
     *
     * <p>该方法用于获取混音文件时长，单位为 ms。
     *
     * @return <li>返回大于 0 的正数为当前混音文件时长；</li>
     * <li>返回值小于 0 表示方法调用失败。</li>
     */
    public abstract long getAudioMixingDuration();

    /**
     * 获取音频混音文件的播放进度。
     *
     * <p>该方法获取混音文件的播放进度，单位为 ms。
     *
     * @return <li>返回大于 0 的正数为当前播放进度；</li>
     * <li>返回值小于 0 表示方法调用失败，具体错误码参考 {@link NERtcErrorCode}。</li>
     */
    public abstract long getAudioMixingCurrentPosition();

    /**
     * 设置音频混音文件的播放进度。
     *
     * <p>该方法设置混音文件的播放进度，单位为 ms。
     *
     * @param startTimestamp 混音文件的播放进度，单位为 ms。
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int setAudioMixingPosition(long startTimestamp);

    /**
     * 播放指定音效文件。
     *
     * <p>开发者可以多次调用本接口来实现同时播放多个不同音效文件或叠加音效文件。可以通过接口 stopEffect 或 stopAllEffects 停止播放音效文件。
     *
     * @param effectId 音效ID，对于不同的音效文件，请使用不同的 ID。
     * @param option   音效参数 {@link NERtcCreateAudioEffectOption}
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int playEffect(int effectId, NERtcCreateAudioEffectOption option);

    /**
     * 停止播放指定 ID 的指定音效文件。
     *
     * @param effectId 音效的 ID。
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int stopEffect(int effectId);

    /**
     * 停止播放所有音效文件。
     *
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int stopAllEffects();

    /**
     * 暂停播放音效文件。
     *
     * @param effectId 音效的 ID。
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int pauseEffect(int effectId);

    /**
     * 恢复播放音效文件。
     *
     * @param effectId 音效的 ID。
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int resumeEffect(int effectId);

    /**
     * 暂停播放所有音效文件。
     *
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int pauseAllEffects();

    /**
     * 恢复播放所有音效文件。
     *
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int resumeAllEffects();

    /**
     * 调节音效文件对端音量。
     *
     * @param effectId 音效的 ID。
     * @param volume   调节音效的对端音量值，范围是 0 到 100。默认为 100。
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int setEffectSendVolume(int effectId, int volume);

    /**
     * 获取音效文件的对端音量。
     *
     * @param effectId 音效的 ID。
     * @return 返回音效音量值，其中调用出错也返回该错误码。具体错误码的含义参考 {@link NERtcErrorCode}
     */
    public abstract int getEffectSendVolume(int effectId);

    /**
     * 调节音效文件本地音量。
     *
     * @param effectId       音效的 ID。
     * @param playbackVolume 调节音效的本地音量值，范围是 0 到 100。默认为 100。
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int setEffectPlaybackVolume(int effectId, int playbackVolume);

    /**
     * 设置指定 ID 的音效文件的播放位置。
     *
     * @param effectId    音效 ID
     * @param timestampMs 音效文件的播放位置，单位为 ms。
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int setEffectPosition(int effectId, long timestampMs);

    /**
     * 设置音效文件的音调。
     *
     * @param effectId    音效的 ID。
     * @param effectPitch 设置音效的音调值，范围是 -12 到 12。默认为 0。 两个相邻音阶的频率相差一个半音。
     * @return <p>0: 方法调用成功</p>
     * <p>其他:  方法调用失败。错误码的含义参考{@link NERtcErrorCode}</p>
     */
    public abstract int setEffectPitch(int effectId, int effectPitch);

    /**
     * 获取音效文件的音调。
     *
     * @param effectId 音效的 ID。
     * @return 返回音调值，其中调用出错也返回该错误码。具体错误码的含义参考 {@link NERtcErrorCode}
     */
    public abstract int getEffectPitch(int effectId);

    /**
     * 获取音效文件的本地音量。
     *
     * @param effectId 音效的 ID。
     * @return 返回音效音量值，其中调用出错也返回该错误码。具体错误码的含义参考 {@link NERtcErrorCode}
     */
    public abstract int getEffectPlaybackVolume(int effectId);

    /**
     * 开关耳返功能。
     *
     * <p>当该方法的参数 enabled 设为 true 的时候，就可以开启耳返功能。在开启的状态下，麦克风采集到的声音会通过耳机返回给用户。
     *
     * @param enabled 开启或关闭耳返功能：<br> true：开启耳返功能；<br> false：（默认）关闭耳返功能。
     * @param latency 耳返参数
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int enableEarback(boolean enabled, int latency);

    /**
     * 设置耳返的音量。
     *
     * @param volume 耳返的音量值，范围为 0~100。
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setEarbackVolume(int volume);


    /**
     * 设置播放设备静音或取消静音。
     *
     * @param mute true：停止播放远端音频流。 false：继续播放远端音频流。
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setPlayoutDeviceMute(boolean mute);

    /**
     * 获取播放设备是否静音。
     *
     * @return true：播放设备为静音状态。 false：播放设备为可听状态。
     */
    public abstract boolean isPlayoutDeviceMute();

    /**
     * 静音录音设备或取消静音。
     *
     * @param mute true：静音录音设备。 false：取消静音录音设备。
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setRecordDeviceMute(boolean mute);

    /**
     * 获取录音设备是否静音。
     *
     * @return true：录音设备为静音状态。 false：录音设备为可录音状态。
     */
    public abstract boolean isRecordDeviceMute();


    /**
     * 上传sdk相关信息。
     */
    public abstract void uploadSdkInfo();

    /**
     * 添加房间推流任务。
     *
     * @param taskInfo 推流任务信息
     * @param callback 添加结果回调
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int addLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, AddLiveTaskCallback callback);

    /**
     * 更新房间推流任务。
     *
     * @param taskInfo 推流任务信息
     * @param callback 更新结果回调
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int updateLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, UpdateLiveTaskCallback callback);

    /**
     * 删除房间推流任务。
     *
     * @param taskId   推流任务 ID
     * @param callback 删除结果回调
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int removeLiveStreamTask(String taskId, DeleteLiveTaskCallback callback);

    /**
     * 设置房间场景。
     *
     * @param profile 房间场景
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setChannelProfile(int profile);

    /**
     * 开启或关闭双流模式。
     *
     * @param enable true：开启；false：关闭
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    @Deprecated
    public abstract int enableDualStreamMode(boolean enable);

    /**
     * 设置视频流的层数。
     *
     * @param layerCount 视频流层数
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setVideoStreamLayerCount(NERtcVideoStreamLayerCount layerCount);

    /**
     * 获取当前网络连接状态。
     *
     * @return 当前网络连接状态
     */
    public abstract int getConnectionState();

    /**
     * 设置用户角色。
     *
     * @param role 用户角色
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setClientRole(int role);

    /**
     * 本地视频画面截图。
     *
     * @param streamType 视频流类型
     * @param callback   截图结果回调
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int takeLocalSnapshot(NERtcVideoStreamType streamType, NERtcTakeSnapshotCallback callback);

    /**
     * 远端视频画面截图。
     *
     * @param uid        远端用户 ID
     * @param streamType 视频流类型
     * @param callback   截图结果回调
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int takeRemoteSnapshot(long uid, NERtcVideoStreamType streamType, NERtcTakeSnapshotCallback callback);

    /**
     * 快速切换房间。
     *
     * @param token       安全认证签名
     * @param channelName 目标房间名
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int switchChannel(String token, String channelName);

    /**
     * 快速切换房间。
     *
     * @param token       安全认证签名
     * @param channelName 目标房间名
     * @param options     加入房间的选项
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int switchChannel(String token, String channelName, NERtcJoinChannelOptions options);

    /**
     * 开始客户端录音。
     *
     * @param filePath   录音文件路径
     * @param sampleRate 录音采样率
     * @param quality    录音质量
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int startAudioRecording(String filePath, int sampleRate, int quality);

    /**
     * 按配置开始客户端录音。
     *
     * @param config 录音配置
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int startAudioRecordingWithConfig(NERtcAudioRecordingConfiguration config);

    /**
     * 停止客户端录音。
     *
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int stopAudioRecording();

    /**
     * 获取混音文件的音调。
     *
     * @return 混音文件的音调值
     */
    public abstract int getAudioMixingPitch();

    /**
     * 设置混音文件的音调。
     *
     * @param pitch 音调值
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setAudioMixingPitch(int pitch);

    /**
     * 设置本地用户的媒体流优先级。
     *
     * @param priority   优先级
     * @param preemptive 是否开启抢占模式
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setLocalMediaPriority(int priority, boolean preemptive);

    /**
     * 开始跨房间媒体流转发。
     *
     * @param config 媒体流转发配置
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int startChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration config);

    /**
     * 更新跨房间媒体流转发配置。
     *
     * @param config 媒体流转发配置
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int updateChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration config);

    /**
     * 停止跨房间媒体流转发。
     *
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int stopChannelMediaRelay();

    /**
     * 暂停跨房间媒体流转发。
     *
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int pauseChannelMediaRelay();

    /**
     * 恢复跨房间媒体流转发。
     *
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int resumeChannelMediaRelay();

    /**
     * 调节本地播放的指定远端用户的信号音量。
     *
     * @param uid    远端用户 ID
     * @param volume 播放音量
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int adjustUserPlaybackSignalVolume(long uid, int volume);

    /**
     * 调节本地播放的房间内所有远端用户的信号音量。
     *
     * @param volume 播放音量
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int adjustChannelPlaybackSignalVolume(int volume);

    /**
     * 设置弱网条件下发布的音视频流回退选项。
     *
     * @param option 回退选项
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setLocalPublishFallbackOption(int option);

    /**
     * 设置弱网条件下订阅的音视频流回退选项。
     *
     * @param option 回退选项
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setRemoteSubscribeFallbackOption(int option);

    /**
     * 获取音效文件时长。
     *
     * @param effectId 音效的 ID。
     * @return 音效文件时长，单位为 ms；小于 0 表示方法调用失败
     */
    public abstract long getEffectDuration(int effectId);

    /**
     * 获取音效文件的播放进度。
     *
     * @param effectId 音效的 ID。
     * @return 音效文件的播放进度，单位为 ms；小于 0 表示方法调用失败
     */
    public abstract long getEffectCurrentPosition(int effectId);

    /**
     * 开启或关闭超分。
     *
     * @param enable true：开启；false：关闭
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int enableSuperResolution(boolean enable);

    /**
     * 开启或关闭媒体流加密。
     *
     * @param enable true：开启；false：关闭
     * @param config 加密配置
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int enableEncryption(boolean enable, NERtcEncryptionConfig config);

    /**
     * 创建房间对象。
     *
     * @param channelName 房间名
     * @return 房间对象
     */
    public abstract NERtcChannel createChannel(String channelName);

    /**
     * 开始通话前网络质量探测。
     *
     * @param config 探测配置
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int startLastmileProbeTest(LastmileProbeConfig config);

    /**
     * 停止通话前网络质量探测。
     *
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int stopLastmileProbeTest();

    /**
     * 开启或关闭视频校正。
     *
     * @param enable true：开启；false：关闭
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int enableVideoCorrection(boolean enable);

    /**
     * 设置视频校正参数。
     *
     * @param config 视频校正配置
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setVideoCorrectionConfig(NERtcVideoCorrectionConfiguration config);

    /**
     * 开启或关闭虚拟背景。
     *
     * @param enable           true：开启；false：关闭
     * @param backgroundSource 虚拟背景源
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int enableVirtualBackground(boolean enable, NERtcVirtualBackgroundSource backgroundSource);

    /**
     * 开启或关闭虚拟背景。
     *
     * @param enable           true：开启；false：关闭
     * @param backgroundSource 虚拟背景源
     * @param forceEnable      附加开关
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int enableVirtualBackground(boolean enable, NERtcVirtualBackgroundSource backgroundSource,
                                                boolean forceEnable);

    /**
     * 设置远端用户音频流为高优先级。
     *
     * @param enable true：开启；false：关闭
     * @param uid    远端用户 ID
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setRemoteHighPriorityAudioStream(boolean enable, long uid);

    /**
     * 开启并设置云代理服务。
     *
     * @param proxyType 云代理类型
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setCloudProxy(int proxyType);

    /**
     * 开启美颜模块。
     *
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int startBeauty();

    /**
     * 结束美颜模块。
     */
    public abstract void stopBeauty();

    /**
     * 暂停或恢复美颜效果。
     *
     * @param enable true：恢复；false：暂停
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int enableBeauty(boolean enable);

    /**
     * 设置美颜效果。
     *
     * @param type  美颜类型
     * @param level 美颜强度
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setBeautyEffect(NERtcBeautyEffectType type, float level);

    /**
     * 添加滤镜效果。
     *
     * @param path 滤镜素材路径
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int addBeautyFilter(String path);

    /**
     * 取消滤镜效果。
     */
    public abstract void removeBeautyFilter();

    /**
     * 设置滤镜强度。
     *
     * @param level 滤镜强度
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setBeautyFilterLevel(float level);

    /**
     * 添加贴纸效果。
     *
     * @param path 贴纸素材路径
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int addBeautySticker(String path);

    /**
     * 取消贴纸效果。
     */
    public abstract void removeBeautySticker();

    /**
     * 添加美妆效果。
     *
     * @param path 美妆素材路径
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int addBeautyMakeup(String path);

    /**
     * 取消美妆效果。
     */
    public abstract void removeBeautyMakeup();

    /**
     * 设置本地视频水印。
     *
     * @param type   视频流类型
     * @param config 水印配置
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setLocalVideoWatermarkConfigs(NERtcVideoStreamType type, NERtcVideoWatermarkConfig config);

    /**
     * 切换到指定位置的摄像头。
     *
     * @param position 摄像头位置
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int switchCameraWithPosition(int position);

    /**
     * 设置只订阅指定用户的音频流。
     *
     * @param uids 只订阅此列表中用户的音频流
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int setAudioSubscribeOnlyBy(long[] uids);

    /**
     * 开启或关闭本地音频辅流。
     *
     * @param enable true: 开启。 false: 关闭。
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int enableLocalSubStreamAudio(boolean enable);

    /**
     * 是否订阅某个特定用户ID的辅流声音
     *
     * @param uid    需要订阅音频的用户 ID
     * @param enable true 表示订阅，false 表示不订阅
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int subscribeRemoteSubStreamAudio(long uid, boolean enable);

    /**
     * 设置主流和辅流的时间戳对齐属性。
     *
     * @param enable 是否开启主辅流对齐
     */
    public abstract void setStreamAlignmentProperty(boolean enable);

    /**
     * 获取 NTP 时间偏移量。
     *
     * @return NTP 时间偏移量
     */
    public abstract long getNtpTimeOffset();


    /**
     * 停止或继续发送音频辅流到远端。
     *
     * @param mute true 停止发送音频数据，false 继续发送音频数据
     * @return 0: 方法调用成功; 其他: 方法调用失败。参考 {@link NERtcErrorCode}
     */
    public abstract int muteLocalSubStreamAudio(boolean mute);

    /**
     * 设置外部辅流音频输入源。
     *
     * @param enable 是否使用外部辅流音频数据。
     *               <p>false（默认）: 采用 SDK 默认的方式获取辅流音频数据。true: 使用外部辅流采集的音频数据，即调用接口pushExternalSubStreamAudioFrame传入的音频数据。
     * @param sampleRate 辅流外部音频源数据的采样率。<br>最大支持48000的采样率。
     * @param channels 辅流外部音频源的通道个数。<br>支持 1 为单通道，2 为双通道。
     * @return 方法调用的错误码，具体可查看 {@link NERtcErrorCode}
     */
    public abstract int setExternalSubStreamAudioSource(boolean enable, int sampleRate, int channels);


    /**
     * 推送外部辅流音频数据。
     * <p>请注意，推送方法必须在调用 {@link NERtcEx#setExternalSubStreamAudioSource(boolean, int, int)} 接口后调用。
     *
     * @param frame 音频帧数据，数据结构可以参考 {@link NERtcAudioExternalFrame}
     * @return 方法调用的错误码，具体可查看 {@link NERtcErrorCode}
     */
    public abstract int pushExternalSubStreamAudioFrame(NERtcAudioExternalFrame frame);


    /**
     * 获取正在使用的摄像头。
     *
     * @return 返回当前正在使用的摄像头，即 {@link NERtcCameraId} 中的值
     */
    public abstract int getCurrentCamera();


    /**
     * 开启或者关闭推流音视频。
     *
     * @param type   推流音视频的类型
     * @param enable true： 开启；false： 关闭。
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int enableMediaPub(int type, boolean enable);


    /**
     * 管理自己的 data 流。
     *
     * @param enabled 是否推送 data 流。true: 推送 data 流。false: 不推送。
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int enableLocalData(boolean enabled);

    /**
     * <p>管理指定用户的 data 流的订阅状态
     *
     * <p>接口的调用时机：入会后调用
     *
     * @param enabled 是否订阅 data 流。true: 订阅。false: 不订阅。
     * @param uid     订阅的用户 id。long 类型。
     * @return int 错误码。可参考 {@link NERtcErrorCode}。
     */
    public abstract int subscribeRemoteData(boolean enabled, long uid);


    /**
     * 发送消息。
     *
     * @param frame 发送的数据对象
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int sendData(NERtcDataExternalFrame frame);

    /**
     * 用于上传一个 APP 自定义事件。
     *
     * @param eventName 配置的事件名称。
     * @param label     事件 label。
     * @param params    事件具体值，HashMap 类型，可为空。
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int reportCustomEvent(String eventName, String label, HashMap<String, Object> params);

    /**
     * 设置 SDK 的回调。
     *
     * @param rtcCallback 监听 SDK 回调的对象。
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int setNERtcCallback(NERtcCallback rtcCallback);

    /**
     * 设置 Callback 的回调线程。
     *
     * @param callbackHandler 接收回调的 Handler。
     *                        如果传输的是非空值，则 Callback 回调到 Handler 绑定的线程。
     *                        例如 new Handler(android.os.Looper.getMainLooper()) 。
     */
    public abstract void setCallbackHandler(Handler callbackHandler);


    /**
     * 设置可听范围
     *
     * @param minRange 最小可听范围
     * @param maxRange 最大可听范围
     * @param rangeRolloffFactor 可听范围衰减模式
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int setAudioRecvRange(int minRange, int maxRange, NERtcDistanceRolloffModel rangeRolloffFactor);

    /**
     * 刷新本地玩家位置
     *
     * @param info 位置信息
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int updateSelfPosition(NERtcPositionInfo info);

    /**
     * 开启/更新空间音频混响效果
     *
     * @param enable true:开启 false:关闭
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int enableSpatializerRoomEffects(boolean enable);

    /**
     * 设置空间音频房间属性
     *
     * @param property 房间属性
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int setSpatializerRoomProperty(NERtcSpatializerRoomProperty property);

    /**
     * 设置空间音频渲染模式
     *
     * @param mode 空间音频渲染模式
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int setSpatializerRenderMode(NERtcSpatializerRenderMode mode);

    /**
     * 开启/关闭空间音频效果
     *
     * @param propEffect 是否支持设置空间音频房间属性
     * @param needInitMuteState 是否恢复空间音频结束前的麦克风及扬声器闭音状态
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int enableSpatializer(boolean propEffect, boolean needInitMuteState);

    /**
     * 获取指定功能的支持类型
     *
     * @param type 功能类型
     * @return 功能支持类型
     */
    public abstract int getFeatureSupportedType(NERtcFeatureType type);

    /**
     * 空间音频初始化
     *
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int initSpatializer();

    /**
     * 设置范围语音模式
     *
     * @param mode 范围语音模式
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int setRangeAudioMode(NERtcRangeAudioMode mode);

    /**
     * 设置范围语音队伍id
     *
     * @param teamId 队伍id
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int setRangeAudioTeamID(int teamId);

    /**
     * 设置不订阅音频的uid黑名单列表
     *
     * @param uids 音频uid列表
     * @param type 音频类型
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int setSubscribeAudioBlocklist(long[] uids, NERtcAudioStreamType type);

    /**
     * 设置订阅音频的uid白名单列表
     *
     * @param uids 音频uid列表
     * @return int 错误码。具体错误码的含义参考 {@link NERtcErrorCode}。
     */
    public abstract int setSubscribeAudioAllowlist(long[] uids);

    /**
     * 检查当前设备是否支持某项功能
     *
     * @param type 功能类型
     * @return true:支持 false:不支持
     */
    public abstract boolean isFeatureSupported(NERtcFeatureType type);

    /**
     * 获取网络类型
     *
     * @return 网络类型，详见 {@link NERtcNetworkType}
     */
    public abstract int getNetworkType();

    /**
     * 开始直推 CDN
     *
     * @param config 直推 CDN 设置详见 {@link NERtcPushStreamingConfig}
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int startPushStreaming(NERtcPushStreamingConfig config);
    /**
     * 调用LLM请求接口
     *
     * @param uid 用户
     * @param request LLM请求数据 详见 {@link NERtcLLMRequestParams}
     * @param callback LLM请求回调
     * @return 方法返回码 0为成功，其余为错误码
     */
    public abstract int requestLLM(long uid, NERtcLLMRequestParams request,
                                   NERtcLLMRequestCallback callback);

    /**
     * 停止直推 CDN
     *
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int stopPushStreaming();

    /**
     * 播放直推 CDN 流的视频到指定的画布，多次调用该接口可以实现播放多个视频流
     *
     * @param streamUrl 直推 CDN 拉流地址
     * @param videoRenderer 详见 {@link IVideoRender}，设置渲染视频视图容器，界面上的一个 View 对象；若设为空值，则不显示任何画面。
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int setupPlayStreamingCanvas(String streamUrl, IVideoRender videoRenderer);

    /**
     * 使用 RTC 拉流播放 CDN 流
     *
     * @param playURL 要播放的 CDN 拉流地址
     * @param config {@link NERtcPlayStreamingConfig}
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int startPlayStreaming(String playURL, NERtcPlayStreamingConfig config);

    /**
     * 停止使用 RTC 拉流播放 CDN 流
     *
     * @param playURL 要停止播放的 CDN 拉流地址
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int stopPlayStreaming(String playURL);

    /**
     * 使用 RTC 拉流暂停播放 CDN 流
     *
     * @param playURL 要暂停播放的 CDN 拉流地址
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int pausePlayStreaming(String playURL);

    /**
     * 使用 RTC 拉流恢复播放 CDN 流
     *
     * @param playURL 要恢复播放的 CDN 拉流地址
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int resumePlayStreaming(String playURL);

    /**
     * 静音/取消静音使用 RTC 拉流播放的 CDN 流视频
     *
     * @param playURL 要静音的 CDN 拉流地址
     * @param mute true:停止视频播放，false:开始视频播放
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int muteVideoForPlayStreaming(String playURL, boolean mute);


    /**
     * 静音/取消静音使用 RTC 拉流播放的 CDN 流音频
     *
     * @param playURL 要静音的 CDN 拉流地址
     * @param mute true:停止音频播放，false:开始音频播放
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int muteAudioForPlayStreaming(String playURL, boolean mute);


    /**
     * 拖拽使用 RTC 拉流播放的 CDN 流，调整播放进度。
     *
     * @param playURL 使用 RTC 拉流播放的 CDN 流 URL
     * @param millisecond 播放进度，单位为毫秒
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int seekPlayStreaming(String playURL, long millisecond);

    /**
     * 开启自动语音识别字幕
     *
     * @param config {@link NERtcASRCaptionConfig}
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int startASRCaption(NERtcASRCaptionConfig config);

    /**
     * 关闭自动语音识别字幕
     *
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int stopASRCaption();

    /**
     * 手动打断指定用户的 AI 回复
     *
     * @param uid 用户 ID
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int aiManualInterrupt(long uid);

    /**
     * 对本地预览视频或本地编码的视频设置马赛克效果。
     *
     * @param enable true：使能当前配置的马赛克效果；false：关闭马赛克效果。
     * @param type Mosaic stream type: {@link NERtcVideoStreamType}
     * @param area 在屏幕上应用马赛克效果的区域，参数类型定义为 {@link NERtcFrameNormalizedRect}。
     *             成员变量 x、y、w、h 等参数的取值在 0~1 之间，为相对位置。
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int setLocalVideoMosaic(boolean enable, NERtcVideoStreamType type, NERtcFrameNormalizedRect area);

    /**
     * 设置对远端视频画面进行马赛克处理。
     *
     * @param enable true：使能当前配置的马赛克效果；false：关闭马赛克效果。
     * @param uid 远端用户id: long
     * @param type 远端流类型 {@link NERtcVideoStreamType}
     * @param area 在屏幕上应用马赛克效果的区域，参数类型定义为 {@link NERtcFrameNormalizedRect}。
     *             成员变量 x、y、w、h 等参数的取值在 0~1 之间，为相对位置。
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int setRemoteVideoMosaic(boolean enable, long uid,
                                             NERtcVideoStreamType type, NERtcFrameNormalizedRect area);

    /**
     * 开始混合外部视频帧到本地视频帧
     * @param type 本地视频流类型 {@link NERtcVideoStreamType}
     * @param config 参数类型为{@link NERtcVideoExternalBlendConfig}。
     *               重复调用此方法会覆盖之前的混合设置
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int startBlendExternalVideo(NERtcVideoStreamType type, NERtcVideoExternalBlendConfig config);


    /**
     * 停止混合外部视频帧
     * @param type 本地视频流类型 {@link NERtcVideoStreamType}。
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int stopBlendExternalVideo(NERtcVideoStreamType type);

    /**
     * 推送外部视频数据用于混合。
     * @param type 本地视频流类型 {@link NERtcVideoStreamType}
     * @param videoFrame 视频帧数据。
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int pushBlendExternalVideoFrame(NERtcVideoStreamType type,
                                                    NERtcVideoFrame videoFrame);

    /**
     * 启用视频降噪
     * @param enable true：启用；false：关闭。
     * @param type 视频流类型；NERtcVideoStreamType
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int enableVideoDenoise(boolean enable, NERtcVideoStreamType type);

    /**
     * 启用视频暗光增强
     * @param enable true：启用；false：关闭。
     * @param level See {@link NERtcVideoLowlightEnhanceLevel}.
     *              视频暗光增强的等级，请根据实际需要选择。
     * @param type 视频流类型
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int enableVideoLowlightEnhance(boolean enable,
                                                   NERtcVideoLowlightEnhanceLevel level,
                                                   NERtcVideoStreamType type);

    /**
     * 加载NERtc库，建议在Application初始化阶段调用，提前完成库加载
     */
    public static void preLoad() {
        // This is static, so it can run before any engine instance has been obtained through
        // getInstance(). It only delegates to NERtcCore.preLoad(), and the calling contract is the
        // one in the doc comment above: call it early, during Application initialization.
        NERtcCore.preLoad();
    }

    /**
     * 设置 AI 降噪模式
     * @param mode 详见 {@link NERtcAudioAINSMode}。
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int setAINSMode(NERtcAudioAINSMode mode);


    /**
     * 设置多路径相关参数
     * @param option 可参考{@link NERtcMultiPathOption}
     * @return 方法调用结果，{@link NERtcErrorCode}
     */
    public abstract int setMultiPathOption(NERtcMultiPathOption option);
}
