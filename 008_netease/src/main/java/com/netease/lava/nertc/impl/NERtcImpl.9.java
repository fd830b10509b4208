/*
 * Forwards the public RTC calls to a native engine (mRtcEngine) or to the main channel object,
 * checks their arguments first, and returns integer result codes. A null mRtcEngine or main
 * channel counts as uninitialized and gives 30005, and argument errors give 30003. Raw engine
 * results go through engineCodeToRtcCode. Most calls then report their name, final code and
 * arguments to mPluginManager. Private parameters are sorted by key prefix into report-only and
 * engine-bound JSON. Helper methods set up log, dump and cache directories and the trace logger.
 */
package com.netease.lava.nertc.impl;

import android.content.Context;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioSDKAPIEngineConfig;
import com.netease.lava.api.model.RTCVideoCorrectionConfiguration;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.impl.audio.ExternalAudioSourceConfig;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.impl.channel.RtcChannelManager;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiEvent;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcVersion;
import com.netease.lava.nertc.sdk.NERtcVideoCorrectionConfiguration;
import com.netease.lava.nertc.sdk.audio.NERtcAudioExternalFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVirtualBackgroundSource;
import com.netease.lava.nertc.sdk.watermark.NERtcVideoWatermarkConfig;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class NERtcImpl extends NERtcEx
        implements ILavaRTCEngineSink, ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {
    /**
     * Shared configuration; setCloudProxy writes proxyType here and pushes the whole object to the
     * channel manager.
     */
    private final RtcConfigParam mConfigParam = new RtcConfigParam();
    /**
     * Audio effect tasks keyed by a long id; clearAudioMixingTask empties this along with the
     * mixing and ear-back tasks.
     */
    private final LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    private final RtcChannelManager mChannelManager = new RtcChannelManager();
    private final PluginManager mPluginManager = new PluginManager(true, "main" + this);
    /**
     * Native engine; methods in this class treat null as "SDK uninitialized" and return 30005
     * without calling it.
     */
    private ILavaRtcEngine mRtcEngine;
    private NERtcCallback mCallback;
    private RtcAudioTask mAudioMixingTask;
    private RtcAudioTask mAudioEarBackTask;
    private RtcParameters mRtcParameters;
    /**
     * Target of the delegating calls; each one first checks it with mainChannelIsNull and returns
     * 30005 when it is missing.
     */
    private RtcChannelImpl mMainChannel;
    // video correction
    private boolean mEnableVideoCorrection;
    /** 子流外部音频设备 */
    private ExternalAudioSourceConfig externalSubAudioSourceConfig;

    /**
     * Refreshed from the engine on each getNtpTimeOffset call and joined into that call's report.
     */
    private volatile Long[] ntpTimeOffsetFactors;
    private volatile long ntpTimeOffset;
    /**
     * Starts at Long.MAX_VALUE, so the first getNtpTimeOffset call reports unless the offset
     * equals that sentinel.
     */
    private volatile long lastNtpTimeOffset = Long.MAX_VALUE;
    /**
     * Current stream-alignment state; setStreamAlignmentProperty compares against it and changes
     * it only when its code is 0.
     */
    private boolean enableNtpUpdater = false;

    /**
     * Audio engine settings; the sdk.audio.codec.bitrate private parameter sets the bitrate here.
     */
    private RTCAudioSDKAPIEngineConfig audioAPIEngineConfig =
            new RTCAudioSDKAPIEngineConfig();

    @Override
    public int setVideoCorrectionConfig(NERtcVideoCorrectionConfiguration config) {
        Trace.i("NERtcImpl", "setVideoCorrectionConfig: " + config);
        // Preset to 30005 so that the uninitialized branch, which sets nothing, still returns that
        // code.
        int rtcCode = 30005;
        RTCVideoCorrectionConfiguration config1 = new RTCVideoCorrectionConfiguration();
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setVideoCorrectionConfig failed sdk uninitialized !");
        } else if (!mEnableVideoCorrection) {
            Trace.e("NERtcImpl", "setVideoCorrectionConfig failed sdk state error !");
            rtcCode = 30005;
        } else {
            // A null config is not rejected; it turns correction off by sending a config marked
            // unavailable.
            if (config == null) {
                Trace.e("NERtcImpl", "setVideoCorrectionConfig failed, config is null");
                config1.setAvailable(false);
                rtcCode = mRtcEngine.setVideoCorrectionConfig(config1);
            } else {
                // All eight corner coordinates must be normalized to [0, 1]. NaN needs its own
                // check because every comparison with NaN is false, so NaN would slip past the
                // range tests.
                if (config.topLeft.x < 0 || config.topLeft.x > 1 || Float.isNaN(config.topLeft.x) ||
                        config.topLeft.y < 0 || config.topLeft.y > 1 || Float.isNaN(config.topLeft.y) ||
                        config.topRight.x < 0 || config.topRight.x > 1 || Float.isNaN(config.topRight.x) ||
                        config.topRight.y < 0 || config.topRight.y > 1 || Float.isNaN(config.topRight.y) ||
                        config.bottomRight.x < 0 || config.bottomRight.x > 1 || Float.isNaN(config.bottomRight.x) ||
                        config.bottomRight.y < 0 || config.bottomRight.y > 1 || Float.isNaN(config.bottomRight.y) ||
                        config.bottomLeft.x < 0 || config.bottomLeft.x > 1 || Float.isNaN(config.bottomLeft.x) ||
                        config.bottomLeft.y < 0 || config.bottomLeft.y > 1 || Float.isNaN(config.bottomLeft.y)
                ) {
                    Trace.e("NERtcImpl", "setVideoCorrectionConfig: invalid parameters");
                    rtcCode = 30003;
                } else {
                    // Always true here, because the disabled case was handled above.
                    config1.setAvailable(mEnableVideoCorrection);
                    config1.setTopLeftX(config.topLeft.x);
                    config1.setTopLeftY(config.topLeft.y);
                    config1.setTopRightX(config.topRight.x);
                    config1.setTopRightY(config.topRight.y);
                    config1.setBottomRightX(config.bottomRight.x);
                    config1.setBottomRightY(config.bottomRight.y);
                    config1.setBottomLeftX(config.bottomLeft.x);
                    config1.setBottomLeftY(config.bottomLeft.y);


                    // Canvas sizes are truncated toward zero, e.g. 720.9 becomes 720.
                    config1.setCanvasWidth((int) config.canvasWidth);
                    config1.setCanvasHeight((int) config.canvasHeight);
                    config1.setEnableMirror(config.enableMirror);
                    rtcCode = mRtcEngine.setVideoCorrectionConfig(config1);
                }
            }
        }

        // Also runs on the locally chosen 30003 and 30005, which pass through unchanged since they
        // are at least 30000.
        rtcCode = engineCodeToRtcCode(rtcCode);

        {
            HashMap<String, Object> param = new HashMap<>();
            if (config != null) {
                param.put("config", config);
            } else {
                // A null config is reported as the literal string "{}", so the event always
                // carries a config entry.
                param.put("config", "{}");
            }
            mPluginManager.reportApiEvent("setVideoCorrectionConfig", rtcCode, param);
        }
        return rtcCode;
    }

    @Override
    public int enableVirtualBackground(boolean enabled, NERtcVirtualBackgroundSource backgroundSource) {
        // Pure delegation: the main channel does the work and its code is returned without mapping
        // or reporting here.
        if (mainChannelIsNull("enableVirtualBackground")) {
            return 30005;
        }

        return mMainChannel.enableVirtualBackground(enabled, backgroundSource);
    }

    @Override
    public int setRemoteHighPriorityAudioStream(boolean enabled, long uid) {
        if (mainChannelIsNull("setRemoteHighPriorityAudioStream")) {
            return 30005;
        }
        return mMainChannel.setRemoteHighPriorityAudioStream(enabled, uid);
    }

    @Override
    public int setCloudProxy(int proxyType) {
        Trace.i("NERtcImpl", "setCloudProxy , proxyType: " + proxyType);
        int code = 0;
        // Stored and pushed even before the engine exists, so the proxy type applies to later
        // channels; the result is always 0.
        mConfigParam.proxyType = proxyType;
        mChannelManager.updateConfigParam(mConfigParam);
        HashMap<String, Object> param = new HashMap<>();
        param.put("proxyType", proxyType);
        mPluginManager.reportApiEvent("setCloudProxy", code, param);
        return code;
    }


    @Override
    public int setAudioSubscribeOnlyBy(long[] uidArray) {
        if (mainChannelIsNull("setAudioSubscribeOnlyBy")) {
            return 30005;
        }
        return mMainChannel.setAudioSubscribeOnlyBy(uidArray);
    }

    @Override
    public int enableLocalSubStreamAudio(boolean enable) {
        if (mainChannelIsNull("enableLocalSubStreamAudio")) {
            return 30005;
        }

        return mMainChannel.enableLocalSubStreamAudio(enable);
    }

    @Override
    public int subscribeRemoteSubStreamAudio(long uid, boolean subscribe) {
        if (mainChannelIsNull("subscribeRemoteSubStreamAudio")) {
            return 30005;
        }
        return mMainChannel.subscribeRemoteSubStreamAudio(uid, subscribe);
    }

    @Override
    public void setStreamAlignmentProperty(boolean enable) {
        Trace.i("NERtcImpl", "setStreamAlignmentProperty " + enable);
        int code = 0;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setStreamAlignmentProperty sdk uninitialized");
            code = 30005;
        } else if (enable == enableNtpUpdater) {
            Trace.w("NERtcImpl", "setStreamAlignmentProperty enable status not change");
            code = 0;
        } else if (enable) {
            // startUpdateNtp and stopUpdateNtp run only on a real state change.
            startUpdateNtp();
        } else {
            stopUpdateNtp();
        }
        // With no engine the flag stays as it was, so a later call after initialization is not
        // mistaken for a no-op.
        if (code == 0) {
            enableNtpUpdater = enable;
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        mPluginManager.reportApiEvent("setStreamAlignmentProperty", code, param);
    }

    @Override
    public long getNtpTimeOffset() {
        int code = 0;
        if (mRtcEngine != null) {
            // Factors are refetched on every call, but the report is sent only when ntpTimeOffset
            // changed since the previous call.
            ntpTimeOffsetFactors = mRtcEngine.getNTPOffsetFactors();
            boolean isNeedToReport = lastNtpTimeOffset != ntpTimeOffset;
            if (isNeedToReport) {
                HashMap<String, Object> param = new HashMap<>();
                String comma = "";
                String offsetStringList = "";
                if (ntpTimeOffsetFactors != null) {
                    // Joins the factors with commas, e.g. {12, -3} gives "12,-3"; a null array
                    // leaves an empty string.
                    for (long offset : ntpTimeOffsetFactors) {
                        offsetStringList += comma;
                        offsetStringList += offset;
                        comma = ",";
                    }
                }

                comma = "";
                String rtts = "";
                // Round-trip factors are joined the same way and reported beside the offsets.
                Long[] rttsArray = mRtcEngine.getRttFactors();
                if (rttsArray != null) {
                    for (long offset : rttsArray) {
                        rtts += comma;
                        rtts += offset;
                        comma = ",";
                    }
                }

                param.put("ntpTimeOffsetList", offsetStringList);
                param.put("ntpTimeOffset", ntpTimeOffset);
                param.put("rtt", rtts);
                mPluginManager.reportApiEvent("getNtpTimeOffset", code, param);
            }
            // Recorded whether or not a report went out, so an unchanged offset reports nothing
            // next time.
            lastNtpTimeOffset = ntpTimeOffset;
        } else {
            // Without an engine the failure is reported, but the last known offset is still
            // returned, not an error value.
            code = 30005;
            mPluginManager.reportApiEvent("getNtpTimeOffset", code);
        }
        return ntpTimeOffset;
    }

    @Override
    public int setLocalVideoWatermarkConfigs(NERtcVideoStreamType streamType, NERtcVideoWatermarkConfig watermarkConfig) {
        Trace.i("NERtcImpl", "setLocalVideoWatermarkConfigs , config: " + watermarkConfig);
        int code = 30005;
        if (mRtcEngine == null) {
            code = 30005;
        } else if (streamType == null || (watermarkConfig != null && !watermarkConfig.isValid())) {
            code = 30003;
        } else {
            // The stream type goes to the engine as its enum ordinal.
            int ret = mRtcEngine.setLocalVideoWatermarkConfigs(streamType.ordinal(),
                    makeRTCVideoWatermarkConfig(watermarkConfig));
            code = engineCodeToRtcCode(ret);
        }

        HashMap<String, Object> param = new HashMap<>();
        // -1 marks a missing stream type in the report.
        param.put("stream_type", streamType != null ? streamType.ordinal() : -1);
        param.put("config", watermarkConfig != null ? watermarkConfig.toJson() : "null");
        mPluginManager.reportApiEvent("setLocalVideoWatermarkConfigs", code, param);
        return code;
    }

    @Override
    public int muteLocalSubStreamAudio(boolean mute) {
        if (mainChannelIsNull("muteLocalSubStreamAudio")) {
            return 30005;
        }
        return mMainChannel.muteLocalSubStreamAudio(mute);
    }

    @Override
    public int setExternalSubStreamAudioSource(boolean enabled, int sampleRate, int channels) {
        Trace.i("NERtcImpl", "setExternalSubStreamAudioSource enable: " + enabled + " sampleRate:" + sampleRate + " channel:" + channels);
        int finalRet = 0;
        // Built before the checks so it can be compared with the last accepted setting.
        ExternalAudioSourceConfig paramConfig = new ExternalAudioSourceConfig(enabled, sampleRate, channels);
        if (mRtcEngine == null) {
            Trace.w("NERtcImpl", "setExternalSubStreamAudioSource  status error");
            finalRet = 30005;
        } else if (paramConfig.equals(externalSubAudioSourceConfig)) {
            Trace.w("NERtcImpl", "setExternalSubStreamAudioSource ，already set , enabled: " + enabled);
        } else {
            // The final 1 matches the value pushExternalSubStreamAudioFrame passes, tying this
            // setup to those frame pushes.
            int ret = mRtcEngine.setExternalAudioSource(enabled, sampleRate, channels, 1);
            finalRet = engineCodeToRtcCode(ret);
            // Cached only on success, so a failed attempt with the same values reaches the engine
            // again when retried.
            if (finalRet == 0) {
                externalSubAudioSourceConfig = paramConfig;
            }
        }

        {
            HashMap<String, Object> param = new HashMap<>();
            param.put("enable", enabled);
            param.put("channels", channels);
            param.put("sampleRate", sampleRate);
            mPluginManager.reportApiEvent("setExternalSubStreamAudioSource", finalRet, param);
        }
        return finalRet;
    }

    @Override
    public int pushExternalSubStreamAudioFrame(NERtcAudioExternalFrame frame) {
        // Uses the same trailing 1 as setExternalSubStreamAudioSource.
        return pushExternalAudioFrameInternal(frame, 1);
    }


    /**
     * 设置私有参数，用于业务定制修改某些参数
     */
    private void setConfigEngineParameters(boolean callFromUser) {
        if (mRtcParameters == null) {
            return;
        }
        Set<String> keySet = mRtcParameters.keys();
        if (keySet.isEmpty()) {
            return;
        }
        // myJson collects everything to report; engineParam collects only what the native engine
        // receives.
        final JSONObject myJson = new JSONObject();
        final JSONObject engineParam = new JSONObject();
        for (String key : keySet) {
            try {
                // Keys starting with engine. or lava. go both to the report and to the engine.
                if (key.startsWith("engine.") || key.startsWith("lava.")) {
                    myJson.put(key, mRtcParameters.getObject(key));
                    engineParam.put(key, mRtcParameters.getObject(key));
                } else if (key.startsWith("sdk.") && !key.equals("sdk.getChannelInfo.response")
                        && !key.equals("sdk.getChannelInfo.custom.data")
                        && !key.equals("sdk.disable.getChannelInfo")
                ) {
                    myJson.put(key, mRtcParameters.getObject(key));

                    // The bitrate is written to the audio config every time, but pushed to the
                    // engine only while in a channel.
                    if (key.equals("sdk.audio.codec.bitrate")) {
                        audioAPIEngineConfig.setAudioCodecBitrate(mRtcParameters.getInteger(key));
                        if (isInChannel()) {
                            mRtcEngine.updateAudioApiEngineConfig(audioAPIEngineConfig);
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }
        // The report is sent only for user-initiated calls, so internal reapplication does not
        // create duplicate events.
        if (myJson.length() > 0 && callFromUser) {
            mPluginManager.reportApiEvent("setPrivateParameter ", new ApiEvent("setPrivateParameter", 0, myJson));
        }
        // All engine-bound keys go to the engine in one JSON string, scoped to the current
        // GlobalRef channel id.
        if (engineParam.length() > 0 && mRtcEngine != null) {
            mRtcEngine.setPrivateParameter(engineParam.toString(), GlobalRef.channelId);
        }
    }

    /**
     * convert LavaEngine error code to RTC code
     */
    private int engineCodeToRtcCode(int errorCode) {
        int rtcCode;
        if (errorCode == 0) {
            rtcCode = 0;
        } else if (errorCode < 30000) {
            rtcCode = 30000 + Math.abs(errorCode);
        } else {
            rtcCode = errorCode;
        }
        return rtcCode;
    }

    private String ensureLogDirectory(String dir, String appKey) {
        // A given directory is normalized to an absolute path; if that throws, dir is cleared so
        // the fallback below applies.
        if (StringUtils.isNotEmpty(dir)) {
            try {
                File file = new File(dir);
                dir = file.getAbsolutePath();
            } catch (Exception e) {
                dir = null;
            }
        }

        if (StringUtils.isEmpty(dir)) {
            // An empty or failed path falls back to a log directory for this app key under the
            // application context.
            dir = FileUtil.ensureDirectoryByAppKey("log", GlobalRef.applicationContext, appKey, true);
        }
        return dir;
    }

    private String ensureHttpDnsDirectory(String appKey) {
        // Same per-app-key directory helper as the log fallback, using the httpdns subdirectory.
        return FileUtil.ensureDirectoryByAppKey("httpdns", GlobalRef.applicationContext, appKey, true);
    }

    private String ensureDumpDirectory(String appKey) {
        // Same per-app-key directory helper, using the dump subdirectory.
        return FileUtil.ensureDirectoryByAppKey("dump", GlobalRef.applicationContext, appKey, true);
    }

    /**
     * External files dir, falling back to the private app dir.
     */
    private String ensureVideoDumpDirectory() {
        File file = GlobalRef.applicationContext.getExternalFilesDir("");
        if (file == null) {
            file = GlobalRef.applicationContext.getDir("", Context.MODE_PRIVATE);
        }
        return file.getAbsolutePath();
    }

    /**
     * External files dir, falling back to the private app dir.
     */
    private String ensureStatsCacheDirectory() {
        File file = GlobalRef.applicationContext.getExternalFilesDir("");
        if (file == null) {
            file = GlobalRef.applicationContext.getDir("", Context.MODE_PRIVATE);
        }
        return file.getAbsolutePath();
    }

    private void createTrace(String path, int level) {
        // Failure is written to the Android log, not Trace, because Trace is created only on the
        // next lines; setup then goes on anyway.
        boolean resRet = FileUtil.createFilePath(null, path);
        if (!resRet) {
            Log.e("NERtcImpl", "Create log file failed ,  path is : " + path);
        }
        // The trace is created before the filter and file are set on it; the level is converted
        // from the engine's scale to the trace filter's scale.
        Trace.CreateTrace();
        Trace.setTraceFilter(Trace.LavaLevelToTraceLevel(level));
        Trace.setTraceFile(path, false);
    }


    private void disposeTrace() {
        // Counterpart of createTrace.
        Trace.ReturnTrace();
    }

    private void printNERTCInfo() {
        // Build details are logged at warn level, the engine revision at info level.
        NERtcVersion ver = NERtc.version();
        Trace.w("NERtcImpl", "nertc: {ver:" + ver.versionName
                + "." + ver.versionCode
                + ", rev:" + ver.buildRevision
                + ", branch:" + ver.buildBranch
                + ", date:" + ver.buildDate
                + ", host:" + ver.buildHost
                + ", type:" + ver.buildType
                + ", env:" + ver.serverEnv + "}");
        Trace.i("NERtcImpl", "submodules: {lava:" + ver.engineRevision + "}");
    }

    private void printParams() {
        if (mRtcParameters == null) {
            return;
        }
        Set<String> keySet = mRtcParameters.keys();
        if (keySet.isEmpty()) {
            return;
        }

        for (String key : keySet) {
            // Keys are uppercased in the log line only; the stored parameters keep their case.
            Trace.i("NERtcImpl", "set parameter: [" + key.toUpperCase() + ", " + mRtcParameters.getObject(key) + "]");
        }
    }

    private NERtcCallbackEx getCallbackEx() {
        // Returns null when the registered callback is only a plain NERtcCallback, so callers must
        // check before using extended events.
        return mCallback instanceof NERtcCallbackEx ? (NERtcCallbackEx) mCallback : null;
    }

    private void clearAudioMixingTask() {
        // The engine's mix tasks are removed only when an engine exists, but the local task
        // records below are cleared in every case.
        if (mRtcEngine != null) {
            mRtcEngine.removeMixTaskAll();
        }
        mAudioEffectTasks.clear();
        mAudioMixingTask = null;
        mAudioEarBackTask = null;
    }
}
