/*
 * Makes the lava TextureViewRenderer available in the lite render package, passing each
 * constructor's context and attributes straight to the parent.
 */
package com.netease.yunxin.lite.video.render;

import android.content.Context;
import android.util.AttributeSet;

/** The TextureView renderer used by the lite views. */
public class TextureViewRenderer extends com.netease.lava.video.render.TextureViewRenderer {

    public TextureViewRenderer(Context context) {
        super(context);
    }

    public TextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
