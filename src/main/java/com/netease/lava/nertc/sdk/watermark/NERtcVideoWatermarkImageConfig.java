/*
 * Sets up an image watermark from one or more files, with alpha, size, offset, and frame rate and
 * looping for cycling images; imagePaths starts as null.
 */
package com.netease.lava.nertc.sdk.watermark;

import java.util.ArrayList;

/**
 * 图片水印。多张图片时按 fps 轮播。
 */
public class NERtcVideoWatermarkImageConfig {
    /** 透明度，0.0 到 1.0 */
    public float wmAlpha = 1.0f;
    /** 宽度，0 表示使用图片宽度 */
    public int wmWidth = 0;
    /** 高度，0 表示使用图片高度 */
    public int wmHeight = 0;
    /**
     * Offset of the watermark within the frame, 0, 0 by default.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /** 图片路径 */
    public ArrayList<String> imagePaths;
    /** 轮播帧率 */
    public int fps = 0;
    /** 是否循环轮播 */
    public boolean loop = true;
}
