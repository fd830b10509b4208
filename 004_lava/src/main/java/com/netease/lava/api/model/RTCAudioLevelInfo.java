/*
 * Pooled record of a user id, room id, main-stream level and sub-stream level. obtain takes an
 * instance from a shared static RTCMemoryPool, the annotated setters fill it, plain getters read
 * it, and release hands it back. On return the pool callback zeroes every field, and when the pool
 * needs a new object the callback builds a fresh one. A record should not be read after release,
 * because its fields are cleared on return.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * 音量信息
 */
public class RTCAudioLevelInfo {

    /**
     * Tells the pool how to build an instance and how to clear one that is handed back.
     */
    private static class RTCPoolImpl implements RTCMemoryPool.OnPoolCallback<RTCAudioLevelInfo> {

        @Override
        public void onObjectBackToPool(RTCAudioLevelInfo obj) {
            obj.reset();
        }

        @Override
        public RTCAudioLevelInfo onObjectObtain() {
            return new RTCAudioLevelInfo();
        }
    }

    private final static RTCMemoryPool<RTCAudioLevelInfo> mPool = new RTCMemoryPool<>(3, new RTCPoolImpl());

    private long userId;

    private int level;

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

    /**
     * 返回数据流用户的ID
     */
    public long getUserId() {
        return userId;
    }

    /**
     * 返回数据流用户的音量
     */
    public int getLevel() {
        return level;
    }

    /**
     * 返回数据流用户辅流的音量
     */
    public int getSubStreamLevel() {
        return subStreamLevel;
    }

    /**
     * Package-private, so code outside this package cannot clear a record; all four fields return
     * to 0, the same as a newly built instance.
     */
    void reset() {
        userId = 0;
        level = 0;
        subStreamLevel = 0;
        roomId = 0;
    }

    @Override
    public String toString() {
        return "RTCAudioLevelInfo{" +
                "userId=" + userId +
                ", level=" + level +
                ", subStreamLevel=" + subStreamLevel +
                ", roomId=" + roomId +
                '}';
    }
}
