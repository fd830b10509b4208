/*
 * Pooled volume entry: native code obtains an object, sets uid, main volume and substream volume
 * through the setters, and releases it, which zeroes all three before queueing it for reuse.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKAudioVolumeInfo extends NERtcAudioVolumeInfo{

    private static class RTCPoolImpl implements LiteMemoryPool.OnPoolCallback<LiteSDKAudioVolumeInfo> {
        @Override
        public LiteSDKAudioVolumeInfo onObjectObtain() {
            return  new LiteSDKAudioVolumeInfo();
        }

        @Override
        public void onObjectBackToPool(LiteSDKAudioVolumeInfo object) {
            object.uid = 0;
            object.volume = 0;
            object.subStreamVolume = 0;
        }
    }

    /**
     * 3 is the deque's starting capacity, not a limit. No constructor is declared, so the default
     * public one lets objects be made outside the pool, and release queues those too.
     */
    private static final LiteMemoryPool<LiteSDKAudioVolumeInfo> mPool = new LiteMemoryPool<>(3, new RTCPoolImpl());

    @CalledByNative
    public static LiteSDKAudioVolumeInfo obtain() {
        return mPool.obtain();
    }

    @CalledByNative
    public static void release(LiteSDKAudioVolumeInfo object) {
        mPool.release(object);
    }

    @CalledByNative
    public void setUid(long uid) {
        this.uid = uid;
    }

    @CalledByNative
    public void setVolume(int volume) {
        this.volume = volume;
    }

    @CalledByNative
    public void setSubStreamVolume(int subStreamVolume) {
        this.subStreamVolume = subStreamVolume;
    }
}
