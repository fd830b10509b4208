/*
 * Holds the receive statistics of one remote audio stream. Native code fills them in through the
 * setters, and Java reads them back through the getters. Instances come only from obtain, which
 * reuses recycled objects held through soft references, and go back through recycle. Both share
 * one static queue guarded by mPoolSync. The caller takes an instance from obtain, sets its fields
 * and reads them, then calls recycle once it stops reading, because a later obtain may reset that
 * same object and hand it out again.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

@Keep
public class RTCEngineAudioRecvStats {
    /**
     * Caps the pool. With two instances already queued, a third recycle call drops its object and
     * leaves it to the garbage collector.
     */
    private static final int MAX_CACHE_SIZE = 2;
    /**
     * Soft references let the collector reclaim pooled objects under memory pressure. ArrayDeque
     * is not thread-safe, so every use of mPool goes through mPoolSync.
     */
    private static Queue<SoftReference<RTCEngineAudioRecvStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    private static final Object mPoolSync = new Object();

    /**
     * 用户ID
     * User id
     */
    private long userID; // 用户ID
    /**
     * Stored, reset and returned like the other fields, but toString leaves it out.
     */
    private int audioType;
    /**
     * 解码数据大小
     */
    private int bytesRecvPerSec;
    /**
     * 音频接收丢包率
     * Packet-loss rate
     */
    private int packetsLostRate;

    private int outputLevel; // 远端音量
    private long totalFrozenTime;

    /**
     * 卡顿率
     * Frozen rate
     */
    private int frozenRate;

    /**
     * 获取对象，带对象复用，目的是为了防止GC
     * Get the object, with object reuse, the purpose is to prevent GC
     */
    @Keep
    @CalledByNative
    public static RTCEngineAudioRecvStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineAudioRecvStats stats = null;
            if (mPool.size() > 0) {
                // poll cannot return null here because the size was checked under the same lock.
                // get can still return null if the collector cleared the reference, and that case
                // falls through to the new instance below.
                stats = mPool.poll().get();
            }
            if (stats == null) {
                stats = new RTCEngineAudioRecvStats();
            }
            // Zeros any values left from the object's previous use, so a reused instance reads the
            // same as a new one until its setters run.
            stats.reset();
            return stats;
        }
    }

    /**
     * 回收对象
     * recycling objects
     */
    @Keep
    @CalledByNative
    public void recycle() {
        synchronized (mPoolSync) {
            // Only enqueues. Fields are cleared later in obtain, and nothing checks whether this
            // instance is already queued, so each instance should be recycled once.
            if (mPool.size() < MAX_CACHE_SIZE) {
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    private RTCEngineAudioRecvStats() {

    }

    private void reset() {
        userID = 0;
        audioType = 0;
        bytesRecvPerSec = 0;
        packetsLostRate = 0;
        outputLevel = 0;
        totalFrozenTime = 0;
        frozenRate = 0;
    }


    @Override
    public String toString() {
        return "RTCEngineAudioRecvStats{" +
                "userID=" + userID +
                ", bytesRecvPerSec=" + bytesRecvPerSec +
                ", packetsLostRate=" + packetsLostRate +
                ", outputLevel=" + outputLevel +
                ", totalFrozenTime=" + totalFrozenTime +
                ", frozenRate=" + frozenRate +
                '}';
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
    public void setPacketsLostRate(int packetsLostRate) {
        this.packetsLostRate = packetsLostRate;
    }

    @Keep
    @CalledByNative
    public void setOutputLevel(int outputLevel) {
        this.outputLevel = outputLevel;
    }

    @Keep
    @CalledByNative
    public void setBytesRecvPerSec(int bytesRecvPerSec) {
        this.bytesRecvPerSec = bytesRecvPerSec;
    }

    @Keep
    @CalledByNative
    public void setTotalFrozenTime(long totalFrozenTime) {
        this.totalFrozenTime = totalFrozenTime;
    }

    @Keep
    @CalledByNative
    public void setFrozenRate(int frozenRate) {
        this.frozenRate = frozenRate;
    }


    public long getUserID() {
        return userID;
    }

    public int getAudioType() {
        return audioType;
    }

    public int getOutputLevel() {
        return outputLevel;
    }

    public int getBytesRecvPerSec() {
        return bytesRecvPerSec;
    }

    public int getPacketsLostRate() {
        return packetsLostRate;
    }

    public long getTotalFrozenTime() {
        return totalFrozenTime;
    }

    public int getFrozenRate() {
        return frozenRate;
    }
}
