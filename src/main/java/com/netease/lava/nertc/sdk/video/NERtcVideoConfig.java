package com.netease.lava.nertc.sdk.video;

/**
 * Defaults are profile 2, front camera and crop mode 0; callers overwrite fields directly.
 * Width and height 0 mean the resolution follows videoProfile.
 */
public class NERtcVideoConfig {
    public int videoProfile = 2;
    public boolean frontCamera = true;
    public int videoCropMode = 0;
    public int width = 0;
    public int height = 0;
    public int colorFormat = 0;
    public NERtcVideoFrameRate frameRate = NERtcVideoFrameRate.FRAME_RATE_FPS_15;
    public int minFramerate = 0;
    public int bitrate = 0;
    public int minBitrate = 0;
    public NERtcDegradationPreference degradationPrefer = NERtcDegradationPreference.DEGRADATION_DEFAULT;
    public NERtcVideoMirrorMode mirrorMode = NERtcVideoMirrorMode.VIDEO_MIRROR_MODE_AUTO;
    public NERtcVideoOutputOrientationMode orientationMode = NERtcVideoOutputOrientationMode.VIDEO_OUTPUT_ORIENTATION_MODE_ADAPTATIVE;

    /**
     * Frame rate; getValue gives frames per second.
     */
    public enum NERtcVideoFrameRate {
        FRAME_RATE_FPS_7(7),
        FRAME_RATE_FPS_10(10),
        FRAME_RATE_FPS_15(15),
        FRAME_RATE_FPS_24(24),
        FRAME_RATE_FPS_30(30),
        FRAME_RATE_FPS_60(60);

        private final int value;

        NERtcVideoFrameRate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * What to give up first under low bandwidth. Sent as the ordinal, so the order is fixed.
     */
    public enum NERtcDegradationPreference {
        DEGRADATION_DEFAULT,
        DEGRADATION_MAINTAIN_FRAMERATE,
        DEGRADATION_MAINTAIN_QUALITY,
        DEGRADATION_BALANCED
    }

    /**
     * Mirror mode of the encoded video. Sent as the ordinal, so the order is fixed.
     */
    public enum NERtcVideoMirrorMode {
        VIDEO_MIRROR_MODE_AUTO,
        VIDEO_MIRROR_MODE_ENABLED,
        VIDEO_MIRROR_MODE_DISABLED
    }

    /**
     * Orientation of the encoded video. Sent as the ordinal, so the order is fixed.
     */
    public enum NERtcVideoOutputOrientationMode {
        VIDEO_OUTPUT_ORIENTATION_MODE_ADAPTATIVE,
        VIDEO_OUTPUT_ORIENTATION_MODE_FIXED_LANDSCAPE,
        VIDEO_OUTPUT_ORIENTATION_MODE_FIXED_PORTRAIT
    }

    @Override
    public String toString() {
        return "videoProfile = "+ videoProfile
               +" frontCamera = "+ frontCamera
               +" videoCropMode = "+ videoCropMode
               +" width = "+ width
               +" height = "+ height
               +" frameRate = "+ frameRate
               +" bitrate = "+ bitrate;
    }
}
