package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;

import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.video.NERtcTextureView;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;

/** Job 4 (local audio) and job 5 (local video and camera). */
@RunWith(RobolectricTestRunner.class)
public class NERtcLocalMediaTest {
    private final Recorder events = new Recorder();
    private final Context app = RuntimeEnvironment.getApplication();
    private NERtcEx rtc;

    @Before
    public void setUp() throws Exception {
        rtc = (NERtcEx) NERtc.getInstance();
    }

    @After
    public void tearDown() {
        rtc.release();
    }

    private void init() throws Exception {
        rtc.init(app, "key", events.as(NERtcCallbackEx.class), null);
    }

    /** Waits for events that come from a device thread. */
    static List<String> await(Recorder recorder, String name, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        List<String> found = recorder.named(name);
        while (found.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            found = recorder.named(name);
        }
        return found;
    }

    @Test
    public void localAudioStartsTheDeviceAndItsRoutingReachesTheCallback() throws Exception {
        // A phone: it has an earpiece.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        init();
        rtc.joinChannel(null, "room", 7);
        assertEquals(0, rtc.enableLocalAudio(true));
        assertEquals("[onAudioDeviceChanged[0]]", events.named("onAudioDeviceChanged").toString());
        assertTrue(rtc.isSpeakerphoneOn());

        assertEquals(0, rtc.setSpeakerphoneOn(false));
        assertEquals("[onAudioDeviceChanged[0], onAudioDeviceChanged[2]]", events.named("onAudioDeviceChanged").toString());
        assertFalse(rtc.isSpeakerphoneOn());
        assertFalse(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        // The audio device is one per process: a second channel's audio reports no second change.
        NERtcChannel second = rtc.createChannel("room");
        second.joinChannel(null, 8);
        assertEquals(0, second.enableLocalAudio(true));
        assertEquals(2, events.named("onAudioDeviceChanged").size());
        assertEquals(0, rtc.muteLocalAudioStream(true));
        assertEquals(0, rtc.enableEarback(true, 80));
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void previewOpensTheCameraThatSwitchesAndCloses() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        init();
        assertEquals(0, rtc.setupLocalVideoCanvas(new NERtcVideoView(app)));
        assertEquals(0, rtc.startVideoPreview());
        assertEquals("[onVideoDeviceStageChange[1]]", await(events, "onVideoDeviceStageChange", 1).toString());
        assertEquals(1, rtc.getCurrentCamera());
        assertEquals(0, rtc.setCameraFocusPosition(0.5f, 0.5f));
        assertEquals(0, rtc.setCameraExposurePosition(0.5f, 0.5f));
        assertFalse(rtc.isCameraZoomSupported());

        assertEquals(0, rtc.switchCamera());
        assertEquals(3, await(events, "onVideoDeviceStageChange", 3).size());
        assertEquals(0, rtc.getCurrentCamera());
        assertEquals(0, rtc.setupLocalVideoCanvas(new NERtcTextureView(app)));

        // An external source closes the camera; turned off, it opens it again.
        assertEquals(0, rtc.setExternalVideoSource(true));
        assertEquals(0, rtc.setExternalVideoSource(false));
        assertEquals("[onVideoDeviceStageChange[2], onVideoDeviceStageChange[1]]",
                await(events, "onVideoDeviceStageChange", 5).subList(3, 5).toString());

        assertEquals(0, rtc.stopVideoPreview());
        assertEquals("onVideoDeviceStageChange[2]", await(events, "onVideoDeviceStageChange", 6).get(5));
    }

    @Test
    public void localMediaCallsCheckTheirArguments() throws Exception {
        // A negative volume is refused before the channel is asked, even before init.
        assertEquals(30003, rtc.adjustRecordingSignalVolume(-1));
        assertFalse(rtc.isSpeakerphoneOn());
        init();
        assertEquals(30003, rtc.adjustUserPlaybackSignalVolume(8, -1));
        assertEquals(30003, rtc.setLocalVideoConfig(null));
    }
}
