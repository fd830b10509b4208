/*
 * Stand-in for the native media engine (libnertc_sdk): the audio files of one engine behind the
 * LiteEngine audio-file natives (ShadowLiteEngine delegates them here): the mixing file, sound
 * effects, client recording and audio dumps. Files to play are PCM WAV files: their length comes
 * from the header and the main looper's clock plays them: positions move, and progress (at the
 * interval asked) and the end are reported to the sink as the engine would. A file that is no
 * readable WAV can't be opened. No decoding.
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
import java.util.function.LongConsumer;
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
        /** Time between progress reports, none when <= 0. */
        final long interval;
        int sendVolume;
        int playbackVolume;
        /** Time played up to the last pause or seek, earlier loops included. */
        long played;
        /** Uptime of the last start or resume, -1 while paused. */
        long resumedAt = -1;
        Runnable onEnd;
        LongConsumer onProgress;
        private final Runnable end = () -> {
            hold();
            onEnd.run();
        };
        private final Runnable progress = new Runnable() {
            @Override
            public void run() {
                onProgress.accept(position());
                clock.postDelayed(this, interval);
            }
        };

        Track(long duration, int loops, long start, long interval, int sendVolume, int playbackVolume) {
            this.duration = duration;
            this.loops = loops;
            this.played = start;
            this.interval = interval;
            this.sendVolume = sendVolume;
            this.playbackVolume = playbackVolume;
        }

        long position() {
            return (resumedAt < 0 ? played : played + SystemClock.uptimeMillis() - resumedAt) % duration;
        }

        void play() {
            resumedAt = SystemClock.uptimeMillis();
            if (loops > 0) {
                clock.postDelayed(end, Math.max(0, duration * loops - played));
            }
            if (interval > 0) {
                clock.postDelayed(progress, interval);
            }
        }

        void hold() {
            if (resumedAt >= 0) {
                played += SystemClock.uptimeMillis() - resumedAt;
            }
            resumedAt = -1;
            clock.removeCallbacks(end);
            clock.removeCallbacks(progress);
        }

        /** Moves to a position in the loop being played; the end moves with it. */
        void seek(long position) {
            boolean playing = resumedAt >= 0;
            hold();
            played = played - played % duration + position;
            if (playing) {
                play();
            }
        }
    }

    private final Supplier<LiteSDKEngineSink> sink;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private Track mixing;
    private final Map<Integer, Track> effects = new HashMap<>();
    private String recordingPath;

    LiteEngineAudioFiles(Supplier<LiteSDKEngineSink> sink) {
        this.sink = sink;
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

    // ---- mixing: one file at a time ----

    int startAudioMixing(LiteSDKCreateAudioMixingOption option) {
        stopAudioMixing();
        final LiteSDKEngineSink s = sink.get();
        long duration = wavDuration(option.path);
        if (duration <= 0) {
            clock.post(() -> s.onAudioMixingStateChanged(MIXING_FAILED, MIXING_ERROR_OPEN));
            return 0;
        }
        final Track track = new Track(duration, option.loopCount, option.startTimestamp, option.progressInterval,
                option.sendVolume, option.playbackVolume);
        track.onEnd = () -> {
            if (mixing == track) {
                mixing = null;
                s.onAudioMixingStateChanged(MIXING_FINISHED, 0);
            }
        };
        track.onProgress = s::onAudioMixingTimestampUpdate;
        mixing = track;
        track.play();
        return 0;
    }

    int stopAudioMixing() {
        if (mixing != null) {
            mixing.hold();
            mixing = null;
        }
        return 0;
    }

    int pauseAudioMixing() {
        if (mixing != null) {
            mixing.hold();
        }
        return 0;
    }

    int resumeAudioMixing() {
        if (mixing != null && mixing.resumedAt < 0) {
            mixing.play();
        }
        return 0;
    }

    /**
     * The send and playback volumes are only stored here and read back by the getters, whereas the
     * native engine applies them to the audio it sends and plays.
     */
    int setAudioMixingSendVolume(int volume) {
        if (mixing != null) {
            mixing.sendVolume = volume;
        }
        return 0;
    }

    int getAudioMixingSendVolume() {
        return mixing == null ? 0 : mixing.sendVolume;
    }

    int setAudioMixingPlaybackVolume(int volume) {
        if (mixing != null) {
            mixing.playbackVolume = volume;
        }
        return 0;
    }

    int getAudioMixingPlaybackVolume() {
        return mixing == null ? 0 : mixing.playbackVolume;
    }

    int getAudioMixingDuration() {
        return mixing == null ? 0 : (int) mixing.duration;
    }

    int getAudioMixingCurrentPosition() {
        return mixing == null ? 0 : (int) mixing.position();
    }

    int setAudioMixingPosition(long position) {
        if (mixing != null) {
            mixing.seek(position);
        }
        return 0;
    }

    // ---- effects: any number, each under its id ----

    int playEffect(final int id, LiteSDKCreateAudioEffectOption option) {
        long duration = wavDuration(option.path);
        if (duration <= 0) {
            return LiteEngineMedia.INVALID_PARAM;
        }
        stopEffect(id);
        final LiteSDKEngineSink s = sink.get();
        final Track track = new Track(duration, option.loopCount, option.startTimestamp, option.progressInterval,
                option.sendVolume, option.playbackVolume);
        track.onEnd = () -> {
            if (effects.remove(id, track)) {
                s.onAudioEffectFinished(id);
            }
        };
        track.onProgress = position -> s.onAudioEffectTimestampUpdate(id, position);
        effects.put(id, track);
        track.play();
        return 0;
    }

    int stopEffect(int id) {
        Track track = effects.remove(id);
        if (track != null) {
            track.hold();
        }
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
        if (track != null) {
            track.hold();
        }
        return 0;
    }

    int resumeEffect(int id) {
        Track track = effects.get(id);
        if (track != null && track.resumedAt < 0) {
            track.play();
        }
        return 0;
    }

    int pauseAllEffects() {
        for (int id : effects.keySet()) {
            pauseEffect(id);
        }
        return 0;
    }

    int resumeAllEffects() {
        for (int id : effects.keySet()) {
            resumeEffect(id);
        }
        return 0;
    }

    int setEffectSendVolume(int id, int volume) {
        Track track = effects.get(id);
        if (track != null) {
            track.sendVolume = volume;
        }
        return 0;
    }

    int getEffectSendVolume(int id) {
        Track track = effects.get(id);
        return track == null ? 0 : track.sendVolume;
    }

    int setEffectPlaybackVolume(int id, int volume) {
        Track track = effects.get(id);
        if (track != null) {
            track.playbackVolume = volume;
        }
        return 0;
    }

    int getEffectPlaybackVolume(int id) {
        Track track = effects.get(id);
        return track == null ? 0 : track.playbackVolume;
    }

    int setEffectPosition(int id, long position) {
        Track track = effects.get(id);
        if (track != null) {
            track.seek(position);
        }
        return 0;
    }

    long getEffectDuration(int id) {
        Track track = effects.get(id);
        return track == null ? 0 : track.duration;
    }

    long getEffectCurrentPosition(int id) {
        Track track = effects.get(id);
        return track == null ? 0 : track.position();
    }

    // ---- client recording into a file ----

    int startAudioRecording(final String path) {
        boolean opened;
        try {
            // Recording only creates an empty file here, whereas the native engine writes the
            // recorded audio into it.
            new FileOutputStream(path).close();
            opened = true;
        } catch (IOException e) {
            opened = false;
        }
        recordingPath = opened ? path : null;
        final LiteSDKEngineSink s = sink.get();
        final int code = opened ? RECORD_STARTED : RECORD_OPEN_FAILED;
        clock.post(() -> s.onAudioRecording(code, path));
        return 0;
    }

    int stopAudioRecording() {
        final String path = recordingPath;
        if (path != null) {
            final LiteSDKEngineSink s = sink.get();
            recordingPath = null;
            clock.post(() -> s.onAudioRecording(RECORD_FINISHED, path));
        }
        return 0;
    }

    // ---- audio dump into NERtcOption.audioDumpDir, or the log folder when none was given ----

    /** The dump file while a dump runs: the 16-bit PCM this engine sends and receives, one frame after another. */
    private FileOutputStream dump;

    /** Starts a new file, closing the one before. */
    synchronized int startAudioDump(int type) {
        stopAudioDump();
        String dir = ShadowLiteEngineCenter.sConfig != null ? ShadowLiteEngineCenter.sConfig.audioDumpDir : null;
        if (dir == null) {
            dir = com.netease.lava.base.util.SystemUtils.defaultLogDir(com.netease.yunxin.lite.util.ContextUtils.getContext());
        }
        try {
            new File(dir).mkdirs();
            dump = new FileOutputStream(new File(dir, "audio_dump_" + type + ".pcm"));
        } catch (IOException e) {
            return 30001;
        }
        return 0;
    }

    synchronized int stopAudioDump() {
        try {
            if (dump != null) {
                dump.close();
            }
        } catch (IOException e) {
            return 30001;
        } finally {
            dump = null;
        }
        return 0;
    }

    /** Appends a frame sent or received while a dump runs. */
    synchronized void dumpAudio(byte[] pcm) {
        if (dump == null) {
            return;
        }
        try {
            dump.write(pcm);
        } catch (IOException e) {
            stopAudioDump();
        }
    }
}
