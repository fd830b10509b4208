/*
 * Listener for audio route, volume and audio mode changes; devices are the int codes in
 * AudioDevice, with NONE as -1.
 */
package com.netease.lava.api;

import java.util.Set;

public interface ILavaRTCAudioDeviceObserver {
    interface AudioDevice {
        int SPEAKER_PHONE = 0;
        int WIRED_HEADSET = 1;
        int EARPIECE = 2;
        int BLUETOOTH = 3;
        int NONE = -1;
    }

    void onAudioDeviceChanged(int selected_device, Set<Integer> available_devices_set, boolean hasExternalMic);

    void onVolumeChange(int volume, int maxVolume);

    void onAudioModeChange(int mode);
}
