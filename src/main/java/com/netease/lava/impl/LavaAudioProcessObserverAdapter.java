/*
 * Adapts the native audio processing callback to the app-facing observer, passing the howling flag
 * through unchanged.
 */
package com.netease.lava.impl;

import com.netease.lava.api.IAudioProcessObserver;
import com.netease.lava.api.ILavaAudioProcessObserver;

/** Forwards native audio processing events to the app's observer. */
public class LavaAudioProcessObserverAdapter implements ILavaAudioProcessObserver {

    private final IAudioProcessObserver observer;

    LavaAudioProcessObserverAdapter(IAudioProcessObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onAudioHasHowling(boolean hasHowling) {
        // A null observer is allowed; events are then dropped.
        if (observer != null) {
            observer.onAudioHasHowling(hasHowling);
        }
    }
}
