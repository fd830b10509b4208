/*
 * Recycles objects through a queue of soft references. obtain takes the oldest queued reference;
 * if the queue is empty or the collector has cleared that reference, it asks the callback for a
 * new object and throws if the callback returns null. release first lets the callback reset the
 * object and then queues it. One lock guards both calls. The size argument only sets the deque's
 * initial capacity, so the queue can grow without limit.
 */
package com.netease.lava.api.model;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

class RTCMemoryPool<OBJECT> {

    private final Queue<SoftReference<OBJECT>> mPool;
    private final OnPoolCallback<OBJECT> mCallback;
    private final Object mPoolSync = new Object();

    public RTCMemoryPool(int maxPoolSize, OnPoolCallback<OBJECT> callback) {
        mPool = new ArrayDeque<>(maxPoolSize);
        mCallback = callback;
    }

    public final OBJECT obtain() {
        synchronized (mPoolSync) {
            OBJECT object = null;
            if (mPool.size() > 0) {
                object = mPool.poll().get();
            }
            if (object == null) {
                object = mCallback.onObjectObtain();
            }
            if (object == null) {
                throw new IllegalStateException("onPoolObtain return null");
            }
            return object;
        }
    }

    public final void release(OBJECT object) {
        synchronized (mPoolSync) {
            mCallback.onObjectBackToPool(object);
            mPool.offer(new SoftReference<>(object));
        }
    }

    interface OnPoolCallback<T> {

        T onObjectObtain();

        void onObjectBackToPool(T t);

    }

}
