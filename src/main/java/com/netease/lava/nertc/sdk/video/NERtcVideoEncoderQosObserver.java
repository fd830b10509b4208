package com.netease.lava.nertc.sdk.video;

/**
 * 外部视频编码的 QoS 事件观测器。
 */
public interface NERtcVideoEncoderQosObserver {
    /** 请求发送关键帧 */
    void onRequestSendKeyFrame(NERtcVideoStreamType videoStreamType);

    /** 目标码率更新，单位 bps */
    void onBitrateUpdated(int bitrateBps, NERtcVideoStreamType videoStreamType);

    /** 编码格式更新 */
    void onVideoCodecUpdated(NERtcVideoCodecType videoCodecType, NERtcVideoStreamType videoStreamType);
}
