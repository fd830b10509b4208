/*
 * Describes how one user's stream is placed in a live-stream transcoding layout. It records which
 * user, whether that user's audio and video are taken, the scaling mode, the pixel rectangle, the
 * layer and which video stream to use. Native code reads each setting through the getters, and the
 * scaling mode is handed over as an int.
 */
package com.netease.yunxin.lite.model.live;

import com.netease.lava.webrtc.CalledByNative;

public class LiteSDKLiveStreamUserTranscoding {
    /**
     * Defaults to -1 until the caller assigns a user.
     */
    public long uid = -1;                   // 该用户uid
    public boolean videoPush = true;       // 是否为主播选取输出视频
    public boolean audioPush = true;       // 是否为主播选取输出音频
    // LiteSDKLsModeVideoScaleFit: （默认）拉伸或缩放, LiteSDKLsModeVideoScaleCropFill: 按宽高比适应
    public enum LiteSDKLiveStreamVideoScaleMode
    {
        kLiteSDKLsModeVideoScaleFit,
        kLiteSDKLsModeVideoScaleCropFill,
    }

    /**
     * The default is the fit mode, so a layout that leaves adaption unset is sent to native code
     * as 0.
     */
    public LiteSDKLiveStreamVideoScaleMode adaption =
            LiteSDKLiveStreamVideoScaleMode.kLiteSDKLsModeVideoScaleFit;
    /**
     * x, y, width and height have no initializer, so they start at 0 until the caller sets them.
     */
    public int x;                           // 当前用户画面左上角横坐标相对于画面的横坐标
    public int y;                           // 当前画面左上角纵坐标相对于画面的纵坐标
    public int width;                       // 画面宽度（像素）
    public int height;                      // 画面高度（像素）
    public int zOrder;                      // 层级
    public int videoStreamType = 0;         // 选择合图使用的视频流。0：使用视频大流，1：使用视频小流
    @CalledByNative
    public long getUid() {
        return uid;
    }
    @CalledByNative
    public boolean isVideoPush() {
        return videoPush;
    }
    @CalledByNative
    public boolean isAudioPush() {
        return audioPush;
    }
    /**
     * Native code receives the enum's ordinal, so kLiteSDKLsModeVideoScaleFit arrives as 0 and
     * kLiteSDKLsModeVideoScaleCropFill as 1. Reordering the constants changes the value native
     * code receives.
     */
    @CalledByNative
    public int getAdaption() {
        return adaption.ordinal();
    }
    @CalledByNative
    public int getX() {
        return x;
    }
    @CalledByNative
    public int getY() {
        return y;
    }
    @CalledByNative
    public int getWidth() {
        return width;
    }
    @CalledByNative
    public int getHeight() {
        return height;
    }
    @CalledByNative
    public int getzOrder() {
        return zOrder;
    }
    @CalledByNative
    public int getVideoStreamType() {
        return videoStreamType;
    }
}
