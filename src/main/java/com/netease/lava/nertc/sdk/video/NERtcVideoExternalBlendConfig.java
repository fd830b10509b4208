/*
 * Plain holder of settings for blending an external overlay into the main stream: a rectangle
 * given as fractions of the main picture, mirroring, a crop-or-scale priority flag, a scale mode
 * and a background color. Nothing here checks the values; toString lists all eight fields.
 */
package com.netease.lava.nertc.sdk.video;

public class NERtcVideoExternalBlendConfig {
    /**
     * 叠加层在主流中的位置横坐标占比，属性值范围[0.0, 1.0]，默认值为 0。
     */
    public float x = 0.f;

    /**
     * 叠加层在主流中的位置纵坐标占比，属性值范围[0.0, 1.0]，默认值为 0。
     */
    public float y = 0.f;

    /**
     * 叠加层在主流中的宽度占比，属性值范围[0.0, 1.0]，默认值为0.0。
     */
    public float w = 0.f;

    /**
     * 叠加层在主流中的高度占比，属性值范围[0.0, 1.0]，默认值为0.0。
     */
    public float h = 0.f;


    /**
     * 叠加层是否需要镜像。该参数默认为 false。
     */
    public boolean mirror = false;


    /**
     * 裁剪和缩放的优先方式设置。该参数默认为 false。
     */
    public boolean overlay = false;


    /**
     * 主流尺寸和叠加层尺寸不一致时的缩放方式。该参数默认为 0。
     */
    public int scaleMode = 0;


    /**
     * 背景颜色。该参数默认为 0。
     */
    public int bgColor = 0;

    @Override
    public String toString() {
        return "NERtcVideoExternalBlendConfig{" +
                "x=" + x +
                ", y=" + y +
                ", w=" + w +
                ", h=" + h +
                ", mirror=" + mirror +
                ", overlay=" + overlay +
                ", scaleMode=" + scaleMode +
                ", bgColor=" + bgColor +
                '}';
    }
}
