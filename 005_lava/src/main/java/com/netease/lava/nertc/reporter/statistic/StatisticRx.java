/*
 * Holds one receive sample for one remote user, split into video and audio parts. Either part may
 * be null, in which case StatisticReporter reports zero-filled defaults for it.
 */
package com.netease.lava.nertc.reporter.statistic;

public class StatisticRx {


    public VideoRxStats videoRxStats;
    public AudioRxStats audioRxStats;

    public static class VideoRxStats {

        public long	bytesReceived;
        public int packetsReceived;
        public int packetsLost;
        /**
         * Width and height are reported together as one "WxH" string in v_res.
         */
        public int width;
        public int	height;
        public int framerate;
        public int plisSent;
        public int stuckDurationMs;
        public int availableReceiveBandwidth;

    }

    public static class AudioRxStats {
        public long bytesReceived;
        public int packetsReceived;
        public int packetsLost;
        public int outputLevel;
        public int decodingNormal;
        public int decodingPLC;
        public int decodingPLCCNG;
        public int stuckDurationMs;

    }
}
