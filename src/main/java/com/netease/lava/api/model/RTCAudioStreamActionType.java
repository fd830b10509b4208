/*
 * Int bit flags for audio stream actions, combined with OR and tested with AND. EnableLocalAudio
 * is 1|2 = 3, and All is 1|2|8 = 11, which leaves out Loopback at 16.
 */
package com.netease.lava.api.model;

/* enum */public interface RTCAudioStreamActionType {

    int kRtcAudioActionNone = 0;        //0b0000
    int kRtcAudioActionOnlyAudioDevice = 1 << 0;    //0b0001
    int kRtcAudioActionOnlyPubStream = 1 << 1;      //0b0010
    int kRtcAudioActionEnableLocalAudio = 1 << 1 | 1 << 0;  //0b0011
    int kRtcAudioActionAudioMixer = 1 << 3; //0b1000
    int kRtcAudioActionLoopback = 1 << 4; //0b10000
    int kRtcAudioActionAll = 1 << 1 | 1 << 0 | 1 << 3; //0b1011
}
