/*
 * Receives engine statistics pushed from native code, with one @CalledByNative callback per kind:
 * video send, video receive, audio send, audio receive, video send Bwe, video receive Bwe and
 * system stats. Each callback gets its matching stats model object and returns an int to the
 * native caller, so an implementation has to return a value even when it ignores the stats.
 */
package com.netease.lava.api;

import com.netease.lava.api.model.stats.RTCEngineAudioRecvStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendStats;
import com.netease.lava.api.model.stats.RTCEngineSystemStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendStats;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public interface ILavaRTCStatsObserver {

    @Keep
    @CalledByNative
    int onVideoSendStats(RTCEngineVideoSendStats videoSendStats);

    @Keep
    @CalledByNative
    int onVideoRecvStats(RTCEngineVideoRecvStats videoRecvStats);

    @Keep
    @CalledByNative
    int onAudioSendStats(RTCEngineAudioSendStats audioSendStats);

    @Keep
    @CalledByNative
    int onAudioRecvStats(RTCEngineAudioRecvStats audioRecvStats);

    @Keep
    @CalledByNative
    int onVideoSendBweStats(RTCEngineVideoSendBweStats videoSendBweStats);

    @Keep
    @CalledByNative
    int onVideoRecvBweStats(RTCEngineVideoRecvBweStats videoRecvBweStats);

    @Keep
    @CalledByNative
    int onSystemStats(RTCEngineSystemStats systemStats);
}
