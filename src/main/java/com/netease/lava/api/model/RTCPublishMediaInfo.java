/*
 * Describes one media stream a user publishes. Native code builds it through the static factory
 * and the setters, and Java reads it through the plain getters. Until a setter runs, the media
 * type is kMediaTypeUnknown, the stream is unmuted, there is no source id, the video profile is 2
 * and ASL is off.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class RTCPublishMediaInfo {
    /**
     * Stays kMediaTypeUnknown (100) if native code never sets it, so readers must handle that
     * value as well as the known types.
     */
    private int mediaType = RTCMediaType.kMediaTypeUnknown;
    private boolean muted = false;
    /**
     * Null until setSourceId is called.
     */
    private String sourceId;
    private int videoProfile = 2;
    private boolean aslEnabled = false;

    @CalledByNative
    @Keep
    public static RTCPublishMediaInfo create() {
        return new RTCPublishMediaInfo();
    }

    @CalledByNative
    @Keep
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @CalledByNative
    @Keep
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @CalledByNative
    @Keep
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @CalledByNative
    @Keep
    public void setVideoProfile(int videoProfile) {
        this.videoProfile = videoProfile;
    }

    @CalledByNative
    @Keep
    public void setAslEnabled(boolean aslEnabled) {
        this.aslEnabled = aslEnabled;
    }

    public int getMediaType() {
        return mediaType;
    }

    public boolean isMuted() {
        return muted;
    }

    public String getSourceId() {
        return sourceId;
    }

    public int getVideoProfile() {
        return videoProfile;
    }

    public boolean isAslEnabled() {
        return aslEnabled;
    }
}
