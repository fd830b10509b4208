package com.netease.lava.api;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * Link 引擎 ILavaLinkEngine 的事件回调接口。这里提供的事件表明底层引擎的运行状态和其他相关信息。
 */
@Keep
public interface ILinkEngineSink {

    /**
     * 直拨发起回调。
     * @param callId 当前会话id
     * @param roomName 频道号
     * @param userId 用户ID
     */
    @Keep
    @CalledByNative
    void onDirectStartCall(int callId, String roomName, String userId);

    /**
     * 直拨振铃回调。
     *
     * @param callId 当前会话 id。
     *
     */
    @Keep
    @CalledByNative
    void onDirectCallRing(int callId);

    /**
     * 直拨被接受回调。
     *
     * @param callId 当前会话 id。
     *
     */
    @Keep
    @CalledByNative
    void onDirectCallAccept(int callId);

    /**
     * 直拨被挂断回调。
     *
     * @param callId 当前会话 id。
     * @param mainType 主类型
     * @param subType 子类型
     * @param reason 附加标识
     */
    @Keep
    @CalledByNative
    void onDirectCallHangupWithReason(int callId, int mainType, String subType, boolean reason);

    /**
     * 异常断开回调。
     *
     * @param callId 当前会话 id。
     * @param aspectType 错误信息。
     */
    @Keep
    @CalledByNative
    void onDirectCallDisconnectWithError(int callId, String aspectType);

    /**
     * LBS 备份信息更新回调。
     *
     * @param lbsRoutingDetailStringInfo LBS 线路相关信息。
     */
    @Keep
    @CalledByNative
    void onLbsBackupInfoUpdate(String lbsRoutingDetailStringInfo);
}
