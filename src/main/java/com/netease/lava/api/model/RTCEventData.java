/*
 * Small event record with a timestamp, a pop result and a data string. Because the constructor is
 * private, instances come from obtain. obtain reuses a cached instance from a static queue of soft
 * references when one is still reachable, and otherwise allocates a new one. It always resets the
 * fields, so callers start from 0, 0 and null.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

public class RTCEventData {

    private long timestamp;
    private int popResult;
    private String data;

    private static final int MAX_CACHE_SIZE = 0x2;
    private static Queue<SoftReference<RTCEventData>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    private static final Object mPoolSync = new Object();

    /**
     * 获得一个{@link RTCEventData}实例，会优先从缓存中选取。
     */
    @Keep
    @CalledByNative
    public static RTCEventData obtain() {
        // The lock makes the size check and the poll a single step, so two threads cannot take the
        // same entry. A polled reference whose object has been cleared by the garbage collector
        // yields null, which falls through to a new instance.
        synchronized (mPoolSync) {
            RTCEventData eventData = null;
            if (mPool.size() > 0) {
                eventData = mPool.poll().get();
            }
            if (eventData == null) {
                eventData = new RTCEventData();
            }
            eventData.reset();
            return eventData;
        }
    }

    private RTCEventData() {
    }

    private void reset() {
        popResult = 0;
        data = null;
        timestamp = 0;
    }

    @Keep
    @CalledByNative
    public long getTimestamp() {
        return timestamp;
    }

    @Keep
    @CalledByNative
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Keep
    @CalledByNative
    public int getPopResult() {
        return popResult;
    }

    @Keep
    @CalledByNative
    public void setPopResult(int popResult) {
        this.popResult = popResult;
    }

    @Keep
    @CalledByNative
    public String getData() {
        return data;
    }

    @Keep
    @CalledByNative
    public void setData(String data) {
        this.data = data;
    }
}
