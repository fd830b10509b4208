/*
 * Declares the capture error codes and the state callback interface, and holds one process-wide
 * callback slot that setStateCallback replaces on every call; passing null clears it.
 */
package com.netease.lava.webrtc.voiceengine;

import javax.annotation.Nullable;

/** Microphone capture; the application hears about its state through the state callback. */
public class WebRtcAudioRecord {
  /** Order matters: the code crosses JNI as its ordinal. */
  public enum AudioRecordStartErrorCode {
    /**
     * Reordering or inserting constants shifts the ordinals seen across JNI, so new codes belong
     * at the end.
     */
    AUDIO_RECORD_START_EXCEPTION,
    AUDIO_RECORD_START_STATE_MISMATCH,
  }

  /** Errors and open/close events of the recorder. */
  public interface WebRtcAudioRecordStateCallback {
    void onWebRtcAudioRecordInitError(String errorMessage);

    void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

    void onWebRtcAudioRecordError(String errorMessage);

    void onWebRtcAudioRecordOpened();

    void onWebRtcAudioRecordClosed();
  }

  @Nullable private static WebRtcAudioRecordStateCallback stateCallback;

  public static void setStateCallback(@Nullable WebRtcAudioRecordStateCallback callback) {
    stateCallback = callback;
  }
}
