/*
 * Stand-in for the native video source (libnertc_sdk) behind LiteNativeCapturerObserver: a
 * Robolectric shadow of its three natives. The engine creates one such observer for each camera or
 * screen capture with the handle of its own source, and the observer hands that source the start,
 * the stop and each frame. Here the handle names the observer of the LiteEngineDevices that opened
 * the capture, which reports to the engine's sink and sends the frames on. No media and no network.
 */
package com.netease.yunxin.lite;

import com.netease.lava.webrtc.VideoFrame;
import com.netease.yunxin.lite.video.LiteNativeCapturerObserver;
import com.netease.yunxin.lite.video.device.cameracapture.core.CapturerObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(LiteNativeCapturerObserver.class)
public class ShadowLiteNativeCapturerObserver {
    private static final AtomicLong sNextSource = new AtomicLong(1);
    private static final Map<Long, CapturerObserver> sSources = new ConcurrentHashMap<>();

    /** A new source handle whose start, stop and frames go to the given observer. */
    static long addSource(CapturerObserver source) {
        long handle = sNextSource.getAndIncrement();
        sSources.put(handle, source);
        return handle;
    }

    static void removeSource(long handle) {
        sSources.remove(handle);
    }

    @Implementation
    protected static void nativeCapturerStarted(long source, boolean success) {
        CapturerObserver observer = sSources.get(source);
        if (observer != null) {
            observer.onCapturerStarted(success);
        }
    }

    @Implementation
    protected static void nativeCapturerStopped(long source) {
        CapturerObserver observer = sSources.get(source);
        if (observer != null) {
            observer.onCapturerStopped();
        }
    }

    /** The frame is the caller's: it is read while this runs and neither kept nor released. */
    @Implementation
    protected static void nativeOnFrameCaptured(long source, int width, int height, int rotation, boolean isMirror,
                                                int deviceOrientation, long timestamp,
                                                long externalBeautyProcessTimeCost, long convertTimeCostNs,
                                                VideoFrame.Buffer buffer, int colorSpaceRange, int colorSpaceMatrix,
                                                int colorSpaceTransfer) {
        CapturerObserver observer = sSources.get(source);
        if (observer != null) {
            observer.onFrameCaptured(new VideoFrame(buffer, rotation, timestamp, colorSpaceRange, colorSpaceMatrix));
        }
    }
}
