/*
 * Holds the local send-side statistics that StatisticBean fills. Video and audio entries are kept
 * in separate maps keyed by stream type, so each type keeps its own values. The
 * bandwidth-estimation entry is a single object shared by all streams. All members are public
 * mutable fields written directly by StatisticBean, and each entry is reused across reports.
 */
package com.netease.lava.nertc.reporter.statistic;

import android.util.SparseArray;

import com.netease.lava.api.model.stats.RTCEngineVideoSendSimulcastStats;

import java.util.ArrayList;
import java.util.List;

public class StatisticTx {

    /**
     * Keyed by the video or audio type given to StatisticBean; an entry is added on the first
     * report of that type and stays in the map afterwards.
     */
    public SparseArray<VideoTxStats> videoTxStatsMap = new SparseArray<>();
    public SparseArray<AudioTxStats> audioTxStatsMap = new SparseArray<>();

    /**
     * Stays null until StatisticBean.setSendBweStats first runs.
     */
    public BweTXStats bweTXStats;

    public static class VideoTxStats {
        public int width;
        public int height;
        /**
         * Starts empty; StatisticBean clears it and refills it on each video send report, so it
         * holds only the latest simulcast entries.
         */
        public List<RTCEngineVideoSendSimulcastStats> simulcastStats = new ArrayList<>();
        public int bytesSentPerSec;
        public String codecName;
        public int captureFrameRate;
        /**
         * Rewritten on each lookup so it matches this entry's map key.
         */
        public int videoType;
    }

    public static class AudioTxStats {
        public int type;
        public int packetsLost;
        public long rtt;
        public int bytesSentPerSec;
        public int packetsLostRate;
        public int jitterMs;
        public int capVolume;
    }

    public static class BweTXStats {
        public int availableSendBandwidth;
        public int targetEncBitrate;
        public int actualEncBitrate;
        public int transmitBitrate;
        public int retransmitBitrate;
        public long bucketDelay;
        public int fecBitrate;
        public int gccDelayBaseBandwidth;
        public int gccLossBaseBandwidth;
        public int paddingBitrate;
        public int overuseDetectedCount;
        public int overuseCumulativeDuration;
        public int overuseSkipedCount;
        public int gccProbeBandwidth;
        public int probeSendedClusterCount;
        public int probeSucceedClusterCount;
        public int maxBandwidthEstimationLimit;
        public int networkJitter;
        public int maxNetworkJitter;
        public int audioTransmitBitrate;
        public int audioRetransmitBitrate;
        public int audioRedBitrate;
        public int audioSendPktCount;
    }

}
