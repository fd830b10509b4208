/*
 * Records an audio device change as an event type number plus a one-entry JSON string, sent
 * through the cycle reporter. The nested interfaces hold the type codes, change keys and device
 * names that callers pass to the constructor.
 */
package com.netease.lava.nertc.reporter.device;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频设备统计事件
 */
public class AudioDeviceEvent extends AbsEvent {
    private int eventType;
    private String value;

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    /**
     * value is the string of a single-field object. For example, eventStr "OutputDeviceChange"
     * with name "BuiltInSpeaker" gives {"OutputDeviceChange":"BuiltInSpeaker"}. If building it
     * throws, value stays null.
     */
    public AudioDeviceEvent(int eventType, String eventStr, String name) {
        this.eventType = eventType;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(eventStr, name);
            value = jsonObject.toString();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("event_type", eventType);
        // A null value removes the key, so a failed constructor sends only "event_type".
        content.put("value", value);
    }

    /**
     * Codes for eventType.
     */
    public interface EventType {
        int INPUT = 0;
        int OUTPUT = 1;
        int ERROR = 4;
        int VOLUME = 5;
    }

    /**
     * Keys passed as eventStr.
     */
    public interface DeviceChangeType {
        String inputDevice = "InputDeviceChange";
        String outputDevice = "OutputDeviceChange";
        String systemVolume = "SystemVolumeChange";
    }

    /**
     * Names passed for output devices. BLUETOOTH_HFP uses the same string as the input list.
     */
    public interface OutputDevice {
        String SPEAKERPHONE = "BuiltInSpeaker";
        String EARPHONE = "BuiltInReceiver";
        String WIRED_HEADSET = "Headphones";
        String BLUETOOTH_HFP = "BluetoothHFP";
        String BLUETOOTH_A2DP = "BluetoothA2DP";
        String EXTERNAL = "NERtcExternalAudioRender";
    }

    public interface InputDevice {
        String MICROPHONE = "BuiltInMic";
        String WIRED_HEADSET = "HeadsetMic";
        String BLUETOOTH_HFP = "BluetoothHFP";
        String EXTERNAL = "NERtcExternalAudioSource";
    }

}
