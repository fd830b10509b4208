/*
 * Stand-in for the native media engine (libnertc_sdk): the audio files of one engine behind the
 * LiteEngine natives of job 10 (ShadowLiteEngine delegates them here): the mixing file, sound
 * effects, client recording and audio dumps. Files to play are PCM WAV files: their length comes
 * from the header and the main looper's clock plays them, so positions move and the end is reported
 * to the sink as the engine would. A file that is no readable WAV can't be opened. No decoding.
 */
package com.netease.yunxin.lite;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.yunxin.lite.model.LiteSDKCreateAudioEffectOption;
import com.netease.yunxin.lite.model.LiteSDKCreateAudioMixingOption;
import com.netease.yunxin.lite.model.LiteSDKEngineSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

final class LiteEngineAudioFiles {
    /** onAudioMixingStateChanged(state, error): 0 finished; 1 failed, error 3 = the file can't be opened. */
    static final int MIXING_FINISHED = 0;
    static final int MIXING_FAILED = 1;
    static final int MIXING_ERROR_OPEN = 3;
    /** onAudioRecording codes. */
    static final int RECORD_STARTED = 1;
    static final int RECORD_FINISHED = 2;
    static final int RECORD_OPEN_FAILED = 3;

    /** A file being played; loops <= 0 plays until stopped. */
    private final class Track {
        final long duration;
        final int loops;
        int sendVolume;
        int playbackVolume;
        int pitch;
        /** Time played up to the last pause or seek, earlier loops included. */
        long played;
        /** Uptime of the last start or resume, -1 while paused. */
        long resumedAt = -1;
        Runnable onEnd;

        Track(long duration, int loops, long start, int sendVolume, int playbackVolume) {
            this.duration = duration;
            this.loops = loops;
            this.played = start;
            this.sendVolume = sendVolume;
            this.playbackVolume = playbackVolume;
        }

        long played() {
            return resumedAt < 0 ? played : played + SystemClock.uptimeMillis() - resumedAt;
        }

        long position() {
            return played() % duration;
        }

        boolean paused() {
            return resumedAt < 0;
        }

        void play() {
            resumedAt = SystemClock.uptimeMillis();
            if (loops > 0) {
                clock.postDelayed(onEnd, Math.max(0, duration * loops - played));
            }
        }

        void hold() {
            played = played();
            resumedAt = -1;
            clock.removeCallbacks(onEnd);
        }

        int seek(long position) {
            if (position >= duration) {
                return 30003;
            }
            boolean playing = !paused();
            hold();
            played = played - played % duration + position;
            if (playing) {
                play();
            }
            return 0;
        }
    }

    private final Supplier<LiteSDKEngineSink> sink;
    private final BooleanSupplier joined;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private Track mixing;
    private final Map<Integer, Track> effects = new HashMap<>();
    private String recordingPath;
    private boolean dumping;

    LiteEngineAudioFiles(Supplier<LiteSDKEngineSink> sink, BooleanSupplier joined) {
        this.sink = sink;
        this.joined = joined;
    }

    /** Length in ms of a PCM WAV file with the plain 44-byte header, -1 when it can't be opened. */
    static long wavDuration(String path) {
        if (path == null) {
            return -1;
        }
        File file = new File(path);
        byte[] head = new byte[44];
        try (FileInputStream in = new FileInputStream(file)) {
            if (in.read(head) != head.length || !"RIFF".equals(new String(head, 0, 4, StandardCharsets.US_ASCII))
                    || !"WAVE".equals(new String(head, 8, 4, StandardCharsets.US_ASCII))) {
                return -1;
            }
            int byteRate = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(28);
            return byteRate <= 0 ? -1 : (file.length() - head.length) * 1000 / byteRate;
        } catch (IOException e) {
            return -1;
        }
    }

    private static boolean volumeOk(int volume) {
        return volume >= 0 && volume <= 100;
    }

    private static boolean pitchOk(int pitch) {
        return pitch >= -12 && pitch <= 12;
    }

    private void post(Runnable event) {
        clock.post(event);
    }

    // ---- mixing: one file at a time, while in a channel ----

    int startAudioMixing(LiteSDKCreateAudioMixingOption option) {
        if (!joined.getAsBoolean() || mixing != null) {
            return 30005;
        }
        if (option.path == null || option.path.isEmpty() || !volumeOk(option.sendVolume)
                || !volumeOk(option.playbackVolume)) {
            return 30003;
        }
        final LiteSDKEngineSink s = sink.get();
        long duration = wavDuration(option.path);
        if (duration <= 0) {
            post(() -> s.onAudioMixingStateChanged(MIXING_FAILED, MIXING_ERROR_OPEN));
            return 0;
        }
        final Track track = new Track(duration, option.loopCount, option.startTimestamp, option.sendVolume,
                option.playbackVolume);
        track.onEnd = () -> {
            if (mixing == track) {
                mixing = null;
                s.onAudioMixingStateChanged(MIXING_FINISHED, 0);
            }
        };
        mixing = track;
        track.play();
        return 0;
    }

    int stopAudioMixing() {
        if (mixing == null) {
            return 30005;
        }
        mixing.hold();
        mixing = null;
        return 0;
    }

    int pauseAudioMixing() {
        if (mixing == null || mixing.paused()) {
            return 30005;
        }
        mixing.hold();
        return 0;
    }

    int resumeAudioMixing() {
        if (mixing == null || !mixing.paused()) {
            return 30005;
        }
        mixing.play();
        return 0;
    }

    int setAudioMixingSendVolume(int volume) {
        if (mixing == null) {
            return 30005;
        }
        if (!volumeOk(volume)) {
            return 30003;
        }
        mixing.sendVolume = volume;
        return 0;
    }

    int getAudioMixingSendVolume() {
        return mixing == null ? 30005 : mixing.sendVolume;
    }

    int setAudioMixingPlaybackVolume(int volume) {
        if (mixing == null) {
            return 30005;
        }
        if (!volumeOk(volume)) {
            return 30003;
        }
        mixing.playbackVolume = volume;
        return 0;
    }

    int getAudioMixingPlaybackVolume() {
        return mixing == null ? 30005 : mixing.playbackVolume;
    }

    int getAudioMixingDuration() {
        return mixing == null ? 30005 : (int) mixing.duration;
    }

    int getAudioMixingCurrentPosition() {
        return mixing == null ? 30005 : (int) mixing.position();
    }

    int setAudioMixingPosition(long position) {
        return mixing == null ? 30005 : mixing.seek(position);
    }

    int setAudioMixingPitch(int pitch) {
        if (mixing == null) {
            return 30005;
        }
        if (!pitchOk(pitch)) {
            return 30003;
        }
        mixing.pitch = pitch;
        return 0;
    }

    int getAudioMixingPitch() {
        return mixing == null ? 30005 : mixing.pitch;
    }

    // ---- effects: any number, each under its id; an unknown id is an invalid argument ----

    int playEffect(final int id, LiteSDKCreateAudioEffectOption option) {
        if (!joined.getAsBoolean() || effects.containsKey(id)) {
            return 30005;
        }
        long duration = wavDuration(option.path);
        if (duration <= 0 || !volumeOk(option.sendVolume) || !volumeOk(option.playbackVolume)) {
            return 30003;
        }
        final LiteSDKEngineSink s = sink.get();
        final Track track = new Track(duration, option.loopCount, option.startTimestamp, option.sendVolume,
                option.playbackVolume);
        track.onEnd = () -> {
            if (effects.remove(id, track)) {
                s.onAudioEffectFinished(id);
            }
        };
        effects.put(id, track);
        track.play();
        return 0;
    }

    int stopEffect(int id) {
        Track track = effects.remove(id);
        if (track == null) {
            return 30003;
        }
        track.hold();
        return 0;
    }

    int stopAllEffects() {
        for (Track track : effects.values()) {
            track.hold();
        }
        effects.clear();
        return 0;
    }

    int pauseEffect(int id) {
        Track track = effects.get(id);
        if (track == null) {
            return 30003;
        }
        if (track.paused()) {
            return 30005;
        }
        track.hold();
        return 0;
    }

    int resumeEffect(int id) {
        Track track = effects.get(id);
        if (track == null) {
            return 30003;
        }
        if (!track.paused()) {
            return 30005;
        }
        track.play();
        return 0;
    }

    int pauseAllEffects() {
        for (Track track : effects.values()) {
            if (!track.paused()) {
                track.hold();
            }
        }
        return 0;
    }

    int resumeAllEffects() {
        for (Track track : effects.values()) {
            if (track.paused()) {
                track.play();
            }
        }
        return 0;
    }

    int setEffectSendVolume(int id, int volume) {
        Track track = effects.get(id);
        if (track == null || !volumeOk(volume)) {
            return 30003;
        }
        track.sendVolume = volume;
        return 0;
    }

    int getEffectSendVolume(int id) {
        Track track = effects.get(id);
        return track == null ? 30003 : track.sendVolume;
    }

    int setEffectPlaybackVolume(int id, int volume) {
        Track track = effects.get(id);
        if (track == null || !volumeOk(volume)) {
            return 30003;
        }
        track.playbackVolume = volume;
        return 0;
    }

    int getEffectPlaybackVolume(int id) {
        Track track = effects.get(id);
        return track == null ? 30003 : track.playbackVolume;
    }

    int setEffectPosition(int id, long position) {
        Track track = effects.get(id);
        return track == null ? 30003 : track.seek(position);
    }

    long getEffectCurrentPosition(int id) {
        Track track = effects.get(id);
        return track == null ? 30003 : track.position();
    }

    long getEffectDuration(int id) {
        Track track = effects.get(id);
        return track == null ? 30003 : track.duration;
    }

    int setEffectPitch(int id, int pitch) {
        Track track = effects.get(id);
        if (track == null || !pitchOk(pitch)) {
            return 30003;
        }
        track.pitch = pitch;
        return 0;
    }

    int getEffectPitch(int id) {
        Track track = effects.get(id);
        return track == null ? 30003 : track.pitch;
    }

    // ---- client recording into a .wav or .aac file, while in a channel ----

    int startAudioRecording(final String path, int sampleRate) {
        if (!joined.getAsBoolean() || recordingPath != null) {
            return 30005;
        }
        if (path == null || !(path.endsWith(".wav") || path.endsWith(".aac"))
                || (sampleRate != 16000 && sampleRate != 32000 && sampleRate != 44100 && sampleRate != 48000)) {
            return 30003;
        }
        boolean opened;
        try {
            new FileOutputStream(path).close();
            opened = true;
        } catch (IOException e) {
            opened = false;
        }
        if (opened) {
            recordingPath = path;
        }
        final LiteSDKEngineSink s = sink.get();
        final int code = opened ? RECORD_STARTED : RECORD_OPEN_FAILED;
        post(() -> s.onAudioRecording(code, path));
        return 0;
    }

    int stopAudioRecording() {
        if (recordingPath == null) {
            return 30005;
        }
        final String path = recordingPath;
        final LiteSDKEngineSink s = sink.get();
        recordingPath = null;
        post(() -> s.onAudioRecording(RECORD_FINISHED, path));
        return 0;
    }

    // ---- audio dump into NERtcOption.audioDumpDir, or the log folder when none was given ----

    int startAudioDump(int type) {
        if (dumping) {
            return 30005;
        }
        if (type < 0) {
            return 30003;
        }
        String dir = ShadowLiteEngineCenter.sConfig != null ? ShadowLiteEngineCenter.sConfig.audioDumpDir : null;
        if (dir == null) {
            dir = com.netease.lava.base.util.SystemUtils.defaultLogDir(com.netease.yunxin.lite.util.ContextUtils.getContext());
        }
        try {
            new File(dir).mkdirs();
            new FileOutputStream(new File(dir, "audio_dump_" + type + ".pcm")).close();
        } catch (IOException e) {
            return 30001;
        }
        dumping = true;
        return 0;
    }

    int stopAudioDump() {
        if (!dumping) {
            return 30005;
        }
        dumping = false;
        return 0;
    }
}
