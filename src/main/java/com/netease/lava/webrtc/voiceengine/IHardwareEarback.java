/*
 * Operations to check, tune, start and stop a vendor's hardware ear monitoring.
 */
package com.netease.lava.webrtc.voiceengine;

/** A vendor's in-device ear monitoring (the user hears their own microphone). */
public interface IHardwareEarback {
  boolean isEarBackSupported();

  int setEarBackVolume(int volume);

  int startHardwareEarBack();

  int stopHardwareEarBack();
}
