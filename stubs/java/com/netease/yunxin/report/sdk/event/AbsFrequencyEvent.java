// Stand-in for the maker's report SDK (AbsFrequencyEvent), which cannot be had.
package com.netease.yunxin.report.sdk.event;

/** An event limited in how often one tag may be added; the limit can be switched off per event. */
public abstract class AbsFrequencyEvent extends AbsEvent {
    private boolean disableFrequency;

    public abstract String tag();

    /** Key under which the request id given by the manager is written; null writes none. */
    public String getRequestIdKey() {
        return null;
    }

    public boolean isDisableFrequency() {
        return disableFrequency;
    }

    public void setDisableFrequency(boolean disableFrequency) {
        this.disableFrequency = disableFrequency;
    }
}
