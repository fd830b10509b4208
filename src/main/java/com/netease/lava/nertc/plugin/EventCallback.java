/*
 * The host app stores and returns cached report event data through this callback.
 */
package com.netease.lava.nertc.plugin;

import com.netease.yunxin.report.extra.ReportEventData;

public interface EventCallback {
    void saveData(String eventID, long eventTime);

    ReportEventData popData();
}
