package com.netease.lava.nertc.sdk.video;

/**
 * Defaults are profile 2, front camera and crop mode 0; callers overwrite fields directly.
 */
public class NERtcVideoConfig {
    public int videoProfile = 2;
    public boolean frontCamera = true;
    public int videoCropMode = 0;

    @Override
    public String toString() {
        return "videoProfile = "+ videoProfile
               +" frontCamera = "+ frontCamera
               +" videoCropMode = "+ videoCropMode;
    }
}
