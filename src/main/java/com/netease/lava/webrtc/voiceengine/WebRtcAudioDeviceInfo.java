/*
 * Converts an Android audio device type code into a coarser transport code and a text label when
 * the object is built. Name, id and the derived values are then read through getters. The Android
 * code itself is not stored.
 */
package com.netease.lava.webrtc.voiceengine;

public class WebRtcAudioDeviceInfo {

  /**
   * Return value of the converter, so one switch yields both the code and its label.
   */
  private static class AudioDeviceTypeInfo {
    public final int transportType;
    public final String description;

    AudioDeviceTypeInfo(int transportType, String description) {
      this.transportType = transportType;
      this.description = description;
    }
  }

  /**
   * Groups the types: SCO→0, A2DP→1, hearing aid→2, dock and all USB kinds→3, HDMI and HDMI_ARC→4,
   * and built-in, wired, line, tuner, telephony and FM types→5; a new object is built on every
   * call.
   */
  private static AudioDeviceTypeInfo convertAndroidTypeToTransportType(int androidInfoType) {
    switch (androidInfoType) {
      case 7: // AudioDeviceInfo.TYPE_BLUETOOTH_SCO
        return new AudioDeviceTypeInfo(0, "BLUETOOTH_SCO");
      case 8: // AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
        return new AudioDeviceTypeInfo(1, "BLUETOOTH_A2DP");
      case 16: // AudioDeviceInfo.TYPE_FM_TUNER
        return new AudioDeviceTypeInfo(5, "FM_TUNER");
      case 9: // AudioDeviceInfo.TYPE_HDMI
        return new AudioDeviceTypeInfo(4, "HDMI");
      case 10: // AudioDeviceInfo.TYPE_HDMI_ARC
        // Shares transport 4 with plain HDMI, so only the description tells the two apart.
        return new AudioDeviceTypeInfo(4, "HDMI_ARC");
      case 13: // AudioDeviceInfo.TYPE_DOCK
        return new AudioDeviceTypeInfo(3, "DOCK");
      case 1: // AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
        return new AudioDeviceTypeInfo(5, "BUILTIN_EARPIECE");
      case 15: // AudioDeviceInfo.TYPE_BUILTIN_MIC
        return new AudioDeviceTypeInfo(5, "BUILTIN_MIC");
      case 2: // AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
        return new AudioDeviceTypeInfo(5, "BUILTIN_SPEAKER");
      case 24: // AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE
        return new AudioDeviceTypeInfo(5, "BUILTIN_SPEAKER_SAFE");
      case 19: // AudioDeviceInfo.TYPE_AUX_LINE
        return new AudioDeviceTypeInfo(5, "AUX_LINE");
      case 5: // AudioDeviceInfo.TYPE_LINE_ANALOG
        return new AudioDeviceTypeInfo(5, "LINE_ANALOG");
      case 17: // AudioDeviceInfo.TYPE_TV_TUNER
        return new AudioDeviceTypeInfo(5, "TV_TUNER");
      case 18: // AudioDeviceInfo.TYPE_TELEPHONY
        return new AudioDeviceTypeInfo(5, "TELEPHONY");
      case 4: // AudioDeviceInfo.TYPE_WIRED_HEADPHONES
        return new AudioDeviceTypeInfo(5, "WIRED_HEADPHONES");
      case 3: // AudioDeviceInfo.TYPE_WIRED_HEADSET
        return new AudioDeviceTypeInfo(5, "WIRED_HEADSET");
      case 23: // AudioDeviceInfo.TYPE_HEARING_AID
        return new AudioDeviceTypeInfo(2, "HEARING_AID");
      case 11: // AudioDeviceInfo.TYPE_USB_DEVICE
        return new AudioDeviceTypeInfo(3, "USB_DEVICE");
      case 12: // AudioDeviceInfo.TYPE_USB_ACCESSORY
        return new AudioDeviceTypeInfo(3, "USB_ACCESSORY");
      case 22: // AudioDeviceInfo.TYPE_USB_HEADSET
        return new AudioDeviceTypeInfo(3, "USB_HEADSET");
      case 14: // AudioDeviceInfo.TYPE_FM
        return new AudioDeviceTypeInfo(5, "FM");
      // Any code not listed, e.g. 0, gives -1 with "UNKNOWN" instead of throwing.
      default:
        return new AudioDeviceTypeInfo(-1, "UNKNOWN");
    }
  }

  private String devName;
  private String devId;
  /**
   * Holds the derived transport code (-1 to 5), not the Android type id.
   */
  private int devType;
  private String devTypeDescription;

  /**
   * Example: androidTypeId 22 gives devType 3 and description "USB_HEADSET"; devName and devId are
   * stored as passed, with no checks.
   */
  public WebRtcAudioDeviceInfo(String devName, String devId, int androidTypeId) {
    this.devName = devName;
    this.devId = devId;

    AudioDeviceTypeInfo info = convertAndroidTypeToTransportType(androidTypeId);

    this.devType = info.transportType;
    this.devTypeDescription = info.description;
  }

  public String getDevName() {
    return devName;
  }

  public String getDevId() {
    return devId;
  }

  public int getDevType() {
    return devType;
  }

  public String getDevTypeDescription() {
    return devTypeDescription;
  }
}
