/*
 * Relays media statistics reports from LiteSDK to an NERtcStatsObserver, one method per report
 * type. Each callback first drops null or empty reports on the calling thread. It then posts the
 * delivery through ThreadUtils.runOnUiThread, so the observer is reached via the UI thread rather
 * than the thread that produced the report. Each report object is captured by reference in the
 * posted lambda, not copied.
 */
package com.netease.lava.nertc.impl.stats;

import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsAudioRecv;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsAudioSend;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsCommon;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsNetworkQuality;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsObserver;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsVideoRecv;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsVideoSend;
import com.netease.yunxin.lite.util.ThreadUtils;

public class NERtcStatsObserverWrapper implements LiteSDKMediaStatsObserver {

    private final NERtcStatsObserver observer;

    public NERtcStatsObserverWrapper(NERtcStatsObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onCommonStats(LiteSDKMediaStatsCommon stats) {
        // Common stats have no emptiness check, only a null check.
        if (stats == null) return;
        ThreadUtils.runOnUiThread(() -> observer.onRtcStats(stats));
    }

    @Override
    public void onAudioSendStats(LiteSDKMediaStatsAudioSend stats) {
        // The null test must come first: the short-circuit keeps audioLayers from being read on a
        // null report. A send report with zero audio layers is also dropped.
        if (stats == null || stats.audioLayers.isEmpty()) return;
        ThreadUtils.runOnUiThread(() -> observer.onLocalAudioStats(stats));
    }

    @Override
    public void onAudioRecvStats(LiteSDKMediaStatsAudioRecv[] stats) {
        // A zero-length array means no remote users reported, so nothing is posted.
        if (stats == null || stats.length == 0) return;
        ThreadUtils.runOnUiThread(() -> observer.onRemoteAudioStats(stats));
    }

    @Override
    public void onVideoSendStats(LiteSDKMediaStatsVideoSend stats) {
        // Mirrors the audio-send check: a report with an empty videoLayers list is dropped.
        if (stats == null || stats.videoLayers.isEmpty()) return;
        ThreadUtils.runOnUiThread(() -> observer.onLocalVideoStats(stats));
    }

    @Override
    public void onVideoRecvStats(LiteSDKMediaStatsVideoRecv[] stats) {
        if (stats == null || stats.length == 0) return;
        ThreadUtils.runOnUiThread(() -> observer.onRemoteVideoStats(stats));
    }

    @Override
    public void onNetworkQuality(LiteSDKMediaStatsNetworkQuality[] stats) {
        if (stats == null || stats.length == 0) return;
        ThreadUtils.runOnUiThread(() -> observer.onNetworkQuality(stats));
    }

}
