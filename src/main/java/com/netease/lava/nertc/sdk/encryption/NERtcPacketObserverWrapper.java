/*
 * Adapts LiteSDKPacketObserver onto NERtcPacketObserver. Each LiteSDKMediaPacket is passed
 * directly where an NERtcPacket is expected, so it must be assignable to that type. Every method
 * returns false without calling anything when no observer was supplied.
 */
package com.netease.lava.nertc.sdk.encryption;

import com.netease.yunxin.lite.model.LiteSDKMediaPacket;
import com.netease.yunxin.lite.model.LiteSDKPacketObserver;

public class NERtcPacketObserverWrapper implements LiteSDKPacketObserver {

    private final NERtcPacketObserver observer;

    public NERtcPacketObserverWrapper(NERtcPacketObserver observer) {
        this.observer = observer;
    }

    @Override
    public boolean OnSendAudioPacket(LiteSDKMediaPacket mediaPacket) {
        // The && short-circuits, so a null observer yields false and the packet goes to no
        // callback.
        return observer != null && observer.onSendAudioPacket(mediaPacket);
    }

    @Override
    public boolean OnSendVideoPacket(LiteSDKMediaPacket mediaPacket) {
        return observer != null && observer.onSendVideoPacket(mediaPacket);
    }

    @Override
    public boolean OnReceiveAudioPacket(LiteSDKMediaPacket mediaPacket) {
        return observer != null && observer.onReceiveAudioPacket(mediaPacket);
    }

    @Override
    public boolean OnReceiveVideoPacket(LiteSDKMediaPacket mediaPacket) {
        return observer != null && observer.onReceiveVideoPacket(mediaPacket);
    }
}
