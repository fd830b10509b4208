/*
 * Runs cross-channel media relay (start, update, stop) for one channel, sets the playback volume
 * of a remote user, and sends custom events. Start and update check the destinations on the
 * calling thread, then build a CancelableTask that runs on the room thread. The task fetches
 * channel info for each destination, adds the successes to mMediaRelayInfo, posts connecting and
 * failure callbacks to the UI, and hands the list to the engine. Each task is wrapped in an
 * APIStatusMark stored in addMediaRelayAPIMark, with this object as listener. Stop cancels the
 * pending tasks, clears the list and closes the mark.
 */
package com.netease.lava.nertc.impl.channel;
import android.text.TextUtils;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCMediaRelayParam;
import com.netease.lava.base.http.HttpStackResponse;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.impl.SharedThread;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.custom.UserCustomEvent;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcMediaRelayParam;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.video.VideoViewActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCStatsReportCallback, LastmileProbeStateObserver, VideoViewActionListener,
        APIStatusMark.APIStatusListener {
    private String TAG = "RtcChannelImpl";
    private ILavaRtcEngine mRtcEngine;
    private NERtcChannelCallback mChannelCallback;
    /**
     * Volatile because relay tasks read channel state off the calling thread. Every relay method
     * here rejects any value other than 3, and the start log treats other values as not joined.
     */
    private volatile int mStatus = 1;
    /**
     * Supplies the room name used in the connecting callbacks and the user role written to the
     * warning logs and API reports.
     */
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();
    /**
     * Destination list that the relay tasks rebuild on the room thread and pass whole to the
     * engine. It is cleared at the start of each task, after an engine failure or an empty result,
     * and by stopChannelMediaRelay.
     */
    ArrayList<RTCMediaRelayParam> mMediaRelayInfo = new ArrayList<>();
    /**
     * Latest start task, assigned before the task is posted or left waiting; updateMediaRelayTask
     * plays the same role for updates.
     */
    private CancelableTask startMediaRelayTask;
    private CancelableTask updateMediaRelayTask;
    /**
     * Volatile reference to the most recent start or update mark. Each call replaces it, so only
     * the newest relay request is tracked here.
     */
    private volatile APIStatusMark addMediaRelayAPIMark;

    private final PluginManager mPluginManager;

    /**
     * 跨频道连麦，开始媒体流转发
     */
    @Override
    public int startChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration channelConfig) {
        Trace.i(TAG, "startChannelMediaRelay");
        int ret = 0;

        // The keys of this map are used only as names in the API report. The task reads its values
        // again on the room thread, so the map is used after this method returns and is not copied
        // first.
        Map<String, NERtcMediaRelayParam.ChannelMediaRelayInfo> dstMediaInfo = channelConfig.getDstMediaInfo();
        // Checks run in order: an empty map gives 30003 before the status is looked at, and a
        // wrong status gives 30005 before the engine is checked. For example, an empty map while
        // not joined returns 30003.
        if (dstMediaInfo.isEmpty()) {
            Trace.e(TAG, "startChannelMediaRelay error: getDstMediaInfo is empty");
            ret = 30003;
        } else if (mStatus != 3) {
            Trace.e(TAG, "startChannelMediaRelay error: statue illegal! not join room");
            ret = 30005;
        } else if (mRtcEngine != null) {
            // One null destination or empty channel name fails the whole call with 30004. The loop
            // stops at the first bad entry and no task is created.
            for (String key : dstMediaInfo.keySet()) {
                NERtcMediaRelayParam.ChannelMediaRelayInfo singleDst = dstMediaInfo.get(key);
                if (singleDst == null || StringUtils.isEmpty(singleDst.getChannelName())) {
                    ret = 30004;
                    Trace.e(TAG, "startChannelMediaRelay error: cname is empty or null , dst: " + singleDst);
                    break;
                }
            }
            if (ret == 0) {
                // Pending relay work is canceled before the new task exists, so an older task that
                // checks isCanceled returns instead of adding to the shared list.
                cancelAllRelayTask();
                CancelableTask startRelayTask = new CancelableTask("startChannelMediaRelay") {
                    @Override
                    public void action() {
                        // 先清理目标频道信息
                        clearMediaRelayInfo();

                        // 回调一次正在连接
                        postOnUI(() -> {
                            NERtcCallbackEx callbackEx = getMainCallbackEx();
                            if (callbackEx != null) {
                                Trace.i(TAG, "startChannelMediaRelay connecting callback to user ,  channelName: " + mRtcLoginParam.getRoomName());
                                callbackEx.onMediaRelayStatesChange(1, mRtcLoginParam.getRoomName());
                                callbackEx.onMediaRelayReceiveEvent(1, 0, mRtcLoginParam.getRoomName());
                            } else if (mChannelCallback != null) {
                                Trace.i(TAG, "startChannelMediaRelay connecting callback to user ,  channelName: " + mRtcLoginParam.getRoomName());
                                mChannelCallback.onMediaRelayStatesChange(1, mRtcLoginParam.getRoomName());
                                mChannelCallback.onMediaRelayReceiveEvent(1, 0, mRtcLoginParam.getRoomName());
                            }
                        });

                        for (String key : dstMediaInfo.keySet()) {
                            int code = 0;
                            RtcServerConfigParser config = null;
                            NERtcMediaRelayParam.ChannelMediaRelayInfo singleDst = dstMediaInfo.get(key);
                            // Requests for the destinations run one after another and each waits
                            // for its response, so the time to reach the engine grows with the
                            // number of destinations.
                            HttpStackResponse response = getChannelInfo(singleDst.getChannelToken(),
                                    singleDst.getChannelName(), GlobalRef.tryGetLocalUid(singleDst.getChannelUid()),
                                    false, 1, false);
                            Trace.i(TAG, "startChannelMediaRelay get response: " + response);
                            // Maps the outcome to a code: no response gives 408 and any non-200
                            // HTTP status gives 500 (HTTP 403 gives 500, for example). Otherwise
                            // the parsed config supplies the code, and 0 means usable.
                            if (response == null) {
                                Trace.e(TAG, "startChannelMediaRelay request error response is null ");
                                code = 408;
                            } else if (response.code != 200) {
                                Trace.e(TAG, "startChannelMediaRelay request error http failed -> " + response.code);
                                code = 500;
                            } else {
                                config = parserChannelInfo(response);
                                code = parseConfigCode(config);
                            }

                            // Checked after each request, so a canceled task never adds to
                            // mMediaRelayInfo once a newer call or stop has taken over.
                            if (isCanceled()) {
                                Trace.w(TAG, "startChannelMediaRelay, cancel task");
                                return;
                            }

                            // Success needs both a parsed config and code 0. The engine gets the
                            // server's channel as room ID and the server's token, while the room
                            // name stays the name the caller gave.
                            if (config != null && code == 0) {
                                RTCMediaRelayParam relayParam = new RTCMediaRelayParam();
                                relayParam.setRoomID(config.getConfig().channel);
                                relayParam.setRoomName(singleDst.getChannelName());
                                relayParam.setToken(config.getConfig().token);
                                relayParam.setUserID(GlobalRef.tryGetLocalUid(singleDst.getChannelUid()));
                                mMediaRelayInfo.add(relayParam);
                            } else {
                                // The code is copied into an effectively final local for the
                                // lambda. A failed destination reports state 3 and event 100 with
                                // that code, and the loop goes on with the other destinations.
                                int finalCode = code;
                                postOnUI(() -> {
                                    NERtcCallbackEx callbackEx = getMainCallbackEx();
                                    if (callbackEx != null) {
                                        Trace.i(TAG, "startChannelMediaRelay failed callback to user ,  channelName: " + singleDst.getChannelName());
                                        callbackEx.onMediaRelayStatesChange(3, singleDst.getChannelName());
                                        callbackEx.onMediaRelayReceiveEvent(100, finalCode, singleDst.getChannelName());
                                    } else if (mChannelCallback != null) {
                                        Trace.i(TAG, "startChannelMediaRelay failed callback to user ,  channelName: " + singleDst.getChannelName());
                                        mChannelCallback.onMediaRelayStatesChange(3, singleDst.getChannelName());
                                        mChannelCallback.onMediaRelayReceiveEvent(100, finalCode, singleDst.getChannelName());
                                    }
                                });
                            }
                        }

                        // The last cancel check before the engine is touched; a task canceled
                        // during the final request must not start a relay.
                        if (isCanceled()) {
                            Trace.w(TAG, "start media relay get channel info success , but task cancel");
                            return;
                        }

                        // The engine may receive only part of the list: with two destinations
                        // where one fails, one param is passed. The list is cleared and the mark
                        // closed only when the engine returns nonzero or no destination succeeded.
                        int nRet = mRtcEngine.startMediaRelay(mMediaRelayInfo, getChannelId());
                        if (nRet != 0 || mMediaRelayInfo.isEmpty()) {
                            Trace.e(TAG, "mRtcEngine.startMediaRelay failed :" + nRet);
                            clearMediaRelayInfo();
                            mediaRelayApiMarkDone();
                        }
                    }
                };
                startMediaRelayTask = startRelayTask;
                // The mark runs on the room thread's handler and keeps the task and the original
                // configuration. This object is registered to receive its status changes.
                APIStatusMark apiStatusMark = new APIStatusMark(SharedThread.getRoom().getHandler(), APIStatusMark.APIType.START_CHANNEL_MEDIA_RELAY, startRelayTask);
                addMediaRelayAPIMark = apiStatusMark;
                apiStatusMark.addPara(channelConfig);
                apiStatusMark.setAPIStatusListener(this);
                boolean roleChangeIng = isRoleChangeIng();
                apiStatusMark.timeOutActionDirectly(roleChangeIng);
                // Audience members and users in the middle of a role change get no task posted
                // here. The task stays held by the mark and startMediaRelayTask, and the method
                // still returns 0.
                if (!isAudience() && !roleChangeIng) {
                    apiStatusMark.markAction();
                    postOnRoomThread(startRelayTask);
                } else {
                    Trace.w(TAG, "startChannelMediaRelay waring , role : " + mRtcLoginParam.getUserRole() + " , is role change: " + roleChangeIng);
                }
            }
        } else {
            Trace.e(TAG, "startChannelMediaRelay error: engine is null");
            ret = 30005;
        }

        // Reported for every outcome, including validation errors. With keys "a" and "b", cnames
        // becomes "a b " in key-set order, trailing space included.
        HashMap<String, Object> param = new HashMap<>();
        String nameStringList = "";
        for (String key : dstMediaInfo.keySet()) {
            nameStringList += key;
            nameStringList += " ";
        }
        param.put("cnames", nameStringList);
        param.put("user_role", mRtcLoginParam.getUserRole());
        // isRoleChangeIng is read again here, so the reported flag can differ from the one that
        // decided whether the task was posted.
        param.put("is_change_role", isRoleChangeIng());
        mPluginManager.reportApiEvent("startChannelMediaRelay", ret, param);
        return ret;
    }

    /**
     * 更新媒体转发的目标频道
     */
    @Override
    public int updateChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration channelConfig) {
        Trace.i(TAG, "updateChannelMediaRelay");
        int ret = 0;

        Map<String, NERtcMediaRelayParam.ChannelMediaRelayInfo> newRelay = channelConfig.getDstMediaInfo();

        if (newRelay.isEmpty()) {
            Trace.e(TAG, "updateChannelMediaRelay error: getDstMediaInfo is empty");
            ret = 30003;
        } else if (mStatus != 3) {
            Trace.e(TAG, "updateChannelMediaRelay error: statue illegal!");
            ret = 30005;
        } else if (mRtcEngine != null) {

            for (String key : newRelay.keySet()) {
                NERtcMediaRelayParam.ChannelMediaRelayInfo singleDst = newRelay.get(key);
                if (singleDst == null || StringUtils.isEmpty(singleDst.getChannelName())) {
                    ret = 30004;
                    Trace.e(TAG, "startChannelMediaRelay error: cname is empty or null , dst: " + singleDst);
                    break;
                }
            }
            if (ret == 0) {
                cancelAllRelayTask();
                CancelableTask updateRelayTask = new CancelableTask("updateChannelMediaRelay") {
                    @Override
                    public void action() {
                        // 先清理目标频道信息
                        clearMediaRelayInfo();

                        // 回调一次正在连接
                        postOnUI(() -> {
                            NERtcCallbackEx callbackEx = getMainCallbackEx();
                            if (callbackEx != null) {
                                Trace.i(TAG, "updateChannelMediaRelay connecting callback to user ,  channelName: " + mRtcLoginParam.getRoomName());
                                callbackEx.onMediaRelayStatesChange(1, mRtcLoginParam.getRoomName());
                                callbackEx.onMediaRelayReceiveEvent(1, 0, mRtcLoginParam.getRoomName());
                            } else if (mChannelCallback != null) {
                                Trace.i(TAG, "updateChannelMediaRelay connecting callback to user ,  channelName: " + mRtcLoginParam.getRoomName());
                                mChannelCallback.onMediaRelayStatesChange(1, mRtcLoginParam.getRoomName());
                                mChannelCallback.onMediaRelayReceiveEvent(1, 0, mRtcLoginParam.getRoomName());
                            }
                        });

                        for (String key : newRelay.keySet()) {
                            int code = 0;
                            RtcServerConfigParser config = null;
                            NERtcMediaRelayParam.ChannelMediaRelayInfo singleDst = newRelay.get(key);
                            HttpStackResponse response = getChannelInfo(singleDst.getChannelToken(),
                                    singleDst.getChannelName(), GlobalRef.tryGetLocalUid(singleDst.getChannelUid()),
                                    false, 1, false);
                            Trace.i(TAG, "updateChannelMediaRelay get response: " + response);
                            if (response == null) {
                                Trace.e(TAG, "updateChannelMediaRelay request error response is null ");
                                code = 408;
                            } else if (response.code != 200) {
                                Trace.e(TAG, "updateChannelMediaRelay request error http failed -> " + response.code);
                                code = 500;
                            } else {
                                config = parserChannelInfo(response);
                                code = parseConfigCode(config);
                            }

                            if (isCanceled()) {
                                Trace.w(TAG, "updateChannelMediaRelay, cancel task");
                                return;
                            }

                            if (config != null && code == 0) {
                                RTCMediaRelayParam relayParam = new RTCMediaRelayParam();
                                relayParam.setRoomID(config.getConfig().channel);
                                relayParam.setRoomName(singleDst.getChannelName());
                                relayParam.setToken(config.getConfig().token);
                                relayParam.setUserID(GlobalRef.tryGetLocalUid(singleDst.getChannelUid()));
                                mMediaRelayInfo.add(relayParam);
                            } else {
                                int finalCode = code;
                                postOnUI(() -> {
                                    NERtcCallbackEx callbackEx = getMainCallbackEx();
                                    if (callbackEx != null) {
                                        Trace.i(TAG, "updateChannelMediaRelay failed callback to user ,  channelName: " + singleDst.getChannelName());
                                        callbackEx.onMediaRelayStatesChange(3, singleDst.getChannelName());
                                        callbackEx.onMediaRelayReceiveEvent(100, finalCode, singleDst.getChannelName());
                                    } else if (mChannelCallback != null) {
                                        Trace.i(TAG, "updateChannelMediaRelay failed callback to user ,  channelName: " + singleDst.getChannelName());
                                        mChannelCallback.onMediaRelayStatesChange(3, singleDst.getChannelName());
                                        mChannelCallback.onMediaRelayReceiveEvent(100, finalCode, singleDst.getChannelName());
                                    }
                                });
                            }
                        }

                        if (isCanceled()) {
                            Trace.w(TAG, "update media relay get channel info success , but task cancel");
                            return;
                        }

                        // The rebuilt list replaces the engine's relay targets. A nonzero result
                        // or an empty list clears the list and closes the mark, just as in start.
                        int nRet = mRtcEngine.updateMediaRelay(mMediaRelayInfo, getChannelId());
                        if (nRet != 0 || mMediaRelayInfo.isEmpty()) {
                            Trace.e(TAG, "updateMediaRelay may failed: " + nRet + " , empty: " + mMediaRelayInfo.isEmpty());
                            clearMediaRelayInfo();
                            mediaRelayApiMarkDone();
                        }
                    }
                };
                updateMediaRelayTask = updateRelayTask;
                APIStatusMark apiStatusMark = new APIStatusMark(SharedThread.getRoom().getHandler(), APIStatusMark.APIType.UPDATE_CHANNEL_MEDIA_RELAY, updateRelayTask);
                // Overwrites any start mark still referenced, so later status handling through
                // this field follows the update.
                addMediaRelayAPIMark = apiStatusMark;
                apiStatusMark.addPara(channelConfig);
                apiStatusMark.setAPIStatusListener(this);
                boolean roleChangeIng = isRoleChangeIng();
                apiStatusMark.timeOutActionDirectly(roleChangeIng);
                if (!isAudience() && !roleChangeIng) {
                    apiStatusMark.markAction();
                    postOnRoomThread(updateRelayTask);
                } else {
                    Trace.w(TAG, "updateChannelMediaRelay waring , role : " + mRtcLoginParam.getUserRole() + " , is role change: " + roleChangeIng);
                }
            }
        } else {
            Trace.e(TAG, "updateChannelMediaRelay error: engine is null");
            ret = 30005;
        }

        HashMap<String, Object> param = new HashMap<>();
        String nameStringList = "";

        for (String key : newRelay.keySet()) {
            nameStringList += key;
            nameStringList += " ";
        }
        param.put("cnames", nameStringList);
        param.put("user_role", mRtcLoginParam.getUserRole());
        param.put("is_change_role", isRoleChangeIng());
        mPluginManager.reportApiEvent("updateChannelMediaRelay", ret, param);
        return ret;
    }

    // 停止转发
    @Override
    public int stopChannelMediaRelay() {
        Trace.i(TAG, "stopChannelMediaRelay");
        int nRet = 0;
        // Any status other than 3 returns 30101 without touching the tasks or the engine.
        if (mStatus != 3) {
            Trace.e(TAG, "stopChannelMediaRelay error: statue illegal!");
            mPluginManager.reportApiEvent("stopChannelMediaRelay", 30110, null);
            nRet = 30101;
        } else {
            // Tasks are canceled before the list is cleared, so a fetch still running stops at its
            // next isCanceled check instead of filling the list again.
            cancelAllRelayTask();
            clearMediaRelayInfo();
            // The engine's return value is converted to the SDK's code space before it is checked,
            // reported and returned.
            nRet = engineCodeToRtcCode(mRtcEngine.stopMediaRelay(getChannelId()));
            if (nRet != 0) {
                Trace.e(TAG, "stopChannelMediaRelay failed: " + nRet);
            }
            // The mark is closed even when the engine's stop fails, so no relay request stays
            // tracked after this call.
            mediaRelayApiMarkDone();
        }
        mPluginManager.reportApiEvent("stopChannelMediaRelay", nRet, null);
        return nRet;
    }

    /**
     * 调整听到的远端音量，当前频道
     */
    @Override
    public int adjustUserPlaybackSignalVolume(long uid, int volume) {
        int ret;
        // The status is checked first (30005). Then volume must be within 0 to 100 inclusive and
        // uid non-negative, otherwise 30003 and no engine call; volume 150 gives 30003.
        if (!isValidStatus()) {
            ret = 30005;
        } else if (volume >= 0 && volume <= 100 && uid >= 0) {
            ret = engineCodeToRtcCode(mRtcEngine.adjustUserPlaybackSignalVolume(uid, volume, getChannelId()));
        } else {
            ret = 30003;
        }

        // Successful calls log at info level. Failed ones log the status as well, to show which
        // check rejected them.
        if (ret == 0) {
            Trace.i(TAG, "adjustUserPlaybackSignalVolume cid: " + getChannelId() + ", uid: " + uid + " , volume: " + volume);
        } else {
            Trace.e(TAG, "adjustUserPlaybackSignalVolume error , status " + mStatus + "cid: " + getChannelId() + ", uid: " + uid + " , volume: " + volume + ", ret : " + ret);
        }

        // Uid and volume are reported whatever the result, including rejected values.
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("volume", volume);
        mPluginManager.reportApiEvent("adjustUserPlaybackSignalVolume", ret, param);
        return ret;
    }

    @Override
    public int reportCustomEvent(String eventName, String customIdentify, HashMap<String, Object> param) {
        // A null or empty event name returns 30003 at once, without sending the event or reporting
        // an API event.
        if (TextUtils.isEmpty(eventName)) {
            return 30003;
        }
        // A positive return from reportEvent counts as success and maps to 0; zero or negative
        // maps to -1, and that same value is both reported and returned.
        long ret = mPluginManager.reportEvent(new UserCustomEvent(eventName, customIdentify, param));
        HashMap<String, Object> apiParam = new HashMap<>();
        apiParam.put("eventName", eventName);
        apiParam.put("customIdentify", customIdentify);
        apiParam.put("param", param.toString());
        mPluginManager.reportApiEvent("reportCustomEvent", ret > 0 ? 0 : -1, apiParam);
        return ret > 0 ? 0 : -1;
    }
}
