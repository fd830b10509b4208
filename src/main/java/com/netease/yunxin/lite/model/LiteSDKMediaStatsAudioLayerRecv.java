/*
 * Per-layer audio receive statistics that native code fills in, reusing instances from a static
 * pool. Native code calls obtain to take an object, then the private setters to copy in stream
 * type, bitrate, freeze time and rate, loss rate, volume, peer delay and A/V timestamp difference,
 * and finally release to hand it back. On release the pool callback runs clear, so a reused object
 * starts as main stream with every number zero.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.stats.NERtcAudioLayerRecvStats;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKMediaStatsAudioLayerRecv extends NERtcAudioLayerRecvStats {

    /**
     * When an object returns, this callback resets it with clear. When the pool asks for a fresh
     * object, it builds a new instance.
     */
    private static class RTCPoolImpl implements LiteMemoryPool.OnPoolCallback<LiteSDKMediaStatsAudioLayerRecv> {
        
        @Override
        public void onObjectBackToPool(LiteSDKMediaStatsAudioLayerRecv liteSDKMediaStatsAudioLayerRecv) {
            liteSDKMediaStatsAudioLayerRecv.clear();
        }

        @Override
        public LiteSDKMediaStatsAudioLayerRecv onObjectObtain() {
            return new LiteSDKMediaStatsAudioLayerRecv();
        }
    }

    /**
     * The pool is static, so every obtain and release call in the process goes through this one
     * LiteMemoryPool.
     */
    private static final LiteMemoryPool<LiteSDKMediaStatsAudioLayerRecv> mPool = new LiteMemoryPool<>(3, new RTCPoolImpl());

    @CalledByNative
    public static LiteSDKMediaStatsAudioLayerRecv obtain() {
        return mPool.obtain();
    }

    @CalledByNative
    public static void release(LiteSDKMediaStatsAudioLayerRecv info) {
        mPool.release(info);
    }

    @CalledByNative
    private void setLayerType(int layerType) {
        // Only kLiteSDKAudioStreamMain (0) maps to the main type. Any other value, such as sub (1)
        // or unknown (-1), maps to the sub type.
        streamType = layerType == LiteSDKMediaStreamType.kLiteSDKAudioStreamMain ? NERtcAudioStreamType.kNERtcAudioStreamTypeMain : NERtcAudioStreamType.kNERtcAudioStreamTypeSub;
    }

    @CalledByNative
    private void setReceivedBitrate(int kbps) {
        this.kbps = kbps;
    }

    @CalledByNative
    private void setTotalFrozenTime(int totalFrozenTime) {
        this.totalFrozenTime = totalFrozenTime;
    }

    @CalledByNative
    private void setFrozenRate(int frozenRate) {
        this.frozenRate = frozenRate;
    }

    @CalledByNative
    private void setAudioLossRate(int lossRate) {
        this.lossRate = lossRate;
    }

    @CalledByNative
    private void setVolume(int volume) {
        this.volume = volume;
    }

    @CalledByNative
    private void setPeerToPeerDelay(int peerToPeerDelay) {
        this.peerToPeerDelay = peerToPeerDelay;
    }

    @CalledByNative
    private void setAvTimestampDiff(int avTimestampDiff) {
        this.avTimestampDiff = avTimestampDiff;
    }

    /**
     * Must reset every field a setter writes. Otherwise a pooled object would carry the previous
     * stats into its next use.
     */
    private void clear() {
        streamType = NERtcAudioStreamType.kNERtcAudioStreamTypeMain;
        kbps = 0;
        totalFrozenTime = 0;
        frozenRate = 0;
        lossRate = 0;
        volume = 0;
        peerToPeerDelay = 0;
        avTimestampDiff = 0;
    }
}
