// Stand-in for the maker's report SDK (CycleEventReporter), which cannot be had.
package com.netease.yunxin.report.sdk.report;

import com.netease.yunxin.report.sdk.event.AbsEvent;

import java.util.ArrayList;

/**
 * Keeps events until flush() or until the threshold count is reached. A new event replaces a
 * kept one of the same class and unique key; events that can't be reported yet stay kept.
 */
public class CycleEventReporter {
    private final EventWriter writer;
    private final int thresholdCount;
    private final ArrayList<AbsEvent> events = new ArrayList<>();
    private final ArrayList<Long> requestIds = new ArrayList<>();

    public CycleEventReporter(EventWriter writer, int thresholdCount) {
        this.writer = writer;
        this.thresholdCount = thresholdCount;
    }

    public synchronized void add(AbsEvent event, long requestId) {
        String key = event.uniqueKey();
        if (key != null) {
            for (int i = 0; i < events.size(); i++) {
                AbsEvent kept = events.get(i);
                if (kept.getClass() == event.getClass() && key.equals(kept.uniqueKey())) {
                    events.remove(i);
                    requestIds.remove(i);
                    break;
                }
            }
        }
        events.add(event);
        requestIds.add(requestId);
        if (events.size() >= thresholdCount) {
            flush();
        }
    }

    public synchronized void flush() {
        for (int i = 0; i < events.size(); ) {
            if (writer.write(events.get(i), requestIds.get(i))) {
                events.remove(i);
                requestIds.remove(i);
            } else {
                i++;
            }
        }
    }

    public synchronized void clear() {
        events.clear();
        requestIds.clear();
    }
}
