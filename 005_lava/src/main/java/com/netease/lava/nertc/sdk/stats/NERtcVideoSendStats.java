package com.netease.lava.nertc.sdk.stats;

/**
 * Local video send figures; carries no uid because it describes the local stream.
 */
public class NERtcVideoSendStats {

    public int fps;    //帧率
    public int kbps;   //发送码率(kbps)
    public int width;  //视频宽度
    public int height; //视频高度

}
