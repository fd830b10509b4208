/*
 * Declares the statistics callbacks for video and audio send and receive quality, audio devices,
 * channel, system, per-user network, send bandwidth estimation and audio levels. Every method
 * returns an int to the caller, and each callback taking an array also takes an explicit length.
 */
package com.netease.lava.api;

import com.netease.lava.api.model.RTCAudioLevelInfo;
import com.netease.lava.api.model.stats.RTCEngineAudioDeviceStats;
import com.netease.lava.api.model.stats.RTCEngineAudioRecvStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendStats;
import com.netease.lava.api.model.stats.RTCEngineChannelStats;
import com.netease.lava.api.model.stats.RTCEngineSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineSystemStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendStats;
import com.netease.lava.api.model.stats.RTCNetworkStatus;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public interface ILavaRTCStatsObserver {

    /* 以下回调事件内均已包含obj的序列化字符串的时间和eventId字段 */

    /**
     * 视频上行质量回调
     *
     * @return 0 表示不打印
     */
    @Keep
    @CalledByNative
    int onVideoSendStats(RTCEngineVideoSendStats obj);
    /**
     * 视频下行质量回调
     *
     * @return 0 表示不打印
     */
    @Keep
    @CalledByNative
    int onVideoRecvStats(RTCEngineVideoRecvStats obj);
    /**
     * 音频上行质量回调
     *
     * @return 0 表示不打印
     */
    @Keep
    @CalledByNative
    int onAudioSendStats(RTCEngineAudioSendStats obj);
    /**
     * 音频下行质量回调
     *
     * @return 0 表示不打印
     */
    @Keep
    @CalledByNative
    int onAudioRecvStats(RTCEngineAudioRecvStats obj);
    /**
     * 采集播放质量回调
     *
     * @return 0 表示不打印
     */
    @Keep
    @CalledByNative
    int onAudioDeviceStats(RTCEngineAudioDeviceStats obj);

    /**
     * 通道信情报回调
     *
     * @return 0 表示不打印
     */
    @Keep
    @CalledByNative
    int onChannelStats(RTCEngineChannelStats obj);
    /**
     * 系统状态回调
     *
     * @return 0 表示不打印
     */
    @Keep
    @CalledByNative
    int onSystemStats(RTCEngineSystemStats obj);
    /**
     * 网络状态回调
     *
     * @return 0 表示不打印
     */
    @Keep
    @CalledByNative
    int onUserNetworkStats(RTCNetworkStatus[] obj, int len);
    /**
     * 在线状态回调接口
     *
     * @return 0 表示不打印
     */
    @Keep
    @CalledByNative
    int onStatsChanged(long logId, String iceMessage, String stats, int cnt);

    /**
     * Like the callbacks above it returns an int, and it receives one RTCEngineSendBweStats object
     * rather than an array.
     */
    @Keep
    @CalledByNative
    int onSendBweStats(RTCEngineSendBweStats stats);

    /**
     * Takes two scalars instead of a stats object: a total volume and the
     * isExternalVolumeIndication flag.
     */
    @Keep
    @CalledByNative
    int onRecordingAudioLevelStats(int totalVolume, boolean isExternalVolumeIndication);

    /**
     * Uses the same array-plus-length form as onUserNetworkStats, with an extra totalVolume after
     * len.
     */
    @Keep
    @CalledByNative
    int onPlayoutAudioLevelStats(RTCAudioLevelInfo[] obj, int len, int totalVolume);
}
