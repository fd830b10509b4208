/*
 * Part of the RTC engine implementation class, which extends the SDK's public engine type and
 * implements the engine sink plus the stats, audio device, network and camera focus callback
 * interfaces. The shown members pick a media server from the fetched RtcConfig (a QUIC proxy entry
 * first, then the turn list in round-robin order) and push it to the engine. They rejoin the room
 * on reconnect, guarded by the shared volatile mStatus, and replay saved camera settings. They
 * also map engine error codes, prepare log and dump directories and the trace output, and tear
 * down per-user renderers and audio tasks. Renderers are set up and released on the UI thread, and
 * renderer callbacks write fps figures into the per-user video info.
 */
package com.netease.lava.nertc.impl;

import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.api.model.RTCServerParam;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.NERtcVersion;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.video.render.ILavaVideoRender;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.RendererCommon;

import java.io.File;
import java.util.List;
import java.util.Set;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback, INativeApiBridge {

    private ILavaRtcEngine mRtcEngine;
    private NERtcCallback mCallback;

    private NERtcServerAddresses mServerAddress;

    /**
     * Reused as-is for every rejoin, and its p2p mode decides whether updateServerParam passes a
     * STUN server.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();

    /**
     * URI of the most recently chosen server; each pick in updateServerParam overwrites it.
     */
    private String mMediaServer;

    /**
     * While true, a non-empty QUIC list wins over the turn list in updateServerParam.
     */
    private boolean useQuicConfig = true;

    /**
     * Status 1, 4 or 5 cancels reJoinInternal, which itself sets 5 before calling joinRoom;
     * volatile so a write on one thread is seen by a later read on another.
     */
    private volatile int mStatus = 1;
    private volatile int rejoinReason;

    /**
     * Handed to the engine again on every rejoin.
     */
    private RTCRecordParam mRecordParam;
    /**
     * Settings replayed by recoverCameraParam; a focus or exposure coordinate of -1 counts as
     * unset.
     */
    private RtcCameraParam mCameraParam;

    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by uid; clearAllUsers releases their renderers and then empties the
     * array.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();

    /**
     * If any of the three recording flags is set, updateServerParam leaves out the STUN server.
     */
    private boolean mServerRecordAudio = false;
    private boolean mServerRecordVideo = false;
    private boolean mServerRecordSpeaker = false;

    /**
     * All three audio task holders are dropped by clearAudioMixingTask after the engine removes
     * every mix task.
     */
    private RtcAudioTask mAudioMixingTask;
    private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    private RtcAudioTask mAudioEarBackTask;

    private RtcParameters mRtcParameters;

    /**
     * 服务器配置信息*
     */
    private RtcConfig rtcConfig;

    /**
     * 当前尝试服务器ip下标
     */

    private int tryServerIndex = 0;
    /**
     * isServerRetryUseUp treats 3 or more as exhausted.
     */
    private int tryCount = 0;


    /**
     * 0为转码，1为代理quic
     */
    private int serverType = 0;

    /**
     * Returns true only when a server was chosen and the engine's updateServerURL returned 0. On
     * the QUIC path the list is cleared after its first entry is taken, so the next call falls
     * through to the turn list. On the turn path, with a list of 3 and tryServerIndex 4, it picks
     * index 1 and the index becomes 5. With onlyTryUnusedWSIp set and an index of 3 or more, it
     * returns false instead of wrapping around.
     */
    private boolean updateServerParam(boolean onlyTryUnusedWSIp) {
        if (rtcConfig == null) {
            Trace.e("NERtcImpl", "update server param err , rtcConfig is null ");
            return false;
        }
        // Only the first turn group is checked and used.
        boolean isTurnEmpty = (null == rtcConfig.turn || rtcConfig.turn.isEmpty() || rtcConfig.turn.get(0).isEmpty());
        boolean isQuicEmpty = rtcConfig.signalQuicList == null || rtcConfig.signalQuicList.isEmpty();
        boolean userSettingIPV6 = mServerAddress != null && mServerAddress.useIPv6;
        // With IPv6 requested, QUIC availability is judged from the IPv6 QUIC list alone.
        if (userSettingIPV6) {
            isQuicEmpty = rtcConfig.signalQuicIPV6List == null || rtcConfig.signalQuicIPV6List.isEmpty();
        }
        // Nothing is sent to the engine when neither source has an entry.
        if (isQuicEmpty && isTurnEmpty) {
            Trace.e("NERtcImpl", "update server param err , server list is empty :");
            return false;
        } else {
            if (!isQuicEmpty && useQuicConfig) {
                if (userSettingIPV6) {
                    mMediaServer = rtcConfig.signalQuicIPV6List.get(0);
                    rtcConfig.signalQuicIPV6List.clear();
                } else {
                    mMediaServer = rtcConfig.signalQuicList.get(0);
                }
                serverType = 1;
                // The IPv4 QUIC list is cleared on both branches, so the QUIC path is taken at
                // most once per config.
                if (rtcConfig.signalQuicList != null) {
                    rtcConfig.signalQuicList.clear();
                }
            } else {
                // The IPv6 turn list is used only when IPv6 was requested and that list has
                // entries; otherwise the first IPv4 turn group is used.
                boolean useIpv6 = userSettingIPV6 &&  rtcConfig.turnIpv6 != null && !rtcConfig.turnIpv6.isEmpty();
                List<String> turnList = useIpv6 ? rtcConfig.turnIpv6 : rtcConfig.turn.get(0);
                if (onlyTryUnusedWSIp && tryServerIndex >= turnList.size()) {
                    Trace.w("NERtcImpl", "update server param warning ,all ipv6 use up, size : " + turnList.size() + ", ipv6 : " + useIpv6);
                    return false;
                }
                mMediaServer = turnList.get(tryServerIndex % turnList.size());
                tryServerIndex++;
                serverType = 0;
            }

            RTCServerParam serverParam = new RTCServerParam();
            serverParam.setServerURI(mMediaServer);
            serverParam.setToken(rtcConfig.token);
            // STUN is offered only in p2p mode and only while no server recording is on.
            if (null != rtcConfig.stun && !rtcConfig.stun.isEmpty() && rtcLoginParam.isP2pMode() && !mServerRecordVideo && !mServerRecordAudio && !mServerRecordSpeaker) {
                serverParam.setStunServerURI(rtcConfig.stun.get(0));
            }
            serverParam.setStunServerUsername(null);
            serverParam.setStunServerPassword(null);
            serverParam.setServerType(serverType);
            serverParam.setForceUpdateServerURI(true);
            return mRtcEngine.updateServerURL(serverParam) == 0;
        }
    }

    /**
     * Returns true when the config has no usable turn list, or once tryCount reaches 3.
     */
    private boolean isServerRetryUseUp() {

        if (rtcConfig == null || rtcConfig.turn == null || rtcConfig.turn.isEmpty() || rtcConfig.turn.get(0).isEmpty()) {
            Trace.e("NERtcImpl", "check server retry use up err , rtcConfig : " + rtcConfig);
            return true;
        }

        return tryCount >= 3;
    }

    /**
     * Stops video, tells the app reconnecting has started, posts the state change, then reapplies
     * the record params and a 2000 ms stats interval before joining again with the saved login
     * param.
     */
    private void reJoinInternal(int reason) {
        boolean rejoinCanceled = mRtcEngine == null || mStatus == 4 || mStatus == 1 || mStatus == 5;
        if (!rejoinCanceled) {
            stopVideoForReconnect();
            Trace.i("NERtcImpl", "reconnect joinRoom");
            NERtcCallbackEx nertcCallbackEx = getCallbackEx();
            if (nertcCallbackEx != null) {
                Trace.i("NERtcImpl", "start reconnect call onReconnectingStart to app");
                nertcCallbackEx.onReconnectingStart();
            }
            postConnectStateChange(4, 9);
            mRtcEngine.setRecordParam(mRecordParam);
            mRtcEngine.setStatsInterval(2000);
            // Status is read again because the app callback and the state post run in between, and
            // the volatile status may have moved to 4 or 1 meanwhile.
            boolean rejoinCanceledTwice = mStatus == 4 || mStatus == 1;
            if (rejoinCanceledTwice || mRtcEngine == null) {
                Trace.w("NERtcImpl", "almost to re join , but stats is :" + mStatus);
                return;
            }
            // Setting 5 before joinRoom makes any overlapping call to this method see status 5 and
            // stop at the first check.
            mStatus = 5;
            rejoinReason = reason;
            int ret = mRtcEngine.joinRoom(rtcLoginParam);
            // The speakerphone choice is applied again after the join is started.
            mRtcEngine.setSpeakerphoneOn(mUserSelf.isSpeakerphoneOn);
            Trace.i("NERtcImpl", "reconnect joinRoom return: " + ret);
            // A join call that returns non-zero is reported as a disconnect with code 30015.
            if (ret != 0) {
                callOnDisconnect(30015);
            }
        } else {
            Trace.w("NERtcImpl", "reJoinInternal , but stats is :" + mStatus + ", reason: " + reason);
        }
    }

    /**
     * Zoom is replayed only when positive and flash only when on; focus and metering are replayed
     * when either coordinate differs from -1. Any exception is logged and not thrown, so the
     * remaining steps are skipped.
     */
    private void recoverCameraParam() {
        try {
            if (mCameraParam == null || mRtcEngine == null || mRtcEngine.getCamera() == null) {
                return;
            }

            if (mCameraParam.zoomValue > 0) {
                Trace.i("NERtcImpl", "recover camera zoom: " + mCameraParam.zoomValue);
                mRtcEngine.getCamera().setZoom(mCameraParam.zoomValue);
            }

            if (mCameraParam.isFlashOn) {
                Trace.i("NERtcImpl", "recover camera flash on");
                mRtcEngine.getCamera().setFlash(mCameraParam.isFlashOn);
            }

            if (mCameraParam.focusX != -1f || mCameraParam.focusY != -1f) {
                Trace.i("NERtcImpl", "recover camera focus: " + mCameraParam.focusX + "," + mCameraParam.focusY);
                mRtcEngine.getCamera().setFocusAreas(mCameraParam.focusX, mCameraParam.focusY);
            }

            if (mCameraParam.exposureX != -1f || mCameraParam.exposureY != -1f) {
                Trace.i("NERtcImpl", "recover camera exposure: " + mCameraParam.exposureX + "," + mCameraParam.exposureY);
                mRtcEngine.getCamera().setMeteringAreas(mCameraParam.exposureX, mCameraParam.exposureY);
            }
        } catch (Exception e) {
            Trace.w("NERtcImpl", "recover camera param failed: " + e.getMessage());
        }
    }

    // Maps engine error codes (negative or below 30000) into the 30000+ range.
    private int engineCodeToRtcCode(int engineCode) {
        // For example, -5 becomes 30005, 12 becomes 30012 and 30015 is kept; 0 stays 0.
        int rtcCode;
        if (engineCode == 0) {
            rtcCode = 0;
        } else if (engineCode < 30000) {
            rtcCode = Math.abs(engineCode) + 30000;
        } else {
            rtcCode = engineCode;
        }
        return rtcCode;
    }

    /**
     * A non-empty logDir is used as its absolute path, without checking that it exists. An empty
     * result falls back to the per-app-key "log" directory.
     */
    private String ensureLogDirectory(String logDir, String appKey) {
        String dir = null;
        if (StringUtils.isNotEmpty(logDir)) {
            try {
                File file = new File(logDir);
                dir = file.getAbsolutePath();
            } catch (Exception e) {
                // fall back to the default directory below
            }
        }
        if (StringUtils.isEmpty(dir)) {
            dir = FileUtil.ensureDirectoryByAppKey("log", GlobalRef.applicationContext, appKey, true);
        }
        return dir;
    }

    private String ensureDumpDirectory(String appKey) {
        return FileUtil.ensureDirectoryByAppKey("dump", GlobalRef.applicationContext, appKey, true);
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable, so the private app
     * directory is used instead.
     */
    private String ensureVideoDumpDirectory() {
        File dumpParent = GlobalRef.applicationContext.getExternalFilesDir("");
        if (dumpParent == null) {
            dumpParent = GlobalRef.applicationContext.getDir("", 0);
        }
        return dumpParent.getAbsolutePath();
    }

    /**
     * The failure is logged through android Log, because Trace is only created afterwards. Trace
     * must be created before its filter and output file are set.
     */
    private void createTrace(String file, int level) {
        boolean createFileRet = FileUtil.createFilePath(null, file);
        if (!createFileRet) {
            Log.e("NERtcImpl", "Create log file failed ,  path is : " + file);
        }
        Trace.CreateTrace();
        Trace.setTraceFilter(Trace.LavaLevelToTraceLevel(level));
        Trace.setTraceFile(file, false);
    }

    private void disposeTrace() {
        Trace.ReturnTrace();
    }

    private void printNERTCInfo() {
        NERtcVersion version = NERtc.version();
        Trace.w("NERtcImpl", "nertc: {ver:" + version.versionName + "." + version.versionCode + ", rev:" + version.buildRevision
                + ", branch:" + version.buildBranch + ", date:" + version.buildDate + ", host:" + version.buildHost
                + ", type:" + version.buildType + ", env:" + version.serverEnv + "}");
        Trace.i("NERtcImpl", "submodules: {lava:" + version.engineRevision + "}");
    }

    /**
     * Logs each stored parameter with its key uppercased, and nothing when there are none.
     */
    private void printParams() {
        if (mRtcParameters != null) {
            Set<String> keySet = mRtcParameters.keys();
            if (keySet.isEmpty()) {
                return;
            }
            for (String key : keySet) {
                Trace.i("NERtcImpl", "set parameter: [" + key.toUpperCase() + ", " + mRtcParameters.getObject(key) + "]");
            }
        }
    }

    /**
     * Created once per rendered stream; it finds that stream's VideoInfo on the first fps callback
     * and caches it. Until the info exists, each callback searches for it again and drops the
     * value.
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
            if (videoInfo == null) {
                videoInfo = findVideoInfo(uid, videoType);
            }
            if (videoInfo != null) {
                // fps actually rendered, as reported by the renderer.
                videoInfo.renderFps = fps;
            }
        }

        @Override
        public void onReceivedFps(int fps) {
            if (videoInfo == null) {
                videoInfo = findVideoInfo(uid, videoType);
            }
            if (videoInfo != null) {
                // fps received for rendering, stored separately from the rendered fps.
                videoInfo.toRenderFps = fps;
            }
        }
    }

    /**
     * Null when no callback is set or it is only a plain NERtcCallback.
     */
    private NERtcCallbackEx getCallbackEx() {
        return mCallback instanceof NERtcCallbackEx ? (NERtcCallbackEx) mCallback : null;
    }

    /**
     * Engine mix tasks are removed first; the local task references are cleared even when there is
     * no engine.
     */
    private void clearAudioMixingTask() {
        if (mRtcEngine != null) {
            mRtcEngine.removeMixTaskAll();
        }
        mAudioEffectTasks.clear();

        mAudioMixingTask = null;
        mAudioEarBackTask = null;
    }

    /**
     * Remote users are always cleared, watermarks included; the local user only when asked.
     */
    private void clearAllUsers(boolean needClearSelf) {
        Trace.i("NERtcImpl", "clearAllUsers , clear self : " + needClearSelf);
        if (needClearSelf) {
            clearUser(mUserSelf, true);
        }

        for (int i = 0; i < mUserSparseArray.size(); i++) {
            RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
            clearUser(userInfo, true);
        }

        mUserSparseArray.clear();
    }

    /**
     * Each video entry's renderer is released, and its watermark cleared first if asked, before
     * the user info is reset.
     */
    private void clearUser(RtcUserInfo userInfo, boolean clearWatermark) {
        if (userInfo == null) {
            return;
        }

        if (!userInfo.videoMap.isEmpty()) {
            for (RtcUserInfo.VideoInfo videoInfo : userInfo.videoMap.values()) {
                if (clearWatermark) {
                    clearRenderWatermark(videoInfo.videoRender);
                }
                releaseRender(videoInfo.videoRender);
            }
        }

        userInfo.clear();
    }

    /**
     * runOnUiThreadBlocking waits for the UI thread, so the renderer is set up when this returns
     * on any thread.
     */
    private void initRender(long uid, IVideoRender render, int videoType) {
        if (!isMainThread()) {
            ThreadUtils.runOnUiThreadBlocking(() -> {
                // do init render on main thread
                initRenderInternal(uid, videoType, render);
            });
        } else {
            initRenderInternal(uid, videoType, render);
        }
    }

    /**
     * Only ILavaVideoRender instances are set up, and only once. They share the engine's EGL
     * context and report fps every 6000 ms to the renderer events object.
     */
    private void initRenderInternal(long uid, int videoType, IVideoRender render) {
        if (!(render instanceof ILavaVideoRender)) {
            return;
        }

        ILavaVideoRender lavaVideoRender = (ILavaVideoRender) render;
        if (lavaVideoRender.hadInit()) {
            return;
        }
        lavaVideoRender.setReportFpsInterval(6000L);
        lavaVideoRender.init(mRtcEngine.getEglSharedContext(), new NERtcRendererEvents(uid, videoType));
    }

    private void clearRenderWatermark(IVideoRender render) {
        // A null watermark config is passed to clear the watermark on this view.
        if (render instanceof NERtcVideoView) {
            ((NERtcVideoView) render).setWatermarkConfig(null);
        }
    }

    /**
     * Like initRender, it blocks until the release has run on the UI thread; a null render is
     * ignored.
     */
    private void releaseRender(IVideoRender render) {
        if (render == null) {
            return;
        }
        if (!isMainThread()) {
            ThreadUtils.runOnUiThreadBlocking(() -> {
                // do release render on main thread
                releaseRenderInternal(render);
            });
        } else {
            releaseRenderInternal(render);
        }
    }

    private void releaseRenderInternal(IVideoRender render) {
        if (!(render instanceof ILavaVideoRender)) {
            return;
        }
        ILavaVideoRender lavaVideoRender = (ILavaVideoRender) render;
        // Only a renderer that was set up is released, so calling this twice or before setup does
        // nothing.
        if (lavaVideoRender.hadInit()) {
            lavaVideoRender.release();
        }
    }

}
