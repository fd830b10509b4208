package com.netease.lava.api;

/** Audio processing events for the app. */
public interface IAudioProcessObserver {

    /** Howling was detected (true) or has stopped (false). */
    void onAudioHasHowling(boolean hasHowling);
}
