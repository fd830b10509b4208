package com.netease.lava.nertc.sdk.live;

import java.util.ArrayList;

/**
 * 推流画布布局。
 */
public class NERtcLiveStreamLayout {
    /** 画布宽度 */
    public int width;
    /** 画布高度 */
    public int height;
    /** 背景色，格式 0xRRGGBB */
    public int backgroundColor;
    /** 背景图，backgroundImgList 为空时使用 */
    public NERtcLiveStreamImageInfo backgroundImg;
    /** 背景图列表 */
    public ArrayList<NERtcLiveStreamImageInfo> backgroundImgList;
    /** 参与推流的用户 */
    public ArrayList<NERtcLiveStreamUserTranscoding> userTranscodingList;
}
