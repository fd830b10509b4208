/*
 * Holds the settings for playing one sound effect from a local file. It sets the loop count,
 * separate on/off switches and 0 to 100 volumes for sending to the server and for local playback,
 * and whether the effect travels with the main or the sub audio stream. The caller changes only
 * the public fields that differ from the defaults.
 */
package com.netease.lava.nertc.sdk.audio;

/**
 * 音效播放参数。path 的写法与 {@link NERtcCreateAudioMixingOption#path} 相同。
 */
public class NERtcCreateAudioEffectOption {
    public String path; // 本地文件
    public int loopCount = 1; // 循环次数，默认一次
    public boolean sendEnabled = true; // 是否发送到服务端
    public int sendVolume = 100; // 发送到服务器的音量 0~100，默认100
    public boolean playbackEnabled = true; // 是否本地播放
    public int playbackVolume = 100; // 本地播放的音量 0~100，默认100
    public long startTimestamp = 0; // 音效开始播放的位置，单位毫秒
    public NERtcAudioStreamType sendWithAudioType = NERtcAudioStreamType.kNERtcAudioStreamTypeMain; // 音效和主流还是辅流一起发送
    public long progressInterval = 1000;

    @Override
    public String toString() {
        // Builds a log string; startTimestamp is printed under the label startTime.
        return "{path:" + path + ",loopCount:" + loopCount + ",sendEnabled:" + sendEnabled + ",sendVolume:" + sendVolume
                + ",playbackEnabled:" + playbackEnabled + ",playbackVolume:" + playbackVolume
                + ",startTime:" + startTimestamp + ",sendWith:" + sendWithAudioType + '}';
    }
}
