package com.netease.lava.nertc.sdk;

import android.content.Context;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.impl.NERtcImpl;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;

import java.util.List;

/**
 * NERtc Interface Java.
 * 1. 提供视频通话常用功能; 2.音频通话常用功能。
 */
public abstract class NERtc {
    /**
     * Static factory that returns whatever NERtcImpl.getInstance() returns. NERtcEx declares its
     * own getInstance() with the same call. Static methods are hidden, not overridden, so the
     * class named at the call site decides only the declared return type, not which object comes
     * back.
     */
    public static NERtc getInstance() {
        return NERtcImpl.getInstance();
    }

    /************************************ SDK 初始化相关 *****************************************/

    public abstract void init(Context context, String appKey, NERtcCallback callback, NERtcOption option) throws Exception;

    public abstract void release();

    /************************************ 通话相关 *****************************************/
    /**
     * 加入频道接口,正式入会
     *
     * @param token 动态令牌 在安全模式下使用的动态 token，必选
     * @param channelName 频道名 字符串格式的频道名，必选
     * @param uid 用户 Id 用户标识，必须唯一
     */
    public abstract int joinChannel(String token, String channelName, long uid);

    /**
     * 离开频道接口
     *
     * @return 返回零代表方法调⽤成功
     */
    public abstract int leaveChannel();

    /*********************************** 音频相关 *********************************/
    /**
     * 设置是否向网络传输本地音频
     *
     * @param enable true: 传输, false: 不传输
     * @return 错误码
     */
    public abstract int enableLocalAudio(boolean enable);

    /**
     * 设置音质档位(可在通话前/通话中设置)
     *
     * @param audioProfile [IN] 音质档位
     * @param scenario [IN] 应用场景。建议应用统一使用一种音频场景
     * @return 错误码
     */
    public abstract int setAudioProfile(int audioProfile, int scenario);

    /*********************************** 视频相关 *********************************/
    /**
     * 设置视频编码属性(可在通话前/通话中设置)
     *
     * @param config [IN] 视频编码属性，详见 {@link NERtcVideoConfig}
     */
    public abstract int setLocalVideoConfig(NERtcVideoConfig config);

    /**
     * 启动视频预览画面显示
     */
    public abstract int startVideoPreview();

    /**
     * 停止视频预览画面显示
     */
    public abstract int stopVideoPreview();

    /**
     * 设置本地视频渲染Renderer
     *
     * @param view [IN] 渲染视频的View
     */
    public abstract int setupLocalVideoCanvas(IVideoRender view);

    /**
     * 设置远端视频渲染Renderer
     *
     * @param view [IN] 渲染视频的View
     * @param uid [IN] 指定远端用户的 ID
     */
    public abstract int setupRemoteVideoCanvas(IVideoRender view, long uid);

    /**
     * 停止/恢复本地视频的发送
     *
     * @param enable false:停止发送, true:恢复发送
     * @return 错误码
     */
    public abstract int enableLocalVideo(boolean enable);

    /**
     * 订阅/取消订阅指定远端用户的视频流
     *
     * @param uid [IN] 指定接收视频的远端用户的 ID
     * @param streamType [IN] 视频流类型
     * @param subscribe [IN] 是否接收远端用户的视频流 true: 接收 false: 不接收
     */
    public abstract int subscribeRemoteVideoStream(long uid, int streamType, boolean subscribe);

    /************************************ 高级配置相关 *****************************************/
    /**
     * 设置高级配置，详见 {@link NERtcParameters}
     *
     * @param params 高级配置参数，用法请参考 {@link NERtcParameters}
     */
    public abstract void setParameters(NERtcParameters params) throws IllegalArgumentException;

    /**
     * Each call builds a new NERtcVersion from fixed literals. Callers may change the returned
     * object without affecting later calls. The values change only when this source is edited;
     * nothing is read from the running engine.
     */
    public static NERtcVersion version() {
        NERtcVersion nertcVersion = new NERtcVersion();
        nertcVersion.versionCode = 1401;
        nertcVersion.versionName = "3.3.0";
        nertcVersion.buildRevision = "9f71e09";
        nertcVersion.buildDate = "\u661f\u671f\u56db \u4e09\u6708 5 10:03:41 2020";
        nertcVersion.buildType = "release";
        nertcVersion.buildHost = "builder@build-host.example";
        nertcVersion.buildBranch = "branch_3.3.0";
        nertcVersion.engineRevision = "rev_unknown";
        nertcVersion.serverEnv = "rel";
        return nertcVersion;
    }

    /**
     * 检测调用方是否已申请权限
     *
     * @param context 调用方应用包 Context 对象,通常为 Activity 对象。
     * @return 返回未申请的权限名称。
     */
    public static List<String> checkPermission(Context context) {
        // This is static, so it can be called without getInstance(). Per its Javadoc, the returned
        // list names the permissions that have not yet been requested for the given context.
        return NERtcImpl.checkPermission(context);
    }
}
