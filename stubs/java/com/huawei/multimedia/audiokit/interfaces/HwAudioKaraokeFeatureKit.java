/*
 * Stand-in for the Huawei Audio Kit SDK (com.huawei.multimedia.audiokit), a vendor kit that cannot
 * be had here. It keeps only the members this project calls and emulates a device whose kit
 * connects and supports karaoke (hardware ear-back): results are posted to the main looper as the
 * real kit reports its service connections. No audio is processed.
 */
package com.huawei.multimedia.audiokit.interfaces;

import android.os.Handler;

public class HwAudioKaraokeFeatureKit {

    static final int KARAOKE_SUCCESS = 1000;
    private static final int SUCCESS = 0;
    private static final int ERROR = -1;

    public enum ParameName {
        CMD_SET_VOCAL_VOLUME_BASE
    }

    private volatile boolean mConnected;

    void connect(IAudioKitCallback callback, Handler handler) {
        mConnected = true;
        handler.post(() -> {
            if (mConnected && callback != null) {
                callback.onResult(KARAOKE_SUCCESS);
            }
        });
    }

    /** Turns ear-back on or off; 0 on success, -1 once destroyed. */
    public int enableKaraokeFeature(boolean enable) {
        if (!mConnected) {
            return ERROR;
        }
        return SUCCESS;
    }

    /** Sets a karaoke parameter, e.g. the vocal (ear-back) volume 0..100; 0 on success. */
    public int setParameter(ParameName name, int value) {
        if (!mConnected || value < 0 || value > 100) {
            return ERROR;
        }
        return SUCCESS;
    }

    public void destroy() {
        mConnected = false;
    }
}
