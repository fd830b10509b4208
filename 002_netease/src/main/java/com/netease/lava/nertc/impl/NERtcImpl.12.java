/*
 * Turns engine statistics into periodic callbacks for a stats observer, reacts to network and
 * phone-call changes, and restarts local media on the engine held in mRtcEngine. statsToObserver
 * reads mStatisticCur, mUserSelf and mUserSparseArray and spreads them over session, local, remote
 * and network-quality callbacks. A connection change can trigger an engine reconnect and is logged
 * as a network event, pairing the start of an outage with the next connected type. Call-state
 * changes stop local audio during an off-hook call and, two seconds after the phone goes idle
 * again, restore speakerphone and audio on the UI thread.
 */
package com.netease.lava.nertc.impl;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.LongSparseArray;
import android.util.SparseArray;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCRenderFpsInfo;
import com.netease.lava.api.model.RTCStatsReportCommonInfo;
import com.netease.lava.api.model.stats.RTCEngineVideoSendSimulcastStats;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.nertc.reporter.statistic.StatisticAudioDeviceStats;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.reporter.statistic.StatisticChannelStats;
import com.netease.lava.nertc.reporter.statistic.StatisticRx;
import com.netease.lava.nertc.reporter.statistic.StatisticSystemInfo;
import com.netease.lava.nertc.reporter.statistic.StatisticTx;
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
import java.util.ArrayList;
import java.util.Collection;

/**
 * One object serves as the engine sink, stats observer, audio-device observer, network observer,
 * focus callback and report callback, so every handler reads the same engine reference and user
 * tables.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {


    /**
     * Engine every handler calls into; each path that uses it here checks it for null first,
     * except restartMedia.
     */
    private ILavaRtcEngine mRtcEngine;
    private String mAppkey;
    private String mSessionId;


    /**
     * Local user's state (mute, audio started, speakerphone, link quality, video streams), read by
     * the stats, phone-call and restart paths.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by a long id; its size fixes how long the network-quality and render-fps
     * arrays are.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();

    /**
     * Volatile so that a change of status is seen by the thread delivering network callbacks;
     * onConnectionTypeChanged reconnects only when this equals 3.
     */
    private volatile int mStatus;
    private NERtcStatsObserver mStatsObserver;
    /**
     * Latest statistics snapshot; statsToObserver does nothing while it or the observer is null.
     */
    private StatisticBean mStatisticCur;

    /**
     * Mixing tasks keyed by effect id; removeEffectMixTask looks up the engine task id here.
     */
    private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();

    /**
    将当前统计数据回调给统计观察者
     */
    private void statsToObserver() {
        // All mapping runs inside one try, so a bad entry stops the remaining callbacks for this
        // round and only logs a warning; callbacks already made stay delivered.
        try {
            if (mStatsObserver == null || mStatisticCur == null) {
                return;
            }

            StatisticChannelStats channelStats = mStatisticCur.getChannelStats();
            StatisticSystemInfo systemInfo = mStatisticCur.getSystemInfo();
            if (channelStats == null || systemInfo == null) {
                return;
            }

            // Session totals come from the channel stats and the system info; tx audio loss and
            // jitter are filled from the tx audio stats further down.
            NERtcStats sessionStats = new NERtcStats();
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

            sessionStats.txVideoPacketLossRate=channelStats.txVideoPacketLossRate;
            sessionStats.txVideoPacketLossSum=channelStats.txVideoPacketLossSum;
            sessionStats.txVideoJitter=channelStats.txVideoJitter;

            StatisticTx statisticTx = mStatisticCur.getStatisticTx();
            NERtcAudioSendStats audioSendStats = new NERtcAudioSendStats();
            NERtcVideoSendStats videoSendStats = new NERtcVideoSendStats();
            if(statisticTx != null) {

                StatisticTx.AudioTxStats curAudioTxStats = statisticTx.audioTxStats;
                if(curAudioTxStats != null) {
                    sessionStats.txAudioPacketLossRate = curAudioTxStats.packetsLostRate;
                    sessionStats.txAudioPacketLossSum = curAudioTxStats.packetsLost;
                    sessionStats.txAudioJitter=curAudioTxStats.jitterMs;

                    audioSendStats.rtt = curAudioTxStats.rtt;
                    // A muted local user reports volume 0 whatever level was captured.
                    audioSendStats.volume = mUserSelf.isAudioMuted ? 0 : curAudioTxStats.capVolume;
                    // Bytes per second to kilobits per second with integer division, e.g. 16000
                    // B/s gives 128 kbps and 1999 B/s gives 15.
                    audioSendStats.kbps = curAudioTxStats.bytesSentPerSec*8/1000;
                    audioSendStats.lossRate = curAudioTxStats.packetsLostRate;
                }

                SparseArray<StatisticTx.VideoTxStats> videoTxStatsMap = statisticTx.videoTxStatsMap;
                // One send-layer entry per video stream in the tx map, in key order.
                for(int i = 0; i < videoTxStatsMap.size(); i++) {
                    StatisticTx.VideoTxStats curVideoTxStats = videoTxStatsMap.get(videoTxStatsMap.keyAt(i));
                    NERtcVideoLayerSendStats neRtcVideoLayerSendStats = new NERtcVideoLayerSendStats();
                    neRtcVideoLayerSendStats.layerType = curVideoTxStats.videoType;
                    neRtcVideoLayerSendStats.width = curVideoTxStats.width;
                    neRtcVideoLayerSendStats.height = curVideoTxStats.height;
                    neRtcVideoLayerSendStats.sendBitrate = curVideoTxStats.bytesSentPerSec*8/1000;

                    int relBitrate = 0;
                    int targetBitrate = 0;
                    // -1 marks a level whose frame rate was not found among the simulcast layers.
                    int highLeveFps = -1;
                    int lowLeveFps = -1;

                    if(curVideoTxStats.simulcastStats != null) {
                        // Bitrates are summed over all simulcast layers; the frame rate is taken
                        // only from levels 0 and 2.
                        for(RTCEngineVideoSendSimulcastStats simulcastStats : curVideoTxStats.simulcastStats) {
                            relBitrate += simulcastStats.getLayerRelKbps();
                            targetBitrate += simulcastStats.getLayerTargetEncodeBitrate();
                            if(simulcastStats.getLevel() == 0) {
                                highLeveFps = simulcastStats.getLayerSendFPS();
                            }else if(simulcastStats.getLevel() == 2) {
                                lowLeveFps = simulcastStats.getLayerSendFPS();
                            }
                        }
                    }

                    neRtcVideoLayerSendStats.targetBitrate = targetBitrate;
                    neRtcVideoLayerSendStats.encoderBitrate = relBitrate;
                    // Level 0 is preferred, level 2 is the fallback, and the clamp turns "neither
                    // found" into 0; e.g. level 0 at 15 fps gives 15, only level 2 at 7 gives 7,
                    // neither gives 0.
                    neRtcVideoLayerSendStats.encoderOutputFrameRate = Math.max(highLeveFps != -1? highLeveFps : lowLeveFps, 0);
                    neRtcVideoLayerSendStats.captureFrameRate = curVideoTxStats.captureFrameRate;


                    // The sent frame rate reported is the encoder output rate; there is no
                    // separate measurement.
                    neRtcVideoLayerSendStats.sentFrameRate = neRtcVideoLayerSendStats.encoderOutputFrameRate;
                    // The render rate comes from the local user's own video info for this stream
                    // type and is 0 when none is found.
                    RtcUserInfo.VideoInfo videoInfo = findVideoInfo(mUserSelf.userId, curVideoTxStats.videoType);
                    neRtcVideoLayerSendStats.renderFrameRate = videoInfo != null ? videoInfo.renderFps : 0;

                    videoSendStats.videoLayers.add(neRtcVideoLayerSendStats);
                }

            }

            StatisticAudioDeviceStats recordStats = mStatisticCur.getRecordAudioDeviceStats();

            if(recordStats != null) {
                audioSendStats.numChannels = recordStats.channels;
                // The device sample rate is multiplied by 1000, so a stored 48 is reported as
                // 48000.
                audioSendStats.sentSampleRate = recordStats.sampleRate * 1000;
            }


            // Local callbacks go out first, before any remote entry is processed.
            mStatsObserver.onRtcStats(sessionStats);
            mStatsObserver.onLocalAudioStats(audioSendStats);
            mStatsObserver.onLocalVideoStats(videoSendStats);


            // remote Rx
            LongSparseArray<StatisticRx> curRxStatsSparse = mStatisticCur.getStatisticRxSparseArray();
            // A null rx table counts as zero remote users, which leaves both arrays null and skips
            // the loops.
            int remoteUserSize = curRxStatsSparse != null ? curRxStatsSparse.size() : 0;
            NERtcAudioRecvStats[] audioRecvStatsArray = remoteUserSize > 0 ? new NERtcAudioRecvStats[remoteUserSize] : null;
            NERtcVideoRecvStats[] videoRecvStatsArray = remoteUserSize > 0 ? new NERtcVideoRecvStats[remoteUserSize] : null;


            // Index i matches between the audio and video arrays, so both arrays list the same
            // users in the same order.
            for(int i = 0; i < remoteUserSize; i++) {
                long uid = curRxStatsSparse.keyAt(i);
                StatisticRx statisticRx = curRxStatsSparse.valueAt(i);

                //video rx
                NERtcVideoRecvStats videoRecvStats = new NERtcVideoRecvStats();
                SparseArray<StatisticRx.VideoRxStats> videoRxStatsMap = statisticRx.videoRxStatsMap;
                videoRecvStats.uid = uid;
                for(int j = 0; j < videoRxStatsMap.size(); j++) {
                    StatisticRx.VideoRxStats videoRxStats = videoRxStatsMap.get(videoRxStatsMap.keyAt(j));
                    NERtcVideoLayerRecvStats neRtcVideoLayerRecvStats = new NERtcVideoLayerRecvStats();
                    neRtcVideoLayerRecvStats.layerType = videoRxStats.videoType;
                    neRtcVideoLayerRecvStats.fps = videoRxStats.framerate;
                    neRtcVideoLayerRecvStats.width = videoRxStats.width;
                    neRtcVideoLayerRecvStats.height = videoRxStats.height;
                    neRtcVideoLayerRecvStats.receivedBitrate = videoRxStats.bytesRecvPerSec*8/1000;
                    neRtcVideoLayerRecvStats.packetLossRate = videoRxStats.packetLossRate;

                    neRtcVideoLayerRecvStats.decoderOutputFrameRate = videoRxStats.framerate;
                    neRtcVideoLayerRecvStats.rendererOutputFrameRate = videoRxStats.renderFrameRate;
                    neRtcVideoLayerRecvStats.totalFrozenTime = videoRxStats.totalFrozenTime;
                    neRtcVideoLayerRecvStats.frozenRate = videoRxStats.frozenRate;

                    videoRecvStats.layers.add(neRtcVideoLayerRecvStats);
                }
                // Each remote user gets a video entry even when its layer map is empty.
                videoRecvStatsArray[i] = videoRecvStats;


                //audio rx
                NERtcAudioRecvStats audioRecvStats = new NERtcAudioRecvStats();
                StatisticRx.AudioRxStats audioRxStats = statisticRx.audioRxStats;
                audioRecvStats.uid = uid;
                // Without audio rx stats the entry keeps only the uid and default values.
                if(audioRxStats != null) {
                    audioRecvStats.volume = audioRxStats.outputLevel;
                    audioRecvStats.kbps = audioRxStats.bytesRecvPerSec*8/1000;
                    audioRecvStats.lossRate = audioRxStats.packetsLostRate;
                    audioRecvStats.totalFrozenTime = audioRxStats.totalFrozenTime;
                    audioRecvStats.frozenRate = audioRxStats.frozenRate;
                }
                audioRecvStatsArray[i] = audioRecvStats;
            }

            // Remote callbacks are made only when at least one remote user has rx stats.
            if(remoteUserSize > 0) {
                mStatsObserver.onRemoteAudioStats(audioRecvStatsArray);
                mStatsObserver.onRemoteVideoStats(videoRecvStatsArray);
            }

            // One slot more than the remote user count: the local user goes in slot 0 and remote
            // user i in slot i+1, e.g. two remote users give an array of three.
            NERtcNetworkQualityInfo[] networkStatusArray = new NERtcNetworkQualityInfo[mUserSparseArray.size() + 1];
            NERtcNetworkQualityInfo selfInfo = new NERtcNetworkQualityInfo();
            selfInfo.userId = mUserSelf.userId;
            selfInfo.upStatus = mUserSelf.upStatus;
            selfInfo.downStatus = mUserSelf.downStatus;

            networkStatusArray[0] = selfInfo;

            int size = mUserSparseArray.size();

            for(int i = 0; i < size; i++) {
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

    /**
         *处理网络链接改变*/
    @Override
    public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType) {
        // The enum ordinal is the integer passed to logging and to the public callback.
        final int type = connectionType.ordinal();
        Trace.i("NERtcImpl", "onConnectionTypeChanged connectionType: " + type + "  " + RtcConnectionType.toString(type));


        // Any change to a live connection type counts as network recovery; a reconnect is
        // attempted only when mStatus is 3 and the engine exists.
        if(connectionType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE) {
            if(mStatus == 3) {
                if(mRtcEngine != null) {
                    Trace.w("NERtcImpl", "onConnectionTypeChanged to: " + RtcConnectionType.toString(type) + " so call engine reconnect");
                    // A non-zero return is only logged; no retry is made.
                    int ret = mRtcEngine.reconnect();
                    if(ret == 0) {
                        Trace.i("NERtcImpl", "reconnect success");

                    }else {
                        Trace.e("NERtcImpl", "reconnect failed: " + ret);
                    }
                }

            }else {
                Trace.w("NERtcImpl", "onConnectionTypeChanged to: " + RtcConnectionType.toString(type) + " but stats not joined , stats : " + mStatus);
            }
        }


        //log网络变化
        if(connectionType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE) {
            // A non-zero mPreConnectionTimeMs means an earlier no-connection event is pending, so
            // it is committed with its own start time before the new type, and then cleared.
            if(mPreConnectionTimeMs != 0) {
                NetworkChangeEvent.commit(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE, mPreConnectionTimeMs);
                mPreConnectionTimeMs = 0;
            }
            NetworkChangeEvent.commit(connectionType, PluginManager.getEventTimestamp());

        }else {
            // Losing the connection is not logged at once; its timestamp is kept until a
            // connection comes back.
            mPreConnectionTimeMs = PluginManager.getEventTimestamp();
        }


        // The application callback runs for every change, including the switch to no connection,
        // after the internal handling.
        NERtcCallbackEx callbackEx = getCallbackEx();
        if (callbackEx != null) {
            callbackEx.onConnectionTypeChanged(type);
        }


    }


    /**
     * Start time of a pending outage, or 0 when none is pending.
     */
    private long mPreConnectionTimeMs;
    /**
     * Consulted by restorePhone so that speakerphone is not reapplied while a wired headset is in
     * use.
     */
    private boolean mIsWiredHead;

    /**
     * Previous call state; it starts as idle and is updated only at the end of each callback.
     */
    private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Listener that pauses local audio while a phone call is off hook and restores it once the
     * phone is idle again.
     */
    class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Trace.i("NERtcImpl", "PhoneState Listener , ringing : " + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Trace.i("NERtcImpl", "PhoneState Listener , off hook : " + incomingNumber);
                    // Audio is stopped only if the local user had started it, so restorePhone has
                    // a matching audio start.
                    if(mRtcEngine != null) {
                        if(mUserSelf.isAudioStarted) {
                            Trace.i("NERtcImpl", "PhoneState Listener , call off, stop audioDevice");
                            mRtcEngine.stopAudio();
                        }
                    }

                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (mRtcEngine != null) {
                        // The previous state is checked because mPhoneState is not yet updated, so
                        // restoring happens only on a real move back to idle.
                        if(mPhoneState != TelephonyManager.CALL_STATE_IDLE) {
                            Trace.i("NERtcImpl", "PhoneState Listener , call off, reset speakerphoneOn after 2000ms");
                            restorePhone(mPhoneState);
                        }
                    }

                    break;


            }
            // Recorded after the switch so that the next callback sees this state as the previous
            // one.
            mPhoneState = state;
        }
    }

    private void restorePhone(final int preState) {
        // Runs on the UI thread after a 2000 ms delay, checking the engine again at that time.
        postOnUI(() -> {
            if (mRtcEngine != null) {
                if(mUserSelf.isSpeakerphoneOn && !mIsWiredHead) {
                    Trace.i("NERtcImpl", "PhoneState Listener , reset setSpeakerphone On ");
                    // Switching off and then on again applies speakerphone afresh, rather than
                    // setting it on only once.
                    mRtcEngine.setSpeakerphoneOn(false);
                    mRtcEngine.setSpeakerphoneOn(true);
                }

                // Audio is restarted only when the call had been off hook, which is the only state
                // that stopped it; a ringing call that goes back to idle leaves audio as it was.
                if(mUserSelf.isAudioStarted && preState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Trace.i("NERtcImpl", "PhoneState Listener , call off, start audioDevice");
                    startLocalAudioInternal();
                }


            }
        }, 2000);
    }

    /**
     * Volatile role value; isAudience treats 1 as the audience role.
     */
    private volatile int currentRole = 0;


    /**
     * Returns 0 on success, -501 when there is no engine, and -400 when no task is stored for
     * effectId; the int id is widened to the long key.
     */
    private int removeEffectMixTask(int effectId) {
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "removeEffectMixTask failed sdk uninitialized !");
            return -501;
        }

        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if(audioMixingTask == null) {
            Trace.e("NERtcImpl", "removeEffectMixTask failed, effectId does not exist");
            return -400;
        }


        // Removal is done by the engine task id stored in the task, not by the effect id.
        mRtcEngine.removeMixTask(audioMixingTask.taskId);
        return 0;
    }



    @Override
    public void onStatsReport(String json) {

    }


    /**
     * 获取sdk运行信息
     */
    @Override
    public RTCStatsReportCommonInfo getCommonInfo() {
        // A new info object is built on each call, so it always carries the current session id and
        // app key.
        RTCStatsReportCommonInfo commonInfo = new RTCStatsReportCommonInfo();
        commonInfo.serverUrl = "https://report.example/statics/report/common/form";
        // The device id is read from the global application context on each call.
        commonInfo.deviceId = DeviceUtils.getDeviceId(GlobalRef.applicationContext);
        commonInfo.sessionId = mSessionId;
        commonInfo.appKey = mAppkey;
        commonInfo.sdkVersion = "3.9.103";
        commonInfo.platform = "Android";

        return commonInfo;
    }

    @Override
    public RTCRenderFpsInfo[] getRenderFpsInfo() {
        // With no remote users there is nothing to report, and null is returned.
        int len = mUserSparseArray.size();

        if (len == 0) {
            return null;
        }
        // Room for two streams per user; this is only the starting capacity.
        ArrayList<RTCRenderFpsInfo> fpsInfoArrayList = new ArrayList<>(len * 2);

        try {
            for (int i = 0; i < len; i++) {
                RtcUserInfo userInfo = mUserSparseArray.valueAt(i);

                // Streams of each remote user are visited; only subscribed ones are reported.
                Collection<RtcUserInfo.VideoInfo> videoInfoMap = userInfo.videoMap.values();
                for (RtcUserInfo.VideoInfo videoInfo : videoInfoMap) {
                    //忽略未订阅视频
                    if (!videoInfo.isVideoSubscribed) {
                        continue;
                    }

                    RTCRenderFpsInfo renderFpsInfo = new RTCRenderFpsInfo();
                    renderFpsInfo.uid = userInfo.userId;
                    renderFpsInfo.videoType = videoInfo.videoType;
                    renderFpsInfo.toRenderFps = videoInfo.toRenderFps;
                    renderFpsInfo.renderFps = videoInfo.renderFps;
                    fpsInfoArrayList.add(renderFpsInfo);
                }

            }
        } catch (Throwable e) {
            Trace.w("NERtcImpl","getRenderFpsInfo failed: " + e.getMessage());
            return null;
        }

        // Null, not an empty array, is also returned when no stream is subscribed.
        if(fpsInfoArrayList.isEmpty()) {
            return null;
        }

        RTCRenderFpsInfo[] fpsInfoArray = new RTCRenderFpsInfo[fpsInfoArrayList.size()];
        fpsInfoArrayList.toArray(fpsInfoArray);

        return fpsInfoArray;
    }

    /**
     * 判断是否为观众角色
     *
     * @return 是否为观众角色
     */
    private boolean isAudience() {
        return currentRole == 1;
    }

    /**
     * 重启音视频及辅流设备
     * @param tag 日志标识
     */
    private void restartMedia(String tag) {
        // In the audience role nothing is restarted and the mute states are not reapplied.
        if(isAudience()) {
            Trace.w("NERtcImpl", tag + " restartMedia error audience");
            return;
        }

        // Audio is restarted only when it was running: stopped on the engine, then started again
        // through the internal start path.
        if(mUserSelf.isAudioStarted) {
            mRtcEngine.stopAudio();
            startLocalAudioInternal();
        }

        // The camera stream is looked up by the key "video-default" and restarted only if it was
        // started.
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        if(videoInfo.isVideoStarted) {
            stopLocalVideoInternal();
            startLocalVideoInternal();
        }

        RtcUserInfo.VideoInfo screenInfo = getVideoInfo(mUserSelf, "screen-share-default");
        // The screen share restarts with its saved config, intent and callback, so no new capture
        // permission is asked for.
        if(screenInfo.isVideoStarted) {
            stopLocalScreenInternal();
            startLocalScreenInternal(screenInfo.screenConfig, screenInfo.screenIntent, screenInfo.screenCallback);
        }

        // The mute attempts run last, after all media restarts.
        tryMuteAudioInternal();
        tryMuteVideoInternal();
    }
}
