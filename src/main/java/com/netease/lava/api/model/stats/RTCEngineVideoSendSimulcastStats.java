/*
 * Holds one simulcast layer's send figures (level, target encode bitrate, send frame rate, actual
 * send rate), which native code fills through the setters and Java reads through the getters.
 * Instances come from obtain() and go back through recycle() into a static pool of at most two
 * soft references. All instances share that pool under one lock. Because obtain() resets every
 * field, values from a recycled instance never carry over into the next report.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

@Keep
public class RTCEngineVideoSendSimulcastStats {
    public static final int kSimulcastHighStream  = 0;
    public static final int kSimulcastLowerStream = 2;
    public static final int kSimulcastUnKnow      = 100;

    /**
     * Pool limit shared by every thread; the queue holds soft references so the garbage collector
     * can still reclaim idle pooled instances under memory pressure.
     */
    private static final int MAX_CACHE_SIZE = 2;
    private static Queue<SoftReference<RTCEngineVideoSendSimulcastStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    private static final Object mPoolSync = new Object();

    /**
     * Takes at most one pooled entry per call. Example: with two pooled entries where the first
     * was already cleared by the collector, the cleared entry is discarded, a fresh instance is
     * built, and the second entry stays pooled.
     */
    @Keep
    @CalledByNative
    public static RTCEngineVideoSendSimulcastStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineVideoSendSimulcastStats info = null;
            if (mPool.size() > 0) {
                SoftReference<RTCEngineVideoSendSimulcastStats> ref = mPool.poll();
                // get() returns null once the collector has cleared the reference, which the null
                // check below covers.
                info = ref.get();
            }
            if (info == null) {
                info = new RTCEngineVideoSendSimulcastStats();
            }
            info.reset();
            return info;
        }
    }

    private RTCEngineVideoSendSimulcastStats() {
    }

    /**
     * Once recycled, the caller must not keep using this object, because a later obtain() may hand
     * it out again. When two entries are already pooled, this instance is simply not kept and is
     * left to the collector.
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

    private void reset() {
        level = 0;
        layerTargetEncodeBitrate = 0;
        layerSendFPS = 0;
        layerRelKbps = 0;
    }

    //分层流类型
    private int level;
    //分层目标码率
    private int layerTargetEncodeBitrate;
    //分层发送帧率
    private int layerSendFPS;
    //分层实际发送码率
    private int layerRelKbps;

    @Keep
    @CalledByNative
    public void setLevel(int level) {
        this.level = level;
    }

    @Keep
    @CalledByNative
    public void setLayerTargetEncodeBitrate(int layerTargetEncodeBitrate) {
        this.layerTargetEncodeBitrate = layerTargetEncodeBitrate;
    }

    @Keep
    @CalledByNative
    public void setLayerSendFPS(int layerSendFPS) {
        this.layerSendFPS = layerSendFPS;
    }

    @Keep
    @CalledByNative
    public void setLayerRelKbps(int layerRelKbps) {
        this.layerRelKbps = layerRelKbps;
    }

    public int getLevel() {
        return level;
    }

    public int getLayerTargetEncodeBitrate() {
        return layerTargetEncodeBitrate;
    }

    public int getLayerSendFPS() {
        return layerSendFPS;
    }

    public int getLayerRelKbps() {
        return layerRelKbps;
    }
}
