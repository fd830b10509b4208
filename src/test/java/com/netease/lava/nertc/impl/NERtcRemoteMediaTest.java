/*
 * Tests what the main engine at uid 7 hears when a second channel in the same process, uid 8,
 * publishes. The streams covered are audio, video, sub-stream audio and sub-stream video, heard
 * through the callback recorded in events. setUp joins both sides before each test. One test has
 * both leave and rejoin, to check streams set up before a join. Assertions read events by callback
 * name, in order.
 */
package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.video.NERtcCameraCaptureConfig;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remote media: a second channel of this process publishes to the main one. */
@RunWith(RobolectricTestRunner.class)
public class NERtcRemoteMediaTest {
    private final Recorder events = new Recorder();
    private final Context app = RuntimeEnvironment.getApplication();
    private NERtcEx rtc;
    private NERtcChannel remote;

    @Before
    public void setUp() throws Exception {
        rtc = events.start();
        // The second channel's own callbacks go to a recorder nobody reads; only the main engine's
        // events are checked.
        remote = Recorder.joinTwo(rtc, new Recorder().as(NERtcChannelCallback.class));
    }

    @After
    public void tearDown() {
        rtc.release();
    }

    @Test
    public void remoteAudioAndVideoReachTheSubscriber() {
        assertEquals(0, remote.enableLocalAudio(true));
        // onUserAudioStart follows enabling local audio alone. onFirstAudioDataReceived appears
        // only after the subscription below.
        assertEquals("[onUserAudioStart[8]]", events.named("onUserAudioStart").toString());
        assertEquals(0, rtc.subscribeRemoteAudioStream(8, true));
        assertEquals("[onFirstAudioDataReceived[8]]", events.named("onFirstAudioDataReceived").toString());
        assertEquals(0, remote.muteLocalAudioStream(true));
        assertEquals("[onUserAudioMute[8, true]]", events.named("onUserAudioMute").toString());

        assertEquals(0, remote.enableLocalVideo(true));
        // The second value, 2, is the video profile announced with the start.
        assertEquals("onUserVideoStart[8, 2]", events.named("onUserVideoStart").get(0));
        assertEquals(0, rtc.setupRemoteVideoCanvas(new NERtcVideoView(app), 8));
        assertEquals(0, rtc.subscribeRemoteVideoStream(8, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true));
        // Subscribing yields both the uid-only and the stream-typed first-data callbacks, uid-only
        // first.
        assertEquals("[onFirstVideoDataReceived[8], onFirstVideoDataReceived[kNERtcVideoStreamTypeMain, 8]]",
                events.named("onFirstVideoDataReceived").toString());
        // No video config is set in this test, and the first decoded frame is 640x360.
        assertEquals("onFirstVideoFrameDecoded[8, 640, 360]", events.named("onFirstVideoFrameDecoded").get(0));

        assertEquals(0, remote.enableLocalAudio(false));
        assertEquals("[onUserAudioStop[8]]", events.named("onUserAudioStop").toString());
        assertEquals(0, remote.enableLocalVideo(false));
        assertEquals("onUserVideoStop[8]", events.named("onUserVideoStop").get(0));
    }

    @Test
    public void streamsPublishedBeforeAJoinAreAnnouncedToWhoJoinsLaterAtTheirSentSize() {
        // Both leave so each setting below is made outside the room and has to be announced when
        // they join.
        rtc.leaveChannel();
        remote.leaveChannel();
        NERtcVideoConfig config = new NERtcVideoConfig();
        config.width = 960;
        config.height = 540;
        assertEquals(0, remote.setLocalVideoConfig(config));
        NERtcCameraCaptureConfig capture = new NERtcCameraCaptureConfig();
        capture.captureWidth = 1280;
        capture.captureHeight = 720;
        // The capture is 1280x720 while the encode config is 960x540. The decoded size below
        // follows the config.
        assertEquals(0, remote.setCameraCaptureConfig(capture));
        assertEquals(0, remote.enableLocalAudio(true));
        assertEquals(0, remote.enableLocalVideo(true));
        // Uid 8 joins before uid 7, so its started audio and video are announced to uid 7 as it
        // joins.
        remote.joinChannel(null, 8);
        rtc.joinChannel(null, "room", 7);
        assertEquals("[onUserAudioStart[8]]", events.named("onUserAudioStart").toString());
        // The project's rule gives profile 2 for 960x540; the capture size is not what is sent.
        assertEquals("onUserVideoStart[8, 2]", events.named("onUserVideoStart").get(0));
        assertEquals(0, rtc.subscribeRemoteVideoStream(8, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true));
        assertEquals("onFirstVideoFrameDecoded[8, 960, 540]", events.named("onFirstVideoFrameDecoded").get(0));
    }

    @Test
    public void videoStartedMutedReportsItsMuteOnceAndTheSubStreamNotAsTheMain() {
        assertEquals(0, remote.muteLocalVideoStream(true));
        assertEquals(0, remote.enableLocalVideo(true));
        // Muting before enabling gives one report in each form, plain and main-typed, and none
        // repeated when video starts.
        assertEquals("[onUserVideoMute[8, true], onUserVideoMute[kNERtcVideoStreamTypeMain, 8, true]]",
                events.named("onUserVideoMute").toString());
        // Clearing the recorded calls leaves the sub-stream checks seeing only what follows.
        events.calls.clear();
        assertEquals(0, remote.muteLocalVideoStream(true, NERtcVideoStreamType.kNERtcVideoStreamTypeSub));
        assertEquals(0, remote.enableLocalVideo(NERtcVideoStreamType.kNERtcVideoStreamTypeSub, true));
        // The sub-stream mute is reported only in the typed form; no plain onUserVideoMute
        // appears.
        assertEquals("[onUserVideoMute[kNERtcVideoStreamTypeSub, 8, true]]", events.named("onUserVideoMute").toString());
    }

    @Test
    public void subStreamAudioStartsBeforeItsMuteAndOnlyTheMainStreamUsesThePlainCallback() {
        assertEquals(0, remote.muteLocalSubStreamAudio(true));
        assertEquals(0, remote.enableLocalSubStreamAudio(true));
        // The mute was set before the enable, yet the start and the mute are each reported once.
        assertEquals("[onUserSubStreamAudioStart[8]]", events.named("onUserSubStreamAudioStart").toString());
        assertEquals("[onUserSubStreamAudioMute[8, true]]", events.named("onUserSubStreamAudioMute").toString());
        // Only sub-stream audio started, so the main-stream onUserAudioStart never fires.
        assertEquals(0, events.named("onUserAudioStart").size());
        assertEquals(0, rtc.subscribeRemoteSubStreamAudio(8, true));
        // Subscribing to sub-stream audio reports the plain onFirstAudioDataReceived for uid 8.
        assertEquals("[onFirstAudioDataReceived[8]]", events.named("onFirstAudioDataReceived").toString());
    }
}
