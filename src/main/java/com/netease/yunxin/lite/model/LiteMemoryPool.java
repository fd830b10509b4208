/*
 * Recycles objects: obtain hands out a queued object or asks the callback to create one, and
 * release lets the callback reset an object before queueing it, all under one lock.
 */
package com.netease.yunxin.lite.model;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * 自定义内存池
 */
public class LiteMemoryPool<T> {

    private final Queue<T> mPool;
    private final Object mPoolSync = new Object();
    private final OnPoolCallback<T> mCallback;

    public LiteMemoryPool(int size, OnPoolCallback<T> callback) {
        // The size only sets the deque's starting capacity; release always queues, so the pool
        // keeps every object returned to it.
        mPool = new ArrayDeque<>(size);
        mCallback = callback;
    }

    public final T obtain() {
        synchronized (mPoolSync) {
            T t = null;
            if (!mPool.isEmpty()) {
                t = mPool.poll();
            }
            if (t == null) {
                t = mCallback.onObjectObtain();
            }
            return t;
        }
    }

    public final void release(T t) {
        synchronized (mPoolSync) {
            mCallback.onObjectBackToPool(t);
            mPool.offer(t);
        }
    }

    public interface OnPoolCallback<T> {
        T onObjectObtain();
        void onObjectBackToPool(T object);
    }

}
