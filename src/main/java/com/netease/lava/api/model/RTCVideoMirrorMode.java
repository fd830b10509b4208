/*
 * Mirror mode codes: 0 lets internal policy decide, 1 mirrors horizontally, and 2 never mirrors.
 */
package com.netease.lava.api.model;

public interface RTCVideoMirrorMode {
    /**
     * 采集预览镜像模式、远端预览镜像模式：SDK 默认内部策略决策
     * 远端预览镜像模式：前置摄像头采集的数据将做水平镜像处理，后置摄像头采集的数据不做镜像处理
     * 远端渲染镜像模式：不做镜像处理
     */
    int kRTCVideoMirrorModeAuto = 0;
    /** 做水平镜像处理 **/
    int kRTCVideoMirrorModeEnabled = 1;
    /** 不做水平镜像处理 **/
    int kRTCVideoMirrorModeDisabled = 2;
}
