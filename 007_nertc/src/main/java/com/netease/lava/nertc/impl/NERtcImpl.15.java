/*
 * Collects the engine's statistics callbacks into one StatisticBean per cycle. When the
 * system-stats callback arrives, it converts what was gathered into session, local, remote and
 * network-quality reports for the registered NERtcStatsObserver, then opens a fresh bean for the
 * next cycle. Per-user network status is copied and applied through postOnUI to the self record
 * and the remote-user map, which the quality report later reads. It also forwards camera focus and
 * exposure areas, converts typed stats-change strings into PluginManager events, and on
 * connection-type changes may ask the engine to reconnect and records network-change events.
 */
package com.netease.lava.nertc.impl;
import android.graphics.Rect;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.stats.RTCEngineAudioDeviceStats;
import com.netease.lava.api.model.stats.RTCEngineAudioRecvStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendStats;
import com.netease.lava.api.model.stats.RTCEngineChannelStats;
import com.netease.lava.api.model.stats.RTCEngineSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineSystemStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendSimulcastStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendStats;
import com.netease.lava.api.model.stats.RTCNetworkStatus;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.nertc.reporter.statistic.StatisticAudioDeviceStats;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.reporter.statistic.StatisticChannelStats;
import com.netease.lava.nertc.reporter.statistic.StatisticRx;
import com.netease.lava.nertc.reporter.statistic.StatisticSystemInfo;
import com.netease.lava.nertc.reporter.statistic.StatisticTx;
import com.netease.lava.nertc.reporter.stats.StatsChangeEvent;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.lava.nertc.sdk.stats.NERtcStats;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.stats.NERtcVideoLayerRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoLayerSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoSendStats;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;

/**
 * Acts as sink and observer for the engine, the network monitor and the camera capturer at once,
 * so all their callbacks meet in the fields this class holds.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback , ILavaRTCStatsReportCallback {
    /**
     * Engine used to change the stats log frequency and to reconnect; each use checks it for null
     * first.
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * Record for the local user; onUserNetworkStats matches incoming entries against its userId
     * and stores its up/down status here.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();

    /**
     * Remote users keyed by uid; network status updates are applied only to users already present,
     * and the quality report lists them after the self entry.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * Volatile because the connection callback reads it from the network monitor's thread;
     * onConnectionTypeChanged only reconnects when it equals 3.
     */
    private volatile int mStatus = 1;

    /**
     * Receiver of the per-cycle reports; while it is null, statsToObserver returns without
     * building anything.
     */
    private NERtcStatsObserver mStatsObserver;

    @Override
    public int onVideoSendStats(RTCEngineVideoSendStats stats) {
        // While no bean is open, the sample is dropped, but it is still recycled below.
        if (mStatisticCur != null) {
            mStatisticCur.setVideoSendStats(stats);
        }
        // recycle comes after the setter, so the setter has read the sample before it is handed
        // back.
        stats.recycle();
        return 0;
    }

    @Override
    public int onVideoRecvStats(RTCEngineVideoRecvStats stats) {
        if (mStatisticCur != null) {
            // The render fps values are kept per user and video type outside the engine sample, so
            // they are looked up and attached to the bean next to the engine's own numbers.
            final RtcUserInfo.VideoInfo videoInfo = findVideoInfo(stats.getUserID(), stats.getVideoType());
            if (videoInfo != null) {
                mStatisticCur.setVideoRecvExtraStats(stats.getUserID(), videoInfo.renderFps, videoInfo.toRenderFps,
                        stats.getVideoType());
            }

            // Written after the extra render values, so both land in the same bean for this user
            // and type.
            mStatisticCur.setVideoRecvStats(stats);
        }
        stats.recycle();
        return 0;
    }

    @Override
    public int onAudioSendStats(RTCEngineAudioSendStats stats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioSendStats(stats);
        }
        stats.recycle();
        return 0;
    }

    @Override
    public int onAudioRecvStats(RTCEngineAudioRecvStats stats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioRecvStats(stats);
        }
        stats.recycle();
        return 0;
    }

    @Override
    public int onSendBweStats(RTCEngineSendBweStats stats) {
        if (mStatisticCur != null) {
            mStatisticCur.setSendBweStats(stats);
        }
        stats.recycle();
        return 0;
    }

    @Override
    public int onAudioDeviceStats(RTCEngineAudioDeviceStats stats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioDeviceStats(stats);
        }
        stats.recycle();
        return 0;
    }

    @Override
    public int onChannelStats(RTCEngineChannelStats stats) {
        if (mStatisticCur != null) {
            mStatisticCur.setChannelStats(stats);
        }
        stats.recycle();
        return 0;
    }

    @Override
    public int onSystemStats(RTCEngineSystemStats stats) {
        // Closes the current cycle in a fixed order: store system info, adjust log frequency from
        // this bean's remote count, publish to the observer, and only then replace the bean.
        // Replacing it first would publish an empty bean.
        postOnUI(() -> {
            if (mStatisticCur != null) {
                mStatisticCur.setSystemStats(stats);
            }
            // Must run before the bean is replaced, because it counts the remote users in the bean
            // being closed.
            setStatsLogFrequency(); // 根据用户数设置统计日志频率
            statsToObserver();
            // Starts the next cycle. The other stats callbacks are not posted, so they write into
            // whichever bean is current when they run.
            mStatisticCur = new StatisticBean();
        }, 150);
        return 0;
    }

    @Override
    public int onUserNetworkStats(RTCNetworkStatus[] networkStatus, int statusCount) {
        // A null array changes nothing. Otherwise every entry in the array is copied, whatever
        // statusCount says.
        if (networkStatus != null) {

            // The posted lambda runs later, so it gets its own copies of uid, up and down status
            // rather than the caller's array objects.
            RTCNetworkStatus[] tmp = new RTCNetworkStatus[networkStatus.length];
            for (int i = 0; i < networkStatus.length; i++) {
                RTCNetworkStatus status = new RTCNetworkStatus();
                status.setUserId(networkStatus[i].getUserId());
                status.setUpStatus(networkStatus[i].getUpStatus());
                status.setDownStatus(networkStatus[i].getDownStatus());
                tmp[i] = status;
            }

            postOnUI(() -> {
                for (RTCNetworkStatus status : tmp) {
                    // The self record is matched by uid first. Remote uids not in mUserSparseArray
                    // are skipped, so status for users not yet added is lost.
                    if (status.getUserId() == mUserSelf.userId) {
                        mUserSelf.upStatus = status.getUpStatus();
                        mUserSelf.downStatus = status.getDownStatus();
                    } else {
                        RtcUserInfo userInfo = mUserSparseArray.get(status.getUserId());
                        if (userInfo != null) {
                            userInfo.upStatus = status.getUpStatus();
                            userInfo.downStatus = status.getDownStatus();
                        }
                    }
                }
            });
        }
        return 0;
    }

    @Override
    public int onStatsChanged(long userID, String key, String value, int type) {
        // Parse failures such as NumberFormatException are caught below, so a bad value is logged
        // and no event is reported for it.
        try {
            Object finalValue = value;
            // Type codes: 0 gives Integer, 1 gives Boolean, 3 gives Long, 4 gives Float. Any other
            // type, 2 included, keeps the raw string.
            if (type == 0) {
                finalValue = Integer.valueOf(value);
            } else if (type == 1) {
                // Only "1", in any case, becomes true. For example "0", "true" and "" all become
                // false.
                finalValue = "1".equalsIgnoreCase(value);
            } else if (type == 3) {
                finalValue = Long.valueOf(value);
            } else if (type == 4) {
                finalValue = Float.valueOf(value);
            }

            long remoteUid = userID;
            // The local user is reported with uid -1, so events for self and remote users are told
            // apart by that value. For example, a change for uid 1001 stays 1001 unless 1001 is
            // the local uid.
            if (userID == GlobalRef.localUid) {
                remoteUid = -1;
            }
            PluginManager.reportEvent(new StatsChangeEvent(key, finalValue, remoteUid));
        } catch (Exception e) {
            Trace.e("NERtcImpl", "report stats change event error , e: " + Log.getStackTraceString(e));
        }

        return 0;
    }

    @Override
    public void focusArea(Rect area) {
        Trace.i("NERtcImpl", "onCameraFocusChanged area: " + area);
        NERtcCallbackEx callback = getCallbackEx();
        if (callback != null) {
            callback.onCameraFocusChanged(area);
        }
    }

    @Override
    public void exposureArea(Rect area) {
        Trace.i("NERtcImpl", "onCameraExposureChanged area: " + area);
        NERtcCallbackEx callback = getCallbackEx();
        if (callback != null) {
            callback.onCameraExposureChanged(area);
        }
    }

    /**
     * Last user count for which the log frequency was sent. Starting at 0 ensures the first call
     * sends one, since the count is always at least 1.
     */
    private int mStatsLogUserCount = 0;

    private void setStatsLogFrequency() {
        if (mStatisticCur != null) {
            LongSparseArray<StatisticRx> curRxStatsSparse = mStatisticCur.getStatisticRxSparseArray();
            // Remote users in this bean plus one for self. For example, 3 remote users give 4.
            int useCount = curRxStatsSparse.size() + 1;
            // The engine is only called when the count differs from the last one sent, so a steady
            // room makes no repeated calls.
            if (mStatsLogUserCount != useCount) {
                int frequency;
                // Fewer users give a smaller value. For example, 4 users give 10, 8 give 20 and 9
                // or more give 40.
                if (useCount >= 1 && useCount <= 2) {
                    frequency = 5;
                } else if (useCount >= 3 && useCount <= 4) {
                    frequency = 10;
                } else if (useCount >= 5 && useCount <= 8) {
                    frequency = 20;
                } else {
                    frequency = 40;
                }

                // Overrides the count-based value with 5 when both SystemUtils checks pass on the
                // application context.
                if (SystemUtils.isAppDebug(GlobalRef.applicationContext) && SystemUtils.isHostLava(GlobalRef.applicationContext)) {
                    frequency = 5;
                }

                if (mRtcEngine != null) {
                    mRtcEngine.setLogStatsFrequency(frequency);
                }
                mStatsLogUserCount = useCount;
            }
        }
    }

    private void statsToObserver() {
        try {
            // Needs an observer, a bean, and channel and system info in that bean. Without them
            // nothing is sent, not even network quality.
            if (mStatsObserver == null || mStatisticCur == null) {
                return;
            }
            StatisticChannelStats channelStats = mStatisticCur.getChannelStats();
            StatisticSystemInfo systemInfo = mStatisticCur.getSystemInfo();
            if (channelStats == null || systemInfo == null) {
                return;
            }
            NERtcStats sessionStats = new NERtcStats();
            sessionStats.cpuTotalUsage = systemInfo.cpuTotalUsage;
            sessionStats.memoryAppUsageRatio = systemInfo.appMemoryLoad;
            sessionStats.memoryTotalUsageRatio = systemInfo.memoryLoad;
            sessionStats.memoryAppUsageInKBytes = systemInfo.appMemoryUsage;
            sessionStats.cpuAppUsage = systemInfo.cpuAppUsage;
            // 设置 Session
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

            // 从 StatisticBean 转换
            StatisticTx statisticTx = mStatisticCur.getStatisticTx();
            // 设置 local audio stats
            NERtcAudioSendStats audioSendStats = new NERtcAudioSendStats();
            // 设置 local video stats
            NERtcVideoSendStats videoSendStats = new NERtcVideoSendStats();
            if (statisticTx != null) {
                StatisticTx.AudioTxStats curAudioTxStats = statisticTx.audioTxStats;
                if (curAudioTxStats != null) {
                    sessionStats.txAudioPacketLossRate = curAudioTxStats.packetsLostRate;
                    sessionStats.txAudioPacketLossSum = curAudioTxStats.packetsLost;
                    sessionStats.txAudioJitter = curAudioTxStats.jitterMs;

                    audioSendStats.rtt = curAudioTxStats.rtt;
                    // A muted local user reports volume 0, whatever the capture level.
                    audioSendStats.volume = mUserSelf.isAudioMuted ? 0 : curAudioTxStats.capVolume;
                    // Bytes per second to kbps with integer division. For example, 16000 B/s gives
                    // 16000*8/1000 = 128, and 100 B/s gives 0.
                    audioSendStats.kbps = curAudioTxStats.bytesSentPerSec * 8 / 1000;
                    audioSendStats.lossRate = curAudioTxStats.packetsLostRate;
                }
                SparseArray<StatisticTx.VideoTxStats> videoTxStatsMap = statisticTx.videoTxStatsMap;
                // One layer entry is built per video type in the send map, in the map's key order.
                for (int i = 0; i < videoTxStatsMap.size(); i++) {
                    StatisticTx.VideoTxStats curVideoTxStats = videoTxStatsMap.get(videoTxStatsMap.keyAt(i));
                    NERtcVideoLayerSendStats neRtcVideoLayerSendStats = new NERtcVideoLayerSendStats();

                    neRtcVideoLayerSendStats.layerType = curVideoTxStats.videoType;
                    neRtcVideoLayerSendStats.width = curVideoTxStats.width;
                    neRtcVideoLayerSendStats.height = curVideoTxStats.height;

                    neRtcVideoLayerSendStats.sendBitrate = curVideoTxStats.bytesSentPerSec * 8 / 1000;

                    int relBitrate = 0;
                    int targetBitrate = 0;
                    int highLeveFps = -1;
                    int lowLeveFps = -1;
                    // Sums bitrate across all simulcast layers. Frame rate is taken only from
                    // levels 0 and 2; other levels add bitrate but no fps.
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
                    // The summed rel value is already in kbps and is passed on unscaled, like
                    // targetBitrate.
                    neRtcVideoLayerSendStats.encoderBitrate = relBitrate;
                    // Prefers the level-0 fps and falls back to level 2; -1 for both is clamped to
                    // 0. For example, levels 0 at 30 and 2 at 15 give 30, only level 2 at 15 gives
                    // 15, and no layers give 0.
                    neRtcVideoLayerSendStats.encoderOutputFrameRate = Math.max(highLeveFps != -1 ? highLeveFps : lowLeveFps, 0);
                    neRtcVideoLayerSendStats.captureFrameRate = curVideoTxStats.captureFrameRate;
                    // The sent rate is reported as equal to the encoder output rate; no separate
                    // sent count is used.
                    neRtcVideoLayerSendStats.sentFrameRate = neRtcVideoLayerSendStats.encoderOutputFrameRate;

                    // Render fps for the local preview comes from the local user's video info, and
                    // is 0 when none is found.
                    RtcUserInfo.VideoInfo videoInfo = findVideoInfo(mUserSelf.userId, curVideoTxStats.videoType);
                    neRtcVideoLayerSendStats.renderFrameRate = videoInfo != null ? videoInfo.renderFps : 0;
                    neRtcVideoLayerSendStats.encoderName = curVideoTxStats.codecName;

                    videoSendStats.videoLayers.add(neRtcVideoLayerSendStats);
                }
            }

            StatisticAudioDeviceStats recordStats = mStatisticCur.getRecordAudioDeviceStats();
            if (recordStats != null) {
                audioSendStats.numChannels = recordStats.channels;
                // The stored rate is scaled by 1000. For example, 48 becomes 48000.
                audioSendStats.sentSampleRate = recordStats.sampleRate * 1000;
            }

            // Session and local reports are sent every cycle, even with no remote users, and
            // before any remote data is converted.
            mStatsObserver.onRtcStats(sessionStats);
            mStatsObserver.onLocalAudioStats(audioSendStats);
            mStatsObserver.onLocalVideoStats(videoSendStats);

            LongSparseArray<StatisticRx> curRxStatsSparse = mStatisticCur.getStatisticRxSparseArray();
            int remoteUserSize = curRxStatsSparse != null ? curRxStatsSparse.size() : 0;
            // Both arrays share index i, so audio and video entries at the same index belong to
            // the same uid.
            NERtcAudioRecvStats[] audioRecvStatsArray = remoteUserSize > 0 ? new NERtcAudioRecvStats[remoteUserSize] : null;
            NERtcVideoRecvStats[] videoRecvStatsArray = remoteUserSize > 0 ? new NERtcVideoRecvStats[remoteUserSize] : null;
            for (int i = 0; i < remoteUserSize; i++) {
                long uid = curRxStatsSparse.keyAt(i);
                StatisticRx statisticRx = curRxStatsSparse.valueAt(i);
                // 转换视频
                NERtcVideoRecvStats videoRecvStats = new NERtcVideoRecvStats();
                SparseArray<StatisticRx.VideoRxStats> videoRxStatsMap = statisticRx.videoRxStatsMap;

                videoRecvStats.uid = uid;
                // One receive layer per video type in this user's map. The decoder output rate
                // repeats the received frame rate.
                for (int j = 0; j < videoRxStatsMap.size(); j++) {
                    StatisticRx.VideoRxStats videoRxStats = videoRxStatsMap.get(videoRxStatsMap.keyAt(j));
                    NERtcVideoLayerRecvStats neRtcVideoLayerRecvStats = new NERtcVideoLayerRecvStats();

                    neRtcVideoLayerRecvStats.layerType = videoRxStats.videoType;
                    neRtcVideoLayerRecvStats.fps = videoRxStats.framerate;
                    neRtcVideoLayerRecvStats.width = videoRxStats.width;
                    neRtcVideoLayerRecvStats.height = videoRxStats.height;

                    neRtcVideoLayerRecvStats.receivedBitrate = videoRxStats.bytesRecvPerSec * 8 / 1000;
                    neRtcVideoLayerRecvStats.packetLossRate = videoRxStats.packetLossRate;

                    neRtcVideoLayerRecvStats.decoderOutputFrameRate = videoRxStats.framerate;
                    neRtcVideoLayerRecvStats.rendererOutputFrameRate = videoRxStats.renderFrameRate;
                    neRtcVideoLayerRecvStats.totalFrozenTime = videoRxStats.totalFrozenTime;
                    neRtcVideoLayerRecvStats.frozenRate = videoRxStats.frozenRate;
                    neRtcVideoLayerRecvStats.decoderName = videoRxStats.codecName;

                    videoRecvStats.layers.add(neRtcVideoLayerRecvStats);
                }
                videoRecvStatsArray[i] = videoRecvStats;

                // 转换音频
                NERtcAudioRecvStats audioRecvStats = new NERtcAudioRecvStats();
                StatisticRx.AudioRxStats audioRxStats = statisticRx.audioRxStats;

                audioRecvStats.uid = uid;
                // Without audio receive stats, the entry still carries the uid but keeps default
                // values for the rest.
                if (audioRxStats != null) {
                    audioRecvStats.volume = audioRxStats.outputLevel;
                    audioRecvStats.kbps = audioRxStats.bytesRecvPerSec * 8 / 1000;
                    audioRecvStats.lossRate = audioRxStats.packetsLostRate;
                    audioRecvStats.totalFrozenTime = audioRxStats.totalFrozenTime;
                    audioRecvStats.frozenRate = audioRxStats.frozenRate;
                }
                audioRecvStatsArray[i] = audioRecvStats;
            }

            // Remote reports are skipped entirely when this bean holds no receive stats, instead
            // of sending empty arrays.
            if (remoteUserSize > 0) {
                mStatsObserver.onRemoteAudioStats(audioRecvStatsArray);
                mStatsObserver.onRemoteVideoStats(videoRecvStatsArray);
            }

            // Sized from the user map, not from the receive stats, so its length can differ from
            // the remote arrays. Self always sits at index 0, then users follow in map order.
            NERtcNetworkQualityInfo[] networkStatusArray = new NERtcNetworkQualityInfo[mUserSparseArray.size() + 1];
            NERtcNetworkQualityInfo selfInfo = new NERtcNetworkQualityInfo();
            selfInfo.userId = mUserSelf.userId;
            selfInfo.upStatus = mUserSelf.upStatus;
            selfInfo.downStatus = mUserSelf.downStatus;
            networkStatusArray[0] = selfInfo;
            int size = mUserSparseArray.size();
            for (int i = 0; i < size; i++) {
                RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
                NERtcNetworkQualityInfo info = new NERtcNetworkQualityInfo();
                info.userId = userInfo.userId;
                info.upStatus = userInfo.upStatus;
                info.downStatus = userInfo.downStatus;
                networkStatusArray[i + 1] = info;
            }

            mStatsObserver.onNetworkQuality(networkStatusArray);
        } catch (Exception e) {
            Trace.w("NERtcImpl", "statsToObserver failed: " + e.getMessage());
        }
    }

    @Override
    public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType) {
        // The enum ordinal is what gets logged and passed to the callback as the connection type.
        int type = connectionType.ordinal();
        Trace.i("NERtcImpl", "onConnectionTypeChanged connectionType: " + type + "  " + RtcConnectionType.toString(type));
        // Any real connection while mStatus is 3 triggers an engine reconnect; the result is only
        // logged. In other states the change is just logged.
        if (connectionType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE) {
            if (mStatus == 3) {
                if (mRtcEngine != null) {
                    Trace.w("NERtcImpl", "onConnectionTypeChanged to: " + RtcConnectionType.toString(type) + " so call engine reconnect");
                    int ret = mRtcEngine.reconnect();
                    if (ret == 0) {
                        Trace.i("NERtcImpl", "reconnect success");
                    } else {
                        Trace.e("NERtcImpl", "reconnect failed: " + ret);
                    }
                }
            } else {
                Trace.w("NERtcImpl", "onConnectionTypeChanged to: " + RtcConnectionType.toString(type) + " but stats not joined , stats : " + mStatus);
            }
        }
        // A drop is held back: losing the connection only stores the time. The next real
        // connection first commits the NONE event with that stored time, then commits the new type
        // with the current time.
        if (connectionType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE) {
            if (mPreConnectionTimeMs != 0) {
                NetworkChangeEvent.commit(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE, mPreConnectionTimeMs);
                mPreConnectionTimeMs = 0;
            }
            NetworkChangeEvent.commit(connectionType, PluginManager.getEventTimestamp());
        } else {
            // A second drop before any reconnection overwrites the stored time, so only the latest
            // drop is reported.
            mPreConnectionTimeMs = PluginManager.getEventTimestamp();
        }

        // calling the info callback
        NERtcCallbackEx callback = getCallbackEx();
        // The callback runs for every change, CONNECTION_NONE included, after reconnect and event
        // handling.
        if (callback != null) {
            callback.onConnectionTypeChanged(type);
        }
    }

    /**
     * Bean for the current cycle. The stats callbacks fill it, and onSystemStats publishes it and
     * then replaces it.
     */
    private StatisticBean mStatisticCur;

    private int mPhoneState = 0;

    /**
     * Time of a pending connection loss; 0 means none is pending.
     */
    private long mPreConnectionTimeMs;
}
