/*
 * Reports a network connection change as a "networkChange" event with the local uid, the cid and a
 * text label for the connection type. The constructor converts the enum to text once through
 * getNetwork, so the stored state stays fixed afterward. commit then calls report(). Among the
 * hooks, only addEventFiled has behavior.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.reporter.BaseReporter;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkChangeReporter extends BaseReporter {
    private long cid;
    private String state;

    public static void commit(String sessionId, long cid, NetworkMonitorAutoDetect.ConnectionType connectionType) {
        new NetworkChangeReporter(sessionId, cid, connectionType).report();
    }

    /**
     * Because the conversion happens here, a null connectionType throws at construction, since a
     * switch on a null enum raises NullPointerException.
     */
    private NetworkChangeReporter(String sessionId, long cid, NetworkMonitorAutoDetect.ConnectionType connectionType) {
        super(sessionId);
        this.cid = cid;
        this.state = getNetwork(connectionType);
    }

    @Override
    public void prepare() {
    }

    /**
     * Writes the payload {uid, cid, state} under "networkChange", with uid read from GlobalRef
     * when this runs.
     */
    @Override
    public void addEventFiled(JSONObject event) throws JSONException {
        JSONObject networkChange = new JSONObject();
        networkChange.put("uid", GlobalRef.localUid);
        networkChange.put("cid", cid);
        networkChange.put("state", state);
        event.put(eventName(), networkChange);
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
        return "networkChange";
    }

    /**
     * Maps each listed connection type to a label; for example, CONNECTION_WIFI becomes "WIFI".
     * Any enum constant without its own case falls through to "UNKNOWN".
     */
    private String getNetwork(NetworkMonitorAutoDetect.ConnectionType connectionType) {
        switch (connectionType) {
            case CONNECTION_2G:
                return "2G";
            case CONNECTION_3G:
                return "3G";
            case CONNECTION_4G:
                return "4G";
            case CONNECTION_WIFI:
                return "WIFI";
            case CONNECTION_NONE:
                return "NONE";
            case CONNECTION_VPN:
                return "VPN";
            case CONNECTION_BLUETOOTH:
                return "BLUETOOTH";
            case CONNECTION_ETHERNET:
                return "ETHERNET";
            default:
                return "UNKNOWN";
        }
    }
}
