/*
 * Robolectric tests of the engine's audio calls, driven by virtual time on the main looper. Each
 * test plays WAV files written by wav, advances the clock with play and reads callbacks through a
 * Recorder. Every duration and position asserted therefore follows from the file lengths and the
 * milliseconds played. The engine is released after each test; joined inits it with the recorder
 * and joins a room as uid 7.
 */
package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.audio.NERtcAudioAINSMode;
import com.netease.lava.nertc.sdk.audio.NERtcAudioExternalFrame;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.nertc.sdk.audio.NERtcDistanceRolloffModel;
import com.netease.lava.nertc.sdk.audio.NERtcPositionInfo;
import com.netease.lava.nertc.sdk.audio.NERtcRangeAudioMode;
import com.netease.lava.nertc.sdk.audio.NERtcReverbParam;
import com.netease.lava.nertc.sdk.audio.NERtcSpatializerRenderMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

/** Audio mixing, effects, recording and dump; voice processing. */
@RunWith(RobolectricTestRunner.class)
public class NERtcAudioTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Recorder events = new Recorder();
    private NERtcEx rtc;
    private String song;

    @Before
    public void setUp() throws Exception {
        rtc = (NERtcEx) NERtc.getInstance();
        // A 1000 ms file, so mixing or an effect of it ends after exactly one second of play.
        song = wav(tmp.newFile("song.wav"), 1000);
    }

    @After
    public void tearDown() {
        rtc.release();
    }

    /** A 16 kHz mono 16-bit PCM WAV file lasting ms milliseconds. */
    private static String wav(File file, int ms) throws IOException {
        // 16000 samples a second of 2 bytes each give 32000 bytes a second, so 1000 ms is 32000
        // data bytes and 2500 ms is 80000.
        int byteRate = 16000 * 2;
        int data = byteRate * ms / 1000;
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The 44-byte header follows the WAV layout: RIFF size 36 + data, a 16-byte fmt chunk with
        // PCM format 1, one channel, 16000 Hz, the byte rate, block align 2 and 16 bits, then the
        // data chunk size.
        head.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(byteRate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head.array());
            // Samples are all zero; only the length matters to the tests.
            out.write(new byte[data]);
        }
        return file.getPath();
    }

    private static void play(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due, which is how
        // playback time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void joined() throws Exception {
        rtc.init(RuntimeEnvironment.getApplication(), "key", events.as(NERtcCallbackEx.class), null);
        rtc.joinChannel(null, "room", 7);
    }

    private NERtcCreateAudioMixingOption mixing(String path) {
        NERtcCreateAudioMixingOption option = new NERtcCreateAudioMixingOption();
        option.path = path;
        return option;
    }

    private NERtcCreateAudioEffectOption effect(String path) {
        NERtcCreateAudioEffectOption option = new NERtcCreateAudioEffectOption();
        option.path = path;
        return option;
    }

    @Test
    public void mixingEffectsRecordingAndDumpReachTheirEnd() throws Exception {
        NERtcOption option = new NERtcOption();
        option.audioDumpDir = tmp.newFolder("dump").getPath();
        rtc.init(RuntimeEnvironment.getApplication(), "key", events.as(NERtcCallbackEx.class), option);
        rtc.joinChannel(null, "room", 7);
        assertEquals(0, rtc.startAudioMixing(mixing(song)));
        play(400);
        assertEquals(0, rtc.pauseAudioMixing());
        play(1000);
        assertEquals(0, rtc.resumeAudioMixing());
        // Paused time does not count: 400 + 599 ms of play leaves 1 ms of the 1000 ms song, so no
        // state change has come yet.
        play(599);
        assertEquals(0, events.named("onAudioMixingStateChanged").size());
        // The last millisecond ends the mix and reports state 0 once.
        play(1);
        assertEquals("[onAudioMixingStateChanged[0]]", events.named("onAudioMixingStateChanged").toString());

        assertEquals(0, rtc.playEffect(1, effect(song)));
        play(1000);
        // The effect of the same song ends after 1000 ms of play and reports its id.
        assertEquals("[onAudioEffectFinished[1]]", events.named("onAudioEffectFinished").toString());

        String record = new File(tmp.getRoot(), "talk.aac").getPath();
        assertEquals(0, rtc.startAudioRecording(record, 32000, 0));
        assertEquals(0, rtc.stopAudioRecording());
        // Start and stop each report the file path, with codes 1 and 2 in that order, and the file
        // exists afterwards.
        assertEquals("[onAudioRecording[1, " + record + "], onAudioRecording[2, " + record + "]]",
                events.named("onAudioRecording").toString());
        assertTrue(new File(record).exists());

        // The dump holds the PCM sent while it runs: two 10 ms frames of 48 kHz stereo.
        assertEquals(0, rtc.startAudioDumpWithType(1));
        assertEquals(0, rtc.setExternalAudioSource(true, 48000, 2));
        NERtcAudioExternalFrame first = stereo(1000);
        NERtcAudioExternalFrame second = stereo(2000);
        assertEquals(0, rtc.pushExternalAudioFrame(first));
        assertEquals(0, rtc.pushExternalAudioFrame(second));
        assertEquals(0, rtc.stopAudioDump());
        assertEquals(0, rtc.pushExternalAudioFrame(first));
        // Each stereo frame carries 1920 bytes, 480 samples times 2 channels times 2 bytes, so the
        // dump holds the 3840 bytes of the first two frames; the frame pushed after stopAudioDump
        // is not in it.
        assertArrayEquals(ByteBuffer.allocate(2 * 1920).put(first.audioData).put(second.audioData).array(),
                Files.readAllBytes(new File(option.audioDumpDir, "audio_dump_1.pcm").toPath()));
    }

    /** 10 ms of 48 kHz stereo 16-bit PCM, every sample the value given. */
    private static NERtcAudioExternalFrame stereo(int value) {
        // The frame from NERtcExternalMediaTest.pcm is then marked as 2 channels of 480 samples,
        // which is 10 ms at 48 kHz.
        NERtcAudioExternalFrame frame = NERtcExternalMediaTest.pcm(48000, 960, value);
        frame.numberOfChannels = 2;
        frame.samplesPerChannel = 480;
        return frame;
    }

    @Test
    public void playingFilesKeepPositionVolumesAndReportProgress() throws Exception {
        joined();
        NERtcCreateAudioMixingOption option = mixing(wav(tmp.newFile("long.wav"), 2500));
        // Playback starts 500 ms into the 2500 ms file, so after 600 ms of play the position is
        // 500 + 600 = 1100.
        option.startTimeStamp = 500;
        option.progressInterval = 500;
        option.sendVolume = 60;
        assertEquals(0, rtc.startAudioMixing(option));
        assertEquals(0, rtc.setAudioMixingPlaybackVolume(40));
        play(600);
        assertEquals(2500, rtc.getAudioMixingDuration());
        assertEquals(1100, rtc.getAudioMixingCurrentPosition());
        assertEquals(60, rtc.getAudioMixingSendVolume());
        assertEquals(40, rtc.getAudioMixingPlaybackVolume());
        // With a 500 ms interval only one update falls within 600 ms of play, reporting position
        // 1000 (500 start + 500 played).
        assertEquals("[onAudioMixingTimestampUpdate[1000]]", events.named("onAudioMixingTimestampUpdate").toString());
        // Jumping to 2300 leaves 200 ms: nothing at 199 ms, the end at 200.
        assertEquals(0, rtc.setAudioMixingPosition(2300));
        play(199);
        assertEquals(0, events.named("onAudioMixingStateChanged").size());
        play(1);
        assertEquals("[onAudioMixingStateChanged[0]]", events.named("onAudioMixingStateChanged").toString());

        NERtcCreateAudioEffectOption effect = effect(wav(tmp.newFile("bell.wav"), 1200));
        effect.progressInterval = 500;
        assertEquals(0, rtc.playEffect(12, effect));
        assertEquals(0, rtc.setEffectSendVolume(12, 30));
        play(400);
        assertEquals(0, rtc.pauseEffect(12));
        play(1000);
        // The effect stopped at 400 ms while paused for 1000 ms; the send volume set after
        // playEffect reads back as 30.
        assertEquals(400, rtc.getEffectCurrentPosition(12));
        assertEquals(1200, rtc.getEffectDuration(12));
        assertEquals(30, rtc.getEffectSendVolume(12));
        assertEquals(0, rtc.resumeEffect(12));
        play(799);
        // 799 ms after resuming, the position is 1199, 1 ms short of the 1200 ms end; the one
        // update, at 900, is 400 + 500 ms, and the last millisecond finishes effect 12.
        assertEquals("[onAudioEffectTimestampUpdate[12, 900]]", events.named("onAudioEffectTimestampUpdate").toString());
        assertEquals(0, events.named("onAudioEffectFinished").size());
        play(1);
        assertEquals("[onAudioEffectFinished[12]]", events.named("onAudioEffectFinished").toString());
    }

    @Test
    public void audioCallsCheckTheirArgumentsInTheirOwnOrder() throws Exception {
        // Before init: a bad mixing position is refused first, an effect position only after the channel.
        assertEquals(30003, rtc.setAudioMixingPosition(-1));
        assertEquals(30005, rtc.setEffectPosition(1, -1));
        assertEquals(30003, rtc.setLocalVoiceReverbParam(null));
        joined();
        // A negative second argument, where the first test passes 32000, is refused with 30003, as
        // is a null config.
        assertEquals(30003, rtc.startAudioRecording(new File(tmp.getRoot(), "talk.wav").getPath(), -1, 0));
        assertEquals(30003, rtc.startAudioRecordingWithConfig(null));
    }

    @Test
    public void anEffectWithoutAnOptionIsRefused() throws Exception {
        joined();
        // playEffect refuses a null option even once joined.
        assertEquals(30003, rtc.playEffect(1, null));
    }

    @Test
    public void voiceSettingsAndTheSpatializerReachTheEngine() throws Exception {
        joined();
        assertEquals(0, rtc.setLocalVoicePitch(1.5));
        assertEquals(0, rtc.setLocalVoiceEqualization(9, -15));
        assertEquals(0, rtc.setLocalVoiceReverbParam(new NERtcReverbParam()));
        assertEquals(0, rtc.setAINSMode(NERtcAudioAINSMode.kNERtcAudioAINSModeAIStrong));
        // The spatializer is initialised before it is enabled and configured, the order this test
        // keeps.
        assertEquals(0, rtc.initSpatializer());
        assertEquals(0, rtc.enableSpatializer(true, false));
        assertEquals(0, rtc.setSpatializerRenderMode(NERtcSpatializerRenderMode.kNERtcSpatializerRenderBinauralHighQuality));
        assertEquals(0, rtc.updateSelfPosition(new NERtcPositionInfo()));
        assertEquals(0, rtc.setRangeAudioMode(NERtcRangeAudioMode.kNERtcRangeAudioModeTeam));
        assertEquals(0, rtc.setAudioRecvRange(50, 10, NERtcDistanceRolloffModel.kNERtcDistanceRolloffLinear));
    }
}
