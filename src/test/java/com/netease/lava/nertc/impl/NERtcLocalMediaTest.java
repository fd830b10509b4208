/*
 * Covers local audio routing, camera preview and switching, camera frames passing a video callback
 * that may drop them, and argument checks on local media calls. The engine comes from
 * NERtc.getInstance and each test calls init when it needs it, so a test can call an uninitialised
 * engine first. Device work runs on other threads, so results are awaited with poll, which rereads
 * a list until it is long enough or five seconds pass. captureSignals reaches the main channel's
 * capture helper by reflection and fires its SurfaceTexture signal, which is how a test makes the
 * camera deliver one frame.
 */
package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;

import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcTextureView;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.webrtc.SurfaceTextureHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Local audio; local video and camera. */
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

    /**
     * Registers events as the callback; tests that check behaviour before init call the engine
     * before this.
     */
    private void init() throws Exception {
        rtc.init(app, "key", events.as(NERtcCallbackEx.class), null);
    }

    /** Waits for events that come from a device thread. */
    static List<String> await(Recorder recorder, String name, int count) throws InterruptedException {
        return poll(() -> recorder.named(name), count);
    }

    /** Reads again every 10 ms, for 5 s at most, until what it reads holds count entries. */
    private static <T> List<T> poll(Supplier<List<T>> read, int count) throws InterruptedException {
        // The deadline bounds a wait that never fills: the caller's assertion then fails on the
        // short list instead of hanging the run.
        long end = System.currentTimeMillis() + 5000;
        List<T> found = read.get();
        // Returns as soon as count is reached, or whatever was read last once time runs out.
        while (found.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            found = read.get();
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
        // On a phone, enabling local audio reports device 0 once and turns the speakerphone on.
        assertEquals("[onAudioDeviceChanged[0]]", events.named("onAudioDeviceChanged").toString());
        assertTrue(rtc.isSpeakerphoneOn());

        assertEquals(0, rtc.setSpeakerphoneOn(false));
        // Turning the speaker off adds device 2, and both the engine and the AudioManager then
        // report it off.
        assertEquals("[onAudioDeviceChanged[0], onAudioDeviceChanged[2]]", events.named("onAudioDeviceChanged").toString());
        assertFalse(rtc.isSpeakerphoneOn());
        assertFalse(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        // The audio device is one per process: a second channel's audio reports no second change.
        NERtcChannel second = rtc.createChannel("room");
        second.joinChannel(null, 8);
        assertEquals(0, second.enableLocalAudio(true));
        assertEquals(2, events.named("onAudioDeviceChanged").size());
        assertEquals(0, rtc.muteLocalAudioStream(true));
        // Muting and earback at volume 80 both return 0 while audio runs.
        assertEquals(0, rtc.enableEarback(true, 80));
    }

    @Test
    public void stoppingLocalAudioGivesTheSpeakerBackAsItWas() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        init();
        rtc.joinChannel(null, "room", 7);
        assertEquals(0, rtc.enableLocalAudio(true));
        // Routing is applied through the main looper, so it is idled before the AudioManager is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(0, rtc.enableLocalAudio(false));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The speaker was off before local audio started, so stopping it turns the speaker off
        // again.
        assertFalse(audio.isSpeakerphoneOn());
    }

    /**
     * Adds a shadow camera under id with the given facing; ids must differ within a test.
     */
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
        // After preview getCurrentCamera returns 1, and after switchCamera it returns 0.
        assertEquals(1, rtc.getCurrentCamera());
        assertEquals(0, rtc.setCameraFocusPosition(0.5f, 0.5f));
        assertEquals(0, rtc.setCameraExposurePosition(0.5f, 0.5f));
        assertFalse(rtc.isCameraZoomSupported());

        assertEquals(0, rtc.switchCamera());
        // The switch adds two more stage events, three in all.
        assertEquals(3, await(events, "onVideoDeviceStageChange", 3).size());
        assertEquals(0, rtc.getCurrentCamera());
        assertEquals(0, rtc.setupLocalVideoCanvas(new NERtcTextureView(app)));

        // An external source closes the camera; turned off, it opens it again.
        assertEquals(0, rtc.setExternalVideoSource(true));
        assertEquals(0, rtc.setExternalVideoSource(false));
        // Indexes 3 and 4 are the external source toggle's events, after the preview's one and the
        // switch's two.
        assertEquals("[onVideoDeviceStageChange[2], onVideoDeviceStageChange[1]]",
                await(events, "onVideoDeviceStageChange", 5).subList(3, 5).toString());

        assertEquals(0, rtc.stopVideoPreview());
        // Stopping the preview adds a sixth event, stage 2.
        assertEquals("onVideoDeviceStageChange[2]", await(events, "onVideoDeviceStageChange", 6).get(5));
    }

    /**
     * Plays a capture of rtc's main channel (the engine stand-in's "cameraThread" or "screenThread"):
     * its SurfaceTexture signals a new picture, as the device does through the native side.
     */
    static void captureSignals(Object rtc, String capture) {
        // The path runs through the mMainChannel field, its mLiteEngine, then the shadow of that
        // engine and its devices object, whose field named by capture holds the
        // SurfaceTextureHelper.
        Object engine = ReflectionHelpers.getField(ReflectionHelpers.getField(rtc, "mMainChannel"), "mLiteEngine");
        SurfaceTextureHelper helper = ReflectionHelpers.getField(
                ReflectionHelpers.getField(Shadow.extract(engine), "devices"), capture);
        // Calling the static postEventFromNative with a weak reference to the helper's texture
        // triggers its frame-available path, as a capture from the native side would.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(helper.getSurfaceTexture())));
    }

    /** Waits until the list, filled from the main looper, holds count entries. */
    static <T> List<T> awaitSize(List<T> list, int count) throws InterruptedException {
        return poll(() -> {
            // Frames are delivered through the main looper, so each read idles it first; the same
            // list object comes back each time, so poll sees it grow.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return list;
        }, count);
    }

    @Test
    public void cameraFramesPassTheVideoCallbackThatMayDropThem() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        init();
        NERtcChannel other = Recorder.joinTwo(rtc, null);
        List<NERtcVideoFrame> atOther = new ArrayList<>();
        List<NERtcVideoFrame> local = new ArrayList<>();
        other.setRemoteExternalVideoRenderer(NERtcVideoStreamType.kNERtcVideoStreamTypeMain, 7, NERtcExternalMediaTest.renderer(atOther));
        other.subscribeRemoteVideoStream(7, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true);
        NERtcVideoConfig config = new NERtcVideoConfig();
        // This 320x240 is the size the callback and the remote renderer then see on every frame.
        config.width = 320;
        config.height = 240;
        assertEquals(0, rtc.setLocalVideoConfig(config));
        // Synchronized because the callback adds to it on the capture thread while the test thread
        // reads it.
        List<String> seen = java.util.Collections.synchronizedList(new ArrayList<>());
        // A one-element array, so the lambda reads a value the test changes later.
        boolean[] keep = {true};
        rtc.setVideoCallback(frame -> {
            // Each frame is summarised as format, size, whether a texture id is set, and data
            // length; 320x240 I420 is 320*240*3/2 = 115200 bytes.
            seen.add(frame.format + " " + frame.width + "x" + frame.height + " " + (frame.textureId > 0) + " " + frame.data.length);
            return keep[0];
        }, true);
        assertEquals(0, rtc.enableLocalVideo(true));
        await(events, "onVideoDeviceStageChange", 1);
        // Each signal brings one more frame to the remote renderer, so after the i-th signal
        // atOther holds i frames.
        for (int i = 1; i <= 3; i++) {
            captureSignals(rtc, "cameraThread");
            assertEquals(i, awaitSize(atOther, i).size());
        }
        assertEquals("[TEXTURE_OES 320x240 true 115200, TEXTURE_OES 320x240 true 115200, TEXTURE_OES 320x240 true 115200]",
                seen.toString());
        assertEquals(320, atOther.get(2).width);

        // A callback that says no drops the frame; once it is gone, frames flow untouched (frames keep
        // their order, so the dropped one would have come before the next).
        keep[0] = false;
        captureSignals(rtc, "cameraThread");
        // The callback said no, so seen grows to 4 while atOther stays at 3.
        assertEquals(4, awaitSize(seen, 4).size());
        // With no callback, frames skip seen entirely: after the next signal seen is still 4, and
        // both renderers get that frame.
        rtc.setVideoCallback(null, false);
        assertEquals(0, rtc.setLocalExternalVideoRenderer(NERtcVideoStreamType.kNERtcVideoStreamTypeMain, NERtcExternalMediaTest.renderer(local)));
        captureSignals(rtc, "cameraThread");
        assertEquals(1, awaitSize(local, 1).size());
        assertEquals(4, awaitSize(atOther, 4).size());
        assertEquals(4, seen.size());
    }

    @Test
    public void localMediaCallsCheckTheirArguments() throws Exception {
        // A negative volume is refused before the channel is asked, even before init.
        assertEquals(30003, rtc.adjustRecordingSignalVolume(-1));
        // Before init the speakerphone query reports false rather than failing.
        assertFalse(rtc.isSpeakerphoneOn());
        init();
        // After init, a negative per-user playback volume and a null video config are both refused
        // with 30003.
        assertEquals(30003, rtc.adjustUserPlaybackSignalVolume(8, -1));
        assertEquals(30003, rtc.setLocalVideoConfig(null));
    }
}
