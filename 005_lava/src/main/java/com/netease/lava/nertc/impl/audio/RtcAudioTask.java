/*
 * Plain mutable record of one audio task, used through public fields. Volumes start at 100, with
 * one loop, and both send and playback on.
 */
package com.netease.lava.nertc.impl.audio;

public class RtcAudioTask {

    // LAVA层采用`[0 - 255]`音量级别
    final public static int LAVA_VOLUME = 255;

    public int externalId;
    public int type;
    public long taskId;
    public String path;
    public int loopCount = 1;
    public boolean sendEnabled = true;
    public boolean playbackEnabled = true;
    public boolean paused = false;
    public int sendVolume = 100;
    public int playbackVolume = 100;
    public long currentTimestampMs = 0;
}
