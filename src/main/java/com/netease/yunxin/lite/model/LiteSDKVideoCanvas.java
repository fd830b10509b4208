/*
 * Describes where video is drawn: a render, mirror mode, buffer type, an external-render flag and
 * a separate renderHashCode. Native code reads each through its annotated getter and nothing here
 * ties renderHashCode to render, so callers set both.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKVideoCanvas {
    public IVideoRender render;
    public int mirrorMode;
    public int renderHashCode;
    public boolean useExternalRender;
    public int bufferType;

    @CalledByNative public IVideoRender getRender() { return render; }
    @CalledByNative public int getMirrorMode() { return mirrorMode; }
    @CalledByNative public int getRenderHashCode() { return renderHashCode; }
    @CalledByNative public boolean isUseExternalRender() { return useExternalRender; }
    @CalledByNative public int getBufferType() { return bufferType; }
}
