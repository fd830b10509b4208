// Stand-in for the maker's report SDK (the reporters' output), which cannot be had.
package com.netease.yunxin.report.sdk.report;

import com.netease.yunxin.report.sdk.event.AbsEvent;

/** Where a reporter hands its events; false means the event can't be reported yet. */
public interface EventWriter {
    boolean write(AbsEvent event, long requestId);
}
