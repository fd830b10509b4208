package com.netease.lava.api;

import android.graphics.Bitmap;

import com.netease.lava.api.model.RTCAudioLevelInfo;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public interface ILavaRTCEngineSink {

    /**
     * join room callback
     * @param roomid room id
     * @param code result code
     */
    @Keep
    @CalledByNative
    void onJoinRoom(long roomid, int code);

    /**
     * leave room callback
     * @param code result code
     */
    @Keep
    @CalledByNative
    void onLeaveRoom(int code);

    /**
     * other user join room callback
     * @param uid user id
     */
    @Keep
    @CalledByNative
    void onUserJoin(long uid, String userId);

    /**
     * other user leave room callback
     * @param uid user id
     * @param reason leave reason
     */
    @Keep
    @CalledByNative
    void onUserLeave(long uid, int reason);

    /**
     * Audio callbacks identify the user by uid alone. Video callbacks also pass videoTrackId, so
     * one uid can have several video tracks.
     */
    @Keep
    @CalledByNative
    void onUserAudioStart(long uid);

    @Keep
    @CalledByNative
    void onUserAudioStop(long uid);

    /**
     * Only a width is passed; no height comes with it.
     */
    @Keep
    @CalledByNative
    void onUserVideoStart(long uid, String videoTrackId, int width);

    @Keep
    @CalledByNative
    void onUserVideoStop(long uid, String videoTrackId);

    @Keep
    @CalledByNative
    void onUserVideoProfileUpdate(long uid, String videoTrackId, int width);

    @Keep
    @CalledByNative
    void onUserAudioMute(long uid);

    @Keep
    @CalledByNative
    void onUserAudioUnMute(long uid);

    @Keep
    @CalledByNative
    void onUserVideoMute(long uid, String videoTrackId);

    @Keep
    @CalledByNative
    void onUserVideoUnMute(long uid, String videoTrackId);

    @Keep
    @CalledByNative
    void onAudioDeviceStateChange(String device_name, int device_type, int device_state);

    /**
     * The name is spelled "Stage" and has to stay that way, because the native side looks the
     * method up by its exact name.
     */
    @Keep
    @CalledByNative
    void onVideoDeviceStageChange(String device_name, int device_type, int device_state);

    /**
     * disconnect from room callback
     * @param resion disconnect reason
     */
    @Keep
    @CalledByNative
    void onDisconnect(int resion);

    /**
     * receive first audio packet callback
     * @param uid user id
     */
    @Keep
    @CalledByNative
    void onFirstAudioDataReceived(long uid);

    /**
     * receive first video packet callback
     * @param uid user id
     */
    @Keep
    @CalledByNative
    void onFirstVideoDataReceived(long uid, String videoTrackId);

    /**
     * decode first audio packet callback
     * @param uid user id
     * @param elapsed elapsed time
     */
    @Keep
    @CalledByNative
    void onFirstAudioFrameDecoded(long uid, long elapsed);

    /**
     * decode first video packet callback
     * @param uid user id
     * @param elapsed elapsed time
     */
    @Keep
    @CalledByNative
    void onFirstVideoFrameDecoded(long uid, String videoTrackId, long elapsed);

    /**
     * send first audio packet callback
     * @param elapsed elapsed time
     */
    @Keep
    @CalledByNative
    void onFirstAudioDataSent(long elapsed);

    /**
     * send first video packet callback
     * @param elapsed elapsed time
     */
    @Keep
    @CalledByNative
    void onFirstVideoDataSent(long elapsed);

    /**
     * room connection status changed callback
     * @param status current status
     */
    @Keep
    @CalledByNative
    void onConnectUpdate(int status);

    /**
     * 截图回调
     * @param uid 要截图的用户uid
     * @param bitmap 返回的图片位图信息
     */
    void onTakeSnapShot(long uid, Bitmap bitmap);

    /**
     * 混流任务的状态发生改变时的通知
     * @param taskID 任务id
     */
    @Keep
    @CalledByNative
    void onAudioMixTaskStateChanged(long taskID, int task_status);

    /**
     * 混流任务播放时间戳更新
     * @param taskID 任务id
     * @param timestamp 任务当前的播放时间戳
     */
    @Keep
    @CalledByNative
    void onTimestampUpdate(long taskID, long timestamp);

    /**
     * record audio level stats
     * @return total audio level
     */
    @Keep
    @CalledByNative
    int onRecordingAudioLevelStats(int level);

    /**
     * playout audio level stats
     * @param array remote audio stats
     * @param size array size
     * @param volume total audio level
     * @return total audio level
     */
    @Keep
    @CalledByNative
    int onPlayoutAudioLevelStats(RTCAudioLevelInfo[] array, int size, int volume);

}
