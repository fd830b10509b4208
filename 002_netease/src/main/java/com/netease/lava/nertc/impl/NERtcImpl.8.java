/*
 * Holds the state of the RTC engine wrapper and the private helpers that prepare log and dump
 * directories, map engine error codes, restore camera settings, fill an RTCEngineConfig from
 * device compatibility entries, and manage video renderers and user records. Renderer setup and
 * release are run on the UI thread, blocking a caller on another thread until they finish, and
 * user cleanup reaches renderer release through clearUser. setCompat reads the AEC, AGC and NS
 * enable flags, so those flags must hold their intended values before a config is filled.
 * onAudioDeviceChanged turns the selected audio device into an engine output id, updates the
 * wired-headset flag and notifies an extended callback when one is registered.
 */
package com.netease.lava.nertc.impl;

import android.os.Handler;
import android.util.Log;
import android.util.LongSparseArray;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.CommonUtil;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcVersion;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.RendererCommon;

import java.io.File;
import java.util.Set;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
    ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver,
    CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {
  /**
   * Engine handle; camera recovery, mix-task clearing and audio device handling each check it for
   * null before use.
   */
  private ILavaRtcEngine mRtcEngine;
  /**
   * getCallbackEx hands this out only when it is an NERtcCallbackEx.
   */
  private NERtcCallback mCallback;
  /**
   * Values that recoverCameraParam replays; zoom at or below 0 and focus or exposure coordinates
   * of -1 count as not set.
   */
  private RtcCameraParam mCameraParam;
  /**
   * The postOnUI and removeCallbacksOnUI helpers do nothing while this is null.
   */
  private Handler mUIHandler;
  private RtcUserInfo mUserSelf = new RtcUserInfo();
  /**
   * User records keyed by a long; clearAllUsers releases every renderer they hold before emptying
   * the array.
   */
  private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
  /**
   * Emptied together with the user records in clearAllUsers.
   */
  private LongSparseArray<Long> mUserServerTmp = new LongSparseArray<>();
  /**
   * Picks output id 3 when true or 5 when false when audio device 3 is selected.
   */
  private boolean mAudioBluetoothSCO = true;
  /**
   * The mixing, effect and ear-back tasks are all dropped by clearAudioMixingTask, along with
   * every engine mix task.
   */
  private RtcAudioTask mAudioMixingTask;
  private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
  private RtcAudioTask mAudioEarBackTask;
  private RtcParameters mRtcParameters;
  /**
   * Set by onAudioDeviceChanged and passed to setEarphone; selecting device 3 leaves the previous
   * value in place.
   */
  private boolean mIsWiredHead;
  /**
   * When any of these three flags is false, setCompat writes type 0 for that module even if a
   * compatibility entry exists.
   */
  private boolean mIsEnableAEC = true;
  private boolean mIsEnableAGC = true;
  private boolean mIsEnableNS = true;

  /**
   * Reapplies saved zoom, flash, focus and metering to the engine camera, skipping each value
   * still at its unset marker. Flash is only ever switched on here. An exception is logged as a
   * warning and skips the steps after it.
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
      // Either coordinate being set is enough, so (0.5, -1) is still applied.
      if (mCameraParam.focusX != -1.0f || mCameraParam.focusY != -1.0f) {
        Trace.i("NERtcImpl",
            "recover camera focus: " + mCameraParam.focusX + "," + mCameraParam.focusY);
        mRtcEngine.getCamera().setFocusAreas(mCameraParam.focusX, mCameraParam.focusY);
      }
      if (mCameraParam.exposureX != -1.0f || mCameraParam.exposureY != -1.0f) {
        Trace.i("NERtcImpl",
            "recover camera exposure: " + mCameraParam.exposureX + "," + mCameraParam.exposureY);
        mRtcEngine.getCamera().setMeteringAreas(mCameraParam.exposureX, mCameraParam.exposureY);
      }
    } catch (Exception e) {
      Trace.w("NERtcImpl", "recover camera param failed: " + e.getMessage());
    }
  }

  // Adjust engine error code to sdk error code
  private int engineCodeToRtcCode(int engineCode) {
    int rtcCode;
    if (engineCode == 0) {
      rtcCode = 0;
    } else {
      // Example: -5 and 5 both become 30005, and 0 stays 0. Math.abs(Integer.MIN_VALUE) is still
      // negative, so that input yields -2147453648.
      rtcCode = Math.abs(engineCode) + 30000;
    }
    return rtcCode;
  }

  /**
   * Returns the absolute form of logDir when it is non-empty. Otherwise it returns the app's "log"
   * directory, plus a subfolder named from the app key when getAppKeyFileName returns non-null.
   * Unlike the dump helper, it creates nothing on disk.
   */
  private String ensureLogDirectory(String logDir, String appKey) {
    String dir = null;
    if (StringUtils.isNotEmpty(logDir)) {
      try {
        File file = new File(logDir);
        dir = file.getAbsolutePath();
      } catch (Exception e) {
      }
    }
    if (StringUtils.isEmpty(dir)) {
      // getExternalFilesDir returns null when external storage is unavailable; getDir with mode 0
      // (private) then creates an internal directory instead.
      File log = GlobalRef.applicationContext.getExternalFilesDir("log");
      if (log == null) {
        log = GlobalRef.applicationContext.getDir("log", 0);
        Log.e("NERtcImpl",
            "Create log at external dir failed , current path is : " + log.getAbsolutePath());
      }
      appKey = CommonUtil.getAppKeyFileName(appKey);
      dir = appKey != null ? new File(log, appKey).getAbsolutePath() : log.getAbsolutePath();
    }
    return dir;
  }

  /**
   * Uses the same external-then-internal choice and app-key subfolder as the log path, but also
   * creates the directory. The result of mkdirs is ignored, so the path is returned even if
   * creation failed.
   */
  private String ensureDumpDirectory(String appKey) {
    File dumpParent = GlobalRef.applicationContext.getExternalFilesDir("dump");
    if (dumpParent == null) {
      dumpParent = GlobalRef.applicationContext.getDir("dump", 0);
    }
    appKey = CommonUtil.getAppKeyFileName(appKey);
    File dirFile = appKey != null ? new File(dumpParent, appKey) : dumpParent;
    if (!dirFile.exists()) {
      dirFile.mkdirs();
    }
    return dirFile.getAbsolutePath();
  }

  /**
   * A failure to create the log file is only logged; tracing is still set up. CreateTrace must run
   * before the filter and the file are set on it.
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

  /**
   * Counterpart of createTrace.
   */
  private void disposeTrace() {
    Trace.ReturnTrace();
  }

  /**
   * Writes to the trace, so it only reaches the log file after createTrace.
   */
  private void printNERTCInfo() {
    NERtcVersion version = NERtc.version();
    Trace.i("NERtcImpl",
        "nertc: {ver:" + version.versionName + "." + version.versionCode + ", rev:"
            + version.buildRevision + ", branch:" + version.buildBranch + ", date:"
            + version.buildDate + ", host:" + version.buildHost + ", type:" + version.buildType
            + ", env:" + version.serverEnv + "}");
    Trace.i("NERtcImpl", "submodules: {lava:" + version.engineRevision + "}");
  }

  /**
   * Logs each parameter key, upper-cased, with its value; null parameters or an empty key set log
   * nothing.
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
   * A null callback also returns null, since instanceof is false for null.
   */
  private NERtcCallbackEx getCallbackEx() {
    if (mCallback instanceof NERtcCallbackEx) {
      return (NERtcCallbackEx) mCallback;
    }
    return null;
  }

  /**
   * The local references are cleared even when there is no engine to clear the mix tasks on.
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
   * The self record is cleared first, then each remote record. Reading the size once is sound
   * because clearUser clears a record's contents without removing it from the array.
   */
  private void clearAllUsers() {
    Trace.i("NERtcImpl", "clearAllUsers");
    clearUser(mUserSelf);
    int len = mUserSparseArray.size();
    for (int i = 0; i < len; i++) {
      RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
      clearUser(userInfo);
    }
    mUserSparseArray.clear();
    mUserServerTmp.clear();
  }

  /**
   * Every renderer of the user's video entries is released before the record itself is cleared.
   */
  private void clearUser(RtcUserInfo userInfo) {
    if (userInfo == null) {
      return;
    }
    if (!userInfo.videoMap.isEmpty()) {
      for (RtcUserInfo.VideoInfo videoInfo : userInfo.videoMap.values()) {
        releaseRender(videoInfo.videoRender);
      }
    }
    userInfo.clear();
  }

  /**
   * The argument order differs from initRenderInternal, which takes videoType before render.
   */
  private void initRender(long uid, IVideoRender render, int videoType) {
    if (!isMainThread()) {
      ThreadUtils.runOnUiThreadBlocking(() -> {
        initRenderInternal(uid, videoType, render);
      });
    } else {
      initRenderInternal(uid, videoType, render);
    }
  }

  /**
   * Stores renderer fps reports in the matching video entry. The entry lookup is cached after its
   * first success; while no entry is found, each report is dropped and the lookup is retried on
   * the next one.
   */
  private class NERtcRendererEvents implements RendererCommon.RendererEvents {
    private final long uid;
    private final int videoType;
    private RtcUserInfo.VideoInfo videoInfo;

    public NERtcRendererEvents(long uid, int videoType) {
      this.uid = uid;
      this.videoType = videoType;
    }

    /**
     * No action is taken for first-frame or resolution events.
     */
    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onFrameResolutionChanged(int width, int height, int rotation) {
    }

    @Override
    public void onRendererFps(int fps) {
      if (videoInfo == null) {
        videoInfo = findVideoInfo(uid, videoType);
      }
      if (videoInfo != null)
        videoInfo.renderFps = fps;
    }

    @Override
    public void onReceivedFps(int fps) {
      if (videoInfo == null) {
        videoInfo = findVideoInfo(uid, videoType);
      }
      if (videoInfo != null)
        videoInfo.toRenderFps = fps;
    }
  }

  /**
   * Only NERtcVideoView renderers are set up, and the mIsInited flag makes repeat calls no-ops.
   * Each view shares the engine's EGL context and reports fps every 6000 ms to
   * NERtcRendererEvents.
   */
  private void initRenderInternal(long uid, int videoType, IVideoRender render) {
    if (!(render instanceof NERtcVideoView))
      return;
    NERtcVideoView rtcVideoView = (NERtcVideoView) render;
    if (rtcVideoView.mIsInited)
      return;
    rtcVideoView.setReportFpsInterval(6000L);
    rtcVideoView.init(mRtcEngine.getEglSharedContext(), new NERtcRendererEvents(uid, videoType));
    // Set after init so releaseRenderInternal knows there is something to release.
    rtcVideoView.mIsInited = true;
  }

  /**
   * A null renderer is ignored; otherwise this uses the same UI-thread rule as initRender.
   */
  private void releaseRender(IVideoRender render) {
    if (render == null)
      return;
    if (!isMainThread()) {
      ThreadUtils.runOnUiThreadBlocking(() -> {
        releaseRenderInternal(render);
      });
    } else {
      releaseRenderInternal(render);
    }
  }

  /**
   * Resetting the flag lets initRenderInternal set the view up again later.
   */
  private void releaseRenderInternal(IVideoRender render) {
    if (render instanceof NERtcVideoView && ((NERtcVideoView) render).mIsInited) {
      ((NERtcVideoView) render).release();
      ((NERtcVideoView) render).mIsInited = false;
    }
  }

  /**
   * Copies each compatibility entry that is present into the config, leaving the config's own
   * values for absent keys. For AEC, AGC and NS, a false enable flag sets type 0 no matter what
   * the entry holds.
   */
  private void setCompat(RTCEngineConfig config) {
    if (Compat.contains(CompatibleKey.KEY_AUDIO_AEC_TYPE)) {
      config.setAudioAecType(mIsEnableAEC ?
          Compat.adaptInt(CompatibleKey.KEY_AUDIO_AEC_TYPE, 2) :
          0);
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_AGC_TYPE)) {
      config.setAudioAgcType(mIsEnableAGC ?
          Compat.adaptInt(CompatibleKey.KEY_AUDIO_AGC_TYPE, 1) :
          0);
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_NS_TYPE)) {
      config.setAudioNsType(mIsEnableNS ?
        Compat.adaptInt(CompatibleKey.KEY_AUDIO_NS_TYPE, 2) :
        0);
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_NS_LEVEL)) {
      config.setAudioNsLevel(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NS_LEVEL, 2));
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_IO_MODE)) {
      config.setAudioLayer(Compat.adaptInt(CompatibleKey.KEY_AUDIO_IO_MODE, 0));
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_MODE)) {
      config.setAudioModeType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_MODE, -1));
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE)) {
      config.setAudioSource(Compat.adaptInt(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE, -1));
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE)) {
      config.setAudioStreamType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE, -1));
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_PREPROCESS_GAIN)) {
      config.setPreProcessGainNear(Compat.adaptFloat(CompatibleKey.KEY_AUDIO_PREPROCESS_GAIN, 1.0f));
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_NOISE_GATE_NEAR)) {
      config.setNoiseGateThresholdNear(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NOISE_GATE_NEAR, 0));
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_NOISE_GATE_FAR)) {
      config.setNoiseGateThresholdFar(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NOISE_GATE_FAR, 0));
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_NOISEIN_TYPE)) {
      config.setNoiseinType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NOISEIN_TYPE, 1));
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_APM_SUBMODULES_ENABLE)) {
      // Only an entry value of 1 enables the submodules; any other value disables them.
      config.setAudio3ASubmodules(Compat.adaptInt(CompatibleKey.KEY_AUDIO_APM_SUBMODULES_ENABLE, 0) == 1);
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_AEC_NLP_VALUE)) {
      config.setAudioApmAecNlpValue(Compat.adaptFloat(CompatibleKey.KEY_AUDIO_AEC_NLP_VALUE, 0.0f));
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_FAR_FIXED_GAIN)) {
      config.setAudioFarFixedGain(Compat.adaptFloat(CompatibleKey.KEY_AUDIO_FAR_FIXED_GAIN, 1.0f));
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_APM_SAGC_TYPE)) {
      config.setAudioApmSagcType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_APM_SAGC_TYPE, 1));
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_APM_CNG_LEVEL)) {
      config.setAudioApmCngLevel(Compat.adaptInt(CompatibleKey.KEY_AUDIO_APM_CNG_LEVEL, 1));
    }

    // Type 1 turns on hardware encoding along with whichever encoder entries exist, type 2 turns
    // it off, and any other value leaves the encode setting untouched.
    if (Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_TYPE)) {
      int type = Compat.adaptInt(CompatibleKey.KEY_VIDEO_ENCODE_TYPE, 0);
      if (type == 1) {
        //硬编入参
        if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_NAME)) {
          config.setHwEncoderName(Compat.adaptString(CompatibleKey.KEY_VIDEO_HW_ENCODER_NAME, null));
        }
        if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_SURFACE_COLOR_FORMAT)) {
          config.setHwSurfaceEnColorFormat(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_SURFACE_COLOR_FORMAT, -1));
        }
        if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_YUV_COLOR_FORMAT)) {
          config.setHwYuvEnColorFormat(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_YUV_COLOR_FORMAT, -1));
        }
        if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_PROFILE)) {
          config.setHwProfile(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_PROFILE, -1));
        }
        if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_LEVEL)) {
          config.setHwLevel(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_LEVEL, -1));
        }
        if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_INIT_DROPFRAME_COUNT)) {
          // The decode block later calls the same setter, so its drop-frame value replaces this
          // one when both keys are present.
          config.setInitHwDecoderDropFrame(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_INIT_DROPFRAME_COUNT, -1));
        }
        if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_KEYFRAME_INTERVAL_SEC)) {
          config.setHwKeyFrameIntervalSec(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_KEYFRAME_INTERVAL_SEC, -1));
        }
        if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_FORCE_KEYFRAME_INTERVAL_MS)) {
          config.setHwForceKeyFrameIntervalMs(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_FORCE_KEYFRAME_INTERVAL_MS, -1));
        }
        config.setVideoHwEncode(true);
      } else if (type == 2) {
        config.setVideoHwEncode(false);
      }
    }

    // Same three-way rule as encoding: 1 enables hardware decode, 2 disables it, and other values
    // change nothing.
    if (Compat.contains(CompatibleKey.KEY_VIDEO_DECODE_TYPE)) {
      int type = Compat.adaptInt(CompatibleKey.KEY_VIDEO_DECODE_TYPE, 0);
      if (type == 1) {
        //硬解入参
        if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_NAME)) {
          config.setHwDecoderName(Compat.adaptString(CompatibleKey.KEY_VIDEO_HW_DECODER_NAME, null));
        }
        if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_COLOR_FORMAT)) {
          config.setHwDeColorForamt(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_DECODER_COLOR_FORMAT, -1));
        }
        if (Compat.contains(CompatibleKey.KEY_HW_DECODER_TEXTURE)) {
          boolean enableTexture = Compat.adaptBoolean(CompatibleKey.KEY_HW_DECODER_TEXTURE, false);
          config.setHwDecoderUseTexture(enableTexture);
        }
        if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_INIT_DROPFRAME_COUNT)) {
          config.setInitHwDecoderDropFrame(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_DECODER_INIT_DROPFRAME_COUNT, -1));
        }
        if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_TYPE_NAME)) {
          config.setDecoderTypeName(Compat.adaptString(CompatibleKey.KEY_VIDEO_HW_DECODER_TYPE_NAME, null));
        }
        // This setting is applied only on MediaTek hardware, even when the key exists on other
        // devices.
        if (Compat.getDeviceInfo().isHardWareVendorMediaTek() && Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_MTK_SETVIDEOTALK)) {
          config.setMTKVideoTalk(Compat.adaptBoolean(CompatibleKey.KEY_VIDEO_HW_DECODER_MTK_SETVIDEOTALK, false));
        }
        config.setVideoHwDecode(true);
      } else if (type == 2) {
        config.setVideoHwDecode(false);
      }
    }

    if (Compat.contains(CompatibleKey.KEY_AUDIO_APM_HOW_LING_ENABLE)) {
      // As with the submodule switch, only the value 1 enables howling handling.
      config.setHowlingEnable(Compat.adaptInt(CompatibleKey.KEY_AUDIO_APM_HOW_LING_ENABLE, 0) == 1);
    }

    if (Compat.contains(CompatibleKey.KEY_VIDEO_CAMERA_TYPE)) {
      config.setCameraType(Compat.adaptInt(CompatibleKey.KEY_VIDEO_CAMERA_TYPE, 1));
    }
  }

  /**
   * The runnable is dropped silently when no handler exists.
   */
  private void postOnUI(Runnable runnable) {
    if (mUIHandler != null) {
      mUIHandler.post(runnable);
    }
  }

  /**
   * Removes every pending post of this runnable instance.
   */
  private void removeCallbacksOnUI(Runnable runnable) {
    if (mUIHandler != null) {
      mUIHandler.removeCallbacks(runnable);
    }
  }

  /**
   * The delay is in milliseconds, as Handler.postDelayed expects.
   */
  private void postOnUI(Runnable runnable, int delay) {
    if (mUIHandler != null) {
      mUIHandler.postDelayed(runnable, delay);
    }
  }

  /**
   * Restarts the audio device module first, then maps the selected device to an engine output id:
   * 0 becomes 0 and 2 becomes 1 (both not wired), 1 becomes 2 (wired), and 3 becomes 3 or 5. Other
   * values change no output, but setEarphone still receives the current flag.
   */
  @Override
  public void onAudioDeviceChanged(int selectedAudioDevice, Set<Integer> availableAudioDevices, boolean hasExternalMic) {
    Trace.i("NERtcImpl", "onAudioDeviceChanged: " + selectedAudioDevice);
    restartADM(selectedAudioDevice);
    if (mRtcEngine != null) {
      if (selectedAudioDevice == 0) {
        mIsWiredHead = false;
        mRtcEngine.setAudioOutputDevice(0);
      } else if (selectedAudioDevice == 2) {
        mIsWiredHead = false;
        mRtcEngine.setAudioOutputDevice(1);
      } else if (selectedAudioDevice == 1) {
        mIsWiredHead = true;
        mRtcEngine.setAudioOutputDevice(2);
      } else if (selectedAudioDevice == 3) {
        // Leaves mIsWiredHead unchanged, so setEarphone repeats the previous headset state.
        mRtcEngine.setAudioOutputDevice(mAudioBluetoothSCO ? 3 : 5);
      }
      mRtcEngine.setEarphone(mIsWiredHead);
    }
    NERtcCallbackEx callbackEx = getCallbackEx();
    if (callbackEx != null) {
      callbackEx.onAudioDeviceChanged(selectedAudioDevice);
    }
    // Runs even when there is no engine or extended callback.
    reportAudioDeviceChange(selectedAudioDevice, hasExternalMic);
  }
}
