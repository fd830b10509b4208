/*
 * A static factory builds the object through a private constructor, which gives the base class the
 * SCO timeout and a callback bound to the device manager.
 */
package com.netease.yunxin.lite.audio;

import android.content.Context;

import com.netease.lava.audio.BluetoothManager;

/** The {@link BluetoothManager} of the lite {@link LavaAudioDeviceManager}, with its own SCO timeout. */
public class AbsBluetoothManager extends BluetoothManager {

    public static AbsBluetoothManager create(Context context, LavaAudioDeviceManager audioDeviceManager,
                                             int scoTimeoutMs) {
        return new AbsBluetoothManager(context, audioDeviceManager, scoTimeoutMs);
    }

    private AbsBluetoothManager(Context context, LavaAudioDeviceManager audioDeviceManager, int scoTimeoutMs) {
        // The bound method reference evaluates audioDeviceManager at once, so a null manager
        // throws NullPointerException here rather than when the callback fires.
        super(context, audioDeviceManager::updateAudioDeviceState, scoTimeoutMs);
    }
}
