/*
 * Pairs a getter that supplies an RtcDispatchProbeInfo with a callback that receives the probe
 * result report as a string.
 */
package com.netease.lava.api;

import com.netease.lava.api.model.RtcDispatchProbeInfo;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public interface ILavaRtcDispatchProbeObserver {

    /**
     * 获取通用业务信息
     */
    @Keep
    @CalledByNative
    RtcDispatchProbeInfo getProbeCommonInfo();

    /**
     * 获取打印的统计数据内容
     */
    @Keep
    @CalledByNative
    void DispatchProbeResultReport(String report);
}
