/*
 * Sets up the reporting, file-upload and crash-capture components for one channel, and routes that
 * channel's events into its own ReportManager. NOS upload and YXCatcher crash capture are set up
 * and released only by the main-channel instance, which also takes over the static queue of API
 * events recorded before any install. Events reported while reportManager is null, before install
 * or after unInstall, are buffered in pendingEvents and replayed at the end of install. Most other
 * methods forward to reportManager and fall back to local clocks or do nothing when it is null.
 * Cache storage is delegated to whatever EventCallback the caller sets.
 */
package com.netease.lava.nertc.plugin;

import android.content.Context;
import android.util.Log;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.reporter.api.ApiCounterEvent;
import com.netease.lava.nertc.reporter.api.ApiEvent;
import com.netease.lava.nertc.reporter.api.CallbackEvent;
import com.netease.lava.nertc.reporter.channel.AudioVideoBannedEvent;
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.reporter.channel.LogoutEvent;
import com.netease.lava.nertc.reporter.channel.MediaRelayStatus;
import com.netease.lava.nertc.reporter.channel.RaceRequestResultEvent;
import com.netease.lava.nertc.reporter.channel.ReLoginEvent;
import com.netease.lava.nertc.reporter.channel.SwitchChannelEvent;
import com.netease.lava.nertc.reporter.crash.CrashEvent;
import com.netease.lava.nertc.reporter.custom.UserCustomEvent;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.reporter.device.AudioErrorCodeEvent;
import com.netease.lava.nertc.reporter.device.DeviceStateEvent;
import com.netease.lava.nertc.reporter.device.DispatchProbeEvent;
import com.netease.lava.nertc.reporter.dump.AudioDumpEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.lbs.RequestLBSEvent;
import com.netease.lava.nertc.reporter.log.LogFileEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketDecodeEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketRecvEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketSentEvent;
import com.netease.lava.nertc.reporter.network.FirstRecvVideoFrameCompleteEvent;
import com.netease.lava.nertc.reporter.network.FirstVideoToRenderEvent;
import com.netease.lava.nertc.reporter.network.MediaInfoEvent;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.nertc.reporter.stats.AppStatusChange;
import com.netease.lava.nertc.reporter.stats.StatsChangeEvent;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.NERtcVersion;
import com.netease.yunxin.catcher.sdk.YXCatcher;
import com.netease.yunxin.catcher.sdk.YXCatcherComponent;
import com.netease.yunxin.nos.sdk.NosComponent;
import com.netease.yunxin.nos.sdk.NosFacade;
import com.netease.yunxin.nos.sdk.NosToken;
import com.netease.yunxin.nos.sdk.UploadCallback;
import com.netease.yunxin.report.extra.ReportEventData;
import com.netease.yunxin.report.sdk.ReportComponent;
import com.netease.yunxin.report.sdk.ReportManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.tracker.AbsEventTracker;
import com.netease.yunxin.report.sdk.tracker.CommonTracker;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class PluginManager {
    private static final String TAG = "PluginManager";

    /**
     * Decides whether this instance owns the process-wide NOS and crash-catcher setup, the crash
     * header updates and the draining of sPendingApiEvents.
     */
    private final boolean mIsMainChannel;
    private final String cname;
    /**
     * Passed to the report component as extra HTTP headers, only when non-null.
     */
    private HashMap<String, String> extraHeader;

    private ReportManager reportManager;

    /**
     * Events reported while reportManager is null; install replays them in insertion order and
     * then clears the list.
     */
    private final ArrayList<AbsEvent> pendingEvents = new ArrayList<>();
    /**
     * Static, so it is shared by every instance; it is filled by pendingApiEvent and emptied only
     * by a main-channel install or unInstall.
     */
    private static ArrayList<ApiEvent> sPendingApiEvents = new ArrayList<>();

    /**
     * Backs cacheCallback; while it is null, saved data is dropped and popData yields null.
     */
    private EventCallback eventCallback;

    public PluginManager(boolean isMainChannel, String cname) {
        this(isMainChannel, cname, null);
    }

    public PluginManager(boolean isMainChannel, String cname, HashMap<String, String> extraHeader) {
        this.mIsMainChannel = isMainChannel;
        this.cname = cname;
        this.extraHeader = extraHeader;
    }

    public void setEventCallback(EventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    /**
     * Builds and timestamps an ApiEvent with no instance needed; it waits in the static queue
     * until a main-channel install moves it into that instance's pendingEvents.
     */
    public static void pendingApiEvent(String api, int ret, HashMap<String, Object> param) {
        ApiEvent apiEvent = new ApiEvent(api, ret, param);
        apiEvent.markLocalTime();
        sPendingApiEvents.add(apiEvent);
    }

    /**
     * Registers the immediate trackers, then the main-channel crash catcher and static queue, then
     * the cycle trackers, and replays buffered events only after all of that. Calling it again
     * creates a fresh ReportManager under a new name.
     */
    public void install(Context context, final String appKey, String logDir, NERtcServerAddresses serverAddresses) {
        if (mIsMainChannel) {
            NosComponent.Builder nosBuilder = new NosComponent.Builder(context, appKey);
            nosBuilder.logCallback(sNosLogCallback);
            if (serverAddresses != null) {
                try {
                    if (serverAddresses.nosLbsServer != null) {
                        nosBuilder.lbsLink(serverAddresses.nosLbsServer);
                    }
                    if (serverAddresses.nosUploadSever != null) {
                        nosBuilder.uploadDefaultLink(serverAddresses.nosUploadSever);
                        // new URL throws on a malformed address, which jumps to the catch; the
                        // upload link stays set, but the verify host and token URL are skipped,
                        // and NOS is still built.
                        URL url = new URL(serverAddresses.nosUploadSever);
                        String host = url.getHost();
                        nosBuilder.uploadVerifyHost(host);
                    }

                    if (serverAddresses.nosTokenServer != null) {
                        nosBuilder.tokenURL(serverAddresses.nosTokenServer);
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "set serverAddresses failed: " + e.getMessage());
                }

            }

            NosFacade.setupOnce(nosBuilder.build(), false);
        }

        // "nrtc2" is the same tag used for NOS uploads and the YXCatcher setup, update and release
        // calls.
        ReportComponent.Builder builder = new ReportComponent.Builder(context, appKey, "nrtc2",
                GlobalRef.SDK_VERSION, DeviceUtils.getDeviceId(context));
        if (serverAddresses != null && serverAddresses.statisticsServer != null) {
            builder.server(serverAddresses.statisticsServer);
        }

        // 每个实例使用独立的 customType
        String name = cname + System.currentTimeMillis();
        // The event count threshold is set to the largest int, and dev mode is on only when both
        // SystemUtils checks return true.
        builder.logCallback(sReportLogCallback).cacheCallback(cacheCallback).eventThresholdCount(Integer.MAX_VALUE)
                .dev(SystemUtils.isAppDebug(context) && SystemUtils.isHostLava(context))
                .customType(name);

        if (extraHeader != null) {
            builder.httpExtraHeader(extraHeader);
        }


        reportManager = ReportManager.createInstance("nrtc2", name, builder.build());
        // Events whose classes are mapped here go to the immediate trackers; the classes in
        // cycleEventClassTrackerMap below go to the cycle trackers.
        HashMap<Class, AbsEventTracker> immediatelyEventClassTrackerMap = new HashMap<>();
        immediatelyEventClassTrackerMap.put(LoginEvent.class, new CommonTracker("login"));
        immediatelyEventClassTrackerMap.put(ReLoginEvent.class, new CommonTracker("relogin"));
        immediatelyEventClassTrackerMap.put(LogoutEvent.class, new CommonTracker("logout"));
        immediatelyEventClassTrackerMap.put(AudioDumpEvent.class, new CommonTracker("audioDump"));
        immediatelyEventClassTrackerMap.put(LogFileEvent.class, new CommonTracker("logFile"));
        immediatelyEventClassTrackerMap.put(CrashEvent.class, new CommonTracker("crash"));
        immediatelyEventClassTrackerMap.put(DispatchProbeEvent.class, new CommonTracker("serverProbeResult"));
        immediatelyEventClassTrackerMap.put(AudioVideoBannedEvent.class, new CommonTracker("audioVideoBanned"));
        immediatelyEventClassTrackerMap.put(SwitchChannelEvent.class, new CommonTracker("switchChannel"));
        immediatelyEventClassTrackerMap.put(AppStatusChange.class, new CommonTracker("appStatusChange"));
        reportManager.setupImmediatelyEventTrackers(immediatelyEventClassTrackerMap);

        HashMap<Class, AbsEventTracker> cycleEventClassTrackerMap = new HashMap<>();
        cycleEventClassTrackerMap.put(FirstPacketSentEvent.class, new CommonTracker("firstPacketSent"));
        cycleEventClassTrackerMap.put(FirstPacketRecvEvent.class, new CommonTracker("recvFirstPackage"));
        cycleEventClassTrackerMap.put(FirstPacketDecodeEvent.class, new CommonTracker("recvFirstFrame"));
        cycleEventClassTrackerMap.put(FunctionEvent.class, new CommonTracker("function"));
        cycleEventClassTrackerMap.put(NetworkChangeEvent.class, new CommonTracker("networkChange"));
        cycleEventClassTrackerMap.put(DeviceStateEvent.class, new CommonTracker("deviceAbnormal"));
        cycleEventClassTrackerMap.put(ApiEvent.class, new CommonTracker("apiEvent"));
        cycleEventClassTrackerMap.put(CallbackEvent.class, new CommonTracker("callbackEvent"));
        cycleEventClassTrackerMap.put(StatsChangeEvent.class, new CommonTracker("statsChange"));
        cycleEventClassTrackerMap.put(AudioDeviceEvent.class, new CommonTracker("audioDeviceEvent"));
        cycleEventClassTrackerMap.put(FirstRecvVideoFrameCompleteEvent.class, new CommonTracker("recvFirstCompleteFrame"));
        cycleEventClassTrackerMap.put(FirstVideoToRenderEvent.class, new CommonTracker("firstImageToRender"));
        cycleEventClassTrackerMap.put(ApiCounterEvent.class, new CommonTracker("apiCounter"));
        cycleEventClassTrackerMap.put(UserCustomEvent.class, new CommonTracker("userCustomEvent"));
        cycleEventClassTrackerMap.put(AudioErrorCodeEvent.class, new CommonTracker("audioErrorCode"));
        cycleEventClassTrackerMap.put(MediaRelayStatus.class, new CommonTracker("mediaRelayEvent"));
        cycleEventClassTrackerMap.put(RequestLBSEvent.class, new CommonTracker("requestLBS"));
        cycleEventClassTrackerMap.put(RaceRequestResultEvent.class, new CommonTracker("raceRequestResult"));
        cycleEventClassTrackerMap.put(MediaInfoEvent.class, new CommonTracker("mediaInfoMessage"));
        if (mIsMainChannel) {
            ArrayList<String> crashTags = new ArrayList<>();
            crashTags.add("com.netease.lava.nertc");
            HashMap<String, String> header = new HashMap<>();
            final NERtcVersion versionInfo = NERtc.version();
            // Build branch, host, revision and version name from NERtc.version() are written into
            // every crash log header.
            header.put("buildBranch", versionInfo.buildBranch);
            header.put("buildHost", versionInfo.buildHost);
            header.put("buildRevision", versionInfo.buildRevision);
            header.put("sdkVersion", versionInfo.versionName);
            YXCatcherComponent component = new YXCatcherComponent.Builder(context,
                    "nrtc2", crashTags, sCrashCallback)
                    .crashLogHeader(header)
                    .logDir(logDir)
                    .build();
            YXCatcher.setup("nrtc2", component);
            // The static queue is copied into this instance's queue and cleared, so a later
            // main-channel install does not replay the same events.
            pendingEvents.addAll(sPendingApiEvents);
            sPendingApiEvents.clear();
        }

        reportManager.setupCycleEventTrackers(cycleEventClassTrackerMap);

        // The trackers are registered first, so each replayed event is added to a fully configured
        // manager; reportEvent marks local time again during replay.
        for (AbsEvent absEvent : pendingEvents) {
            reportEvent(absEvent);
        }
        pendingEvents.clear();
    }

    /**
     * Passes a single path, the tag, the token and the callback to NosFacade.uploadSync under
     * "nrtc2" and the SDK version.
     */
    public void uploadFileSync(String filePath, Object tag, NosToken nosToken, UploadCallback callback) {
        NosFacade.uploadSync("nrtc2", GlobalRef.SDK_VERSION, filePath, tag, nosToken, callback);
    }

    /**
     * Same as the single-file overload, but with a list of paths.
     */
    public void uploadFileSync(ArrayList<String> filePaths, Object tag, NosToken nosToken, UploadCallback callback) {
        NosFacade.uploadSync("nrtc2", GlobalRef.SDK_VERSION, filePaths, tag, nosToken, callback);
    }

    /**
     * The crash header gets cid and uid only on the main channel and only when both are positive;
     * with cid 0, for example, the header is left unchanged, but configBaseInfo(0, uid) still runs
     * if the manager exists.
     */
    public void configReportInfo(String sessionId, long cid, long uid) {
        if (mIsMainChannel && cid > 0 && uid > 0) {
            HashMap<String, String> extraHeader = new HashMap<>();
            extraHeader.put("cid", String.valueOf(cid));
            extraHeader.put("uid", String.valueOf(uid));
            YXCatcher.updateCrashLogHeader("nrtc2", extraHeader);
        }

        if (reportManager == null) return;
        reportManager.setSessionId(sessionId);
        reportManager.configBaseInfo(cid, uid);
    }

    public void setServerStartTime(long serverMillisecond) {
        if (reportManager == null) return;
        reportManager.setServerStartTime(serverMillisecond);
    }

    /**
     * Falls back to wall-clock milliseconds when not installed.
     */
    public long getEventTimestamp() {
        if (reportManager == null) return System.currentTimeMillis();
        return reportManager.getEventTimestamp();
    }

    /**
     * Falls back to System.nanoTime, which is a monotonic clock, not wall time.
     */
    public long getEventTimestampNS() {
        if (reportManager == null) return System.nanoTime();
        return reportManager.getEventTimestampNS();
    }

    /**
     * Reports zero offset when there is no manager.
     */
    public long getEventDiffTimeMS() {
        if (reportManager == null) return 0L;
        return reportManager.getDiffTimeMS();
    }

    /**
     * Returns addEvent's result, or 0 when the event is queued; reportApiEvent treats a negative
     * result as the event being rejected for volume.
     */
    public long reportEvent(AbsEvent event) {
        event.markLocalTime();
        if (reportManager == null) {
            pendingEvents.add(event);
            return 0;
        }
        return reportManager.addEvent(event);
    }

    public void reportApiEvent(String tag, int ret, HashMap<String, Object> param) {
        reportApiEvent(tag, new ApiEvent(tag, ret, param));
    }

    public void reportApiEvent(String tag, int ret) {
        reportApiEvent(tag, ret, null);
    }

    public void reportApiEvent(String tag, ApiEvent apiEvent) {
        // These five APIs have frequency limiting turned off, so each of their calls is passed on.
        if ("subscribeRemoteAudioStream".equals(tag)
                || "subscribeRemoteVideoStream".equals(tag)
                || "muteLocalAudioStream".equals(tag)
                || "muteLocalVideoStream".equals(tag)
                || "subscribeRemoteSubStreamVideo".equals(tag)) {
            apiEvent.setDisableFrequency(true);
        }
        long reportRet = reportEvent(apiEvent);
        if (reportRet < 0) {
            Trace.w(TAG, "reportApiEvent too many , tag : " + tag);
        }
    }

    public void refreshEvent() {
        if (reportManager == null) return;
        reportManager.refresh();
    }

    public void enableReportFailedEvent(boolean enable) {
        if (reportManager == null) {
            return;
        }
        reportManager.enableReportFailedEvent(enable);
    }

    /**
     * The static queue is cleared only by the main channel; afterwards reportEvent buffers again
     * until the next install.
     */
    public void unInstall() {
        if (mIsMainChannel) {
            YXCatcher.release("nrtc2");
            sPendingApiEvents.clear();
        }
        pendingEvents.clear();
        if (reportManager == null) return;
        reportManager.release();
        reportManager = null;
    }

    /**
     * Maps Android log priorities onto Trace; VERBOSE, DEBUG, ASSERT or any other value is logged
     * at debug level.
     */
    private static void localLog(int priority, String tag, String msg) {
        switch (priority) {
            case Log.ERROR:
                Trace.e(tag, msg);
                break;
            case Log.WARN:
                Trace.w(tag, msg);
                break;
            case Log.INFO:
                Trace.i(tag, msg);
                break;
            default:
                Trace.d(tag, msg);
                break;
        }
    }

    // ==================================================================================================
    //                                  log callback
    // ==================================================================================================

    private final NosComponent.LogCallback sNosLogCallback = PluginManager::localLog;
    /**
     * Both component log callbacks route through localLog.
     */
    private final ReportComponent.LogCallback sReportLogCallback = PluginManager::localLog;


    /**
     * 上报数据缓存回调类
     */
    private ReportComponent.CacheCallback cacheCallback = new ReportComponent.CacheCallback() {
        // Forwards each event id and time to eventCallback, or drops it if none is set.
        @Override
        public void saveData(String s, long l) {
            if (eventCallback != null) {
                eventCallback.saveData(s, l);
            }
        }

        // Returns null when no eventCallback is set.
        @Override
        public ReportEventData popData() {
            if (eventCallback == null) {
                return null;
            }
            return eventCallback.popData();
        }
    };


    /**
     * Every crash, whether or not isOldCrash is set, becomes a CrashEvent passed to reportEvent,
     * which buffers it if the manager is not yet installed.
     */
    private final YXCatcherComponent.CrashCallback sCrashCallback = new YXCatcherComponent.CrashCallback() {
        @Override
        public void onCrash(String md5, File crashLogFile, String sdkLogDir, long crashTime,
                            HashMap<String, String> extraHeader, boolean isOldCrash) {
            reportEvent(new CrashEvent(md5, crashLogFile, sdkLogDir, crashTime, extraHeader));
        }
    };
}
