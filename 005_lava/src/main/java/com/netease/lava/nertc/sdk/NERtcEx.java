package com.netease.lava.nertc.sdk;

import android.content.Intent;
import android.media.projection.MediaProjection;

import com.netease.lava.nertc.impl.NERtcImpl;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoCallback;

/**
 * Extended engine API layered on NERtc. NERtcEx.getInstance() returns NERtcImpl.getInstance()
 * typed as NERtcEx, so that call's return type must be this class or a subclass of it. Every
 * abstract method added here must also be implemented in the concrete engine class, or that class
 * stops compiling. Most methods return an int error code, as their Javadoc says. The void ones
 * (setCameraZoomFactor, setCameraFocusPosition, stopScreenCapture, setVideoCallback,
 * postOnGLThread, setStatsObserver, uploadSdkInfo) give callers no result to check. Those outcomes
 * can only be observed through callbacks or later getters.
 */
public abstract class NERtcEx extends NERtc {
    /**
     * Hides NERtc.getInstance() with a narrower return type, so callers who need the extended
     * methods get them without a cast. NERtc.getInstance() still compiles and evaluates the same
     * expression, typed as NERtc. Both go through NERtcImpl.getInstance(), so any single-instance
     * behaviour is decided there, not in either abstract class.
     */
    public static NERtcEx getInstance() {
        return NERtcImpl.getInstance();
    }

    /**
     * 入会前预初始化;
     *
     * @param token 动态令牌
     * @param channelName 频道名 字符串格式的频道名，必选
     * @param uid 用户 Id 用户标识，必须唯一
     * @param options 直播推流任务配置
     */
    public abstract int preCreateChannel(String token, String channelName, long uid, NERtcLiveStreamTaskOption[] options);

    /*********************************** 音频相关 *********************************/

    /**
     * 禁用/恢复本地音频
     *
     * @param mute true：禁用 false：恢复
     * @return 错误码
     */
    public abstract int muteLocalAudioStream(boolean mute);
    /*********************************** 视频相关 *********************************/

    /**
     * 禁用/恢复本地视频
     *
     * @param mute true：禁用 false：恢复
     * @return 错误码
     */
    public abstract int muteLocalVideoStream(boolean mute);


    /**
     * 切换摄像头
     *
     */
    public abstract int switchCamera();


    /**
     * 设置摄像头缩放
     *
     */
    public abstract void setCameraZoomFactor(int factor);

    /**
     * 获取当前摄像头缩放系数
     * @return 当前缩放系数，最大值参考 getCameraMaxZoom
     */
    public abstract int getCameraCurrentZoom();


    

    /**
     * 获取摄像头最大缩放系数
     * @return 最大缩放系数
     */
    public abstract int getCameraMaxZoom();

    /**
     * 设置闪光灯
     */
    public abstract int setCameraTorchOn(boolean on);




    /**
     * 设置对焦点
     */
    public abstract void setCameraFocusPosition(float x, float y);
    

    /******************** 设备管理相关 ********************/
    /**
     * 获取当前是否打开扬声器状态
     *
     * @return true :已打开扬声器 false:未打开扬声器
     */
    public abstract boolean isSpeakerphoneOn();

    /**
     * 开启/关闭扬声器
     *
     * @param enable true:打开扬声器 false:关闭扬声器
     * @return 错误码
     */
    public abstract int setSpeakerphoneOn(boolean enable);


    /************************* 音频文件录制 ***************************/
    /**
     * 启动音频文件落盘
     */
    public abstract int startAudioDump();

    /**
     * 停止音频文件落盘
     */
    public abstract int stopAudioDump();

    /**
     * 开启屏幕共享，需要Android版本>=5
     *
     * @param resultCode 屏幕录制授权的结果码
     * @param intent 用于MediaProjection 库管理视频捕捉和应用输出编码的平台功能。
     * @param callback onStop内逻辑回调，通知MediaProjection当前状态
     * @return 错误码
     */
    public abstract int startScreenCapture(int resultCode, Intent intent, MediaProjection.Callback callback);

    /**
     * 退出屏幕共享，需要Android版本>=5
     */
    public abstract void stopScreenCapture();



    /************************* 视频回调 *****************************/
    /**
     * 设置NERtcVideoCallback视频数据回调
     * @param videoCallback 视频数据回调
     * @param enable true：添加回调监听 false：不添加
     */
    public abstract void setVideoCallback(NERtcVideoCallback videoCallback, boolean enable);

    /************************** 音频回调 ***************************/
    /**
     * 设置NERtcAudioFrameObserver观察者
     * @param observer  音频数据帧回调类
     */
    public abstract int setAudioFrameObserver(NERtcAudioFrameObserver observer);


    /**
     * 设置录音回调音频采样格式
     * @param parameters 音频采样参数定义类 详见{@link NERtcAudioFrameRequestFormat}
     */
    public abstract int setRecordingAudioFrameParameters(NERtcAudioFrameRequestFormat parameters);


    /**
     * 设置播放回调音频采样格式
     * @param parameters 音频采样参数定义类 详见{@link NERtcAudioFrameRequestFormat}
     */
    public abstract int setPlaybackAudioFrameParameters(NERtcAudioFrameRequestFormat parameters);

    /**
     * 该方法用于请求 native 的 OpenGL 线程调用Java层方法
     * @param runnable 具体要执行的方法
     */
    public abstract void postOnGLThread(Runnable runnable);

    /**
     * 设置数据质量报告接口
     *
     * @param statsObserver 数据质量回调信息
     */
    public abstract void setStatsObserver(NERtcStatsObserver statsObserver);

    /**
     * 开启音量回调
     *
     * @param enable true:开启，false：关闭
     * @param interval 时间间隔，单位毫秒
     */
    public abstract int enableAudioVolumeIndication(boolean enable, int interval);

    /***************************** 音乐文件相关*****************************/
    /**
     * 开始播放混音文件
     */
    public abstract int startAudioMixing(NERtcCreateAudioMixingOption option);
    /**
     * 停止播放混音文件
     */
    public abstract int stopAudioMixing();
    /**
     * 暂停播放混音文件
     */
    public abstract int pauseAudioMixing();
    /**
     * 继续播放混音文件
     */
    public abstract int resumeAudioMixing();
    /**
     * 调整音乐文件对端播放音量
     */
    public abstract int setAudioMixingSendVolume(int volume);
    /**
     * 获取音乐文件对端播放音量信息
     * @return 音量值
     */
    public abstract int getAudioMixingSendVolume();
    /**
     * 调整音乐文件本地播放音量
     */
    public abstract int setAudioMixingPlaybackVolume(int volume);
    /**
     * 获取音乐文件本地播放音量信息
     * @return 音量值
     */
    public abstract int getAudioMixingPlaybackVolume();
    /**
     * 获取音乐文件总时长
     * @return 音乐文件总时长
     */
    public abstract long getAudioMixingDuration();
    /**
     * 获取音乐文件播放进度
     * @return 音乐文件当前播放位置
     */
    public abstract long getAudioMixingCurrentPosition();

    /**
     * 设置混音文件的播放起始位置
     */
    public abstract int setAudioMixingPosition(long position);




    /***************************** 音效文件相关*****************************/



    /**
     * 开始播放音效文件，可多次调用该方法开启音效文件
     * @param SoundId 音效文件的Sound ID，用于控制音效文件。
     * @param option 音效文件信息
     * @return 错误码
     */
    public abstract int playEffect(int SoundId, NERtcCreateAudioEffectOption option);

    /**
     * 停止播放指定音效文件
     * @param SoundId 音效文件的 Sound ID
     * @return 错误码
     */
    public abstract int stopEffect(int SoundId);

    /*
     * 停止播放所有音效文件
     * @return 错误码
     */
    public abstract int stopAllEffects();

    /**
     * 暂停指定音效文件的播放
     * @param SoundId 音效文件的 Sound ID
     * @return 错误码
     */
    public abstract int pauseEffect(int SoundId);

    /**
     * 继续播放指定音效
     * @param SoundId 音效文件的 Sound ID
     * @return 错误码
     */
    public abstract int resumeEffect(int SoundId);

    /**
     * 暂停所有音效文件的播放
     * @return 错误码
     */
    public abstract int pauseAllEffects();

    /**
     * 继续播放所有音效文件。只针对 pauseAllEffects() 暂停的音效生效。
     * @return 错误码
     */
    public abstract int resumeAllEffects();

    /**
     * 设置音效文件对端播放音量
     * @param SoundId 音效文件的 Sound ID
     * @param volume 音效发送音量
     * @return 错误码
     */
    public abstract int setEffectSendVolume(int SoundId, int volume);

    /**
     * 获取音效文件对端播放音量
     * @param SoundId 音效文件的 Sound ID
     * @return 音量值
     */
    public abstract int getEffectSendVolume(int SoundId);

    /**
     * 设置音效文件本地播放音量
     * @param SoundId 音效文件的 Sound ID
     * @param volume 本地播放音量
     * @return 错误码
     */
    public abstract int setEffectPlaybackVolume(int SoundId, int volume);

    /**
     * 获取音效文件本地播放音量
     * @param SoundId 音效文件的 Sound ID
     * @return 音量值
     */
    public abstract int getEffectPlaybackVolume(int SoundId);

    /**
     * 启用/关闭耳返功能
     * @param enable true 耳返打开 false 耳返关闭
     * @param volume 耳返音量
     * @return 错误码
     */
    public abstract int enableEarback(boolean enable, int volume);

    /**
     * 设置耳返音量
     * @param volume 耳返音量
     * @return 错误码
     */
    public abstract int setEarbackVolume(int volume);

    /*************************** 设备相关**************************/
    /**
     * 静音/取消静音音频播放设备
     * @param mute true 静音 false 取消静音
     * @return 错误码
     */
    public abstract int setPlayoutDeviceMute(boolean mute);

    /**
     * 获取音频播放设备当前静音状态
     * @return true 静音 false 未静音
     */
    public abstract boolean isPlayoutDeviceMute();


    /**
     * 静音/取消静音音频采集设备
     * @param mute true 静音 false 取消静音
     * @return 错误码
     */
    public abstract int setRecordDeviceMute(boolean mute);

    /**
     * 获取音频采集设备当前静音状态
     * @return true 静音 false 未静音
     */
    public abstract boolean isRecordDeviceMute();

    /*************************** 功能相关**************************/
    /**
     * 上传SDK信息,用于统计;(内部使用)
     */
    public abstract void uploadSdkInfo();
}
