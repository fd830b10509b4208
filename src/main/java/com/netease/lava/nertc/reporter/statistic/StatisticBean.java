/*
 * Gathers the engine's periodic statistics into reusable holder objects for reporting. Each setter
 * copies one engine stats object field by field into a holder that it creates on first use and
 * reuses afterwards, so a field keeps its last written value until the next report overwrites it.
 * Send-side data sits under one StatisticTx, split by video or audio type plus a single
 * bandwidth-estimation entry. Receive-side data is keyed first by remote user id and then by
 * stream type. The getters hand out these same live objects, so readers see every later setter
 * call.
 */
package com.netease.lava.nertc.reporter.statistic;

import android.util.LongSparseArray;

import com.netease.lava.api.model.stats.RTCEngineAudioDeviceStats;
import com.netease.lava.api.model.stats.RTCEngineAudioRecvStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendStats;
import com.netease.lava.api.model.stats.RTCEngineChannelStats;
import com.netease.lava.api.model.stats.RTCEngineSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineSystemStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendStats;

public class StatisticBean {

    /**
     * Null until setSystemStats first runs, so getSystemInfo returns null before then.
     */
    private StatisticSystemInfo systemInfo;
    /**
     * Null until setChannelStats first runs.
     */
    private StatisticChannelStats channelStats;
    /**
     * Null until setAudioDeviceStats first runs; it then holds a record side and a play side, each
     * created only when that side is reported.
     */
    private StatisticAdm admStats;
    /**
     * Created lazily by getStatisticTx or by any send-side setter through the private helpers, and
     * never reset to null afterwards.
     */
    private StatisticTx statisticTx;
    /**
     * One StatisticRx per remote user id, added the first time any receive stats arrive for that
     * id; this class never removes entries.
     */
    private final LongSparseArray<StatisticRx> statisticRxSparseArray = new LongSparseArray();

    public StatisticSystemInfo getSystemInfo() {
        return systemInfo;
    }

    public StatisticChannelStats getChannelStats() {
        return channelStats;
    }

    public StatisticAdm getAdmStats() {
        return admStats;
    }

    /**
     * Returns null both before any device stats arrive and when only the play side has been
     * reported so far.
     */
    public StatisticAudioDeviceStats getRecordAudioDeviceStats() {
        return admStats != null ? admStats.recordAudioDeviceStats : null;
    }

    /**
     * Returns null until a report with isRecord() false has arrived.
     */
    public StatisticAudioDeviceStats getPlayAudioDeviceStats() {
        return admStats != null ? admStats.playAudioDeviceStats : null;
    }

    /**
     * Unlike the other getters this never returns null, because it builds the holder on demand;
     * calling it early just yields an empty StatisticTx.
     */
    public StatisticTx getStatisticTx() {
        if (statisticTx == null) {
            statisticTx = new StatisticTx();
        }
        return statisticTx;
    }

    /**
     * 下行流
     */
    public LongSparseArray<StatisticRx> getStatisticRxSparseArray() {
        // Returns the live array held in the final field, so callers see receive entries added or
        // updated by later setter calls.
        return statisticRxSparseArray;
    }

    /**
     * Overwrites every field of the single bandwidth-estimation entry on each call; sendBweStats
     * must be non-null, since its getters are called directly.
     */
    public void setSendBweStats(RTCEngineSendBweStats sendBweStats) {
        StatisticTx.BweTXStats bweTXStats = getBweTxStats();
        bweTXStats.availableSendBandwidth = sendBweStats.getAvailableSendBandwidth();
        bweTXStats.targetEncBitrate = sendBweStats.getTargetEncBitrate();
        bweTXStats.actualEncBitrate = sendBweStats.getActualEncBitrate();
        bweTXStats.transmitBitrate = sendBweStats.getTransmitBitrate();
        bweTXStats.retransmitBitrate = sendBweStats.getRetransmitBitrate();
        bweTXStats.bucketDelay = sendBweStats.getBucketDelay();
        bweTXStats.fecBitrate = sendBweStats.getFecBitrate();
        bweTXStats.gccDelayBaseBandwidth = sendBweStats.getGccDelayBaseBandwidth();
        bweTXStats.gccLossBaseBandwidth = sendBweStats.getGccLossBaseBandwidth();
        bweTXStats.paddingBitrate = sendBweStats.getPaddingBitrate();
        bweTXStats.overuseDetectedCount = sendBweStats.getOveruseDetectedCount();
        bweTXStats.overuseCumulativeDuration = sendBweStats.getOveruseCumulativeDuration();
        bweTXStats.overuseSkipedCount = sendBweStats.getOveruseSkipedCount();
        bweTXStats.gccProbeBandwidth = sendBweStats.getGccProbeBandwidth();
        bweTXStats.probeSendedClusterCount = sendBweStats.getProbeSendedClusterCount();
        bweTXStats.probeSucceedClusterCount = sendBweStats.getProbeSucceedClusterCount();
        bweTXStats.maxBandwidthEstimationLimit = sendBweStats.getMaxBandwidthEstimationLimit();
        bweTXStats.networkJitter = sendBweStats.getNetworkJitter();
        bweTXStats.maxNetworkJitter = sendBweStats.getMaxNetworkJitter();
        bweTXStats.audioTransmitBitrate = sendBweStats.getAudioTransmitBitrate();
        bweTXStats.audioRetransmitBitrate = sendBweStats.getAudioRetransmitBitrate();
        bweTXStats.audioRedBitrate = sendBweStats.getAudioRedBitrate();
        bweTXStats.audioSendPktCount = sendBweStats.getAudioSendPktCount();
    }

    public void setVideoSendStats(RTCEngineVideoSendStats videoSendStats) {
        // The entry is picked by the stream's video type, so reports with different types fill
        // separate VideoTxStats objects in the same map.
        StatisticTx.VideoTxStats txVideoStats = getTxVideoStats(videoSendStats.getVideoType());
        txVideoStats.width = videoSendStats.getWidth();
        txVideoStats.height = videoSendStats.getHeight();
        // Clearing first makes the list hold only the latest report's simulcast entries; without
        // it, each report would append to the old ones and the list would keep growing.
        txVideoStats.simulcastStats.clear();
        txVideoStats.simulcastStats.addAll(videoSendStats.getSimulcastStats());
        txVideoStats.bytesSentPerSec = videoSendStats.getBytesSentPerSec();
        txVideoStats.captureFrameRate = videoSendStats.getCaptureFrameRate();
        txVideoStats.codecName = videoSendStats.getCodecName();
    }

    public void setVideoRecvStats(RTCEngineVideoRecvStats recvStats) {
        // Looks up the entry by user id and video type, creating the per-user holder and the
        // per-type entry if either is missing.
        StatisticRx.VideoRxStats rxVideoStats = getRxVideoStats(recvStats.getUserID(), recvStats.getVideoType());
        rxVideoStats.width = recvStats.getWidth();
        rxVideoStats.height = recvStats.getHeight();
        rxVideoStats.framerate = recvStats.getFramerate();
        rxVideoStats.bytesRecvPerSec = recvStats.getBytesRecvPerSec();
        rxVideoStats.packetLossRate = recvStats.getPacketsLostRate();
        rxVideoStats.totalFrozenTime = recvStats.getTotalFrozenTime();
        rxVideoStats.frozenRate = recvStats.getFrozenRate();
        rxVideoStats.codecName = recvStats.getCodecName();
    }

    /**
     * Fills only the two render rates; the other fields of the same entry come from
     * setVideoRecvStats. Either call can come first, because both go through getRxVideoStats,
     * which creates the entry when it is missing.
     */
    public void setVideoRecvExtraStats(long uid, int renderFrameRate, int toRenderFrameRate, int videoType) {
        StatisticRx.VideoRxStats rxVideoStats = getRxVideoStats(uid, videoType);
        rxVideoStats.renderFrameRate = renderFrameRate;
        rxVideoStats.toRenderFrameRate = toRenderFrameRate;
    }

    public void setAudioSendStats(RTCEngineAudioSendStats sendStats) {
        // getTxAudioStats does not store the type on the entry, so it is written here on every
        // call, unlike the video helper, which sets videoType itself.
        StatisticTx.AudioTxStats txAudioStats = getTxAudioStats(sendStats.getAudioType());
        txAudioStats.type = sendStats.getAudioType();
        txAudioStats.packetsLost = sendStats.getPacketsLost();
        txAudioStats.rtt = sendStats.getRtt();
        txAudioStats.bytesSentPerSec = sendStats.getBytesSentPerSec();
        txAudioStats.packetsLostRate = sendStats.getPacketsLostRate();
        txAudioStats.jitterMs = sendStats.getJitterMs();
        txAudioStats.capVolume = sendStats.getAudioCapVolume();
    }

    public void setAudioRecvStats(RTCEngineAudioRecvStats recvStats) {
        // Keyed by user id and audio type; the type is copied onto the entry in the next line,
        // because getRxAudioStats does not set it.
        StatisticRx.AudioRxStats statistic = getRxAudioStats(recvStats.getUserID(), recvStats.getAudioType());
        statistic.type = recvStats.getAudioType();
        statistic.outputLevel = recvStats.getOutputLevel();
        statistic.bytesRecvPerSec = recvStats.getBytesRecvPerSec();
        statistic.packetsLostRate = recvStats.getPacketsLostRate();
        statistic.totalFrozenTime = recvStats.getTotalFrozenTime();
        statistic.frozenRate = recvStats.getFrozenRate();
    }

    /**
     * Each call updates exactly one side: isRecord() true fills the record holder, false fills the
     * play holder, and the other side is left as it was. After a single record report, for
     * example, getPlayAudioDeviceStats still returns null.
     */
    public void setAudioDeviceStats(RTCEngineAudioDeviceStats audioDeviceStats) {
        if (admStats == null) {
            admStats = new StatisticAdm();
        }
        if (audioDeviceStats.isRecord()) {
            if (admStats.recordAudioDeviceStats == null) {
                admStats.recordAudioDeviceStats = new StatisticAudioDeviceStats();
            }
            admStats.recordAudioDeviceStats.timeSince = audioDeviceStats.getTimeSince();
            admStats.recordAudioDeviceStats.sampleRate = audioDeviceStats.getSampleRate();
            admStats.recordAudioDeviceStats.callbacks = audioDeviceStats.getCallbacks();
            admStats.recordAudioDeviceStats.samples = audioDeviceStats.getSamples();
            admStats.recordAudioDeviceStats.rate = audioDeviceStats.getRate();
            admStats.recordAudioDeviceStats.rateInPercent = audioDeviceStats.getRateInPercent();
            admStats.recordAudioDeviceStats.level = audioDeviceStats.getLevel();
            admStats.recordAudioDeviceStats.channels = audioDeviceStats.getChannels();
            admStats.recordAudioDeviceStats.delayMs = audioDeviceStats.getDelayMs();
            admStats.recordAudioDeviceStats.callbackIntervalTime = audioDeviceStats.getCallbackIntervalTime();
            admStats.recordAudioDeviceStats.handlerTime = audioDeviceStats.getHandlerTime();
            admStats.recordAudioDeviceStats.hwCallbacks = audioDeviceStats.getHwCallbacks();
            admStats.recordAudioDeviceStats.mixExpCnt = audioDeviceStats.getMixExpCnt();
        } else {
            if (admStats.playAudioDeviceStats == null) {
                admStats.playAudioDeviceStats = new StatisticAudioDeviceStats();
            }
            admStats.playAudioDeviceStats.timeSince = audioDeviceStats.getTimeSince();
            admStats.playAudioDeviceStats.sampleRate = audioDeviceStats.getSampleRate();
            admStats.playAudioDeviceStats.callbacks = audioDeviceStats.getCallbacks();
            admStats.playAudioDeviceStats.samples = audioDeviceStats.getSamples();
            admStats.playAudioDeviceStats.rate = audioDeviceStats.getRate();
            admStats.playAudioDeviceStats.rateInPercent = audioDeviceStats.getRateInPercent();
            admStats.playAudioDeviceStats.level = audioDeviceStats.getLevel();
            admStats.playAudioDeviceStats.channels = audioDeviceStats.getChannels();
            admStats.playAudioDeviceStats.delayMs = audioDeviceStats.getDelayMs();
            admStats.playAudioDeviceStats.callbackIntervalTime = audioDeviceStats.getCallbackIntervalTime();
            admStats.playAudioDeviceStats.handlerTime = audioDeviceStats.getHandlerTime();
            admStats.playAudioDeviceStats.hwCallbacks = audioDeviceStats.getHwCallbacks();
            admStats.playAudioDeviceStats.mixExpCnt = audioDeviceStats.getMixExpCnt();
        }
    }

    /**
     * The parameter shadows the field, so the holder is always reached through this.
     */
    public void setChannelStats(RTCEngineChannelStats channelStats) {
        if (this.channelStats == null) {
            this.channelStats = new StatisticChannelStats();
        }
        this.channelStats.totalDuration = channelStats.getTotalDuration();
        this.channelStats.txBytes = channelStats.getTxBytes();
        this.channelStats.txAudioBytes = channelStats.getTxAudioBytes();
        this.channelStats.txVideoBytes = channelStats.getTxVideoBytes();
        this.channelStats.rxBytes = channelStats.getRxBytes();
        this.channelStats.rxAudioBytes = channelStats.getRxAudioBytes();
        this.channelStats.rxVideoBytes = channelStats.getRxVideoBytes();
        this.channelStats.rxAudioKBitRate = channelStats.getRxAudioKBitRate();
        this.channelStats.rxVideoKBitRate = channelStats.getRxVideoKBitRate();
        this.channelStats.txAudioKBitRate = channelStats.getTxAudioKBitRate();
        this.channelStats.txVideoKBitRate = channelStats.getTxVideoKBitRate();
        this.channelStats.upRtt = channelStats.getUpRtt();
        this.channelStats.downRtt = channelStats.getDownRtt();
        this.channelStats.rxAudioPacketLossRate = channelStats.getRxAudioPacketLossRate();
        this.channelStats.rxVideoPacketLossRate = channelStats.getRxVideoPacketLossRate();
        this.channelStats.rxAudioPacketLossSum = channelStats.getRxAudioPacketLossSum();
        this.channelStats.rxVideoPacketLossSum = channelStats.getRxVideoPacketLossSum();
        this.channelStats.rxAudioJitter = channelStats.getRxAudioJitter();
        this.channelStats.rxVideoJitter = channelStats.getRxVideoJitter();
        this.channelStats.txVideoPacketLossRate = channelStats.getTxVideoPacketLossRate();
        this.channelStats.txAudioPacketLossRate = channelStats.getTxAudioPacketLossRate();
        this.channelStats.txVideoPacketLossSum = channelStats.getTxVideoPacketLossSum();
        this.channelStats.txAudioPacketLossSum = channelStats.getTxAudioPacketLossSum();
        this.channelStats.txVideoJitter = channelStats.getTxVideoJitter();
        this.channelStats.txAudioJitter = channelStats.getTxAudioJitter();
    }

    /**
     * Reuses one StatisticSystemInfo and overwrites all eight of its fields on each call.
     */
    public void setSystemStats(RTCEngineSystemStats systemStats) {
        if (systemInfo == null) {
            systemInfo = new StatisticSystemInfo();
        }
        systemInfo.cpuTotalUsage = systemStats.getTotalCpuUsage();
        systemInfo.cpuAppUsage = systemStats.getIdleCpuUsage();
        systemInfo.memoryTotal = systemStats.getTotalPhys();
        systemInfo.memoryTotalUsage = systemStats.getWorkingSetSize();
        systemInfo.memoryLoad = systemStats.getMemoryLoad();
        systemInfo.appMaxPhys = systemStats.getAppMaxPhys();
        systemInfo.appMemoryUsage = systemStats.getAppWorkingSetSize();
        systemInfo.appMemoryLoad = systemStats.getAppMemoryLoad();
    }

    /**
     * Creates the StatisticTx and the per-type entry on demand. It writes videoType on every call,
     * so the stored value always matches the key the entry sits under.
     */
    private StatisticTx.VideoTxStats getTxVideoStats(int videoType) {
        if (statisticTx == null) {
            statisticTx = new StatisticTx();
        }
        StatisticTx.VideoTxStats videoTxStats = statisticTx.videoTxStatsMap.get(videoType);
        if (videoTxStats == null) {
            videoTxStats = new StatisticTx.VideoTxStats();
            statisticTx.videoTxStatsMap.put(videoType, videoTxStats);
        }
        videoTxStats.videoType = videoType;
        return videoTxStats;
    }

    /**
     * There is one bandwidth-estimation entry per StatisticTx, not one per stream type; it stays
     * null until this helper first runs.
     */
    private StatisticTx.BweTXStats getBweTxStats() {
        if (statisticTx == null) {
            statisticTx = new StatisticTx();
        }
        if (statisticTx.bweTXStats == null) {
            statisticTx.bweTXStats = new StatisticTx.BweTXStats();
        }
        return statisticTx.bweTXStats;
    }

    /**
     * Two-level lookup: user id gives the StatisticRx, then video type gives the entry. For
     * example, a first call with uid 1001 and type 0 creates both objects; a later call with uid
     * 1001 and type 1 reuses that StatisticRx and adds a second entry beside the first.
     */
    private StatisticRx.VideoRxStats getRxVideoStats(long uid, int videoType) {
        StatisticRx statisticRx = statisticRxSparseArray.get(uid);
        if (statisticRx == null) {
            statisticRx = new StatisticRx();
            statisticRxSparseArray.put(uid, statisticRx);
        }
        StatisticRx.VideoRxStats videoRxStats = statisticRx.videoRxStatsMap.get(videoType);
        if (videoRxStats == null) {
            videoRxStats = new StatisticRx.VideoRxStats();
            statisticRx.videoRxStatsMap.put(videoType, videoRxStats);
        }
        videoRxStats.videoType = videoType;
        return videoRxStats;
    }

    /**
     * Same lazy creation as the video helper, but the type field is left for the caller to set.
     */
    private StatisticTx.AudioTxStats getTxAudioStats(int audioType) {
        if (statisticTx == null) {
            statisticTx = new StatisticTx();
        }
        StatisticTx.AudioTxStats audioTxStats = statisticTx.audioTxStatsMap.get(audioType);
        if (audioTxStats == null) {
            audioTxStats = new StatisticTx.AudioTxStats();
            statisticTx.audioTxStatsMap.put(audioType, audioTxStats);
        }
        return audioTxStats;
    }

    /**
     * Mirrors getRxVideoStats for audio, sharing the same per-user StatisticRx. A user who has
     * reported both audio and video therefore has both maps filled in one object, and the type
     * field is left for the caller to set.
     */
    private StatisticRx.AudioRxStats getRxAudioStats(long uid, int audioType) {
        StatisticRx statisticRx = statisticRxSparseArray.get(uid);
        if (statisticRx == null) {
            statisticRx = new StatisticRx();
            statisticRxSparseArray.put(uid, statisticRx);
        }
        StatisticRx.AudioRxStats audioRxStats = statisticRx.audioRxStatsMap.get(audioType);
        if (audioRxStats == null) {
            audioRxStats = new StatisticRx.AudioRxStats();
            statisticRx.audioRxStatsMap.put(audioType, audioRxStats);
        }
        return audioRxStats;
    }

}
