/*
 * Carries the statistics of a whole channel: call duration, byte totals, bitrates, round-trip
 * times, packet loss and jitter, each for audio and video and for sending and receiving. Native
 * code writes the values through the setters, and Java reads them through the getters. Instances
 * are pooled: obtain reuses a softly referenced object from a static queue of at most two, or
 * builds a new one, and then zeros every field. recycle returns an object to the queue while there
 * is room. Both pool calls synchronize on mPoolSync. An instance belongs to its caller from obtain
 * until recycle, and it must not be used after recycle.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Has twenty-five fields. The seven byte totals, the call duration, both round-trip values and the
 * received audio loss total are long, and the rest are int. Each field has one setter, one getter,
 * one line in reset and one part in toString, so a new field needs all four.
 */
public class RTCEngineChannelStats {
    /**
     * Example: after recycle on X, Y and Z with the pool empty, X and Y are queued and Z is
     * dropped. Two obtain calls then return X and then Y, and a third builds a new object.
     */
    private static final int MAX_CACHE_SIZE = 2;
    /**
     * Entries are soft references, so the collector can empty a slot at any time without the queue
     * shrinking. obtain handles this by treating a cleared slot as a miss.
     */
    private static Queue<SoftReference<RTCEngineChannelStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    private static final Object mPoolSync = new Object();
    /**
     * 通话时长
     * Total call duration
     */
    private long totalDuration;

    /**
     * 发送字节数
     * Total bytes sent
     */
    private long txBytes;

    /**
     * 音频发送字节数
     * Total audio bytes sent
     */
    private long txAudioBytes;

    /**
     * 视频发送字节数
     * Total video bytes send
     */
    private long txVideoBytes;

    /**
     * 接收字节数
     * Receive the total number of bytes
     */
    private long rxBytes;

    /**
     * 音频接收字节数
     * Bytes received total audio
     */
    private long rxAudioBytes;

    /**
     * 视频接收字节数
     * Bytes received total video
     */
    private long rxVideoBytes;

    /**
     * 音频 Rx bitrate (Kbps).
     */
    private int rxAudioKBitRate;

    /**
     * 视频 Rx bitrate (Kbps).
     */
    private int rxVideoKBitRate;

    /**
     * Audio Tx bitrate (Kbps).
     */
    private int txAudioKBitRate;

    /**
     * Video Tx bitrate (Kbps).
     */
    private int txVideoKBitRate;

    /**
     * 上行网络质量时延
     */
    private long upRtt;


    /**
     * 下行网络质量时延
     */
    private long downRtt;

    /**
     * 音频接收丢包率
     */
    private int rxAudioPacketLossRate;

    /**
     * 视频接收丢包率。
     */
    private int rxVideoPacketLossRate;

    /**
     * 音频接收包总丢包次数
     */
    private long rxAudioPacketLossSum;

    /**
     * 视频接收包总丢包次数
     */
    private int rxVideoPacketLossSum;

    /**
     * 音频接收 jitter
     */
    private int rxAudioJitter;

    /**
     * 视频接收 jitter
     */
    private int rxVideoJitter;

    /**
     * 视频发送丢包率。
     */
    private int txVideoPacketLossRate;

    /**
     * 音频发送丢包率。
     */
    private int txAudioPacketLossRate;

    /**
     * 视频发送包总丢包次数
     */
    private int txVideoPacketLossSum;

    /**
     * 音频发送包总丢包次数
     */
    private int txAudioPacketLossSum;

    /**
     * 视频发送 jitter
     */
    private int txVideoJitter;

    /**
     * 音频发送 jitter
     */
    private int txAudioJitter;


    /**
     * 获取对象，带对象复用，目的是为了防止GC
     * Get a recyclable object
     */
    @Keep
    @CalledByNative
    public static RTCEngineChannelStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineChannelStats stats = null;
            if (mPool.size() > 0) {
                // poll is guarded by the size check under the same lock. get yields null when the
                // referent was collected, and that null is replaced by a fresh instance on the
                // next lines.
                stats = mPool.poll().get();
            }
            if (stats == null) {
                stats = new RTCEngineChannelStats();
            }
            // Reset runs on every path. A recycled object therefore returns with all counters at
            // zero rather than with the previous report's values.
            stats.reset();
            return stats;
        }
    }

    /**
     * Private, so that objects are only created through obtain.
     */
    private RTCEngineChannelStats() {
    }

    /**
     * 回收对象
     * recycling objects
     */
    @Keep
    @CalledByNative
    public void recycle() {
        synchronized (mPoolSync) {
            if (mPool.size() < MAX_CACHE_SIZE) {
                // Only stores a reference and neither clears nor deduplicates. Calling recycle
                // twice on one object would queue it twice, so each instance is to be recycled
                // exactly once by its owner.
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    private void reset() {
        // Zeros all twenty-five fields in declaration order. A field missing from this list would
        // keep a stale value from the object's earlier use.
        totalDuration = 0;
        txBytes = 0;
        txAudioBytes = 0;
        txVideoBytes = 0;
        rxBytes = 0;
        rxAudioBytes = 0;
        rxVideoBytes = 0;
        rxAudioKBitRate = 0;
        rxVideoKBitRate = 0;
        txAudioKBitRate = 0;
        txVideoKBitRate = 0;
        upRtt = 0;
        downRtt = 0;
        rxAudioPacketLossRate = 0;
        rxVideoPacketLossRate = 0;
        rxAudioPacketLossSum = 0;
        rxVideoPacketLossSum = 0;
        rxAudioJitter = 0;
        rxVideoJitter = 0;
        txVideoPacketLossRate = 0;
        txAudioPacketLossRate = 0;
        txVideoPacketLossSum = 0;
        txAudioPacketLossSum = 0;
        txVideoJitter = 0;
        txAudioJitter = 0;
    }

    /**
     * Each setter only stores its argument. None checks sign or range, so whatever native code
     * passes, negatives included, comes back unchanged from the getter.
     */
    @Keep
    @CalledByNative
    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    @Keep
    @CalledByNative
    public void setTxBytes(long txBytes) {
        // Stored as given. The class never compares it with txAudioBytes plus txVideoBytes, and
        // the same holds for rxBytes against its audio and video parts.
        this.txBytes = txBytes;
    }

    @Keep
    @CalledByNative
    public void setTxAudioBytes(long txAudioBytes) {
        this.txAudioBytes = txAudioBytes;
    }

    @Keep
    @CalledByNative
    public void setTxVideoBytes(long txVideoBytes) {
        this.txVideoBytes = txVideoBytes;
    }

    @Keep
    @CalledByNative
    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    @Keep
    @CalledByNative
    public void setRxAudioBytes(long rxAudioBytes) {
        this.rxAudioBytes = rxAudioBytes;
    }

    @Keep
    @CalledByNative
    public void setRxVideoBytes(long rxVideoBytes) {
        this.rxVideoBytes = rxVideoBytes;
    }

    @Keep
    @CalledByNative
    public void setRxAudioKBitRate(int rxAudioKBitRate) {
        this.rxAudioKBitRate = rxAudioKBitRate;
    }

    @Keep
    @CalledByNative
    public void setRxVideoKBitRate(int rxVideoKBitRate) {
        this.rxVideoKBitRate = rxVideoKBitRate;
    }

    @Keep
    @CalledByNative
    public void setTxAudioKBitRate(int txAudioKBitRate) {
        this.txAudioKBitRate = txAudioKBitRate;
    }

    @Keep
    @CalledByNative
    public void setTxVideoKBitRate(int txVideoKBitRate) {
        this.txVideoKBitRate = txVideoKBitRate;
    }

    @Keep
    @CalledByNative
    public void setUpRtt(long upRtt) {
        this.upRtt = upRtt;
    }

    @Keep
    @CalledByNative
    public void setRxAudioPacketLossRate(int rxAudioPacketLossRate) {
        this.rxAudioPacketLossRate = rxAudioPacketLossRate;
    }

    @Keep
    @CalledByNative
    public void setRxVideoPacketLossRate(int rxVideoPacketLossRate) {
        this.rxVideoPacketLossRate = rxVideoPacketLossRate;
    }

    @Keep
    @CalledByNative
    public void setRxAudioPacketLossSum(long rxAudioPacketLossSum) {
        // Takes a long, unlike the other three packet-loss totals, which are int. Any code
        // converting these values has to keep that width.
        this.rxAudioPacketLossSum = rxAudioPacketLossSum;
    }

    @Keep
    @CalledByNative
    public void setRxVideoPacketLossSum(int rxVideoPacketLossSum) {
        this.rxVideoPacketLossSum = rxVideoPacketLossSum;
    }

    @Keep
    @CalledByNative
    public void setRxAudioJitter(int rxAudioJitter) {
        this.rxAudioJitter = rxAudioJitter;
    }

    @Keep
    @CalledByNative
    public void setRxVideoJitter(int rxVideoJitter) {
        this.rxVideoJitter = rxVideoJitter;
    }

    /**
     * Declared beside setUpRtt in the fields but set from here. Order does not matter, because
     * every setter writes only its own field.
     */
    @Keep
    @CalledByNative
    public void setDownRtt(long downRtt) {
        this.downRtt = downRtt;
    }

    @Keep
    @CalledByNative
    public void setTxVideoPacketLossRate(int txVideoPacketLossRate) {
        this.txVideoPacketLossRate = txVideoPacketLossRate;
    }

    @Keep
    @CalledByNative
    public void setTxVideoPacketLossSum(int txVideoPacketLossSum) {
        this.txVideoPacketLossSum = txVideoPacketLossSum;
    }

    @Keep
    @CalledByNative
    public void setTxVideoJitter(int txVideoJitter) {
        this.txVideoJitter = txVideoJitter;
    }

    @Keep
    @CalledByNative
    public void setTxAudioPacketLossRate(int txAudioPacketLossRate) {
        this.txAudioPacketLossRate = txAudioPacketLossRate;
    }

    @Keep
    @CalledByNative
    public void setTxAudioPacketLossSum(int txAudioPacketLossSum) {
        this.txAudioPacketLossSum = txAudioPacketLossSum;
    }

    @Keep
    @CalledByNative
    public void setTxAudioJitter(int txAudioJitter) {
        this.txAudioJitter = txAudioJitter;
    }

    /**
     * Each getter returns the last stored value, or zero if its setter was not called since the
     * last obtain.
     */
    public long getTotalDuration() {
        return totalDuration;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public long getTxAudioBytes() {
        return txAudioBytes;
    }

    public long getTxVideoBytes() {
        return txVideoBytes;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public long getRxAudioBytes() {
        return rxAudioBytes;
    }

    public long getRxVideoBytes() {
        return rxVideoBytes;
    }

    public int getRxAudioKBitRate() {
        return rxAudioKBitRate;
    }

    public int getRxVideoKBitRate() {
        return rxVideoKBitRate;
    }

    public int getTxAudioKBitRate() {
        return txAudioKBitRate;
    }

    public int getTxVideoKBitRate() {
        return txVideoKBitRate;
    }

    public long getUpRtt() {
        return upRtt;
    }

    public long getDownRtt() {
        return downRtt;
    }

    public int getRxAudioPacketLossRate() {
        return rxAudioPacketLossRate;
    }

    public int getRxVideoPacketLossRate() {
        return rxVideoPacketLossRate;
    }

    public long getRxAudioPacketLossSum() {
        return rxAudioPacketLossSum;
    }

    public int getRxVideoPacketLossSum() {
        return rxVideoPacketLossSum;
    }

    public int getRxAudioJitter() {
        return rxAudioJitter;
    }

    public int getRxVideoJitter() {
        return rxVideoJitter;
    }

    public int getTxVideoPacketLossRate() {
        return txVideoPacketLossRate;
    }

    public int getTxVideoPacketLossSum() {
        return txVideoPacketLossSum;
    }

    public int getTxVideoJitter() {
        return txVideoJitter;
    }

    public int getTxAudioPacketLossRate() {
        return txAudioPacketLossRate;
    }

    public int getTxAudioPacketLossSum() {
        return txAudioPacketLossSum;
    }

    public int getTxAudioJitter() {
        return txAudioJitter;
    }

    @Override
    public String toString() {
        // Lists all twenty-five fields in the same order as reset and the field declarations,
        // which is not the order of the setters.
        return "RTCEngineChannelStats{" +
                "totalDuration=" + totalDuration +
                ", txBytes=" + txBytes +
                ", txAudioBytes=" + txAudioBytes +
                ", txVideoBytes=" + txVideoBytes +
                ", rxBytes=" + rxBytes +
                ", rxAudioBytes=" + rxAudioBytes +
                ", rxVideoBytes=" + rxVideoBytes +
                ", rxAudioKBitRate=" + rxAudioKBitRate +
                ", rxVideoKBitRate=" + rxVideoKBitRate +
                ", txAudioKBitRate=" + txAudioKBitRate +
                ", txVideoKBitRate=" + txVideoKBitRate +
                ", upRtt=" + upRtt +
                ", downRtt=" + downRtt +
                ", rxAudioPacketLossRate=" + rxAudioPacketLossRate +
                ", rxVideoPacketLossRate=" + rxVideoPacketLossRate +
                ", rxAudioPacketLossSum=" + rxAudioPacketLossSum +
                ", rxVideoPacketLossSum=" + rxVideoPacketLossSum +
                ", rxAudioJitter=" + rxAudioJitter +
                ", rxVideoJitter=" + rxVideoJitter +
                ", txVideoPacketLossRate=" + txVideoPacketLossRate +
                ", txAudioPacketLossRate=" + txAudioPacketLossRate +
                ", txVideoPacketLossSum=" + txVideoPacketLossSum +
                ", txAudioPacketLossSum=" + txAudioPacketLossSum +
                ", txVideoJitter=" + txVideoJitter +
                ", txAudioJitter=" + txAudioJitter +
                '}';
    }
}
