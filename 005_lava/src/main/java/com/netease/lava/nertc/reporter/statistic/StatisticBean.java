/*
 * Gathers one snapshot of engine statistics: video and audio send figures, receive figures for
 * each remote user keyed by user id, and system figures. Each setter copies fields from an engine
 * stats object into a holder that is created on first use. Setters can therefore arrive in any
 * order, and a holder exists only for the kinds of stats that were actually set. The two send
 * setters for video write different fields of one shared holder, so one snapshot merges both
 * reports. The getters return the live holders, not copies.
 */
package com.netease.lava.nertc.reporter.statistic;

import android.util.LongSparseArray;

import com.netease.lava.api.model.stats.RTCEngineAudioRecvStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendStats;
import com.netease.lava.api.model.stats.RTCEngineSystemStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendStats;

public class StatisticBean {
    /**
     * Null until setSystemStats is first called.
     */
    private StatisticSystemInfo systemInfo;
    /**
     * Null until a send-side setter runs. After that it holds a video part and an audio part, and
     * each stays null until its own setter runs.
     */
    private StatisticTx statisticTx;
    /**
     * Keyed by remote user id. It is created empty in the constructor, so receive lookups never
     * find a null map.
     */
    private LongSparseArray<StatisticRx> statisticRxSparseArray;

    public StatisticSystemInfo getSystemInfo() {
        return systemInfo;
    }

    public StatisticTx getStatisticTx() {
        return statisticTx;
    }

    public LongSparseArray<StatisticRx> getStatisticRxSparseArray() {
        return statisticRxSparseArray;
    }

    public StatisticBean() {
        this.statisticRxSparseArray = new LongSparseArray<>();
    }

    /**
     * Fills only the bandwidth-estimation fields of the shared video send holder.
     * setVideoSendStats fills the rest, so calling both builds one combined record.
     */
    public void setVideoSendBweStats(RTCEngineVideoSendBweStats bweStats) {
        StatisticTx.VideoTxStats _videoStats = getTxVideoStats();
        _videoStats.availableSendBandwidth = bweStats.getAvailableSendBandwidth();
        _videoStats.targetEncBitrate = bweStats.getTargetEncBitrate();
        _videoStats.actualEncBitrate = bweStats.getActualEncBitrate();
        _videoStats.transmitBitrate = bweStats.getTransmitBitrate();
        _videoStats.retransmitBitrate = bweStats.getRetransmitBitrate();
        _videoStats.bucketDelay = bweStats.getBucketDelay();
    }

    /**
     * Overwrites the frame, packet and simulcast layer fields. A later call replaces the earlier
     * values rather than adding to them.
     */
    public void setVideoSendStats(RTCEngineVideoSendStats videoStats) {
        StatisticTx.VideoTxStats _videoStats = getTxVideoStats();
        _videoStats.bytesSent = videoStats.getBytesSent();
        _videoStats.packetsSent = videoStats.getPacketsSent();
        _videoStats.packetsLost = videoStats.getPacketsLost();
        _videoStats.width = videoStats.getWidth();
        _videoStats.height = videoStats.getHeight();
        _videoStats.framerate = videoStats.getFramerate();
        _videoStats.plisReceived = videoStats.getPlisReceived();
        _videoStats.rtt = videoStats.getRtt();
        _videoStats.simulcastLayers = videoStats.getSimulcastLayers();
        _videoStats.layerBytesSent = videoStats.getLayerBytesSent();
        _videoStats.layerWidth = videoStats.getLayerWidth();
        _videoStats.layerHeight = videoStats.getLayerHeight();
    }

    /**
     * Chooses the holder by the stats' user id, so each remote user keeps a separate record. An id
     * not seen before creates a new entry.
     */
    public void setVideoRecvStats(RTCEngineVideoRecvStats videoStats) {
        StatisticRx.VideoRxStats _videoStats = getRxVideoStats(videoStats.getUserID());
        _videoStats.bytesReceived = videoStats.getBytesReceived();
        _videoStats.packetsReceived = videoStats.getPacketsReceived();
        _videoStats.packetsLost = videoStats.getPacketsLost();
        _videoStats.width = videoStats.getWidth();
        _videoStats.height = videoStats.getHeight();
        _videoStats.framerate = videoStats.getFramerate();
        _videoStats.plisSent = videoStats.getPlisSent();
        _videoStats.stuckDurationMs = videoStats.getStuckDurationMs();
    }

    /**
     * Sets only the receive bandwidth field and leaves the other fields to setVideoRecvStats for
     * the same user.
     */
    public void setVideoRecvBweStats(RTCEngineVideoRecvBweStats bweStats) {
        StatisticRx.VideoRxStats _videoStats = getRxVideoStats(bweStats.getUserID());
        _videoStats.availableReceiveBandwidth = bweStats.getAvailableReceiveBandwidth();
    }

    public void setAudioSendStats(RTCEngineAudioSendStats audioStats) {
        StatisticTx.AudioTxStats _audioStats = getTxAudioStats();
        _audioStats.bytesSent = audioStats.getBytesSent();
        _audioStats.packetsSent = audioStats.getPacketsSent();
        _audioStats.packetsLost = audioStats.getPacketsLost();
        _audioStats.inputLevel = audioStats.getInputLevel();
        _audioStats.rtt = audioStats.getRtt();
    }

    /**
     * Works per user like the video receive path. For example, user ids 7 and 9 give two map
     * entries, each with its own audio holder.
     */
    public void setAudioRecvStats(RTCEngineAudioRecvStats audioStats) {
        StatisticRx.AudioRxStats _audioStats = getRxAudioStats(audioStats.getUserID());
        _audioStats.bytesReceived = audioStats.getBytesReceived();
        _audioStats.packetsReceived = audioStats.getPacketsReceived();
        _audioStats.packetsLost = audioStats.getPacketsLost();
        _audioStats.outputLevel = audioStats.getOutputLevel();
        _audioStats.decodingNormal = audioStats.getDecodingNormal();
        _audioStats.decodingPLC = audioStats.getDecodingPLC();
        _audioStats.decodingPLCCNG = audioStats.getDecodingPLCCNG();
        _audioStats.stuckDurationMs = audioStats.getStuckDurationMs();
    }

    /**
     * Creates the system holder on the first call, then overwrites its five fields on every call.
     */
    public void setSystemStats(RTCEngineSystemStats systemStats) {
        if (systemInfo == null) {
            systemInfo = new StatisticSystemInfo();
        }
        systemInfo.cpuTotalUsage = systemStats.getTotalCpuUsage();
        systemInfo.cpuAppUsage = systemStats.getIdleCpuUsage();
        systemInfo.memoryTotal = systemStats.getTotalPhys();
        systemInfo.memoryAppUsage = systemStats.getWorkingSetSize();
        systemInfo.memoryFree = systemStats.getMemoryLoad();
    }

    /**
     * Creates the send container and then its video part when they are missing. The audio part is
     * left untouched, so it stays null if audio send stats never arrive.
     */
    private StatisticTx.VideoTxStats getTxVideoStats() {
        if (null == statisticTx) {
            statisticTx = new StatisticTx();
        }
        if (null == statisticTx.videoTxStats) {
            statisticTx.videoTxStats = new StatisticTx.VideoTxStats();
        }
        return statisticTx.videoTxStats;
    }

    /**
     * Looks up the user's entry and inserts a fresh one when it is absent, so later calls with the
     * same id reuse it. It then makes sure the entry's video part exists.
     */
    private StatisticRx.VideoRxStats getRxVideoStats(long uid) {
        StatisticRx statisticRx = statisticRxSparseArray.get(uid);
        if (null == statisticRx) {
            statisticRx = new StatisticRx();
            statisticRxSparseArray.put(uid, statisticRx);
        }
        if (null == statisticRx.videoRxStats) {
            statisticRx.videoRxStats = new StatisticRx.VideoRxStats();
        }
        return statisticRx.videoRxStats;
    }

    private StatisticTx.AudioTxStats getTxAudioStats() {
        if (null == statisticTx) {
            statisticTx = new StatisticTx();
        }
        if (null == statisticTx.audioTxStats) {
            statisticTx.audioTxStats = new StatisticTx.AudioTxStats();
        }
        return statisticTx.audioTxStats;
    }

    /**
     * Uses the same lookup-or-insert as the video path, so audio and video stats for one user
     * share one StatisticRx entry.
     */
    private StatisticRx.AudioRxStats getRxAudioStats(long uid) {
        StatisticRx statisticRx = statisticRxSparseArray.get(uid);
        if (null == statisticRx) {
            statisticRx = new StatisticRx();
            statisticRxSparseArray.put(uid, statisticRx);
        }
        if (null == statisticRx.audioRxStats) {
            statisticRx.audioRxStats = new StatisticRx.AudioRxStats();
        }
        return statisticRx.audioRxStats;
    }


}
