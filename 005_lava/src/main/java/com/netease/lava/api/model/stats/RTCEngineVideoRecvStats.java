/*
 * Holds one snapshot of video receive statistics for a user and source: byte and packet counters,
 * resolution, frame rate, plisSent and stuckDurationMs. Instances come from obtain(), which reuses
 * a softly referenced instance still alive in the static queue or constructs one, then resets all
 * fields to zero and sourceID to "". The @CalledByNative setters fill the snapshot, the getters
 * read it, and toString gives a multi-line summary.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;

@Keep
public class RTCEngineVideoRecvStats {
    /**
     * Shared queue of softly referenced instances; an entry whose referent was collected counts as
     * nothing available.
     */
    private static Queue<SoftReference<RTCEngineVideoRecvStats>> mPool = new ArrayDeque<>(2);
    /**
     * Guards mPool so that concurrent obtain() calls never hand the same instance to two callers.
     */
    private static final Object mPoolSync = new Object();

    private long userID;
    private String sourceID;
    private long bytesReceived;
    private int packetsReceived;
    private int packetsLost;
    private int width;
    private int height;
    private int framerate;
    private int plisSent;
    private int stuckDurationMs;

    @Keep
    @CalledByNative
    public static RTCEngineVideoRecvStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineVideoRecvStats statistics = null;
            // An empty queue skips polling; a non-empty one always loses its head entry, whether
            // or not the referent survived.
            if (mPool.size() > 0) {
                statistics = mPool.poll().get();
            }
            if (statistics == null) {
                statistics = new RTCEngineVideoRecvStats();
            }
            // Clears both reused and new instances, so width, height and every counter start at
            // zero.
            statistics.reset();
            return statistics;
        }
    }

    /**
     * Private constructor leaves obtain() as the only way to create an instance.
     */
    private RTCEngineVideoRecvStats(){}

    private void reset() {
        this.userID = 0;
        // Empty string rather than null, so getSourceID never returns null unless setSourceID
        // stored one.
        this.sourceID = "";
        this.bytesReceived = 0;
        this.packetsReceived = 0;
        this.packetsLost = 0;
        this.width = 0;
        this.height = 0;
        this.framerate = 0;
        this.plisSent = 0;
        this.stuckDurationMs = 0;
    }

    @Override
    public String toString() {
        // Unlike the audio classes, userID is printed first. Width and height share one line, so
        // width 1280 and height 720 show as "res: 1280x720". sourceID is not printed. Locale.CHINA
        // keeps the digits independent of the default locale.
        return String.format(Locale.CHINA,
                "userID: %d \n" +
                        "res: %dx%d\n" +
                        "fps: %d\n" +
                        "bytesReceived: %d\n" +
                        "packetsReceived: %d\n" +
                        "packetsLost: %d\n" +
                        "plisSent: %d\n" +
                        "stuckDurationMs: %d",
                userID, width, height, framerate, bytesReceived, packetsReceived, packetsLost, plisSent, stuckDurationMs
        );
    }

    @Keep
    @CalledByNative
    public void setUserID(long userID) {
        this.userID = userID;
    }

    @Keep
    @CalledByNative
    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    @Keep
    @CalledByNative
    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    @Keep
    @CalledByNative
    public void setPacketsReceived(int packetsReceived) {
        this.packetsReceived = packetsReceived;
    }

    @Keep
    @CalledByNative
    public void setPacketsLost(int packetsLost) {
        this.packetsLost = packetsLost;
    }

    @Keep
    @CalledByNative
    public void setWidth(int width) {
        this.width = width;
    }

    @Keep
    @CalledByNative
    public void setHeight(int height) {
        this.height = height;
    }

    @Keep
    @CalledByNative
    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    @Keep
    @CalledByNative
    public void setPlisSent(int plisSent) {
        this.plisSent = plisSent;
    }

    @Keep
    @CalledByNative
    public void setStuckDurationMs(int stuckDurationMs) {
        this.stuckDurationMs = stuckDurationMs;
    }

    /**
     * Getters return the fields as last set on this instance.
     */
    public long getUserID() {
        return userID;
    }

    public String getSourceID() {
        return sourceID;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public int getPacketsReceived() {
        return packetsReceived;
    }

    public int getPacketsLost() {
        return packetsLost;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFramerate() {
        return framerate;
    }

    public int getPlisSent() {
        return plisSent;
    }

    public int getStuckDurationMs() {
        return stuckDurationMs;
    }
}
