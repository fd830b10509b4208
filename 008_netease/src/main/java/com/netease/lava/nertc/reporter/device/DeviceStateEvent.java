/*
 * Records a device's id and state code as a reporting event. commit builds it and hands it to
 * PluginManager.reportEvent in one step, since the constructor is private. The audio flag chooses
 * the JSON shape: an audio device goes under a_device as a single object, and a video device goes
 * under v_device as a one-element array.
 */
package com.netease.lava.nertc.reporter.device;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStateEvent extends AbsEvent {
  private String deviceId;
  private int deviceState;
  private boolean audio;

  public static void commit(
      String deviceId, int deviceState, boolean audio, PluginManager pluginManager) {
    pluginManager.reportEvent(new DeviceStateEvent(deviceId, deviceState, audio));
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
    // Both branches write the same two keys and differ only in their container. For example, video
    // device "1" with state 0 yields v_device: [{device_id:"1", code:0}].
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
