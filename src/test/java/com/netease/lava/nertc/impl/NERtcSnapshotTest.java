/*
 * Checks snapshots of video pushed through the external source. Each test feeds raw I420 bytes
 * through frame() from NERtcExternalMediaTest, asks for a snapshot with the shared callback, and
 * then runs the main looper before it reads what the callback collected. The callback appends each
 * result code and bitmap to two parallel lists, so entry i of codes belongs to entry i of images.
 * setUp starts an engine and joins a second channel through Recorder, and tearDown releases the
 * channel before the engine.
 */
package com.netease.lava.nertc.impl;

import static com.netease.lava.nertc.impl.NERtcExternalMediaTest.frame;
import static com.netease.lava.nertc.sdk.video.NERtcVideoStreamType.kNERtcVideoStreamTypeMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.video.NERtcTakeSnapshotCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Snapshots. Uid 7 is the main channel, uid 8 a second one in the same room. */
@RunWith(RobolectricTestRunner.class)
public class NERtcSnapshotTest {
    private final List<Integer> codes = new ArrayList<>();
    private final List<Bitmap> images = new ArrayList<>();
    private final NERtcTakeSnapshotCallback callback = (code, image) -> {
        codes.add(code);
        images.add(image);
    };
    private NERtcEx rtc;
    private NERtcChannel channel;

    @Before
    public void setUp() throws Exception {
        rtc = new Recorder().start();
        channel = Recorder.joinTwo(rtc, null);
    }

    @After
    public void tearDown() {
        channel.release();
        rtc.release();
    }

    @Test
    public void localAndRemoteSnapshotsAreBitmapsOfTheLastFrameSent() {
        // A 4x2 grey picture, dark on the left half and light on the right, turned by 90 degrees.
        byte[] i420 = {50, 50, (byte) 200, (byte) 200, 50, 50, (byte) 200, (byte) 200, -128, -128, -128, -128};
        // I420 puts the 4x2 = 8 luma bytes first, then 2x1 = 2 U bytes and 2 V bytes. Chroma of
        // 128, written -128 as a signed byte, leaves the picture grey.
        NERtcVideoFrame frame = frame(NERtcVideoFrame.Format.I420, 4, 2, i420);
        frame.rotation = 90;
        rtc.setExternalVideoSource(true);
        assertTrue(rtc.pushExternalVideoFrame(frame));

        assertEquals(0, rtc.takeLocalSnapshot(kNERtcVideoStreamTypeMain, callback));
        assertEquals(0, channel.takeRemoteSnapshot(7, kNERtcVideoStreamTypeMain, callback));
        // The results are read only after the main looper has run the tasks queued on it, so
        // callbacks delivered there have arrived.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0, 0]", codes.toString());
        for (Bitmap image : images) {
            // The 90 degree rotation swaps the sides: 4 wide by 2 high becomes 2 wide by 4 high,
            // for the local picture and the remote one alike.
            assertEquals(2, image.getWidth());
            assertEquals(4, image.getHeight());
        }
    }

    @Test
    public void snapshotsKeepTheColours() {
        // A 2x2 red picture (Y 76, U 85, V 255); an ARGB_8888 bitmap holds red, green, blue, alpha.
        rtc.setExternalVideoSource(true);
        // Six bytes make up the frame: four luma values, then one U byte and one V byte that all
        // four pixels share.
        assertTrue(rtc.pushExternalVideoFrame(frame(NERtcVideoFrame.Format.I420, 2, 2,
                new byte[]{76, 76, 76, 76, 85, (byte) 255})));
        assertEquals(0, rtc.takeLocalSnapshot(kNERtcVideoStreamTypeMain, callback));
        shadowOf(Looper.getMainLooper()).idle();
        // 16 bytes hold the 2x2 pixels at 4 bytes each, but only the first pixel is compared.
        ByteBuffer pixels = ByteBuffer.allocate(16);
        images.get(0).copyPixelsToBuffer(pixels);
        // The expected red matches a full-range BT.601 conversion, R = 76 + 1.402 × (255 − 128) ≈
        // 254, with G and B rounding to 0 and alpha 255 written as -1.
        assertArrayEquals(new byte[]{(byte) 254, 0, 0, -1}, Arrays.copyOf(pixels.array(), 4));
    }

    @Test
    public void snapshotsNeedACallback() {
        assertEquals(30003, rtc.takeLocalSnapshot(kNERtcVideoStreamTypeMain, null));
    }
}
