/*
 * Implements a channel's pre-join fallback options, a last-mile network probe, channel teardown,
 * camera controls and audio recording by checking state and forwarding to the engine. Most public
 * calls build a result code and report it with their arguments through the plugin manager before
 * returning. Bad arguments give 30003 and wrong state gives 30005. The shared state is mStatus:
 * release resets it to 1, a probe start sets it to 2, and a probe stop sets it to 4 or back to 1.
 * Camera settings made before video has started are cached in mCameraParam, and mFrontCamera
 * tracks which way the camera faces.
 */
package com.netease.lava.nertc.impl.channel;
import android.os.SystemClock;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.RtcCameraParam;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.sdk.LastmileProbeConfig;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.audio.NERtcAudioRecordingConfiguration;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.VideoViewActionListener;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.HardwareVideoEncoder;
import java.util.HashMap;
import java.util.Map;

public class RtcChannelImpl extends NERtcChannel
implements ILavaRTCEngineSink
        , ILavaRTCStatsObserver
        , ILavaRTCStatsReportCallback
        , LastmileProbeStateObserver
        , VideoViewActionListener
        , APIStatusMark.APIStatusListener {
    /**
     * Log tag passed to every Trace call in this class.
     */
    private String TAG = "RtcChannelImpl";

    private ILavaRtcEngine mRtcEngine;

    private NERtcCallback mMainCallback;
    private NERtcChannelCallback mChannelCallback;

    /**
     * Channel state read by nearly every method here; 1 is the value release restores, and the
     * probe path moves it through 2 and 4. Volatile because engine callbacks and API calls may run
     * on different threads.
     */
    private volatile int mStatus = 1;
    /**
     * Reset to 1 whenever the probe is stopped, before any other check runs.
     */
    private volatile int mLastmileProbeReportStatus = 1;

    /**
     * Reset to -1 when a probe starts, so the new session starts with no remembered role.
     */
    private volatile int oldRole = -1;
    private boolean mUserLeaveOnP2P = false;
    private long mCallJoinTimeMs;

    private RtcConfig rtcConfig;
    /**
     * 网络探测相关参数
     */
    private LastmileProbeConfig mLastmileProbeConfig;

    /**
     * Collects options such as the fallback settings for the next session. It is replaced with a
     * fresh instance on release, which drops every option set before.
     */
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();

    /**
     * Holds zoom, torch, exposure and focus values set while video was not started. It is cleared
     * after a camera switch and when the probe stops.
     */
    private RtcCameraParam mCameraParam;

    /**
     * True while the front camera is in use. It flips only after the engine reports success.
     */
    private boolean mFrontCamera = true;

    /**
     * Both marks are nulled on release so no pending API status is kept across sessions.
     */
    private volatile APIStatusMark addMediaRelayAPIMark;
    private volatile APIStatusMark changeRoleAPIMark;

    /**
     * Describes the local user. Its userId is used for the probe, and its channelId is zeroed on
     * release.
     */
    public final RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Keyed by stream type and cleared on release.
     */
    private final Map<NERtcVideoStreamType, RtcUserInfo.CoverInfo> reCoverInfo = new HashMap<>();

    private RtcConfigParam mConfigParam;

    private final RtcChannelManager mRtcChannelManager;
    private final PluginManager mPluginManager;

    @Override
    public int setLocalPublishFallbackOption(int option) {
        int ret = 0;
        if (option != 0
                && option != 2) {
            ret = 30003;
        } else if (mStatus != 1) {
            ret = 30005;
            Trace.w(TAG, "setLocalPublishFallbackOption error, option: " + option);
        } else {
            Trace.i(TAG, "setLocalPublishFallbackOption , option: " + option);
            // Only stored here; it takes effect when the login parameters are next used.
            mRtcLoginParam.setPublishFallbackOption(option);
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("option", option);
        mPluginManager.reportApiEvent("setLocalPublishFallbackOption", ret, param);
        return ret;
    }

    @Override
    public int setRemoteSubscribeFallbackOption(int option) {
        int ret = 0;
        if (option != 1
                && option != 2) {
            ret = 30003;
        } else if (mStatus != 1) {
            ret = 30005;
            Trace.w(TAG, "setRemoteSubscribeFallbackOption error, option: " + option);
        } else {
            Trace.i(TAG, "setRemoteSubscribeFallbackOption , option: " + option);
            mRtcLoginParam.setSubscribeFallbackOption(option);
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("option", option);
        mPluginManager.reportApiEvent("setRemoteSubscribeFallbackOption", ret, param);
        return ret;
    }

    /**
     * A null config is replaced by a default LastmileProbeConfig, so the report below never
     * dereferences null. The checks run in order and the first failing one decides the code. The
     * invalid-bitrate and already-testing branches return without calling onLastmileProbeFailed,
     * but the other failures do call it.
     */
    public int startLastmileProbeTest(LastmileProbeConfig config) {
        Trace.i(TAG, "startLastmileProbeTest , " + config);
        int ret = 0;
        if (config == null) {
            mLastmileProbeConfig = new LastmileProbeConfig();
        } else {
            mLastmileProbeConfig = config;
        }
        // True when neither uplink nor downlink probing is requested, and that case is rejected
        // with 30003.
        boolean isNeededToStart = !mLastmileProbeConfig.probeUplink && !mLastmileProbeConfig.probeDownlink;
        // 期望带宽范围 [100000, 5000000]
        boolean isValidParam = mLastmileProbeConfig.expectedUplinkBitrate >= 100000 && mLastmileProbeConfig.expectedUplinkBitrate <= 5000000
                && mLastmileProbeConfig.expectedDownlinkBitrate >= 100000 && mLastmileProbeConfig.expectedDownlinkBitrate <= 5000000;

        if (mRtcChannelManager.getLastmileProbeChannel() == null) {
            Trace.e(TAG, "startLastmileProbeTest: statue illegal, probe Channel not init !");
            ret = 30005;
            onLastmileProbeFailed();
        } else if (isNeededToStart) {
            Trace.e(TAG, "startLastmileProbeTest error: not need to start lastmile probe test !");
            ret = 30003;
            onLastmileProbeFailed();
        } else if (!isValidParam) {
            Trace.e(TAG, "startLastmileProbeTest: invalid parameters!");
            ret = 30003;
        } else if (isLastmileProbeTesting()) {
            Trace.e(TAG, "startLastmileProbeTest error: statue illegal, already started !");
            ret = 30005;
        } else if (mStatus != 1) {
            Trace.e(TAG, "startLastmileProbeTest error: statue illegal, already started !");
            ret = 30005;
            onLastmileProbeFailed();
        } else if (mRtcEngine == null) {
            Trace.e(TAG, "startLastmileProbeTest error: engine is null");
            ret = 30005;
            onLastmileProbeFailed();
        } else if (mRtcChannelManager.getMainChannel().isJoined()) {
            Trace.e(TAG, "startLastmileProbeTest error: not support last-mile probe test after joined");
            ret = 30005;
            onLastmileProbeFailed();
        } else {
            // Any pending reconnect is cleared before the state moves to 2, so it cannot fire
            // during the probe.
            clearReconnectRunnable();
            mStatus = 2;
            oldRole = -1;
            mUserLeaveOnP2P = false;
            // Uses elapsedRealtime, which is monotonic and unaffected by wall-clock changes, as
            // the start time of this attempt.
            mCallJoinTimeMs = SystemClock.elapsedRealtime();
            // The channel name and token arguments are empty strings; only the local userId is
            // passed.
            probeChannelImpl("", "", mUserSelf.userId);
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("probeUplink", mLastmileProbeConfig.probeUplink);
        param.put("probeDownlink", mLastmileProbeConfig.probeDownlink);
        param.put("expectedUplinkBitrate", mLastmileProbeConfig.expectedUplinkBitrate);
        param.put("expectedDownlinkBitrate", mLastmileProbeConfig.expectedDownlinkBitrate);
        mPluginManager.reportApiEvent("startLastmileProbeTest", ret, param);
        return ret;
    }

    /**
     * Returns 30005 when the engine is null or no probe is running. Otherwise it releases the
     * screen channel slot, cancels queued tasks, drops cached camera settings and asks the engine
     * to stop the probe.
     */
    public int stopLastmileProbeTest() {
        Trace.i(TAG, "stopLastmileProbeTest");
        int ret = 30005;
        mLastmileProbeReportStatus = 1;
        boolean isJoining = false;
        if (mRtcEngine == null) {
            Trace.e(TAG, "stopLastmileProbeTest failed rtcEngine is null");
        } else if (!isLastmileProbeTesting()) {
            ret = 30005;
        } else {
            clearScreenChannelInManager();
            cancelAllCancelableTask();
            mCameraParam = null;
            ret = 0;
            // Captured before mStatus changes, because later steps overwrite the state this
            // depends on.
            isJoining = mStatus == 2 || mStatus == 6;
            // When mStatus is already 1, no engine call is made and ret stays 0.
            if (mStatus != 1) {
                mStatus = 4;
                Trace.i(TAG, "stopLastmileProbeTest call mRtcEngine.stopProbe");
                int stopPreRet = mRtcEngine.stopProbe(getChannelId());
                // If stopProbe fails, the state falls back to 1 and the leave handling is posted
                // to the UI thread, so listeners still see the channel leave.
                if (stopPreRet != 0) {
                    mStatus = 1;
                    postOnUI(() -> {
                        dealLeaveRoom(engineCodeToRtcCode(0), true, false);
                    });
                }
                ret = stopPreRet;
                Trace.i(TAG, "stopLastmileProbeTest call mRtcEngine.stopProbe return: " + ret);
            }
            HardwareVideoEncoder.setScreenCast(false);
            ret = engineCodeToRtcCode(ret);
        }
        // While a join or probe was in progress, an engine result that maps to 30101 is treated as
        // success. For example, status 2 with a mapped 30101 returns 0.
        if (isJoining && ret == 30101) {
            ret = 0;
        }
        mPluginManager.reportApiEvent("stopLastmileProbeTest", ret);
        return ret;
    }

    @Override
    public void release() {
        Trace.i(TAG, "release");
        releaseInternal(true);
    }

    /**
     * The slot is cleared only when this instance owns it, so another channel's registration is
     * left alone.
     */
    private void clearScreenChannelInManager() {
        if (mRtcChannelManager.getScreenChannel() == this) {
            mRtcChannelManager.setScreenChannel(null);
        }
    }

    private void clearCameraChannelInManager() {
        if (mRtcChannelManager.getCameraChannel() == this) {
            mRtcChannelManager.setCameraChannel(null);
        }
    }

    /**
     * Tears the channel down in order: it leaves the room only if the state isn't 1 and an engine
     * exists, then resets status, frees the native channel, and drops callbacks, users and config.
     * With remove false, the caller keeps the manager entry. It calls mConfigParam.revert() and so
     * expects mConfigParam to be set.
     */
    public void releaseInternal(boolean remove) {
        Trace.i(TAG, "releaseInternal");

        if (mStatus != 1 && mRtcEngine != null)
            mRtcEngine.leaveRoom(0, getChannelId(), mRtcLoginParam.isMainChannel());

        mStatus = 1;
        clearScreenChannelInManager();
        destroyNativeChannel();
        // The plugin manager is uninstalled only for non-main channels.
        if (!isMainChannel()) {
            mPluginManager.unInstall();
        }
        mMainCallback = null;
        mChannelCallback = null;
        mUserSelf.channelId = 0;
        rtcConfig = null;
        clearAllUsers(true);
        if (remove)
            mRtcChannelManager.removeChannel(this);
        // The engine reference is dropped last, after every step that may still use it.
        mRtcEngine = null;
        mRtcLoginParam = new RTCLoginParam();
        mConfigParam.revert();
        reCoverInfo.clear();
        addMediaRelayAPIMark = null;
        changeRoleAPIMark = null;
        clearMediaRelayInfo();
    }

    /**
     * Position 1 means front and 0 means back, matching getCurrentCamera. If the camera already
     * faces the requested way, the call returns 0 without touching the engine. For example, while
     * using the front camera, position 1 returns 0.
     */
    public int switchCameraPosition(int position) {
        Trace.i(TAG, "switchCameraPosition："+position);
        int ret = 30005;
        if ((position == 1 && mFrontCamera)
                || (position == 0 && !mFrontCamera)) {
            ret = 0;
        } else {
            ret = switchCameraInner();
        }
        mPluginManager.reportApiEvent("switchCameraPosition", ret);
        return engineCodeToRtcCode(ret);
    }

    public int switchCamera() {
        Trace.i(TAG, "switchCamera");
        int ret = switchCameraInner();
        mPluginManager.reportApiEvent("switchCamera", ret);
        return engineCodeToRtcCode(ret);
    }

    /**
     * Works only when this channel owns the camera and the user isn't an audience; otherwise it
     * returns 30005. It also refuses while external video is enabled or while mStatus is 2. When
     * mStatus is 3 and video has started, it asks the engine to switch. Otherwise it restarts the
     * preview facing the other way.
     */
    private int switchCameraInner() {
        int ret = 30005;
        RtcChannelImpl videoChannel = mRtcChannelManager.getCameraChannel();
        if (videoChannel != this || isAudience()) {
            Trace.w(TAG, "switchCamera failed , role : " + mRtcLoginParam.getUserRole() + " , channelName: " + mUserSelf.channelName + " , video channel " + videoChannel + " , has enable video");
            return ret;
        }
        NERtcVideoStreamType streamType = mRtcChannelManager.checkCameraRunChannel();
        if (mRtcEngine != null) {
            if (mRtcChannelManager.isExternalVideoEnabled(streamType)) {
                Trace.w(TAG, "switchCamera in externalVideoSource mode so cancel");
                mPluginManager.reportApiEvent("switchCamera", ret);
                return engineCodeToRtcCode(ret);
            }

            if (mStatus == 2) {
                Trace.w(TAG, "switchCamera on joining so cancel");
                mPluginManager.reportApiEvent("switchCamera", ret);
                return engineCodeToRtcCode(ret);
            }

            // The stream type chosen by the manager decides which local video record is checked:
            // main uses the default video and any other type uses screen-share.
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ?
                    "video-default" : "screen-share-default");

            if (mStatus == 3) {
                if (!videoInfo.isVideoStarted) {
                    Trace.w(TAG, "switchCamera video not started so cancel");
                    mPluginManager.reportApiEvent("switchCamera", ret);
                    return engineCodeToRtcCode(ret);
                }
                ret = mRtcEngine.switchCamera(streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? 0 : 1);
            } else {
                if (!mUserSelf.isVideoPreview && !mUserSelf.isSubVideoPreview) {
                    Trace.w(TAG, "switchCamera preview not started so cancel");
                    mPluginManager.reportApiEvent("switchCamera", ret);
                    return engineCodeToRtcCode(ret);
                }
                int rtcStreamType = streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? 0 : 1;
                // The preview is stopped and restarted with !mFrontCamera, which opens the
                // opposite camera.
                mRtcEngine.stopPreview(rtcStreamType);
                ret = mRtcEngine.startPreview(!mFrontCamera, rtcStreamType);
            }

            if (ret == 0) {
                mFrontCamera = !mFrontCamera;
            }

            // The local render is attached again after the switch, and mirroring is on only when
            // the config allows it and the camera now faces front.
            IVideoRender localRender = videoInfo.videoRender;
            if (localRender != null) {
                if (streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain) {
                    mRtcEngine.setLocalVideoRender(localRender);
                } else {
                    mRtcEngine.setScreenCastRender(localRender);
                }
                localRender.setMirror(mConfigParam.isLocalFrontPreviewMirror && mFrontCamera);
            }
            // Cached settings are dropped because they were set for the previous camera.
            mCameraParam = null;
        }
        return ret;
    }

    public int getCurrentCamera() {
        Trace.i(TAG, "getCurrentCamera");
        // Reads only the cached flag and never queries the engine.
        int ret = mFrontCamera ? 1 : 0;
        return ret;
    }

    /**
     * Acts only while mStatus is 1 or 3 and a camera exists, and the zoom is applied at once. If
     * video has not started, the value is also cached in mCameraParam. Because the method is void,
     * the result code, -1 on an exception, is seen only in the report.
     */
    public void setCameraZoomFactor(int zoomValue) {
        int ret = 30005;
        Trace.i(TAG, "setCameraZoomFactor: " + zoomValue);
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    ret = 0;
                    mRtcEngine.getCamera().setZoom(zoomValue);

                    NERtcVideoStreamType streamType = NERtcVideoStreamType.kNERtcVideoStreamTypeMain;
                    if (mRtcChannelManager.getCameraChannel() != null) {
                        streamType = mRtcChannelManager.checkCameraRunChannel();
                    }
                    RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ?
                            "video-default" : "screen-share-default");
                    if (!videoInfo.isVideoStarted) {
                        if (mCameraParam == null)
                            mCameraParam = new RtcCameraParam();
                        mCameraParam.zoomValue = zoomValue;
                    }
                }
            } catch (Exception e) {
                ret = -1;
                Trace.w(TAG, "setCameraZoomFactor: " + zoomValue + " failed: " + e.getMessage());
            }
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("factor", zoomValue);
        mPluginManager.reportApiEvent("setCameraZoomFactor", ret, param);
    }

    /**
     * Same gate as zoom. The flash value is cached before the engine call, so it is kept even if
     * setFlash fails. The return value is whatever setFlash returns, or -1 on an exception.
     */
    public int setCameraTorchOn(boolean flash) {
        Trace.i(TAG, "setCameraTorchOn: " + flash);
        int ret = 30005;
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    NERtcVideoStreamType streamType = NERtcVideoStreamType.kNERtcVideoStreamTypeMain;
                    if (mRtcChannelManager.getCameraChannel() != null) {
                        streamType = mRtcChannelManager.checkCameraRunChannel();
                    }
                    RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ?
                            "video-default" : "screen-share-default");
                    if (!videoInfo.isVideoStarted) {
                        if (mCameraParam == null)
                            mCameraParam = new RtcCameraParam();
                        mCameraParam.isFlashOn = flash;
                    }
                    ret = mRtcEngine.getCamera().setFlash(flash);
                }
            } catch (Exception e) {
                ret = -1;
                Trace.w(TAG, "setCameraTorchOn: " + flash + " failed: " + e.getMessage());
            }
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("on", flash);
        mPluginManager.reportApiEvent("setCameraTorchOn", ret, param);
        return ret;
    }

    /**
     * The focus callback is installed before the metering area is set, so the callback is in place
     * when metering changes. The coordinates are cached when video has not started. The "camera
     * not started" warning is logged only when the engine is null.
     */
    public int setCameraExposurePosition(float x, float y, CameraVideoCapturer.AreaFocusCallback callback) {
        int ret = 30005;
        Trace.i(TAG, "setCameraExposurePosition: " + x + "," + y);
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    mRtcEngine.getCamera().setFocusAndMeteringCallback(callback);
                    mRtcEngine.getCamera().setMeteringAreas(x, y);

                    NERtcVideoStreamType streamType = NERtcVideoStreamType.kNERtcVideoStreamTypeMain;
                    if (mRtcChannelManager.getCameraChannel() != null) {
                        streamType = mRtcChannelManager.checkCameraRunChannel();
                    }
                    RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ?
                            "video-default" : "screen-share-default");
                    if (!videoInfo.isVideoStarted) {
                        if (mCameraParam == null)
                            mCameraParam = new RtcCameraParam();
                        mCameraParam.exposureX = x;
                        mCameraParam.exposureY = y;
                    }
                    ret = 0;
                }
            } catch (Exception e) {
                ret = -1;
                Trace.w(TAG, "setCameraExposurePosition failed: " + e.getMessage());
            }
        } else {
            Trace.w(TAG, "setCameraExposurePosition: " + x + "," + y + " failed,camera not started");
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("x", x);
        param.put("y", y);
        mPluginManager.reportApiEvent("setCameraExposurePosition", ret, param);
        return ret;
    }

    /**
     * Mirrors exposure handling but sets focus areas. Here ret is set to 0 before the camera
     * calls, and an exception later changes it to -1.
     */
    public int setCameraFocusPosition(float x, float y, CameraVideoCapturer.AreaFocusCallback callback) {
        Trace.i(TAG, "setCameraFocusPosition: " + x + "," + y);
        int ret = 30005;
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    ret = 0;
                    mRtcEngine.getCamera().setFocusAndMeteringCallback(callback);
                    mRtcEngine.getCamera().setFocusAreas(x, y);

                    NERtcVideoStreamType streamType = NERtcVideoStreamType.kNERtcVideoStreamTypeMain;
                    if (mRtcChannelManager.getCameraChannel() != null) {
                        streamType = mRtcChannelManager.checkCameraRunChannel();
                    }
                    RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ?
                            "video-default" : "screen-share-default");
                    if (!videoInfo.isVideoStarted) {
                        if (mCameraParam == null)
                            mCameraParam = new RtcCameraParam();
                        mCameraParam.focusX = x;
                        mCameraParam.focusY = y;
                    }
                } else {
                    Trace.w(TAG, "setCameraFocusPosition: " + x + "," + y + " failed,camera not started");
                }
            } catch (Exception e) {
                ret = -1;
                Trace.w(TAG, "setCameraFocusPosition failed: " + e.getMessage());
            }
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("x", x);
        param.put("y", y);
        mPluginManager.reportApiEvent("setCameraFocusPosition", ret, param);
        return ret;
    }


    /**
     * An empty path returns 30003, and an invalid state returns 30005. Otherwise recording covers
     * mixed capture and playback with a cycle time of 0. The report records position 0 and
     * cycleTime 0 alongside the caller's arguments.
     */
    public int startAudioRecording(String filePath, int sampleRate, int quality) {
        Trace.i(TAG, "startAudioRecording , path : " + filePath + " , sampleRate : " + sampleRate + ", quality:" + quality);
        int ret;
        if (StringUtils.isEmpty(filePath)) {
            ret = 30003;
        } else if (!isValidStatus()) {
            ret = 30005;
        } else {
            ret = engineCodeToRtcCode(mRtcEngine.startAudioRecording(filePath, sampleRate, quality, NERtcAudioRecordingConfiguration.NERtcAudioRecordingPosition.MIXED_RECORDING_AND_PLAYBACK.ordinal(), 0));
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("filePath", filePath);
        param.put("sampleRate", sampleRate);
        param.put("quality", quality);
        param.put("position", 0);
        param.put("cycleTime", 0);
        mPluginManager.reportApiEvent("startAudioRecording", ret, param);
        return ret;
    }

}
