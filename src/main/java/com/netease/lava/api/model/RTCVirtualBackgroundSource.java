/*
 * Describes a virtual background as a source type, a color, a source string and a blur degree.
 * Each value is reachable both as a public field and through a getter and setter marked @Keep and
 * @CalledByNative, while the class itself carries no @Keep.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class RTCVirtualBackgroundSource {
    /**
     * The int fields have no initializer and so start at 0.
     */
    public int backgroundSourceType;
    public int color;
    /**
     * Source starts null and is the only reference field; toString then prints it as
     * source='null'.
     */
    public String source = null;
    public int blur_degree;

    @Keep
    @CalledByNative
    public int getBackgroundSourceType() {
        return backgroundSourceType;
    }

    @Keep
    @CalledByNative
    public void setBackgroundSourceType(int type) {
        backgroundSourceType = type;
    }

    @Keep
    @CalledByNative
    public int getColor() {
        return color;
    }

    @Keep
    @CalledByNative
    public void setColor(int color1) {
        color = color1;
    }

    @Keep
    @CalledByNative
    public String getSource() {
        return source;
    }

    @Keep
    @CalledByNative
    public void setSource(String s) {
        source = s;
    }

    @Keep
    @CalledByNative
    public int getBlurDegree() {
        return blur_degree;
    }

    @Keep
    @CalledByNative
    public void setBlurDegree(int v) {
        blur_degree = v;
    }

    @Override
    public String toString() {
        return "RTCVirtualBackgroundSource{" +
                "backgroundSourceType=" + backgroundSourceType +
                ", color=" + color +
                ", source='" + source + '\'' +
                ", blur_degree=" + blur_degree +
                '}';
    }
}
