// Stand-in for the maker's report SDK (ImmediatelyEventReporter), which cannot be had.
package com.netease.yunxin.report.sdk.report;

import com.netease.yunxin.report.sdk.event.AbsEvent;

/** Hands each event on as soon as it is added. */
public class ImmediatelyEventReporter {
    private final EventWriter writer;

    public ImmediatelyEventReporter(EventWriter writer) {
        this.writer = writer;
    }

    public void add(AbsEvent event, long requestId) {
        writer.write(event, requestId);
    }
}
