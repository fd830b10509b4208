package com.netease.lava.nertc.sdk;

import android.content.Context;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.impl.NERtcImpl;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;

import java.util.List;

/**
 * 音视频服务 SDK 使用的核心类。
 */
public abstract class NERtc {

    /**
     * @return 音视频服务 SDK 的实例。
     */
    public static NERtc getInstance() {
        // This abstract class holds no state; every instance handed out comes from the
        // implementation class's accessor.
        return NERtcImpl.getInstance();
    }

    /**
     * 初始化会话。
     *
     * @param context Andriod 上下文
     * @param appKey 应用 appkey。
     * @param callback 全局回调
     * @param option 配置选项(详情见{@link NERtcOption})。
     * @throws Exception 初始化失败
     */
    public abstract void init(Context context, String appKey, NERtcCallback callback, NERtcOption option)
            throws Exception;

    /**
     * 释放所有 SDK 使用到的资源。
     */
    public abstract void release();

    /**
     * 加入频道。
     *
     * @param token 安全验证 token。
     * @param channelName 频道的标识符。
     * @param unionId 用户的唯一标识符。
     * @return 方法调用结果
     */
    public abstract int joinChannel(String token, String channelName, long unionId);

    /**
     * 离开频道，退出当前房间。
     *
     * @return 方法调用结果
     */
    public abstract int leaveChannel();

    /**
     * 控制是否启动本地音频模块。
     * @param enable true: 启动本地音频模块 <br>false：关闭本地音频模块
     * @return 方法调用结果
     */
    public abstract int enableLocalAudio(boolean enable);

    /**
     * 订阅/取消订阅指定远端音频流。
     *
     * @param unionId 远端用户id。
     * @param muted 是否取消订阅远端音频流。
     * @return 方法调用结果
     */
    public abstract int subscribeRemoteAudioStream(long unionId, boolean muted);

    /**
     * 取消订阅/订阅所有远端用户的音频流。
     * @param subscribe true: 订阅远端音频流。<br> false: 取消订阅远端音频流。
     * @return 方法调用结果
     */
    public abstract int subscribeAllRemoteAudioStreams(boolean subscribe);

    /**
     * 设置音频编码模式
     * @param mode            音频编码参数
     * @param SceneMode 频配置模式
     * @return 方法调用结果
     */
    public abstract int setAudioProfile(int mode, int SceneMode);


    /**
     * 设置本地视频编码参数。
     *
     * @param config  视频配置信息
     * @return 方法调用结果
     */
    public abstract int setLocalVideoConfig(NERtcVideoConfig config);

    /**
     * 开始视频预览。
     * @return 方法调用结果
     */
    public abstract int startVideoPreview();

    /**
     * 停止视频预览。
     * @return 方法调用结果
     */
    public abstract int stopVideoPreview();

    /**
     * 设置本地视图/关闭本地视图。
     * @param mode  渲染视图
     * @return 方法调用结果
     */
    public abstract int setupLocalVideoCanvas(IVideoRender mode);

    /**
     * 设置远端视图/关闭远端视图。
     * @param mode 渲染视图。
     * @param unionId id标识符
     * @return 方法调用结果
     */
    public abstract int setupRemoteVideoCanvas(IVideoRender mode, long unionId);

    /**
     * 控制是否启动本地视频模块。
     * @param enable true: 启动本地视频模块 <br>false: 关闭本地视频模块
     * @return 方法调用结果
     */
    public abstract int enableLocalVideo(boolean enable);

    /**
     * 订阅/取消订阅指定远端视频流，并设置远端视频流的类型。
     * @param unionId   id标识符
     * @param streamType 视频流类型。
     * @param muted  是否取消订阅远端视频流。
     * @return 方法调用结果
     */
    public abstract int subscribeRemoteVideoStream(long unionId, NERtcRemoteVideoStreamType streamType, boolean muted);


    /**
     * 设置额外信息。
     *
     * @param parameters 传入的参数对象，参考 {@link NERtcParameters} 。
     * @throws IllegalArgumentException 参数非法
     */
    public abstract void setParameters(NERtcParameters parameters) throws IllegalArgumentException;

    /**
     * 获取版本号。
     * @return 版本号。
     */
    public static NERtcVersion version() {
        // A new object is built on every call, so a caller may change its fields without affecting
        // later results.
        NERtcVersion version = new NERtcVersion();
        // Every field is a literal fixed in this source; nothing is read from the device or the
        // native library at runtime.
        version.versionName = "4.3.0";
        version.versionCode = 2302;
        version.buildRevision = "d589b8b80";
        version.buildDate = "Fri Jun 4 17:47:44 2021";
        version.buildType = "release";
        version.buildHost = "builder@build-host.example";
        version.serverEnv = "rel";
        version.buildBranch = "HEAD";
        version.engineRevision = "rev_unknown";
        return version;
    }

    /**
     * 检测系统权限。
     * @param ctx 组件上下文
     * @return 返回未授权的权限列表
     */
    public static List<String> checkPermission(Context ctx) {
        // Static, so it can be called without obtaining an instance first; the list holds the
        // permissions not yet granted.
        return NERtcImpl.checkPermission(ctx);
    }
}
