/*
 * Wraps two native addresses, one for the engine and one for its sink, that native code passes to
 * the private constructor and later reads back through the annotated getters; each public native
 * method works on the engine those handles name. The fields are set only in the constructor.
 */
package com.netease.yunxin.lite;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;
import com.netease.yunxin.lite.model.LiteSDKSessionInfo;
import com.netease.lava.api.model.LinkEngineDirectCallParam;
import com.netease.yunxin.lite.model.pstn.LinkEngineParameter;

/** Engine for direct (PSTN) calls; created and destroyed only through LiteEngineCenter. */
@Keep
public class LiteLinkEngine {

    private long mNativeHandle;
    private long mSinkNativeHandle;

    @CalledByNative
    private LiteLinkEngine(long engineHandle, long sinkHandle) {
        // Native code creates the object, so these values are whatever it chose; Java never
        // interprets them.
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

    public native int initialize(LinkEngineParameter parameter);

    public native int setSessionConfig(LiteSDKSessionInfo sessionInfo);

    public native int reportApiEvent(String event, int code, String others);

    public native int directCallStartCall(LinkEngineDirectCallParam param, LiteSDKSessionInfo sessionInfo);

    public native int directCallHangup(LiteSDKSessionInfo sessionInfo);
}
