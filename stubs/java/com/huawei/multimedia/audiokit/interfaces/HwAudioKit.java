/*
 * Stand-in for the Huawei Audio Kit SDK (com.huawei.multimedia.audiokit), a vendor kit that cannot
 * be had here. It keeps only the members this project calls and emulates a device whose kit
 * connects and supports karaoke (hardware ear-back): results are posted to the main looper as the
 * real kit reports its service connections. No audio is processed.
 */
package com.huawei.multimedia.audiokit.interfaces;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HwAudioKit {

    static final int AUDIO_KIT_SUCCESS = 0;

    public enum FeatureType {
        HWAUDIO_FEATURE_KARAOKE
    }

    private final IAudioKitCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mInitialized;

    public HwAudioKit(Context context, IAudioKitCallback callback) {
        mCallback = callback;
    }

    public void initialize() {
        mInitialized = true;
        mHandler.post(() -> {
            if (mInitialized && mCallback != null) {
                mCallback.onResult(AUDIO_KIT_SUCCESS);
            }
        });
    }

    public boolean isFeatureSupported(FeatureType type) {
        return mInitialized && type == FeatureType.HWAUDIO_FEATURE_KARAOKE;
    }

    public HwAudioKaraokeFeatureKit createFeature(FeatureType type) {
        HwAudioKaraokeFeatureKit feature = new HwAudioKaraokeFeatureKit();
        feature.connect(mCallback, mHandler);
        return feature;
    }

    public void destroy() {
        mInitialized = false;
        mHandler.removeCallbacksAndMessages(null);
    }
}
