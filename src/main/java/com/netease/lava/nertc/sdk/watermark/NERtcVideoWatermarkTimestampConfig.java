/*
 * Styles a timestamp watermark like the text one but with no content field. Colors default to
 * opaque white text on a 0x88888888 grey background.
 */
package com.netease.lava.nertc.sdk.watermark;

/**
 * 时间戳水印。颜色格式为 0xAARRGGBB。
 */
public class NERtcVideoWatermarkTimestampConfig {
    /** 字体名称或字体文件路径 */
    public String fontNameOrPath;
    public int fontColor = 0xffffffff;
    public int fontSize = 10;
    /** 水印背景色 */
    public int wmColor = 0x88888888;
    /** 透明度，0.0 到 1.0 */
    public float wmAlpha = 1.0f;
    public int wmWidth = 0;
    public int wmHeight = 0;
    public int offsetX = 0;
    public int offsetY = 0;
}
