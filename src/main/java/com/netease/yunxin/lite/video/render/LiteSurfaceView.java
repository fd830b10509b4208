/*
 * Render view that adds only the two standard view constructors, one for code and one for layout
 * inflation, to LavaRtcView.
 */
package com.netease.yunxin.lite.video.render;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.lava.api.LavaRtcView;

/** SurfaceViewRenderer usable as an IVideoRender; it remembers its mirror setting. */
public class LiteSurfaceView extends LavaRtcView {

    public LiteSurfaceView(Context context) {
        super(context);
    }

    public LiteSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
