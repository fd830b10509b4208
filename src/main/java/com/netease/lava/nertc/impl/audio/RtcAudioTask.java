/*
 * Holds the mutable settings and state of one audio file task: its path, loop counts, send and
 * playback switches, volumes, pause flag, position and progress interval. All of these are public
 * fields.
 */
package com.netease.lava.nertc.impl.audio;

public class RtcAudioTask {

    public static final int LAVA_VOLUME = 255;

    public long taskId;
    public String path;
    public int loopCount;
    public int settingLoopCount;
    public boolean looped;
    public boolean sendEnabled;
    public boolean playbackEnabled;
    public boolean paused;
    public int sendVolume;
    public int playbackVolume;
    public long currentTimestampMs;
    public int sendWitchAudioType;
    public long progressInterval;
    public int externalId;
    public int type;

    public RtcAudioTask() {
        // taskId starts at Long.MAX_VALUE, not zero. Each task also defaults to one loop, send and
        // playback both on, volume 100 each way, and progress every 1000 ms.
        this.taskId = Long.MAX_VALUE;
        this.loopCount = 1;
        // This runs after loopCount is set to 1, so settingLoopCount also starts at 1. If these
        // two lines were swapped, it would get 0.
        this.settingLoopCount = loopCount;
        this.looped = false;
        this.sendEnabled = true;
        this.playbackEnabled = true;
        this.paused = false;
        this.sendVolume = 100;
        this.playbackVolume = 100;
        this.currentTimestampMs = 0;
        this.sendWitchAudioType = 0;
        this.progressInterval = 1000L;
    }
}
