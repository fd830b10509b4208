/*
 * Holds the settings and playback state of one audio task as public fields, with constants for a
 * pitch range of -12 to 12 and a volume of 255.
 */
package com.netease.lava.nertc.impl.audio;

public class RtcAudioTask {

    public static final int MAX_PITCH_VALUE = 12;
    public static final int MIN_PITCH_VALUE = -12;
    public static final int LAVA_VOLUME = 255;

    public long taskId = Long.MAX_VALUE;
    public int externalId;
    public int type;
    public String path;
    public int loopCount = 1;
    /**
     * Field initializers run in declaration order, so this starts at 1, the value of loopCount.
     */
    public int settingLoopCount = loopCount;
    public boolean looped = false;
    public boolean sendEnabled = true;
    public boolean playbackEnabled = true;
    public boolean paused = false;
    public int sendVolume = 100;
    public int playbackVolume = 100;
    public long currentTimestampMs;
    public String originPath;
    public int sendWitchAudioType = 0;
    public int pitch = 0;

    public long progressInterval = 1000;
}
