package com.netease.lava.video;

/** Video codecs looked up among the device's hardware codecs, with their MIME types. */
public enum VideoHwCodecType {
    H264("video/avc");

    private final String mimeType;

    VideoHwCodecType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String mimeType() {
        return mimeType;
    }
}
