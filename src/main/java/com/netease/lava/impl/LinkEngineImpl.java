/*
 * A process-wide singleton wrapping a native link engine handle: initialize creates the handle
 * with a sink, the call methods pass it to native code, and dispose clears it. The methods with
 * native backing log an error and return 2 while no handle exists. The remaining callout methods
 * return 0 and make no native call.
 */
package com.netease.lava.impl;

import com.netease.lava.api.ILavaLinkEngine;
import com.netease.lava.api.ILinkEngineSink;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.LinkEngineCalloutCallParam;
import com.netease.lava.api.model.LinkEngineCalloutLoginParam;
import com.netease.lava.api.model.LinkEngineDirectCallParam;
import com.netease.lava.api.model.LinkEngineRequestParam;
import com.netease.lava.base.util.NativeLibLoader;

public class LinkEngineImpl extends ILavaLinkEngine {

    private static final String TAG = "LinkEngineImpl";

    /**
     * 0 means not created; volatile so a handle set or cleared on one thread is seen by the
     * others.
     */
    private volatile long linkPtr = 0;

    @Override
    public int callOutLogin(LinkEngineRequestParam requestParam, LinkEngineCalloutLoginParam loginParam) {
        int ret = 2;
        if (checkEngineInitialized()) {
            ret = nativeCallOutLogin(linkPtr, requestParam, loginParam);
        }
        return ret;
    }

    @Override
    public int callOutLoginout(int reason) {
        return 0;
    }

    @Override
    public int callOutStartCall(LinkEngineCalloutCallParam param) {
        return 0;
    }

    @Override
    public int callOutAnswerOnInvite(int prepareFlag) {
        return 0;
    }

    @Override
    public int callOutHangUp() {
        return 0;
    }

    @Override
    public int directCallStartCall(LinkEngineRequestParam requestParam, LinkEngineDirectCallParam callParam) {
        int ret = 2;
        if (checkEngineInitialized()) {
            ret = nativeDirectCallStartCall(linkPtr, requestParam, callParam);
        }
        return ret;
    }

    @Override
    public int directCallHangup() {
        int ret = 2;
        if (checkEngineInitialized()) {
            ret = nativeDirectCallHangup(linkPtr);
        }
        return ret;
    }

    @Override
    public void dispose() {
        if (checkEngineInitialized()) {
            // The handle is zeroed before the native dispose, so later calls fail the check
            // instead of using a freed handle, and a second dispose only logs.
            long ptrTmp = linkPtr;
            linkPtr = 0;
            nativeDispose(ptrTmp);
        }
    }

    private static class SingletonHolder {
        /**
         * The holder class defers construction, and with it the native library load, until the
         * first getInstance call.
         */
        static LinkEngineImpl instance = new LinkEngineImpl();
    }

    private LinkEngineImpl() {
        // 加载 nertc_sdk
        NativeLibLoader.loadLibrary("nertc_sdk");
    }

    public static LinkEngineImpl getInstance() {
        return SingletonHolder.instance;
    }

    public boolean initialize(ILinkEngineSink sink) {
        // Initialising twice without a dispose in between throws. A 0 from nativeCreate leaves the
        // engine uncreated and returns false, so initialize can be called again.
        if (linkPtr != 0) {
            throw  new RuntimeException("LinkEngine is created and did not released");
        }
        linkPtr = nativeCreate(sink);
        return linkPtr != 0;
    }

    private boolean checkEngineInitialized() {
        if (linkPtr == 0) {
            Trace.e(TAG, "lavaRtc engine not created");
            return false;
        }
        return true;
    }

    private native long nativeCreate(ILinkEngineSink sink);

    private native int nativeCallOutLogin(long linEnginePtr, LinkEngineRequestParam baseParam, LinkEngineCalloutLoginParam loginParam);

    private native int nativeDirectCallStartCall(long linEnginePtr, LinkEngineRequestParam baseParam, LinkEngineDirectCallParam callParam);
    private native int nativeDirectCallHangup(long linEnginePtr);

    private native int nativeDispose(long linEnginePtr);

}
