/*
 * Wires the SDK's event reporting, file upload and crash capture into static library facades, all
 * under the name "nrtc2". install configures upload from optional server addresses and creates the
 * report manager. It then registers two tracker maps, one for events sent immediately and one for
 * events sent on a cycle, drains events queued before install, and starts crash capture. The
 * shared state is sReportManager: while it is null, reportEvent queues events in sPendingEvents
 * and the timestamp getters fall back to system clocks. unInstall releases everything and returns
 * to that queuing state.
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
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.reporter.channel.LogoutEvent;
import com.netease.lava.nertc.reporter.channel.MediaRelayStatus;
import com.netease.lava.nertc.reporter.channel.ReLoginEvent;
import com.netease.lava.nertc.reporter.channel.SwitchChannelEvent;
import com.netease.lava.nertc.reporter.crash.CrashEvent;
import com.netease.lava.nertc.reporter.custom.UserCustomEvent;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.reporter.device.AudioErrorCodeEvent;
import com.netease.lava.nertc.reporter.device.DeviceStateEvent;
import com.netease.lava.nertc.reporter.dump.AudioDumpEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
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

/**
 * 管理访问网络上报，上传，统计模块，和崩溃捕获
 */
public class PluginManager {
    private static final String TAG = "PluginManager";
    private static ReportManager sReportManager;
    /**
     * Both log callbacks route the upload and report libraries' own log lines through localLog, so
     * they land in the SDK's Trace output.
     */
    private static NosComponent.LogCallback sNosLogCallback = PluginManager::localLog;
    private static ReportComponent.LogCallback sReportLogCallback = PluginManager::localLog;
    /**
     * Filled by reportEvent only while sReportManager is null, drained by install and emptied by
     * unInstall, which drops any events still queued.
     */
    private static ArrayList<AbsEvent> sPendingEvents = new ArrayList<>();
    /**
     * Turns each captured crash into a CrashEvent and sends it through reportEvent, so it is
     * queued if the report manager does not exist at that moment.
     */
    private static YXCatcherComponent.CrashCallback sCrashCallback = new YXCatcherComponent.CrashCallback() {
        @Override
        public void onCrash(String md5, File crashLogFile, String sdkLogDir, long crashTime, HashMap<String, String> extraHeader,
                            boolean isOldCrash) {
            reportEvent(new CrashEvent(md5, crashLogFile, sdkLogDir, crashTime, extraHeader));
        }
    };

    /**
     * Call order inside matters: trackers must be registered before pending events are replayed,
     * and crash capture is set up last.
     */
    public static void install(Context context, String appkey, String logDir, NERtcServerAddresses addresses) {
        NosComponent.Builder nosBuilder = new NosComponent.Builder(context, appkey);
        nosBuilder.logCallback(sNosLogCallback);
        // Each address field is optional; a null addresses object or null field leaves the
        // builder's own setting in place.
        if (addresses != null) {
            try {
                if (addresses.nosLbsServer != null) {
                    nosBuilder.lbsLink(addresses.nosLbsServer);
                }
                if (addresses.nosUploadSever != null) {
                    nosBuilder.uploadDefaultLink(addresses.nosUploadSever);
                    // Only the host part of the upload URL is passed as the verify host, so
                    // scheme, port and path are dropped. A malformed URL throws here, and the
                    // catch then skips the token URL setting below while the builder still builds
                    // with what was already set.
                    URL url = new URL(addresses.nosUploadSever);
                    String host = url.getHost();
                    nosBuilder.uploadVerifyHost(host);
                }
                if(addresses.nosTokenServer != null){
                    nosBuilder.tokenURL(addresses.nosTokenServer);
                }
            } catch (Exception e) {
                Trace.e(TAG, "set serverAddresses failed: " + e.getMessage());
            }
        }
        NosFacade.setupOnce(nosBuilder.build(), false);

        ReportComponent.Builder builder = new ReportComponent.Builder(context, appkey, "nrtc2",
                GlobalRef.SDK_VERSION,
                DeviceUtils.getDeviceId(context));
        if(addresses != null){
            if(addresses.statisticsServer != null){
                builder.server(addresses.statisticsServer);
            }
        }
        builder.logCallback(sReportLogCallback)
                .eventThresholdCount(Integer.MAX_VALUE)// 不采用阈值，以定时
                .dev(SystemUtils.isAppDebug(context) && SystemUtils.isHostLava(context));
        sReportManager = ReportManager.createInstance("nrtc2", builder.build());

        // Each event class maps to a CommonTracker with the category name used for that event when
        // it is reported; these classes are the ones registered for immediate sending.
        HashMap<Class, AbsEventTracker> immediatelyEventClassTrackerMap = new HashMap<>();
        immediatelyEventClassTrackerMap.put(LoginEvent.class, new CommonTracker("login"));
        immediatelyEventClassTrackerMap.put(ReLoginEvent.class, new CommonTracker("relogin"));
        immediatelyEventClassTrackerMap.put(LogoutEvent.class, new CommonTracker("logout"));
        immediatelyEventClassTrackerMap.put(AudioDumpEvent.class, new CommonTracker("audioDump"));
        immediatelyEventClassTrackerMap.put(LogFileEvent.class, new CommonTracker("logFile"));
        immediatelyEventClassTrackerMap.put(CrashEvent.class, new CommonTracker("crash"));
        immediatelyEventClassTrackerMap.put(MediaInfoEvent.class, new CommonTracker("mediaInfoMessage"));
        sReportManager.setupImmediatelyEventTrackers(immediatelyEventClassTrackerMap);

        // These event classes are reported on the timed cycle instead. Because the threshold above
        // is disabled, only the timer triggers their sending.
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
        cycleEventClassTrackerMap.put(SwitchChannelEvent.class, new CommonTracker("switchChannel"));
        cycleEventClassTrackerMap.put(ApiCounterEvent.class, new CommonTracker("apiCounter"));
        cycleEventClassTrackerMap.put(AppStatusChange.class, new CommonTracker("appStatusChange"));
        cycleEventClassTrackerMap.put(UserCustomEvent.class, new CommonTracker("userCustomEvent"));
        cycleEventClassTrackerMap.put(AudioErrorCodeEvent.class, new CommonTracker("audioErrorCode"));
        cycleEventClassTrackerMap.put(MediaRelayStatus.class, new CommonTracker("mediaRelayEvent"));
        sReportManager.setupCycleEventTrackers(cycleEventClassTrackerMap);

        // By now sReportManager is non-null, so reportEvent hands each event to addEvent instead
        // of adding it back to the list being iterated. Each queued event passes through
        // markLocalTime a second time on this path.
        for (AbsEvent event : sPendingEvents) {
            reportEvent(event);
        }
        sPendingEvents.clear();

        // Crash logs carry the SDK build branch, host and revision in their header;
        // configReportInfo later adds cid and uid to the same header.
        ArrayList<String> tags = new ArrayList<>();
        tags.add("com.netease.lava.nertc");
        HashMap<String, String> header = new HashMap<>();
        NERtcVersion version = NERtc.version();
        header.put("buildBranch", version.buildBranch);
        header.put("buildHost", version.buildHost);
        header.put("buildRevision", version.buildRevision);

        YXCatcherComponent comp = new YXCatcherComponent.Builder(context, "nrtc2", tags, sCrashCallback)
                .crashLogHeader(header)
                .logDir(logDir)
                .build();
        YXCatcher.setup("nrtc2", comp);
    }

    public static void uploadFileSync(String path, Object inputStream, NosToken token, UploadCallback callback) {
        NosFacade.uploadSync("nrtc2", GlobalRef.SDK_VERSION, path, inputStream, token, callback);
    }

    public static void uploadFileSync(ArrayList<String> paths, Object inputStream, NosToken token, UploadCallback callback) {
        NosFacade.uploadSync("nrtc2", GlobalRef.SDK_VERSION, paths, inputStream, token, callback);
    }

    /**
     * The crash header is updated only when both ids are positive, so cid=5 with uid=0 leaves it
     * unchanged. This part runs even before install, while the session and base info are set only
     * once a report manager exists.
     */
    public static void configReportInfo(String session, long cid, long uid) {
        if(cid > 0 && uid > 0){
            HashMap<String, String> extraHeader = new HashMap<>();
            extraHeader.put("cid", String.valueOf(cid));
            extraHeader.put("uid", String.valueOf(uid));
            YXCatcher.updateCrashLogHeader("nrtc2", extraHeader);
        }

        if (sReportManager == null){
            return;
        }
        sReportManager.setSessionId(session);
        sReportManager.configBaseInfo(cid, uid);
    }

    public static void setServerStartTime(long serverStartTimeMs){
        if(sReportManager == null){
            return;
        }
        sReportManager.setServerStartTime(serverStartTimeMs);
    }

    /**
     * Before install this returns wall-clock milliseconds rather than the manager's event time.
     */
    public static long getEventTimestamp(){
        if(sReportManager == null){
            return System.currentTimeMillis();
        }
        return sReportManager.getEventTimestamp();
    }

    /**
     * The fallback, System.nanoTime, is a relative clock and does not count from the epoch, so it
     * is not comparable with millisecond wall-clock values.
     */
    public static long getEventTimestampNS(){
        if(sReportManager == null){
            return System.nanoTime();
        }
        return sReportManager.getEventTimestampNS();
    }

    /**
     * Before install the reported time difference is 0.
     */
    public static long getEventDiffTimeMS(){
        if(sReportManager == null){
            return 0;
        }
        return sReportManager.getDiffTimeMS();
    }

    /**
     * markLocalTime runs before the null check, so queued events are stamped when reported, not
     * when flushed. It returns 0 when the event is queued, otherwise addEvent's result;
     * reportApiEvent logs a negative result as too many events.
     */
    public static long reportEvent(AbsEvent event) {
        event.markLocalTime();
        if (sReportManager == null) {
            sPendingEvents.add(event);
            return 0;
        }
        return sReportManager.addEvent(event);
    }

    /**
     * Builds the ApiEvent from the name, result code and params, then applies the frequency-check
     * rule in the overload below.
     */
    public static void reportApiEvent(String name, int result, HashMap<String, Object> params){
        reportApiEvent(name, new ApiEvent(name, result, params));
    }

    /**
     * Same as above, with params passed as null.
     */
    public static void reportApiEvent(String name, int result){
        reportApiEvent(name, result, null);
    }

    public static void reportApiEvent(String name, ApiEvent apiEvent){
        // Exactly these five API names, matched case-sensitively, bypass the API frequency check;
        // every other name keeps it.
        if("subscribeRemoteAudioStream".equals(name) || "subscribeRemoteVideoStream".equals(name) ||
                "muteLocalAudioStream".equals(name) || "muteLocalVideoStream".equals(name) ||
                "subscribeRemoteSubStreamVideo".equals(name)){
            apiEvent.setDisableFrequency(true);// 禁止api频率检测
        }
        long ret = reportEvent(apiEvent);
        if(ret < 0){
            Trace.w(TAG, "reportApiEvent too many , tag : " + name);
        }
    }

    public static void refreshEvent(){
        if(sReportManager == null){
            return;
        }
        sReportManager.refresh();
    }

    /**
     * Crash capture is released and the queue cleared even if install never ran. After this,
     * reportEvent queues events again until the next install.
     */
    public static void unInstall() {
        YXCatcher.release("nrtc2");
        sPendingEvents.clear();
        if (sReportManager == null){
            return;
        }
        sReportManager.release();
        sReportManager = null;
    }

    /**
     * Maps Android Log levels to Trace: ERROR, INFO and WARN map directly, while VERBOSE, DEBUG,
     * ASSERT and any other value fall to Trace.d.
     */
    private static void localLog(int level, String tag, String content) {
        switch (level) {
            case Log.ERROR:
                Trace.e(tag, content);
                break;
            case Log.INFO:
                Trace.i(tag, content);
                break;
            case Log.WARN:
                Trace.w(tag, content);
                break;
            default:
                Trace.d(tag, content);
                break;
        }
    }

}
