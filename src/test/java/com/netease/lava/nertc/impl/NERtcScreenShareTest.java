/*
 * Tests screen sharing from the main engine at uid 7. A second channel sees the sub stream start
 * and stop and decodes its first frame at the size of the chosen profile. A still screen keeps its
 * size when capture recreates its display, and a missing permission result is refused.
 * projectionGrant builds the permission Intent, backed by a proxy IMediaProjection whose stop
 * calls back into the callback saved at start. That proxy is how stopScreenCapture can be seen
 * reaching the app's MediaProjection.Callback.
 */
package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Screen sharing. */
@RunWith(RobolectricTestRunner.class)
public class NERtcScreenShareTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private NERtcEx rtc;

    @Before
    public void setUp() {
        // setUp only fetches the shared engine. Tests that need it started replace rtc through a
        // recorder, and tearDown releases whichever engine rtc holds.
        rtc = (NERtcEx) NERtc.getInstance();
    }

    @After
    public void tearDown() {
        rtc.release();
    }

    /** The permission result the system gives: it carries a projection that tells its callback of stop. */
    private static Intent projectionGrant() {
        // A one-slot array lets the lambda keep the callback given to start and reach it later in
        // stop.
        final IMediaProjectionCallback[] callback = new IMediaProjectionCallback[1];
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "start":
                            callback[0] = (IMediaProjectionCallback) args[0];
                            return null;
                        case "stop":
                            // stop relays to the callback saved by start, so start must come
                            // before it.
                            callback[0].onStop();
                            return null;
                        case "asBinder":
                            return null;
                        default:
                            Class<?> r = method.getReturnType();
                            // Other projection calls answer true for booleans, 0 for ints and null
                            // otherwise.
                            return r == boolean.class ? Boolean.TRUE : r == int.class ? 0 : null;
                    }
                });
        Binder binder = new Binder();
        // Attaching the proxy as the binder's local interface lets asInterface on this binder hand
        // back the proxy itself.
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The projection binder travels in the result Intent's extras under this key.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    @Test
    public void screenCaptureIsSeenByTheOthersAtItsProfileAndStopsTheProjection() throws Exception {
        Recorder events = new Recorder();
        Recorder remote = new Recorder();
        rtc = events.start();
        NERtcChannel second = Recorder.joinTwo(rtc, remote.as(NERtcChannelCallback.class));

        AtomicBoolean stopped = new AtomicBoolean();
        MediaProjection.Callback callback = new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopped.set(true);
            }
        };
        NERtcScreenConfig config = new NERtcScreenConfig();
        // Profile 1 is announced with the sub-stream start, and the subscriber decodes it at
        // 320x240.
        config.videoProfile = 1;
        assertEquals(0, rtc.startScreenCapture(config, projectionGrant(), callback));
        assertEquals("[onUserSubStreamVideoStart[7, 1]]", remote.named("onUserSubStreamVideoStart").toString());
        assertEquals(0, second.subscribeRemoteSubStreamVideo(7, true));
        assertEquals("onFirstVideoFrameDecoded[kNERtcVideoStreamTypeSub, 7, 320, 240]",
                remote.named("onFirstVideoFrameDecoded").get(0));
        // Stopping ends the sub stream for the other user and stops the projection. The proxy then
        // calls the callback passed to startScreenCapture, which sets stopped.
        rtc.stopScreenCapture();
        assertEquals("[onUserSubStreamVideoStop[7]]", remote.named("onUserSubStreamVideoStop").toString());
        assertTrue(stopped.get());
    }

    @Test
    public void aStillScreenKeepsItsSizeThroughFreezeRecovery() throws Exception {
        rtc = new Recorder().start();
        // The second channel gets no callback here; its frames are read through the renderer
        // instead.
        NERtcChannel second = Recorder.joinTwo(rtc, null);
        List<NERtcVideoFrame> frames = new ArrayList<>();
        // Collects uid 7's sub-stream frames as the second channel renders them.
        second.setRemoteExternalVideoRenderer(NERtcVideoStreamType.kNERtcVideoStreamTypeSub, 7,
                NERtcExternalMediaTest.renderer(frames));
        assertEquals(0, rtc.startScreenCapture(new NERtcScreenConfig(), projectionGrant(), new MediaProjection.Callback() {}));
        assertEquals(0, second.subscribeRemoteSubStreamVideo(7, true));
        // Each captureSignals call on the screen thread is followed by a wait for one more
        // rendered frame.
        NERtcLocalMediaTest.captureSignals(rtc, "screenThread");
        NERtcLocalMediaTest.awaitSize(frames, 1);
        // No new picture for 4.5 s: the capture recreates its display.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        NERtcLocalMediaTest.captureSignals(rtc, "screenThread");
        assertEquals(2, NERtcLocalMediaTest.awaitSize(frames, 2).size());
        // The frame after the 4.5 s pause must match the first frame's width and height.
        assertEquals(frames.get(0).width + "x" + frames.get(0).height, frames.get(1).width + "x" + frames.get(1).height);
    }

    @Test
    public void screenCaptureNeedsAPermissionResult() {
        // A missing permission result is refused before the channel is asked, even before init.
        assertEquals(30003, rtc.startScreenCapture(new NERtcScreenConfig(), null, null));
    }
}
