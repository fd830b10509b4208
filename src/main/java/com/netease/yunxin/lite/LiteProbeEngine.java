/*
 * Holds the native engine and sink addresses given to its private constructor by native code,
 * which reads them back through the annotated getters; initialize, startProbe, stopProbe and
 * getConnectionState all act on the engine those handles name.
 */
package com.netease.yunxin.lite;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;
import com.netease.yunxin.lite.model.LiteSDKEngineParameter;
import com.netease.yunxin.lite.model.LiteSDKProbeConfig;

/** Engine that runs the last-mile probe; created and destroyed only through LiteEngineCenter. */
@Keep
public class LiteProbeEngine {

    private long mNativeHandle;
    private long mSinkNativeHandle;

    @CalledByNative
    private LiteProbeEngine(long engineHandle, long sinkHandle) {
        // Set only here; Java code never reads or changes them apart from the getters.
        mNativeHandle = engineHandle;
        mSinkNativeHandle = sinkHandle;
    }

    @CalledByNative
    private long getNativeHandle() {
        return mNativeHandle;
    }

    @CalledByNative
    private long getSinkNativeHandle() {
        return mSinkNativeHandle;
    }

    public native int initialize(LiteSDKEngineParameter parameter);

    public native int getConnectionState();

    public native int startProbe(LiteSDKProbeConfig config);

    public native int stopProbe();
}
