/*
 * Holds a sub-rectangle of a frame as fractions of its width and height, checked once in the
 * constructor; the fields are public, so later writes skip that check.
 */
package com.netease.lava.nertc.sdk.video;

public class NERtcFrameNormalizedRect {
    /**
     * 左上角横轴相对位置，取值[0，1]。
     */
    public float x;

    /**
     * 左上角纵轴相对位置，取值[0，1]。
     */
    public float y;

    /**
     *  子画面宽度，取值[0，1]。 x + w <= 1。
     */
    public float w;

    /**
     *  子画面高度，取值[0，1]。 y + h <= 1。
     */
    public float h;

    /**
     * 构造函数
     */
    public NERtcFrameNormalizedRect(float x, float y, float w, float h) {
        // x and y must lie in [0,1) and w and h in [0,1], and the rectangle must stay inside the
        // frame: x=0.6 with w=0.5 fails because 1.1 > 1.
        if (x < 0 || x >= 1 || y < 0 || y >= 1 || w < 0 || w> 1 || h < 0 || h > 1 || (x + w) > 1 || (y + h) > 1) {
            throw new IllegalArgumentException("x/y/w/h must ∈ [0,1] and x+w/y+h must <= 1");
        }
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    @Override
    public String toString() {
        return "NERtcFrameNormalizedRect{" +
                "x=" + x +
                ", y=" + y +
                ", w=" + w +
                ", h=" + h +
                '}';
    }
}
