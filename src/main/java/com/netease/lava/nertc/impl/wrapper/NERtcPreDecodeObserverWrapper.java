/*
 * Forwards each pre-decode frame from LiteSDK to an NERtcPreDecodeObserver unchanged, one call per
 * frame.
 */
package com.netease.lava.nertc.impl.wrapper;

import com.netease.lava.nertc.sdk.predecoder.NERtcPreDecodeObserver;
import com.netease.yunxin.lite.model.LiteSDKPreDecodeFrameInfo;
import com.netease.yunxin.lite.model.LiteSDKPreDecodeObserver;

public class NERtcPreDecodeObserverWrapper implements LiteSDKPreDecodeObserver {

    private final NERtcPreDecodeObserver observer;

    public NERtcPreDecodeObserverWrapper(NERtcPreDecodeObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onFrame(LiteSDKPreDecodeFrameInfo rtcPreDecodeFrame) {
        // Unlike the stats wrapper, no thread switch happens here.
        observer.onFrame(rtcPreDecodeFrame);
    }
}
