/*
 * Reports a change in network connection type. commit converts the detector's ConnectionType into
 * a short label once, and the event stores it. extraJson writes that label as the only payload
 * field, under "state". The static getNetwork mapping is public, so other code can use the same
 * labels without sending an event.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkChangeEvent extends AbsEvent {
    private final String state;

    public static void commit(NetworkMonitorAutoDetect.ConnectionType connectionType, PluginManager pluginManager) {
        pluginManager.reportEvent(new NetworkChangeEvent(connectionType));
    }

    private NetworkChangeEvent(NetworkMonitorAutoDetect.ConnectionType connectionType) {
        // The label is computed eagerly, so the stored state is a fixed string even if the enum
        // value is reused later.
        state = getNetwork(connectionType);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("state", state);
    }

    /**
     * Maps each listed constant to its label. For example, CONNECTION_WIFI gives "WIFI" and
     * CONNECTION_NONE gives "NONE". Any constant without a case falls to "UNKNOWN". A null
     * connectionType throws NullPointerException at the switch, so commit would fail before any
     * event reaches the plugin manager.
     */
    public static String getNetwork(NetworkMonitorAutoDetect.ConnectionType connectionType) {
        switch (connectionType) {
            case CONNECTION_2G:
                return "2G";
            case CONNECTION_3G:
                return "3G";
            case CONNECTION_4G:
                return "4G";
            case CONNECTION_5G:
                return "5G";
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
