/*
 * Places one user's video on the live canvas and chooses what is pushed for them. By default both
 * audio and video are pushed, from the main video stream, scaled to fit.
 * NERtcLiveStreamTaskInfo.deepCopy copies each field here one by one.
 */
package com.netease.lava.nertc.sdk.live;

import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

/**
 * 推流画面中一个用户的布局。
 */
public class NERtcLiveStreamUserTranscoding {
    /** 用户 uid */
    public long uid;
    /** 是否推送该用户的视频 */
    public boolean videoPush = true;
    /** 是否推送该用户的音频 */
    public boolean audioPush = true;
    /** 视频缩放模式 */
    public NERtcLiveStreamVideoScaleMode adaption = NERtcLiveStreamVideoScaleMode.kNERtcLsModeVideoScaleFit;
    /**
     * Position and size of this user's picture on the canvas.
     */
    public int x;
    public int y;
    public int width;
    public int height;
    /** 图层顺序 */
    public int zOrder;
    /** 推送的视频流类型 */
    public NERtcVideoStreamType videoStreamType = NERtcVideoStreamType.kNERtcVideoStreamTypeMain;

    /**
     * 视频缩放模式。
     */
    public enum NERtcLiveStreamVideoScaleMode {
        /** 等比缩放，完整显示 */
        kNERtcLsModeVideoScaleFit,
        /** 等比缩放并裁剪填满 */
        kNERtcLsModeVideoScaleCropFill
    }
}
