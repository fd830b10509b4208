package com.netease.lava.api.model;

/**
 * Fail-over reasons as int codes: forced is 0, media path is 1.
 */
public interface RTCICEConnectionStatus {
    /**
     * Forced fail-over
     */
    int kRtcICEConnectionForceFailOver = 0;
    /**
     * Media path fail-over
     */
    int kRtcICEConnectionMediaFailOver = 1;
}
