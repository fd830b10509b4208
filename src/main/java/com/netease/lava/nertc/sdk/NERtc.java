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
 * RTC SDK的核心类。提供了多媒体传输、通话相关的接口方法。 在通话场景下，通常情况下都不需要客户录制音频设备或者视频设备状态的变化，
 * 此时由RTC SDK管理设备即可。但是在一些特殊的情况下，如不同的应用想足用同一个设备进行语音通话，此时由Server管理设备，或者客户 由自己在external AudioSource/AudioSink 中进行设备的管理。
 */
public abstract class NERtc {

  /**
   * 获取 {@code NERtc} 对象的单例。
   *
   * @return {@code NERtc} 对象的唯一实例。
   */
  public static NERtc getInstance() {
    // The singleton is NERtcCore's instance typed as NERtc, so NERtcCore is the subclass that
    // implements the abstract methods declared here.
    return NERtcCore.getInstance();
  }

  /**
   * 初始化RTC同步。
   *
   * <p> 必须在使用其他SDK功能前调用此方法完成RTC对象的初始化。
   *
   * <p> 初始化SDK后，即可调用 {@link #joinChannel(String, String, long)} 加入通话房间，或调用
   * {@link #startVideoPreview()} 开始视频预览。调用 {@link #leaveChannel()}
   * 可以退出当前房间。
   *
   * @param context  应用程序的Context对象
   * @param appkey   创建应用的app key
   * @param callback SDK 与 App 状态同步的 {@link NERtcCallbackEx}
   * @param option   初始化的可选配参数
   * @throws Exception 如果创建失败，抛出异常
   */
  public abstract void init(Context context, String appkey, NERtcCallback callback,
      NERtcOption option)
      throws Exception;

  /**
   * 销毁RTC对象并回收所有资源。
   *
   * <p>
   * 在调用此方法后，您将无法再使用RTC SDK的任何功能。请确保在离开房间后调用此方法。
   *
   * <p>
   * 调用此方法将立即释放所有与 RTC SDK 相关的资源，并停止所有正在进行的通信和媒体传输。
   *
   * <p>
   * 在应用程序结束或不再需要使用 RTC SDK 时，建议调用此方法以释放相关资源。
   */
  public abstract void release();

  /**
   * 加入语音房间。
   *
   * <p>
   * 多个用户可以同时加入一个语音房间并进行通话。使用不同 App Key 的客户端无法互通，请确保同一房间内的用户使用相同 App Key。
   *
   * <p>
   * 用户不能同时加入多个语音房间。
   *
   * <p>
   * 该方法是异步调用，在通话未真正开始前，SDK 会持续尝试重连 （除签权失败外）。
   *
   * <p>
   * 您需要调用 {@link #init(Context, String, NERtcCallback, NERtcOption)} 完成 NERtcEngine 初始化，
   * 并在 NERtcEngine 初始化完成后，调用 {@link #joinChannel(String, String, long)}；如果未调用
   * 初始化，并直接使用此方法会失败。
   *
   * @param token       安全认证签名（NERTC Token）
   * @param channelName 通道名长度必须在64字符以内。支持以下89个字符： a-z A-Z 0-9
   *                    space ! #$%&()+-:;≤.>?@[]^_{|}
   *                    如果传入的频道名带有不在上述支持范围内的字符，会导致无法进入频道
   * @param myUid       用户ID，应用层需要保证其唯一性。此参数将用于标识和识别不同的用户。
   * @return 0表示方法调用成功，否则失败。至于加入房间是否成功，需要通过回调来确认。
   * <p>
   * @注意 请确认您的App Key没有泄露。泄露的风险可能导致第三方恶意使用您的账户资源，建议您在Token的过期时间前及时更新Token。
   */
  public abstract int joinChannel(String token, String channelName, long myUid);

  /**
   * 加入语音房间。
   *
   * <p>
   * 多个用户可以同时加入一个语音房间并进行通话。使用不同 App Key 的客户端无法互通，请确保同一房间内的用户使用相同 App Key。
   *
   * <p>
   * 用户不能同时加入多个语音房间。
   *
   * <p>
   * 该方法是异步调用，在通话未真正开始前，SDK 会持续尝试重连 （除签权失败外）。
   *
   * <p>
   * 您需要调用 {@link #init(Context, String, NERtcCallback, NERtcOption)} 完成 NERtcEngine 初始化，
   * 并在 NERtcEngine 初始化完成后，调用 {@link #joinChannel(String, String, long)}；如果未调用
   * 初始化，并直接使用此方法会失败。
   *
   * @param token       安全认证签名（NERTC Token）
   * @param channelName 通道名长度必须在64字符以内。支持以下89个字符： a-z A-Z 0-9
   *                    space ! #$%&()+-:;≤.>?@[]^_{|}
   *                    如果传入的频道名带有不在上述支持范围内的字符，会导致无法进入频道
   * @param myUid       用户ID，应用层需要保证其唯一性。此参数将用于标识和识别不同的用户。
   * @param options     加入房间可选配参数，需要在进入房间前完成配置，暂不支持修改
   * @return 0表示方法调用成功，否则失败。至于加入房间是否成功，需要通过回调来确认。
   * <p>
   * @注意 请确认您的App Key没有泄露。泄露的风险可能导致第三方恶意使用您的账户资源，建议您在Token的过期时间前及时更新Token。
   */
  public abstract int joinChannel(String token, String channelName, long myUid,
      NERtcJoinChannelOptions options);

  /**
   * 更新权限码。
   *
   * @param permissionKey 权限码
   * @return 0于方法执行成功，否则失败。
   */
  public abstract int updatePermissionKey(String permissionKey);

  /**
   * 离开语音房间，释放通话中占用的有关资源（当前版本中如果不是房主，不会触发解散房间）
   *
   * @return 0表示方法调用成功，否则失败。至于退出房间是否成功，需要通过来确认。
   */
  public abstract int leaveChannel();

  /**
   * 打开或关闭本地音频采集。 加入房间后，默认设置为打开本地音频采集。
   *
   * @param enable TRUE 采集本地音频 / FALSE 停止采集本地音频
   * @return 0表示方法调用成功，否则失败。
   */
  public abstract int enableLocalAudio(boolean enable);

  /**
   * 订阅/取消订阅指定用户的音频流。
   *
   * <p>
   * 设置是否订阅并接收指定用户ID发送的音频流，用户加入房间后默认订阅并接收所有人音频流。
   *
   * <p>
   * 在调用 {@link #leaveChannel()} 离开当前房间时，订阅状态会重置为默认值。
   *
   * @param uid       指定订阅的用户的ID，应与加入频道时使用的用户ID保持一致，否则订阅将失败。
   * @param subscribe TRUE -接收用户uid音频流；FALSE -停止接收用户uid音频流
   * @return 返回0表示方法调用成功，否则失败。
   */
  public abstract int subscribeRemoteAudioStream(long uid, boolean subscribe);

  /**
   * 订阅/取消所有远端用户的音频流。
   *
   * @param subscribe TRUE 表示订阅所有远端用户的音频流。FALSE 表示取消订阅所有远端用户的音频流。
   * @return 若方法调用成功，则返回 0。若方法调用失败，则返回错误码。
   */
  public abstract int subscribeAllRemoteAudioStreams(boolean subscribe);

  /**
   * 设置通话音频参数。 该接口适用于本地及所有的对端用户。
   *
   * @param audioProfile 音质配置 {@link NERtcConstants}
   * @param scenario     场景配置 {@link NERtcConstants}
   * @return 0 表示方法调用成功，否则失败。
   */
  public abstract int setAudioProfile(int audioProfile, int scenario);

  /**
   * 设置通话音频质量。 该接口适用于本地及所有的对端用户。
   *
   * <p>
   * 主要用于期望指定音质情况下使用；缺省默认音质为 {@link
   * NERtcConstants.AudioProfile#SPEECH_LOW_QUALITY}。 设置为其他音质后会影响丰富度，回声消除，降噪相关的设置。如果需要单独调优可在后续单独调用相关接口。
   * <p>
   * 该接口不设置通话场景，场景需要单独调用 {@link #setAudioScenario(int)} 设置。
   *
   * @param audioProfile 音质配置 {@link NERtcConstants.AudioProfile}
   * @return 0 表示方法调用成功， 否则失败。
   */
  public abstract int setAudioProfile(int audioProfile);

  /**
   * 设置通话场景。 该接口适用于本地及所有的对端用户。
   *
   * <p>
   * 主要用于期望指定场景下，影响回声消除，降噪相关的设置。如果需要单独调优可在后续单独调用相关接口。 默认设置为 {@link
   * NERtcConstants.AudioScenario#MEETING}。
   *
   * @param scenario 场景配置 {@link NERtcConstants.AudioScenario}
   * @return 0 表示方法调用成功， 否则失败。
   */
  public abstract int setAudioScenario(int scenario);

  /**
   * 设置视频数据的格式和属性（主路）。
   *
   * <p>
   * SDK 支持视频分辨率低于 1280 × 720，不支持自定义分辨率。
   *
   * @param config 视频配置。详见 {@link NERtcVideoConfig}
   * @return 方法调用结果，0为成功
   */
  public abstract int setLocalVideoConfig(NERtcVideoConfig config);

  /**
   * 设置视频数据的格式和属性。
   *
   * <p>
   * SDK 支持视频分辨率低于 1280 × 720，不支持自定义分辨率。
   *
   * @param config     视频配置。详见 {@link NERtcVideoConfig}
   * @param streamType 数据流类型 详见 {@link NERtcVideoStreamType}
   * @return 方法调用结果，0为成功
   */
  public abstract int setLocalVideoConfig(NERtcVideoConfig config,
      NERtcVideoStreamType streamType);

  /**
   * 设置本地摄像头的捕获属性，包括视频分辨率、视频帧率和采集模式。
   *
   * <p>
   * 该接口只是设置本地摄像头的属性，不会影响其他用户设置的属性。
   *
   * <p>
   * 自定义的采集分辨率不要超过 1280 × 720，否则会导致 CPU 占用率升高，编码效果下降。
   *
   * @param config 摄像头采集配置 详见 {@link NERtcCameraCaptureConfig}
   * @return 0 表示方法调用成功，否则失败。
   */
  public abstract int setCameraCaptureConfig(NERtcCameraCaptureConfig config);

  /**
   * 设置本地摄像头的捕获属性，包括视频分辨率、视频帧率和采集模式。
   *
   * <p>
   * 1. 该接口只是设置本地摄像头的属性，不会影响其他用户设置的属性。
   *
   * @param config  摄像头采集属性 {@link NERtcCameraCaptureConfig}
   * @param type    视频数据流类型，可设置主流或辅流 {@link NERtcVideoStreamType}
   * @return 是否成功 （0：成功；-1：失败）
   */
  public abstract int setCameraCaptureConfig(NERtcCameraCaptureConfig config,
      NERtcVideoStreamType type);

  /**
   * 开启摄像头采集及视频渲染。
   *
   * <p>
   * 启动视频采集，采集的数据会送往视频引擎用作本地视频渲染和编码传输。
   *
   * <p>
   * 调用 {@link #enableLocalVideo(boolean)} 并设置为true后，SDK就会自动开启摄像头采集和渲染。
   * 而此接口是用于在未进入房间预览的情况下开启摄像头采集和渲染。在进入房间之前，需要调用
   * {@link #setupLocalVideoCanvas(IVideoRender)} 用于设置本地视频渲染窗口。
   *
   * <p>
   * 预览过程中还是会受限于 {@link #enableLocalVideo(boolean)} 参数设置，不调用 {@link
   * #enableLocalVideo(boolean)} 或调用参数值传入false时，加入房间后，也会停止采集和渲染。如果想继续保持，还需要调用
   * {@link #enableLocalVideo(boolean)} 并设置参数为true。
   *
   * @return 0 表示方法调用成功，否则失败。
   */
  public abstract int startVideoPreview();

  /**
   * 开启摄像头采集及视频渲染。
   *
   * <p>
   * 启动视频采集，采集的数据会送往视频引擎用作本地视频渲染和编码传输。
   *
   * <p>
   * 调用 {@link #enableLocalVideo(boolean enable)} 并设置为true后，SDK就会自动开启摄像头采集和渲染。
   * 而此接口是用于在未进入房间预览的情况下开启摄像头采集和渲染。在进入房间之前，需要调用
   * {@link #setupLocalVideoCanvas(IVideoRender)} 用于设置本地视频渲染窗口。
   *
   * <p>
   * 预览过程中还是会受限于 {@link #enableLocalVideo(boolean enable)} 参数设置，不调用 {@link
   * #enableLocalVideo(boolean enable)} 或 <code>enable</code>
   * 参数设置为<code>false</code>时，加入房间后，也会停止采集和渲染。如果想继续保持，还需要调用
   * {@link #enableLocalVideo(boolean enable)} 并设置 <code>enable</code> 参数为<code>true</code>。
   *
   * @param type 推流编码模式 参见 {@link NERtcVideoStreamType}
   * @return 0 表示方法调用成功，否则失败。
   */
  public abstract int startVideoPreview(NERtcVideoStreamType type);

  /**
   * 停止摄像头采集及视频渲染。
   *
   * @return 0 表示方法调用成功，否则失败。
   */
  public abstract int stopVideoPreview();

  /**
   * 停止摄像头采集及视频渲染。
   *
   * <p>
   * 调用 {@link #enableLocalVideo(boolean enable)} 并设置 <code>enable</code> 参数为<code>false</code>
   * 后，SDK会自动停止摄像头采集和渲染。
   *
   * <p>
   * 如果是在未进入房间预览的情况下，可以调用此接口关闭摄像头采集和渲染。
   *
   * @param type 推流编码模式 参见 {@link NERtcVideoStreamType}
   * @return 0 表示方法调用成功，否则失败。
   */
  public abstract int stopVideoPreview(NERtcVideoStreamType type);

  /**
   * 设置本地用户在当前视频窗口里显示视频操作。在进入房间前后都可以使用。
   *
   * @param render    本地视频的渲染接口
   * @return 方法调用结果，0为成功
   */
  public abstract int setupLocalVideoCanvas(IVideoRender render);

  /**
   * 设置对端用户的视频显示画布（主流）
   *
   * <p>
   * 设置对端用户的视频显示画布，一般用于展示对端用户主流视频的显示画布。
   *
   * <p>
   * 在客户端中，通过调用此接口来设置对端用户主流的显示画布。
   *
   * <p>
   * 注意：
   * <p>
   * 无论是在用户加入房间之前还是之后，都可以调用此接口来进行设置。
   * <p>
   * 如果退出房间前绑定了这个用户的视图（即设置了显示画布），在退出房间时必须调用 {@link
   * #setupRemoteVideoCanvas(IVideoRender, long)}，将 canvas 设置为 <code>null</code>。
   *
   * @param canvas 视频渲染接口
   * @param uid    需要渲染的对端用户的用户ID
   * @return 方法调用结果，0表示成功。
   */
  public abstract int setupRemoteVideoCanvas(IVideoRender canvas, long uid);

  /**
   * 启用本地视频功能，开启后会触发采集并通知其他用户视频流状态。
   *
   * <p>
   * 该方法可以在加入房间前调用，设置进房后是否开启视频采集和传输。
   *
   * <p>
   * 该方法设置为「开启视频」或「关闭视频」后，都会更新通话房间里的用户状态。
   *
   * <p>
   * 该成员状态通过 {@link NERtcCallbackEx#onUserVideoStart(long, NERtcVideoStreamType, int)} 和
   * {@link NERtcCallbackEx#onUserVideoStop(long, NERtcVideoStreamType)} 通知房间内其他用户。
   *
   * <p>
   * 调用此接口后，会触发 {@link NERtcCallbackEx#onLocalVideoRenderSizeChanged(NERtcVideoStreamType,
   * int, int)} 和 {@link NERtcCallbackEx#onLocalVideoWatermarkState(NERtcVideoStreamType, int)} 回调。
   *
   * @param enable TRUE开启视频功能，FALSE关闭视频功能
   *
   * @return 方法调用结果，0为成功
   */
  public abstract int enableLocalVideo(boolean enable);

  /**
   * 启用视频功能，开启后会触发采集并通知其他用户视频流状态。
   *
   * <p>
   * 该方法可以在加入房间前调用，设置进房后是否开启视频采集和传输。
   *
   * <p>
   * 该方法设置为「开启视频」或「关闭视频」后，都会更新通话房间里的用户状态。
   *
   * <p>
   * 该成员状态通过 {@link NERtcCallbackEx#onUserVideoStart(long, NERtcVideoStreamType, int)} 和
   * {@link NERtcCallbackEx#onUserVideoStop(long, NERtcVideoStreamType)} 通知房间内其他用户。
   *
   * <p>
   * 调用此接口后，会触发 {@link NERtcCallbackEx#onLocalVideoRenderSizeChanged(NERtcVideoStreamType,
   * int, int)} 和 {@link NERtcCallbackEx#onLocalVideoWatermarkState(NERtcVideoStreamType, int)} 回调。
   *
   * @param type   视频流类型。
   * @param enable 视频开关。用于控制本地视频功能是否开启，<code>TRUE</code> 表示开启视频功能，<code>FALSE</code>
   *               表示关闭视频功能。
   *
   * @return 方法调用结果，<code>0</code> 表示成功。
   */
  public abstract int enableLocalVideo(NERtcVideoStreamType type, boolean enable);

  /**
   * 订阅指定用户的视频裸数据。
   *
   * <p>
   * 该方法由于订阅对端用户的视频数据的类型，在收到对端用户的视频数据帧前调用，订阅操作收到回调
   * {@link NERtcCallbackEx#onUserVideoStart(long, NERtcVideoStreamType, int)}。
   *
   * <p>
   * 成功调用该方法后，SDK 在通道内收到对应用户的视频数据帧时会触发
   * {@link NERtcCallbackEx#onUserVideoStart(long, NERtcVideoStreamType, int)} 回调。
   *
   * <p>
   * 该方法可以在加入房间前后调用。
   *
   * @param uid        指定订阅的用户的 ID，应与加入频道时使用的用户 ID 保持一致，否则订阅将失败。
   * @param streamType 要订阅的视频流类型
   * @param subscribe  是否订阅视频。TRUE 表示订阅，FALSE 表示取消订阅。
   *
   * @return 方法调用结果，<code>0</code> 表示成功。
   */
  public abstract int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType streamType,
      boolean subscribe);

  /**
   * 设置参数。
   *
   * @param parameters 参数，KEY 参考{@link com.netease.lava.nertc.sdk.NERtcParameters}
   *                   VALUE参考{@link com.netease.lava.nertc.sdk.NERtcOption}
   * @throws IllegalArgumentException 参数错误时，抛出异常。
   */
  public abstract void setParameters(NERtcParameters parameters) throws IllegalArgumentException;

  /**
   * 获取参数。
   *
   * <p>
   * 该方法用于获取与 RTC SDK 相关的参数配置信息。
   *
   * @param key ：参数的关键字，用于获取相应的配置信息。
   * @param def ：默认值字符串，当参数配置信息不可用时使用，作为默认返回值。
   * @return 字符串类型的参数值。
   */
  public abstract String getParameter(String key, String def);

  /**
   * 获取当前SDK版本。
   *
   * <p>
   * 该方法返回当前 RTC SDK 的版本信息。通过该方法，可以获取当前使用的 SDK 的版本号，方便开发人员进行版本管理和相关功能的判断。
   *
   * @return 版本信息 {@link NERtcVersion 对象}，其中包含了 SDK
   *         的版本号和其他相关信息。通过访问该对象的属性，可以获取当前使用的 SDK 的详细版本信息，如版本号、开发版本号等。
   */
  public static NERtcVersion version() {
    // A new object is built on every call from literal values without touching any engine, so this
    // works before init, and callers may change the result without affecting later calls.
    NERtcVersion version = new NERtcVersion();
    // versionCode and versionName are separate literals, so keep them in step when either changes.
    version.versionCode = 2600;
    version.versionName = "5.9.23";
    version.buildRevision = "fba26f4d01";
    // buildDate is a locale-formatted display string, so don't parse it as a timestamp.
    version.buildDate = "星期五 三月 13 13:48:26 2026";
    version.buildType = "release";
    version.buildHost = "builder@build-host.example";
    version.buildBranch = "HEAD";
    version.engineRevision = "rev_unknown";

    return version;
  }

  /**
   * 检查必须的系统权限
   *
   * <p>
   * 该方法用于检查应用程序在使用RTC SDK之前是否具有所需的系统权限。
   *
   * @param context  应用程序上下文
   * @return 一个字符串列表，表示未获取的权限。
   */
  public static List<String> checkPermission(Context context) {
    // Static, so permissions can be checked before init. The returned list holds the permissions
    // not yet granted.
    return SystemPermissionUtils.checkPermission(context);
  }
}
