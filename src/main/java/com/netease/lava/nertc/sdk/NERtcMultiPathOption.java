/*
 * Holds the multi-path transport settings passed to NERtcEx.setMultiPathOption. The constructor
 * fills in defaults, and toString renders every field as text.
 */
package com.netease.lava.nertc.sdk;

public class NERtcMultiPathOption {

    /**
     * 是否开启媒体多路径传输
     */
    public boolean enableMediaMultiPath;
    /**
     * 多路模式状态
     */
    public enum NERtcMultiPathMediaMode {
        /**
         * 多路传输发包冗余
         */
        MULTI_PATH_MEDIA_MODE_RED,
        /**
         * 多路传输切换发包
         */
        MULTI_PATH_MEDIA_MODE_SWITCH
    }

    /**
     * 多路传输模式，默认MULTI_PATH_MEDIA_MODE_SWITCH
     */
    public NERtcMultiPathMediaMode mediaMode;
    /**
     * 启动多路径发送数据的rtt阈值，默认 500
     */
    public int badRttThreshold;
    /**
     * 音频冗余包是否采用red格式
     */
    public boolean redAudioPacket;
    /**
     * 音频冗余包是否采用rtx格式
     */
    public boolean redAudioRtxPacket;
    /**
     * 视频冗余包是否采用red格式
     */
    public boolean redVideoPacket;
    /**
     * 视频冗余包是否采用rtx格式
     */
    public boolean redVideoRtxPacket;


    /**
     * enableMediaMultiPath is not assigned here, so it keeps Java's default of false; callers must
     * set it to true explicitly.
     */
    public NERtcMultiPathOption() {
        this.mediaMode = NERtcMultiPathMediaMode.MULTI_PATH_MEDIA_MODE_SWITCH;
        this.badRttThreshold = 500;
        // All four redundancy-format flags start false, whatever mode is chosen.
        this.redAudioPacket = false;
        this.redAudioRtxPacket = false;
        this.redVideoPacket = false;
        this.redVideoRtxPacket = false;
    }

    @Override
    public String toString() {
        // mediaMode is printed under the key "media_mode", not its field name, and appears as its
        // enum constant name, for example MULTI_PATH_MEDIA_MODE_SWITCH.
        return "NERtcMultiPathOption{" +
                "enableMediaMultiPath=" + enableMediaMultiPath +
                ", media_mode=" + mediaMode +
                ", badRttThreshold=" + badRttThreshold +
                ", redAudioPacket=" + redAudioPacket +
                ", redAudioRtxPacket=" + redAudioRtxPacket +
                ", redVideoPacket=" + redVideoPacket +
                ", redVideoRtxPacket=" + redVideoRtxPacket +
                '}';
    }
}
