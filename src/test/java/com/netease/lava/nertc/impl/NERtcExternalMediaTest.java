/*
 * Checks external media: frames pushed as an external video source reach local and remote
 * renderers as I420, audio sent by one channel is pulled by the other after resampling, a blended
 * picture is drawn into the sent frame, and external sources refuse pushes while off or given bad
 * arguments. setUp starts the engine, joins uid 7 and a second channel as uid 8 through
 * Recorder.joinTwo, and subscribes that channel to 7's high stream, so remote renderers see what
 * the main channel sends. Rendered frames come through the main looper, so reads idle it first.
 * The frame, pcm and renderer helpers are shared with the other test classes.
 */
package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcExternalVideoRenderer;
import com.netease.lava.nertc.sdk.audio.NERtcAudioExternalFrame;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncodedFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoExternalBlendConfig;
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

import static com.netease.lava.nertc.sdk.video.NERtcVideoStreamType.kNERtcVideoStreamTypeMain;

/** External sources and renderers. Uid 7 is the main channel, uid 8 a second one in the same room. */
@RunWith(RobolectricTestRunner.class)
public class NERtcExternalMediaTest {
    private final Recorder events = new Recorder();
    private NERtcEx rtc;
    private NERtcChannel channel;
    /**
     * Filled by renderer in delivery order; local and remote renderers may share it, so one push
     * can add two entries.
     */
    private final List<NERtcVideoFrame> rendered = new ArrayList<>();
    private final NERtcExternalVideoRenderer renderer = renderer(rendered);

    /** A renderer that keeps the frames it is given. */
    static NERtcExternalVideoRenderer renderer(List<NERtcVideoFrame> frames) {
        return new NERtcExternalVideoRenderer() {
            @Override
            public int getBufferType() {
                return 0;
            }

            @Override
            public void onRenderFrame(NERtcVideoFrame frame) {
                frames.add(frame);
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        rtc = events.start();
        channel = Recorder.joinTwo(rtc, null);
        channel.subscribeRemoteVideoStream(7, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true);
    }

    @After
    public void tearDown() {
        // channel is still null if setUp failed before joinTwo returned, and the guard keeps
        // tearDown from hiding that failure behind a NullPointerException.
        if (channel != null) {
            channel.release();
        }
        rtc.release();
    }

    /**
     * Builds a frame with tightly packed strides: Y stride is the width and each chroma stride
     * half of it, so a 4x2 I420 frame needs 8+2+2 = 12 bytes.
     */
    static NERtcVideoFrame frame(NERtcVideoFrame.Format format, int width, int height, byte[] data) {
        NERtcVideoFrame frame = new NERtcVideoFrame();
        frame.format = format;
        frame.width = width;
        frame.height = height;
        frame.data = data;
        frame.strideY = width;
        frame.strideU = width / 2;
        frame.strideV = width / 2;
        return frame;
    }

    /**
     * Mono 16-bit little-endian PCM in which every sample equals value: 160 samples give 320
     * bytes, low byte first, so 1000 is stored as (byte) 1000 then 3.
     */
    static NERtcAudioExternalFrame pcm(int sampleRate, int samples, int value) {
        NERtcAudioExternalFrame frame = new NERtcAudioExternalFrame();
        frame.sampleRate = sampleRate;
        frame.numberOfChannels = 1;
        frame.samplesPerChannel = samples;
        frame.audioData = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            frame.audioData[2 * i] = (byte) value;
            frame.audioData[2 * i + 1] = (byte) (value >> 8);
        }
        return frame;
    }

    private byte[] renderedData(int index, int length) {
        // Renderers are called through the main looper, so pending tasks run before reading;
        // copyOf trims or zero-pads the data to length so only the frame's bytes are compared.
        shadowOf(Looper.getMainLooper()).idle();
        return Arrays.copyOf(rendered.get(index).data, length);
    }

    @Test
    public void nv21FrameReachesTheRenderersAsI420AndSentAudioIsPulled() {
        // One renderer serves both as the local renderer and as the second channel's remote
        // renderer for uid 7, so a single push adds two frames to rendered.
        assertEquals(0, rtc.setLocalExternalVideoRenderer(kNERtcVideoStreamTypeMain, renderer));
        assertEquals(0, channel.setRemoteExternalVideoRenderer(kNERtcVideoStreamTypeMain, 7, renderer));
        assertEquals(0, rtc.setExternalVideoSource(true));
        byte[] nv21 = {0, 1, 2, 3, 4, 5, 6, 7, (byte) 200, 50, (byte) 201, 51};
        assertTrue(rtc.pushExternalVideoFrame(frame(NERtcVideoFrame.Format.NV21, 4, 2, nv21)));
        // NV21 stores Y and then interleaved V,U pairs (200,50),(201,51); I420 wants all U and
        // then all V, so the chroma becomes 50,51,200,201 while Y is unchanged.
        byte[] i420 = {0, 1, 2, 3, 4, 5, 6, 7, 50, 51, (byte) 200, (byte) 201};
        assertArrayEquals(i420, renderedData(0, 12));
        assertArrayEquals(i420, renderedData(1, 12));
        assertEquals(NERtcVideoFrame.Format.I420, rendered.get(1).format);
        // The camera stays closed for the external source; unsubscribed video is not drawn.
        assertEquals(0, rtc.enableLocalVideo(true));
        assertEquals(0, channel.subscribeRemoteVideoStream(7, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, false));
        assertTrue(rtc.pushExternalVideoFrame(frame(NERtcVideoFrame.Format.NV21, 4, 2, nv21)));
        assertEquals(0, events.named("onVideoDeviceStageChange").size());
        // After unsubscribing, the second push reaches only the local renderer, so rendered grows
        // from 2 to 3.
        assertEquals(3, rendered.size());

        // The second channel sends 10 ms of 16 kHz audio; the main one pulls it at 8 kHz.
        RtcChannelImpl other = (RtcChannelImpl) channel;
        assertEquals(0, rtc.setExternalAudioRender(true, 8000, 1));
        assertEquals(0, other.setExternalAudioSource(true, 16000, 1));
        assertEquals(0, other.pushExternalAudioFrame(pcm(16000, 160, 1000), 0));
        ByteBuffer out = ByteBuffer.allocateDirect(200);
        // 160 samples at 16 kHz are 10 ms; at 8 kHz that is 80 mono 16-bit samples, 160 bytes, yet
        // all 200 requested bytes are reported as filled.
        assertEquals(200, rtc.pullExternalAudioFrame(out, 200));
        byte[] pulled = new byte[200];
        // Reading starts from 0 whatever position the pull left the buffer at.
        out.position(0);
        out.get(pulled);
        // The same constant 1000 at 8 kHz gives 80 samples, 160 bytes; copyOf pads 40 zero bytes,
        // so the bytes beyond 10 ms must come back as zero.
        byte[] expected = Arrays.copyOf(pcm(8000, 80, 1000).audioData, 200);
        assertArrayEquals(expected, pulled);
    }

    @Test
    public void blendedPictureIsDrawnIntoTheRightHalfOfTheSentFrame() {
        channel.setRemoteExternalVideoRenderer(kNERtcVideoStreamTypeMain, 7, renderer);
        NERtcVideoExternalBlendConfig config = new NERtcVideoExternalBlendConfig();
        // A single white RGBA pixel, each channel -1, that is 0xFF, used as the blend image.
        NERtcVideoFrame white = frame(NERtcVideoFrame.Format.RGBA, 1, 1, new byte[]{-1, -1, -1, -1});
        // x 0.5, w 0.5 and h 1 are fractions of the frame, so the image covers the right half of
        // the frame; y is left unset.
        config.x = 0.5f;
        config.w = 0.5f;
        config.h = 1f;
        assertEquals(0, rtc.startBlendExternalVideo(kNERtcVideoStreamTypeMain, config));
        assertEquals(0, rtc.pushBlendExternalVideoFrame(kNERtcVideoStreamTypeMain, white));

        rtc.setExternalVideoSource(true);
        // A black 4x2 I420 frame: Y is 16 and both chroma planes hold 128, written as -128 in a
        // signed byte.
        byte[] black = {16, 16, 16, 16, 16, 16, 16, 16, -128, -128, -128, -128};
        assertTrue(rtc.pushExternalVideoFrame(frame(NERtcVideoFrame.Format.I420, 4, 2, black)));
        // Only the Y plane is compared: columns 2 and 3 of both rows become 235, stored as -21,
        // while the left half stays 16.
        assertArrayEquals(new byte[]{16, 16, -21, -21, 16, 16, -21, -21}, renderedData(0, 8));
    }

    @Test
    public void externalSourcesRejectWhatTheyCannotTake() {
        // No frame goes out before the source is enabled, nor after it is turned off.
        assertFalse(rtc.pushExternalVideoFrame(frame(NERtcVideoFrame.Format.I420, 4, 2, new byte[12])));
        // With no external audio source enabled, the audio push is refused with 30005.
        assertEquals(30005, rtc.pushExternalAudioFrame(pcm(16000, 160, 1000)));
        channel.setRemoteExternalVideoRenderer(kNERtcVideoStreamTypeMain, 7, renderer);
        rtc.setExternalVideoSource(true);
        assertTrue(rtc.pushExternalVideoFrame(frame(NERtcVideoFrame.Format.I420, 4, 2, new byte[12])));
        rtc.setExternalVideoSource(false);
        assertFalse(rtc.pushExternalVideoFrame(frame(NERtcVideoFrame.Format.I420, 4, 2, new byte[12])));
        // Idling delivers any pending render, so the count shows that only the push made while the
        // source was on reached the renderer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rendered.size());
        NERtcVideoEncodedFrame encoded = new NERtcVideoEncodedFrame();
        // A null codec type makes the encoded push fail with 30003.
        encoded.codecType = null;
        assertEquals(30003, rtc.pushExternalVideoEncodedFrame(kNERtcVideoStreamTypeMain, encoded));
        // A negative sample rate is refused with the same 30003.
        assertEquals(30003, rtc.setExternalAudioSource(true, -1, 1));
        // Only a direct buffer can be filled.
        assertEquals(30003, rtc.pullExternalAudioFrame(ByteBuffer.allocate(320), 320));
    }
}
