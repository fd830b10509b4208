/*
 * Connects one RTC channel to telemetry. install builds a report manager and maps each event class
 * to its report type name. On the main channel, install also sets up file upload and crash
 * catching. Events reported before install, or after unInstall, wait in an instance queue and are
 * replayed at the end of install. API events raised through the static entry point wait in a
 * shared list that only a main-channel install drains. Until install runs, the timestamp getters
 * return local fallbacks.
 */
package com.netease.lava.nertc.plugin;

import android.content.Context;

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
     * Shared by all instances and filled through pendingApiEvent; only a main-channel install
     * moves it into that instance's queue, and only a main-channel unInstall clears it.
     */
    private static ArrayList<ApiEvent> sPendingApiEvents = new ArrayList<>();
    private final NosComponent.LogCallback sNosLogCallback = PluginManager::localLog;
    private final ReportComponent.LogCallback sReportLogCallback = PluginManager::localLog;
    /**
     * Fixed at construction. Only a main-channel instance sets up the upload facade, the crash
     * catcher and crash header updates, and owns the shared pending list.
     */
    private final boolean mIsMainChannel;
    private final String cname;
    /**
     * Null before install and again after unInstall. Every method that uses it checks for null
     * first.
     */
    private ReportManager reportManager;
    /**
     * Holds events reported while reportManager is null. install replays and clears it; unInstall
     * discards it.
     */
    private final ArrayList<AbsEvent> pendingEvents = new ArrayList<>();
    /**
     * May be null, as the two-argument constructor passes; install only adds it to the report
     * builder when set.
     */
    private HashMap<String, String> extraHeader;


    public PluginManager(boolean isMainChannel, String cname) {
        this(isMainChannel, cname, null);
    }

    public PluginManager(boolean isMainChannel, String cname, HashMap<String, String> header) {
        this.mIsMainChannel = isMainChannel;
        this.cname = cname;
        this.extraHeader = header;
    }

    /**
     * Lets API calls be recorded with no instance at hand. The event gets its local time stamped
     * now, so its timestamp reflects when the call happened, not when it is replayed.
     */
    public static void pendingApiEvent(String name, int code, HashMap<String, Object> data) {
        ApiEvent event = new ApiEvent(name, code, data);
        event.markLocalTime();
        sPendingApiEvents.add(event);
    }

    /**
     * Turns each crash the catcher reports into a CrashEvent sent through reportEvent, so a crash
     * arriving while reportManager is null is queued like any other event.
     */
    private final YXCatcherComponent.CrashCallback sCrashCallback = new YXCatcherComponent.CrashCallback() {
        @Override
        public void onCrash(String logMd5, File txtFile, String logDir, long timeMillis, HashMap<String, String> header, boolean isNew) {
            PluginManager.this.reportEvent(new CrashEvent(logMd5, txtFile, logDir, timeMillis, header));
        }
    };

    /**
     * Upload setup happens only on the main channel, and happens before the report manager is
     * built. Crash catching and draining the shared pending list also happen only on the main
     * channel.
     */
    public void install(Context context, String appKey, String logDir, NERtcServerAddresses addresses) {
        if (mIsMainChannel) {
            NosComponent.Builder builder = new NosComponent.Builder(context, appKey);
            builder.logCallback(sNosLogCallback);
            if (addresses != null) {
                // All three optional addresses share one try. If the upload link cannot be parsed
                // as a URL, the link itself is already set, but the verify host and the token
                // server are skipped and only an error is logged.
                try {
                    if (addresses.nosLbsServer != null) {
                        builder.lbsLink(addresses.nosLbsServer);
                    }
                    if (addresses.nosUploadSever != null) {
                        builder.uploadDefaultLink(addresses.nosUploadSever);
                        URL defaultLinkUrl = new URL(addresses.nosUploadSever);
                        String uploadDefaultLinkHost = defaultLinkUrl.getHost();
                        // Uses only the host part of the upload link for verification, not its
                        // path.
                        builder.uploadVerifyHost(uploadDefaultLinkHost);
                    }
                    if (addresses.nosTokenServer != null) {
                        builder.tokenURL(addresses.nosTokenServer);
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "set serverAddresses failed: " + e.getMessage());
                }
            }
            NosFacade.setupOnce(builder.build(), false);
        }

        ReportComponent.Builder eventBuilder = new ReportComponent.Builder(context, appKey, "nrtc2", GlobalRef.SDK_VERSION, DeviceUtils.getDeviceId(context));
        if (addresses != null) {
            if (addresses.statisticsServer != null) {
                eventBuilder.server(addresses.statisticsServer);
            }
        }

        // 业务追加上报字段添加
        final String name = cname + System.currentTimeMillis();
        eventBuilder.logCallback(sReportLogCallback)
                .eventThresholdCount(Integer.MAX_VALUE)
                .dev(SystemUtils.isAppDebug(context) && SystemUtils.isHostLava(context))
                .customType(name);

        if (extraHeader != null) {
            eventBuilder.httpExtraHeader(extraHeader);
        }
        reportManager = ReportManager.createInstance("nrtc2", name, eventBuilder.build());

        // Event classes in this map are registered through the immediate-tracker setup. Each
        // tracker is tagged with the type name sent to the server.
        HashMap<Class, AbsEventTracker> immediateMaps = new HashMap<>();

        immediateMaps.put(LoginEvent.class, new CommonTracker("login"));
        immediateMaps.put(ReLoginEvent.class, new CommonTracker("relogin"));
        immediateMaps.put(LogoutEvent.class, new CommonTracker("logout"));
        immediateMaps.put(AudioDumpEvent.class, new CommonTracker("audioDump"));
        immediateMaps.put(LogFileEvent.class, new CommonTracker("logFile"));
        immediateMaps.put(CrashEvent.class, new CommonTracker("crash"));
        immediateMaps.put(DispatchProbeEvent.class, new CommonTracker("serverProbeResult"));
        immediateMaps.put(AudioVideoBannedEvent.class, new CommonTracker("audioVideoBanned"));
        immediateMaps.put(SwitchChannelEvent.class, new CommonTracker("switchChannel"));
        immediateMaps.put(AppStatusChange.class, new CommonTracker("appStatusChange"));
        reportManager.setupImmediatelyEventTrackers(immediateMaps);

        // Event classes in this map are registered through the cycle-tracker setup. This includes
        // ApiEvent, the type of every event in the shared pending list.
        HashMap<Class, AbsEventTracker> cycleMaps = new HashMap<>();
        cycleMaps.put(FirstPacketSentEvent.class, new CommonTracker("firstPacketSent"));
        cycleMaps.put(FirstPacketRecvEvent.class, new CommonTracker("recvFirstPackage"));
        cycleMaps.put(FirstPacketDecodeEvent.class, new CommonTracker("recvFirstFrame"));
        cycleMaps.put(FunctionEvent.class, new CommonTracker("function"));
        cycleMaps.put(NetworkChangeEvent.class, new CommonTracker("networkChange"));
        cycleMaps.put(DeviceStateEvent.class, new CommonTracker("deviceAbnormal"));
        cycleMaps.put(ApiEvent.class, new CommonTracker("apiEvent"));
        cycleMaps.put(CallbackEvent.class, new CommonTracker("callbackEvent"));
        cycleMaps.put(StatsChangeEvent.class, new CommonTracker("statsChange"));
        cycleMaps.put(AudioDeviceEvent.class, new CommonTracker("audioDeviceEvent"));
        cycleMaps.put(FirstRecvVideoFrameCompleteEvent.class, new CommonTracker("recvFirstCompleteFrame"));
        cycleMaps.put(FirstVideoToRenderEvent.class, new CommonTracker("firstImageToRender"));
        cycleMaps.put(ApiCounterEvent.class, new CommonTracker("apiCounter"));
        cycleMaps.put(UserCustomEvent.class, new CommonTracker("userCustomEvent"));
        cycleMaps.put(AudioErrorCodeEvent.class, new CommonTracker("audioErrorCode"));
        cycleMaps.put(MediaRelayStatus.class, new CommonTracker("mediaRelayEvent"));
        cycleMaps.put(RequestLBSEvent.class, new CommonTracker("requestLBS"));
        cycleMaps.put(RaceRequestResultEvent.class, new CommonTracker("raceRequestResult"));
        cycleMaps.put(MediaInfoEvent.class, new CommonTracker("mediaInfoMessage"));

        if (mIsMainChannel) {
            ArrayList<String> filters = new ArrayList<>();
            filters.add("com.netease.lava.nertc");
            HashMap<String, String> header = new HashMap<>();
            NERtcVersion version = NERtc.version();
            header.put("buildBranch", version.buildBranch);
            header.put("buildHost", version.buildHost);
            header.put("buildRevision", version.buildRevision);

            YXCatcherComponent catcherComponent = new YXCatcherComponent
                    .Builder(context, "nrtc2", filters, sCrashCallback)
                    .crashLogHeader(header)
                    .logDir(logDir)
                    .build();
            YXCatcher.setup("nrtc2", catcherComponent);
            // The shared API events join the instance queue so they are replayed together with
            // events queued by reportEvent.
            pendingEvents.addAll(sPendingApiEvents);
            sPendingApiEvents.clear();
        }

        // Cycle trackers are registered before the queue is replayed, so queued ApiEvents and
        // other cycle events already have a tracker when they reach addEvent.
        reportManager.setupCycleEventTrackers(cycleMaps);

        // reportManager is non-null here, so each replayed event goes to addEvent and is not
        // appended back to the list being iterated. reportEvent stamps each event's local time
        // again on the way.
        for (AbsEvent event : pendingEvents) {
            reportEvent(event);
        }
        pendingEvents.clear();
    }

    public void uploadFileSync(String path, Object key, NosToken token, UploadCallback uploadCallback) {
        NosFacade.uploadSync("nrtc2", GlobalRef.SDK_VERSION, path, key, token, uploadCallback);
    }

    public void uploadFileSync(ArrayList<String> filePaths, Object key, NosToken token, UploadCallback uploadCallback) {
        NosFacade.uploadSync("nrtc2", GlobalRef.SDK_VERSION, filePaths, key, token, uploadCallback);
    }

    /**
     * Crash-log headers are updated only on the main channel, and only when both cid and uid are
     * positive. The session and base info are applied whenever a manager exists. Before install,
     * these values are dropped, not queued.
     */
    public void configReportInfo(final String sessionID, final long cid, final long uid) {
        if (mIsMainChannel && cid > 0 && uid > 0) {
            HashMap<String, String> header = new HashMap<>();
            header.put("cid", String.valueOf(cid));
            header.put("uid", String.valueOf(uid));
            YXCatcher.updateCrashLogHeader("nrtc2", header);
        }

        if (reportManager == null) {
            return;
        }
        reportManager.setSessionId(sessionID);
        reportManager.configBaseInfo(cid, uid);
    }

    public void setServerStartTime(long timestamp) {
        if (reportManager == null) {
            return;
        }
        reportManager.setServerStartTime(timestamp);
    }

    /**
     * Before install, falls back to the local wall clock in milliseconds.
     */
    public long getEventTimestamp() {
        if (reportManager == null) {
            return System.currentTimeMillis();
        }
        return reportManager.getEventTimestamp();
    }

    /**
     * The fallback is System.nanoTime, which measures elapsed time and is not tied to wall-clock
     * time.
     */
    public long getEventTimestampNS() {
        if (reportManager == null) {
            return System.nanoTime();
        }
        return reportManager.getEventTimestampNS();
    }

    /**
     * With no manager there is no offset to report, so the result is 0.
     */
    public long getEventDiffTimeMS() {
        if (reportManager == null) {
            return 0;
        }
        return reportManager.getDiffTimeMS();
    }

    /**
     * Stamps local time before either branch, so queued events keep the time they were reported.
     * Returns 0 when the event is queued; otherwise returns whatever addEvent returns.
     */
    public long reportEvent(AbsEvent event) {
        event.markLocalTime();
        if (reportManager == null) {
            pendingEvents.add(event);
            return 0;
        }

        return reportManager.addEvent(event);
    }

    public void reportApiEvent(String methodName, int ret, HashMap<String, Object> data) {
        reportApiEvent(methodName, new ApiEvent(methodName, ret, data));
    }

    public void reportApiEvent(String methodName, int ret) {
        reportApiEvent(methodName, ret, null);
    }

    /**
     * These five method names get setDisableFrequency(true) before reporting. Every other name is
     * reported with the event as given.
     */
    public void reportApiEvent(String methodName, ApiEvent event) {
        if ("subscribeRemoteAudioStream".equals(methodName)
                || "subscribeRemoteVideoStream".equals(methodName)
                || "muteLocalAudioStream".equals(methodName)
                || "muteLocalVideoStream".equals(methodName)
                || "subscribeRemoteSubStreamVideo".equals(methodName)) {
            event.setDisableFrequency(true);
        }
        long result = reportEvent(event);
        // A negative result from reportEvent can only come from addEvent, since queuing returns 0.
        // Such a result is logged as a warning naming the method.
        if (result < 0) {
            Trace.w(TAG, "reportApiEvent too many , tag : " + methodName);
        }
    }

    public void refreshEvent() {
        if (reportManager == null) {
            return;
        }
        reportManager.refresh();
    }

    /**
     * Events queued but not yet replayed are discarded. Once the manager is set to null, later
     * reportEvent calls queue again until the next install.
     */
    public void unInstall() {
        if (mIsMainChannel) {
            YXCatcher.release("nrtc2");
            sPendingApiEvents.clear();
        }
        pendingEvents.clear();
        if (reportManager == null) {
            return;
        }
        reportManager.release();
        reportManager = null;
    }

    /**
     * Shared by the upload and report log callbacks. Level 4 maps to info, 5 to warn and 6 to
     * error; any other level is logged as debug.
     */
    private static void localLog(int level, String tag, String content) {
        switch (level) {
            case 4:
                Trace.i(tag, content);
                break;
            case 5:
                Trace.w(tag, content);
                break;
            case 6:
                Trace.e(tag, content);
                break;
            default:
                Trace.d(tag, content);
        }
    }
}
