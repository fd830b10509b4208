/*
 * LiteEngineCenter passes this to every native create call; native code reads mode through
 * getMode, and an unset mode is 0.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/** mode picks the engine kind: 0 for a channel engine, 2 for the link engine, 3 for the probe engine. */
@Keep
public class LiteSDKEngineConfig {
    public int mode;

    @CalledByNative public int getMode() { return mode; }
}
