/*
 * Chooses a virtual background by an int type code rather than an enum, so any int can be stored.
 * The default is the color type with 0xffffff, which is white.
 */
package com.netease.lava.nertc.sdk.video;

/**
 * 虚拟背景来源。
 */
public class NERtcVirtualBackgroundSource {
    /** 纯色背景 */
    public static final int BACKGROUND_COLOR = 1;
    /** 图片背景 */
    public static final int BACKGROUND_IMG = 2;
    /** 背景虚化 */
    public static final int BACKGROUND_BLUR = 3;

    /** 背景类型 */
    public int backgroundSourceType = BACKGROUND_COLOR;
    /** 背景色，格式 0xRRGGBB */
    public int color = 0xffffff;
    /** 背景图片的本地路径 */
    public String source;
    /** 虚化程度 */
    public int blur_degree;

    @Override
    public String toString() {
        // Prints the raw type code, not a name.
        return "{type=" + backgroundSourceType + ", color=" + color + ", source=" + source + ", blur=" + blur_degree + '}';
    }
}
