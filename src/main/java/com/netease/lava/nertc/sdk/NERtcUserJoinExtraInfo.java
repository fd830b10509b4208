package com.netease.lava.nertc.sdk;

/**
 * 远端用户加入房间时携带的额外信息。
 */
public class NERtcUserJoinExtraInfo {
    /** 自定义信息 */
    public String customInfo;
}
