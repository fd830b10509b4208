/*
 * Runs in both directions: onStatsReport pushes a finished report string to the implementer, while
 * the three getters let the caller pull common business info, render frame rates and miscellaneous
 * statistics from it.
 */
package com.netease.lava.api;

import com.netease.lava.api.model.RTCRenderFpsInfo;
import com.netease.lava.api.model.RTCStatsMiscellaneousInfo;
import com.netease.lava.api.model.RTCStatsReportCommonInfo;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public interface ILavaRTCStatsReportCallback {

    /**
     * 上报统计数据内容
     */
    @Keep
    @CalledByNative
    public void onStatsReport(String report);

    /**
     * 获取通用业务信息
     */
    @Keep
    @CalledByNative
    public RTCStatsReportCommonInfo getCommonInfo();

    /**
     * 获取渲染帧率
     */
    @Keep
    @CalledByNative
    public RTCRenderFpsInfo[] getRenderFpsInfo();

    /**
     * 获取各种统计数据
     */
    @Keep
    @CalledByNative
    public RTCStatsMiscellaneousInfo getMiscellaneousInfo();

}
