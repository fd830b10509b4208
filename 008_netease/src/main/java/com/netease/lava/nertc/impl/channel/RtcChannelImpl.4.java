/*
 * Implements the per-channel side of the RTC SDK API. Each call checks its arguments and the
 * channel state, updates the per-stream records kept for the local user (mUserSelf) and for remote
 * users (mUserSparseArray, keyed by uid), forwards the work to mRtcEngine tagged with this
 * channel's id, and reports the result code through mPluginManager. Live-stream task calls compute
 * a precheck code and hand it to LiveTaskHelper together with the room server URL, token, room id
 * and session id from mRtcLoginParam. Results are int codes: 0 for success, 30005 for an invalid
 * operation or a missing engine, 30003 for a bad parameter, 30105 for an unknown uid, 30004 for a
 * missing canvas and 403 for an audience-role rejection.
 */
package com.netease.lava.nertc.impl.channel;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.NERtcImpl;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.impl.live.LiveTaskHelper;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcTakeSnapshotCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.nertc.sdk.watermark.NERtcCanvasWatermarkConfig;
import com.netease.lava.video.VideoViewActionListener;
import java.util.HashMap;

public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCStatsReportCallback, LastmileProbeStateObserver, VideoViewActionListener, APIStatusMark.APIStatusListener {

    private String TAG = "RtcChannelImpl";

    /**
     * Engine that media calls are forwarded to; several methods check it for null and fail with
     * 30005 or 414 instead of calling it.
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * Channel status; setLocalMediaPriority accepts changes only while this equals its initial
     * value 1.
     */
    private volatile int mStatus = 1;
    /**
     * Only logged in setClientRole in the code shown here.
     */
    private volatile int oldRole = -1;

    // last callback status
    private volatile int mCallbackStatus;

    /**
     * Login parameters: user role, p2p flag, room id, session id, media priority and preemptive
     * mode, all read or written by the methods below.
     */
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();

    /**
     * Local user's audio and video records, looked up by source ids such as "video-default" and
     * "screen-share-default".
     */
    public final RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by uid; a missing entry makes the subscribe calls return 30105.
     */
    private final LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    private final RtcChannelManager mRtcChannelManager;
    private final PluginManager mPluginManager;

    /**
     * Counts calls to some APIs by index, such as getConnectionState and both sendSEIMsg
     * overloads.
     */
    private final ApiCounter mApiCounter;

    /**
     * 调整回环采集信号音量。
     *
     * @param volume 音量，取值范围为 [0,100]。
     * @return 0 表示成功；volume 不在 [0,100] 范围内或引擎为空时返回 414
     */
    @Override
    public int adjustLoopBackRecordingSignalVolume(int volume) {
        // The range check runs before the engine check, so an out-of-range volume such as 101
        // returns 414 even when no engine exists.
        if (volume < 0 || volume > 100) {
            return 414;
        }

        if (null == mRtcEngine) {
            Trace.e(TAG, "adjustLoopBackRecordingSignalVolume failed rtcEngine is null");
            return 414;
        }

        // Passes this channel's id so the engine applies the volume to this channel only.
        return mRtcEngine.adjustLoopBackAudio(volume, getChannelId());
    }

    /**
     * 订阅或退订指定用户的主流视频。
     *
     * @param uid        用户 ID
     * @param streamType 订阅的视频流的视频分辨率类型。
     * @param subscribe  是否订阅：
     *                   <ul>
     *                   <li>  true：订阅</li>
     *                   <li>  false：退订</li>
     *                   </ul>
     * @return <ul>
     * <li> 0： 方法调用成功</li>
     * <li> 30005：无效的操作</li>
     * <li> 30105：uid不存在</li>
     * </ul>
     */
    @Override
    public int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType streamType, boolean subscribe) {
        Trace.i(TAG, "subscribeRemoteVideoStream uid: " + uid + " streamType: " + streamType + " subscribe: " + subscribe);
        // The uid is normalized by NERtcImpl.checkUid before the lookup, so both the lookup and
        // the report use the normalized value.
        uid = NERtcImpl.checkUid(uid);
        int ret = 30005;
        if (!isValidStatus()) {
            Trace.e(TAG, "subscribeRemoteVideoStream ERR_INVALID_OPERATION");
        } else {
            final RtcUserInfo rtcUserInfo = mUserSparseArray.get(uid);
            // A missing user yields 30105, but the code still falls through to the report below.
            ret = rtcUserInfo == null ? 30105 : 0;
            RtcUserInfo.VideoInfo videoInfo = rtcUserInfo != null ? getVideoInfo(rtcUserInfo, "video-default") : null;
            // The low stream type maps to profile 1; any other type, null included, maps to 4, so
            // kNERtcRemoteVideoStreamTypeHigh gives 4.
            int subProfile = streamType == NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeLow ? 1 : 4;
            // 只有和原状态不同时才做操作
            if (videoInfo != null && (videoInfo.isVideoSubscribed != subscribe || subProfile != videoInfo.subProfile)) {
                // Reset to 0 because a change will be recorded even if nothing is sent to the
                // engine.
                ret = 0;
                // When the remote video has not started, no engine call is made and only the
                // stored profile and subscription flags change.
                if (videoInfo.isVideoStarted) {
                    ret = subscribe ? subscribeVideoInner(rtcUserInfo, videoInfo.sourceId
                            , subProfile, true, NERtcVideoStreamType.kNERtcVideoStreamTypeMain)
                            : unsubscribeVideoInner(rtcUserInfo, videoInfo.sourceId, true, NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
                    // Reports the subscribe action with the profile that is stored at this point,
                    // before the assignment below.
                    FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO_SUB, subscribe, String.valueOf(videoInfo.subProfile), uid, mPluginManager);
                }
                videoInfo.subProfile = subProfile;
                // 如果订阅时状态发生变化 则记录最新状态
                videoInfo.isVideoSubscribed = subscribe;
                // Marks the stream as explicitly unsubscribed, so it can be told apart from
                // streams never subscribed.
                videoInfo.isVideoManualUnSub = !subscribe;
            }
        }
        // The report is built on every path, failures included; streamType goes in only when
        // subscribing, and a null type is reported as 0.
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        if (subscribe) {
            param.put("streamType", streamType == null ? 0 : streamType.ordinal());
        }
        param.put("subscribe", subscribe);
        mPluginManager.reportApiEvent("subscribeRemoteVideoStream", ret, param);
        return ret;
    }

    /*-----------------------对辅流的订阅处理--------------------------*/

    /**
     * 订阅/取消订阅指定用户的屏幕共享辅流。
     *
     * @param uid       用户的 ID
     * @param subscribe 是否订阅屏幕共享辅流：true：订阅；false：取消订阅。
     * @return <ul>
     * <li> 0： 方法调用成功</li>
     * <li> 30005：无效的操作</li>
     * <li> 30105：uid不存在</li>
     * </ul>
     */
    @Override
    public int subscribeRemoteSubStreamVideo(long uid, boolean subscribe) {
        Trace.i(TAG, "subscribeRemoteSubStreamVideo uid: " + uid + " subscribe: " + subscribe);
        // Unlike the main-stream call, the uid is used as given, without NERtcImpl.checkUid.
        int ret = 30005;
        if (!isValidStatus()) {
            Trace.e(TAG, "subscribeRemoteSubStreamVideo ERR_INVALID_OPERATION");
        } else {
            final RtcUserInfo rtcUserInfo = mUserSparseArray.get(uid);
            ret = rtcUserInfo == null ? 30105 : 0;
            // The screen-share record is used here instead of the main video record.
            RtcUserInfo.VideoInfo videoInfo = rtcUserInfo != null ? getVideoInfo(rtcUserInfo, "screen-share-default") : null;
            // 只有和原状态不同时才做操作
            if (videoInfo != null && videoInfo.isVideoSubscribed != subscribe) {
                if (videoInfo.isVideoStarted) {
                    ret = subscribe ? subscribeVideoInner(rtcUserInfo, videoInfo.sourceId
                            , videoInfo.subProfile, true, NERtcVideoStreamType.kNERtcVideoStreamTypeSub)
                            : unsubscribeVideoInner(rtcUserInfo, videoInfo.sourceId, true, NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
                }
                // 如果订阅时状态发生变化 则记录最新状态
                videoInfo.isVideoSubscribed = subscribe;
                videoInfo.isVideoManualUnSub = !subscribe;
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("subscribe", subscribe);
        mPluginManager.reportApiEvent("subscribeRemoteSubStreamVideo", ret, param);
        return ret;
    }

    /**
     * 设置用户角色。切换为观众时会停止本地音频、视频和辅流的发送。
     *
     * @param role 用户角色：<ul>
     *             <li> 0: 主播</li>
     *             <li> 1: 观众</li>
     *             </ul>
     * @return <ul><li>  0：角色未变化或切换成功</li>
     *             <li>  30003：参数错误</li>
     *             <li>  其他：角色切换失败</li></ul>
     */
    @Override
    public int setClientRole(int role) {
        // Logs the requested role, the current role from the login parameters and oldRole.
        Trace.i(TAG, "setClientRole : " + role + " , current Role : " + mRtcLoginParam.getUserRole() + " , old : " + oldRole);
        int ret;
        // A repeated role returns 0 before the range check, and the report below is still sent.
        if (mRtcLoginParam.getUserRole() == role) {
            // 已然相同 不做操作
            ret = 0;
        } else if (role != 1 && role != 0) {
            // Any role other than 0 or 1, for example 2, is rejected without touching the login
            // parameters.
            ret = 30003;
        } else {
            // The new role is stored before the local streams are stopped and before the role
            // change is sent to the engine.
            mRtcLoginParam.setUserRole(role);

            // 观众模式停止推流
            if (role == 1) {
                // 设置停止发送音频
                for (int i = 0; i < mUserSelf.audioMap.size(); i++) {
                    // Walks every local audio entry by position and stops only the ones currently
                    // started, each with its own audio type.
                    RtcUserInfo.AudioInfo audioInfo = mUserSelf.audioMap.valueAt(i);
                    if (audioInfo != null && audioInfo.isAudioStarted) {
                        stopLocalAudioInternal(audioInfo.audioType, "setClientRole");
                    }
                }
                // The main video and the screen-share sub-stream are each stopped only when their
                // record shows them started.
                RtcUserInfo.VideoInfo info = getVideoInfo(mUserSelf, "video-default");
                if (info.isVideoStarted) {
                    stopLocalVideoInternal("setClientRole", NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
                }
                RtcUserInfo.VideoInfo subInfo = getVideoInfo(mUserSelf, "screen-share-default");
                if (subInfo.isVideoStarted) {
                    // If this channel is the manager's screen channel, screen capture is stopped
                    // as a whole; otherwise only the sub-stream video is stopped.
                    if (mRtcChannelManager.getScreenChannel() != null && mRtcChannelManager.getScreenChannel() == this) {
                        stopLocalScreenInternal("setClientRole");
                    } else {
                        stopLocalVideoInternal("setClientRole", NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
                    }
                }
            }
            // 更新录音状态
            updateAudioRecordFlag();
            // 发送角色切换
            ret = changeUserRoleInternal(role);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("role", role);
        // The report also carries whether media relay is in progress.
        param.put("is_relaying", isAddMediaRelayIng());
        mPluginManager.reportApiEvent("setClientRole", ret, param);
        return ret;
    }

    /**
     * 获取当前连接状态。
     *
     * @return 当前连接状态；引擎为空时返回 30005
     */
    @Override
    public int getConnectionState() {
        // The call is counted even when the engine is null.
        mApiCounter.addCount(ApiCounter.INDEX_getConnectionState);
        if (null == mRtcEngine) {
            Trace.i(TAG, "getConnectionState: 30005");
            return 30005;
        }
        Trace.i(TAG, "getConnectionState: " + mCallbackStatus);
        // Returns the status last stored from a connection callback; nothing is queried from the
        // engine.
        return mCallbackStatus;
    }

    /*--------------------------推流任务--------------------------*/

    /**
     * 添加推流任务。
     */
    @Override
    public int addLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, AddLiveTaskCallback addLiveTaskCallback) {
        Trace.i(TAG, "addLiveStreamTask taskInfo: " + taskInfo + " callback: " + addLiveTaskCallback);
        // Failed prechecks do not return early; the code goes to LiveTaskHelper as ret, and its
        // return value becomes this method's result.
        int ret = 0;
        if (!isValidStatus()) {
            Trace.e(TAG, "addLiveStreamTask  ERR_INVALID_OPERATION");
            // Checks run in order: channel status, then p2p mode, then audience role, so an
            // audience member in p2p mode gets 30005, not 403.
            ret = 30005;
        } else if (mRtcLoginParam.isP2pMode()) {
            Trace.e(TAG, "addLiveStreamTask  p2p mode");
            ret = 30005;
        } else if (isAudience()) {
            Trace.e(TAG, "addLiveStreamTask  role error , , current is audience");
            ret = 403;
        }
        // The room server URL, token, room id and session id come from this channel, so the task
        // is bound to this channel's room.
        return LiveTaskHelper.addLiveStreamTask(
                getRoomServerUrl(), ret, getRoomServerToken(),
                mRtcLoginParam.getRoomID(), taskInfo, addLiveTaskCallback, mPluginManager,
                mRtcLoginParam.getSessionId());
    }

    /**
     * 更新推流任务。
     */
    @Override
    public int updateLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, UpdateLiveTaskCallback updateLiveTaskCallback) {
        Trace.i(TAG, "updateLiveStreamTask taskInfo: " + taskInfo + " callback: " + updateLiveTaskCallback);
        // Same precheck order and codes as addLiveStreamTask.
        int ret = 0;
        if (!isValidStatus()) {
            Trace.e(TAG, "updateLiveStreamTask  ERR_INVALID_OPERATION");
            ret = 30005;
        } else if (mRtcLoginParam.isP2pMode()) {
            Trace.e(TAG, "updateLiveStreamTask  p2p mode");
            ret = 30005;
        } else if (isAudience()) {
            Trace.e(TAG, "updateLiveStreamTask  role error , current is audience ");
            ret = 403;
        }
        return LiveTaskHelper.updateLiveStreamTask(
                getRoomServerUrl(), ret, getRoomServerToken(),
                mRtcLoginParam.getRoomID(), taskInfo, updateLiveTaskCallback, mPluginManager,
                mRtcLoginParam.getSessionId());
    }

    /**
     * 删除推流任务。
     */
    @Override
    public int removeLiveStreamTask(String taskId, DeleteLiveTaskCallback deleteLiveTaskCallback) {
        Trace.i(TAG, "removeLiveStreamTask taskId: " + taskId + " callback: " + deleteLiveTaskCallback);
        int ret = 0;

        // Unlike add and update, the checks here cover only p2p mode and the audience role.
        if (mRtcLoginParam.isP2pMode()) {
            Trace.e(TAG, "removeLiveStreamTask  p2p mode");
            ret = 30005;
        } else if (isAudience()) {
            Trace.e(TAG, "removeLiveStreamTask  error , current is audience");
            ret = 403;
        }
        // As with add and update, the precheck code and the task id go to LiveTaskHelper, which
        // produces the result.
        return LiveTaskHelper.removeLiveStreamTask(
                getRoomServerUrl(), ret, getRoomServerToken(),
                mRtcLoginParam.getRoomID(), taskId, deleteLiveTaskCallback, mPluginManager,
                mRtcLoginParam.getSessionId()
        );
    }

    /**
     * 发送sei消息
     *
     * @param seiMsg     sei消息
     * @param streamType 视频流类型
     * @return 0表示调用方法成功, 其余值表示失败
     */
    @Override
    public int sendSEIMsg(String seiMsg, NERtcVideoStreamType streamType) {
        mApiCounter.addCount(ApiCounter.INDEX_sendSEIMsgWithStreamChannelType);
        // The empty-message check comes first, so an empty message returns 30003 even when the
        // status is invalid.
        if (StringUtils.isEmpty(seiMsg)) {
            Trace.e(TAG, "sendSEIMsg ENGINE_ERROR_INVALID_PARAM");
            return 30003;
        } else if (!isValidStatus()) {
            Trace.e(TAG, "sendSEIMsg ERR_INVALID_OPERATION");
            return 30005;
        } else {
            // The sub-stream flag is true only for kNERtcVideoStreamTypeSub; any other type, null
            // included, sends on the main stream.
            return mRtcEngine.sendSEIMsg(seiMsg, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub,
                    getChannelId());
        }
    }

    /**
     * 通过主流发送sei消息
     *
     * @param seiMsg sei消息
     * @return 0表示调用方法成功, 其余值表示失败
     */
    @Override
    public int sendSEIMsg(String seiMsg) {
        mApiCounter.addCount(ApiCounter.INDEX_sendSEIMsg);
        if (StringUtils.isEmpty(seiMsg)) {
            Trace.e(TAG, "sendSEIMsg ENGINE_ERROR_INVALID_PARAM");
            return 30003;
        } else if (!isValidStatus()) {
            Trace.e(TAG, "sendSEIMsg ERR_INVALID_OPERATION");
            return 30005;
        } else {
            // Same checks as the overload above, always sending on the main stream.
            return mRtcEngine.sendSEIMsg(seiMsg, false, getChannelId());
        }
    }

    /**
     * Sets watermarks on the local canvas of the chosen stream. A config may hold at most 10 text
     * and 4 image watermarks, so 11 text watermarks return 30003; a null config passes validation
     * and is handed to the view. The canvas must be an NERtcVideoView, otherwise 30004 is
     * returned, and every outcome is reported.
     */
    @Override
    public int setLocalCanvasWatermarkConfigs(NERtcVideoStreamType streamType, NERtcCanvasWatermarkConfig config) {
        Trace.i(TAG, "setLocalCanvasWatermarkConfigs streamType: " + streamType + " config: " + config);
        int ret = 0;
        if (null == mRtcEngine) {
            Trace.e(TAG, "setLocalCanvasWatermarkConfigs failed rtcEngine is null");
            ret = 30005;
        } else if (config != null) {
            if (config.textWatermarks != null && config.textWatermarks.length > 10) {
                Trace.e(TAG, "setLocalCanvasWatermarkConfigs failed textWatermarks len > 10");
                ret = 30003;
            } else if (config.imageWatermarks != null && config.imageWatermarks.length > 4) {
                Trace.e(TAG, "setLocalCanvasWatermarkConfigs failed imageWatermarks len > 4");
                ret = 30003;
            }
        }

        if (ret == 0) {
            // Main selects "video-default"; any other stream type, null included, selects
            // "screen-share-default".
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
            // Only an NERtcVideoView can take a watermark config; any other render type, or none
            // at all, gives 30004.
            if (videoInfo.videoRender instanceof NERtcVideoView) {
                ((NERtcVideoView) videoInfo.videoRender).setWatermarkConfig(config);
            } else {
                Trace.e(TAG, "setLocalCanvasWatermarkConfigs failed streamType: " + streamType + " canvas not set!");
                ret = 30004;
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        // A null config is reported as the string "null".
        param.put("config", config != null ? config.toString() : "null");
        param.put("stream_type", streamType);
        mPluginManager.reportApiEvent("setLocalCanvasWatermarkConfigs", ret, param);

        return ret;
    }

    /**
     * Sets watermarks on a remote user's canvas. It uses the same limits as the local version (10
     * text, 4 image), but the two checks run separately and either one sets 30003. The canvas is
     * found by uid and video type, and a missing record or non-NERtcVideoView render gives 30004.
     */
    @Override
    public int setRemoteCanvasWatermarkConfigs(long uid, NERtcVideoStreamType streamType, NERtcCanvasWatermarkConfig config) {
        Trace.i(TAG, "setRemoteCanvasWatermarkConfigs uid: " + uid + " streamType: " + streamType + " config: " + config);
        int ret = 0;
        if (null == mRtcEngine) {
            Trace.e(TAG, "setRemoteCanvasWatermarkConfigs failed rtcEngine is null");
            ret = 30005;
        } else if (config != null) {
            if (config.textWatermarks != null && config.textWatermarks.length > 10) {
                Trace.e(TAG, "setRemoteCanvasWatermarkConfigs failed textWatermarks len > 10");
                ret = 30003;
            }

            if (config.imageWatermarks != null && config.imageWatermarks.length > 4) {
                Trace.e(TAG, "setRemoteCanvasWatermarkConfigs failed imageWatermarks len > 4");
                ret = 30003;
            }
        }
        if (ret == 0) {
            // The video type is parsed from the source id string and then used with the uid to
            // find the remote record.
            int videoType = parseVideoTypeFromSourceId(streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
            RtcUserInfo.VideoInfo videoInfo = findVideoInfo(uid, videoType);
            if (videoInfo != null && videoInfo.videoRender instanceof NERtcVideoView) {
                ((NERtcVideoView) videoInfo.videoRender).setWatermarkConfig(config);
            } else {
                Trace.e(TAG, "setRemoteCanvasWatermarkConfigs failed streamType: " + streamType + " canvas not set!");
                ret = 30004;
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        // The uid is not part of this report; only the stream type and config are.
        param.put("stream_type", streamType);
        param.put("config", config != null ? config.toString() : "null");
        mPluginManager.reportApiEvent("setRemoteCanvasWatermarkConfigs", ret, param);

        return ret;
    }

    /**
     * Captures a frame from the local main or screen-share stream. The capture is allowed while
     * the stream is started, or while that stream type is in preview; otherwise 30005 is returned.
     * The result arrives asynchronously through snapshot, flagged as local.
     */
    @Override
    public int takeLocalSnapshot(NERtcVideoStreamType streamType, NERtcTakeSnapshotCallback callback) {
        Trace.i(TAG, "takeLocalSnapshot streamType: " + streamType + " callback: " + callback);
        int ret = 0;
        if (null == mRtcEngine) {
            ret = 30005;
            Trace.e(TAG, "takeLocalSnapshot failed rtcEngine is null");
        } else {
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
            boolean isPreview = false;
            // Preview is tracked per stream type: isVideoPreview covers main and isSubVideoPreview
            // covers sub.
            if (streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain && mUserSelf.isVideoPreview) {
                isPreview = true;
            }

            if (streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub && mUserSelf.isSubVideoPreview) {
                isPreview = true;
            }
            if (!isPreview && !videoInfo.isVideoStarted) {
                Trace.e(TAG, "takeLocalSnapshot video not started!");
                ret = 30005;
            } else {
                // Local capture passes 0 for both the uid and the channel argument; the lambda
                // adapts the engine callback to snapshot with the local flag true.
                mRtcEngine.takeSnapshot(0L, videoInfo.sourceId, (buffer, w, h, rot) -> snapshot(buffer, w, h, rot, callback, true), 0L);
            }
        }
        return ret;
    }

    /**
     * Captures a frame from a remote user's main or screen-share stream, found by uid and video
     * type. A missing record or a stopped stream returns 30005 with no engine call. Otherwise the
     * request is forwarded with this channel's id and the frame goes to snapshot with the local
     * flag false.
     */
    @Override
    public int takeRemoteSnapshot(long uid, NERtcVideoStreamType streamType, NERtcTakeSnapshotCallback callback) {
        Trace.i(TAG, "takeRemoteSnapshot uid: " + uid + " streamType: " + streamType + " callback: " + callback);
        int ret = 0;
        if (null == mRtcEngine) {
            ret = 30005;
            Trace.e(TAG, "takeRemoteSnapshot failed rtcEngine is null");
            // Returns early, so no snapshot request is issued without an engine.
            return ret;

        } else {
            int videoType = parseVideoTypeFromSourceId(streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
            RtcUserInfo.VideoInfo videoInfo = findVideoInfo(uid, videoType);
            if (videoInfo == null || !videoInfo.isVideoStarted) {
                ret = 30005;
                Trace.e(TAG, "takeRemoteSnapshot video not started!");
                return ret;
            }
            mRtcEngine.takeSnapshot(uid, videoInfo.sourceId, (buffer, w, h, rot) -> snapshot(buffer, w, h, rot, callback, false), getChannelId());
            // 0 means only that the request was issued; the image arrives later through the
            // callback.
            return ret;
        }
    }

    /**
     * 设置本地媒体优先级，仅在状态为 1 时可设置。
     *
     * @param priority     优先级，取值为 50 或 100
     * @param isPreemptive 是否开启抢占模式
     * @return 错误码
     */
    @Override
    public int setLocalMediaPriority(int priority, boolean isPreemptive) {
        Trace.i(TAG, "setLocalMediaPriority , priority : " + priority + ", isPreemptive: " + isPreemptive);
        int ret = 0;
        // The status check comes first, so a bad priority in the wrong status returns 30005, not
        // 30003.
        if (mStatus != 1) {
            ret = 30005;
            Trace.e(TAG, "setLocalMediaPriority , illegal status : " + mStatus);
        } else if (priority != 50 && priority != 100) {
            // Only 50 and 100 are accepted; a value such as 75 returns 30003.
            ret = 30003;
            Trace.e(TAG, "setLocalMediaPriority , invalid param : " + priority);
        } else {
            // The values are stored in the login parameters only; no engine call is made here.
            mRtcLoginParam.setMediaPriority(priority);
            mRtcLoginParam.setPreemptiveMode(isPreemptive);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("priority", priority);
        param.put("preemptive", isPreemptive);
        // The report is sent for accepted and rejected calls alike.
        mPluginManager.reportApiEvent("setLocalMediaPriority", ret, param);
        return ret;
    }
}
