/*
 * Overrides two audio processing keys with 0 while the audio output device is set to 1 or 3. It
 * uses none of the base class's maps, so reload and load have no effect on its answers.
 */
package com.netease.lava.nertc.compat.info;

import com.netease.lava.nertc.compat.CompatibleKey;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: override all compat configs due to an audio device
 */
public class OverrideAllCompatItem extends CompatItem {
    private final static String TAG = "OverrideAllCompatItem";
    private AudioOutputCompat audioOutputCompat;

    public OverrideAllCompatItem(CompatInfo info) {
        super(info);
        audioOutputCompat = new AudioOutputCompat();
        prepareConfig();
    }

    @Override
    public void prepareConfig() {
    }

    @Override
    public boolean contains(String key) {
        // True for both keys regardless of the device, so contains can be true while adapt returns
        // null.
        if (audioOutputCompat.shouldHijack(key)) {
            return true;
        }
        return false;
    }

    @Override
    public Object adapt(String key) {
        // Returns null when the device is neither 1 nor 3, which lets CompatManager.adapt move on
        // to the next item.
        if (audioOutputCompat.shouldHijack(key)) {
            return audioOutputCompat.hijack(key);
        }
        return null;
    }

    private static class AudioOutputCompat {
        /**
         * Starts at 0, so nothing is overridden until setAudioOutputDevice is called.
         */
        private int audioOutputDevice;
        private Map<String, Object> core = new HashMap<>();

        AudioOutputCompat() {
            core.put(CompatibleKey.KEY_AUDIO_AEC_TYPE.key, 0);
            core.put(CompatibleKey.KEY_AUDIO_NS_LEVEL.key, 0);
        }

        boolean shouldHijack(String key) {
            return core.containsKey(key);
        }

        private boolean use() {
            switch (audioOutputDevice) {
                case 1:
                case 3:
                    return true;
                default:
                    return false;
            }
        }

        Object hijack(String key) {
            return use() ? core.get(key) : null;
        }
    }

    public void setAudioOutputDevice(int audioOutputDevice) {
        audioOutputCompat.audioOutputDevice = audioOutputDevice;
    }
}
