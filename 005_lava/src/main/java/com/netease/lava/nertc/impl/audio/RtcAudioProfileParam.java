/*
 * Mutable holder for the audio profile settings: encoder rate, bitrate and mode, the stereo send
 * and receive flags, and the source, stream and mode types. It only stores what callers set, with
 * no validation and no link between fields.
 */
package com.netease.lava.nertc.impl.audio;

public class RtcAudioProfileParam {

    /**
     * The encoder settings and the stereo flags start at 0 or false. A caller that never sets them
     * reads those values back.
     */
    private int     audioEncodeSamplerate = 0;
    private int     audioEncodeMaxbitrate = 0;
    private boolean audioUseStereoSender = false;
    private boolean audioUseStereoReceiver = false;
    private int     audioEncodeMode = 0;

    /**
     * The three type fields start at -1, a value no non-negative setting can equal. A -1 read
     * therefore shows that no such value was ever stored.
     */
    private int     audioSource = -1;
    private int     audioStreamType = -1;
    private int     audioModeType = -1;

    public int getAudioEncodeSamplerate() {
        return audioEncodeSamplerate;
    }

    public void setAudioEncodeSamplerate(int audioEncodeSamplerate) {
        this.audioEncodeSamplerate = audioEncodeSamplerate;
    }

    public int getAudioEncodeMaxbitrate() {
        return audioEncodeMaxbitrate;
    }

    public void setAudioEncodeMaxbitrate(int audioEncodeMaxbitrate) {
        this.audioEncodeMaxbitrate = audioEncodeMaxbitrate;
    }

    public boolean isAudioUseStereoSender() {
        return audioUseStereoSender;
    }

    public void setAudioUseStereoSender(boolean audioUseStereoSender) {
        this.audioUseStereoSender = audioUseStereoSender;
    }

    public boolean isAudioUseStereoReceiver() {
        return audioUseStereoReceiver;
    }

    public void setAudioUseStereoReceiver(boolean audioUseStereoReceiver) {
        this.audioUseStereoReceiver = audioUseStereoReceiver;
    }

    public int getAudioEncodeMode() {
        return audioEncodeMode;
    }

    public void setAudioEncodeMode(int audioEncodeMode) {
        this.audioEncodeMode = audioEncodeMode;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public int getAudioStreamType() {
        return audioStreamType;
    }

    public void setAudioStreamType(int audioStreamType) {
        this.audioStreamType = audioStreamType;
    }

    public int getAudioModeType() {
        return audioModeType;
    }

    public void setAudioModeType(int audioModeType) {
        this.audioModeType = audioModeType;
    }
}
