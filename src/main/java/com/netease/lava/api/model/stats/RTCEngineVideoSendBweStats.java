/*
 * Holds one snapshot of send-side bandwidth and bitrate figures for a user: available bandwidth,
 * target and actual encoder bitrate, transmit and retransmit bitrate, and bucketDelay. Instances
 * come from obtain(), which reuses a live softly referenced instance from the static queue or
 * builds one, then zeroes all seven fields. The @CalledByNative setters fill the snapshot, the
 * getters read it, and toString prints it.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;

@Keep
public class RTCEngineVideoSendBweStats {
    /**
     * Queue of softly referenced instances; entries may lose their referent to the garbage
     * collector at any time.
     */
    private static Queue<SoftReference<RTCEngineVideoSendBweStats>> mPool = new ArrayDeque<>(2);
    private static final Object mPoolSync = new Object();

    private long userID;
    private int availableSendBandwidth;
    private int targetEncBitrate;
    private int actualEncBitrate;
    private int transmitBitrate;
    private int retransmitBitrate;
    private long bucketDelay;

    @Keep
    @CalledByNative
    public static RTCEngineVideoSendBweStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineVideoSendBweStats statistics = null;
            if (mPool.size() > 0) {
                // poll() always removes the head entry; a collected referent gives null and leads
                // to construction below.
                statistics = mPool.poll().get();
            }
            if (statistics == null) {
                statistics = new RTCEngineVideoSendBweStats();
            }
            // Reset happens on both paths, so each snapshot starts with every value at zero.
            statistics.reset();
            return statistics;
        }
    }

    private RTCEngineVideoSendBweStats(){}

    private void reset() {
        this.userID = 0;
        this.availableSendBandwidth = 0;
        this.targetEncBitrate = 0;
        this.actualEncBitrate = 0;
        this.transmitBitrate = 0;
        this.retransmitBitrate = 0;
        this.bucketDelay = 0;
    }

    @Override
    public String toString() {
        // bucketDelay is a long and still matches %d. Each value goes on its own line, for example
        // "targetEncBitrate: 800". userID is not printed.
        return String.format(Locale.CHINA,
                "availableSendBandwidth: %d\n" +
                        "targetEncBitrate: %d\n" +
                        "actualEncBitrate: %d\n" +
                        "transmitBitrate: %d\n" +
                        "retransmitBitrate: %d\n" +
                        "bucketDelay: %d",
                availableSendBandwidth, targetEncBitrate, actualEncBitrate, transmitBitrate, retransmitBitrate, bucketDelay
        );
    }

    @Keep
    @CalledByNative
    public void setUserID(long userID) {
        this.userID = userID;
    }

    @Keep
    @CalledByNative
    public void setAvailableSendBandwidth(int availableSendBandwidth) {
        this.availableSendBandwidth = availableSendBandwidth;
    }

    @Keep
    @CalledByNative
    public void setTargetEncBitrate(int targetEncBitrate) {
        this.targetEncBitrate = targetEncBitrate;
    }

    @Keep
    @CalledByNative
    public void setActualEncBitrate(int actualEncBitrate) {
        this.actualEncBitrate = actualEncBitrate;
    }

    @Keep
    @CalledByNative
    public void setTransmitBitrate(int transmitBitrate) {
        this.transmitBitrate = transmitBitrate;
    }

    @Keep
    @CalledByNative
    public void setRetransmitBitrate(int retransmitBitrate) {
        this.retransmitBitrate = retransmitBitrate;
    }

    @Keep
    @CalledByNative
    public void setBucketDelay(long bucketDelay) {
        this.bucketDelay = bucketDelay;
    }

    /**
     * Getters return the values last set, or zero for any field not set since obtain().
     */
    public long getUserID() {
        return userID;
    }

    public int getAvailableSendBandwidth() {
        return availableSendBandwidth;
    }

    public int getTargetEncBitrate() {
        return targetEncBitrate;
    }

    public int getActualEncBitrate() {
        return actualEncBitrate;
    }

    public int getTransmitBitrate() {
        return transmitBitrate;
    }

    public int getRetransmitBitrate() {
        return retransmitBitrate;
    }

    public long getBucketDelay() {
        return bucketDelay;
    }
}
