/*
 * Abstract link-engine API for callout login and logout, starting, answering and hanging up
 * callout calls, direct calls and disposal; every operation except dispose returns an int. The
 * static create factory is the only shown way to obtain an instance, and it yields the
 * LinkEngineImpl obtained from getInstance after initializing it with the caller's sink and dev
 * flag.
 */
package com.netease.lava.api;

import com.netease.lava.api.model.LinkEngineCalloutCallParam;
import com.netease.lava.api.model.LinkEngineCalloutLoginParam;
import com.netease.lava.api.model.LinkEngineDirectCallParam;
import com.netease.lava.api.model.LinkEngineRequestParam;
import com.netease.lava.impl.LinkEngineImpl;

public abstract class ILavaLinkEngine {

    /**
     * Returns null when initialize reports failure, so callers must null-check the result before
     * calling any other method.
     */
    public static ILavaLinkEngine create(ILinkEngineSink sink, boolean dev) {
        LinkEngineImpl engine = LinkEngineImpl.getInstance();
        boolean ok = engine.initialize(sink, dev);
        if (ok) {
            return engine;
        }

        return null;
    }

    //====================function==========================
    public abstract int callOutLogin(LinkEngineRequestParam user, LinkEngineCalloutLoginParam param);

    public abstract int callOutLoginout(int timeout);

    public abstract int callOutStartCall(LinkEngineCalloutCallParam param);

    public abstract int callOutAnswerOnInvite(int callId);

    public abstract int callOutHangUp();

    public abstract int directCallStartCall(LinkEngineRequestParam user, LinkEngineDirectCallParam param);

    public abstract int directCallHangup();

    public abstract void dispose();
}
