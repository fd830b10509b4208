/*
 * Adapts an SDK-level audio process observer to the IAudioProcessObserver interface, passing on
 * howling-detection callbacks only while the wrapper is enabled and holds a non-null observer.
 */
package com.netease.lava.nertc.impl.audio;

import com.netease.lava.api.IAudioProcessObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioProcessObserver;

public class NERtcLavaAudioProcessAdapter {

    public static NERtcAudioProcessObserverWrapper wrapAudioProcessObserver(NERtcAudioProcessObserver observer) {
        return new NERtcAudioProcessObserverWrapper(observer);
    }

    public static class NERtcAudioProcessObserverWrapper implements IAudioProcessObserver {

        private final NERtcAudioProcessObserver audioProcessObserver;

        /**
         * Volatile so that a setEnable call on one thread is seen by callbacks arriving on
         * another; it starts false when the observer is null.
         */
        private volatile boolean enable;

        public NERtcAudioProcessObserverWrapper(NERtcAudioProcessObserver audioProcessObserver) {
            this.audioProcessObserver = audioProcessObserver;
            this.enable = audioProcessObserver != null;
        }

        @Override
        public void onAudioHasHowling(boolean has_howling) {
            if (enable) {
                this.audioProcessObserver.onAudioHasHowling(has_howling);
            }
        }

        public void setEnable(boolean enable) {
            // Enabling a wrapper around a null observer still leaves this false, so
            // onAudioHasHowling never calls through a null reference.
            this.enable = enable && audioProcessObserver != null;
        }
    }

}
