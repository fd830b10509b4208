/*
 * Collects the per-stream video send statistics for one user and video source: resolution, byte
 * and bit rates, QoS subscription values, capture frame rate, codec name and a list of per-layer
 * simulcast stats. Native code fills these through the setters, and Java callers read them through
 * the getters and toString. Instances come from the same kind of pool as the layer stats: obtain()
 * takes a soft-referenced entry or builds a new one and always resets it, while recycle() returns
 * the instance if fewer than two are pooled. All pool access goes through one lock object.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

@Keep
public class RTCEngineVideoSendStats {
    private static final int MAX_CACHE_SIZE = 2;
    private static Queue<SoftReference<RTCEngineVideoSendStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    private static final Object mPoolSync = new Object();

    /**
     * Every returned instance is reset, so the strings are empty rather than null and the layer
     * list is empty until native code sets them.
     */
    @Keep
    @CalledByNative
    public static RTCEngineVideoSendStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineVideoSendStats info = null;
            if (mPool.size() > 0) {
                SoftReference<RTCEngineVideoSendStats> ref = mPool.poll();
                info = ref.get();
            }
            if (info == null) {
                info = new RTCEngineVideoSendStats();
            }
            info.reset();
            return info;
        }
    }

    private RTCEngineVideoSendStats() {
    }

    /**
     * Only this object goes back to the pool. The layer objects held in its list are not recycled
     * here, and they stay referenced until the next reset clears the list.
     */
    @Keep
    @CalledByNative
    public void recycle() {
        synchronized (mPoolSync) {
            if (mPool.size() < MAX_CACHE_SIZE) {
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    /**
     * Runs on every obtain(), including for brand-new instances, so a fresh object and a reused
     * one start from the same defaults.
     */
    private void reset() {
        userID = 0L;
        sourceID = "";
        bytesSentPerSec = 0;
        width = 0;
        height = 0;
        // The list object is created once per instance and never reassigned, so it is emptied in
        // place and reused across pool cycles.
        simulcastStats.clear();
        qualityTypeSubed = 0;
        maxBitrateQos = 0;
        captureFrameRate = 0;
        videoType = 0;
        txBps = 0;
        codecName = "";
    }

    //用户ID
    private long userID;
    //视频源
    private String sourceID;
    //每秒发送字节数
    private int bytesSentPerSec;
    //视频宽
    private int width;
    //视频高
    private int height;
    // 分层信息
    private List<RTCEngineVideoSendSimulcastStats> simulcastStats = new ArrayList<>();

    // qos订阅分辨率
    private int qualityTypeSubed;
    // qos订阅码率
    private int maxBitrateQos;
    // 采集帧率
    private int captureFrameRate;
    //视频类型
    private int videoType;
    //视频发送码率
    private int txBps;
    //视频编码器名称
    private String codecName;


    @Keep
    @CalledByNative
    public void setUserID(long userID) {
        this.userID = userID;
    }

    @Keep
    @CalledByNative
    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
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

    /**
     * Replaces the contents of the owned list instead of keeping the caller's list. Later changes
     * to the argument list therefore do not show here, although the layer objects themselves are
     * shared. A null argument makes addAll throw after the old entries are already gone.
     */
    @Keep
    @CalledByNative
    public void setSimulcastStats(List<RTCEngineVideoSendSimulcastStats> simulcastStats) {
        this.simulcastStats.clear();
        this.simulcastStats.addAll(simulcastStats);
    }

    @Keep
    @CalledByNative
    public void setBytesSentPerSec(int bytesSentPerSec) {
        this.bytesSentPerSec = bytesSentPerSec;
    }

    @Keep
    @CalledByNative
    public void setQualityTypeSubed(int qualityTypeSubed) {
        this.qualityTypeSubed = qualityTypeSubed;
    }

    @Keep
    @CalledByNative
    public void setMaxBitrateQos(int maxBitrateQos) {
        this.maxBitrateQos = maxBitrateQos;
    }

    @Keep
    @CalledByNative
    public void setCaptureFrameRate(int captureFrameRate) {
        this.captureFrameRate = captureFrameRate;
    }

    @Keep
    @CalledByNative
    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    @Keep
    @CalledByNative
    public void setTxBps(int txBps) {
        this.txBps = txBps;
    }

    @Keep
    @CalledByNative
    public void setCodecName(String codecName) {
        this.codecName = codecName;
    }

    public long getUserID() {
        return userID;
    }

    public String getSourceID() {
        return sourceID;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBytesSentPerSec() {
        return bytesSentPerSec;
    }

    public int getQualityTypeSubed() {
        return qualityTypeSubed;
    }

    public int getMaxBitrateQos() {
        return maxBitrateQos;
    }

    public int getCaptureFrameRate() {
        return captureFrameRate;
    }

    public int getVideoType() {
        return videoType;
    }

    public int getTxBps() {
        return txBps;
    }

    public String getCodecName() {
        return codecName;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this object's state,
     * and the list is emptied when the instance is next obtained.
     */
    public List<RTCEngineVideoSendSimulcastStats> getSimulcastStats() {
        return simulcastStats;
    }

    /**
     * The layer list is printed through its own toString, which shows each element's default
     * object representation.
     */
    @Override
    public String toString() {
        return "RTCEngineVideoSendStats{" +
                "userID=" + userID +
                ", sourceID='" + sourceID + '\'' +
                ", bytesSentPerSec=" + bytesSentPerSec +
                ", width=" + width +
                ", height=" + height +
                ", simulcastStats=" + simulcastStats +
                ", qualityTypeSubed=" + qualityTypeSubed +
                ", maxBitrateQos=" + maxBitrateQos +
                ", captureFrameRate=" + captureFrameRate +
                ", codecName=" + codecName +
                '}';
    }
}
