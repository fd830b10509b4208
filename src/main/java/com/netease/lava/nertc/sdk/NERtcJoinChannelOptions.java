/*
 * Optional settings for joining or switching a channel; any field may be left null.
 */
package com.netease.lava.nertc.sdk;

/**
 * 加入或切换房间时的可选参数。
 */
public class NERtcJoinChannelOptions {
    /** 自定义信息，房间内其他用户可在用户加入回调中收到 */
    public String customInfo;
    /** 权限密钥 */
    public String permissionKey;
    /** 低延迟直播拉流选项 */
    public NERtcLowLatencyOptions lowLatencyOptions;

    /**
     * Prints only whether permissionKey is set, never its value.
     */
    @Override
    public String toString() {
        return "NERtcJoinChannelOptions{customInfo='" + customInfo + "', permissionKey set=" + (permissionKey != null)
                + ", lowLatencyOptions=" + lowLatencyOptions + '}';
    }
}
