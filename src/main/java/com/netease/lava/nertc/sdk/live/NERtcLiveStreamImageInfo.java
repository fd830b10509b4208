/*
 * Places one image, given by url, on the live stream canvas with a position, a size and a layer
 * order.
 */
package com.netease.lava.nertc.sdk.live;

/**
 * 推流画面中的图片。
 */
public class NERtcLiveStreamImageInfo {
    /** 图片地址 */
    public String url;
    /**
     * Position of the image on the canvas.
     */
    public int x;
    public int y;
    /** 宽度，0 表示使用画布宽度 */
    public int width;
    /** 高度，0 表示使用画布高度 */
    public int height;
    /** 图层顺序 */
    public int zOrder;
}
