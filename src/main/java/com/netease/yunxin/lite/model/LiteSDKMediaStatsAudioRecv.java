/*
 * Per-user audio receive statistics that native code fills with a user id and a list of per-layer
 * entries. Instances are taken from and returned to a static pool, the same way as
 * LiteSDKMediaStatsAudioLayerRecv.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

import java.util.List;

@Keep
public class LiteSDKMediaStatsAudioRecv extends NERtcAudioRecvStats {

    private static class RTCPoolImpl implements LiteMemoryPool.OnPoolCallback<LiteSDKMediaStatsAudioRecv> {

        /**
         * On return only uid and the layers list are reset. The list is emptied, so a reused
         * object starts with no layers.
         */
        @Override
        public void onObjectBackToPool(LiteSDKMediaStatsAudioRecv liteSDKMediaStatsAudioRecv) {
            liteSDKMediaStatsAudioRecv.uid = 0;
            liteSDKMediaStatsAudioRecv.layers.clear();
        }

        @Override
        public LiteSDKMediaStatsAudioRecv onObjectObtain() {
            return new LiteSDKMediaStatsAudioRecv();
        }
    }

    private static final LiteMemoryPool<LiteSDKMediaStatsAudioRecv> mPool = new LiteMemoryPool<>(3, new RTCPoolImpl());

    @CalledByNative
    public static LiteSDKMediaStatsAudioRecv obtain() {
        return mPool.obtain();
    }

    @CalledByNative
    public static void release(LiteSDKMediaStatsAudioRecv info) {
        mPool.release(info);
    }

    @CalledByNative
    private void setUserId(long userId) {
        this.uid = userId;
    }

    @CalledByNative
    private void setAudioLayerRecvList(List<LiteSDKMediaStatsAudioLayerRecv> audioLayerRecvList) {
        // Clearing first makes a repeated call replace the list instead of appending to it. addAll
        // stores the same layer objects, not copies.
        this.layers.clear();
        this.layers.addAll(audioLayerRecvList);
    }
}
