/*
 * Wraps a native render-timing object through a long handle: create() obtains the handle,
 * dispose() releases it, and every other instance method forwards to native code. dispose() takes
 * the write lock and the others take the read lock, so the handle cannot be released while another
 * call is using it. Once the handle is zero, before create() or after dispose(), each method
 * returns early, and getExecuteTime() returns 0. setStartTime() stores a key that setEndTime()
 * later reuses, so each end time is recorded against the most recent start.
 */
package com.netease.lava.webrtc;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class VideoRenderUtil {

    public static long getRtcTimeMillis() {
        return nativeRtcTimeMillis();
    }

    /**
     * Zero means no native object exists; every locked method checks this before touching native
     * code.
     */
    private long nativeVideoRenderUtil;    // native VideoRenderUtil对象

    /**
     * Empty until the first setStartTime(), after which setEndTime() sends this same key.
     */
    private String indexKey = "";
    private final ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();

    public void create() {
        nativeVideoRenderUtil = nativeCreateVideoRenderUtil();
    }

    public void dispose() {
        mReadWriteLock.writeLock().lock();
        // The lock is released before returning, so a second dispose() does nothing and leaves the
        // lock usable.
        if (nativeVideoRenderUtil == 0) {
            mReadWriteLock.writeLock().unlock();
            return;
        }
        nativeReleaseVideoRenderUtil(nativeVideoRenderUtil);
        nativeVideoRenderUtil = 0;
        mReadWriteLock.writeLock().unlock();
    }

    public void setStartTime(long startTime) {
        mReadWriteLock.readLock().lock();
        if (nativeVideoRenderUtil == 0) {
            mReadWriteLock.readLock().unlock();
            return;
        }
        // A fresh key is fetched on every start and kept for the matching setEndTime() call.
        indexKey = nativeGetIndexKey(nativeVideoRenderUtil, "VideoRenderUtil");
        nativeSetStartTime(nativeVideoRenderUtil, indexKey, startTime);
        mReadWriteLock.readLock().unlock();
    }
    public void setEndTime(long endTime) {
        mReadWriteLock.readLock().lock();
        if (nativeVideoRenderUtil == 0) {
            mReadWriteLock.readLock().unlock();
            return;
        }
        nativeSetEndTime(nativeVideoRenderUtil, indexKey, endTime);
        mReadWriteLock.readLock().unlock();
    }

    public long getExecuteTime() {
        mReadWriteLock.readLock().lock();
        if (nativeVideoRenderUtil == 0) {
            mReadWriteLock.readLock().unlock();
            // 0 is also the result when no native object exists, so callers cannot tell that case
            // from a real zero.
            return 0;
        }
        long executeTime = nativeGetExecuteTime(nativeVideoRenderUtil);
        mReadWriteLock.readLock().unlock();
        return executeTime;
    }

    public void clearAll() {
        mReadWriteLock.readLock().lock();
        if (nativeVideoRenderUtil == 0) {
            mReadWriteLock.readLock().unlock();
            return;
        }
        nativeClearAll(nativeVideoRenderUtil);
        mReadWriteLock.readLock().unlock();
    }

    private static native long nativeRtcTimeMillis();

    private static native long nativeCreateVideoRenderUtil();

    private static native void nativeReleaseVideoRenderUtil(long renderUtil);

    private static native String nativeGetIndexKey(long renderUtil, String tag);

    private static native void nativeSetStartTime(long renderUtil, String key, long time);

    private static native void nativeSetEndTime(long renderUtil, String key, long time);

    private static native long nativeGetExecuteTime(long renderUtil);

    private static native void nativeClearAll(long renderUtil);
}
