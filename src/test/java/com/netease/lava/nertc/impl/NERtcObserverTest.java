/*
 * Tests the engine's observer hooks by feeding external audio, video and encoded frames through
 * the main engine at uid 7 and a second channel at uid 8. The hooks covered are audio frame, audio
 * process, remote video frame, stats, encoder QoS and pre-decode. Every callback and observer here
 * is a dynamic proxy from record that appends "name[args]" to the one calls list. Assertions then
 * look for exact strings or count name prefixes. Time-driven reports come only when idle advances
 * Robolectric's main looper, so each check follows a push and then an idle. setUp inits the engine
 * and joins both sides, and tearDown releases the channel before the engine.
 */
package com.netease.lava.nertc.impl;

import static com.netease.lava.nertc.impl.NERtcExternalMediaTest.frame;
import static com.netease.lava.nertc.impl.NERtcExternalMediaTest.pcm;
import static com.netease.lava.nertc.sdk.video.NERtcVideoStreamType.kNERtcVideoStreamTypeMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.audio.NERtcAudioEncodedFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioProcessObserver;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.predecoder.NERtcPreDecodeFrameInfo;
import com.netease.lava.nertc.sdk.predecoder.NERtcPreDecodeObserver;
import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.lava.nertc.sdk.stats.NERtcStats;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.stats.NERtcVideoRecvStats;
import com.netease.lava.nertc.sdk.video.NERtcFrameObserver;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncodedFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncoderQosObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrameInfo;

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

/** Observers. Uid 7 is the main channel, uid 8 a second one in the same room. */
@RunWith(RobolectricTestRunner.class)
public class NERtcObserverTest {
    private final List<String> calls = new ArrayList<>();
    private NERtcEx rtc;
    private NERtcChannel channel;

    @Before
    public void setUp() throws Exception {
        rtc = (NERtcEx) NERtc.getInstance();
        // The engine callback is a recording proxy too, so engine events land in calls alongside
        // observer calls.
        rtc.init(RuntimeEnvironment.getApplication(), "key", record(NERtcCallbackEx.class), null);
        channel = Recorder.joinTwo(rtc, record(NERtcChannelCallback.class));
    }

    @After
    public void tearDown() {
        // channel is still null if setUp failed before joinTwo returned. The check keeps tearDown
        // from hiding that failure behind a NullPointerException.
        if (channel != null) {
            channel.release();
        }
        rtc.release();
    }

    /**
     * idleFor moves the main looper clock forward by ms and runs the tasks that fall due. The
     * second idle runs work those tasks posted for now, so idle(0) just drains posted work.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records each call as "name[args]", with frames, stats and volumes told by their values while valid. */
    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type) {
        // Object methods are answered here without recording, so equals, hashCode and toString on
        // a proxy never show up in calls.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "proxy";
            }
            List<String> parts = new ArrayList<>();
            for (Object arg : args == null ? new Object[0] : args) {
                parts.add(describe(arg));
            }
            // Each call is stored as the name followed by the list of described args. For example,
            // args 50 and false become "onLocalAudioVolumeIndication[50, false]".
            calls.add(method.getName() + parts);
            Class<?> r = method.getReturnType();
            // Every recorded call returns false for a boolean result, 0 for an int and null for
            // anything else.
            return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : null;
        });
    }

    /**
     * Reduces known argument types to the few values the tests check. For example, an audio frame
     * at 8000 Hz mono with 80 samples per channel becomes "8000Hz 1ch 80". Other values fall back
     * to String.valueOf.
     */
    private static String describe(Object arg) {
        if (arg instanceof NERtcAudioFrame) {
            NERtcAudioFrame f = (NERtcAudioFrame) arg;
            return f.getFormat().getSampleRate() + "Hz " + f.getFormat().getChannels() + "ch "
                    + f.getFormat().getSamplesPerChannel();
        }
        // The volume-info array is matched before the generic Object[] branch, which would
        // otherwise catch it.
        if (arg instanceof NERtcAudioVolumeInfo[]) {
            List<String> list = new ArrayList<>();
            for (NERtcAudioVolumeInfo info : (NERtcAudioVolumeInfo[]) arg) {
                list.add(info.uid + ":" + info.volume);
            }
            return list.toString();
        }
        if (arg instanceof NERtcVideoFrameInfo) {
            NERtcVideoFrameInfo f = (NERtcVideoFrameInfo) arg;
            return "uid " + f.uid + " " + f.width + "x" + f.height;
        }
        if (arg instanceof NERtcPreDecodeFrameInfo) {
            NERtcPreDecodeFrameInfo f = (NERtcPreDecodeFrameInfo) arg;
            // A pre-decode frame shows its video size when videoInfo is set, and otherwise the
            // audio perTimeMs. The OPUS frame below, 960 samples at 48000 Hz, shows "20ms".
            return "uid " + f.uid + " " + f.codec + " " + f.length + " "
                    + (f.videoInfo != null ? f.videoInfo.width + "x" + f.videoInfo.height : f.audioInfo.perTimeMs + "ms");
        }
        if (arg instanceof NERtcStats) {
            return "txAudioBytes " + ((NERtcStats) arg).txAudioBytes;
        }
        if (arg instanceof NERtcAudioSendStats) {
            return "layers " + ((NERtcAudioSendStats) arg).audioLayers.size();
        }
        if (arg instanceof Object[]) {
            List<String> list = new ArrayList<>();
            for (Object o : (Object[]) arg) {
                // Stats arrays are summarised per item from the first layer only, so an item with
                // no layers would fail here.
                list.add(o instanceof NERtcAudioRecvStats a ? a.uid + " " + a.layers.get(0).kbps + "kbps"
                        : o instanceof NERtcVideoRecvStats v ? v.uid + " " + v.layers.get(0).width + "x" + v.layers.get(0).height
                        : o instanceof NERtcNetworkQualityInfo q ? q.userId + " " + q.upStatus + "/" + q.downStatus : String.valueOf(o));
            }
            return list.toString();
        }
        return String.valueOf(arg);
    }

    /**
     * Counts entries that start with the given prefix. "onFrame" counts every onFrame call
     * whatever its arguments, but not onRecordFrame.
     */
    private int count(String call) {
        int n = 0;
        for (String c : calls) {
            n += c.startsWith(call) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void observersAndVolumesReportWhatIsSentInTheChannel() {
        NERtcAudioFrameRequestFormat format = new NERtcAudioFrameRequestFormat();
        // Requests 8000 Hz mono while the pushes below are at 16000 Hz. A 160-sample push is 10
        // ms, which at 8000 Hz is the 80 samples asserted later.
        format.setSampleRate(8000);
        format.setChannels(1);
        assertEquals(0, rtc.setRecordingAudioFrameParameters(format));
        assertEquals(0, rtc.setAudioFrameObserver(record(NERtcAudioFrameObserver.class)));
        assertEquals(0, rtc.setAudioProcessObserver(record(NERtcAudioProcessObserver.class)));
        assertEquals(0, rtc.setRemoteVideoFrameObserver(record(NERtcFrameObserver.class)));
        rtc.setStatsObserver(record(NERtcStatsObserver.class));
        rtc.setVideoEncoderQosObserver(record(NERtcVideoEncoderQosObserver.class));
        // Both volume indications use 200 ms intervals, so idle(200) below reaches their first
        // report.
        assertEquals(0, rtc.enableAudioVolumeIndication(true, 200));
        assertEquals(0, channel.enableAudioVolumeIndication(true, 200, false));

        rtc.setExternalAudioSource(true, 16000, 1);
        assertEquals(0, rtc.pushExternalAudioFrame(pcm(16000, 160, 16384)));
        rtc.setExternalSubStreamAudioSource(true, 16000, 1);
        assertEquals(0, rtc.pushExternalSubStreamAudioFrame(pcm(16000, 160, 0)));
        channel.setExternalVideoSource(true);
        channel.pushExternalVideoFrame(frame(NERtcVideoFrame.Format.I420, 4, 2, new byte[12]));
        // Only subscribed video reaches the remote video frame observer.
        idle(0);
        assertEquals(0, count("onRemoteVideoFrame"));
        // Only the push after this subscription can produce the uid 8 4x2 frame checked below.
        rtc.subscribeRemoteVideoStream(8, NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true);
        channel.pushExternalVideoFrame(frame(NERtcVideoFrame.Format.I420, 4, 2, new byte[12]));
        ((RtcChannelImpl) channel).setExternalAudioSource(true, 16000, 1);
        ((RtcChannelImpl) channel).pushExternalAudioFrame(pcm(16000, 160, 100), 0);
        rtc.setExternalVideoSource(true);
        rtc.pushExternalVideoFrame(frame(NERtcVideoFrame.Format.I420, 4, 2, new byte[12]));
        // Within one 200 ms step come the resampled main and sub-stream record frames and uid 8's
        // video. Volume 50 is reported locally, and for uid 7 as heard by the second channel.
        idle(200);
        assertTrue(calls.contains("onRecordFrame[8000Hz 1ch 80]"));
        assertTrue(calls.contains("onRecordSubStreamAudioFrame[8000Hz 1ch 80]"));
        assertTrue(calls.contains("onRemoteVideoFrame[uid 8 4x2]"));
        assertTrue(calls.contains("onLocalAudioVolumeIndication[50, false]"));
        assertTrue(calls.contains("onRemoteAudioVolumeIndication[[7:50], 50]"));
        // 1800 ms more makes 2000 ms since the pushes, which brings the stats, network quality and
        // encoder bitrate reports.
        idle(1800);
        assertTrue(calls.contains("onRtcStats[txAudioBytes 640]"));
        assertTrue(calls.contains("onLocalAudioStats[layers 2]"));
        assertTrue(calls.contains("onRemoteAudioStats[[8 1kbps]]"));
        assertTrue(calls.contains("onRemoteVideoStats[[8 4x2]]"));
        assertTrue(calls.contains("onNetworkQuality[[8 1/1]]"));
        assertTrue(calls.contains("onBitrateUpdated[48, kNERtcVideoStreamTypeMain]"));

        assertEquals(0, rtc.pushExternalAudioFrame(pcm(16000, 160, 32767)));
        assertEquals(0, rtc.pushExternalAudioFrame(pcm(16000, 160, 100)));
        idle(0);
        // Two more pushes produce exactly two onAudioHasHowling reports, one of them false.
        assertEquals(2, count("onAudioHasHowling"));
        assertTrue(calls.contains("onAudioHasHowling[false]"));
    }

    @Test
    public void encodedMediaReachesThePreDecodeObserverVideoOnlyFromAKeyFrame() {
        ((RtcChannelImpl) channel).setPreDecodeObserver(record(NERtcPreDecodeObserver.class));
        assertEquals(0, rtc.setVideoEncoderQosObserver(record(NERtcVideoEncoderQosObserver.class)));
        NERtcVideoEncodedFrame frame = new NERtcVideoEncodedFrame();
        // A P frame sent with no earlier key frame never reaches onFrame. The QoS observer's
        // key-frame request is the last call recorded instead.
        frame.frameType = NERtcVideoEncodedFrame.NERtcVideoEncodedFrameType.NERtcVideoEncodedFrameTypeP;
        // The NAL lengths 3 and 2 cover the 5 bytes of nalData, reported as length 5 once
        // delivered.
        frame.nalLengths = new int[]{3, 2};
        frame.nalData = new byte[]{0, 0, 1, 0x41, 0};
        frame.width = 640;
        frame.height = 360;
        assertEquals(0, rtc.pushExternalVideoEncodedFrame(kNERtcVideoStreamTypeMain, frame));
        idle(0);
        assertEquals("onRequestSendKeyFrame[kNERtcVideoStreamTypeMain]", calls.get(calls.size() - 1));
        assertEquals(0, count("onFrame"));

        // The same frame resent as IDR does reach the observer, as H264, 5 bytes, 640x360.
        frame.frameType = NERtcVideoEncodedFrame.NERtcVideoEncodedFrameType.NERtcVideoEncodedFrameTypeIDR;
        assertEquals(0, rtc.pushExternalVideoEncodedFrame(kNERtcVideoStreamTypeMain, frame));
        idle(0);
        assertTrue(calls.contains("onFrame[uid 7 H264 5 640x360]"));

        NERtcAudioEncodedFrame audio = new NERtcAudioEncodedFrame();
        audio.payloadType = NERtcAudioEncodedFrame.NERtcAudioPayLoadType.AUDIO_PAY_LOAD_TYPE_OPUS;
        audio.data = new byte[]{0x78, 1, 2};
        audio.encodedLen = 3;
        audio.sampleRate = 48000;
        audio.channels = 1;
        audio.samplesPerChannel = 960;
        // 960 samples per channel at 48000 Hz gives the 20 ms the observer reports.
        assertEquals(0, rtc.pushExternalAudioEncodedFrame(audio));
        idle(0);
        assertTrue(calls.contains("onFrame[uid 7 OPUS 3 20ms]"));
    }

    @Test
    public void observerSettingsCheckTheirArguments() {
        assertEquals(30003, rtc.setRecordingAudioFrameParameters(null));
        // A newly built format is refused just like null.
        assertEquals(30003, rtc.setRecordingAudioFrameParameters(new NERtcAudioFrameRequestFormat()));
        // The interval is checked only when indication is turned on.
        assertEquals(30003, rtc.enableAudioVolumeIndication(true, 250));
        assertEquals(0, rtc.enableAudioVolumeIndication(false, 250));
    }

    @Test
    public void observersClearedWithNullHearNothingMore() {
        rtc.setAudioFrameObserver(record(NERtcAudioFrameObserver.class));
        rtc.setStatsObserver(record(NERtcStatsObserver.class));
        // Clearing the frame observer returns 0. The stats observer's clear has no result to
        // check.
        assertEquals(0, rtc.setAudioFrameObserver(null));
        rtc.setStatsObserver(null);

        rtc.setExternalAudioSource(true, 16000, 1);
        rtc.pushExternalAudioFrame(pcm(16000, 160, 1000));
        // 4000 ms is twice the 2000 ms after which the first test saw onRtcStats. Silence here
        // therefore shows the cleared observers hear nothing.
        idle(4000);
        assertFalse(calls.toString().matches(".*(onRecordFrame|onRtcStats).*"));
    }
}
