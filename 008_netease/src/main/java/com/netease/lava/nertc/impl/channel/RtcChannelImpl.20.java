/*
 * Holds one RTC channel's state and turns its audio, role and relay calls into calls on the lava
 * engine. Requested settings are written into mConfigParam or the user's AudioInfo first, and the
 * engine is called only when the channel is in status 3 or otherwise passes isValidStatus. Which
 * channel owns each local audio type is tracked in the shared RtcChannelManager. A role change and
 * a media relay add are ordered through two APIStatusMark objects, whose apiMarkTimeout and
 * apiDone callbacks run the pending action of the other. Login and relogin timings and failures
 * are gathered here and sent as report events through the PluginManager.
 */
package com.netease.lava.nertc.impl.channel;
import android.os.Handler;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCMediaRelayParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.NERtcImpl;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.reporter.channel.ReLoginEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.VideoViewActionListener;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.RendererCommon;
import java.util.ArrayList;

public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink,
		ILavaRTCStatsObserver, ILavaRTCStatsReportCallback, LastmileProbeStateObserver,
		VideoViewActionListener, APIStatusMark.APIStatusListener {

	/**
	 * Log tag passed to every Trace call in this class.
	 */
	private String TAG = "RtcChannelImpl";

	private ILavaRtcEngine mRtcEngine;

	/**
	 * Starts at 1; status 3 means the room is joined (see publishAudioMediaInternal), and
	 * reportLoginEvent flags status 6 as a switch.
	 */
	private volatile int mStatus = 1;

	private long getChannelInfoCostTimeMs;
	/**
	 * Login failures gathered across attempts; both report methods pass this list to their event
	 * and then clear it.
	 */
	private ArrayList<LoginEvent.LoginFailedInfo> loginFailedInfoList = new ArrayList<>(4);

	private long rejoinStartTimeMs;

	/**
	 * Passed to joinRoom, and its user role is read by the audio, role and report code.
	 */
	private RTCLoginParam mRtcLoginParam = new RTCLoginParam();

	private final Handler mUIHandler;

	private int serverType = 0;
	/**
	 * Recomputed on each join; when true, remote audio subscription goes through the ASL blacklist
	 * instead of direct subscribe calls.
	 */
	private volatile boolean mASLEnable;
	private boolean qosConfigTurnOnASL;

	private String permissionSecretKey;

	private String mMediaServer;

	private int mCameraType = 1;

	ArrayList<RTCMediaRelayParam> mMediaRelayInfo = new ArrayList<>();

	private CancelableTask startMediaRelayTask;
	private CancelableTask updateMediaRelayTask;
	/**
	 * Volatile marks; each reader copies the field into a local once, so the null check and the
	 * later call see the same object.
	 */
	private volatile APIStatusMark addMediaRelayAPIMark;
	private volatile APIStatusMark changeRoleAPIMark;

	public final RtcUserInfo mUserSelf = new RtcUserInfo();

	/**
	 * Remote users keyed by the uid after NERtcImpl.checkUid.
	 */
	private final LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();

	private RtcConfigParam mConfigParam;

	private final RtcChannelManager mRtcChannelManager;

    private final PluginManager mPluginManager;

	private volatile int rejoinReason;
	private volatile boolean mEnableLoopbackAudio = false;

	/**
	 * Returns -1 without touching ASL state when there is no engine, otherwise the engine's
	 * joinRoom result.
	 */
	private int joinRoomInternal() {
		if(mRtcEngine == null){
            Trace.i(TAG, "join room but engine is null");
		    return -1;
        }

		//判断自动订阅音频是否打开
		mASLEnable = mConfigParam.isAutoSubscribeAudio && qosConfigTurnOnASL;

		return mRtcEngine.joinRoom(mRtcLoginParam);
	}

    /**
     * Maps the main stream type to "VideoStreamTypeMain"; any other value, null included, maps to
     * "VideoStreamTypeSub".
     */
    private String changeVideoSource(NERtcVideoStreamType streamType) {
        String source;
        if (streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain) {
            source = "VideoStreamTypeMain";
        } else {
            source = "VideoStreamTypeSub";
        }
        return source;
    }

	/**
	 * Only one channel may own each audio type: if the manager reports another channel as owner,
	 * 30005 is returned and nothing is changed. For example, channel A enables type 0, then
	 * channel B asks to enable type 0 and gets 30005.
	 */
	private int enableLocalAudioInternal(boolean enable, int audioType, String method) {

		RtcChannelImpl audioChannel = mRtcChannelManager.getAudioChannel(audioType);

		if(audioChannel != null && audioChannel != this) {

            Trace.i(TAG, "enableLocalAudioInternal: " + method + " , enable:" + enable + " , type:" + audioType +
                    " , role : " + mRtcLoginParam.getUserRole() + " , channelName: " + mUserSelf.channelName +
                    " , failed, because " + audioChannel.getChannelName() + " has enable audio");
			return 30005;
		}

		int ret = 0;

		// The wish is stored before the status check, so it is kept when the room is not joined
		// yet.
		mConfigParam.setAutoStartAudio(audioType, enable);


		// Outside status 3 no engine call is made and ret stays 0.
		if (mStatus == 3 && mRtcEngine != null) {

			ret = enable ? startLocalAudio(audioType) : stopLocalAudio(audioType);

		}

		// Ownership is set or cleared even when the engine was not called; disabling clears the
		// owner for this type.
		mRtcChannelManager.setAudioChannel(audioType, enable ? this : null);

		return ret;
	}

	/**
	 * The publish wish is always stored first. The method returns 0 without an engine call when
	 * the room is not joined, or when type-0 audio is not started while audio mixing and loopback
	 * audio are also off.
	 */
	private int publishAudioMediaInternal(boolean newPublish,
										  int audioType) {

		int ret = -1;
		mConfigParam.isAutoPublishAudio = newPublish;

		if (mStatus != 3) {

            Trace.i(TAG, "publishAudioMediaInternal room not joined so cache");

			return 0;
		}

		RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, 0);

		if (!audioInfo.isAudioStarted && !mRtcChannelManager.getAudioMixingStatus() &&
				!mEnableLoopbackAudio) {

            Trace.i(TAG, "publishAudioMediaInternal audio not started so cache");

			return 0;
		}
		if (mRtcEngine != null) {

			ret = mRtcEngine.enablePublishAudio(getChannelId(), newPublish, audioType);

			// Engine errors other than -101 are logged and turned into 0; -101 is returned as it
			// is and leaves the published flag unchanged.
			if(ret != 0 && ret != -101) {
				Trace.w(TAG, "publishAudioMediaInternal lava cancel because: " + ret +
						" , type: " + audioType + ", enable:" + newPublish);

				ret = 0;
			}

			if (ret == 0) {
				audioInfo.isLocalAudioPublished = newPublish;
			}
		}else{
			// Only the missing-engine case ends with -1; tryMuteAudioInternal(0) still runs
			// afterwards.
			ret = -1;
		}

		tryMuteAudioInternal(0);


		return ret;
	}

	/**
	 * Visits each non-null AudioInfo of the user and returns the result of the last one visited;
	 * with an empty map or only null entries the result is -1.
	 */
	int subscribeSingleUserAllAudio(RtcUserInfo userInfo, boolean subscribe,
									boolean resub, boolean changeSuccessAudioFlag) {

		int ret = -1;

		for (int i = 0; i < userInfo.audioMap.size(); i++) {

			RtcUserInfo.AudioInfo audioInfo = userInfo.audioMap.valueAt(i);

			if (audioInfo != null) {
				if (subscribe) {
					ret = subscribeAudioInner(userInfo.userId, audioInfo, resub);
				} else {
					ret = unsubscribeAudioInner(userInfo.userId, audioInfo, changeSuccessAudioFlag);
				}

			}
		}

		return ret;
	}

	/**
	 * Returns 0 at once when the requested mute state is already recorded. The state is saved
	 * before the status check, so in an invalid status it is only cached.
	 */
	private int muteLocalAudioStreamInternal(boolean mute, int type) {

		int ret = 0;

		RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, type);


		if (audioInfo.isAudioMuted == mute) {
			Trace.w(TAG, "muteLocalAudioStreamInternal cancel because has already mute , type: " + type +
					", mute:" + mute);
			return ret;
		}

        audioInfo.isAudioMuted = mute;

		if (isValidStatus()) {
			ret = mute ? mRtcEngine.muteAudio(getChannelId(), type) : mRtcEngine.unMuteAudio(getChannelId(), type);
			// As in publishing, engine errors other than -101 are swallowed as 0 before conversion
			// by engineCodeToRtcCode.
			if(ret != 0 && ret != -101) {
				Trace.w(TAG, "muteLocalAudioStreamInternal lava cancel because: " + ret +
						" , type: " + type + ", mute:" + mute);
				ret = 0;
			}

        } else {

			Trace.w(TAG, "cache muteLocalAudioStreamInternal , status : " + isValidStatus() +
					" , audio start :" + audioInfo.isAudioStarted + ", mute:" + mute + " , type: " + type);
        }


		return engineCodeToRtcCode(ret);
	}


	/**
	 * Returns 30005 for an invalid status and 30105 for an unknown uid; the uid is first
	 * normalised by NERtcImpl.checkUid.
	 */
	private int subscribeRemoteAudioStreamInternal(long uid, int type, boolean subscribe) {

		if (!isValidStatus()) {
			Trace.e(TAG, "subscribeRemoteAudioStreamInternal invalid status :" + mStatus);
			return 30005;
		} else {

			uid = NERtcImpl.checkUid(uid);

			RtcUserInfo rtcUserInfo = mUserSparseArray.get(uid);

			if (rtcUserInfo == null) {
				Trace.e(TAG, "subscribeRemoteAudioStreamInternal, but user not found, uid: " + uid +
						" subscribe: " + subscribe + ", type: " + type);
				return 30105;
			}


            RtcUserInfo.AudioInfo audioInfo = getAudioInfo(rtcUserInfo, type);

			// ASL path: the blacklist flag is stored and the engine's result is returned without
			// engineCodeToRtcCode.
			if (mASLEnable) {

				//单人订阅状态
				audioInfo.inAslBlackList = !subscribe;

				return mRtcEngine.updateAslBlackLst(getChannelId(), uid, type, subscribe);
			} else {

				// Manual subscription is refused with 30004 while auto-subscribe is configured.
				if(mConfigParam.isAutoSubscribeAudio){
					Trace.e(TAG, "subscribeRemoteAudioStreamInternal but auto sub ");
					return 30004;
				}

				int ret = 0;
				if (audioInfo.isAudioSubscribed != subscribe) {
					// The engine is called only for remote audio that has started; otherwise only
					// the wish below is stored.
					if (audioInfo.isAudioStarted) {

						FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO_SUB,
								subscribe, "ret :" + ret, uid, mPluginManager);

						ret = subscribe ? subscribeAudioInner(uid, audioInfo, true) :
								unsubscribeAudioInner(uid, audioInfo, true);
					}

					// Stored whether or not the engine was called.
					audioInfo.isAudioSubscribed = subscribe;
				}

				return engineCodeToRtcCode(ret);
			}
		}
	}

	/**
	 * Returns without change when there is no engine or another channel owns audio type 0. The
	 * flag is true only for role 0 with auto-start of main audio configured.
	 */
	private void updateAudioRecordFlag() {

        if(mRtcEngine == null) {
            return;
        }

        RtcChannelImpl rtcChannel = mRtcChannelManager.getAudioChannel(0);

        if(rtcChannel != null && rtcChannel != this) {
            return;
        }

        mRtcEngine.updateNeedAudioRecordFlag(
                mRtcLoginParam.getUserRole() == 0 &&
                mConfigParam.isAutoStartMainAudio);
	}


	/**
	 * Adds channel name, uid and main-channel state to the default string for logs.
	 */
	@Override
	public String toString() {

		String result =  super.toString();

		result +=  " , cname: " + mUserSelf.channelName + " , uid: " + mUserSelf.userId +
				" , main: " + isMainChannel();

		return result;
	}


	/**
	 * Returns 0 without any action when the status is invalid. While a media relay add is in
	 * progress, the role change is deferred: its mark is set to act on timeout, 0 is returned, and
	 * apiDone or apiMarkTimeout runs the task later. The task checks the status again before
	 * calling the engine.
	 */
	private int changeUserRoleInternal(int role) {


		if (!isValidStatus()) {
			Trace.w(TAG, "changeUserRoleInternal in valid status : " + mStatus + " , role: " + role);
			return 0;
		}

		CancelableTask setClientRoleTasK = new CancelableTask(
				"changeUserRoleInternal#role:" + role) {
			@Override
			public void action() {

				if(isValidStatus()) {
					mRtcEngine.changeUserRole(role, getChannelId());
				}
			}
		};

		// This local shadows the field; it is stored to the field before being configured, so the
		// listener callbacks compare against it.
		APIStatusMark changeRoleAPIMark = new APIStatusMark(mUIHandler, APIStatusMark.APIType.SET_CLIENT_ROLE,
				setClientRoleTasK);

		this.changeRoleAPIMark = changeRoleAPIMark;

		changeRoleAPIMark.addPara(role);
		changeRoleAPIMark.setAPIStatusListener(this);

		boolean addMediaRelayIng = isAddMediaRelayIng();

		changeRoleAPIMark.timeOutActionDirectly(addMediaRelayIng);

		if (addMediaRelayIng) {
			Trace.w(TAG, "changeUserRoleInternal but relaying , role: " + role);
			return 0;
		}


		// Marked before the engine call, so isRoleChangeIng reports true while the change is
		// pending.
		changeRoleAPIMark.markAction();


		int ret = engineCodeToRtcCode(mRtcEngine.changeUserRole(role, getChannelId()));

		// On failure both marks are settled so a waiting relay is not held back.
		if (ret != 0) {
			Trace.w(TAG, "changeUserRoleInternal in failed , ret " + ret + " , role: " + role);
			changeRoleApiMarkDone();
		}

		return ret;
	}

	private boolean isRoleChangeIng() {

        APIStatusMark tempChangeRoleMark = changeRoleAPIMark;

        return tempChangeRoleMark != null &&
                tempChangeRoleMark.inActioning();

	}

	private boolean isAddMediaRelayIng() {

        APIStatusMark tempAddMediaRelayMark = addMediaRelayAPIMark;

        return tempAddMediaRelayMark != null &&
                tempAddMediaRelayMark.inActioning();

	}

	/**
	 * Clears the relay mark's act-on-timeout flag first, then completes the role mark.
	 */
	private void changeRoleApiMarkDone() {

        APIStatusMark tempAddMediaRelayMark = addMediaRelayAPIMark;

		if (tempAddMediaRelayMark != null) {
			tempAddMediaRelayMark.timeOutActionDirectly(false);
		}

		APIStatusMark tempChangeRoleMark = changeRoleAPIMark;

		if (tempChangeRoleMark != null) {
			tempChangeRoleMark.done();
		}
	}

	/**
	 * Completes the relay mark if one exists; it does nothing when none was set.
	 */
	private void mediaRelayApiMarkDone() {

		APIStatusMark tempAddMediaRelayMark = addMediaRelayAPIMark;

		if (tempAddMediaRelayMark != null) {
			tempAddMediaRelayMark.done();
		}
	}

	private void clearMediaRelayInfo() {
		mMediaRelayInfo.clear();
	}

	/**
	 * On timeout, a relay mark with the act-on-timeout flag runs only when the local user is not
	 * an audience member; a role mark with that flag always runs. Other marks are ignored.
	 */
	@Override
	public void apiMarkTimeout(APIStatusMark apiStatusMark) {

        APIStatusMark tempAddMediaRelayMark = addMediaRelayAPIMark;


		if (apiStatusMark == tempAddMediaRelayMark && tempAddMediaRelayMark.isTimeOutActionDirectly()
				&& !isAudience()) {

			tempAddMediaRelayMark.action();

			return;
		}

		APIStatusMark tempChangeRoleMark = changeRoleAPIMark;

		if (apiStatusMark == tempChangeRoleMark && tempChangeRoleMark.isTimeOutActionDirectly()) {

			tempChangeRoleMark.action();

			return;
		}
	}

	/**
	 * When one of the two marks completes, the other's action runs. For example, a relay finishing
	 * with a role mark present runs the role change; a role change finishing with a relay mark
	 * present runs the relay unless the user is audience.
	 */
	@Override
	public void apiDone(APIStatusMark apiStatusMark) {

		APIStatusMark tempAddMediaRelayMark = addMediaRelayAPIMark;

		APIStatusMark tempChangeRoleMark = changeRoleAPIMark;

		if (apiStatusMark == tempAddMediaRelayMark && tempChangeRoleMark != null) {

			tempChangeRoleMark.action();

			return;
		}

		if (apiStatusMark == tempChangeRoleMark && tempAddMediaRelayMark != null) {

			if (!isAudience()) {
				tempAddMediaRelayMark.action();
			}
			return;
		}
	}

	/**
	 * Each field is cleared before its task is cancelled, so a second call finds null and cancels
	 * nothing twice.
	 */
	private void cancelAllRelayTask() {

		CancelableTask startRelayTask = startMediaRelayTask;

		startMediaRelayTask = null;

		if (startRelayTask != null) {

			startRelayTask.cancel();

		}

        CancelableTask updateRelayTask = updateMediaRelayTask;

		updateMediaRelayTask = null;

		if (updateRelayTask != null) {
			updateRelayTask.cancel();
		}
	}

	/**
	 * Sends a relogin report from the current config and rejoin data, then empties the failure
	 * list and resets the rejoin start time.
	 */
	private void reportReloginEvent(long signalRtt,
									int rtcResult, long rejoinCostTimeMs,
								    long signalConnectElapsedTime) {

		ReLoginEvent reLoginEvent = new ReLoginEvent();
		reLoginEvent.server(mMediaServer)
				.meetingMode(!mRtcLoginParam.isP2pMode())
				.audioRecord(mConfigParam.isServerRecordAudio)
				.videoRecord(mConfigParam.isServerRecordVideo)
				.hostSpeaker(mConfigParam.isServerRecordSpeaker)
				.recordType(mConfigParam.serverRecordMode)
				.reason(rtcResult)
				.serverType(serverType)
				.signalRtt(signalRtt)
				.reason(rejoinReason)
				.totalCostMs(rejoinCostTimeMs)
				.failedInfoList(loginFailedInfoList)
				.signalConnectTime(signalConnectElapsedTime);

		loginFailedInfoList.clear();

		rejoinStartTimeMs = 0;


		mPluginManager.reportEvent(reLoginEvent);

	}

	/**
	 * Sends a login report with timings, network type, channel ids and config; isSwitch is true
	 * only in status 6.
	 */
	private void reportLoginEvent(int rtcResult, String internalError, int subCode, long signalRtt,
								  long joinAckProcessCostTime, long timeSwitchToUIThread,
								  long joinCallbackSdkCostTime, long joinCostTimeMs,
								  long signalConnectElapsedTime) {

		LoginEvent loginEvent = new LoginEvent();
		loginEvent.server(mMediaServer)
                .meetingMode(!mRtcLoginParam.isP2pMode())
                .audioRecord(mConfigParam.isServerRecordAudio)
                .videoRecord(mConfigParam.isServerRecordVideo)
                .hostSpeaker(mConfigParam.isServerRecordSpeaker)
                .recordType(mConfigParam.serverRecordMode)
		        .result(rtcResult)
		        .getChannelInfoCost(getChannelInfoCostTimeMs)
		        .signalRtt(signalRtt)
				.joinAckProcessCostMs(joinAckProcessCostTime)
                .timeSDKSwitchThread(timeSwitchToUIThread)
                .joinCallbackSDKCostMs(joinCallbackSdkCostTime)
                .joinCostMs(joinCostTimeMs)
                .network(NetworkMonitor.getInstance().getCurrentConnectionType())
				.channelProfile(mRtcChannelManager.channelShareConfig().channelProfile)
				.cameraType(mCameraType)
                .serverType(serverType)
                .isSwitch(mStatus == 6)
                .is1v1Mode(mRtcLoginParam.isEnable1V1Mode())
				.desc(internalError)
				.subCode(subCode)
				.permKey(permissionSecretKey)
				.mainChannel(mRtcChannelManager.getMainChannelId())
				.multiChannel(mRtcChannelManager.getJoinedChannelId())
				.failedInfoList(loginFailedInfoList)
				.signalConnectTime(signalConnectElapsedTime)
				.businessScenario(mConfigParam.sdkBusinessScenario);

		loginFailedInfoList.clear();

		mPluginManager.reportEvent(loginEvent);
	}

	/**
	 * Writes renderer fps values into the matching VideoInfo. The lookup is done lazily and
	 * repeated on each callback until findVideoInfo returns a non-null value.
	 */
	private class NERtcRendererEvents implements RendererCommon.RendererEvents {

		private final long uid;
		private final int videoType;

		private RtcUserInfo.VideoInfo videoInfo;

		public NERtcRendererEvents(long uid, int videoType) {
			this.uid = uid;
			this.videoType = videoType;
		}

		@Override
		public void onFirstFrameRendered() {
		}

		@Override
		public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
		}

		@Override
		public void onRendererFps(int fps) {
			// The found VideoInfo is cached after the first successful lookup; a null result means
			// this fps value is dropped.
			if (videoInfo == null) {
				videoInfo = findVideoInfo(uid, videoType);
			}

			if (videoInfo != null) {
				videoInfo.renderFps = fps;
			}
		}

		@Override
		public void onReceivedFps(int fps) {
			// Uses the same lazy lookup as onRendererFps, but records received fps into
			// toRenderFps.
			if (videoInfo == null) {
				videoInfo = findVideoInfo(uid, videoType);
			}

			if (videoInfo != null) {
				videoInfo.toRenderFps = fps;
			}

		}
	}
}
