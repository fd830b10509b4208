/*
 * Native code calls the private constructor with a type, a round-trip time and one OneWayResult
 * per direction, each of which it also builds through a private constructor. The fields stay
 * public and mutable afterwards, so readers must null-check both directions.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/** Last-mile probe result, built only by native code. A direction not probed stays null. */
@Keep
public class LiteSDKProbeResult {
    public int type;
    public long rtt;
    public OneWayResult upLinkResult;
    public OneWayResult downLinkResult;

    @CalledByNative
    private LiteSDKProbeResult(int type, long rtt, OneWayResult upLinkResult, OneWayResult downLinkResult) {
        this.type = type;
        this.rtt = rtt;
        this.upLinkResult = upLinkResult;
        this.downLinkResult = downLinkResult;
    }

    /** availableBandwidth is in kbps. */
    @Keep
    public static class OneWayResult {
        public long packetLossRate;
        public long availableBandwidth;
        public long jitter;

        /**
         * The annotation's argument names the nested class OneWayResult for the native binding.
         */
        @CalledByNative("OneWayResult")
        private OneWayResult(long packetLossRate, long availableBandwidth, long jitter) {
            this.packetLossRate = packetLossRate;
            this.availableBandwidth = availableBandwidth;
            this.jitter = jitter;
        }
    }
}
