/*
 * Stand-in for the native media engine (libnertc_sdk): the media one engine sends and receives,
 * behind the LiteEngine natives of external media, observers and snapshots (ShadowLiteEngine
 * delegates them here). External video (I420) and audio (16-bit PCM) frames pushed by the app
 * reach this engine's own canvases and observers and, as if sent, those of the other engines of
 * this process in the same channel. Volumes, stats, snapshots and the video dump are made from
 * these frames. No codec and no network.
 */
package com.netease.yunxin.lite;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.netease.lava.webrtc.JavaI420Buffer;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.YuvHelper;
import com.netease.yunxin.lite.model.LiteSDKAudioFrame;
import com.netease.yunxin.lite.model.LiteSDKAudioFrameObserver;
import com.netease.yunxin.lite.model.LiteSDKAudioFrameRequestFormat;
import com.netease.yunxin.lite.model.LiteSDKAudioVolumeInfo;
import com.netease.yunxin.lite.model.LiteSDKEngineSink;
import com.netease.yunxin.lite.model.LiteSDKFrameObserver;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsAudioLayerRecv;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsAudioLayerSend;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsAudioRecv;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsAudioSend;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsCommon;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsNetworkQuality;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsObserver;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsVideoLayerRecv;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsVideoLayerSend;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsVideoRecv;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsVideoSend;
import com.netease.yunxin.lite.model.LiteSDKPreDecodeFrameInfo;
import com.netease.yunxin.lite.model.LiteSDKPreDecodeObserver;
import com.netease.yunxin.lite.model.LiteSDKTakeSnapshotCallback;
import com.netease.yunxin.lite.model.LiteSDKVideoCanvas;
import com.netease.yunxin.lite.model.LiteSDKVideoEncoderQosObserver;
import com.netease.yunxin.lite.model.LiteSDKVideoExternalBlendConfig;
import com.netease.yunxin.lite.model.LiteSDKVideoFrame;
import com.netease.yunxin.lite.model.LiteSDKVideoFrameInfo;
import com.netease.yunxin.lite.util.NV21ToBitmap;
import com.netease.yunxin.lite.util.ShadowLiteYuvHelper;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.netease.yunxin.lite.model.LiteSDKMediaStreamType.kLiteSDKAudioStreamMain;
import static com.netease.yunxin.lite.model.LiteSDKMediaStreamType.kLiteSDKVideoStreamMain;

final class LiteEngineMedia {
    static final int INVALID_PARAM = 30003;
    static final int INVALID_STATE = 30005;
    private static final int STATS_INTERVAL_MS = 2000;
    /** Pre-decode media types. */
    private static final int MEDIA_AUDIO = 0;
    private static final int MEDIA_VIDEO = 1;

    /** One I420 picture: planes back to back, luma stride width, chroma stride (width + 1) / 2. */
    static final class Picture {
        final byte[] i420;
        final int width;
        final int height;
        final int rotation;
        final long timestampMs;

        Picture(byte[] i420, int width, int height, int rotation, long timestampMs) {
            this.i420 = i420;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.timestampMs = timestampMs;
        }

        static int size(int width, int height) {
            return width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2);
        }

        VideoFrame toVideoFrame() {
            int cw = (width + 1) / 2;
            int sizeY = width * height;
            int sizeC = cw * ((height + 1) / 2);
            return new VideoFrame(JavaI420Buffer.wrap(width, height, direct(i420, 0, sizeY), width,
                    direct(i420, sizeY, sizeC), cw, direct(i420, sizeY + sizeC, sizeC), cw, null),
                    rotation, timestampMs * 1000000L, 0, 0);
        }
    }

    /** Bytes and frames of one stream, with the last frame's width and height, or sample rate and channels. */
    private static final class Flow {
        long bytes;
        int frames;
        int[] format;
    }

    private final ShadowLiteEngine engine;
    private final Map<Integer, LiteSDKVideoCanvas> localCanvases = new ConcurrentHashMap<>();
    private final Map<String, LiteSDKVideoCanvas> remoteCanvases = new ConcurrentHashMap<>();
    private final Map<Integer, Picture> lastPictures = new ConcurrentHashMap<>();
    private final Map<Integer, LiteSDKVideoExternalBlendConfig> blendConfigs = new ConcurrentHashMap<>();
    private final Map<Integer, Picture> blendPictures = new ConcurrentHashMap<>();
    private final Set<Integer> keyFrameSent = ConcurrentHashMap.newKeySet();
    private final Map<String, LiteSDKAudioFrameRequestFormat> audioFormats = new ConcurrentHashMap<>();
    /** Video stream types whose external source is on, and the sample rate and channels of each audio one on. */
    private final Set<Integer> videoSources = ConcurrentHashMap.newKeySet();
    private final Map<Integer, int[]> audioSources = new ConcurrentHashMap<>();
    /** Streams sent, and received by sender uid, since the last stats; keyed by type: 0 and 1 audio, 2 to 5 video. */
    private final Map<Integer, Flow> sentFlows = new ConcurrentHashMap<>();
    private final Map<Long, Map<Integer, Flow>> receivedFlows = new ConcurrentHashMap<>();
    private final ByteArrayOutputStream renderQueue = new ByteArrayOutputStream();
    private int[] renderFormat;
    private volatile LiteSDKAudioFrameObserver audioObserver;
    private volatile LiteSDKFrameObserver remoteVideoObserver;
    private volatile LiteSDKPreDecodeObserver preDecodeObserver;
    private volatile LiteSDKVideoEncoderQosObserver qosObserver;
    private volatile LiteSDKMediaStatsObserver statsObserver;
    /** Peak volume (0 to 100) of the last main audio frame sent, and when it was sent. */
    private int level;
    private long levelTimeMs = -1;
    private boolean howling;
    private long volumeInterval;
    private boolean volumeVad;
    private int volumeTimer;
    private int statsTimer;
    private int statsTicks;
    private int framesSinceStats;
    private long txAudioBytes;
    private long txVideoBytes;
    private long rxAudioBytes;
    private long rxVideoBytes;

    LiteEngineMedia(ShadowLiteEngine engine) {
        this.engine = engine;
    }

    private static ByteBuffer direct(byte[] data, int offset, int length) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(length);
        buffer.put(data, offset, length).flip();
        return buffer;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static void postDelayed(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }

    private List<LiteEngineMedia> peers() {
        List<LiteEngineMedia> list = new ArrayList<>();
        for (ShadowLiteEngine other : engine.mediaPeers()) {
            list.add(other.media());
        }
        return list;
    }

    // ---- video: canvases, external source, encoded frames, blending ----

    int setupLocalCanvas(int type, LiteSDKVideoCanvas canvas) {
        if (canvas == null || canvas.render == null) {
            localCanvases.remove(type);
        } else {
            localCanvases.put(type, canvas);
        }
        return 0;
    }

    int setupRemoteCanvas(long uid, int type, LiteSDKVideoCanvas canvas) {
        if (canvas == null || canvas.render == null) {
            remoteCanvases.remove(uid + "_" + type);
        } else {
            remoteCanvases.put(uid + "_" + type, canvas);
        }
        return 0;
    }

    int setExternalVideoSource(boolean enabled, int type) {
        if (!enabled) {
            lastPictures.remove(type);
            videoSources.remove(type);
        } else {
            videoSources.add(type);
        }
        return 0;
    }

    /** Whether that video stream type is fed by an external source: the camera stays closed for it. */
    boolean hasExternalVideoSource(int type) {
        return videoSources.contains(type);
    }

    int pushExternalVideoFrame(int type, byte[] data, int width, int height, int rotation, long timestampMs) {
        if (!videoSources.contains(type)) {
            return INVALID_STATE;
        }
        sendVideo(type, data, width, height, rotation, timestampMs);
        return 0;
    }

    /** A frame the camera or the screen captured, read as I420 and sent as that stream. */
    void sendCaptured(int type, VideoFrame frame) {
        VideoFrame.I420Buffer buffer = frame.getBuffer().toI420();
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        ByteBuffer packed = ByteBuffer.allocate(Picture.size(width, height));
        YuvHelper.I420Copy(buffer.getDataY(), buffer.getStrideY(), buffer.getDataU(), buffer.getStrideU(),
                buffer.getDataV(), buffer.getStrideV(), packed, width, height);
        buffer.release();
        sendVideo(type, packed.array(), width, height, frame.getRotation(), frame.getTimestampNs() / 1000000L);
    }

    private void sendVideo(int type, byte[] data, int width, int height, int rotation, long timestampMs) {
        dumpVideo(DUMP_CAPTURE, data, Picture.size(width, height));
        Picture picture = blend(type, new Picture(Arrays.copyOf(data, Picture.size(width, height)),
                width, height, rotation, timestampMs));
        dumpVideo(DUMP_ENCODE, picture.i420, picture.i420.length);
        lastPictures.put(type, picture);
        txVideoBytes += picture.i420.length;
        framesSinceStats++;
        count(sentFlows, type, picture.i420.length, picture.width, picture.height);
        render(localCanvases.get(type), picture);
        long uid = engine.mediaUid();
        for (LiteEngineMedia peer : peers()) {
            peer.receiveVideo(uid, type, picture);
        }
    }

    private void receiveVideo(long from, int type, Picture picture) {
        rxVideoBytes += picture.i420.length;
        count(receivedFlows.computeIfAbsent(from, k -> new ConcurrentHashMap<>()), type, picture.i420.length,
                picture.width, picture.height);
        dumpVideo(DUMP_DECODE, picture.i420, picture.i420.length);
        boolean subscribed = engine.subscribesVideo(from, type);
        if (subscribed) {
            render(remoteCanvases.get(from + "_" + type), picture);
        }
        LiteSDKFrameObserver observer = remoteVideoObserver;
        if (observer != null && subscribed) {
            int cw = (picture.width + 1) / 2;
            int sizeY = picture.width * picture.height;
            LiteSDKVideoFrameInfo info = ReflectionHelpers.callConstructor(LiteSDKVideoFrameInfo.class,
                    ClassParameter.from(int.class, type), ClassParameter.from(long.class, from),
                    ClassParameter.from(String.class, String.valueOf(from)),
                    ClassParameter.from(long.class, picture.timestampMs),
                    ClassParameter.from(ByteBuffer.class, direct(picture.i420, 0, picture.i420.length)),
                    ClassParameter.from(long.class, (long) picture.i420.length),
                    ClassParameter.from(int.class, 3),
                    ClassParameter.from(long[].class, new long[]{0, sizeY, sizeY + (long) cw * ((picture.height + 1) / 2)}),
                    ClassParameter.from(int[].class, new int[]{picture.width, cw, cw}),
                    ClassParameter.from(int.class, picture.width), ClassParameter.from(int.class, picture.height),
                    ClassParameter.from(int.class, picture.rotation));
            post(() -> observer.onFrame(info));
        }
    }

    private static void render(LiteSDKVideoCanvas canvas, Picture picture) {
        if (canvas == null || canvas.render == null) {
            return;
        }
        post(() -> {
            VideoFrame frame = picture.toVideoFrame();
            canvas.render.onFrame(frame);
            frame.release();
        });
    }

    /** Draws the blend picture of this stream type over the frame, scaled into the configured box. */
    private Picture blend(int type, Picture base) {
        LiteSDKVideoExternalBlendConfig config = blendConfigs.get(type);
        Picture over = blendPictures.get(type);
        if (config == null || over == null) {
            return base;
        }
        int[][] planes = {{0, base.width, base.height, 0, over.width, over.height},
                {base.width * base.height, (base.width + 1) / 2, (base.height + 1) / 2,
                        over.width * over.height, (over.width + 1) / 2, (over.height + 1) / 2}};
        int chromaSize = planes[1][1] * planes[1][2];
        int overChromaSize = planes[1][4] * planes[1][5];
        for (int p = 0; p < 3; p++) {
            int[] g = planes[Math.min(p, 1)];
            int dst = g[0] + (p == 2 ? chromaSize : 0);
            int src = g[3] + (p == 2 ? overChromaSize : 0);
            int x0 = Math.round(config.x * g[1]);
            int y0 = Math.round(config.y * g[2]);
            int w = Math.min(Math.round(config.w * g[1]), g[1] - x0);
            int h = Math.min(Math.round(config.h * g[2]), g[2] - y0);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int sx = (config.mirror ? w - 1 - x : x) * g[4] / w;
                    base.i420[dst + (y0 + y) * g[1] + x0 + x] = over.i420[src + (y * g[5] / h) * g[4] + sx];
                }
            }
        }
        return base;
    }

    int startBlendExternalVideo(int type, LiteSDKVideoExternalBlendConfig config) {
        blendConfigs.put(type, config);
        return 0;
    }

    int stopBlendExternalVideo(int type) {
        blendPictures.remove(type);
        blendConfigs.remove(type);
        return 0;
    }

    int pushBlendExternalVideoFrame(int type, LiteSDKVideoFrame frame) {
        byte[] i420 = new byte[Picture.size(frame.width, frame.height)];
        if (frame.videoFormat == 0) {
            System.arraycopy(frame.buffer, 0, i420, 0, Math.min(i420.length, frame.buffer.length));
        } else if (ShadowLiteYuvHelper.toI420(frame.buffer, frame.videoFormat, frame.width, frame.height, i420) != 0) {
            return INVALID_PARAM;
        }
        blendPictures.put(type, new Picture(i420, frame.width, frame.height, frame.rotation, frame.timestamp));
        return 0;
    }

    int pushExternalVideoEncodedFrame(int type, int codec, int frameType, int[] nalLengths, byte[] nalData,
                                      long timestampUs, int width, int height) {
        int total = 0;
        for (int length : nalLengths == null ? new int[0] : nalLengths) {
            total += length;
        }
        // Frame types 1 (IDR) and 2 (I) are key frames; a receiver cannot start on anything else.
        boolean key = frameType == 1 || frameType == 2;
        if (key) {
            keyFrameSent.add(type);
        } else if (!keyFrameSent.contains(type)) {
            LiteSDKVideoEncoderQosObserver observer = qosObserver;
            if (observer != null) {
                post(() -> observer.onRequestSendKeyFrame(type));
            }
            return 0;
        }
        txVideoBytes += total;
        framesSinceStats++;
        // Encoded frames are not decoded or rendered here, unlike the real engine, which decodes
        // and renders them for receivers. The others only get this frame's bytes counted and a
        // copy through their pre-decode observers. Nothing reaches their canvases, remote video
        // observers or snapshots.
        toPreDecode(MEDIA_VIDEO, nalData, total, timestampUs, codec == 5 ? "H265" : "H264", type == kLiteSDKVideoStreamMain,
                info -> ReflectionHelpers.callInstanceMethod(info, "setVideoInfo", ClassParameter.from(int.class, width),
                        ClassParameter.from(int.class, height), ClassParameter.from(boolean.class, key)));
        return 0;
    }

    /** Hands an encoded frame to the pre-decode observers of the others in the channel. */
    private void toPreDecode(int mediaType, byte[] data, int length, long timestampUs, String codec, boolean main,
                             java.util.function.Consumer<LiteSDKPreDecodeFrameInfo> details) {
        long uid = engine.mediaUid();
        for (LiteEngineMedia peer : peers()) {
            if (mediaType == MEDIA_VIDEO) {
                peer.rxVideoBytes += length;
            } else {
                peer.rxAudioBytes += length;
            }
            LiteSDKPreDecodeObserver observer = peer.preDecodeObserver;
            if (observer != null) {
                LiteSDKPreDecodeFrameInfo info = preDecodeInfo(mediaType, uid, timestampUs / 1000,
                        direct(data, 0, length), codec, main);
                details.accept(info);
                post(() -> observer.onFrame(info));
            }
        }
    }

    private static LiteSDKPreDecodeFrameInfo preDecodeInfo(int mediaType, long uid, long timestampMs, ByteBuffer data,
                                                           String codec, boolean main) {
        LiteSDKPreDecodeFrameInfo info = ReflectionHelpers.callConstructor(LiteSDKPreDecodeFrameInfo.class);
        ReflectionHelpers.callInstanceMethod(info, "setMediaType", ClassParameter.from(int.class, mediaType));
        ReflectionHelpers.callInstanceMethod(info, "setUid", ClassParameter.from(long.class, uid));
        ReflectionHelpers.callInstanceMethod(info, "setTimestampMs", ClassParameter.from(long.class, timestampMs));
        ReflectionHelpers.callInstanceMethod(info, "setData", ClassParameter.from(ByteBuffer.class, data));
        ReflectionHelpers.callInstanceMethod(info, "setLength", ClassParameter.from(int.class, data.capacity()));
        ReflectionHelpers.callInstanceMethod(info, "setCodec", ClassParameter.from(String.class, codec));
        ReflectionHelpers.callInstanceMethod(info, "setMainStream", ClassParameter.from(boolean.class, main));
        return info;
    }

    // ---- video dump: the I420 frames at one point of the video path, one after another, in the SDK's log folder ----

    /** Dump points, as NERtcVideoDumpType numbers them: frames coming in, going to the encoder, decoded. */
    static final int DUMP_CAPTURE = 1;
    static final int DUMP_ENCODE = 2;
    static final int DUMP_DECODE = 3;
    private int dumpType;
    private java.io.FileOutputStream dump;

    /** Type 0 stops the dump; another type starts a new file for it. */
    synchronized int setVideoDump(int type) {
        try {
            if (dump != null) {
                dump.close();
            }
            dump = null;
            dumpType = 0;
            if (type != 0) {
                java.io.File dir = new java.io.File(ShadowLiteEngine.logDir());
                dir.mkdirs();
                dump = new java.io.FileOutputStream(new java.io.File(dir, "video_dump_" + type + ".yuv"));
                dumpType = type;
            }
        } catch (java.io.IOException e) {
            return 30001;
        }
        return 0;
    }

    private synchronized void dumpVideo(int type, byte[] i420, int size) {
        if (dump == null || type != dumpType) {
            return;
        }
        try {
            dump.write(Arrays.copyOf(i420, size));
        } catch (java.io.IOException e) {
            setVideoDump(0);
        }
    }

    // ---- snapshots ----

    int takeLocalSnapshot(int type, LiteSDKTakeSnapshotCallback callback) {
        snapshot(lastPictures.get(type), callback);
        return 0;
    }

    int takeRemoteSnapshot(long uid, int type, LiteSDKTakeSnapshotCallback callback) {
        Picture picture = null;
        for (ShadowLiteEngine other : engine.mediaPeers()) {
            if (other.mediaUid() == uid) {
                picture = other.media().lastPictures.get(type);
            }
        }
        snapshot(picture, callback);
        return 0;
    }

    /** The engine turns the picture into NV21 and has the SDK's Java code make the Bitmap. */
    private static void snapshot(Picture picture, LiteSDKTakeSnapshotCallback callback) {
        post(() -> {
            if (picture == null) {
                callback.onTakeSnapshotResult(INVALID_STATE, null);
                return;
            }
            Bitmap image = NV21ToBitmap.nv21ToBitmap(ShadowLiteYuvHelper.i420ToNv21(picture.i420, picture.width,
                    picture.height), picture.width, picture.height, picture.rotation);
            callback.onTakeSnapshotResult(image == null ? INVALID_PARAM : 0, image);
        });
    }

    // ---- audio: external source and render, encoded frames, frame observer ----

    int setExternalAudioRender(boolean enabled, int sampleRate, int channels) {
        synchronized (renderQueue) {
            renderFormat = enabled ? new int[]{sampleRate, channels} : null;
            renderQueue.reset();
        }
        return 0;
    }

    /**
     * Fills length bytes of data with what the others in the channel sent, in the render format,
     * then silence; returns length.
     */
    int pullExternalAudioFrame(ByteBuffer data, int length) {
        synchronized (renderQueue) {
            byte[] queued = renderQueue.toByteArray();
            int n = Math.min(length, queued.length);
            data.position(0);
            data.put(queued, 0, n);
            data.put(new byte[length - n]);
            renderQueue.reset();
            renderQueue.write(queued, n, queued.length - n);
        }
        return length;
    }

    /** The source of an audio type (0 main, 1 sub) takes frames of the sample rate and channels given. */
    int setExternalAudioSource(boolean enabled, int sampleRate, int channels, int type) {
        if (!enabled) {
            audioSources.remove(type);
            return 0;
        }
        if (sampleRate <= 0 || channels <= 0) {
            return INVALID_PARAM;
        }
        audioSources.put(type, new int[]{sampleRate, channels});
        return 0;
    }

    int pushExternalAudioFrame(byte[] data, int samples, int sampleRate, int channels, long timestamp, int type) {
        int[] source = audioSources.get(type);
        if (source == null || !engine.mediaJoined()) {
            return INVALID_STATE;
        }
        if (source[0] != sampleRate || source[1] != channels) {
            return INVALID_PARAM;
        }
        byte[] pcm = Arrays.copyOf(data, samples * channels * 2);
        txAudioBytes += pcm.length;
        engine.audioFiles().dumpAudio(pcm);
        count(sentFlows, type, pcm.length, sampleRate, channels);
        if (type == kLiteSDKAudioStreamMain) {
            setLevel(pcm);
        }
        deliver(pcm, sampleRate, channels, "record", (o, f) -> {
            if (type == kLiteSDKAudioStreamMain) {
                o.onRecordedFrame(f);
            } else {
                o.OnRecordedSubstreamFrame(f);
            }
        });
        deliver(pcm, sampleRate, channels, "mixed", LiteSDKAudioFrameObserver::onMixedAudioFrame);
        long uid = engine.mediaUid();
        long channelId = engine.mediaChannelId();
        for (LiteEngineMedia peer : peers()) {
            peer.receiveAudio(uid, channelId, type, pcm, sampleRate, channels);
        }
        return 0;
    }

    private void receiveAudio(long from, long channelId, int type, byte[] pcm, int sampleRate, int channels) {
        rxAudioBytes += pcm.length;
        engine.audioFiles().dumpAudio(pcm);
        count(receivedFlows.computeIfAbsent(from, k -> new ConcurrentHashMap<>()), type, pcm.length, sampleRate, channels);
        deliver(pcm, sampleRate, channels, "beforeMixing", (o, f) -> {
            if (type == kLiteSDKAudioStreamMain) {
                o.onPlaybackAudioFrameBeforeMixing(from, f, channelId);
            } else {
                o.OnPlaybackSubstreamFrameBeforeMixing(from, f, channelId);
            }
        });
        deliver(pcm, sampleRate, channels, "playback", LiteSDKAudioFrameObserver::onPlayoutFrame);
        synchronized (renderQueue) {
            if (renderFormat != null) {
                byte[] out = ShadowLiteYuvHelper.resample(pcm, sampleRate, channels, renderFormat[0], renderFormat[1]);
                renderQueue.write(out, 0, out.length);
            }
        }
    }

    private interface AudioCall {
        void call(LiteSDKAudioFrameObserver observer, LiteSDKAudioFrame frame);
    }

    /** Gives the observer one frame in the format asked for this kind of frame, or as sent when none was asked. */
    private void deliver(byte[] pcm, int sampleRate, int channels, String kind, AudioCall call) {
        LiteSDKAudioFrameObserver observer = audioObserver;
        if (observer == null) {
            return;
        }
        LiteSDKAudioFrameRequestFormat format = audioFormats.get(kind);
        int rate = format == null ? sampleRate : format.sampleRate;
        int chans = format == null ? channels : format.channels;
        byte[] out = ShadowLiteYuvHelper.resample(pcm, sampleRate, channels, rate, chans);
        post(() -> {
            LiteSDKAudioFrame frame = LiteSDKAudioFrame.obtain();
            ReflectionHelpers.callInstanceMethod(frame, "setType", ClassParameter.from(int.class, 0));
            ReflectionHelpers.callInstanceMethod(frame, "setChannels", ClassParameter.from(int.class, chans));
            ReflectionHelpers.callInstanceMethod(frame, "setSampleRate", ClassParameter.from(int.class, rate));
            ReflectionHelpers.callInstanceMethod(frame, "setBytesPerSample", ClassParameter.from(int.class, 2));
            ReflectionHelpers.callInstanceMethod(frame, "setSamplesPerChannel",
                    ClassParameter.from(int.class, out.length / 2 / chans));
            ReflectionHelpers.callInstanceMethod(frame, "setData",
                    ClassParameter.from(ByteBuffer.class, direct(out, 0, out.length)));
            call.call(observer, frame);
            LiteSDKAudioFrame.release(frame);
        });
    }

    int pushExternalAudioEncodedFrame(int type, byte[] data, long timestampUs, int sampleRate, int channels,
                                      int samplesPerChannel, int encodedLength, int payloadType) {
        txAudioBytes += encodedLength;
        // An Opus packet starts with its TOC byte.
        toPreDecode(MEDIA_AUDIO, data, encodedLength, timestampUs, payloadType == 111 ? "OPUS" : String.valueOf(payloadType),
                type == kLiteSDKAudioStreamMain, info -> ReflectionHelpers.callInstanceMethod(info, "setAudioInfo",
                        ClassParameter.from(long.class, samplesPerChannel * 1000L / sampleRate),
                        ClassParameter.from(int.class, data[0] & 0xff)));
        return 0;
    }

    void setAudioFrameObserver(LiteSDKAudioFrameObserver observer) {
        audioObserver = observer;
    }

    int setAudioFrameFormat(String kind, LiteSDKAudioFrameRequestFormat format) {
        if (format == null || format.reset) {
            audioFormats.remove(kind);
            return 0;
        }
        if (format.sampleRate <= 0 || format.channels <= 0) {
            return INVALID_PARAM;
        }
        audioFormats.put(kind, format);
        return 0;
    }

    // ---- observers driven by time: volumes and stats ----

    private void setLevel(byte[] pcm) {
        int peak = 0;
        int clipped = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
            peak = Math.max(peak, sample);
            clipped += sample >= 32767 ? 1 : 0;
        }
        level = peak * 100 / 32768;
        levelTimeMs = android.os.SystemClock.uptimeMillis();
        // Most samples at full scale: the loop from speaker to microphone is howling.
        boolean howl = clipped * 4 > pcm.length / 2 * 3;
        LiteSDKEngineSink sink = engine.mediaSink();
        if (howl != howling && sink != null) {
            howling = howl;
            post(() -> sink.onAudioHasHowling(howl));
        }
    }

    /** The level of the last main audio frame, or 0 when none was sent within the last interval. */
    private int levelWithin(long intervalMs) {
        return levelTimeMs >= 0 && android.os.SystemClock.uptimeMillis() - levelTimeMs <= intervalMs ? level : 0;
    }

    int enableAudioVolumeIndication(boolean enabled, long interval, boolean vad) {
        volumeInterval = enabled ? interval : 0;
        volumeVad = vad;
        int timer = ++volumeTimer;
        if (enabled) {
            postDelayed(() -> volumeTick(timer), interval);
        }
        return 0;
    }

    private void volumeTick(int timer) {
        if (timer != volumeTimer || volumeInterval == 0 || !engine.mediaAlive()) {
            return;
        }
        LiteSDKEngineSink sink = engine.mediaSink();
        if (sink != null && engine.mediaJoined()) {
            int local = levelWithin(volumeInterval);
            sink.onLocalAudioVolumeIndication(local, volumeVad && local > 0);
            List<LiteSDKAudioVolumeInfo> speakers = new ArrayList<>();
            int total = 0;
            for (ShadowLiteEngine other : engine.mediaPeers()) {
                int volume = other.media().levelWithin(volumeInterval);
                if (volume > 0) {
                    LiteSDKAudioVolumeInfo info = LiteSDKAudioVolumeInfo.obtain();
                    info.setUid(other.mediaUid());
                    info.setVolume(volume);
                    speakers.add(info);
                    total = Math.max(total, volume);
                }
            }
            sink.onRemoteAudioVolumeIndication(speakers.toArray(new LiteSDKAudioVolumeInfo[0]), total);
        }
        postDelayed(() -> volumeTick(timer), volumeInterval);
    }

    int setMediaStatsObserver(LiteSDKMediaStatsObserver observer) {
        statsObserver = observer;
        startStats();
        return 0;
    }

    /** The stats timer runs while a stats or an encoder QoS observer is set. */
    private void startStats() {
        int timer = ++statsTimer;
        if (statsObserver != null || qosObserver != null) {
            postDelayed(() -> statsTick(timer), STATS_INTERVAL_MS);
        }
    }

    private void statsTick(int timer) {
        LiteSDKMediaStatsObserver observer = statsObserver;
        if (timer != statsTimer || observer == null && qosObserver == null || !engine.mediaAlive()) {
            return;
        }
        if (engine.mediaJoined() && observer != null) {
            statsTicks++;
            LiteSDKMediaStatsCommon common = ReflectionHelpers.callConstructor(LiteSDKMediaStatsCommon.class);
            long[] bytes = {txAudioBytes, txVideoBytes, rxAudioBytes, rxVideoBytes,
                    txAudioBytes + txVideoBytes, rxAudioBytes + rxVideoBytes};
            String[] setters = {"setTxAudioBytes", "setTxVideoBytes", "setRxAudioBytes", "setRxVideoBytes",
                    "setTxBytes", "setRxBytes"};
            for (int i = 0; i < setters.length; i++) {
                ReflectionHelpers.callInstanceMethod(common, setters[i], ClassParameter.from(long.class, bytes[i]));
            }
            ReflectionHelpers.callInstanceMethod(common, "setTotalDuration",
                    ClassParameter.from(int.class, statsTicks * STATS_INTERVAL_MS / 1000));
            observer.onCommonStats(common);
            List<LiteSDKMediaStatsVideoLayerSend> layers = new ArrayList<>();
            for (Map.Entry<Integer, Picture> entry : lastPictures.entrySet()) {
                LiteSDKMediaStatsVideoLayerSend layer = ReflectionHelpers.callConstructor(LiteSDKMediaStatsVideoLayerSend.class);
                layer.setLayerType(entry.getKey());
                layer.setWidth(entry.getValue().width);
                layer.setHeight(entry.getValue().height);
                layer.setSentFrameRate(framesSinceStats * 1000 / STATS_INTERVAL_MS);
                layers.add(layer);
            }
            LiteSDKMediaStatsVideoSend videoSend = ReflectionHelpers.callConstructor(LiteSDKMediaStatsVideoSend.class);
            ReflectionHelpers.callInstanceMethod(videoSend, "setVideoLayersSendStats", ClassParameter.from(
                    LiteSDKMediaStatsVideoLayerSend[].class, layers.toArray(new LiteSDKMediaStatsVideoLayerSend[0])));
            observer.onVideoSendStats(videoSend);
            framesSinceStats = 0;
        }
        if (engine.mediaJoined()) {
            flowStats(observer);
        }
        postDelayed(() -> statsTick(timer), STATS_INTERVAL_MS);
    }

    private static void count(Map<Integer, Flow> flows, int type, int bytes, int... format) {
        Flow flow = flows.computeIfAbsent(type, k -> new Flow());
        flow.bytes += bytes;
        flow.frames++;
        flow.format = format;
    }

    private static <T> T withInts(T target, String setters, int... values) {
        String[] names = setters.split(" ");
        for (int i = 0; i < names.length; i++) {
            ReflectionHelpers.callInstanceMethod(target, names[i], ClassParameter.from(int.class, values[i]));
        }
        return target;
    }

    /**
     * Stats of each stream sent and received since the last ones, network quality (excellent, as nothing
     * is lost, where media went that way, else unknown) and the bitrate of each video stream sent.
     */
    private void flowStats(LiteSDKMediaStatsObserver observer) {
        LiteSDKVideoEncoderQosObserver qos = qosObserver;
        List<LiteSDKMediaStatsAudioLayerSend> audioSend = new ArrayList<>();
        for (Map.Entry<Integer, Flow> entry : sentFlows.entrySet()) {
            int type = entry.getKey();
            Flow flow = entry.getValue();
            int bps = (int) (flow.bytes * 8000 / STATS_INTERVAL_MS);
            if (type < kLiteSDKVideoStreamMain) {
                audioSend.add(withInts(ReflectionHelpers.callConstructor(LiteSDKMediaStatsAudioLayerSend.class),
                        "setLayerType setSentSampleRate setNumChannels setSentBitrate setVolume", type, flow.format[0],
                        flow.format[1], bps / 1000, type == kLiteSDKAudioStreamMain ? levelWithin(STATS_INTERVAL_MS) : 0));
            } else if (qos != null) {
                post(() -> qos.onBitrateUpdated(bps, type));
            }
        }
        List<LiteSDKMediaStatsAudioRecv> audioRecv = new ArrayList<>();
        List<LiteSDKMediaStatsVideoRecv> videoRecv = new ArrayList<>();
        List<LiteSDKMediaStatsNetworkQuality> quality = new ArrayList<>();
        for (ShadowLiteEngine peer : engine.mediaPeers()) {
            long uid = peer.mediaUid();
            Map<Integer, Flow> flows = receivedFlows.getOrDefault(uid, new ConcurrentHashMap<>());
            List<LiteSDKMediaStatsAudioLayerRecv> audioLayers = new ArrayList<>();
            List<LiteSDKMediaStatsVideoLayerRecv> videoLayers = new ArrayList<>();
            for (Map.Entry<Integer, Flow> entry : flows.entrySet()) {
                int type = entry.getKey();
                Flow flow = entry.getValue();
                int kbps = (int) (flow.bytes * 8 / STATS_INTERVAL_MS);
                if (type < kLiteSDKVideoStreamMain) {
                    audioLayers.add(withInts(LiteSDKMediaStatsAudioLayerRecv.obtain(),
                            "setLayerType setReceivedBitrate", type, kbps));
                } else {
                    videoLayers.add(withInts(ReflectionHelpers.callConstructor(LiteSDKMediaStatsVideoLayerRecv.class),
                            "setLayerType setWidth setHeight setReceivedBitrate setReceivedFrameRate", type,
                            flow.format[0], flow.format[1], kbps, flow.frames * 1000 / STATS_INTERVAL_MS));
                }
            }
            if (!audioLayers.isEmpty()) {
                LiteSDKMediaStatsAudioRecv stats = LiteSDKMediaStatsAudioRecv.obtain();
                ReflectionHelpers.callInstanceMethod(stats, "setUserId", ClassParameter.from(long.class, uid));
                ReflectionHelpers.callInstanceMethod(stats, "setAudioLayerRecvList", ClassParameter.from(List.class, audioLayers));
                audioRecv.add(stats);
            }
            if (!videoLayers.isEmpty()) {
                LiteSDKMediaStatsVideoRecv stats = ReflectionHelpers.callConstructor(LiteSDKMediaStatsVideoRecv.class);
                ReflectionHelpers.callInstanceMethod(stats, "setUserId", ClassParameter.from(long.class, uid));
                ReflectionHelpers.callInstanceMethod(stats, "setVideoLayersRecvStats", ClassParameter.from(
                        LiteSDKMediaStatsVideoLayerRecv[].class, videoLayers.toArray(new LiteSDKMediaStatsVideoLayerRecv[0])));
                videoRecv.add(stats);
            }
            LiteSDKMediaStatsNetworkQuality info = ReflectionHelpers.callConstructor(LiteSDKMediaStatsNetworkQuality.class);
            ReflectionHelpers.callInstanceMethod(info, "setUserId", ClassParameter.from(long.class, uid));
            quality.add(withInts(info, "setTxNetworkQuality setRxNetworkQuality",
                    flows.isEmpty() ? 0 : ShadowLiteProbeEngine.QUALITY_EXCELLENT,
                    sentFlows.isEmpty() ? 0 : ShadowLiteProbeEngine.QUALITY_EXCELLENT));
        }
        sentFlows.clear();
        receivedFlows.clear();
        if (observer == null) {
            return;
        }
        LiteSDKMediaStatsAudioSend send = ReflectionHelpers.callConstructor(LiteSDKMediaStatsAudioSend.class);
        ReflectionHelpers.callInstanceMethod(send, "setAudioLayerSendList", ClassParameter.from(List.class, audioSend));
        observer.onAudioSendStats(send);
        observer.onAudioRecvStats(audioRecv.toArray(new LiteSDKMediaStatsAudioRecv[0]));
        observer.onVideoRecvStats(videoRecv.toArray(new LiteSDKMediaStatsVideoRecv[0]));
        observer.onNetworkQuality(quality.toArray(new LiteSDKMediaStatsNetworkQuality[0]));
    }

    void setRemoteVideoFrameObserver(LiteSDKFrameObserver observer) {
        remoteVideoObserver = observer;
    }

    void setPreDecodeObserver(LiteSDKPreDecodeObserver observer) {
        preDecodeObserver = observer;
    }

    void setVideoEncoderQosObserver(LiteSDKVideoEncoderQosObserver observer) {
        qosObserver = observer;
        startStats();
    }
}
