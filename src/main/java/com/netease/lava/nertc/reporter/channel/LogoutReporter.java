/*
 * Reports a logout as a JSON statistics event holding uid, channel id and time under the "logout"
 * key. commit starts the asynchronous report. Every other hook is empty, so nothing runs before or
 * after the request.
 */
package com.netease.lava.nertc.reporter.channel;

import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.reporter.BaseReporter;
import com.netease.lava.nertc.reporter.EventName;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutReporter extends BaseReporter {

    private long cid;

    public static void commit(String mSessionId, long cid) {
        new LogoutReporter(mSessionId, cid).report();
    }

    private LogoutReporter(String mSessionId, long cid) {
        super(mSessionId);
        this.cid = cid;
    }

    @Override public void prepare() {

    }

    /**
     * uid comes from GlobalRef; "time" is taken on the reporter thread when the body is built.
     */
    @Override public void addEventFiled(JSONObject eventObj) throws JSONException {
        JSONObject logoutObj = new JSONObject();
        logoutObj.put("uid", GlobalRef.localUid);
        logoutObj.put("cid", cid);
        logoutObj.put("time", System.currentTimeMillis());
        eventObj.put(eventName(), logoutObj);
    }

    @Override public void addQuotasFiled(JSONObject perf) throws JSONException {

    }

    @Override
    public void addFilePart(PrintWriter writer, OutputStream outputStream) throws IOException {

    }

    @Override public void dispose() throws Exception {

    }

    @Override public String eventName() {
        return EventName.LOGOUT;
    }
}
