/*
 * Holds one send-side sample, split into video and audio parts. A null part is reported as
 * zero-filled defaults.
 */
package com.netease.lava.nertc.reporter.statistic;

public class StatisticTx {

    public VideoTxStats videoTxStats;
    public AudioTxStats audioTxStats;

    public static class VideoTxStats {

        public long		bytesSent;
        public int     packetsSent;
        public int     packetsLost;
        public int width,height;
        public int	framerate;
        public int plisReceived;
        public long rtt;
        public int  availableSendBandwidth;
        public int targetEncBitrate, actualEncBitrate, transmitBitrate, retransmitBitrate;
        public long bucketDelay;

        /**
         * The per-layer arrays below are read only when this exceeds 1. They must then have at
         * least this many entries, with index 0 reported as the highest layer.
         */
        public int simulcastLayers;
        public Long[] layerBytesSent;
        public Integer[] layerWidth, layerHeight;
    }

    public static class AudioTxStats {
        public long bytesSent;
        public int	packetsSent;
        public int	packetsLost;
        public int	inputLevel;
        public long rtt;
    }

}
