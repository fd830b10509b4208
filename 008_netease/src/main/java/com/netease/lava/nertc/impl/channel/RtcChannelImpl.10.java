/*
 * Receives engine callbacks for a channel: media relay results, permission key updates, publish
 * and subscribe errors, stream fallback, last-mile probe results, media rights, ASL fallback,
 * audio levels and periodic stats. Most callbacks log on the calling thread and then post work to
 * the UI thread, where the app is notified. Several notifications go to the NERtcCallbackEx from
 * getMainCallbackEx and use mChannelCallback only when that returns null. The send, receive,
 * device and channel stats callbacks fill mStatisticCur, and onSystemStats closes the interval by
 * handing it to statsToObserver and starting a new StatisticBean. Network status callbacks update
 * the user entries held in mUserSelf and mUserSparseArray.
 */
package com.netease.lava.nertc.impl.channel;
import android.os.Handler;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioLevelInfo;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCStatsReportCommonInfo;
import com.netease.lava.api.model.stats.RTCEngineAudioDeviceStats;
import com.netease.lava.api.model.stats.RTCEngineAudioRecvStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendStats;
import com.netease.lava.api.model.stats.RTCEngineChannelStats;
import com.netease.lava.api.model.stats.RTCEngineSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineSystemStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendStats;
import com.netease.lava.api.model.stats.RTCNetworkStatus;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.Config;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.CallbackEvent;
import com.netease.lava.nertc.reporter.channel.AudioVideoBannedEvent;
import com.netease.lava.nertc.reporter.channel.MediaRelayStatus;
import com.netease.lava.nertc.reporter.network.LastmileProbeTestResultEvent;
import com.netease.lava.nertc.reporter.network.LastmileQualityEvent;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.reporter.stats.StatsChangeEvent;
import com.netease.lava.nertc.sdk.LastmileProbeResult;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.VideoViewActionListener;

/**
 * Acts as the engine sink, stats observer and stats report source for a single channel. Several of
 * these roles share the user tables and the stats accumulator declared below.
 */
public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCStatsReportCallback, LastmileProbeStateObserver,
        VideoViewActionListener, APIStatusMark.APIStatusListener {

    private String TAG = "RtcChannelImpl";
    /**
     * Secondary app callback. The branches shown here use it only when getMainCallbackEx returns
     * null.
     */
    private NERtcChannelCallback mChannelCallback;
    /**
     * Login parameters for this channel. onUpdatePermissionKey replaces the stored permission key
     * when it gets a successful update.
     */
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();

    /**
     * Posted to directly by the two fallback callbacks. The other callbacks go through postOnUI.
     */
    private final Handler mUIHandler;
    private final NERtcServerAddresses mServerAddress;
    /**
     * Tri-state setting: null means it was never set. In onASLFallback only an explicit false
     * leads to unsubscribing audio.
     */
    private Boolean mAutoSubscribeAllAudio = null;

    /**
     * Accumulator for the current stats interval. It can be null, so each stats callback checks it
     * first. onSystemStats replaces it on the UI thread.
     */
    private StatisticBean mStatisticCur;
    /**
     * Session id copied into every RTCStatsReportCommonInfo built by getCommonInfo.
     */
    private String mCurrentSessionId;

    /**
     * Local user's state. getLocalAudioVolume reads its audio stream 0, and network status entries
     * whose user id matches it update it.
     */
    public final RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by user id. Network status updates and the ASL fallback loop look entries
     * up here.
     */
    private final LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray();
    private RtcConfigParam mConfigParam;

    private final RtcChannelManager mRtcChannelManager;
    private final PluginManager mPluginManager;
    /**
     * Last known ban flags. onChangeMediaRight compares against them so that it reports only
     * actual changes.
     */
    private boolean mIsAudioBanned = false;
    private boolean mIsVideoBanned = false;

    @Override
    public void onMediaRelayPubSucc(long userID, long roomID, String roomName, int type, long srcRoomID) {
        Trace.i(TAG, "onMediaRelayPubSucc\uff0croomName:" + roomName + " roomID:" + roomID + " type:" + type + " srcRoomID: " + srcRoomID);
        postOnUI(() -> {
            // Maps the engine's relay type to a relay state: 0 gives 4, 1 gives 3, and 2, 3, 4 and
            // 100 give 5. Any other type leaves 0. For example, type 1 yields relayState 3, which
            // is both committed and passed to onMediaRelayReceiveEvent.
            int relayState = 0;
            switch (type) {
                case 0:
                    relayState = 4;
                    break;
                case 1:
                        relayState = 3;
                        break;
                case 2:
                case 3:
                case 4:
                case 100:
                    relayState = 5;
                    break;
            }

            // Records the relay result with the local user id and the global channel id, using an
            // empty string for the message field.
            MediaRelayStatus.Commit(mUserSelf.userId, GlobalRef.channelId, System.currentTimeMillis(), userID, roomID, relayState, roomName, "", mPluginManager);
            // The main callback takes precedence. In either branch the app first gets
            // onMediaRelayStatesChange with 2, then the mapped relay state.
            NERtcCallbackEx client = getMainCallbackEx();
            if (client != null) {
                client.onMediaRelayStatesChange(2, roomName);
                client.onMediaRelayReceiveEvent(relayState, 0, roomName);
            } else if (mChannelCallback != null) {
                mChannelCallback.onMediaRelayStatesChange(2, roomName);
                mChannelCallback.onMediaRelayReceiveEvent(relayState, 0, roomName);
            }
        });
    }

    @Override
    public void onPermissionKeyWillExpire(long cid) {
        Trace.i(TAG, "onPermissionKeyWillExpire");
        // The event is reported on the engine's calling thread, before the app notification is
        // posted to the UI thread.
        CallbackEvent event = new CallbackEvent("onPermissionKeyWillExpire", System.currentTimeMillis(), 0, null, null, 0L);
        mPluginManager.reportEvent(event);
        postOnUI(() -> {
            NERtcCallbackEx client = getMainCallbackEx();
            if (client != null) {
                client.onPermissionKeyWillExpire();
            } else if (mChannelCallback != null) {
                mChannelCallback.onPermissionKeyWillExpire();
            }
        });
    }

    @Override
    public void onUpdatePermissionKey(String key, int code, int timeout, long cid) {
        // Logs only the first third of the key, so a 30-character key shows 10 characters. A null
        // key is printed as "null" instead of throwing.
        Trace.i(TAG, "onUpdatePermissionKey key: " + (key == null ? "null" : key.substring(0, key.length() / 3)) + " code: " + code + " timeout: " + timeout + " roomID: " + cid);
        CallbackEvent event = new CallbackEvent("onUpdatePermissionKey", System.currentTimeMillis(), code, null, null, 0L);
        mPluginManager.reportEvent(event);
        // Only code 0 replaces the stored permission key. On any other code the previous key is
        // kept, but the app is still notified with that code.
        if (code == 0) {
            mRtcLoginParam.setPermissionKey(key);
        }
        postOnUI(() -> {
            NERtcCallbackEx client = getMainCallbackEx();
            if (client != null) {
                client.onUpdatePermissionKey(key, code, timeout);
            } else if (mChannelCallback != null) {
                mChannelCallback.onUpdatePermissionKey(key, code, timeout);
            }
        });
    }

    @Override
    public void onMediaPublishError(int type, int errorCode, long cid) {
        Trace.e(TAG, "onMediaPublishError type: " + type + " code: " + errorCode);
        // The engine error code is mapped through engineCodeToRtcCode and passed to onError with
        // false. The type and cid are only logged.
        onError(engineCodeToRtcCode(errorCode), false);
    }

    @Override
    public void onMediaSubscribeError(int type, int errorCode, long cid) {
        Trace.e(TAG, "onMediaSubscribeError type: " + type + " code: " + errorCode);
        onError(engineCodeToRtcCode(errorCode), false);
    }

    @Override
    public void onAbilityNotMatchNotify(int errorCode, String err, long srcRoomID) {
            Trace.w(TAG, "onAbilityNotMatchNotify code: " + errorCode + " msg: " + err
                    + " srcRoomID: " + srcRoomID);
            // The engine error code is passed to notifyWarning as is, without mapping.
            notifyWarning(errorCode);
    }

    @Override
    public void onLocalPublishFallbackToAudioOnly(boolean isFallback, int type, long roomId) {
        Trace.i(TAG, "onLocalPublishFallbackToAudioOnly: fallback "+isFallback+", type :"+type);
        // type is used as an index into NERtcVideoStreamType.values(). A negative or too-large
        // type is logged and dropped. Only the main callback is notified; mChannelCallback is not
        // used as a fallback here.
        if (NERtcVideoStreamType.values().length > type && type >= 0) {
            mUIHandler.post(() -> {
                NERtcCallbackEx client = getMainCallbackEx();
                if (client != null) {
                    client.onLocalPublishFallbackToAudioOnly(isFallback, NERtcVideoStreamType.values()[type]);
                }
            });
        } else {
            Trace.w(TAG, "onLocalPublishFallbackToAudioOnly out  of index: fall "+isFallback+", type :"+type);
        }
    }

    @Override
    public void onRemoteSubscribeFallbackToAudioOnly(long uid, boolean isFallback, int type, long roomId) {
        Trace.i(TAG, "onRemoteSubscribeFallbackToAudioOnly: fallback "+isFallback+", type :"+type);
        // Same bounds check as the local fallback callback. An invalid stream type never reaches
        // the app.
        if (NERtcVideoStreamType.values().length > type && type >= 0) {
            mUIHandler.post(() -> {
                NERtcCallbackEx client = getMainCallbackEx();
                if (client != null) {
                    client.onRemoteSubscribeFallbackToAudioOnly(uid, isFallback, NERtcVideoStreamType.values()[type]);
                }
            });
        } else {
            Trace.w(TAG, "onRemoteSubscribeFallbackToAudioOnly out  of index: fall "+isFallback+", type :"+type);
        }
    }

    @Override
    public void onLastmileProbeQuality(int qualityType, long roomID) {
        Trace.i(TAG, "onLastmileProbeQuality: statusType "+qualityType+", roomID :"+roomID);
        // The app notification and the plugin report both run on the UI thread, in that order.
        postOnUI(() -> {
            onLastmileQualitySuccess(qualityType);
            mPluginManager.reportEvent(new LastmileQualityEvent(qualityType));
        });
    }

    @Override
    public void onLastmileProbeTestResult(int averageRtt, int resultState, boolean isUpAvailable, int upJitter,
                                          int upLossRate, int upBandWidth, int upRtt, boolean isDownAvailable, int downJitter,
                                          int downLossRate, int downBandWidth, int downRtt, long roomID) {
        Trace.i(TAG, "onLastmileProbeTestResult: averageRtt: " + averageRtt + ", resultState:" + resultState +
                " isUpAvailable: " + isUpAvailable + " upJitter: " + upJitter + " upLossRate: " + upLossRate +
                " upBandWidth: " + upBandWidth + " upRtt: " + upRtt + " isDownAvailable: " + isDownAvailable +
                " downJitter: " + downJitter + " downLossRate: " + downLossRate + " downBandWidth: " + downBandWidth +
                " downRtt: " + downRtt + " roomID: " + roomID);
        postOnUI(() -> {
            // Builds the result on the UI thread. upRtt and downRtt are only logged. The
            // availability flags only produce warnings: the link reports are filled whether or not
            // a link is available.
            LastmileProbeResult result = new LastmileProbeResult();
            // resultState is narrowed to short to fit LastmileProbeResult.state.
            result.state = (short)resultState;
            result.rtt = averageRtt;
            if (!isUpAvailable) {
                Trace.w(TAG, "uplink report is not available");
            }
            if (!isDownAvailable) {
                Trace.w(TAG, "downlink report is not available");
            }
            result.uplinkReport.jitter = upJitter;
            result.uplinkReport.packetLossRate = upLossRate;
            result.uplinkReport.availableBandwidth = upBandWidth;
            result.downlinkReport.jitter = downJitter;
            result.downlinkReport.packetLossRate = downLossRate;
            result.downlinkReport.availableBandwidth = downBandWidth;
            onLastmileProbeResultSuccess(result);
            mPluginManager.reportEvent(new LastmileProbeTestResultEvent(averageRtt, upLossRate, upJitter, upBandWidth,
                    downLossRate, downJitter, downBandWidth));
        });
    }

    @Override
    public void onChangeMediaRight(long roomID, boolean isAudioBanned, boolean isVideoBanned) {
        postOnUI(() -> {
            // The flags are compared and stored on the UI thread. For example, going from
            // (false,false) to (true,false) reports once, and a repeated (true,false) reports
            // nothing.
            boolean isNeedReport;
            if (mIsAudioBanned != isAudioBanned || mIsVideoBanned != isVideoBanned) {
                isNeedReport = true;
            } else {
                isNeedReport = false;
            }
            mIsAudioBanned = isAudioBanned;
            mIsVideoBanned = isVideoBanned;
            if (isNeedReport) {
                AudioVideoBannedEvent.commit(isAudioBanned, isVideoBanned, mPluginManager);
                postOnMediaRightChange(isAudioBanned, isVideoBanned);
            }
        });
    }

    /**
     * Written from the engine callback thread in onASLFallback, hence volatile.
     */
    private volatile boolean mASLEnable;

    @Override
    public void onASLFallback(long cid, int errCode) {
        // Cleared at once on the calling thread, before the posted per-stream work runs.
        mASLEnable = false;
        Trace.w(TAG, "onASLFallback cid: " + cid + " , error\uff1a"+errCode);
        postOnUI(() -> {
            // For each stream of each remote user, ASL is turned off. With auto-subscribe
            // explicitly false the stream is unsubscribed; otherwise (null or true) streams that
            // have already started are subscribed again.
            int userCount = mUserSparseArray.size();
            for (int index = 0; index < userCount; ++index) {
                RtcUserInfo info = mUserSparseArray.valueAt(index);
                if ( info != null ) {
                    for (int ai = 0; ai < info.audioMap.size(); ai++) {
                        RtcUserInfo.AudioInfo audioInfo = info.audioMap.valueAt(ai);
                        if (audioInfo != null) {
                            audioInfo.aslEnable = false;
                            if (mAutoSubscribeAllAudio != null && !mAutoSubscribeAllAudio) {
                                unsubscribeAudioInner(info.userId, audioInfo, true);
                            } else {
                                if (audioInfo.isAudioStarted) {
                                    subscribeAudioInner(info.userId, audioInfo, false);
                                }
                            }
                        }
                    }
                }
            }
        });
        // The warning is raised on the calling thread, so it can reach the app before the posted
        // stream updates have run.
        notifyWarning(errCode);
    }

    @Override
    public void onRedirectNotify(long roomID) {
        // Redirect handling runs on the UI thread through redirectSwitchIpWithTask.
        postOnUI(this::redirectSwitchIpWithTask);
    }

    @Override
    public void onVirtualBackgroundSourceEnabled(boolean enabled, int reason) {
        postOnUI(() -> {
            NERtcCallbackEx back = getMainCallbackEx();
            if (back != null) {
                back.onVirtualBackgroundSourceEnabled(enabled, reason);
            }
        });
    }

    @Override
    public int onRecordingAudioLevelStats(int level, boolean isVoiceActivity) {
        // Both onLocalAudioVolumeIndication overloads are called. getLocalAudioVolume is evaluated
        // on the UI thread for each call, so it reads the mute and mixing state at that moment.
        postOnUI(() -> {
            NERtcCallbackEx back = getMainCallbackEx();
            if (back != null) {
                back.onLocalAudioVolumeIndication(getLocalAudioVolume(level));
                back.onLocalAudioVolumeIndication(getLocalAudioVolume(level), isVoiceActivity);
            } else if (mChannelCallback != null) {
                mChannelCallback.onLocalAudioVolumeIndication(getLocalAudioVolume(level));
                mChannelCallback.onLocalAudioVolumeIndication(getLocalAudioVolume(level), isVoiceActivity);
            }
        });
        // Returns 0 whether or not any callback is registered.
        return 0;
    }

    /**
     * Checks run in this order: muted without reportVolumeWhenMute gives 0, even during mixing;
     * active mixing gives the level even when audio has not started; not started gives 0;
     * otherwise the level. For example, muted with reportVolumeWhenMute set, mixing off and audio
     * not started gives 0.
     */
    private int getLocalAudioVolume(int level) {
        RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, 0);
        if (audioInfo.isAudioMuted && !mConfigParam.reportVolumeWhenMute) {
            return 0;
        }
        if (mRtcChannelManager.getAudioMixingStatus()) {
            return level;
        }
        if (!audioInfo.isAudioStarted) {
            return 0;
        }
        return level;
    }

    @Override
    public int onPlayoutAudioLevelStats(RTCAudioLevelInfo[] infos, int count, int speakerVolume) {
        // Engine entries are converted into new NERtcAudioVolumeInfo objects before posting. When
        // count is 0 the array is empty and infos is not read.
        NERtcAudioVolumeInfo[] idTable = new NERtcAudioVolumeInfo[count];
        if (count > 0) {
            int index = 0;
            for (RTCAudioLevelInfo item : infos) {
                NERtcAudioVolumeInfo info = new NERtcAudioVolumeInfo();
                info.uid = item.getUserId();
                info.volume = item.getLevel();
                info.subStreamVolume = item.getSubStreamLevel();
                idTable[index] = info;
                index++;
            }
        }

        postOnUI(() -> {
            NERtcCallbackEx back = getMainCallbackEx();
            if (back != null) {
                back.onRemoteAudioVolumeIndication(idTable, speakerVolume);
            } else if (mChannelCallback != null) {
                mChannelCallback.onRemoteAudioVolumeIndication(idTable, speakerVolume);
            }
        });

        return 0;
    }

    @Override
    public int onVideoSendStats(RTCEngineVideoSendStats engineVideoSendStats) {
        // Copies the stats into the open interval if one exists. The engine object is recycled
        // afterwards in every case, so it must not be kept past this call.
        if (mStatisticCur != null) {
            mStatisticCur.setVideoSendStats(engineVideoSendStats);
        }
        engineVideoSendStats.recycle();
        return 0;
    }

    @Override
    public int onVideoRecvStats(RTCEngineVideoRecvStats engineVideoRecvStats) {
        if (mStatisticCur != null) {
            // Receive stats are also enriched with render and to-render fps from the VideoInfo for
            // that user and video type. If no VideoInfo matches, only the engine stats are stored.
            RtcUserInfo.VideoInfo videoInfo = findVideoInfo(engineVideoRecvStats.getUserID(), engineVideoRecvStats.getVideoType());
            if (videoInfo != null) {
                mStatisticCur.setVideoRecvExtraStats(engineVideoRecvStats.getUserID(), videoInfo.renderFps, videoInfo.toRenderFps, engineVideoRecvStats.getVideoType());
            }
            mStatisticCur.setVideoRecvStats(engineVideoRecvStats);
        }
        engineVideoRecvStats.recycle();
        return 0;
    }

    @Override
    public int onAudioSendStats(RTCEngineAudioSendStats engineAudioSendStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioSendStats(engineAudioSendStats);
        }
        engineAudioSendStats.recycle();
        return 0;
    }

    @Override
    public int onAudioRecvStats(RTCEngineAudioRecvStats engineAudioRecvStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioRecvStats(engineAudioRecvStats);
        }
        engineAudioRecvStats.recycle();
        return 0;
    }

    @Override
    public int onSendBweStats(RTCEngineSendBweStats engineSendBweStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setSendBweStats(engineSendBweStats);
        }
        engineSendBweStats.recycle();
        return 0;
    }

    @Override
    public int onAudioDeviceStats(RTCEngineAudioDeviceStats engineAudioDeviceStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioDeviceStats(engineAudioDeviceStats);
        }
        engineAudioDeviceStats.recycle();
        return 0;
    }

    @Override
    public int onChannelStats(RTCEngineChannelStats engineAudioRecvStats) {
        if (mStatisticCur != null) {
            mStatisticCur.setChannelStats(engineAudioRecvStats);
        }
        engineAudioRecvStats.recycle();
        return 0;
    }

    @Override
    public int onSystemStats(RTCEngineSystemStats engineSystemStats) {
        // Closes the interval on the UI thread: it stores the system stats, pushes the collected
        // interval to statsToObserver and starts an empty bean. Until the first bean exists, the
        // other stats callbacks drop their data. postOnUI is given 150 along with the task.
        postOnUI(() -> {
            if (mStatisticCur != null) {
                mStatisticCur.setSystemStats(engineSystemStats);
            }
            statsToObserver();
            mStatisticCur = new StatisticBean();
        }, 150);
        return 0;
    }

    @Override
    public int onUserNetworkStats(RTCNetworkStatus[] status, int count) {
        // A null array is ignored, and nothing is posted.
        if (status != null) {
            // Copy the engine's data before handing it to the UI thread
            RTCNetworkStatus[] networkStatuses = new RTCNetworkStatus[status.length];
            for (int i = 0; i < status.length; i++) {
                RTCNetworkStatus rtcNetworkStatus = new RTCNetworkStatus();
                rtcNetworkStatus.setUserId(status[i].getUserId());
                rtcNetworkStatus.setUpStatus(status[i].getUpStatus());
                rtcNetworkStatus.setDownStatus(status[i].getDownStatus());
                networkStatuses[i] = rtcNetworkStatus;
            }
            postOnUI(() -> {
                for (RTCNetworkStatus item : networkStatuses) {
                    // The local user is matched by id. Other ids update the remote entry if there
                    // is one; unknown ids are skipped.
                    if (item.getUserId() == mUserSelf.userId) {
                        mUserSelf.upStatus = item.getUpStatus();
                        mUserSelf.downStatus = item.getDownStatus();
                    } else {
                        RtcUserInfo userInfo = mUserSparseArray.get(item.getUserId());
                        if ( userInfo != null ) {
                            userInfo.upStatus = item.getUpStatus();
                            userInfo.downStatus = item.getDownStatus();
                        }
                    }
                }
            });
        }
        return 0;
    }

    @Override
    public int onStatsChanged(long uid, String key, String value, int type) {
        // Converts value by type: 0 to Integer; 1 to Boolean, true only for "1" in any case; 3 to
        // Long; 4 to Float. Other types, including 2, keep the raw string. For example, type 1
        // with "0" gives false.
        try {
            Object v = value;
            switch (type) {
                case 0:
                    v = Integer.valueOf(value);
                    break;
                case 1:
                    v = "1".equalsIgnoreCase(value);
                    break;
                case 3:
                    // A value that does not parse, such as "abc" with type 3, throws. The
                    // exception is caught below and logged, and no event is reported.
                    v = Long.valueOf(value);
                    break;
                case 4:
                    v = Float.valueOf(value);
                    break;
                default:
                    break;
            }

            // The local user's id is reported as -1; remote ids pass through unchanged.
            long formatUid = uid == GlobalRef.localUid ? -1 : uid;
            mPluginManager.reportEvent(new StatsChangeEvent(key, v, formatUid));
        } catch (Exception e) {
            Trace.e(TAG, "report stats change event error , e: " + Log.getStackTraceString(e));
        }
        return 0;
    }

    @Override
    public RTCStatsReportCommonInfo getCommonInfo() {
        // Built each time the stats reporter asks for it, so it reflects the current session id
        // and server addresses.
        RTCStatsReportCommonInfo commonInfo = new RTCStatsReportCommonInfo();
        if (mServerAddress != null) {
            // With configured server addresses, a missing main statistics server falls back to
            // Config.getStatisticServer(), while missing backup and dispatch servers stay null.
            commonInfo.serverUrl = mServerAddress.statisticsServer != null ? mServerAddress.statisticsServer : Config.getStatisticServer();
            commonInfo.backupServerUrl = mServerAddress.statisticsBackupServer != null ? mServerAddress.statisticsBackupServer : null;
            commonInfo.dispatchServerUrl = mServerAddress.statisticsDispatchServer != null ? mServerAddress.statisticsDispatchServer : null;
        } else {
            // Without configured addresses only serverUrl is set, and the backup and dispatch URLs
            // keep the defaults of a new RTCStatsReportCommonInfo.
            commonInfo.serverUrl = Config.getStatisticServer();
        }
        commonInfo.deviceId = DeviceUtils.getDeviceId(GlobalRef.applicationContext);
        commonInfo.sessionId = mCurrentSessionId;
        commonInfo.appKey = GlobalRef.appKey;
        commonInfo.sdkVersion = GlobalRef.SDK_VERSION;
        commonInfo.platform = "Android";
        return commonInfo;
    }
}
