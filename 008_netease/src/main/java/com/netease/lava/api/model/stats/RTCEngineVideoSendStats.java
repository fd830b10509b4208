/*
 * Holds per-stream video send statistics that native code fills through setters and Java callers
 * read through getters, with instances reused through a small static pool. Native code calls
 * obtain to get an instance whose fields are reset, then fills it with setters, and later calls
 * recycle to return it to the pool. The pool is shared by every instance, holds at most two soft
 * references, and is guarded by one lock. A recycled object can be handed out again by a later
 * obtain and reset there, so a holder should stop reading it after recycle. The garbage collector
 * may clear pooled soft references under memory pressure, and obtain then builds a fresh object
 * instead.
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

    /**
     * Takes the head of the pool under mPoolSync and unwraps its soft reference. If the pool is
     * empty, or the reference was already cleared so get returns null, a new instance is built.
     * Example: the pool holds one reference whose object was collected, so poll removes it, get
     * yields null, a new object is created and the pool is left empty.
     */
    @Keep
    @CalledByNative
    public static RTCEngineVideoSendStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineVideoSendStats statistics;
            // The size check must come before poll, because poll on an empty ArrayDeque returns
            // null and calling get on it would throw NullPointerException.
            if (mPool.size() > 0) {
                statistics = mPool.poll().get();
            } else {
                statistics = null;
            }
            if (statistics == null) {
                statistics = new RTCEngineVideoSendStats();
            }
            // Runs for pooled and new objects alike. For a new object it also replaces the default
            // null Strings with "", so string getters return "" rather than null until a setter
            // runs.
            statistics.reset();
            return statistics;
        }
    }

    /**
     * Queues a soft reference to this object only while fewer than MAX_CACHE_SIZE entries are
     * waiting. Otherwise the object is simply dropped for normal garbage collection; with two
     * entries queued, a third recycle adds nothing. Fields are not cleared here; that happens on
     * the next obtain.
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
     * Bounds the pool length in recycle and also sizes the ArrayDeque's initial capacity.
     */
    private static final int MAX_CACHE_SIZE = 2;
    /**
     * Static, so one queue serves all instances. Both obtain and recycle touch it only while
     * holding mPoolSync, and any new access to it needs the same lock because ArrayDeque is not
     * thread-safe.
     */
    private static Queue<SoftReference<RTCEngineVideoSendStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    /**
     * Private lock object used only for the pool, so outside code cannot synchronize on it and
     * block obtain or recycle.
     */
    private static final Object mPoolSync = new Object();

    /**
     * Private, so instances come only from obtain, which guarantees each one is reset before use.
     */
    private RTCEngineVideoSendStats() {
    }

    /**
     * Sets the counters to zero, the flags to false and the strings to "". simulcastStats is
     * emptied in place rather than replaced.
     */
    private void reset() {
        userID = 0;
        sourceID = "";
        bytesSent = 0;
        bytesSentPerSec = 0;
        packetsSent = 0;
        packetsLost = 0;
        packetsLostRate = 0;
        capWidth = 0;
        capHeight = 0;
        width = 0;
        height = 0;
        plisReceived = 0;
        rtt = 0;
        // Clearing keeps the same list object, so a list a caller got earlier from
        // getSimulcastStats is emptied along with it.
        simulcastStats.clear();
        averageEncodingTimeMs = 0;
        bandwidthLimitResolution = false;
        cpuLimitResolution = false;
        simulcastLayers = 0;

        jitterMs = 0;
        qualityTypeSubed = 0;
        maxBitrateQos = 0;
        captureFrameRate = 0;
        kFECRate = 0;
        dFECRate = 0;
        hashHint = 0;
        crossHint = 0;
        fpsCPU = 0;
        fpsQP = 0;
        resCPU = 0;
        resQP = 0;
        fpsDropCap = 0;
        fpsDropEncQue = 0;
        fpsDropEnc = 0;
        fpsDropRate = 0;
        videoType = 0;
        ssrc = "";
        tarKbps = 0;
        txBps = 0;
 
        enableDropBwStrategy = false;
        codecName = "";

    }

    //the user id.
    private long userID;
    //the source id of the published stream.
    private String sourceID;
    // the cumulative number of bytes that have been sent.
    private long bytesSent;
    // the number of bytes sent per second.
    private int bytesSentPerSec;
    //cumulative number of sent packets.
    private int packetsSent;
    //the total number of packets lost during the publishing process.
    private int packetsLost;
    //the packet loss rate.
    private int packetsLostRate;
    //video capture width.
    private int capWidth;
    //video capture height.
    private int capHeight;
    //capture extra rotation.
    private int capExtraRotation;
    //the published video resolution width.
    private int width;
    //the published video resolution height.
    private int height;
    //the number of pli frame requests received from the video receiver.
    private int plisReceived;
    //the round trip time when publishing.
    private long rtt;
    //send stats of each simulcast layer.
    private List<RTCEngineVideoSendSimulcastStats> simulcastStats = new ArrayList<>();
    //the average time it takes the encoder to encode a frame.
    private int averageEncodingTimeMs;
    //whether the resolution is limited by bandwidth.
    private boolean bandwidthLimitResolution;
    //whether the resolution is limited by cpu.
    private boolean cpuLimitResolution;
    //the number of simulcast layers.
    private int simulcastLayers;

    //jitter in milliseconds.
    private int jitterMs;
    //the subscribed quality type.
    private int qualityTypeSubed;
    //maximum bitrate from qos.
    private int maxBitrateQos;
    //capture frame rate.
    private int captureFrameRate;
    /**
     * These twelve ints are plain storage: each is written by its setter, read by its getter and
     * set back to 0 in reset.
     */
    private int kFECRate;
    private int dFECRate;
    private int hashHint;
    private int crossHint;
    private int fpsCPU;
    private int fpsQP;
    private int resCPU;
    private int resQP;
    private int fpsDropCap;
    private int fpsDropEnc;
    private int fpsDropEncQue;
    private int fpsDropRate;
    //video type.
    private int videoType;
    // ssrc id string.
    private String ssrc;
    //the target bitrate of the encoder in kbps.
    private int tarKbps;
    //bps of the sent packets.
    private int txBps;
    //whether the drop bandwidth strategy is enabled.
    private boolean enableDropBwStrategy;
    //the encoder codec name.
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
    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    @Keep
    @CalledByNative
    public void setPacketsSent(int packetsSent) {
        this.packetsSent = packetsSent;
    }

    @Keep
    @CalledByNative
    public void setPacketsLost(int packetsLost) {
        this.packetsLost = packetsLost;
    }

    /**
     * Writes capWidth; the getter is getCaptureWidth and toString labels the value captureWidth.
     */
    @Keep
    @CalledByNative
    public void setCaptureWidth(int width) {
        capWidth = width;
    }

    @Keep
    @CalledByNative
    public void setCaptureHeight(int height) {
        capHeight = height;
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
    public void setPlisReceived(int plisReceived) {
        this.plisReceived = plisReceived;
    }

    @Keep
    @CalledByNative
    public void setRtt(long rtt) {
        this.rtt = rtt;
    }

    @Keep
    @CalledByNative
    public void setSimulcastLayers(int simulcastLayers) {
        this.simulcastLayers = simulcastLayers;
    }

    /**
     * Copies the elements into this object's own list, so later changes to the caller's list do
     * not affect it. The list is cleared first so layers do not pile up across calls: a list
     * holding 3 layers that is set with 2 ends with 2. Passing null makes ArrayList.addAll throw
     * NullPointerException after the clear has already run.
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
    public void setPacketsLostRate(int packetsLostRate) {
        this.packetsLostRate = packetsLostRate;
    }

    @Keep
    @CalledByNative
    public void setAverageEncodingTimeMs(int averageEncodingTimeMs) {
        this.averageEncodingTimeMs = averageEncodingTimeMs;
    }

    @Keep
    @CalledByNative
    public void setBandwidthLimitResolution(boolean bandwidthLimitResolution) {
        this.bandwidthLimitResolution = bandwidthLimitResolution;
    }

    @Keep
    @CalledByNative
    public void setCpuLimitResolution(boolean cpuLimitResolution) {
        this.cpuLimitResolution = cpuLimitResolution;
    }

    @Keep
    @CalledByNative
    public void setJitterMs(int jitterMs) {
        this.jitterMs = jitterMs;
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
    public void setCaptureFrameRate(int v) {
        this.captureFrameRate = v;
    }

    /**
     * Writes the same field as setkFECRate, so whichever of the two runs last decides the value.
     */
    @Keep
    @CalledByNative
    public void setKFECRate(int v) {
        this.kFECRate = v;
    }
    
    /**
     * Writes the same field as setdFECRate; the later call wins.
     */
    @Keep
    @CalledByNative
    public void setDFECRate(int v) {
        this.dFECRate = v;
    }

    @Keep
    @CalledByNative
    public void setHashHint(int v) {
        this.hashHint = v;
    }

    @Keep
    @CalledByNative
    public void setCrossHint(int v) {
        this.crossHint = v;
    }

    @Keep
    @CalledByNative
    public void setFpsCPU(int v) {
        this.fpsCPU = v;
    }

    @Keep
    @CalledByNative
    public void setFpsQP(int v) {
        this.fpsQP = v;
    }

    @Keep
    @CalledByNative
    public void setResCPU(int v) {
        this.resCPU = v;
    }

    @Keep
    @CalledByNative
    public void setResQP(int v) {
        this.resQP = v;
    }

    @Keep
    @CalledByNative
    public void setFpsDropCap(int v) {
        this.fpsDropCap = v;
    }

    @Keep
    @CalledByNative
    public void setFpsDropEnc(int v) {
        this.fpsDropEnc = v;
    }

    @Keep
    @CalledByNative
    public void setFpsDropEncQue(int v) {
        this.fpsDropEncQue = v;
    }

    @Keep
    @CalledByNative
    public void setFpsDropRate(int v) {
        this.fpsDropRate = v;
    }

    /**
     * Same field as setKFECRate; this lower-case-k form and the upper-case form can both be
     * called.
     */
    @Keep
    @CalledByNative
    public void setkFECRate(int v) {
        this.kFECRate = v;
    }
    
    /**
     * Same field as setDFECRate; the later call wins.
     */
    @Keep
    @CalledByNative
    public void setdFECRate(int v) {
        this.dFECRate = v;
    }
    
    @Keep
    @CalledByNative
    public void setVideoType(int v) {
        this.videoType = v;
    }

    @Keep
    @CalledByNative
    public void setSsrc(String v) {
        this.ssrc = v;
    }

    @Keep
    @CalledByNative
    public void setTarKbps(int v) {
        this.tarKbps = v;
    }

    @Keep
    @CalledByNative
    public void setTxBps(int v) {
        this.txBps = v;
    }

    @Keep
    @CalledByNative
    public void setEnableDropBwStrategy(boolean v) {
        this.enableDropBwStrategy = v;
    }

    @Keep
    @CalledByNative
    public void setCodecName(String v) {
        this.codecName = v;
    }

    /**
     * Getters return the value from the latest setter, or the reset default if that setter has not
     * run since obtain.
     */
    public long getUserID() {
        return userID;
    }

    public String getSourceID() {
        return sourceID;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public int getPacketsSent() {
        return packetsSent;
    }

    public int getPacketsLost() {
        return packetsLost;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPlisReceived() {
        return plisReceived;
    }

    public long getRtt() {
        return rtt;
    }

    public int getSimulcastLayers() {
        return simulcastLayers;
    }

    public int getBytesSentPerSec() {
        return bytesSentPerSec;
    }

    public int getPacketsLostRate() {
        return packetsLostRate;
    }

    public int getAverageEncodingTimeMs() {
        return averageEncodingTimeMs;
    }

    public boolean isBandwidthLimitResolution() {
        return bandwidthLimitResolution;
    }

    public boolean isCpuLimitResolution() {
        return cpuLimitResolution;
    }

    public int getJitterMs() {
        return jitterMs;
    }

    public int getQualityTypeSubed() {
        return qualityTypeSubed;
    }

    public int getMaxBitrateQos() {
        return maxBitrateQos;
    }

    public int getCaptureWidth() {
        return capWidth;
    }

    public int getCaptureHeight() {
        return capHeight;
    }

    public int getCaptureExtraRotation() {
        return capExtraRotation;
    }

    public int getCaptureFrameRate() {
        return captureFrameRate;
    }

    /**
     * getKFECRate and getkFECRate return the same field.
     */
    public int getKFECRate() {
        return kFECRate;
    }

    /**
     * getDFECRate and getdFECRate return the same field.
     */
    public int getDFECRate() {
        return dFECRate;
    }

    public int getHashHint() {
        return hashHint;
    }

    public int getCrossHint() {
        return crossHint;
    }

    public int getFpsCPU() {
        return fpsCPU;
    }

    public int getFpsQP() {
        return fpsQP;
    }

    public int getResCPU() {
        return resCPU;
    }

    public int getResQP() {
        return resQP;
    }

    public int getFpsDropCap() {
        return fpsDropCap;
    }

    public int getFpsDropEnc() {
        return fpsDropEnc;
    }

    public int getFpsDropEncQue() {
        return fpsDropEncQue;
    }

    public int getFpsDropRate() {
        return fpsDropRate;
    }

    public int getkFECRate() {
        return kFECRate;
    }

    public int getdFECRate() {
        return dFECRate;
    }

    public int getVideoType() {
        return this.videoType;
    }

    public String getSsrc() {
        return this.ssrc;
    }

    public int getTarKbps() {
        return this.tarKbps;
    }

    public int getTxBps() {
        return this.txBps;
    }

    public boolean getEnableDropBwStrategy() {
        return this.enableDropBwStrategy;
    }

    public String getCodecName() {
        return this.codecName;
    }

    /**
     * Returns the internal list, not a copy. A caller who edits it changes this object's state,
     * and a later setSimulcastStats or reset on this object changes the list the caller holds.
     */
    public List<RTCEngineVideoSendSimulcastStats> getSimulcastStats() {
        return simulcastStats;
    }

    /**
     * Builds a one-line debug string by concatenation. simulcastStats is rendered through the
     * list's own toString, which in turn calls each layer's toString; a null codecName prints as
     * "null".
     */
    @Override
    public String toString() {
        return "RTCEngineVideoSendStats{" +
                "userID=" + userID +
                ", sourceID='" + sourceID + '\'' +
                ", bytesSent=" + bytesSent +
                ", bytesSentPerSec=" + bytesSentPerSec +
                ", packetsSent=" + packetsSent +
                ", packetsLost=" + packetsLost +
                ", packetsLostRate=" + packetsLostRate +
                ", width=" + width +
                ", height=" + height +
                ", plisReceived=" + plisReceived +
                ", rtt=" + rtt +
                ", averageEncodingTimeMs=" + averageEncodingTimeMs +
                ", bandwidthLimitResolution=" + bandwidthLimitResolution +
                ", cpuLimitResolution=" + cpuLimitResolution +
                ", simulcastLayers=" + simulcastLayers +
                ", simulcastStats=" + simulcastStats +

                ", jitterMs=" + jitterMs +
                ", qualityTypeSubed=" + qualityTypeSubed +
                ", maxBitrateQos=" + maxBitrateQos +
                ", captureWidth=" + capWidth +
                ", captureHeight=" + capHeight +
                ", captureFrameRate=" + captureFrameRate +
                ", enableDropBwStrategy=" + enableDropBwStrategy +
                ", codecName=" + codecName +
                '}';
    }
}
