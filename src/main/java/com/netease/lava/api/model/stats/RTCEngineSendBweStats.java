/*
 * Sender bandwidth-estimation snapshot for the stats report. Native code creates it through the
 * no-argument constructor and pushes each figure through its setter; Java then reads the figures
 * through plain getters. The overall and video-side rates come first, followed by a block of
 * audio-only figures. All fields are independent: nothing here derives one from another, and unset
 * ones stay 0.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/** Sender bandwidth estimation figures, filled by native code; bitrates in bps. */
@Keep
public class RTCEngineSendBweStats {
    /**
     * Held as int bps, the largest storable rate is 2147483647 bps, about 2.1 Gbps; a 1.5 Mbps
     * estimate is stored as 1500000.
     */
    private int availableSendBandwidth;
    private int targetEncBitrate;
    /**
     * Target and actual encoder rates sit side by side for comparison: a target of 1000000 against
     * an actual of 800000 is 80% of the target.
     */
    private int actualEncBitrate;
    private int transmitBitrate;
    private int retransmitBitrate;
    /**
     * Not a bitrate, so the bps rule of the class comment does not apply to it; unlike its
     * neighbours it is held as a long.
     */
    private long bucketDelay;
    private int fecBitrate;
    private int gccDelayBaseBandwidth;
    private int gccLossBaseBandwidth;
    private int paddingBitrate;
    /**
     * overuseDetectedCount and overuseSkipedCount are counts and overuseCumulativeDuration is a
     * duration, so none of the three is in bps.
     */
    private int overuseDetectedCount;
    private int overuseCumulativeDuration;
    private int overuseSkipedCount;
    private int gccProbeBandwidth;
    /**
     * The sent and succeeded cluster counts are kept separately; a success ratio is their
     * quotient, for example 3 of 4 is 75%. Computing it needs a guard for a sent count of 0.
     */
    private int probeSendedClusterCount;
    private int probeSucceedClusterCount;
    private int maxBandwidthEstimationLimit;
    /**
     * Jitter figures are not bitrates; maxNetworkJitter is reported alongside the current value
     * rather than computed from it here.
     */
    private int networkJitter;
    private int maxNetworkJitter;
    /**
     * Audio-only counterparts of the transmit and retransmit rates above, together with
     * audioRedBitrate, all in bps like the overall figures.
     */
    private int audioTransmitBitrate;
    private int audioRetransmitBitrate;
    private int audioRedBitrate;
    /**
     * A packet count, not a rate, although it sits among the audio bitrates.
     */
    private int audioSendPktCount;

    @CalledByNative
    public RTCEngineSendBweStats() {
    }

    public int getAvailableSendBandwidth() {
        return availableSendBandwidth;
    }

    /**
     * Each setter's name and int parameter are what native code calls, so renaming one or widening
     * it to long breaks that side even though the Java still compiles.
     */
    @CalledByNative
    public void setAvailableSendBandwidth(int availableSendBandwidth) {
        this.availableSendBandwidth = availableSendBandwidth;
    }

    public int getTargetEncBitrate() {
        return targetEncBitrate;
    }

    @CalledByNative
    public void setTargetEncBitrate(int targetEncBitrate) {
        this.targetEncBitrate = targetEncBitrate;
    }

    public int getActualEncBitrate() {
        return actualEncBitrate;
    }

    @CalledByNative
    public void setActualEncBitrate(int actualEncBitrate) {
        this.actualEncBitrate = actualEncBitrate;
    }

    public int getTransmitBitrate() {
        return transmitBitrate;
    }

    @CalledByNative
    public void setTransmitBitrate(int transmitBitrate) {
        this.transmitBitrate = transmitBitrate;
    }

    public int getRetransmitBitrate() {
        return retransmitBitrate;
    }

    @CalledByNative
    public void setRetransmitBitrate(int retransmitBitrate) {
        this.retransmitBitrate = retransmitBitrate;
    }

    public long getBucketDelay() {
        return bucketDelay;
    }

    @CalledByNative
    public void setBucketDelay(long bucketDelay) {
        this.bucketDelay = bucketDelay;
    }

    public int getFecBitrate() {
        return fecBitrate;
    }

    @CalledByNative
    public void setFecBitrate(int fecBitrate) {
        this.fecBitrate = fecBitrate;
    }

    public int getGccDelayBaseBandwidth() {
        return gccDelayBaseBandwidth;
    }

    @CalledByNative
    public void setGccDelayBaseBandwidth(int gccDelayBaseBandwidth) {
        this.gccDelayBaseBandwidth = gccDelayBaseBandwidth;
    }

    public int getGccLossBaseBandwidth() {
        return gccLossBaseBandwidth;
    }

    @CalledByNative
    public void setGccLossBaseBandwidth(int gccLossBaseBandwidth) {
        this.gccLossBaseBandwidth = gccLossBaseBandwidth;
    }

    public int getPaddingBitrate() {
        return paddingBitrate;
    }

    @CalledByNative
    public void setPaddingBitrate(int paddingBitrate) {
        this.paddingBitrate = paddingBitrate;
    }

    public int getOveruseDetectedCount() {
        return overuseDetectedCount;
    }

    @CalledByNative
    public void setOveruseDetectedCount(int overuseDetectedCount) {
        this.overuseDetectedCount = overuseDetectedCount;
    }

    public int getOveruseCumulativeDuration() {
        return overuseCumulativeDuration;
    }

    @CalledByNative
    public void setOveruseCumulativeDuration(int overuseCumulativeDuration) {
        this.overuseCumulativeDuration = overuseCumulativeDuration;
    }

    public int getOveruseSkipedCount() {
        return overuseSkipedCount;
    }

    @CalledByNative
    public void setOveruseSkipedCount(int overuseSkipedCount) {
        this.overuseSkipedCount = overuseSkipedCount;
    }

    public int getGccProbeBandwidth() {
        return gccProbeBandwidth;
    }

    @CalledByNative
    public void setGccProbeBandwidth(int gccProbeBandwidth) {
        this.gccProbeBandwidth = gccProbeBandwidth;
    }

    public int getProbeSendedClusterCount() {
        return probeSendedClusterCount;
    }

    @CalledByNative
    public void setProbeSendedClusterCount(int probeSendedClusterCount) {
        this.probeSendedClusterCount = probeSendedClusterCount;
    }

    public int getProbeSucceedClusterCount() {
        return probeSucceedClusterCount;
    }

    @CalledByNative
    public void setProbeSucceedClusterCount(int probeSucceedClusterCount) {
        this.probeSucceedClusterCount = probeSucceedClusterCount;
    }

    public int getMaxBandwidthEstimationLimit() {
        return maxBandwidthEstimationLimit;
    }

    @CalledByNative
    public void setMaxBandwidthEstimationLimit(int maxBandwidthEstimationLimit) {
        this.maxBandwidthEstimationLimit = maxBandwidthEstimationLimit;
    }

    public int getNetworkJitter() {
        return networkJitter;
    }

    @CalledByNative
    public void setNetworkJitter(int networkJitter) {
        this.networkJitter = networkJitter;
    }

    public int getMaxNetworkJitter() {
        return maxNetworkJitter;
    }

    @CalledByNative
    public void setMaxNetworkJitter(int maxNetworkJitter) {
        this.maxNetworkJitter = maxNetworkJitter;
    }

    public int getAudioTransmitBitrate() {
        return audioTransmitBitrate;
    }

    @CalledByNative
    public void setAudioTransmitBitrate(int audioTransmitBitrate) {
        this.audioTransmitBitrate = audioTransmitBitrate;
    }

    public int getAudioRetransmitBitrate() {
        return audioRetransmitBitrate;
    }

    @CalledByNative
    public void setAudioRetransmitBitrate(int audioRetransmitBitrate) {
        this.audioRetransmitBitrate = audioRetransmitBitrate;
    }

    public int getAudioRedBitrate() {
        return audioRedBitrate;
    }

    @CalledByNative
    public void setAudioRedBitrate(int audioRedBitrate) {
        this.audioRedBitrate = audioRedBitrate;
    }

    public int getAudioSendPktCount() {
        return audioSendPktCount;
    }

    @CalledByNative
    public void setAudioSendPktCount(int audioSendPktCount) {
        this.audioSendPktCount = audioSendPktCount;
    }
}
