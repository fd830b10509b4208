/*
 * Forwards audio effect control, beauty setup, ear monitoring, device mute, log upload and live
 * streaming calls to the ILavaRtcEngine in mRtcEngine or to the main channel. Most methods first
 * check that mRtcEngine is non-null and return 30005 if it is not, then call the engine and
 * usually report the outcome through mPluginManager. Effect methods look up an RtcAudioTask by id
 * in mAudioEffectTasks and pass its taskId to the engine's mix calls. Beauty effect values are
 * cached in mBeautyEffectValues so a delayed report task fires only for the last value set for
 * each type.
 */
package com.netease.lava.nertc.impl;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCBeautyExtraTemplateType;
import com.netease.lava.base.util.BeautyFileUtil;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.interact.UploadFileRequest;
import com.netease.lava.nertc.interact.UploadType;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.reporter.api.ApiEvent;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.video.NERtcBeautyEffectType;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.voiceengine.IHardwareEarback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

public class NERtcImpl extends NERtcEx
    implements ILavaRTCEngineSink, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {

  /**
   * RTC引擎
   */
  private ILavaRtcEngine mRtcEngine;

  /**
   * 配置
   */
  private NERtcOption mOption;

  /**
   * 硬件耳返
   */
  private IHardwareEarback mHardwareEarback;

  /**
   * 是否启用AudioDump
   */
  private boolean mCalledAudioDump = false;

  /**
   * 播放设备与采集设备的静音状态
   */
  private boolean mPlayoutMute = false;
  /**
   * Both mute flags change only when the engine call returns 0, so the getters return the last
   * state the engine accepted.
   */
  private boolean mRecordMute = false;

  /**
   * 音效任务
   */
  private final LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();

  /**
   * 耳返任务
   */
  private RtcAudioTask mAudioEarBackTask;

  /**
   * AudioDump路径
   */
  private String mDumpPath;

  /**
   * 主房间实现类
   */
  private RtcChannelImpl mMainChannel;

  /**
   * 插件
   */
  private final PluginManager mPluginManager = new PluginManager(true, "main" + this);
  /**
   * Counts calls to the query-only getters isPlayoutDeviceMute and isRecordDeviceMute, and is
   * built over the same plugin manager that reports API events.
   */
  private final ApiCounter mApiCounter = new ApiCounter(mPluginManager);
  /**
   * When sdkConfigServer on this object is non-empty, startBeauty sends it to
   * requestBeautyAuthorization instead of Config.getSDKConfigServer().
   */
  private NERtcServerAddresses mServerAddress;

  /**
   * 美颜属性
   */
  private volatile HashMap<NERtcBeautyEffectType, Float> mBeautyEffectValues = new HashMap<>();

  /**
   * Converts the volume with sdkVolumeToLavaVolume before handing it to the engine, but stores the
   * unconverted SDK value on the task. The engine's return value is not checked, so the method
   * returns 0 once the task lookup succeeds.
   */
  @Override
  public int setEffectPlaybackVolume(int effectId, int volume) {
    Trace.i("NERtcImpl", "setEffectPlaybackVolume: " + effectId + " volume: " + volume);

    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "setEffectPlaybackVolume failed sdk uninitialized !");
      return 30005;
    }

    // The sparse array is keyed by long, so the int effectId is widened for the lookup; 30003 is
    // returned when no task is stored under that id.
    RtcAudioTask task = mAudioEffectTasks.get(effectId);
    if (task == null) {
      Trace.e("NERtcImpl", "setEffectPlaybackVolume failed, effectId does not exist");
      return 30003;
    }

    mRtcEngine.setMixPlayVolume(task.taskId, sdkVolumeToLavaVolume(volume));
    task.playbackVolume = volume;
    return 0;
  }

  /**
   * Reads the live mix volume from the engine, not the cached task.playbackVolume, and maps it
   * back to the SDK scale with lavaVolumeToSdkVolume.
   */
  @Override
  public int getEffectPlaybackVolume(int effectId) {
    Trace.i("NERtcImpl", "getEffectPlaybackVolume: " + effectId);

    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "getEffectPlaybackVolume failed sdk uninitialized !");
      return 30005;
    }

    RtcAudioTask task = mAudioEffectTasks.get(effectId);
    if (task == null) {
      Trace.e("NERtcImpl", "getEffectPlaybackVolume failed, effectId does not exist");
      return 30003;
    }

    final int volume = mRtcEngine.getMixPlayVolume(task.taskId);
    return lavaVolumeToSdkVolume(volume);
  }

  /**
   * Returns the seekMixTask result as the engine gives it, with no engineCodeToRtcCode mapping,
   * and passes the position through unchanged.
   */
  @Override
  public int setEffectPosition(int effectId, long position) {
    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "setEffectPosition failed sdk uninitialized !");
      return 30005;
    }

    RtcAudioTask task = mAudioEffectTasks.get(effectId);
    if (task == null) {
      Trace.e("NERtcImpl", "setEffectPosition failed, effectId does not exist");
      return 30003;
    }
    return mRtcEngine.seekMixTask(task.taskId, position);
  }

  /**
   * Returns the engine's current timestamp for the task; the 30005L and 30003L failure values come
   * back through the same long.
   */
  @Override
  public long getEffectCurrentPosition(int effectId) {
    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "getEffectCurrentPosition failed sdk uninitialized !");
      return 30005L;
    }

    RtcAudioTask task = mAudioEffectTasks.get(effectId);
    if (task == null) {
      Trace.e("NERtcImpl", "getEffectCurrentPosition failed, effectId does not exist");
      return 30003L;
    }
    return mRtcEngine.getMixCurrentTimestamp(task.taskId);
  }

  /**
   * Same lookup as the other effect methods; returns the engine's duration for the mix task.
   */
  @Override
  public long getEffectDuration(int effectId) {
    Trace.i("NERtcImpl", "getEffectDuration: " + effectId);

    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "getEffectDuration failed sdk uninitialized !");
      return 30005L;
    }

    RtcAudioTask task = mAudioEffectTasks.get(effectId);
    if (task == null) {
      Trace.e("NERtcImpl", "getEffectDuration failed, effectId does not exist");
      return 30003L;
    }
    return mRtcEngine.getMixDuration(task.taskId);
  }

  /**
   * Overwrites the file with just the version string and no line break, so the readLine in
   * startBeauty reads it back whole. It returns early on a null file or empty version, and an
   * IOException is printed, not passed on.
   */
  private void updateAssetsVersion(File assetsVersionFile, String assetsVersion) {
    if (assetsVersionFile == null || TextUtils.isEmpty(assetsVersion)) {
      Trace.w("NERtcImpl", "assetsVersionFile or assetsVersion is null");
      return;
    }

    BufferedWriter brWriter = null;
    try {
      brWriter = new BufferedWriter(new FileWriter(assetsVersionFile));
      brWriter.write(assetsVersion);
      brWriter.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Copies model files, compares the stored assets version with this build's, copies the beauty
   * assets, then runs initBeauty, enableBeauty(true), addBeautyTemplate and
   * requestBeautyAuthorization in that order. It stops at the first nonzero return, and that code
   * is both reported and returned.
   */
  @Override
  public int startBeauty() {
    Trace.i("NERtcImpl", "startBeauty");
    // Built as versionName.versionCode_buildRevision, so name N, code C and revision R give
    // "N.C_R"; it is never empty.
    final String assetsVersion =
        version().versionName + "." + version().versionCode + "_" + version().buildRevision;
    int ret = 0;
    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "startBeauty failed sdk uninitialized !");
      ret = 30005;
    } else {
      BeautyFileUtil.copyModelFiles(GlobalRef.applicationContext);

      // 本地记录的资源版本与当前SDK版本不一致时，重新拷贝美颜资源
      boolean needUpdate = true;
      final String assetsVersionPath =
          BeautyFileUtil.getFilePath(GlobalRef.applicationContext, "assetsVersion");
      final File assetsVersionFile = new File(assetsVersionPath);
      String localVersion = "";
      try {
        if (assetsVersionFile.exists()) {
          BufferedReader reader = new BufferedReader(new FileReader(assetsVersionFile));
          localVersion = reader.readLine();
          reader.close();
          // An empty file makes readLine return null, which becomes "" and so never matches;
          // otherwise the trimmed text is compared ignoring case.
          localVersion = localVersion == null ? "" : localVersion.trim();
          needUpdate = !localVersion.equalsIgnoreCase(assetsVersion);
        }
      } catch (IOException e) {
        Trace.w("NERtcImpl", "startBeauty prepareBeauty " + e);
      }
      // needUpdate is passed to both copy helpers along with the asset names.
      BeautyFileUtil.copyAllFiles(GlobalRef.applicationContext, "beauty", needUpdate);
      BeautyFileUtil.copyFileIfNeed(GlobalRef.applicationContext, "model.dat", needUpdate);
      // The version file is written only after both copy calls, and only when a mismatch or
      // missing file was seen.
      if (needUpdate) {
        Trace.i("NERtcImpl", "startBeauty update assets");
        updateAssetsVersion(assetsVersionFile, assetsVersion);
      }

      final String modelPath = BeautyFileUtil.getFilePath(GlobalRef.applicationContext, "model.dat");
      ret = mRtcEngine.initBeauty(modelPath);
      if (ret != 0) {
        Trace.w("NERtcImpl", "startBeauty initBeauty failed, return " + ret);
      } else {
        ret = mRtcEngine.enableBeauty(true);
        if (ret != 0) {
          Trace.w("NERtcImpl", "startBeauty enableBeauty failed, return " + ret);
        } else {
          // The template path is the copied "beauty/" directory path with "template.json"
          // appended.
          final String beautyTemplatePath =
              BeautyFileUtil.getFilePath(GlobalRef.applicationContext, "beauty/") + "template.json";
          ret = mRtcEngine.addBeautyTemplate(beautyTemplatePath);
          if (ret != 0) {
            Trace.w("NERtcImpl", "startBeauty addBeautyTemplate failed, return " + ret);
          } else {
            // 优先使用自定义的配置服务器地址
            String url = Config.getSDKConfigServer();
            if (mServerAddress != null && !TextUtils.isEmpty(mServerAddress.sdkConfigServer)) {
              url = mServerAddress.sdkConfigServer;
            }
            ret = mRtcEngine.requestBeautyAuthorization(GlobalRef.appKey, url, "Android");
            if (ret != 0) {
              Trace.w("NERtcImpl", "startBeauty requestBeautyAuthorization failed, return " + ret);
            }
          }
        }
      }
    }
    // Reported on every path, with 0 or the code of the first failing step.
    mPluginManager.reportApiEvent("startBeauty", ret);
    return ret;
  }

  /**
   * The stop result is only reported, since this method returns nothing.
   */
  @Override
  public void stopBeauty() {
    Trace.i("NERtcImpl", "stopBeauty");
    int ret = 0;
    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "stopBeauty failed sdk uninitialized !");
      ret = 30005;
    } else {
      ret = mRtcEngine.stopBeauty();
    }
    mPluginManager.reportApiEvent("stopBeauty", ret);
  }

  /**
   * The engine result is returned as is, without engineCodeToRtcCode.
   */
  @Override
  public int enableBeauty(boolean enable) {
    Trace.i("NERtcImpl", "enableBeauty");
    int ret = 0;
    if (mRtcEngine == null) {
      ret = 30005;
      Trace.e("NERtcImpl", "enableBeauty failed sdk uninitialized !");
    } else {
      ret = mRtcEngine.enableBeauty(enable);
    }
    HashMap<String, Object> param = new HashMap<>();
    param.put("enable", enable);
    mPluginManager.reportApiEvent("enableBeauty", ret, param);
    return ret;
  }

  /**
   * A null type is replaced with kNERtcBeautyUnknownType so the cache and the report task still
   * have a key. The value is cached even when the call fails, and the report is scheduled 2000 ms
   * later.
   */
  @Override
  public int setBeautyEffect(NERtcBeautyEffectType beautyType, float fValue) {
    Trace.i("NERtcImpl", "setBeautyEffect: " + beautyType + " effect level: " + fValue);
    int ret = 0;
    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "setBeautyEffect failed sdk uninitialized!");
      ret = 30005;
    } else if (beautyType == null) {
      Trace.e("NERtcImpl", "setBeautyEffect failed beautyType is null!");
      beautyType = NERtcBeautyEffectType.kNERtcBeautyUnknownType;
      ret = 30003;
    } else {
      final int engineRet = mRtcEngine.setBeautyEffect(beautyType.getValue(), fValue);
      ret = engineCodeToRtcCode(engineRet);
    }
    final NERtcBeautyEffectType type = beautyType;
    // Stored before the task is posted so the task compares its value against the latest one for
    // the type.
    mBeautyEffectValues.put(type, fValue);
    postOnMiscThreadDelay(new BeautyEffectReportTask(type, fValue, ret), 2000);
    return ret;
  }

  /**
   * On the room thread's looper thread the runnable runs at once, ignoring the delay. There the
   * map still holds the value just stored, so the report fires immediately; on any other thread it
   * is posted to the misc handler after delayMillis.
   */
  private void postOnMiscThreadDelay(Runnable runnable, long delayMillis) {
    if (SharedThread.getRoom().getHandler().getLooper().getThread() == Thread.currentThread()) {
      runnable.run();
    } else {
      SharedThread.getMisc().getHandler().postDelayed(runnable, delayMillis);
    }
  }

  /**
   * 延迟上报美颜设置，仅当期间该类型的值未再变化时才上报
   */
  private class BeautyEffectReportTask implements Runnable {
    private float value;
    private ApiEvent event;
    private NERtcBeautyEffectType type;

    /**
     * The event and its parameters are built when the call is made, not when the task runs, and
     * markLocalTime is called here at that point.
     */
    public BeautyEffectReportTask(NERtcBeautyEffectType type, float value, int ret) {
      this.type = type;
      this.value = value;

      HashMap<String, Object> param = new HashMap<>();
      param.put("type", type.getValue());
      param.put("value", value);
      this.event = new ApiEvent("setBeautyEffect", ret, param);
      event.markLocalTime();
      event.setDisableFrequency(true);
    }

    @Override
    public void run() {
      final float THRESHOLD = 1e-6f;
      // Floats are compared within 1e-6. For example, setting 0.3 then 0.5 within 2000 ms leaves
      // 0.5 in the map, so the 0.3 task is skipped and only the 0.5 task reports.
      if (Math.abs(value - mBeautyEffectValues.get(type)) < THRESHOLD) {
        // Float.MAX_VALUE marks the value as reported. If 0.5 is set twice, the first task reports
        // and the second then sees MAX_VALUE and stays silent.
        mBeautyEffectValues.put(type, Float.MAX_VALUE);
        mPluginManager.reportEvent(event);
      }
    }
  }

  /**
   * Treats path as a directory and loads its template.json as a filter template; the raw path is
   * reported even when the call fails.
   */
  @Override
  public int addBeautyFilter(String path) {
    Trace.i("NERtcImpl", "addBeautyFilter path: " + path);
    int ret = 0;
    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "addBeautyFilter failed sdk uninitialized !");
      ret = 30005;
    } else if (TextUtils.isEmpty(path)) {
      Trace.e("NERtcImpl", "addBeautyFilter failed path is invalid");
      ret = 30003;
    } else {
      final String templatePath = path + File.separator + "template.json";
      ret = mRtcEngine.addExtraTemplate(
          RTCBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeFilter.getValue(), templatePath);
    }
    HashMap<String, Object> param = new HashMap<>();
    param.put("path", path);
    mPluginManager.reportApiEvent("addBeautyFilter", ret, param);
    return ret;
  }

  @Override
  public void removeBeautyFilter() {
    Trace.i("NERtcImpl", "removeBeautyFilter");
    int ret = 0;
    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "removeBeautyFilter failed sdk uninitialized !");
      ret = 30005;
    } else {
      ret = mRtcEngine.removeExtraTemplate(
          RTCBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeFilter.getValue());
    }
    mPluginManager.reportApiEvent("removeBeautyFilter", ret);
  }

  /**
   * Passes the level straight to setBeautyEffect and returns that result without reporting an
   * event.
   */
  @Override
  public int setBeautyFilterLevel(float level) {
    Trace.i("NERtcImpl", "setBeautyFilterLevel: " + level);
    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "setBeautyFilterStrength failed sdk uninitialized !");
      return 30005;
    }
    return mRtcEngine.setBeautyEffect(-1, level);
  }

  /**
   * Same flow as addBeautyFilter, using the sticker template type.
   */
  @Override
  public int addBeautySticker(String path) {
    Trace.i("NERtcImpl", "addBeautySticker path: " + path);
    int ret = 0;
    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "addBeautySticker failed sdk uninitialized !");
      ret = 30005;
    } else if (TextUtils.isEmpty(path)) {
      Trace.e("NERtcImpl", "addBeautySticker faile, path is invalid");
      ret = 30003;
    } else {
      final String templatePath = path + File.separator + "template.json";
      ret = mRtcEngine.addExtraTemplate(
          RTCBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeSticker.getValue(), templatePath);
    }
    HashMap<String, Object> param = new HashMap<>();
    param.put("path", path);
    mPluginManager.reportApiEvent("addBeautySticker", ret, param);
    return ret;
  }

  @Override
  public void removeBeautySticker() {
    Trace.i("NERtcImpl", "removeBeautySticker");
    int ret = 0;
    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "removeBeautySticker failed sdk uninitialized !");
      ret = 30005;
    } else {
      ret = mRtcEngine.removeExtraTemplate(
          RTCBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeSticker.getValue());
    }
    mPluginManager.reportApiEvent("removeBeautySticker", ret);
  }

  /**
   * Same flow as addBeautyFilter, using the makeup template type.
   */
  @Override
  public int addBeautyMakeup(String path) {
    Trace.i("NERtcImpl", "addBeautyMakeup path: " + path);
    int ret = 0;
    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "addBeautyMakeup failed sdk uninitialized !");
      ret = 30005;
    } else if (TextUtils.isEmpty(path)) {
      Trace.e("NERtcImpl", "addBeautyMakeup path is invalid");
      ret = 30003;
    } else {
      final String templatePath = path + File.separator + "template.json";
      ret = mRtcEngine.addExtraTemplate(
          RTCBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeMakeup.getValue(), templatePath);
    }
    HashMap<String, Object> param = new HashMap<>();
    param.put("path", path);
    mPluginManager.reportApiEvent("addBeautyMakeup", ret, param);
    return ret;
  }

  @Override
  public void removeBeautyMakeup() {
    Trace.i("NERtcImpl", "removeBeautyMakeup");
    int ret = 0;
    if (mRtcEngine == null) {
      Trace.e("NERtcImpl", "removeBeautyMakeup failed sdk uninitialized !");
      ret = 30005;
    } else {
      ret = mRtcEngine.removeExtraTemplate(
          RTCBeautyExtraTemplateType.kRTCBeautyExtraTemplateTypeMakeup.getValue());
    }
    mPluginManager.reportApiEvent("removeBeautyMakeup", ret);
  }

  /**
   * When hardware ear monitoring is supported, the method returns 0 at once, without reporting and
   * without using the volume. Otherwise it runs the software path; with no engine, the initial
   * 30005 still goes through engineCodeToRtcCode.
   */
  @Override
  public int enableEarback(boolean enable, int volume) {
    Trace.i("NERtcImpl", "enableEarback: " + enable + " volume: " + volume);
    int ret = 30005;

    // 如果设备支持硬件耳返，则使用硬件耳返
    if (mHardwareEarback != null && mHardwareEarback.isEarBackSupported()) {
      if (enable) {
        Trace.i("NERtcImpl", "enableHWEarback: " + enable + " volume: " + volume);
        mHardwareEarback.startHardwareEarBack();
      } else {
        mHardwareEarback.stopHardwareEarBack();
      }
      return 0;
    }

    // 不支持硬件耳返，走软件耳返逻辑
    if (mRtcEngine != null) {
      ret = 0;
      if (enable) {
        // A second enable while a task exists changes nothing and leaves ret at 0 before
        // conversion.
        if (mAudioEarBackTask == null) {
          RtcAudioTask earBackTask = new RtcAudioTask();
          earBackTask.type = 2;
          earBackTask.playbackVolume = volume;
          // Without a wired headset the task is created paused, and no engine mix task is made or
          // added for it.
          earBackTask.paused = !isWiredHead();
          if (!earBackTask.paused) {
            ret = createAudioMixingTask(earBackTask, "enableEarback failed: ");
            if (ret == 0) {
              ret = mRtcEngine.addMixTask(earBackTask.taskId);
            }
          }
          // The task is stored whatever ret is, so later enable calls do nothing until a disable
          // clears it.
          mAudioEarBackTask = earBackTask;
          Trace.i("NERtcImpl", "enableEarback success , and wired head : " + isWiredHead());
        }
      } else {
        if (mAudioEarBackTask != null) {
          ret = mRtcEngine.removeMixTask(mAudioEarBackTask.taskId);
          // A paused task was never added to the engine, so a failed removal is expected and is
          // turned into 0.
          if (ret != 0 && mAudioEarBackTask.paused) {
            ret = 0;
          }
          mAudioEarBackTask = null;
        }
        Trace.i("NERtcImpl", "disableEarback success");
      }
    }
    ret = engineCodeToRtcCode(ret);
    HashMap<String, Object> param = new HashMap<>();
    param.put("enable", enable);
    param.put("volume", volume);
    mPluginManager.reportApiEvent("enableEarback", ret, param);
    return ret;
  }

  /**
   * Hardware ear monitoring takes priority and gets the raw volume; the software path converts the
   * volume and needs an existing ear-back task and engine, otherwise 30005 is returned.
   */
  @Override
  public int setEarbackVolume(int volume) {
    Trace.i("NERtcImpl", "setEarbackVolume: " + volume);

    // 如果设备支持硬件耳返，则使用硬件耳返
    if (mHardwareEarback != null && mHardwareEarback.isEarBackSupported()) {
      mHardwareEarback.setEarBackVolume(volume);
    } else if (mAudioEarBackTask != null && mRtcEngine != null) {
      mRtcEngine.setMixPlayVolume(mAudioEarBackTask.taskId, sdkVolumeToLavaVolume(volume));
    } else {
      Trace.e("NERtcImpl", "setEarbackVolume failed AudioMixing not started");
      return 30005;
    }
    return 0;
  }

  /**
   * The cached flag changes only on engine success; the mapped code is reported and returned.
   */
  @Override
  public int setPlayoutDeviceMute(boolean enable) {
    Trace.i("NERtcImpl", "setPlayoutDeviceMute: " + enable);
    int ret = 30005;
    if (mRtcEngine != null) {
      int engineRet = mRtcEngine.setPlayoutDeviceMute(enable);
      if (engineRet == 0) {
        mPlayoutMute = enable;
      }
      ret = engineCodeToRtcCode(engineRet);
    }
    HashMap<String, Object> param = new HashMap<>();
    param.put("enable", enable);
    mPluginManager.reportApiEvent("setPlayoutDeviceMute", ret, param);
    return ret;
  }

  /**
   * Returns the cached flag without asking the engine, and counts the call.
   */
  @Override
  public boolean isPlayoutDeviceMute() {
    mApiCounter.addCount(ApiCounter.INDEX_isPlayoutDeviceMute);
    return mPlayoutMute;
  }

  @Override
  public int setRecordDeviceMute(boolean enable) {
    Trace.i("NERtcImpl", "setRecordDeviceMute: " + enable);
    int ret = 30005;
    if (mRtcEngine != null) {
      int engineRet = mRtcEngine.setRecordDeviceMute(enable);
      if (engineRet == 0) {
        mRecordMute = enable;
      }
      ret = engineCodeToRtcCode(engineRet);
    }
    HashMap<String, Object> param = new HashMap<>();
    param.put("enable", enable);
    mPluginManager.reportApiEvent("setRecordDeviceMute", ret, param);
    return ret;
  }

  @Override
  public boolean isRecordDeviceMute() {
    mApiCounter.addCount(ApiCounter.INDEX_isRecordDeviceMute);
    return mRecordMute;
  }

  /**
   * Needs mOption to be set, since it reads logDir. The audio dump is uploaded too only when
   * mCalledAudioDump is set, and the event always reports 0.
   */
  @Override
  public void uploadSdkInfo() {
    Trace.i("NERtcImpl", "uploadSdkInfo");
    UploadFileRequest.commit(mOption.logDir, UploadType.LOG, GlobalRef.channelId, GlobalRef.localUid,
        mPluginManager);
    if(mCalledAudioDump) {
      UploadFileRequest.commit(mDumpPath, UploadType.AUDIO_DUMP, GlobalRef.channelId, GlobalRef.localUid,
          mPluginManager);
    }
    mPluginManager.reportApiEvent("uploadSdkInfo", 0);
  }

  /**
   * Delegates to the main channel, returning 30005 when mainChannelIsNull reports true.
   */
  @Override
  public int addLiveStreamTask(
      NERtcLiveStreamTaskInfo taskInfo, AddLiveTaskCallback addLiveTaskCallback) {
    if (mainChannelIsNull("")) {
      Trace.e("NERtcImpl", "addLiveStreamTask SDK is uninitialized! ");
      return 30005;
    }

    return mMainChannel.addLiveStreamTask(taskInfo, addLiveTaskCallback);
  }

}
