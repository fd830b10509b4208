/*
 * Wires up the SDK's reporting plumbing: install sets up file upload, creates a ReportManager with
 * trackers keyed by event class, replays events queued before it existed, then registers crash
 * catching. All state is static, so the class acts as one shared instance for the process. Event
 * classes report through reportEvent, which queues events in sPendingEvents while no manager
 * exists and forwards them to it otherwise. The timestamp getters and config setters fall back to
 * local time or do nothing until install has run, and unInstall returns everything to that
 * pre-install state.
 */
package com.netease.lava.nertc.plugin;

import android.content.Context;
import android.util.Log;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.reporter.api.ApiEvent;
import com.netease.lava.nertc.reporter.api.CallbackEvent;
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.reporter.channel.LogoutEvent;
import com.netease.lava.nertc.reporter.channel.ReLoginEvent;
import com.netease.lava.nertc.reporter.crash.CrashEvent;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.reporter.device.DeviceStateEvent;
import com.netease.lava.nertc.reporter.dump.AudioDumpEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.log.LogFileEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketDecodeEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketRecvEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketSentEvent;
import com.netease.lava.nertc.reporter.network.FirstRecvVideoFrameCompleteEvent;
import com.netease.lava.nertc.reporter.network.FirstVideoToRenderEvent;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.nertc.reporter.stats.StatsChangeEvent;
import com.netease.lava.nertc.sdk.NERtc;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PluginManager {

    /**
     * Null before install and again after unInstall; every method that uses it checks for null and
     * chooses between the manager and a local fallback.
     */
    private static ReportManager sReportManager;
    /**
     * Holds events reported while sReportManager is null; they carry the local timestamps set in
     * reportEvent and are flushed once in install.
     */
    private static ArrayList<AbsEvent> sPendingEvents = new ArrayList<>();

    private static NosComponent.LogCallback sNosLogCallback = PluginManager::localLog;

    /**
     * Turns the catcher's crash notifications into CrashEvent reports; crashes found from earlier
     * runs arrive as lists, a new crash as one md5 and one file.
     */
    private static YXCatcherComponent.CrashHandler sCrashHandler = new YXCatcherComponent.CrashHandler() {
        @Override
        public void onOldCrash(List<String> md5List, List<File> crashLogFiles, String sdkLogDir) {
            PluginManager.reportEvent(new CrashEvent(md5List, crashLogFiles, sdkLogDir));
        }

        @Override
        public void onCrash(String md5, File crashLogFile, String sdkLogDir) {
            PluginManager.reportEvent(new CrashEvent(md5, crashLogFile, sdkLogDir));
        }
    };

    private static ReportComponent.LogCallback sReportLogCallback = PluginManager::localLog;

    /**
     * Order matters: the report manager must exist before the pending events are replayed and
     * before the crash catcher is set up, so that CrashEvents from the handler reach addEvent
     * directly instead of the pending list.
     */
    public static void install(Context appContext, String appKey, String logDir) {
        // setup nos
        NosComponent.Builder nosComponentBuilder = new NosComponent.Builder(appContext, appKey);
        nosComponentBuilder.logCallback(sNosLogCallback);

        NosFacade.setupOnce(nosComponentBuilder.build(), false);

        // setup report component
        ReportComponent.Builder builder = new ReportComponent.Builder(appContext, appKey, "nrtc2",
                "3.9.103", DeviceUtils.getDeviceId(appContext));
        builder.logCallback(sReportLogCallback);
        builder.eventThresholdCount(Integer.MAX_VALUE);

        // Dev mode needs both SystemUtils checks to pass; if either is false the builder gets
        // false.
        boolean isDev = SystemUtils.isAppDebug(appContext) && SystemUtils.isHostLava(appContext);
        builder.dev(isDev);

        sReportManager = ReportManager.createInstance("nrtc2", builder.build());
        // Events of these classes go to immediate trackers, each tagged with the name the report
        // uses; LoginEvent and LogoutEvent return ImmediatelyEventReporter from reportClass to
        // match.
        HashMap<Class, AbsEventTracker> immediatelyEventClassTrackerMap = new HashMap<>();
        immediatelyEventClassTrackerMap.put(LoginEvent.class, new CommonTracker("login"));
        immediatelyEventClassTrackerMap.put(ReLoginEvent.class, new CommonTracker("relogin"));
        immediatelyEventClassTrackerMap.put(LogoutEvent.class, new CommonTracker("logout"));
        immediatelyEventClassTrackerMap.put(AudioDumpEvent.class, new CommonTracker("audioDump"));
        immediatelyEventClassTrackerMap.put(LogFileEvent.class, new CommonTracker("logFile"));
        immediatelyEventClassTrackerMap.put(CrashEvent.class, new CommonTracker("crash"));
        sReportManager.setupImmediatelyEventTrackers(immediatelyEventClassTrackerMap);

        // Events of these classes are handed to the cycle trackers instead of the immediate ones.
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

        sReportManager.setupCycleEventTrackers(cycleEventClassTrackerMap);

        // 刚初始化出的event全部发送
        for (AbsEvent absEvent : sPendingEvents) {
            // sReportManager is already assigned, so this call forwards to addEvent rather than
            // appending to the list being iterated, which would throw a
            // ConcurrentModificationException.
            PluginManager.reportEvent(absEvent);
        }
        // Clearing after the loop keeps a later install from replaying the same events a second
        // time.
        sPendingEvents.clear();

        // setup catcher component
        ArrayList<String> crashTags = new ArrayList<>();
        crashTags.add("com.netease.lava.nertc");
        HashMap<String, String> header = new HashMap<>();
        // Each crash log header carries the NERtc build branch, host and revision.
        NERtcVersion nertcVersion = NERtc.version();
        header.put("buildBranch", nertcVersion.buildBranch);
        header.put("buildHost", nertcVersion.buildHost);
        header.put("buildRevision", nertcVersion.buildRevision);
        YXCatcherComponent catcherComponent = new YXCatcherComponent.Builder(appContext, "nrtc2", crashTags, sCrashHandler)
                .crashLogHeader(header)
                .logDir(logDir)
                .build();
        YXCatcher.setup("nrtc2", catcherComponent);
    }

    /**
     * Passes the fixed app tag and version, one local path and the caller's token and callback
     * straight to NosFacade; the overload below does the same for a list of paths.
     */
    public static void uploadFileSync(String localFilePath, Object extra, NosToken nosToken,
                                      UploadCallback callback) {
        NosFacade.uploadSync("nrtc2", "3.9.103", localFilePath, extra, nosToken, callback);
    }

    public static void uploadFileSync(ArrayList<String> list, Object extra, NosToken nosToken,
                                      UploadCallback callback) {
        NosFacade.uploadSync("nrtc2", "3.9.103", list, extra, nosToken, callback);
    }

    /**
     * Does nothing before install; otherwise sets the session id and the cid and uid base info on
     * the manager.
     */
    public static void configReportInfo(String sessionId, long cid, long uid) {
        if (sReportManager == null) return;
        sReportManager.setSessionId(sessionId);
        sReportManager.configBaseInfo(cid, uid);
    }

    /**
     * Clears the session by writing a null session id and -1 for both cid and uid.
     */
    public static void leaveRoomDone() {
        PluginManager.configReportInfo(null, -1, -1);
    }

    public static void setServerStartTime(long serverMillisecond) {
        if (sReportManager == null) return;
        sReportManager.setServerStartTime(serverMillisecond);
    }

    /**
     * Before install this returns local wall-clock milliseconds instead of the manager's
     * timestamp.
     */
    public static long getEventTimestamp() {
        if (sReportManager == null) return System.currentTimeMillis();
        return sReportManager.getEventTimestamp();
    }

    /**
     * The fallback System.nanoTime has an arbitrary origin, so values from before install are only
     * good for measuring intervals, not as points in time.
     */
    public static long getEventTimestampNS() {
        if (sReportManager == null) {
            return System.nanoTime();
        }
        return sReportManager.getEventTimestampNS();
    }

    /**
     * Returns 0 before install; afterwards the manager's difference in milliseconds.
     */
    public static long getEventDiffTimeMS() {
        if (sReportManager == null) {
            return 0;
        }
        return sReportManager.getDiffTimeMS();
    }

    /**
     * Returns 0 for a queued event, otherwise whatever addEvent returns.
     */
    public static long reportEvent(AbsEvent absEvent) {
        if (sReportManager == null) {
            // not installed yet: stamp with local time and keep until install()
            absEvent.setTime(System.currentTimeMillis());
            absEvent.setTimeNS(System.nanoTime());
            sPendingEvents.add(absEvent);
            return 0;
        }
        return sReportManager.addEvent(absEvent);
    }

    /**
     * The catcher is released even if install never ran; afterwards sReportManager is null again,
     * so later reportEvent calls queue events until the next install.
     */
    public static void unInstall() {
        YXCatcher.release("nrtc2");
        sPendingEvents.clear();
        if (sReportManager == null) {
            return;
        }

        sReportManager.release();
        sReportManager = null;
    }

    /**
     * Maps android.util.Log levels to Trace: INFO, WARN and ERROR map one to one, and any other
     * level, for example Log.VERBOSE or Log.ASSERT (7), is logged with Trace.d.
     */
    private static void localLog(int level, String tag, String content) {
        switch (level) {
            case Log.INFO:
                Trace.i(tag, content);
                break;
            case Log.WARN:
                Trace.w(tag, content);
                break;
            case Log.ERROR:
                Trace.e(tag, content);
                break;
            default:
                Trace.d(tag, content);
        }
    }
}
