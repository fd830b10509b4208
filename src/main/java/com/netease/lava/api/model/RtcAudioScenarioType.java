package com.netease.lava.api.model;

public interface RtcAudioScenarioType {

    int RtcAudioScenarioDefault                   = 0;      // Default Value

    /*语音对讲场景*/
    int RtcAudioScenarioSpeech                    = 1;

    /*音乐场景*/
    int RtcAudioScenarioMusic                     = 2;

    /*聊天室音轨占比优化场景*/
    int RtcAudioScenarioChatRoom                  = 3;

    // Range of the supported scenario values
    int RtcAudioScenarioMin                        = RtcAudioScenarioDefault;
    /**
     * Scenarios run from 0 to 3. Move this bound when a scenario is added after
     * RtcAudioScenarioChatRoom.
     */
    int RtcAudioScenarioMax                        = RtcAudioScenarioChatRoom;
};
