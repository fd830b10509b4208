/*
 * Converts the engine's internal statistics into public observer callbacks, reacts to network and
 * phone-call changes, removes audio effect mix tasks and supplies the common fields for stats
 * reports. statsToObserver reads the statistics snapshot in mStatisticCur and the per-user state
 * in mUserSelf and mUserSparseArray, then pushes session, local, remote and network-quality stats
 * to the registered observer. onConnectionTypeChanged asks the engine to reconnect while joined
 * and pairs outage start and end events through mPreConnectionTimeMs. The phone listener keeps the
 * previous call state in mPhoneState, so that a call ending after going off-hook restores
 * speakerphone, main audio and bluetooth through restorePhone. mStatus and mRtcEngine are shared
 * by all of these paths and are checked before any engine call.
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
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.Trace;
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
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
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
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;

/**
 * Implements the engine sink and the stats, audio-device, network-monitor, camera-focus and report
 * interfaces itself, so those sources call back into this one object.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver
        , ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback
        , ILavaRTCStatsReportCallback, INativeApiBridge {

  /**
   * Native engine handle. Every method here that calls into it checks it for null first and treats
   * null as not initialized.
   */
  private ILavaRtcEngine mRtcEngine;
  /**
   * The app key and the session id below are both copied into each stats report by getCommonInfo.
   */
  private String mAppkey;
  // session id
  private String mSessionId;

  /**
   * Local user's state. Its audio mute and started flags, speakerphone wish and network up/down
   * status feed the stats and the phone-call handling below.
   */
  private RtcUserInfo mUserSelf = new RtcUserInfo(); // 自己
  /**
   * Remote users keyed by a long id. Its size plus one sets the length of the network-quality
   * array, and the local user always takes index 0.
   */
  private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();

  /**
   * volatile so a status change made on one thread is seen by the network and phone callbacks. The
   * value 3 is treated as joined when deciding whether to reconnect.
   */
  private volatile int mStatus = 1; // 默认处于未加入状态

  /**
   * May be null, and statsToObserver then emits nothing.
   */
  private NERtcStatsObserver mStatsObserver;
  /**
   * Latest statistics snapshot read by statsToObserver. While it is null, no stats are emitted.
   */
  private StatisticBean mStatisticCur;

  /**
   * Effect tasks keyed by effect id, looked up by removeEffectMixTask.
   */
  private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();

  /**
   * Start time of an ongoing network loss, or 0 when none is pending. It is set when the type
   * becomes CONNECTION_NONE and cleared once the matching event is committed.
   */
  private long mPreConnectionTimeMs;
  /**
   * Stays -1 until a device is reported. restorePhone reconnects bluetooth when it equals 3.
   */
  private int currentAudioDevice = -1;
  /**
   * Optional custom server addresses. Only statisticsServer is read here, as the stats report
   * target.
   */
  private NERtcServerAddresses mServerAddress;

  /**
   * Builds the public stats objects from mStatisticCur and delivers them in a fixed order: session
   * stats, local audio, local video, remote audio and video only when remote entries exist, then
   * network quality for every known user.
   */
  private void statsToObserver() {
    try {
      // Read once into a local, so the null check and all later calls use the same observer even
      // if the field changes meanwhile.
      NERtcStatsObserver statsObserver = mStatsObserver;
      if (statsObserver == null) {
        return;
      }
      if (mStatisticCur == null) {
        return;
      }
      StatisticChannelStats channelStats = mStatisticCur.getChannelStats();
      StatisticSystemInfo systemInfo = mStatisticCur.getSystemInfo();
      // Both sections are required. A partial snapshot produces no callbacks at all, not even
      // network quality.
      if (channelStats == null || systemInfo == null) {
        return;
      }


      NERtcStats sessionStats = new NERtcStats();
      // 把内部的SessionStats 封装为外部的并上报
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
      sessionStats.txAudioPacketLossRate = channelStats.txAudioPacketLossRate;
      sessionStats.txVideoPacketLossSum = channelStats.txVideoPacketLossSum;
      sessionStats.txAudioPacketLossSum = channelStats.txAudioPacketLossSum;
      sessionStats.txVideoJitter = channelStats.txVideoJitter;
      sessionStats.txAudioJitter = channelStats.txAudioJitter;

      StatisticTx statisticTx = mStatisticCur.getStatisticTx();

      // statisticTx -> audioSendStats + videoSendStats
      NERtcAudioSendStats audioSendStats = new NERtcAudioSendStats();
      NERtcVideoSendStats videoSendStats = new NERtcVideoSendStats();
      // Without tx stats, empty local audio and video objects are still delivered.
      if (statisticTx != null) {
        SparseArray<StatisticTx.AudioTxStats> audioTxStatsMap = statisticTx.audioTxStatsMap;
        StatisticAudioDeviceStats recordStats = mStatisticCur.getRecordAudioDeviceStats();

        for (int i = 0; i < audioTxStatsMap.size(); i++) {
          StatisticTx.AudioTxStats curAudioTxStats = audioTxStatsMap.valueAt(i);
          NERtcAudioLayerSendStats audioLayerSendStats = new NERtcAudioLayerSendStats();
          // Type 0 is the main stream, and any other value is reported as the sub stream.
          audioLayerSendStats.streamType = curAudioTxStats.type == 0 ? NERtcAudioStreamType.kNERtcAudioStreamTypeMain
                  : NERtcAudioStreamType.kNERtcAudioStreamTypeSub;
          audioLayerSendStats.rtt = curAudioTxStats.rtt;
          //音量取自前端，如果前端静音为0
          RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, curAudioTxStats.type);
          audioLayerSendStats.volume = audioInfo.isAudioMuted ? 0 : curAudioTxStats.capVolume;
          // Converts bytes per second to kbps with integer division: 16000 bytes/s gives 128, and
          // anything below 125 bytes/s gives 0.
          audioLayerSendStats.kbps = curAudioTxStats.bytesSentPerSec * 8 / 1000;
          audioLayerSendStats.lossRate = curAudioTxStats.packetsLostRate;
          // Sub streams report fixed stereo at 48000 Hz. Main streams take channels and rate from
          // the recording device, and both are left unset when no record stats exist.
          if (audioLayerSendStats.streamType == NERtcAudioStreamType.kNERtcAudioStreamTypeSub) {
            audioLayerSendStats.numChannels = 2;
            audioLayerSendStats.sentSampleRate = 48000;
          } else {
            if (recordStats != null) {
              audioLayerSendStats.numChannels = recordStats.channels;
              // The device rate is scaled by 1000, so a stored 48 becomes 48000.
              audioLayerSendStats.sentSampleRate = recordStats.sampleRate * 1000;
            }
          }
          audioSendStats.audioLayers.add(audioLayerSendStats);
        }

        SparseArray<StatisticTx.VideoTxStats> videoTxStatsMap = statisticTx.videoTxStatsMap;

        for (int i = 0; i < videoTxStatsMap.size(); i++) {
          StatisticTx.VideoTxStats curVideoTxStats = videoTxStatsMap.valueAt(i);
          NERtcVideoLayerSendStats neRtcVideoLayerSendStats = new NERtcVideoLayerSendStats();
          neRtcVideoLayerSendStats.layerType = curVideoTxStats.videoType;
          neRtcVideoLayerSendStats.width = curVideoTxStats.width;
          neRtcVideoLayerSendStats.height = curVideoTxStats.height;
          neRtcVideoLayerSendStats.sendBitrate = curVideoTxStats.bytesSentPerSec * 8 / 1000;

          // Bitrates are summed over all simulcast layers. The fps comes from level 0, or from
          // level 2 when level 0 is absent.
          int relBitrate = 0,targetBitrate =0;
          int highLeveFps = -1;
          int lowLeveFps = -1;
          if (curVideoTxStats.simulcastStats != null) {
            //各层bitrate求和取码率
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
          //具体目标码率的值
          neRtcVideoLayerSendStats.targetBitrate = targetBitrate;
          neRtcVideoLayerSendStats.encoderBitrate = relBitrate;
          // With no simulcast data both fps values stay -1, and max(-1, 0) gives 0. With level 0
          // at 30 fps and level 2 at 15 fps the result is 30.
          neRtcVideoLayerSendStats.encoderOutputFrameRate = Math.max(highLeveFps != -1 ? highLeveFps : lowLeveFps,0);
          neRtcVideoLayerSendStats.captureFrameRate = curVideoTxStats.captureFrameRate;
          //与编码帧率相等
          neRtcVideoLayerSendStats.sentFrameRate = neRtcVideoLayerSendStats.encoderOutputFrameRate;
          //渲染帧率
          RtcUserInfo.VideoInfo videoInfo = findVideoInfo(mUserSelf.userId,curVideoTxStats.videoType);
          neRtcVideoLayerSendStats.renderFrameRate = videoInfo != null ? videoInfo.renderFps : 0;
          neRtcVideoLayerSendStats.encoderName = curVideoTxStats.codecName;
          videoSendStats.videoLayers.add(neRtcVideoLayerSendStats);
        }
      }
      statsObserver.onRtcStats(sessionStats);
      // 更新总的流属性
      statsObserver.onLocalAudioStats(audioSendStats);
      statsObserver.onLocalVideoStats(videoSendStats);

      // StatisticRx[] -> audioRecvStatsArray + videoRecvStatsArray
      LongSparseArray<StatisticRx> curRxStatsSparse = mStatisticCur.getStatisticRxSparseArray();
      int remoteUserSize = curRxStatsSparse != null ? curRxStatsSparse.size() : 0;

      NERtcVideoRecvStats[] videoRecvStatsArray = remoteUserSize > 0 ? new NERtcVideoRecvStats[remoteUserSize] : null;
      NERtcAudioRecvStats[] audioRecvStatsArray = remoteUserSize > 0 ? new NERtcAudioRecvStats[remoteUserSize] : null;

      for (int i = 0; i < remoteUserSize; i++) {
        long uid = curRxStatsSparse.keyAt(i);
        StatisticRx statisticRx = curRxStatsSparse.valueAt(i);

        NERtcVideoRecvStats videoRecvStats = new NERtcVideoRecvStats();
        SparseArray<StatisticRx.VideoRxStats> videoRxStatsMap = statisticRx.videoRxStatsMap;
        videoRecvStats.uid = uid;
        for (int j = 0; j < videoRxStatsMap.size(); j++) {
          // get(keyAt(j)) returns the same element as valueAt(j).
          StatisticRx.VideoRxStats videoRxStats = videoRxStatsMap.get(videoRxStatsMap.keyAt(j));
          NERtcVideoLayerRecvStats neRtcVideoLayerRecvStats = new NERtcVideoLayerRecvStats();
          neRtcVideoLayerRecvStats.layerType = videoRxStats.videoType;
          neRtcVideoLayerRecvStats.fps = videoRxStats.framerate;

          neRtcVideoLayerRecvStats.width = videoRxStats.width;
          neRtcVideoLayerRecvStats.height = videoRxStats.height;
          // Uses the same bytes-to-kbps integer conversion as the send side.
          neRtcVideoLayerRecvStats.receivedBitrate = videoRxStats.bytesRecvPerSec * 8 / 1000;
          neRtcVideoLayerRecvStats.packetLossRate = videoRxStats.packetLossRate;
          //视频解码帧率
          neRtcVideoLayerRecvStats.decoderOutputFrameRate = videoRxStats.framerate;
          //视频渲染的帧率
          neRtcVideoLayerRecvStats.rendererOutputFrameRate = videoRxStats.renderFrameRate;
          neRtcVideoLayerRecvStats.totalFrozenTime = videoRxStats.totalFrozenTime;
          neRtcVideoLayerRecvStats.frozenRate = videoRxStats.frozenRate;
          neRtcVideoLayerRecvStats.decoderName = videoRxStats.codecName;
          //把各个流的属性组合到视频流属性集合中
          videoRecvStats.layers.add(neRtcVideoLayerRecvStats);
        }
        // Index i lines up the video and audio entries for the same uid across the two arrays.
        videoRecvStatsArray[i] = videoRecvStats;

        NERtcAudioRecvStats audioRecvStats = new NERtcAudioRecvStats();
        SparseArray<StatisticRx.AudioRxStats> audioRxStatsMap = statisticRx.audioRxStatsMap;
        audioRecvStats.uid = uid;
        for (int j = 0; j < audioRxStatsMap.size(); j++) {
          StatisticRx.AudioRxStats audioRxStats = audioRxStatsMap.valueAt(j);
          NERtcAudioLayerRecvStats layerRecvStats = new NERtcAudioLayerRecvStats();
          // Uses the same type mapping as the send side: 0 is main, anything else is sub.
          layerRecvStats.streamType = audioRxStats.type == 0 ? NERtcAudioStreamType.kNERtcAudioStreamTypeMain
                  : NERtcAudioStreamType.kNERtcAudioStreamTypeSub;
          layerRecvStats.volume = audioRxStats.outputLevel;
          layerRecvStats.kbps = audioRxStats.bytesRecvPerSec * 8 / 1000;
          layerRecvStats.lossRate = audioRxStats.packetsLostRate;
          layerRecvStats.totalFrozenTime = audioRxStats.totalFrozenTime;
          layerRecvStats.frozenRate = audioRxStats.frozenRate;
          audioRecvStats.layers.add(layerRecvStats);
        }
        audioRecvStatsArray[i] = audioRecvStats;
      }

      if (remoteUserSize > 0) {
        statsObserver.onRemoteAudioStats(audioRecvStatsArray);
        statsObserver.onRemoteVideoStats(videoRecvStatsArray);
      }

      // Sized for all remote users plus the local user at index 0, so two remote users give three
      // entries.
      NERtcNetworkQualityInfo[] networkStatusArray = new NERtcNetworkQualityInfo[mUserSparseArray.size() + 1];
      NERtcNetworkQualityInfo selfInfo = new NERtcNetworkQualityInfo();
      selfInfo.userId = mUserSelf.userId;
      selfInfo.upStatus = mUserSelf.upStatus;
      selfInfo.downStatus = mUserSelf.downStatus;
      networkStatusArray[0] = selfInfo;
      for (int i = 0; i < mUserSparseArray.size(); i++) {
        RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
        NERtcNetworkQualityInfo info = new NERtcNetworkQualityInfo();
        info.userId = userInfo.userId;
        info.upStatus = userInfo.upStatus;
        info.downStatus = userInfo.downStatus;
        networkStatusArray[i + 1] = info;
      }
      statsObserver.onNetworkQuality(networkStatusArray);
    } catch (Exception e) {
      Trace.w("NERtcImpl", "statsToObserver failed: " + e.getMessage());
    }
  }

  /**
   * Handles network type changes. It reconnects the engine when a real connection appears while
   * joined, records outage events and forwards the type ordinal to the extended callback.
   */
  @Override
  public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType) {
    // The enum ordinal is what gets logged and passed to the callback.
    int type = connectionType.ordinal();
    Trace.i("NERtcImpl", "onConnectionTypeChanged connectionType: " + type + "  " + RtcConnectionType.toString(type));

    // Losing the network (CONNECTION_NONE) never triggers a reconnect; only gaining or switching a
    // connection does.
    if (connectionType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE) {
      // 如果处于已加入状态，则重连
      if (mStatus == 3) {
        if (mRtcEngine != null) {
          Trace.w("NERtcImpl", "onConnectionTypeChanged to: " + RtcConnectionType.toString(type) + " so call engine reconnect");
          // A nonzero return is only logged, and no retry happens here.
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

    // 记录开始持续网络异常的时间
    if (connectionType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE) {
      if (mPreConnectionTimeMs != 0) {
        NetworkChangeEvent.commit(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE, mPreConnectionTimeMs);
        mPreConnectionTimeMs = 0;
      }
      NetworkChangeEvent.commit(connectionType, PluginManager.getEventTimestamp());
    } else {
      mPreConnectionTimeMs = PluginManager.getEventTimestamp();
    }
    NERtcCallbackEx callbackEx = getCallbackEx();
    if (callbackEx != null) {
      callbackEx.onConnectionTypeChanged(type);
    }
  }

  /**
   * Previous call state. The listener compares against it before overwriting it, so the switch
   * always sees the old value.
   */
  private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;

  /**
   * Listens for telephony call state changes, stops the local main audio when a call goes off-hook
   * and restores audio routing once the call ends.
   */
  class MyPhoneStateListener extends PhoneStateListener {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      super.onCallStateChanged(state, incomingNumber);
      switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:
          // Only a transition from ringing or off-hook back to idle triggers a restore. A repeated
          // idle report does nothing.
          if (mRtcEngine != null && mPhoneState != TelephonyManager.CALL_STATE_IDLE) {
            Trace.i("NERtcImpl", "PhoneState Listener , call off, reset speakerphoneOn after 2000ms");
            restorePhone(mPhoneState);
          }
          break;
        case TelephonyManager.CALL_STATE_RINGING:
          Trace.i("NERtcImpl", "PhoneState Listener , ringing : " + incomingNumber);
          break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
          Trace.i("NERtcImpl", "PhoneState Listener , off hook : " + incomingNumber);
          // 通话接通时停止本地主音频
          RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, 0);
          if (mRtcEngine != null && audioInfo.isAudioStarted) {
            Trace.i("NERtcImpl", "PhoneState Listener , call off, stop audioDevice");
            stopLocalAudioInternal(audioInfo.audioType, "PhoneState#CALL_STATE_OFFHOOK");
          }
          break;
        default:
          break;
      }
      // Updated after the switch, so restorePhone receives the state the phone was in before going
      // idle.
      mPhoneState = state;
    }
  }

  /**
   * Posts its work to postOnUI with 2000, the delay the idle log message cites. It reapplies audio
   * state only if the engine still exists and the status is not the default value 1.
   */
  private void restorePhone(final int preState) {
    postOnUI(() -> {
              if (mRtcEngine != null && mStatus != 1) {
                //去电后重新赋值扬声器
                if (mUserSelf.isSpeakerphoneOn && !isWiredHead()) {
                  Trace.i("NERtcImpl", "PhoneState Listener , reset setSpeakerphone On ");
                  mRtcEngine.setSpeakerphoneOn(false);
                  mRtcEngine.setSpeakerphoneOn(true);
                }
                RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, 0);
                // Audio is restarted only if the call reached off-hook, which is when the listener
                // stopped it, so a call that only rang leaves audio untouched.
                // tryMuteAudioInternal then reapplies the mute for the same audio type.
                if (audioInfo.isAudioStarted && preState == TelephonyManager.CALL_STATE_OFFHOOK) {
                  Trace.i("NERtcImpl", "PhoneState Listener , call off, start audioDevice");
                  startLocalAudioInternal(audioInfo.audioType, "restorePhone");
                  tryMuteAudioInternal(audioInfo.audioType);
                }
                // 当前音频设备为蓝牙时重连蓝牙
                if (currentAudioDevice == 3) {
                  Trace.i("NERtcImpl", "PhoneState Listener , call off, try restart bluetooth");
                  mRtcEngine.reconnectBlueTooth();
                }
              } else {
                Trace.w("NERtcImpl", "PhoneState Listener , status warring , " + mStatus);
              }
            }
            , 2000);
  }


  /**
   * Removes the engine mix task for an effect id and stops its audio. It returns 30005 when the
   * engine is missing, 30003 when no task exists for the id, and 0 otherwise.
   */
  private int removeEffectMixTask(int effectId) {
    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "removeEffectMixTask failed sdk uninitialized !");
      return 30005;
    }

    RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
    if (audioMixingTask == null) {
      Trace.e("NERtcImpl", "removeEffectMixTask failed, effectId does not exist");
      return 30003;
    }

    mRtcEngine.removeMixTask(audioMixingTask.taskId);

    // Runs after the engine-side mix task is removed, using the same task object found by effect
    // id.
    stopAudioForMixerInternal(audioMixingTask);

    return 0;
  }

  /**
   * Supplies the fields attached to each stats report: target server, device id, session id, app
   * key, sdk version and platform.
   */
  @Override
  public RTCStatsReportCommonInfo getCommonInfo() {
    RTCStatsReportCommonInfo commonInfo = new RTCStatsReportCommonInfo();
    // Uses the configured statistics server when one is set, and a built-in default address
    // otherwise.
    if (mServerAddress != null && mServerAddress.statisticsServer != null) {
      commonInfo.serverUrl = mServerAddress.statisticsServer;
    } else {
      commonInfo.serverUrl = "https://statistic.live.example/statics/report/common/form";
    }
    commonInfo.deviceId = DeviceUtils.getDeviceId(GlobalRef.applicationContext);
    commonInfo.sessionId = mSessionId;
    commonInfo.appKey = mAppkey;
    commonInfo.sdkVersion = GlobalRef.SDK_VERSION;
    commonInfo.platform = "Android";
    return commonInfo;
  }
}
