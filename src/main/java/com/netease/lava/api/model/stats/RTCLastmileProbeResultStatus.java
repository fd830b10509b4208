package com.netease.lava.api.model.stats;

/**
 * These are plain int constants rather than an enum. Values start at 1.
 */
public interface RTCLastmileProbeResultStatus {

    /** The last mile quality probe result is complete. */
    int LASTMILE_PROBE_RESULT_COMPLETE = 1;

    /** The last mile quality probe result is incomplete and bandwidth estimation is not available. */
    int LASTMILE_PROBE_RESULT_INCOMPLETE_NO_BWE = 2;

    /** The last mile quality probe result is unavailable. */
    int LASTMILE_PROBE_RESULT_UNAVAILABLE = 3;
}
