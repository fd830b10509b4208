/*
 * Holds the settings for pulling a CDN stream: the source URL, a playout delay, a reconnect
 * timeout in milliseconds, and flags for muting audio, muting video and pausing the pull, which
 * all start at false.
 */
package com.netease.lava.nertc.sdk.cdn;

/**
 * CDN 拉流配置参数
 */
public class NERtcPlayStreamingConfig {
    /**
     * 拉流地址
     */
    public String streamingUrl;

    /**
     * 播流延迟，默认为 2000
     */
    public int playOutDelay = 2000;

    /**
     * 播流重连时长 单位ms。默认 30000ms
     */
    public int reconnectTimeout = 30000;
    /**
     * 拉流时是否禁止音频，默认 false
     */
    public boolean muteAudio = false;
    /**
     * 拉流时是否禁止视频，默认 false
     */
    public boolean muteVideo = false;

    /**
     * 是否暂停拉流，默认 false
     */
    public boolean pausePullStream = false;

    public NERtcPlayStreamingConfig() {
        // Sets the URL to an empty string, so a config built this way starts with a non-null URL.
        this.streamingUrl = "";
        this.playOutDelay = 2000;
        this.reconnectTimeout = 30 * 1000;
    }

    public NERtcPlayStreamingConfig(String streamingUrl, int playOutDelay) {
        this.streamingUrl = streamingUrl;
        this.playOutDelay = playOutDelay;
        // Keeps the reconnect timeout at 30000 ms; only the three-argument constructor sets it.
        this.reconnectTimeout = 30 * 1000;
    }

    public NERtcPlayStreamingConfig(String streamingUrl, int playOutDelay, int reconnectTimeout) {
        this.streamingUrl = streamingUrl;
        this.playOutDelay = playOutDelay;
        this.reconnectTimeout = reconnectTimeout;
    }

    @Override
    public String toString() {
        // Prints only the URL and the delay, leaving out the timeout and the flags.
        return "NERtcPlayStreamingConfig{" +
                "streamingUrl='" + streamingUrl + '\'' +
                ", playOutDelay=" + playOutDelay +
                '}';
    }
}
