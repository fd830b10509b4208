/*
 * Per-packet callbacks for audio and video as packets are sent or received, each returning a
 * boolean.
 */
package com.netease.lava.nertc.sdk.encryption;

/**
 * 音视频数据包发送\接收回调
 */
public interface NERtcPacketObserver {

    boolean onSendAudioPacket(NERtcPacket packet);

    boolean onSendVideoPacket(NERtcPacket packet);

    boolean onReceiveAudioPacket(NERtcPacket packet);

    boolean onReceiveVideoPacket(NERtcPacket packet);

}
