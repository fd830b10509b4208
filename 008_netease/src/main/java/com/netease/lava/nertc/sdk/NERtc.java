package com.netease.lava.nertc.sdk;

import android.content.Context;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.impl.NERtcCore;
import com.netease.lava.nertc.sdk.video.NERtcCameraCaptureConfig;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.yunxin.lite.util.SystemPermissionUtils;

import java.util.List;

/**
 * Public entry point of the SDK. Every engine call is declared abstract here, and getInstance
 * hands out the NERtcCore implementation that carries them out.
 */
public abstract class NERtc {


  /**
   * 获取SDK实例对象
   * @return NERtc实例对象
   */
  public static NERtc getInstance(){
    // This class keeps no instance of its own. Which object comes back, and whether it is shared,
    // is decided entirely by NERtcCore.getInstance.
    return NERtcCore.getInstance();
  }

  /**
   * 初始化
   * @param context  上下文
   * @param key      应用 key
   * @param callback 回调
   * @param option   初始化选项
   */
  public abstract void init(Context context, String key, NERtcCallback callback, NERtcOption option) throws Exception;

  /**
   * 释放资源
   */
  public abstract void release();

  /**
   * 加入频道
   *
   * @param token       安全校验码
   * @param channelName 频道名称
   * @param optionalUid 用户id
   * @return 0：方法调用成功，其他：方法调用失败 参考 {@link NERtcCode }
   */
  public abstract int joinChannel(String token, String channelName, long optionalUid);

  /**
   * 加入频道并设置加入选项
   *
   * @param token       安全校验码
   * @param channelName 频道名称
   * @param optionalUid 用户id
   * @param option      加入频道选项
   * @return 0：方法调用成功，其他：方法调用失败 参考 {@link NERtcCode }
   */
  public abstract int joinChannel(String token, String channelName, long optionalUid, NERtcJoinChannelOptions option);

  /**
   * 服务端频道内权限控制
   *
   * @param permissionKey 安全校验码
   * @return 0：方法调用成功，其他：方法调用失败 参考 {@link NERtcCode }
   */
  public abstract int updatePermissionKey(String permissionKey);


  /**
   * 离开频道
   *
   * @return 0：方法调用成功，其他：方法调用失败 参考 {@link NERtcCode }
   */
  public abstract int leaveChannel();


  /**
   * 启动或停止音频采集
   *
   * @param enable true：启动；  false：停止。
   * @return 0：方法调用成功，其他：方法调用失败 参考 {@link NERtcCode }
   */
  public abstract int enableLocalAudio(boolean enable);

  /**
   * 订阅/取消订阅指定音频流
   *
   * @param uid       要订阅的用户ID
   * @param subscribe true：订阅  false：取消订阅
   */
  public abstract int subscribeRemoteAudioStream(long uid, boolean subscribe);


  /**
   * 订阅/取消订阅所有成员的音频流
   *
   * @param subscribe true：订阅  false：取消订阅
   */
  public abstract int subscribeAllRemoteAudioStreams(boolean subscribe);

  /**
   * 设置音频编码参数
   *
   * @return 错误码，参考 {@link NERtcCode }
   */
  public abstract int setAudioProfile(int profile, int scenario);

  /**
   * 设置音频编码参数
   *
   * @param profile 音频编码配置
   */
  public abstract int setAudioProfile(int profile);


  /**
   * 设置音频场景
   *
   * @param scenario 音频场景
   * @return 错误码，参考 {@link NERtcCode }
   */
  public abstract int setAudioScenario(int scenario);


  /**
   * 设置本地视频参数配置
   * <p>
   * 在加入频道前、后调用本接口均生效，退出频道后仍然保持生效。
   *
   * @return 0：方法调用成功，其他：方法调用失败 参考 {@link NERtcCode }
   */
  public abstract int setLocalVideoConfig(NERtcVideoConfig videoConfig);


  /**
   * 设置本地视频参数配置
   *
   * @param videoConfig    视频配置参数
   * @param videoStreamType 视频流类型
   * @return 错误码，参考 {@link NERtcCode }
   *          在加入频道前、后调用本接口均生效，退出频道后仍然保持生效。
   */
  public abstract int setLocalVideoConfig(NERtcVideoConfig videoConfig, NERtcVideoStreamType videoStreamType);


  /**
   * 设置相机的采集参数
   *
   * @param config 相机采集设置
   * @return 错误码，参考 {@link NERtcCode }
   * @brief 在加入频道前、后调用本接口均生效，退出频道后仍然保持生效。
   * 只在本地起效
   *
   */
  public abstract int setCameraCaptureConfig(NERtcCameraCaptureConfig config);


  /**
   * 设置输入视频流（相机）的采集参数
   * @param config 相机采集设置
   * @param streamType 视频流类型
   * @return 错误码，参考 {@link NERtcCode }
   */
  public abstract int setCameraCaptureConfig(NERtcCameraCaptureConfig config, NERtcVideoStreamType streamType);

  /**
   * Starts the local video preview before joining a channel.
   * <p>
   * When you start a local video preview, you need to call setupLocalVideoCanvas to set the local preview and call enableLocalVideo to enable the video module.
   * Once you join a channel, the local video stream is automatically published to other users in the channel. If you do not want to start video right away after the local preview, you also need to call stopVideoPreview.
   *
   * @return An integer value that indicates whether this method is successful:
   * 0: Success
   * <0: Failure
   * See ErrorCode.
   */
  public abstract int startVideoPreview();

  /**
   * 启动指定流类型视频预览
   *
   * @param videoStreamType: 视频流类型
   * @return 0：方法调用成功，其他方法调用失败，参考 {@link NERtcCode }
   */
  public abstract int startVideoPreview(NERtcVideoStreamType videoStreamType);

  /**
   * Stops the local video preview before joining a channel.
   *
   * @return An integer value that indicates whether this method is successful:
   * 0: Success
   * <0: Failure
   * See ErrorCode.
   */
  public abstract int stopVideoPreview();

  /**
   * 停止指定流类型视频预览
   *
   * @param videoStreamType: 视频流类型
   * @return 0：方法调用成功，其他方法调用失败，参考 {@link NERtcCode }
   */
  public abstract int stopVideoPreview(NERtcVideoStreamType videoStreamType);

  /**
   * 设置本地视频显示参数。
   *
   * @param canvas 视频画布，参考 {@link IVideoRender }
   * @return 错误码，参考 {@link NERtcCode }
   */
  public abstract int setupLocalVideoCanvas(IVideoRender canvas);

  /**
   * Binds a renderer to the remote user given by uid. Like setupLocalVideoCanvas, it reports its
   * outcome as an int status rather than throwing.
   */
  public abstract int setupRemoteVideoCanvas(IVideoRender canvas, long uid);

  /**
   * 开启、关闭本地摄像头采集视频,需要在加入房间之后才能调用
   *
   * @param enable true开启本地摄像头采集视频，false关闭本地摄像头采集视频
   * @return 0：方法调用成功，其他：方法调用失败，参考 {@link NERtcCode }
   */
  public abstract int enableLocalVideo(boolean enable);

  /**
   * 开启、关闭本地指定流类型视频采集
   *
   * @param videoStreamType 视频流类型
   * @param enable          true开启本地视频采集，false关闭本地视频采集
   * @return 0：方法调用成功，其他方法调用失败，参考 {@link NERtcCode }
   */
  public abstract int enableLocalVideo(NERtcVideoStreamType videoStreamType, boolean enable);

  /**
   * 设置订阅其它人的Video流
   *
   * @param uid 通知那个人的Video是否要开始传输数据
   * @param videoStreamType: 视频流类型 see NERtcRemoteVideoStreamType
   * @param subscribe 开启或者关闭视频流
   */
  public abstract int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType videoStreamType, boolean subscribe);

  // 参数非法时抛出 IllegalArgumentException
  public abstract void setParameters(NERtcParameters nertcParameters) throws IllegalArgumentException;

  /**
   * 获取NERTC相关引擎的特定功能参数
   * @param parameterKey 参数名
   * @param args         参数
   * @return 参数值
   */
  public abstract String getParameter(String parameterKey, String args);

  /**
   * 获取SDK版本信息
   *
   * @return NERtcVersion对象
   */
  public static NERtcVersion version() {
    // A new NERtcVersion is built on every call, so a caller that edits the returned fields does
    // not affect later calls.
    NERtcVersion version = new NERtcVersion();
    // The name and the numeric code are set separately here and nothing derives one from the
    // other. Update both together when the version changes.
    version.versionName = "5.6.30";
    version.versionCode = 2600;
    // These build details are fixed text in this method, not read at run time. They describe the
    // build, not the device the code runs on.
    version.buildDate = "Thu Aug 22 16:40:44 2024";
    version.buildType = "release";
    version.buildHost = "builder@build-host.example";
    version.buildBranch = "HEAD";
    version.buildRevision = "6ba23568d1";
    version.engineRevision = "rev_unknown";

    return version;
  }

  /**
   * Static, so it works without an instance and needs no prior init call. The list it returns
   * comes straight from SystemPermissionUtils.
   */
  public static List<String> checkPermission(Context context) {
    return SystemPermissionUtils.checkPermission(context);
  }
}
