// Stand-in for the maker's report SDK (AbsFileEvent), which cannot be had.
package com.netease.yunxin.report.sdk.event;

import java.util.List;

/** An event that carries files (logs, dumps, crash logs) along with its JSON. */
public abstract class AbsFileEvent extends AbsEvent {

    public abstract List<String> getOriginFiles();

    /** Called once the event is reported; true when the origin files are gone. */
    public boolean deleteOriginFile() {
        return false;
    }
}
