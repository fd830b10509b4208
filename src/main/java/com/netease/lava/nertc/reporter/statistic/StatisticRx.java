/*
 * Holds the receive-side statistics for one remote user, because StatisticBean keeps one instance
 * per user id. Video and audio entries are kept in separate maps keyed by stream type, and both
 * are created on demand by StatisticBean's helpers.
 */
package com.netease.lava.nertc.reporter.statistic;

import android.util.SparseArray;

public class StatisticRx {

    /**
     * Keyed by the video type passed to StatisticBean; each entry is created on its first report
     * and then reused, never replaced.
     */
    public SparseArray<VideoRxStats> videoRxStatsMap = new SparseArray<>();
    public SparseArray<AudioRxStats> audioRxStatsMap = new SparseArray<>();

    public static class VideoRxStats {
        /**
         * 视频帧宽度
         */
        public int width;
        /**
         * 视频帧高度
         */
        public int height;
        /**
         * 视频编解码器名称
         */
        public String codecName;
        /**
         * 视频接收帧率
         */
        public int framerate;
        /**
         * 视频渲染帧率
         */
        public int renderFrameRate;
        /**
         * 待渲染的视频帧率
         */
        public int toRenderFrameRate;
        /**
         * 每秒接收字节数
         */
        public int bytesRecvPerSec;
        /**
         * 视频丢包率
         */
        public int packetLossRate;
        /**
         * 视频冻结总时间
         */
        public long totalFrozenTime;
        /**
         * 视频卡顿率
         */
        public int frozenRate;
        /**
         * 视频流类型
         */
        public int videoType;
    }

    /**
     * type always equals the key this entry is stored under, because setAudioRecvStats copies it
     * on every call.
     */
    public static class AudioRxStats {

        public int type;

        public int outputLevel;

        public int bytesRecvPerSec;

        public int packetsLostRate;

        public long totalFrozenTime;

        public int frozenRate;
    }

}
