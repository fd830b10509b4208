/*
 * Holds the send-side audio statistics reported for one user. The setters marked as called from
 * native code fill them in, and plain getters read them back. obtain hands out either a recycled
 * instance taken from a small static pool of soft references or a new one, and it resets the
 * twelve fields before returning. recycle puts an instance back while the pool has room, and
 * mPoolSync serializes both calls. Whoever obtains an instance owns it until it calls recycle and
 * must not read it afterwards, since the next obtain may clear it and hand it to another caller.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

@Keep
public class RTCEngineAudioSendStats {
    /**
     * Example: recycling A, B and C in a row queues A and B and drops C. The next two obtain calls
     * return A and then B, oldest first, because ArrayDeque.poll takes from the head.
     */
    private static final int MAX_CACHE_SIZE = 2;
    private static Queue<SoftReference<RTCEngineAudioSendStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    /**
     * The single lock for mPool, shared by obtain and recycle. The setters and getters take no
     * lock, so an instance is meant to be used by one owner at a time.
     */
    private static final Object mPoolSync = new Object();
    /**
     * 用户ID
     * User Id
     */
    private long userID;

    /**
     * Carried through its setter, getter and reset, but not printed by toString.
     */
    private int audioType;
    /**
     * 编码数据大小
     */
    private int bytesSentPerSec;

    /**
     * 音频发送丢包数
     */
    private int packetsLost;

    /**
     * 音频发送丢包率
     */
    private int packetsLostRate;

    /**
     * 网络时延
     */
    private long rtt;

    /**
     * 回音消除残余概率
     */
    private float residualEchoLikelihood;

    /**
     * 最近回音消除残余概率最大值
     */
    private float residualEchoLikelihoodRecentMax;

    /**
     * 采集数据累计统计时长
     */
    private float totalDuration;

    /**
     * 采集数据音量
     */
    private float totalLevel;

    /**
     * jitter
     */
    private int jitterMs;

    /**
     * 采集音量
     */
    private int audioCapVolume;

    /**
     * 获取对象，带对象复用，目的是为了防止GC
     * Get a recyclable object
     */
    @Keep
    @CalledByNative
    public static RTCEngineAudioSendStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineAudioSendStats stats = null;
            if (mPool.size() > 0) {
                // The queue was checked to be non-empty under the lock, so poll returns a
                // reference. get returns null if the collector has cleared it, and then a new
                // object is built instead.
                stats = mPool.poll().get();
            }
            if (stats == null) {
                stats = new RTCEngineAudioSendStats();
            }
            // Runs for pooled and new objects alike, so callers get zeroed fields in both cases.
            stats.reset();
            return stats;
        }
    }

    /**
     * Private so that every instance passes through obtain and its reset.
     */
    private RTCEngineAudioSendStats() {

    }

    /**
     * 回收对象
     * recycling objects
     */
    @Keep
    @CalledByNative
    public void recycle() {
        synchronized (mPoolSync) {
            // When the pool is full the instance is simply not kept. Fields are not cleared here
            // but on the next obtain.
            if (mPool.size() < MAX_CACHE_SIZE) {
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    /**
     * Zeros all twelve fields, the float ones as 0f. A field added to the class needs a line here
     * as well, or a reused object would carry its old value into the next report.
     */
    private void reset() {
        userID = 0;
        audioType = 0;
        bytesSentPerSec = 0;
        packetsLost = 0;
        packetsLostRate = 0;
        rtt = 0;
        residualEchoLikelihood = 0f;
        residualEchoLikelihoodRecentMax = 0f;
        totalDuration = 0f;
        totalLevel = 0f;
        jitterMs = 0;
        audioCapVolume = 0;
    }

    @Keep
    @CalledByNative
    public void setUserID(long userID) {
        this.userID = userID;
    }

    @Keep
    @CalledByNative
    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    @Keep
    @CalledByNative
    public void setPacketsLost(int packetsLost) {
        this.packetsLost = packetsLost;
    }

    @Keep
    @CalledByNative
    public void setRtt(long rtt) {
        this.rtt = rtt;
    }

    @Keep
    @CalledByNative
    public void setResidualEchoLikelihood(float residualEchoLikelihood) {
        this.residualEchoLikelihood = residualEchoLikelihood;
    }

    @Keep
    @CalledByNative
    public void setResidualEchoLikelihoodRecentMax(float residualEchoLikelihoodRecentMax) {
        this.residualEchoLikelihoodRecentMax = residualEchoLikelihoodRecentMax;
    }

    @Keep
    @CalledByNative
    public void setBytesSentPerSec(int bytesSentPerSec) {
        this.bytesSentPerSec = bytesSentPerSec;
    }

    @Keep
    @CalledByNative
    public void setPacketsLostRate(int packetsLostRate) {
        this.packetsLostRate = packetsLostRate;
    }

    @Keep
    @CalledByNative
    public void setTotalDuration(float totalDuration) {
        this.totalDuration = totalDuration;
    }

    @Keep
    @CalledByNative
    public void setTotalLevel(float totalLevel) {
        this.totalLevel = totalLevel;
    }

    @Keep
    @CalledByNative
    public void setJitterMs(int jitterMs) {
        this.jitterMs = jitterMs;
    }

    @Keep
    @CalledByNative
    public void setAudioCapVolume(int audioCapVolume) {
        this.audioCapVolume = audioCapVolume;
    }

    public long getUserID() {
        return userID;
    }

    public int getAudioType() {
        return audioType;
    }

    public int getPacketsLost() {
        return packetsLost;
    }

    public long getRtt() {
        return rtt;
    }

    public float getResidualEchoLikelihood() {
        return residualEchoLikelihood;
    }

    public float getResidualEchoLikelihoodRecentMax() {
        return residualEchoLikelihoodRecentMax;
    }

    public int getBytesSentPerSec() {
        return bytesSentPerSec;
    }

    public int getPacketsLostRate() {
        return packetsLostRate;
    }

    public float getTotalDuration() {
        return totalDuration;
    }

    public float getTotalLevel() {
        return totalLevel;
    }

    public int getJitterMs() {
        return jitterMs;
    }

    public int getAudioCapVolume() {
        return audioCapVolume;
    }

    @Override
    public String toString() {
        // Prints every field except audioType, in an order that differs from the declarations.
        return "RTCEngineAudioSendStats{" +
                "userID=" + userID +
                ", bytesSentPerSec=" + bytesSentPerSec +
                ", packetsLost=" + packetsLost +
                ", packetsLostRate=" + packetsLostRate +
                ", rtt=" + rtt +
                ", residualEchoLikelihood=" + residualEchoLikelihood +
                ", residualEchoLikelihoodRecentMax=" + residualEchoLikelihoodRecentMax +
                ", totalDuration=" + totalDuration +
                ", totalLevel=" + totalLevel +
                ", jitterMs=" + jitterMs +
                ", audioCapVolume=" + audioCapVolume +
                '}';
    }
}
