package com.netease.lava.nertc.sdk;

/**
 * 远端用户离开房间时携带的额外信息。
 */
public class NERtcUserLeaveExtraInfo {
    /** 自定义信息 */
    public String customInfo;
}
