/*
 * Reports the time the first packet of a media type was sent, as a "firstPacketSent" event. commit
 * wraps the session, cid, media type and time in a reporter and calls report(). addEventFiled is
 * the only hook with behavior.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.reporter.BaseReporter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstPacketSentReporter extends BaseReporter {
    private long cid;
    /**
     * Written to the payload exactly as the caller passes it; this class gives the values no
     * meaning of its own.
     */
    private int mediaType;
    private long timeMs;

    public static void commit(String sessionId, long cid, int mediaType, long timeMs) {
        new FirstPacketSentReporter(sessionId, cid, mediaType, timeMs).report();
    }

    private FirstPacketSentReporter(String sessionId, long cid, int mediaType, long timeMs) {
        super(sessionId);
        this.cid = cid;
        this.mediaType = mediaType;
        this.timeMs = timeMs;
    }

    @Override
    public void prepare() {
    }

    /**
     * Writes the payload {uid, cid, media_type, time}. The uid is taken from GlobalRef, and the
     * time passes through unchanged.
     */
    @Override
    public void addEventFiled(JSONObject event) throws JSONException {
        JSONObject packetSent = new JSONObject();
        packetSent.put("uid", GlobalRef.localUid);
        packetSent.put("cid", cid);
        packetSent.put("media_type", mediaType);
        packetSent.put("time", timeMs);
        event.put(eventName(), packetSent);
    }

    @Override
    public void addQuotasFiled(JSONObject event) throws JSONException {

    }

    @Override
    public void addFilePart(PrintWriter printWriter, OutputStream outputStream) throws IOException {

    }

    @Override
    public void dispose() throws Exception {

    }

    @Override
    public String eventName() {
        return "firstPacketSent";
    }
}
