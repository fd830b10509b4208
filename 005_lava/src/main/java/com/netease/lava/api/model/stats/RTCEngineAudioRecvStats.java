/*
 * Holds one snapshot of audio receive counters for a user and source. Instances come only from
 * obtain(), which takes a softly referenced instance from a static queue if one is still alive and
 * otherwise builds a new one, then zeroes every field with reset(). The setters marked
 * @CalledByNative fill the snapshot one field at a time, the getters read it back, and toString
 * renders the counters as text.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;

@Keep
public class RTCEngineAudioRecvStats {
    /**
     * Queue of softly referenced instances shared by every caller of obtain(). The garbage
     * collector may clear a reference while it sits here, and obtain() treats that like an empty
     * queue. The 2 is only the starting capacity of the ArrayDeque, not a size limit.
     */
    private static Queue<SoftReference<RTCEngineAudioRecvStats>> mPool = new ArrayDeque<>(2);
    /**
     * Lock for every access to mPool in obtain(), so two threads never poll the same entry.
     */
    private static final Object mPoolSync = new Object();

    private long userID;
    private String sourceID;
    private long bytesReceived;
    private int packetsReceived;
    private int packetsLost;
    private int outputLevel;
    private int decodingNormal;
    private int decodingPLC;
    private int decodingPLCCNG;
    private int stuckDurationMs;

    @Keep
    @CalledByNative
    public static RTCEngineAudioRecvStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineAudioRecvStats statistics = null;
            // poll() removes the head entry; if its referent was already collected, get() returns
            // null and the next check builds a fresh instance. For example, a queue holding one
            // cleared reference ends up empty, and a new object is returned.
            if (mPool.size() > 0) {
                statistics = mPool.poll().get();
            }
            if (statistics == null) {
                statistics = new RTCEngineAudioRecvStats();
            }
            // Runs on reused and new objects alike, so no counter from an earlier snapshot carries
            // into this one.
            statistics.reset();
            return statistics;
        }
    }

    /**
     * Private, so obtain() is the only way to get an instance.
     */
    private RTCEngineAudioRecvStats(){}

    private void reset() {
        this.userID = 0;
        // sourceID starts as an empty string rather than null, so getSourceID returns "" until
        // setSourceID is called; the setter stores whatever it is given, null included.
        this.sourceID = "";
        this.bytesReceived = 0;
        this.packetsReceived = 0;
        this.packetsLost = 0;
        this.outputLevel = 0;
        this.decodingNormal = 0;
        this.decodingPLC = 0;
        this.decodingPLCCNG = 0;
        this.stuckDurationMs = 0;
    }

    @Override
    public String toString() {
        // Locale.CHINA fixes number formatting, so the text does not depend on the device's
        // default locale. userID and sourceID are not printed. Each counter goes on its own line,
        // for example "packetsLost: 3".
        return String.format(Locale.CHINA,
                "bytesReceived: %d\npacketsReceived: %d\npacketsLost: %d\noutputLevel: %d\ndecodingNormal: %d\ndecodingPLC: %d\ndecodingPLCCNG: %d\nstuckDurationMs: %d",
                bytesReceived, packetsReceived, packetsLost, outputLevel, decodingNormal, decodingPLC, decodingPLCCNG, stuckDurationMs
        );
    }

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
    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    @Keep
    @CalledByNative
    public void setPacketsReceived(int packetsReceived) {
        this.packetsReceived = packetsReceived;
    }

    @Keep
    @CalledByNative
    public void setPacketsLost(int packetsLost) {
        this.packetsLost = packetsLost;
    }

    @Keep
    @CalledByNative
    public void setOutputLevel(int outputLevel) {
        this.outputLevel = outputLevel;
    }

    @Keep
    @CalledByNative
    public void setDecodingNormal(int decodingNormal) {
        this.decodingNormal = decodingNormal;
    }

    @Keep
    @CalledByNative
    public void setDecodingPLC(int decodingPLC) {
        this.decodingPLC = decodingPLC;
    }

    @Keep
    @CalledByNative
    public void setDecodingPLCCNG(int decodingPLCCNG) {
        this.decodingPLCCNG = decodingPLCCNG;
    }

    @Keep
    @CalledByNative
    public void setStuckDurationMs(int stuckDurationMs) {
        this.stuckDurationMs = stuckDurationMs;
    }

    /**
     * Getters return the values last set on this instance, or zero and "" right after obtain().
     */
    public long getUserID() {
        return userID;
    }

    public String getSourceID() {
        return sourceID;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public int getPacketsReceived() {
        return packetsReceived;
    }

    public int getPacketsLost() {
        return packetsLost;
    }

    public int getOutputLevel() {
        return outputLevel;
    }

    public int getDecodingNormal() {
        return decodingNormal;
    }

    public int getDecodingPLC() {
        return decodingPLC;
    }

    public int getDecodingPLCCNG() {
        return decodingPLCCNG;
    }

    public int getStuckDurationMs() {
        return stuckDurationMs;
    }
}
