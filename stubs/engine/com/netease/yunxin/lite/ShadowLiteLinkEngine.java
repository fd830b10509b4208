/*
 * Stand-in for the native link engine (libnertc_sdk) and the telephone gateway behind it: a
 * Robolectric shadow of the LiteLinkEngine natives. A direct call to a callee list is placed at
 * once and answers through the sink as the engine would: started with a session id, ringing, then
 * accepted. A hangup ends the call that is up. No media and no network.
 */
package com.netease.yunxin.lite;

import android.os.Handler;
import android.os.Looper;

import com.netease.lava.api.ILinkEngineSink;
import com.netease.lava.api.model.LinkEngineDirectCallParam;
import com.netease.yunxin.lite.model.LiteSDKSessionInfo;
import com.netease.yunxin.lite.model.pstn.LinkEngineParameter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.atomic.AtomicLong;

@Implements(LiteLinkEngine.class)
public class ShadowLiteLinkEngine {
    static final int INVALID_PARAM = 30003;
    static final int INVALID_STATE = 30005;
    /** The reason of a hangup asked for by this side. */
    static final int REASON_HANGUP = 0;

    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final AtomicLong sNextSession = new AtomicLong(1);

    private ILinkEngineSink sink;
    /** The session id of the call that is up, null with none. */
    private String session;
    private boolean accepted;

    /** Called by ShadowLiteEngineCenter.nativeCreateLinkEngine. */
    static LiteLinkEngine create(ILinkEngineSink sink) {
        LiteLinkEngine engine = ReflectionHelpers.callConstructor(LiteLinkEngine.class,
                ClassParameter.from(long.class, sNextHandle.getAndIncrement()),
                ClassParameter.from(long.class, sNextHandle.getAndIncrement()));
        Shadow.<ShadowLiteLinkEngine>extract(engine).sink = sink;
        return engine;
    }

    /** Called by ShadowLiteEngineCenter.nativeDestroyLinkEngine: the call drops, the sink is let go. */
    static void destroy(LiteLinkEngine engine) {
        ShadowLiteLinkEngine shadow = Shadow.extract(engine);
        shadow.sink = null;
        shadow.session = null;
    }

    /**
     * The parameter is ignored and 0 is always returned, so the stub never rejects a setup the
     * native link engine would act on; setSessionConfig and reportApiEvent below do the same.
     */
    @Implementation
    protected int initialize(LinkEngineParameter parameter) {
        return 0;
    }

    @Implementation
    protected int setSessionConfig(LiteSDKSessionInfo sessionInfo) {
        return 0;
    }

    @Implementation
    protected int reportApiEvent(String event, int code, String others) {
        return 0;
    }

    @Implementation
    protected int directCallStartCall(LinkEngineDirectCallParam param, LiteSDKSessionInfo sessionInfo) {
        if (param == null || param.getCallee() == null || param.getCallee().isEmpty()) {
            return INVALID_PARAM;
        }
        if (session != null) {
            return INVALID_STATE;
        }
        final String id = String.valueOf(sNextSession.getAndIncrement());
        session = id;
        accepted = false;
        // The whole answer (started, ringing, accepted) comes in one posted task on the main
        // looper, so a test sees it only after that looper runs. It is dropped if the engine is
        // destroyed or hung up first, since the session id no longer matches.
        new Handler(Looper.getMainLooper()).post(() -> {
            ILinkEngineSink target = sink;
            if (target == null || !id.equals(session)) {
                return;
            }
            target.onDirectStartCall(0, "", id);
            target.onDirectCallRing(0);
            accepted = true;
            target.onDirectCallAccept(0);
        });
        return 0;
    }

    @Implementation
    protected int directCallHangup(LiteSDKSessionInfo sessionInfo) {
        if (session == null) {
            return INVALID_STATE;
        }
        final boolean established = accepted;
        final ILinkEngineSink target = sink;
        session = null;
        accepted = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) {
                target.onDirectCallHangupWithReason(REASON_HANGUP, 0, "", established);
            }
        });
        return 0;
    }
}
