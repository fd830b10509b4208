/*
 * Reports the state code of one audio or video device. The private constructor leaves commit as
 * the only way to build one, and commit hands the event straight to PluginManager for cycle
 * reporting. extraJson shapes the same two fields differently by media type.
 */
package com.netease.lava.nertc.reporter.device;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStateEvent extends AbsEvent {
    private boolean audio;
    private String deviceId;
    private int deviceState;

    public static void commit(String deviceId, int deviceState, boolean audio) {
        PluginManager.reportEvent(new DeviceStateEvent(deviceId, deviceState, audio));
    }

    private DeviceStateEvent(String deviceId, int deviceState, boolean audio) {
        this.audio = audio;
        this.deviceId = deviceId;
        this.deviceState = deviceState;
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        // Audio goes out as a single object, for example {"a_device":{"device_id":"x","code":2}}.
        // Video wraps the same fields in a one-element array under "v_device".
        if (audio) {
            JSONObject audioDevice = new JSONObject();
            audioDevice.put("device_id", deviceId);
            audioDevice.put("code", deviceState);
            content.put("a_device", audioDevice);
        } else {
            JSONArray videoDeviceArray = new JSONArray();
            JSONObject videoDevice = new JSONObject();
            videoDevice.put("device_id", deviceId);
            videoDevice.put("code", deviceState);
            videoDeviceArray.put(videoDevice);
            content.put("v_device", videoDeviceArray);
        }
    }
}
