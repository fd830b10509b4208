/*
 * Holds the receive statistics of one remote video stream: the user, the video type, size, frame
 * rate, byte rate, loss, freeze figures and codec name. Native code fills an instance through the
 * setters, and Java reads it through the getters. obtain takes a softly referenced object from a
 * static queue of at most two, or makes a new one, and then resets it. recycle puts it back while
 * there is room, and both calls lock on mPoolSync. After recycle the caller should stop using the
 * object, as a later obtain may reset and reuse it.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

@Keep
public class RTCEngineVideoRecvStats {
    /**
     * At most two objects are kept. A recycle call that finds the queue full drops the object, and
     * an obtain that finds it empty allocates a new one.
     */
    private static final int MAX_CACHE_SIZE = 2;
    private static Queue<SoftReference<RTCEngineVideoRecvStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    private static final Object mPoolSync = new Object();

    /**
     * 用户ID
     * User id
     */
    private long userID;

    private int videoType;
    /**
     * 视频编码大小
     */
    private int bytesRecvPerSec;
    /**
     * 视频接收丢包率
     */
    private int packetsLostRate;

    /**
     * 接收的视频宽
     */
    private int width;
    /**
     * 接收的视频高
     */
    private int height;
    /**
     * 帧率
     */
    private int framerate;

    /**
     * 当前用户视频卡顿时间
     * Freeze time of the current user video
     */
    private long totalFrozenTime;

    /**
     * 当前用户视频卡顿率
     * current user video frozen rate
     */
    private int frozenRate;

    /**
     * 解码的视频编码类型
     * Video codec type
     */
    private String codecName;

    /**
     * 获取对象，带对象复用，目的是为了防止GC
     */
    @Keep
    @CalledByNative
    public static RTCEngineVideoRecvStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineVideoRecvStats stats = null;
            if (mPool.size() > 0) {
                // The size check makes poll non-null, but the soft reference may already be
                // cleared. A null from get leads to a new instance below.
                stats = mPool.poll().get();
            }
            if (stats == null) {
                stats = new RTCEngineVideoRecvStats();
            }
            // Applied to reused and new objects alike, so the caller starts from zeroed counters
            // and an empty codec name.
            stats.reset();
            return stats;
        }
    }

    /**
     * Private, so that instances are created only by obtain.
     */
    private RTCEngineVideoRecvStats() {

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
                // Reset is left to obtain, so a queued object keeps its old values until it is
                // handed out again. Nothing stops the same object being queued twice.
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    private void reset() {
        userID = 0;
        bytesRecvPerSec = 0;
        packetsLostRate = 0;
        width = 0;
        height = 0;
        framerate = 0;
        totalFrozenTime = 0;
        frozenRate = 0;
        videoType = 0;
        // Set to an empty string rather than null, so after obtain getCodecName returns a non-null
        // value even if setCodecName is never called.
        codecName = "";
    }

    @Override
    public String toString() {
        return "RTCEngineVideoRecvStats{" +
                "userID=" + userID +
                ", bytesRecvPerSec=" + bytesRecvPerSec +
                ", packetsLostRate=" + packetsLostRate +
                ", width=" + width +
                ", height=" + height +
                ", framerate=" + framerate +
                ", totalFrozenTime=" + totalFrozenTime +
                ", frozenRate=" + frozenRate +
                ", videoType=" + videoType +
                ", codecName='" + codecName + '\'' +
                '}';
    }

    @Keep
    @CalledByNative
    public void setUserID(long userID) {
        this.userID = userID;
    }

    @Keep
    @CalledByNative
    public void setWidth(int width) {
        this.width = width;
    }

    @Keep
    @CalledByNative
    public void setHeight(int height) {
        this.height = height;
    }

    @Keep
    @CalledByNative
    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    @Keep
    @CalledByNative
    public void setBytesRecvPerSec(int bytesRecvPerSec) {
        this.bytesRecvPerSec = bytesRecvPerSec;
    }

    @Keep
    @CalledByNative
    public void setPacketsLostRate(int packetsLostRate) {
        this.packetsLostRate = packetsLostRate;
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

    @Keep
    @CalledByNative
    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    @Keep
    @CalledByNative
    public void setCodecName(String codecName) {
        // Stores the reference as given, with no null check. If null is passed, getCodecName
        // returns null and toString shows it as 'null' inside the quotes.
        this.codecName = codecName;
    }


    public long getUserID() {
        return userID;
    }

    public int getVideoType() {
        return videoType;
    }

    /**
     * Width and height read zero after obtain until native code sets them. No aspect or size check
     * links the two.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFramerate() {
        return framerate;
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

    public String getCodecName() {
        return codecName;
    }
}
