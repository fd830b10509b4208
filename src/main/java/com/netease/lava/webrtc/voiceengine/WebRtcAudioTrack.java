/*
 * Declares the playout error codes and the state callback interface, and holds one process-wide
 * callback slot that setStateCallback replaces on every call; passing null clears it.
 */
package com.netease.lava.webrtc.voiceengine;

import javax.annotation.Nullable;

/** Audio playout; the application hears about its state through the state callback. */
public class WebRtcAudioTrack {
  /** Order matters: the code crosses JNI as its ordinal. */
  public enum AudioTrackStartErrorCode {
    /**
     * Reordering or inserting constants shifts the ordinals seen across JNI, so new codes belong
     * at the end.
     */
    AUDIO_TRACK_START_EXCEPTION,
    AUDIO_TRACK_START_STATE_MISMATCH,
  }

  /** Errors and open/close events of the player. */
  public interface WebRtcAudioTrackStateCallback {
    void onWebRtcAudioTrackInitError(String errorMessage);

    void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

    void onWebRtcAudioTrackError(String errorMessage);

    void onWebRtcAudioTrackOpened();

    void onWebRtcAudioTrackClosed();
  }

  @Nullable private static WebRtcAudioTrackStateCallback stateCallback;

  public static void setStateCallback(@Nullable WebRtcAudioTrackStateCallback callback) {
    stateCallback = callback;
  }
}
