package com.netease.lava.api.model;

public interface RtcAudioProfileType {

    /*默认*/
    int RtcAudioProfileDefault             = 0;
    /*编码48k,  单声道，编码码率 最大值50 kbps(speech/voip)*/
    int RtcAudioProfileStandard            = 1;
    /*编码48k，单声道， 编码码率 最大值70 kbps(speech/voip)*/
    int RtcAudioProfileStandardExtend      = 2;
    /*音频采样率48k，采集音乐会在内部保留，各端均按默认设置输出，编码48k,  单声道，编码码率 最大值128 kbps(music)*/
    int RtcAudioProfileMiddleQuality       = 3;
    /*音频采样率48k，采集音乐会在内部保留，各端均按默认设置输出，编码48k,  双声道，编码码率 最大值192 kbps(music)*/
    int RtcAudioProfileMiddleQualityStereo = 4;
    /*音频采样率48k，采集音乐会在内部保留，各端均按默认设置输出，编码48k,  单声道，编码码率 最大值192 kbps(music)*/
    int RtcAudioProfileHighQuality         = 5;
    /*音频采样率48k，采集音乐会在内部保留，各端均按默认设置输出，编码48k,  双声道，编码码率 最大值256 kbps(music)*/
    int RtcAudioProfileHighQualityStereo   = 6;

    // 音频参数预置值。默认是 RtcAudioProfileDefault。
    int RtcAudioProfileMin                 = RtcAudioProfileDefault;
    /**
     * Valid profiles run from 0 to 6. A profile added after RtcAudioProfileHighQualityStereo needs
     * this bound moved, or the Min..Max range will not cover it.
     */
    int RtcAudioProfileMax                 = RtcAudioProfileHighQualityStereo;
};
