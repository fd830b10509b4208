// Stand-in for the maker's report SDK (ReportManager), which cannot be had. Events are kept and
// written to android.util.Log instead of being sent to a server.
package com.netease.yunxin.report.sdk;

import android.util.Log;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.event.AbsFrequencyEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;
import com.netease.yunxin.report.sdk.tracker.AbsEventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Routes each event to the reporter its reportClass() names and writes reported events, with the
 * base info and the tracker's content, to the log and keeps them until release. addEvent returns
 * the event's request id, or -1 when an event's tag was added more than MAX_TAG_EVENTS_PER_SECOND
 * times in one second. The managers created are found by name until released.
 */
public class ReportManager {
    private static final String TAG = "ReportManager";
    private static final int MAX_TAG_EVENTS_PER_SECOND = 10;
    private static final Map<String, ReportManager> sInstances = new HashMap<>();

    private final String name;
    private final ReportComponent component;
    private final Map<Class, AbsEventTracker> trackers = new HashMap<>();
    private final HashMap<String, long[]> tagWindows = new HashMap<>();
    private final ImmediatelyEventReporter immediatelyReporter = new ImmediatelyEventReporter(this::write);
    private final CycleEventReporter cycleReporter;
    private String sessionId;
    private long cid;
    private long uid;
    private long diffTimeMS;
    private long requestId;
    private final List<JSONObject> kept = new ArrayList<>();

    private ReportManager(String name, ReportComponent component) {
        this.name = name;
        this.component = component;
        cycleReporter = new CycleEventReporter(this::write, component.eventThresholdCount);
    }

    public static ReportManager createInstance(String name, ReportComponent component) {
        ReportManager manager = new ReportManager(name, component);
        synchronized (sInstances) {
            sInstances.put(name, manager);
        }
        manager.log(Log.INFO, "create " + name + " sdk: " + component.sdkType + " "
                + component.sdkVersion + " server: " + component.server + " dev: " + component.dev);
        return manager;
    }

    public static ReportManager getInstance(String name) {
        synchronized (sInstances) {
            return sInstances.get(name);
        }
    }

    /** The events reported so far, as written to the log. */
    public synchronized List<JSONObject> getKeptEvents() {
        return new ArrayList<>(kept);
    }

    public synchronized void setupImmediatelyEventTrackers(HashMap<Class, AbsEventTracker> map) {
        trackers.putAll(map);
    }

    public synchronized void setupCycleEventTrackers(HashMap<Class, AbsEventTracker> map) {
        trackers.putAll(map);
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public synchronized void configBaseInfo(long cid, long uid) {
        this.cid = cid;
        this.uid = uid;
    }

    public synchronized void setServerStartTime(long serverStartTimeMs) {
        diffTimeMS = serverStartTimeMs - System.currentTimeMillis();
    }

    public synchronized long getDiffTimeMS() {
        return diffTimeMS;
    }

    public long getEventTimestamp() {
        return System.currentTimeMillis() + getDiffTimeMS();
    }

    public long getEventTimestampNS() {
        return System.nanoTime() + getDiffTimeMS() * 1000 * 1000;
    }

    public long addEvent(AbsEvent event) {
        long id;
        synchronized (this) {
            if (event instanceof AbsFrequencyEvent && !((AbsFrequencyEvent) event).isDisableFrequency()
                    && !passFrequency(((AbsFrequencyEvent) event).tag())) {
                return -1;
            }
            id = ++requestId;
        }
        if (event.reportClass() == ImmediatelyEventReporter.class) {
            immediatelyReporter.add(event, id);
        } else {
            cycleReporter.add(event, id);
        }
        return id;
    }

    public void refresh() {
        cycleReporter.flush();
    }

    public void release() {
        cycleReporter.flush();
        cycleReporter.clear();
        synchronized (this) {
            kept.clear();
        }
        synchronized (sInstances) {
            sInstances.remove(name, this);
        }
        log(Log.INFO, "release " + name);
    }

    private boolean passFrequency(String tag) {
        long now = System.currentTimeMillis();
        long[] window = tagWindows.get(tag);
        if (window == null || now - window[0] >= 1000) {
            tagWindows.put(tag, new long[]{now, 1});
            return true;
        }
        return ++window[1] <= MAX_TAG_EVENTS_PER_SECOND;
    }

    private boolean write(AbsEvent event, long requestId) {
        AbsEventTracker tracker;
        JSONObject record = new JSONObject();
        synchronized (this) {
            if (event.getUid() <= 0) {
                event.setUid(uid);
            }
            if (event.getCid() <= 0) {
                event.setCid(cid);
            }
            if (!event.canReport()) {
                return false;
            }
            tracker = trackers.get(event.getClass());
            try {
                record.put("app_key", component.appKey);
                record.put("sdk_type", component.sdkType);
                record.put("sdk_ver", component.sdkVersion);
                record.put("device_id", component.deviceId);
                record.putOpt("session_id", sessionId);
                record.put("time", event.getTime() + diffTimeMS);
            } catch (Exception ignored) {
            }
        }
        if (tracker == null) {
            log(Log.WARN, "no tracker for " + event.getClass().getName());
            return true;
        }
        try {
            JSONObject content = tracker.track(event);
            if (event instanceof AbsFrequencyEvent && ((AbsFrequencyEvent) event).getRequestIdKey() != null) {
                content.put(((AbsFrequencyEvent) event).getRequestIdKey(), requestId);
            }
            record.put("event", tracker.getEventName());
            record.put("content", content);
            synchronized (this) {
                kept.add(record);
            }
            Log.i(TAG, record.toString());
        } catch (Exception e) {
            log(Log.ERROR, "event " + tracker.getEventName() + " failed: " + e);
        }
        return true;
    }

    private void log(int level, String content) {
        if (component.logCallback != null) {
            component.logCallback.log(level, TAG, content);
        } else {
            Log.println(level, TAG, content);
        }
    }
}
