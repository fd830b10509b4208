package com.netease.lava.video;

import com.netease.lava.api.IVideoRender;

/** Told about actions taken on a video view. */
public interface VideoViewActionListener {
    void mirrorChange(IVideoRender videoRender, boolean mirror);
}
