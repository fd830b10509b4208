/*
 * Builds a report event for an audio device or system volume change: the constructor turns one
 * attribute and device pair into a JSON string, extraJson writes the event type code and that
 * string into the report content, and reportClass sends the event to CycleEventReporter.
 */
package com.netease.lava.nertc.reporter.device;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioDeviceEvent extends AbsEvent {

  public interface EventType {
    int INPUT = 0;
    int OUTPUT = 1;
    int ERROR = 4;
    int VOLUME = 5;
  }

  public interface DeviceChangeType {
    String inputDevice = "InputDeviceChange";
    String outputDevice = "OutputDeviceChange";
    String systemVolume = "SystemVolumeChange";
  }

  public interface OutputDevice {
    String SPEAKERPHONE = "BuiltInSpeaker";
    String EARPHONE = "BuiltInReceiver";
    String WIRED_HEADSET = "Headphones";
    String BLUETOOTH = "BluetoothHFP";
    String EXTERNAL = "NERtcExternalAudioRender";
  }

  public interface InputDevice {
    String MICROPHONE = "BuiltInMic";
    String WIRED_HEADSET = "HeadsetMic";
    String BLUETOOTH = "BluetoothHFP";
    String EXTERNAL = "NERtcExternalAudioSource";
  }

  private int eventType;
  private String value;

  @Override
  public Class reportClass() {
    return CycleEventReporter.class;
  }

  /**
   * For example, (OUTPUT, outputDevice, BLUETOOTH) gives the value
   * {"OutputDeviceChange":"BluetoothHFP"}; if building the JSON throws, the exception is swallowed
   * and value stays null.
   */
  public AudioDeviceEvent(int eventType, String attr, String newDevice) {
    this.eventType = eventType;
    try {
      JSONObject deviceChange = new JSONObject();
      deviceChange.put(attr, newDevice);
      value = deviceChange.toString();
    } catch (Exception ignore) {
    }
  }

  @Override
  public void extraJson(JSONObject content) throws JSONException {
    // The event_type key holds one of the EventType codes as an int.
    content.put("event_type", eventType);
    content.put("value", value);
  }
}
