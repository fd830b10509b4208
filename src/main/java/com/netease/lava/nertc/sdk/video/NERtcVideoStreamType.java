package com.netease.lava.nertc.sdk.video;

/**
 * 视频流类型。
 */
public enum NERtcVideoStreamType {
    /** 主流 */
    kNERtcVideoStreamTypeMain,
    /** 辅流 */
    kNERtcVideoStreamTypeSub,
    /** 第三路流 */
    kNERtcVideoStreamTypeThird,
    /** 第四路流 */
    kNERtcVideoStreamTypeFourth
}
