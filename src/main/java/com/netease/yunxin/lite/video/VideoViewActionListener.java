package com.netease.yunxin.lite.video;

/** Told about actions taken on a local video view. */
public interface VideoViewActionListener {
    /** The view of the given stream type was mirrored or unmirrored. */
    void mirrorChange(int streamType, boolean mirror);
}
