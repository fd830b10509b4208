/*
 * Holds one snapshot of audio send statistics for a user and source: byte and packet counters,
 * input level, rtt and two float residual-echo values. It follows the same pooled lifecycle as the
 * other stats classes. obtain() reuses a live softly referenced instance from the static queue or
 * builds a new one, reset() zeroes it, the @CalledByNative setters fill it, and the getters read
 * it.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;

@Keep
public class RTCEngineAudioSendStats {
    /**
     * Reusable instances held only softly, so the garbage collector can clear any of them and
     * leave a null referent in the queue.
     */
    private static Queue<SoftReference<RTCEngineAudioSendStats>> mPool = new ArrayDeque<>(2);
    private static final Object mPoolSync = new Object();

    private long userID;
    private String sourceID;
    private long bytesSent;
    private int packetsSent;
    private int packetsLost;
    private int inputLevel;
    private long rtt;
    private float residualEchoLikelihood;
    private float residualEchoLikelihoodRecentMax;

    @Keep
    @CalledByNative
    public static RTCEngineAudioSendStats obtain() {
        // Every read and removal of mPool happens under mPoolSync.
        synchronized (mPoolSync) {
            RTCEngineAudioSendStats statistics = null;
            if (mPool.size() > 0) {
                // A cleared reference yields null here, and control falls through to construction
                // below.
                statistics = mPool.poll().get();
            }
            if (statistics == null) {
                statistics = new RTCEngineAudioSendStats();
            }
            // Reset comes before return on both paths, so callers always start from zero values
            // and an empty sourceID.
            statistics.reset();
            return statistics;
        }
    }

    private RTCEngineAudioSendStats(){}

    private void reset() {
        this.userID = 0;
        this.sourceID = "";
        this.bytesSent = 0;
        this.packetsSent = 0;
        this.packetsLost = 0;
        this.inputLevel = 0;
        this.rtt = 0;
        this.residualEchoLikelihood = 0.0F;
        this.residualEchoLikelihoodRecentMax = 0.0F;
    }

    @Override
    public String toString() {
        // Floats print with two decimals; for example, a residualEchoLikelihood of 0.4567 shows as
        // "Echo: 0.46". rtt is a long and still matches %d. userID and sourceID are left out.
        return String.format(Locale.CHINA,
                "bytesSent: %d\npacketsSent: %d\npacketsLost: %d\ninputLevel: %d\nrtt: %d\nEcho: %.2f\nEchoMax: %.2f",
                bytesSent, packetsSent, packetsLost, inputLevel, rtt, residualEchoLikelihood, residualEchoLikelihoodRecentMax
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

    @Keep
    @CalledByNative
    public void setInputLevel(int inputLevel) {
        this.inputLevel = inputLevel;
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

    /**
     * Getters expose the last values set; sourceID reads as "" unless setSourceID was called after
     * obtain().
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

    public int getInputLevel() {
        return inputLevel;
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
}
