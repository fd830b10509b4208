package com.netease.lava.nertc.impl;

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
import com.netease.lava.nertc.sdk.audio.NERtcAudioRecordingConfiguration;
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
import java.time.Duration;

/** Job 10 (audio mixing, effects, recording and dump) and job 11 (voice processing). */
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
        song = wav(tmp.newFile("song.wav"), 1000);
    }

    @After
    public void tearDown() {
        rtc.release();
    }

    /** A 16 kHz mono 16-bit PCM WAV file lasting ms milliseconds. */
    private static String wav(File file, int ms) throws IOException {
        int byteRate = 16000 * 2;
        int data = byteRate * ms / 1000;
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(byteRate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head.array());
            out.write(new byte[data]);
        }
        return file.getPath();
    }

    private static void play(long ms) {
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
    public void mixingEffectsAndRecordingPlayToTheirEnd() throws Exception {
        joined();
        assertEquals(0, rtc.startAudioMixing(mixing(song)));
        assertEquals(1000, rtc.getAudioMixingDuration());
        play(400);
        assertEquals(0, rtc.pauseAudioMixing());
        play(1000);
        assertEquals(400, rtc.getAudioMixingCurrentPosition());
        assertEquals(0, rtc.setAudioMixingSendVolume(50));
        assertEquals(50, rtc.getAudioMixingSendVolume());
        assertEquals(0, rtc.setAudioMixingPitch(3));
        assertEquals(3, rtc.getAudioMixingPitch());
        assertEquals(0, rtc.resumeAudioMixing());
        play(599);
        assertEquals(0, events.named("onAudioMixingStateChanged").size());
        play(1);
        assertEquals("[onAudioMixingStateChanged[0]]", events.named("onAudioMixingStateChanged").toString());

        assertEquals(0, rtc.playEffect(1, effect(song)));
        assertEquals(0, rtc.setEffectPosition(1, 900));
        play(100);
        assertEquals("[onAudioEffectFinished[1]]", events.named("onAudioEffectFinished").toString());

        String record = new File(tmp.getRoot(), "talk.aac").getPath();
        assertEquals(0, rtc.startAudioRecording(record, 32000, 0));
        assertEquals(0, rtc.stopAudioRecording());
        assertEquals("[onAudioRecording[1, " + record + "], onAudioRecording[2, " + record + "]]",
                events.named("onAudioRecording").toString());
        assertTrue(new File(record).exists());
    }

    @Test
    public void mixingAndEffectCallsFollowTheEngineRules() throws Exception {
        assertEquals(30005, rtc.startAudioMixing(mixing(song)));
        assertEquals(30003, rtc.setAudioMixingPosition(-1));
        assertEquals(30005, rtc.setEffectPosition(1, -1));
        rtc.init(RuntimeEnvironment.getApplication(), "key", events.as(NERtcCallbackEx.class), null);
        assertEquals(30005, rtc.startAudioMixing(mixing(song)));
        rtc.joinChannel(null, "room", 7);

        assertEquals(0, rtc.startAudioMixing(mixing(tmp.getRoot() + "/missing.wav")));
        assertEquals("[onAudioMixingStateChanged[1]]", events.named("onAudioMixingStateChanged").toString());
        assertEquals(30005, rtc.stopAudioMixing());
        assertEquals(0, rtc.startAudioMixing(mixing(song)));
        assertEquals(30005, rtc.startAudioMixing(mixing(song)));
        assertEquals(30005, rtc.resumeAudioMixing());
        assertEquals(30003, rtc.setAudioMixingSendVolume(-1));
        assertEquals(30003, rtc.setAudioMixingPlaybackVolume(101));
        assertEquals(30003, rtc.setAudioMixingPosition(1000));
        assertEquals(0, rtc.stopAudioMixing());
        play(2000);
        assertEquals(1, events.named("onAudioMixingStateChanged").size());

        assertEquals(0, rtc.playEffect(1, effect(song)));
        assertEquals(30005, rtc.playEffect(1, effect(song)));
        assertEquals(30003, rtc.playEffect(2, effect(tmp.getRoot() + "/missing.wav")));
        assertEquals(30003, rtc.stopEffect(2));
        assertEquals(30003, rtc.setEffectPitch(1, 13));
        assertEquals(0, rtc.pauseAllEffects());
        assertEquals(30005, rtc.pauseEffect(1));
        assertEquals(0, rtc.stopAllEffects());
        play(2000);
        assertEquals(0, events.named("onAudioEffectFinished").size());
    }

    @Test
    public void recordingAndDumpFollowTheEngineRules() throws Exception {
        NERtcOption option = new NERtcOption();
        option.audioDumpDir = tmp.newFolder("dump").getPath();
        rtc.init(RuntimeEnvironment.getApplication(), "key", events.as(NERtcCallbackEx.class), option);
        String record = new File(tmp.getRoot(), "talk.wav").getPath();
        assertEquals(30005, rtc.startAudioRecording(record, 32000, 0));
        rtc.joinChannel(null, "room", 7);
        assertEquals(30003, rtc.startAudioRecording(record, -1, 0));
        assertEquals(30003, rtc.startAudioRecording(tmp.getRoot() + "/talk.mp3", 32000, 0));
        assertEquals(30003, rtc.startAudioRecordingWithConfig(null));
        assertEquals(30005, rtc.stopAudioRecording());
        NERtcAudioRecordingConfiguration config = new NERtcAudioRecordingConfiguration();
        config.recordFilePath = tmp.getRoot() + "/no/such/dir/talk.wav";
        assertEquals(0, rtc.startAudioRecordingWithConfig(config));
        assertEquals("[onAudioRecording[3, " + config.recordFilePath + "]]", events.named("onAudioRecording").toString());
        assertEquals(0, rtc.startAudioRecording(record, 48000, 0));
        assertEquals(30005, rtc.startAudioRecording(record, 48000, 0));

        assertEquals(0, rtc.startAudioDumpWithType(1));
        assertTrue(new File(option.audioDumpDir, "audio_dump_1.pcm").exists());
        assertEquals(30005, rtc.startAudioDump());
        assertEquals(0, rtc.stopAudioDump());
        assertEquals(30005, rtc.stopAudioDump());
    }

    @Test
    public void voiceSettingsAreCheckedAndTheSpatializerNeedsInit() throws Exception {
        NERtcReverbParam reverb = new NERtcReverbParam();
        assertEquals(30003, rtc.setLocalVoiceReverbParam(null));
        assertEquals(30005, rtc.setLocalVoiceReverbParam(reverb));
        assertEquals(30005, rtc.initSpatializer());
        joined();
        assertEquals(0, rtc.setLocalVoicePitch(1.5));
        assertEquals(30003, rtc.setLocalVoicePitch(3.0));
        assertEquals(0, rtc.setLocalVoiceEqualization(9, -15));
        assertEquals(30003, rtc.setLocalVoiceEqualization(10, 0));
        assertEquals(0, rtc.setLocalVoiceReverbParam(reverb));
        reverb.preDelay = -1;
        assertEquals(30003, rtc.setLocalVoiceReverbParam(reverb));
        assertEquals(0, rtc.setAINSMode(NERtcAudioAINSMode.kNERtcAudioAINSModeAIStrong));
        assertEquals(0, rtc.setVoiceBeautifierPreset(1));
        assertEquals(0, rtc.setAudioEffectPreset(1));

        assertEquals(30005, rtc.enableSpatializer(true, false));
        assertEquals(30005, rtc.setSpatializerRenderMode(NERtcSpatializerRenderMode.kNERtcSpatializerRenderBinauralHighQuality));
        assertEquals(0, rtc.initSpatializer());
        assertEquals(0, rtc.enableSpatializer(true, false));
        assertEquals(0, rtc.setSpatializerRenderMode(NERtcSpatializerRenderMode.kNERtcSpatializerRenderBinauralHighQuality));
        assertEquals(0, rtc.enableSpatializerRoomEffects(true));
        assertEquals(0, rtc.updateSelfPosition(new NERtcPositionInfo()));
        assertEquals(0, rtc.setRangeAudioMode(NERtcRangeAudioMode.kNERtcRangeAudioModeTeam));
        assertEquals(0, rtc.setRangeAudioTeamID(3));
        assertEquals(0, rtc.setAudioRecvRange(50, 10, NERtcDistanceRolloffModel.kNERtcDistanceRolloffLinear));
        assertEquals(30003, rtc.setAudioRecvRange(10, 50, NERtcDistanceRolloffModel.kNERtcDistanceRolloffLinear));
    }
}
