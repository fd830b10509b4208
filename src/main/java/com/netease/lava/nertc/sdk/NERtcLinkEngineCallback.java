package com.netease.lava.nertc.sdk;

/**
 * 直拨（PSTN）事件回调，在主线程回调。
 */
public interface NERtcLinkEngineCallback {
    /** 直拨发起结果 */
    void onDirectStartCall(int code, String errMsg);

    /** 对方振铃 */
    void onDirectCallRing(int code);

    /** 对方接听 */
    void onDirectCallAccept(int code);

    /** 对方接听，带通话类型 */
    void onDirectCallAccept(int callType, int code);

    /** 通话挂断 */
    void onDirectCallHangupWithReason(int reason, int code, String errMsg, boolean isCallEstablished);

    /** 通话异常断开 */
    void onDirectCallDisconnectWithError(int code, String errMsg);
}
