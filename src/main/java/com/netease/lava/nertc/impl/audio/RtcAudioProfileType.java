/*
 * Integer audio profile codes, from 0 for the default up to 5 for high-quality stereo.
 */
package com.netease.lava.nertc.impl.audio;

public interface RtcAudioProfileType {

    int RtcAudioProfileDefault = 0;
    int RtcAudioProfileStandard = 1;
    int RtcAudioProfileMiddleQuality = 2;
    int RtcAudioProfileMiddleQualityStereo = 3;
    int RtcAudioProfileHighQuality = 4;
    int RtcAudioProfileHighQualityStereo = 5;

}
