/*
 * Holds a correction setup as four corner points plus a canvas size, an availability flag and a
 * mirror flag, each read and written through a paired getter and setter marked @Keep and
 * @CalledByNative. No setter checks its input, so any float or int is stored as given, and
 * toString renders every field for logging.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public class RTCVideoCorrectionConfiguration {

    /**
     * Starts false, so a newly built object reports itself as not available until
     * setAvailable(true) is called.
     */
    private boolean isAvailable = false;
    /**
     * The corner defaults form the unit square, going clockwise from the top-left: top-left (0,0),
     * top-right (1,0), bottom-right (1,1), bottom-left (0,1). An untouched object therefore holds
     * the full 0-to-1 square rather than pixel positions.
     */
    private float topLeftX = 0;
    private float topLeftY = 0;
    private float topRightX = 1;
    private float topRightY = 0;
    private float bottomRightX = 1;
    private float bottomRightY = 1;
    private float bottomLeftX = 0;
    private float bottomLeftY = 1;
    /**
     * Canvas size defaults to 0 by 0 and, unlike the corners, is stored as an int.
     */
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    /**
     * Defaults to false and is not tied to isAvailable, so either flag can be changed without
     * touching the other.
     */
    private boolean enableMirror = false;

    @Keep
    @CalledByNative
    public boolean isAvailable() {
        return isAvailable;
    }

    @Keep
    @CalledByNative
    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    @Keep
    @CalledByNative
    public float getTopLeftX() {
        return topLeftX;
    }

    @Keep
    @CalledByNative
    public void setTopLeftX(float topLeftX) {
        this.topLeftX = topLeftX;
    }

    @Keep
    @CalledByNative
    public float getTopLeftY() {
        return topLeftY;
    }

    @Keep
    @CalledByNative
    public void setTopLeftY(float topLeftY) {
        this.topLeftY = topLeftY;
    }

    @Keep
    @CalledByNative
    public float getTopRightX() {
        return topRightX;
    }

    @Keep
    @CalledByNative
    public void setTopRightX(float topRightX) {
        this.topRightX = topRightX;
    }

    @Keep
    @CalledByNative
    public float getTopRightY() {
        return topRightY;
    }

    @Keep
    @CalledByNative
    public void setTopRightY(float topRightY) {
        this.topRightY = topRightY;
    }

    @Keep
    @CalledByNative
    public float getBottomRightX() {
        return bottomRightX;
    }

    @Keep
    @CalledByNative
    public void setBottomRightX(float bottomRightX) {
        this.bottomRightX = bottomRightX;
    }

    @Keep
    @CalledByNative
    public float getBottomRightY() {
        return bottomRightY;
    }

    @Keep
    @CalledByNative
    public void setBottomRightY(float bottomRightY) {
        this.bottomRightY = bottomRightY;
    }

    @Keep
    @CalledByNative
    public float getBottomLeftX() {
        return bottomLeftX;
    }

    @Keep
    @CalledByNative
    public void setBottomLeftX(float bottomLeftX) {
        this.bottomLeftX = bottomLeftX;
    }

    @Keep
    @CalledByNative
    public float getBottomLeftY() {
        return bottomLeftY;
    }

    @Keep
    @CalledByNative
    public void setBottomLeftY(float bottomLeftY) {
        this.bottomLeftY = bottomLeftY;
    }

    @Keep
    @CalledByNative
    public int getCanvasWidth() {
        return canvasWidth;
    }

    @Keep
    @CalledByNative
    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    @Keep
    @CalledByNative
    public int getCanvasHeight() {
        return canvasHeight;
    }

    @Keep
    @CalledByNative
    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    @Keep
    @CalledByNative
    public boolean isEnableMirror() {
        return enableMirror;
    }

    @Keep
    @CalledByNative
    public void setEnableMirror(boolean enableMirror) {
        this.enableMirror = enableMirror;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order, with floats in Java's default form, so a default
        // object shows topRightX=1.0 and canvasWidth=0.
        return "RTCVideoCorrectionConfiguration{" +
                "isAvailable=" + isAvailable +
                ", topLeftX=" + topLeftX +
                ", topLeftY=" + topLeftY +
                ", topRightX=" + topRightX +
                ", topRightY=" + topRightY +
                ", bottomRightX=" + bottomRightX +
                ", bottomRightY=" + bottomRightY +
                ", bottomLeftX=" + bottomLeftX +
                ", bottomLeftY=" + bottomLeftY +
                ", canvasWidth=" + canvasWidth +
                ", canvasHeight=" + canvasHeight +
                ", enableMirror=" + enableMirror +
                '}';
    }
}
