/*
 * Reports a change of network connection type. The connection enum is turned into a short label at
 * construction, and the time of the change is kept alongside it. commit builds the event and
 * passes it to PluginManager for the cycle reporter, and extraJson writes the label under state
 * and the time under time. getNetwork is public and static, so the same mapping can be used
 * without creating an event.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络切换事件
 */
public class NetworkChangeEvent extends AbsEvent {

    public static void commit(NetworkMonitorAutoDetect.ConnectionType connectionType, long timeMs) {
        PluginManager.reportEvent(new NetworkChangeEvent(connectionType, timeMs));
    }

    private String state;   //网络状态
    private long timeMs;    //当前网络改变的时间

    private NetworkChangeEvent(NetworkMonitorAutoDetect.ConnectionType connectionType, long timeMs) {
        // The mapping runs once here, so only the label string is stored. A null connectionType
        // would make the switch in getNetwork throw NullPointerException.
        this.state = getNetwork(connectionType);
        this.timeMs = timeMs;
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("state", state);
        // This is the time passed to commit, written as its own field and separate from the event
        // time kept by the base class.
        content.put("time", timeMs);
    }

    /**
     * Maps each listed connection type to a fixed uppercase label, for example CONNECTION_WIFI to
     * "WIFI".
     */
    public static String getNetwork(NetworkMonitorAutoDetect.ConnectionType connectionType) {
        switch (connectionType) {
            case CONNECTION_2G: {
                return "2G";
            }
            case CONNECTION_3G: {
                return "3G";
            }
            case CONNECTION_4G: {
                return "4G";
            }
            case CONNECTION_WIFI: {
                return "WIFI";
            }
            case CONNECTION_NONE: {
                return "NONE";
            }
            case CONNECTION_VPN: {
                return "VPN";
            }
            case CONNECTION_BLUETOOTH: {
                return "BLUETOOTH";
            }
            case CONNECTION_ETHERNET:{
                return "ETHERNET";
            }
            // Any enum constant without its own case above is reported as "UNKNOWN".
            default: {
                return "UNKNOWN";
            }
        }
    }

}
