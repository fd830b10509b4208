package com.netease.lava.nertc.sdk.audio;

import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * 混音参数 {@link #path}说明，支持本地资源
 * <ol>
 *     <li>Android Asset资源，需要填“assets:///xxx.mp3”类似的参数</li>
 *     <li>Android Resource id ,需要填充 “resid://xxxx”的json字符串</li>
 *     <li>本地文件</li>
 * </ol>
 */
public class NERtcCreateAudioMixingOption {
    public String path; // 本地文件
    public int loopCount = 1; // 循环次数，默认一次
    public boolean sendEnabled = true; // 是否发送到服务端
    public int sendVolume = 100; // 发送到服务器的音量 0~100，默认100
    public boolean playbackEnabled = true; // 是否本地播放
    public int playbackVolume = 100; // 本地播放的音量 0~100，默认100
    public long startTimeStamp = 0; // 混音开始播放的位置，单位毫秒
    public NERtcAudioStreamType sendWithAudioType = NERtcAudioStreamType.kNERtcAudioStreamTypeMain;// 混音是和主流还是辅流一起发送
    public long progressInterval = 1000;

    @NonNull
    @Override
    public String toString() {
        // The output leaves out progressInterval and prints sendWithAudioType as its ordinal, so
        // reordering that enum changes the logged number. A null sendWithAudioType throws here.
        return String.format(Locale.CHINA,"{ path:%s,loopCount:%d,sendEnabled:%b,sendVolume:%d,playbackEnabled:%b,playbackVolume:%d,startTime:%d , sendWith:%d}",
                path,loopCount,sendEnabled,sendVolume,playbackEnabled,playbackVolume,startTimeStamp,sendWithAudioType.ordinal()
        );
    }
}
