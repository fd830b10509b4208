/*
 * Mutable media state for one user: id, whether audio and video are started, subscribed or muted,
 * speakerphone state, video and screen profiles, and the attached renderer. clear() sets the id,
 * the six stream flags, the profiles and the renderer back to their initializer values so that one
 * instance can be reused.
 */
package com.netease.lava.nertc.impl;

import com.netease.lava.api.IVideoRender;

class RtcUserInfo {
    long userId = -1;

    boolean isAudioStarted;
    boolean isVideoStarted;

    boolean isAudioSubscribed;
    boolean isVideoSubscribed;

    boolean isAudioMuted;
    boolean isVideoMuted;

    boolean isSpeakerphoneOn;

    int videoProfile = 2;

    int screenProfile = -1;

    int maxProfile = -1;

    IVideoRender videoRender;

    void clear() {
        userId = -1;

        isAudioStarted = false;
        isVideoStarted = false;

        isAudioSubscribed = false;
        isVideoSubscribed = false;

        isAudioMuted = false;
        isVideoMuted = false;

        videoProfile = 2;

        maxProfile = -1;

        screenProfile = -1;

        videoRender = null;
    }
}
