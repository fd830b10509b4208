/*
 * Receives last-mile probe results and quality scores for a channel in a multi-room session.
 */
package com.netease.lava.nertc.impl.channel;

import com.netease.lava.nertc.sdk.LastmileProbeResult;

/**
 * 多房间 - 在lastmile探测场景下的observer
 */
public interface LastmileProbeChannelObserver {

    void onLastmileProbeResult(LastmileProbeResult result);

    void onLastmileQuality(int quality);

}
