/*
 * Converts the current statistics snapshot into the public stats observer callbacks, and handles
 * ASL stream switching, remote user video/audio start events and warning delivery for one channel.
 * statsToObserver reads mStatisticCur, mUserSelf and mUserSparseArray and pushes session, local,
 * remote and network-quality objects to mStatsObserver. userVideoStart and userAudioStart work
 * only on users already present in mUserSparseArray. They record start state on that user's info
 * and subscribe once per source or stream, with the once-only rule kept by flags stored on the
 * user. tryEnableAslStream records the ASL choice in mRtcLoginParam and calls the engine only
 * while the channel status is valid.
 */
package com.netease.lava.nertc.impl.channel;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.stats.RTCEngineVideoSendSimulcastStats;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.statistic.StatisticAudioDeviceStats;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.reporter.statistic.StatisticChannelStats;
import com.netease.lava.nertc.reporter.statistic.StatisticRx;
import com.netease.lava.nertc.reporter.statistic.StatisticSystemInfo;
import com.netease.lava.nertc.reporter.statistic.StatisticTx;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.stats.NERtcAudioLayerRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioLayerSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.lava.nertc.sdk.stats.NERtcStats;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.stats.NERtcVideoLayerRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoLayerSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoSendStats;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.VideoViewActionListener;

public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCStatsReportCallback, LastmileProbeStateObserver, VideoViewActionListener,
        APIStatusMark.APIStatusListener {

    /**
     * Tag passed to every Trace call in this class.
     */
    private String TAG = "RtcChannelImpl";
    private ILavaRtcEngine mRtcEngine;

    /**
     * Volatile so a status write on one thread is seen by readers on another; the warning in
     * tryEnableAslStream logs its raw value.
     */
    private volatile int mStatus = 1;

    private NERtcChannelCallback mChannelCallback;
    private NERtcStatsObserver mStatsObserver;

    /**
     * Keeps the ASL stream choice even when tryEnableAslStream skips the engine call.
     */
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();

    /****************************************** Stats ******************************************/
    private StatisticBean mStatisticCur;

    /****************************************** ASL ******************************************/

    private volatile boolean mASLEnable;

    /****************************************** User ******************************************/
    public final RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by uid. Start events for uids missing here are logged and dropped. Its
     * size also sets the length of the network-quality array.
     */
    private final LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * Handed to each FunctionEvent.commit when a subscription succeeds.
     */
    private final PluginManager mPluginManager;

    /************************************************** Stats For Observer **************************************************/

    /**
     * 将统计数据映射到NERtcStatsObserver回调
     */
    private void statsToObserver() {
        // The whole mapping is inside one try. An exception part way through is logged as a
        // warning, and every callback not yet fired in this round is skipped. For example, a
        // failure in the rx loop happens after the session and local callbacks have already run.
        try {
            // With no observer or no snapshot, nothing is built and no callback fires.
            if (mStatsObserver == null || mStatisticCur == null) {
                return;
            }

            // channel statistic
            StatisticChannelStats channelStats = mStatisticCur.getChannelStats();
            StatisticSystemInfo systemInfo = mStatisticCur.getSystemInfo();
            // Both channel stats and system info are required. If either is missing, the round
            // ends before any callback, even when tx and rx data exist.
            if (channelStats == null || systemInfo == null) {
                return;
            }

            // session stats
            NERtcStats sessionStats = new NERtcStats();
            // Session stats are a field-by-field copy. The app memory ratio comes from
            // appMemoryLoad and the total ratio from memoryLoad.
            sessionStats.cpuTotalUsage = systemInfo.cpuTotalUsage;
            sessionStats.memoryAppUsageRatio = systemInfo.appMemoryLoad;
            sessionStats.memoryTotalUsageRatio = systemInfo.memoryLoad;
            sessionStats.memoryAppUsageInKBytes = systemInfo.appMemoryUsage;
            sessionStats.cpuAppUsage = systemInfo.cpuAppUsage;
            sessionStats.totalDuration = channelStats.totalDuration;
            sessionStats.txBytes = channelStats.txBytes;
            sessionStats.txAudioBytes = channelStats.txAudioBytes;
            sessionStats.txVideoBytes = channelStats.txVideoBytes;
            sessionStats.rxBytes = channelStats.rxBytes;
            sessionStats.rxAudioBytes = channelStats.rxAudioBytes;
            sessionStats.rxVideoBytes = channelStats.rxVideoBytes;
            sessionStats.txAudioKBitRate = channelStats.txAudioKBitRate;
            sessionStats.rxAudioKBitRate = channelStats.rxAudioKBitRate;
            sessionStats.txVideoKBitRate = channelStats.txVideoKBitRate;
            sessionStats.rxVideoKBitRate = channelStats.rxVideoKBitRate;
            sessionStats.upRtt = channelStats.upRtt;
            sessionStats.downRtt = channelStats.downRtt;
            sessionStats.rxAudioPacketLossRate = channelStats.rxAudioPacketLossRate;
            sessionStats.rxVideoPacketLossRate = channelStats.rxVideoPacketLossRate;
            sessionStats.rxAudioPacketLossSum = channelStats.rxAudioPacketLossSum;
            sessionStats.rxVideoPacketLossSum = channelStats.rxVideoPacketLossSum;
            sessionStats.rxAudioJitter = channelStats.rxAudioJitter;
            sessionStats.rxVideoJitter = channelStats.rxVideoJitter;
            sessionStats.txVideoPacketLossRate = channelStats.txVideoPacketLossRate;
            sessionStats.txVideoPacketLossSum = channelStats.txVideoPacketLossSum;
            sessionStats.txVideoJitter = channelStats.txVideoJitter;
            sessionStats.txAudioPacketLossRate = channelStats.txAudioPacketLossRate;
            sessionStats.txAudioPacketLossSum = channelStats.txAudioPacketLossSum;
            sessionStats.txAudioJitter = channelStats.txAudioJitter;

            // tx stats
            StatisticTx statisticTx = mStatisticCur.getStatisticTx();
            // Both send objects are created before the null check, so the local callbacks still
            // fire with empty layer lists when there is no tx snapshot.
            NERtcAudioSendStats audioSendStats = new NERtcAudioSendStats();
            NERtcVideoSendStats videoSendStats = new NERtcVideoSendStats();

            if (statisticTx != null) {

                // process audio tx stats
                SparseArray<StatisticTx.AudioTxStats> audioTxStatsMap = statisticTx.audioTxStatsMap;
                StatisticAudioDeviceStats recordStats = mStatisticCur.getRecordAudioDeviceStats();
                // Walks every audio tx entry by index and produces one send layer per entry.
                for (int i = 0; i < audioTxStatsMap.size(); i++) {
                    StatisticTx.AudioTxStats curAudioTxStats = audioTxStatsMap.valueAt(i);

                    // audio layer stats
                    NERtcAudioLayerSendStats audioLayerSendStats = new NERtcAudioLayerSendStats();
                    // Type 0 maps to the main stream and every other type maps to the sub stream.
                    audioLayerSendStats.streamType = curAudioTxStats.type == 0 ? NERtcAudioStreamType.kNERtcAudioStreamTypeMain : NERtcAudioStreamType.kNERtcAudioStreamTypeSub;
                    audioLayerSendStats.rtt = curAudioTxStats.rtt;
                    RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, curAudioTxStats.type);
                    // When the matching local audio stream is muted, both mixed and captured
                    // volume are reported as 0 whatever the measured level.
                    audioLayerSendStats.volume = audioInfo.isAudioMuted ? 0 : curAudioTxStats.mixVolume;
                    audioLayerSendStats.capVolume = audioInfo.isAudioMuted ? 0 : curAudioTxStats.capVolume;
                    // Bytes per second times 8 divided by 1000 gives kbps with integer truncation.
                    // For example, 4100 B/s gives 32800 / 1000 = 32.
                    audioLayerSendStats.kbps = curAudioTxStats.bytesSentPerSec * 8 / 1000;
                    audioLayerSendStats.lossRate = curAudioTxStats.packetsLostRate;

                    // audio device
                    if (audioLayerSendStats.streamType == NERtcAudioStreamType.kNERtcAudioStreamTypeSub) {
                        audioLayerSendStats.numChannels = 2;
                        audioLayerSendStats.sentSampleRate = 48000;
                    } else {
                        if (recordStats != null) {
                            audioLayerSendStats.numChannels = recordStats.channels;
                            // The device sample rate is multiplied by 1000, so a recorded 48
                            // becomes 48000.
                            audioLayerSendStats.sentSampleRate = recordStats.sampleRate * 1000;
                        }
                    }

                    audioSendStats.audioLayers.add(audioLayerSendStats);
                }

                // process video tx stats
                SparseArray<StatisticTx.VideoTxStats> videoTxStatsMap = statisticTx.videoTxStatsMap;
                // Each video tx entry becomes one send layer. The value is fetched again by its
                // key, which gives the same entry as valueAt.
                for (int i = 0; i < videoTxStatsMap.size(); i++) {
                    int videoType = videoTxStatsMap.keyAt(i);
                    StatisticTx.VideoTxStats curVideoTxStats = videoTxStatsMap.get(videoType);
                    NERtcVideoLayerSendStats neRtcVideoLayerSendStats = new NERtcVideoLayerSendStats();
                    neRtcVideoLayerSendStats.layerType = curVideoTxStats.videoType;
                    neRtcVideoLayerSendStats.capWidth = curVideoTxStats.capWidth;
                    neRtcVideoLayerSendStats.capHeight = curVideoTxStats.capHeight;
                    neRtcVideoLayerSendStats.width = curVideoTxStats.width;
                    neRtcVideoLayerSendStats.height = curVideoTxStats.height;
                    neRtcVideoLayerSendStats.sendBitrate = curVideoTxStats.bytesSentPerSec * 8 / 1000;
                    int relBitrate = 0;
                    int targetBitrate = 0;
                    // -1 means no layer of that level was seen in the simulcast list.
                    int highLeveFps = -1;
                    int lowLeveFps = -1;
                    // Bitrates are summed over all simulcast layers. Only level 0 and level 2
                    // supply a frame rate; when a level repeats, the last entry wins.
                    if (curVideoTxStats.simulcastStats != null) {
                        for (RTCEngineVideoSendSimulcastStats simulcastStats : curVideoTxStats.simulcastStats) {
                            relBitrate += simulcastStats.getLayerRelKbps();
                            targetBitrate += simulcastStats.getLayerTargetEncodeBitrate();
                            if (simulcastStats.getLevel() == 0) {
                                highLeveFps = simulcastStats.getLayerSendFPS();
                            } else if (simulcastStats.getLevel() == 2) {
                                lowLeveFps = simulcastStats.getLayerSendFPS();
                            }
                        }
                    }
                    neRtcVideoLayerSendStats.targetBitrate = targetBitrate;
                    // The summed layer rates are already in kbps and, like the target sum, are
                    // passed unscaled.
                    neRtcVideoLayerSendStats.encoderBitrate = relBitrate;
                    // Prefers the level 0 fps and falls back to level 2, never going below 0. For
                    // example, high -1 and low 15 gives 15, high 30 gives 30, and both -1 gives
                    // max(-1, 0) = 0.
                    neRtcVideoLayerSendStats.encoderOutputFrameRate = Math.max(highLeveFps != -1 ? highLeveFps : lowLeveFps, 0);
                    neRtcVideoLayerSendStats.captureFrameRate = curVideoTxStats.captureFrameRate;
                    // The sent frame rate is the encoder output rate, not a separate measurement.
                    neRtcVideoLayerSendStats.sentFrameRate = neRtcVideoLayerSendStats.encoderOutputFrameRate;
                    // Render fps is looked up by the local uid and layer type, and is 0 when no
                    // matching info exists.
                    RtcUserInfo.VideoInfo videoInfo = findVideoInfo(mUserSelf.userId, curVideoTxStats.videoType);
                    neRtcVideoLayerSendStats.renderFrameRate = videoInfo != null ? videoInfo.renderFps : 0;
                    neRtcVideoLayerSendStats.encoderName = curVideoTxStats.codecName;
                    neRtcVideoLayerSendStats.dropBwStrategyEnabled = curVideoTxStats.enableDropBwStrategy;
                    videoSendStats.videoLayers.add(neRtcVideoLayerSendStats);
                }
            }

            // observer send stats
            mStatsObserver.onRtcStats(sessionStats);
            mStatsObserver.onLocalAudioStats(audioSendStats);
            mStatsObserver.onLocalVideoStats(videoSendStats);

            // process rx stats
            LongSparseArray<StatisticRx> curRxStatsSparse = mStatisticCur.getStatisticRxSparseArray();
            // A null rx map counts as zero users, which leaves both arrays null and skips the
            // loop.
            int remoteUserSize = curRxStatsSparse != null ? curRxStatsSparse.size() : 0;
            NERtcAudioRecvStats[] audioRecvStatsArray = remoteUserSize > 0 ? new NERtcAudioRecvStats[remoteUserSize] : null;
            NERtcVideoRecvStats[] videoRecvStatsArray = remoteUserSize > 0 ? new NERtcVideoRecvStats[remoteUserSize] : null;

            // The same index fills both arrays, so position i in each belongs to the same uid.
            for (int i = 0; i < remoteUserSize; i++) {
                long uid = curRxStatsSparse.keyAt(i);
                StatisticRx statisticRx = curRxStatsSparse.valueAt(i);

                // video rx stats
                NERtcVideoRecvStats videoRecvStats;
                SparseArray<StatisticRx.VideoRxStats> videoRxStatsMap = statisticRx.videoRxStatsMap;
                videoRecvStats = new NERtcVideoRecvStats();
                videoRecvStats.uid = uid;
                // One receive layer per video rx entry for this uid. A uid with no entries still
                // gets an object with an empty layer list.
                for (int j = 0; j < videoRxStatsMap.size(); j++) {
                    int videoType = videoRxStatsMap.keyAt(j);
                    StatisticRx.VideoRxStats videoRxStats = videoRxStatsMap.get(videoType);
                    NERtcVideoLayerRecvStats neRtcVideoLayerRecvStats = new NERtcVideoLayerRecvStats();
                    neRtcVideoLayerRecvStats.layerType = videoRxStats.videoType;
                    neRtcVideoLayerRecvStats.fps = videoRxStats.framerate;
                    neRtcVideoLayerRecvStats.width = videoRxStats.width;
                    neRtcVideoLayerRecvStats.height = videoRxStats.height;
                    // Same kbps conversion as on the send side: 8000 B/s becomes 64.
                    neRtcVideoLayerRecvStats.receivedBitrate = videoRxStats.bytesRecvPerSec * 8 / 1000;
                    neRtcVideoLayerRecvStats.packetLossRate = videoRxStats.packetLossRate;
                    // The decoder output rate reuses the received frame rate, while the renderer
                    // rate comes from its own field.
                    neRtcVideoLayerRecvStats.decoderOutputFrameRate = videoRxStats.framerate;
                    // rendering frame rate
                    neRtcVideoLayerRecvStats.rendererOutputFrameRate = videoRxStats.renderFrameRate;
                    neRtcVideoLayerRecvStats.totalFrozenTime = videoRxStats.totalFrozenTime;
                    neRtcVideoLayerRecvStats.frozenRate = videoRxStats.frozenRate;
                    neRtcVideoLayerRecvStats.decoderName = videoRxStats.codecName;

                    videoRecvStats.layers.add(neRtcVideoLayerRecvStats);
                }
                videoRecvStatsArray[i] = videoRecvStats;

                // audio rx stats
                NERtcAudioRecvStats audioRecvStats;
                SparseArray<StatisticRx.AudioRxStats> audioRxStatsMap = statisticRx.audioRxStatsMap;
                audioRecvStats = new NERtcAudioRecvStats();
                audioRecvStats.uid = uid;
                // Audio layers use the same type rule as the send side: 0 maps to main and any
                // other value to sub.
                for (int j = 0; j < audioRxStatsMap.size(); j++) {
                    StatisticRx.AudioRxStats audioRxStats = audioRxStatsMap.valueAt(j);
                    NERtcAudioLayerRecvStats layerRecvStats = new NERtcAudioLayerRecvStats();
                    layerRecvStats.streamType = audioRxStats.type == 0 ? NERtcAudioStreamType.kNERtcAudioStreamTypeMain : NERtcAudioStreamType.kNERtcAudioStreamTypeSub;
                    layerRecvStats.volume = audioRxStats.outputLevel;
                    // For example, 2500 B/s gives 20000 / 1000 = 20 kbps.
                    layerRecvStats.kbps = audioRxStats.bytesRecvPerSec * 8 / 1000;
                    layerRecvStats.lossRate = audioRxStats.packetsLostRate;
                    layerRecvStats.totalFrozenTime = audioRxStats.totalFrozenTime;
                    layerRecvStats.frozenRate = audioRxStats.frozenRate;
                    audioRecvStats.layers.add(layerRecvStats);
                }
                audioRecvStatsArray[i] = audioRecvStats;
            }

            // observer rx stats
            if (remoteUserSize > 0) {
                mStatsObserver.onRemoteAudioStats(audioRecvStatsArray);
                mStatsObserver.onRemoteVideoStats(videoRecvStatsArray);
            }

            // Holds the local user at index 0 plus one slot for each entry in mUserSparseArray.
            // Three remote users give a length of 4. It is built from the user list, not from rx
            // stats, so the two lists may differ.
            NERtcNetworkQualityInfo[] networkStatusArray = new NERtcNetworkQualityInfo[mUserSparseArray.size() + 1];
            NERtcNetworkQualityInfo selfInfo = new NERtcNetworkQualityInfo();
            selfInfo.userId = mUserSelf.userId;
            selfInfo.upStatus = mUserSelf.upStatus;
            selfInfo.downStatus = mUserSelf.downStatus;
            networkStatusArray[0] = selfInfo;
            // Remote entries are shifted by one to leave index 0 for the local user.
            for (int i = 0, size = mUserSparseArray.size(); i < size; i++) {
                RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
                NERtcNetworkQualityInfo info = new NERtcNetworkQualityInfo();
                info.userId = userInfo.userId;
                info.upStatus = userInfo.upStatus;
                info.downStatus = userInfo.downStatus;
                networkStatusArray[i + 1] = info;
            }
            // Fires on every round that gets this far, even with no remote users, in which case it
            // carries only the local entry.
            mStatsObserver.onNetworkQuality(networkStatusArray);
        } catch (Exception e) {
            // Only the exception message is logged, without the stack trace.
            Trace.w(TAG, "statsToObserver failed: " + e.getMessage());
        }
    }

    /************************************************** ASL Stream **************************************************/

    /**
     * 尝试开启ASL流, 记录参数, 状态有效时调用引擎接口
     * @param enable true：开启
     * @return <ul>
     *         <li>0：方法调用成功。</li>
     *         <li>30004：未开通ASL</li>
     *         </ul>
     */
    private int tryEnableAslStream(boolean enable) {
        // When ASL is not enabled, 30004 is returned before mRtcLoginParam is touched, so the
        // requested value is not recorded.
        if (!mASLEnable) {
            Trace.w(TAG, "tryEnableAslStream , but asl not enable ");
            return 30004;
        }

        // Recorded before the status check, so the choice is kept even when the engine is not
        // called.
        mRtcLoginParam.setAslStreamEnable(enable);
        int ret = 0;
        // With an invalid status the engine is skipped and ret stays 0, so the caller gets 0
        // either way.
        if (!isValidStatus()) {
            Trace.w(TAG, "tryEnableAslStream , but status is   " + mStatus + " enable: " + enable);
        } else {
            // The engine result is passed back unchanged.
            ret = mRtcEngine.enableAslStream(enable, getChannelId());
        }
        return ret;
    }

    /************************************************** User ******************************************************/

    private void userVideoStart(long userID, String sourceID, int maxProfile, String tag) {
        // An unknown uid is logged as an error and ignored, and no video state is recorded for it.
        RtcUserInfo userInfo = mUserSparseArray.get(userID);
        if (userInfo == null) {
            Trace.e(TAG, tag + " user video start error,user not joined");
            return;
        }

        // Only the exact id "screen-share-default" counts as the sub stream. Any other id,
        // including null, updates the "video-default" info.
        boolean isSubStream = "screen-share-default".equals(sourceID);
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo, isSubStream ? "screen-share-default" : "video-default");
        videoInfo.isVideoStarted = true;
        // pubProfile always takes maxProfile. subProfile is overwritten only for the sub stream,
        // so a main stream subscribes with whatever subProfile it already holds.
        videoInfo.pubProfile = maxProfile;
        videoInfo.sourceId = sourceID;
        if (isSubStream) {
            videoInfo.subProfile = maxProfile;
        }

        // 是否已订阅过,也可以叫 订阅总开关
        if (userInfo.hasFlag("User_Video_Start_Subscribed_Flag_" + sourceID)) {
            Trace.w(TAG, tag + " user video start, but had subscribed , uid " + userID + ", id: " + sourceID);
            return;
        }

        // The stream type follows the same sub/main choice made from sourceID above.
        int ret = subscribeVideoInner(userInfo, sourceID, videoInfo.subProfile, false, isSubStream ? NERtcVideoStreamType.kNERtcVideoStreamTypeSub : NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        // Only success sets the flag and commits the event. After a failure the flag stays clear,
        // so the next start event for this source tries again.
        if (ret == 0) {
            // 调用SDK订阅成功就缓存, 避免重复调用SDK接口
            userInfo.markFlag("User_Video_Start_Subscribed_Flag_" + sourceID, true);
            FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO_SUB, true, "ret : " + ret, userID, mPluginManager);
        }
    }

    private void userAudioStart(long userID, int streamType, boolean isASLEnable, String tag) {
        // A missing uid is logged and dropped before any audio state is touched.
        RtcUserInfo remoteUserInfo = mUserSparseArray.get(userID);
        if (remoteUserInfo == null) {
            Trace.e(TAG, tag + "user audio start error,user not joined");
            return;
        }
        // 记录音频开启状态和 ASL 开关
        RtcUserInfo.AudioInfo audioInfo = getAudioInfo(remoteUserInfo, streamType);
        audioInfo.isAudioStarted = true;
        audioInfo.aslEnable = isASLEnable;

        // Subscription is skipped when ASL is on for this stream or when this stream type was
        // already subscribed once.
        boolean noNeedSubscribe = isASLEnable || remoteUserInfo.hasFlag("User_Audio_Start_Subscribed_Flag_" + streamType);

        // 主流且为高优先级用户时开启高优先级音频
        if (streamType == 0 && (remoteUserInfo.remoteHighPriorityUserId == userID || mUserSelf.remoteHighPriorityUserId == userID)) {
            mRtcEngine.setRemoteHighPriorityAudioStream(userID, getChannelId(), true);
        }
        if (noNeedSubscribe) {
            return;
        }

        // The subscription result decides whether the per-stream flag is set.
        int ret = subscribeAudioInner(userID, audioInfo, false);
        if (ret == 0) {
            remoteUserInfo.markFlag("User_Audio_Start_Subscribed_Flag_" + streamType, true);
            // Type 0 commits the main audio event; any other type commits the sub audio event.
            FunctionEvent.commit(streamType == 0 ? FunctionEvent.FUNCTION_AUDIO_SUB : FunctionEvent.FUNCTION_SUB_SUB_AUDIO, true, "ret :" + ret, userID, mPluginManager);
        }

        // Logged after every attempt, with a non-zero ret when the subscription failed.
        Trace.i(TAG, tag + ": " + userID + " sdk subscribeAudio , ret :" + ret);
    }

    private NERtcVideoStreamType getVideoStreamType(String sourceId) {
        // TextUtils.equals accepts null, so a null id yields the main stream type.
        if (TextUtils.equals(sourceId, "screen-share-default")) {
            return NERtcVideoStreamType.kNERtcVideoStreamTypeSub;
        }
        return NERtcVideoStreamType.kNERtcVideoStreamTypeMain;
    }

    private void notifyWarning(final int info) {
        postOnUI(() -> {
            // The main callback is looked up when the task runs, not when it is posted. It takes
            // priority, the channel callback is used only when it is absent, and with neither
            // present the warning is dropped.
            NERtcCallbackEx mainCallbackEx = getMainCallbackEx();
            if (mainCallbackEx != null) {
                mainCallbackEx.onWarning(info);
            } else {
                if (mChannelCallback != null) {
                    mChannelCallback.onWarning(info);
                }
            }
        });
    }
}
