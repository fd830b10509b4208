/*
 * Reports last-mile probe progress: quality and result successes, a probe failure, and completion.
 */
package com.netease.lava.nertc.impl.channel;

import com.netease.lava.nertc.sdk.LastmileProbeResult;

public interface LastmileProbeStateObserver {

    void onLastmileQualitySuccess(int quality);

    void onLastmileProbeResultSuccess(LastmileProbeResult result);

    void onLastmileProbeFailed();

    void onLastmileProbeComplete();

}
