/*
 * Process-wide singleton that wraps a native link engine handle. initialize creates the handle
 * once with a sink, the login and call methods forward to native code while the handle is set, and
 * dispose clears and frees it. The nertc_sdk library is loaded when the singleton is first
 * requested, before any native call can run.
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
    private final static String TAG = "LinkEngineImpl";

    /**
     * Volatile native handle; 0 means the engine was never created or has been disposed.
     */
    private volatile long linkPtr = (long) 0;

    /**
     * Holder idiom: the instance, and the library load in its constructor, are created on the
     * first getInstance call, made thread-safe by class initialization.
     */
    private static class SingletonHolder {
        static LinkEngineImpl instance = new LinkEngineImpl();
    }

    private LinkEngineImpl() {
        NativeLibLoader.loadLibrary("nertc_sdk");
    }


    public static LinkEngineImpl getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Throws while a handle is live, so dispose must come before initializing again; returns false
     * when native creation yields 0.
     */
    public boolean initialize(ILinkEngineSink sink, boolean dev) {
        if (linkPtr != 0) {
            throw new RuntimeException("LinkEngine is created and did not released");
        }
        linkPtr = nativeCreate(sink, dev);
        return linkPtr != 0;
    }

    @Override
    public int callOutLogin(LinkEngineRequestParam param, LinkEngineCalloutLoginParam loginParam) {
        if (checkEngineInitialized()) {
            return nativeCallOutLogin(linkPtr, param, loginParam);
        } else {
            // 2 is the result for an uninitialized engine, also used by directCallStartCall and
            // directCallHangup.
            return 2;
        }
    }

    @Override
    public int callOutLoginout(int reason) {
        return 0;
    }

    @Override
    public int callOutStartCall(LinkEngineCalloutCallParam callParam) {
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
    public int directCallStartCall(LinkEngineRequestParam param, LinkEngineDirectCallParam callParam) {
        if (checkEngineInitialized()) {
            return nativeDirectCallStartCall(linkPtr, param, callParam);
        } else {
            return 2;
        }
    }

    @Override
    public int directCallHangup() {
        if (checkEngineInitialized()) {
            return nativeDirectCallHangup(linkPtr);
        } else {
            return 2;
        }
    }

    @Override
    public void dispose() {
        if (checkEngineInitialized()) {
            // The field is cleared before freeing so that other callers see 0 and get 2 rather
            // than a freed handle; a second dispose only logs.
            long ptrTmp = linkPtr;
            linkPtr = (long) 0;
            nativeDispose(ptrTmp);
        }
    }

    /**
     * Logs an error whenever the handle is 0, so each rejected call leaves a trace.
     */
    private boolean checkEngineInitialized() {
        if (linkPtr == (long) 0) {
            Trace.e(TAG, "lavaRtc engine not created");
            return false;
        }
        return true;
    }

    private native long nativeCreate(ILinkEngineSink sink, boolean dev);

    private native int nativeCallOutLogin(long ptr, LinkEngineRequestParam param, LinkEngineCalloutLoginParam loginParam);

    private native int nativeDirectCallStartCall(long ptr, LinkEngineRequestParam param, LinkEngineDirectCallParam callParam);

    private native int nativeDirectCallHangup(long ptr);

    private native int nativeDispose(long ptr);
}
