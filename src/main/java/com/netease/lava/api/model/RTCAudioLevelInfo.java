/*
 * Carries audio levels for one user, for the main and sub stream, plus a room id. Instances are
 * recycled through a single static RTCMemoryPool. Callers take an instance with obtain, fill it
 * through the setters, read it with the getters, and hand it back with release. The pool's
 * back-to-pool hook runs reset, so values should be read before release and the object not used
 * afterwards.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * 音量级别
 */
public class RTCAudioLevelInfo {

    /**
     * Pool hooks: an object coming back is reset to zeros, and onObjectObtain supplies a fresh
     * instance made with the implicit constructor.
     */
    private static class RTCPoolImpl implements RTCMemoryPool.OnPoolCallback<RTCAudioLevelInfo>{

        @Override
        public void onObjectBackToPool(RTCAudioLevelInfo obj) {
            obj.reset();
        }

        @Override
        public RTCAudioLevelInfo onObjectObtain() {
            return new RTCAudioLevelInfo();
        }
    }

    /**
     * Static, so every obtain and release in the process goes through this one pool, built with 3
     * and the callback above.
     */
    private static final RTCMemoryPool<RTCAudioLevelInfo> mPool = new RTCMemoryPool<>(3, new RTCPoolImpl());

    /**
     * 用户id
     */
    private long userId;
    /**
     * 音量级别
     */
    private int level;
    /**
     * 辅流的音量级别
     */
    private int subStreamLevel;

    private long roomId;

    @Keep
    @CalledByNative
    public static RTCAudioLevelInfo obtain() {
        return mPool.obtain();
    }

    @Keep
    @CalledByNative
    public static void release(RTCAudioLevelInfo obj) {
        mPool.release(obj);
    }

    @Keep
    @CalledByNative
    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Keep
    @CalledByNative
    public void setLevel(int level) {
        this.level = level;
    }

    @Keep
    @CalledByNative
    public void setSubStreamLevel(int subStreamLevel) {
        this.subStreamLevel = subStreamLevel;
    }

    @Keep
    @CalledByNative
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getUserId() {
        return userId;
    }

    public int getLevel() {
        return level;
    }

    public int getSubStreamLevel() {
        return subStreamLevel;
    }

    /**
     * Package-private. Sets all four fields back to 0 so a recycled object shows none of its
     * previous values.
     */
    void reset() {
        this.userId = 0;
        this.level = 0;
        this.subStreamLevel = 0;
        this.roomId = 0;
    }

    @Override
    public String toString() {
        // For example, userId 7, level 5 and the rest 0 give RTCAudioLevelInfo{userId=7, level=5,
        // subStreamLevel=0, roomId=0}.
        return "RTCAudioLevelInfo{" +
                "userId=" + userId +
                ", level=" + level +
                ", subStreamLevel=" + subStreamLevel +
                ", roomId=" + roomId +
                '}';
    }
}
