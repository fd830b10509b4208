/*
 * Holds one receive-bandwidth estimate for a user. obtain() reuses a softly referenced instance
 * from a static queue if the garbage collector has not cleared it, or else constructs one, and
 * always zeroes both fields first. The @CalledByNative setters fill the instance and the getters
 * read it.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;

@Keep
public class RTCEngineVideoRecvBweStats {
    /**
     * Soft references let the garbage collector reclaim queued instances; a cleared one is dropped
     * when polled.
     */
    private static Queue<SoftReference<RTCEngineVideoRecvBweStats>> mPool = new ArrayDeque<>(2);
    private static final Object mPoolSync = new Object();

    private long userID;
    private int availableReceiveBandwidth;

    @Keep
    @CalledByNative
    public static RTCEngineVideoRecvBweStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineVideoRecvBweStats statistics = null;
            if (mPool.size() > 0) {
                // A null from get() means the referent was collected, so a new instance is built
                // below.
                statistics = mPool.poll().get();
            }
            if (statistics == null) {
                statistics = new RTCEngineVideoRecvBweStats();
            }
            statistics.reset();
            return statistics;
        }
    }

    private RTCEngineVideoRecvBweStats(){}

    private void reset() {
        this.userID = 0;
        this.availableReceiveBandwidth = 0;
    }

    @Override
    public String toString() {
        // Prints only the bandwidth, for example "availableReceiveBandwidth: 1500"; userID is not
        // included.
        return String.format(Locale.CHINA,
                "availableReceiveBandwidth: %d",
                availableReceiveBandwidth
        );
    }

    @Keep
    @CalledByNative
    public void setUserID(long userID) {
        this.userID = userID;
    }

    @Keep
    @CalledByNative
    public void setAvailableReceiveBandwidth(int availableReceiveBandwidth) {
        this.availableReceiveBandwidth = availableReceiveBandwidth;
    }

    public long getUserID() {
        return userID;
    }

    public int getAvailableReceiveBandwidth() {
        return availableReceiveBandwidth;
    }
}
