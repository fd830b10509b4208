/*
 * Stand-in for the native media engine (libnertc_sdk): a Robolectric shadow of the LiteEngine
 * natives whose answers the jobs need. It keeps which engine of this process is in which channel
 * and calls the engines' sinks back on the main looper as the engine would: join gives onJoin,
 * leave gives onLeave, and the other engines in the same channel get onUserJoin/onUserLeave.
 * Every other native keeps Robolectric's default answer. No media and no network.
 */
package com.netease.yunxin.lite;

import android.os.Handler;
import android.os.Looper;

import com.netease.yunxin.lite.model.LiteSDKEngineSetting;
import com.netease.yunxin.lite.model.LiteSDKEngineSink;
import com.netease.yunxin.lite.model.LiteSDKJoinParameter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static com.netease.yunxin.lite.model.LiteSDKMediaStreamType.kLiteSDKAudioStreamMain;
import static com.netease.yunxin.lite.model.LiteSDKMediaStreamType.kLiteSDKAudioStreamSub;
import static com.netease.yunxin.lite.model.LiteSDKMediaStreamType.kLiteSDKVideoStreamFourth;
import static com.netease.yunxin.lite.model.LiteSDKMediaStreamType.kLiteSDKVideoStreamMain;
import static com.netease.yunxin.lite.model.LiteSDKMediaStreamType.kLiteSDKVideoStreamSub;

/**
 * Shadows each LiteEngine with per-engine channel, stream and subscription state, and shares
 * static maps across engines: channel names map to ids drawn from a counter, and every joined
 * engine is kept in sJoined, which reset() clears between jobs. Every callback is queued on the
 * main looper with values copied at call time, so a job sees callbacks only after that looper
 * runs, and they reflect the state of the moment the call was made. Peers in the same channel are
 * found by channel id, so events such as publish, mute, SEI and data reach only those engines'
 * sinks. Device, media and audio-file work is handed to LiteEngineDevices, LiteEngineMedia and
 * LiteEngineAudioFiles, while sinks and settings come from ShadowLiteEngineCenter. initialize and
 * unInitialize count the running engines: the first one starts the device monitor, crash catcher,
 * network watch and reports, and the last one stops them.
 */
@Implements(LiteEngine.class)
public class ShadowLiteEngine {
    /** Engine channel states, as LiteHelper.liteChannelStateToSDK reads them. */
    static final int STATE_IDLE = 0;
    static final int STATE_JOINED = 2;

    private static final Map<String, Long> sChannelIds = new ConcurrentHashMap<>();
    private static final AtomicLong sNextChannelId = new AtomicLong(10001);
    private static final AtomicLong sNextUid = new AtomicLong(900001);
    private static final List<ShadowLiteEngine> sJoined = new ArrayList<>();

    @RealObject
    private LiteEngine realEngine;
    private String channelName;
    private long channelId;
    private long uid;
    private int role;
    /** The custom info given at join, handed to the others in the channel with onUserJoin. */
    private String customInfo;
    private int state = STATE_IDLE;

    static void reset() {
        synchronized (sJoined) {
            sJoined.clear();
        }
        sChannelIds.clear();
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private LiteSDKEngineSink sink() {
        return ShadowLiteEngineCenter.sinkOf(realEngine);
    }

    private List<ShadowLiteEngine> others() {
        List<ShadowLiteEngine> list = new ArrayList<>();
        synchronized (sJoined) {
            for (ShadowLiteEngine e : sJoined) {
                if (e != this && e.channelId == channelId) {
                    list.add(e);
                }
            }
        }
        return list;
    }

    @Implementation
    protected int join(LiteSDKJoinParameter parameter) {
        if (parameter == null || parameter.channelName == null || parameter.channelName.isEmpty()) {
            return LiteEngineMedia.INVALID_PARAM;
        }
        if (state != STATE_IDLE) {
            return LiteEngineMedia.INVALID_STATE;
        }
        occupy(parameter.channelName, parameter.userId);
        customInfo = parameter.customInfo;
        final LiteSDKEngineSink sink = sink();
        final long cid = channelId;
        final long myUid = uid;
        final int myRole = role;
        post(() -> {
            if (sink != null) {
                sink.onJoin(0, cid, myUid, myRole, 0, 0, null);
                sink.onChannelStateChanged(STATE_JOINED, 0);
            }
        });
        announce();
        return 0;
    }

    private void occupy(String name, long wantedUid) {
        channelName = name;
        channelId = sChannelIds.computeIfAbsent(name, n -> sNextChannelId.getAndIncrement());
        uid = wantedUid != 0 ? wantedUid : sNextUid.getAndIncrement();
        state = STATE_JOINED;
        synchronized (sJoined) {
            sJoined.add(this);
        }
    }

    /**
     * The engines already in the channel and the one that came in learn of each other, and of the
     * streams each already publishes, as if started then.
     */
    private void announce() {
        List<ShadowLiteEngine> others = others();
        final LiteSDKEngineSink sink = sink();
        final long myUid = uid;
        final java.util.function.Consumer<LiteSDKEngineSink> mine = published();
        List<java.util.function.Consumer<LiteSDKEngineSink>> theirs = new ArrayList<>();
        for (ShadowLiteEngine other : others) {
            theirs.add(other.published());
        }
        post(() -> {
            for (int i = 0; i < others.size(); i++) {
                ShadowLiteEngine other = others.get(i);
                LiteSDKEngineSink otherSink = other.sink();
                if (otherSink != null) {
                    otherSink.onUserJoin(myUid, String.valueOf(myUid), customInfo);
                    mine.accept(otherSink);
                }
                if (sink != null) {
                    sink.onUserJoin(other.uid, String.valueOf(other.uid), other.customInfo);
                    theirs.get(i).accept(sink);
                }
            }
        });
    }

    /** Takes the engine out of its channel; the others in it get onUserLeave. */
    private boolean exit() {
        if (state == STATE_IDLE) {
            return false;
        }
        List<ShadowLiteEngine> others = others();
        synchronized (sJoined) {
            sJoined.remove(this);
        }
        state = STATE_IDLE;
        final long myUid = uid;
        post(() -> {
            for (ShadowLiteEngine other : others) {
                LiteSDKEngineSink otherSink = other.sink();
                if (otherSink != null) {
                    otherSink.onUserLeave(myUid, 0, null);
                }
            }
        });
        return true;
    }

    static void leaveQuietly(LiteEngine engine) {
        org.robolectric.shadow.api.Shadow.<ShadowLiteEngine>extract(engine).exit();
    }

    @Implementation
    protected int leave() {
        final long cid = channelId;
        if (!exit()) {
            return LiteEngineMedia.INVALID_STATE;
        }
        final LiteSDKEngineSink sink = sink();
        post(() -> {
            if (sink != null) {
                sink.onLeave(0, cid);
                sink.onChannelStateChanged(STATE_IDLE, 0);
            }
        });
        return 0;
    }

    @Implementation
    protected int switchChannel(LiteSDKJoinParameter parameter) {
        if (state != STATE_JOINED || parameter == null || parameter.channelName == null) {
            return LiteEngineMedia.INVALID_STATE;
        }
        long keptUid = uid;
        exit();
        occupy(parameter.channelName, keptUid);
        customInfo = parameter.customInfo;
        announce();
        final LiteSDKEngineSink sink = sink();
        final String name = parameter.channelName;
        final long cid = channelId;
        post(() -> {
            if (sink != null) {
                sink.onSwitchChannel(String.valueOf(cid), 0, name);
            }
        });
        return 0;
    }

    @Implementation
    protected int setUserRole(int userRole) {
        final int oldRole = role;
        role = userRole;
        final LiteSDKEngineSink sink = sink();
        if (state == STATE_JOINED && oldRole != userRole && sink != null) {
            post(() -> sink.onUserRoleChanged(oldRole, userRole));
        }
        return 0;
    }

    /** The server takes the new key while joined; the engine answers with onUpdatePermissionKey. */
    @Implementation
    protected int updatePermissionKey(String key) {
        if (state != STATE_JOINED) {
            return LiteEngineMedia.INVALID_STATE;
        }
        final LiteSDKEngineSink sink = sink();
        post(() -> {
            if (sink != null) {
                sink.onUpdatePermissionKey(0, key, 0);
            }
        });
        return 0;
    }

    /** The value of a setting given through LiteEngineCenter.setParameters, "" when unset. */
    @Implementation
    protected String getParameters(String key, String args) {
        Object value = ShadowLiteEngineCenter.sSettings.opt(key);
        return value == null ? "" : String.valueOf(value);
    }

    @Implementation
    protected int getConnectionState() {
        return state;
    }

    @Implementation
    protected String getChannelName() {
        return state == STATE_JOINED ? channelName : null;
    }

    @Implementation
    protected long getMainChannelUid() {
        return uid;
    }

    @Implementation
    protected boolean isChannelJoinedWithUserId(String name, long userId) {
        return state == STATE_JOINED && name != null && name.equals(channelName) && userId == uid;
    }

    // ---- local audio, local video and camera, remote media, screen sharing ----

    /** Devices of this engine (audio routing, camera, screen, ear-back): see LiteEngineDevices. */
    private final LiteEngineDevices devices = new LiteEngineDevices(this::sink, this::onCapture,
            (type, frame) -> media().sendCaptured(type, frame));
    /** Local audio by audio stream type (0 main, 1 sub): published, muted. */
    private final boolean[] audioOn = new boolean[2];
    private final boolean[] audioMuted = new boolean[2];
    /** Local video by media stream type (2 main, 3 sub): published, muted, previewing. */
    private final boolean[] videoOn = new boolean[6];
    private final boolean[] videoMuted = new boolean[6];
    private boolean cameraPreview;
    /** Encoded size by media stream type, as the others decode it. */
    private final int[] videoWidth = {0, 0, 640, 640, 640, 640};
    private final int[] videoHeight = {0, 0, 360, 360, 360, 360};
    /** The camera's own size, when setCameraCaptureConfig gave one. */
    private int captureWidth;
    private int captureHeight;
    private int videoFps = 15;
    /** Remote video chosen by "uid_type": subscribed or not; unset follows the auto-subscribe setting. */
    private final Map<String, Boolean> videoSubscriptions = new ConcurrentHashMap<>();
    /** Blocked uids by audio stream type. */
    private final Map<Integer, java.util.Set<Long>> audioBlocklists = new ConcurrentHashMap<>();
    private final java.util.Set<Long> audioAllowlist = new java.util.HashSet<>();

    /** Runs an event on the sinks of the other engines in this channel, as the server relays it. */
    private void toOthers(java.util.function.Consumer<LiteSDKEngineSink> event) {
        if (state != STATE_JOINED) {
            return;
        }
        final List<ShadowLiteEngine> others = others();
        post(() -> {
            for (ShadowLiteEngine other : others) {
                LiteSDKEngineSink s = other.sink();
                if (s != null) {
                    event.accept(s);
                }
            }
        });
    }

    /** Another engine of this channel with this uid, or null. */
    private ShadowLiteEngine other(long otherUid) {
        for (ShadowLiteEngine e : others()) {
            if (e.uid == otherUid) {
                return e;
            }
        }
        return null;
    }

    private void onCapture(int streamType, boolean started, int width, int height) {
        // The camera stream is published by enableLocalVideo; the screen one by the capture itself.
        if (streamType == kLiteSDKVideoStreamSub) {
            final long me = uid;
            publish(videoOn, kLiteSDKVideoStreamSub, started, s -> s.onUserVideoStart(me, width, height, false, kLiteSDKVideoStreamSub, false),
                    s -> s.onUserVideoStop(me, kLiteSDKVideoStreamSub));
        }
    }

    /** Publishes or unpublishes a stream; the others hear of it. False when nothing changed. */
    private boolean publish(boolean[] on, int type, boolean enabled,
                            java.util.function.Consumer<LiteSDKEngineSink> start,
                            java.util.function.Consumer<LiteSDKEngineSink> stop) {
        if (on[type] == enabled) {
            return false;
        }
        on[type] = enabled;
        toOthers(enabled ? start : stop);
        return true;
    }

    /** Mutes or unmutes a stream; the others hear of it while it is published. */
    private int mute(boolean[] muted, boolean[] on, int type, boolean mute,
                     java.util.function.Consumer<LiteSDKEngineSink> event) {
        if (muted[type] != mute && on[type]) {
            toOthers(event);
        }
        muted[type] = mute;
        return 0;
    }

    /** Tells a sink of the streams this engine publishes now, with their mute state, as if started now. */
    private java.util.function.Consumer<LiteSDKEngineSink> published() {
        final long me = uid;
        final boolean[] audio = audioOn.clone();
        final boolean[] audioMute = audioMuted.clone();
        final boolean[] video = videoOn.clone();
        final boolean[] videoMute = videoMuted.clone();
        final int[] w = videoWidth.clone();
        final int[] h = videoHeight.clone();
        return s -> {
            for (int type = 0; type < video.length; type++) {
                if (type < audio.length && audio[type]) {
                    s.onUserAudioStart(me, audioMute[type], type);
                }
                if (video[type]) {
                    s.onUserVideoStart(me, w[type], h[type], videoMute[type], type, false);
                }
            }
        };
    }

    @Implementation
    protected int enableLocalAudio(boolean enabled, int type) {
        final long me = uid;
        final boolean muted = audioMuted[type];
        if (publish(audioOn, type, enabled, s -> s.onUserAudioStart(me, muted, type), s -> s.onUserAudioStop(me, type))
                && type == kLiteSDKAudioStreamMain) {
            if (enabled) {
                devices.startAudio();
            } else {
                devices.stopAudio();
            }
        }
        return 0;
    }

    @Implementation
    protected int muteLocalAudio(boolean mute, int type) {
        final long me = uid;
        return mute(audioMuted, audioOn, type, mute, s -> s.onUserAudioMute(me, mute, type));
    }

    @Implementation
    protected int setLoudspeakerMode(boolean enabled) {
        devices.setSpeakerphone(enabled);
        return 0;
    }

    @Implementation
    protected boolean getLoudspeakerMode() {
        return devices.isSpeakerphone();
    }

    @Implementation
    protected int setAudioFocusMode(int focus) {
        devices.setAudioFocusMode(focus);
        return 0;
    }

    @Implementation
    protected int enableEarback(boolean on, int volume) {
        return devices.enableEarBack(on, volume);
    }

    @Implementation
    protected int setEarbackVolume(int volume) {
        return devices.setEarBackVolume(volume);
    }

    /** Subscribing to a user who publishes that audio gives the first audio data and frame. */
    @Implementation
    protected int subscribeRemoteAudio(boolean subscribe, long remoteUid, int type) {
        ShadowLiteEngine remote = other(remoteUid);
        if (subscribe && remote != null && type >= kLiteSDKAudioStreamMain && type <= kLiteSDKAudioStreamSub && remote.audioOn[type]
                && !audioBlocked(remoteUid, type)) {
            final LiteSDKEngineSink s = sink();
            post(() -> {
                if (s != null) {
                    s.onUserFirstAudioDataReceived(remoteUid, type);
                    s.onUserFirstAudioFrameDecoded(remoteUid, type);
                }
            });
        }
        return 0;
    }

    @Implementation
    protected int subscribeAllRemoteAudio(boolean subscribe) {
        for (ShadowLiteEngine remote : others()) {
            subscribeRemoteAudio(subscribe, remote.uid, kLiteSDKAudioStreamMain);
        }
        return 0;
    }

    private boolean audioBlocked(long remoteUid, int type) {
        return audioBlocklists.getOrDefault(type, java.util.Collections.emptySet()).contains(remoteUid)
                || (!audioAllowlist.isEmpty() && !audioAllowlist.contains(remoteUid));
    }

    @Implementation
    protected int setSubscribeAudioBlocklist(long[] uids, int type) {
        java.util.Set<Long> list = new java.util.HashSet<>();
        for (long u : uids == null ? new long[0] : uids) {
            list.add(u);
        }
        audioBlocklists.put(type, list);
        return 0;
    }

    @Implementation
    protected int setSubscribeAudioAllowlist(long[] uids) {
        audioAllowlist.clear();
        for (long u : uids == null ? new long[0] : uids) {
            audioAllowlist.add(u);
        }
        return 0;
    }

    /** Subscribing to a user who publishes that video gives the first video data and frame. */
    @Implementation
    protected int subscribeRemoteVideo(boolean subscribe, int layer, int type, long remoteUid) {
        videoSubscriptions.put(remoteUid + "_" + type, subscribe);
        ShadowLiteEngine remote = other(remoteUid);
        if (subscribe && remote != null && type >= kLiteSDKVideoStreamMain && type <= kLiteSDKVideoStreamFourth && remote.videoOn[type]) {
            final LiteSDKEngineSink s = sink();
            final int w = remote.videoWidth[type];
            final int h = remote.videoHeight[type];
            post(() -> {
                if (s != null) {
                    s.onUserFirstVideoDataReceived(remoteUid, type);
                    s.onUserFirstVideoFrameDecoded(remoteUid, type, w, h);
                }
            });
        }
        return 0;
    }

    /** Whether this engine takes that user's video of that type, so that it reaches the canvas and the frame observer. */
    boolean subscribesVideo(long remoteUid, int type) {
        Boolean chosen = videoSubscriptions.get(remoteUid + "_" + type);
        return chosen != null ? chosen : ShadowLiteEngineCenter.sSettings.optBoolean(LiteSDKEngineSetting.kLiteSDKSettingAutoSubscribeVideo, false);
    }

    @Implementation
    protected int setVideoEncoderConfig(com.netease.yunxin.lite.model.LiteSDKVideoEncodeConfig config, int type) {
        if (type >= kLiteSDKVideoStreamMain && type <= kLiteSDKVideoStreamFourth && config.width > 0 && config.height > 0) {
            videoWidth[type] = config.width;
            videoHeight[type] = config.height;
        }
        if (type == kLiteSDKVideoStreamMain && config.frameRate > 0) {
            videoFps = config.frameRate;
        }
        return 0;
    }

    @Implementation
    protected int setCameraCaptureConfig(com.netease.yunxin.lite.model.LiteSDKCameraCaptureConfiguration config, int type) {
        if (type == kLiteSDKVideoStreamMain && config.captureWidth > 0 && config.captureHeight > 0) {
            captureWidth = config.captureWidth;
            captureHeight = config.captureHeight;
        }
        return 0;
    }

    /** The camera's size: the capture size when set, else the main stream's encoded size. */
    private int[] cameraSize() {
        return captureWidth > 0 && captureHeight > 0 ? new int[]{captureWidth, captureHeight}
                : new int[]{videoWidth[kLiteSDKVideoStreamMain], videoHeight[kLiteSDKVideoStreamMain]};
    }

    /** Opens the camera unless the main stream is fed by an external source. */
    private void startCamera() {
        if (!media.hasExternalVideoSource(kLiteSDKVideoStreamMain)) {
            int[] size = cameraSize();
            devices.startCamera(size[0], size[1], videoFps);
        }
    }

    @Implementation
    protected int startPreview(int type) {
        if (type != kLiteSDKVideoStreamMain) {
            return LiteEngineMedia.INVALID_PARAM;
        }
        cameraPreview = true;
        startCamera();
        return 0;
    }

    @Implementation
    protected int stopPreview(int type) {
        if (type != kLiteSDKVideoStreamMain) {
            return LiteEngineMedia.INVALID_PARAM;
        }
        cameraPreview = false;
        if (!videoOn[kLiteSDKVideoStreamMain]) {
            devices.stopCamera();
        }
        return 0;
    }

    @Implementation
    protected int enableLocalVideo(boolean enabled, int type) {
        final long me = uid;
        final boolean muted = videoMuted[type];
        final int w = videoWidth[type];
        final int h = videoHeight[type];
        if (publish(videoOn, type, enabled, s -> s.onUserVideoStart(me, w, h, muted, type, false),
                s -> s.onUserVideoStop(me, type)) && type == kLiteSDKVideoStreamMain) {
            if (enabled) {
                startCamera();
            } else if (!cameraPreview) {
                devices.stopCamera();
            }
        }
        return 0;
    }

    @Implementation
    protected int muteLocalVideo(boolean mute, int type) {
        final long me = uid;
        return mute(videoMuted, videoOn, type, mute, s -> s.onUserVideoMute(me, mute, type));
    }

    @Implementation
    protected int switchCamera() {
        return switchCameraWithPosition(1 - devices.cameraFacing());
    }

    /** Positions are the camera facings: 0 back, 1 front. */
    @Implementation
    protected int switchCameraWithPosition(int position) {
        if (position != 0 && position != 1) {
            return LiteEngineMedia.INVALID_PARAM;
        }
        devices.setCameraFacing(position, cameraSize()[0], cameraSize()[1], videoFps);
        return 0;
    }

    @Implementation
    protected int getCurrentCamera() {
        return devices.cameraFacing();
    }

    @Implementation
    protected boolean isCameraZoomSupported() {
        return devices.camera() != null && devices.camera().isCameraZoomSupported();
    }

    @Implementation
    protected boolean isCameraTorchSupported() {
        return devices.camera() != null && devices.camera().isCameraTorchSupported();
    }

    @Implementation
    protected boolean isCameraFocusSupported() {
        return devices.camera() != null && devices.camera().isCameraFocusSupported();
    }

    @Implementation
    protected boolean isCameraExposurePositionSupported() {
        return devices.camera() != null && devices.camera().isCameraExposurePositionSupported();
    }

    @Implementation
    protected float getCameraMaxZoom() {
        return devices.camera() != null ? devices.camera().getMaxZoom() : 0;
    }

    @Implementation
    protected float getCameraCurrentZoom() {
        return devices.camera() != null ? devices.camera().getCurrentZoom() : 0;
    }

    @Implementation
    protected int setCameraZoomFactor(float factor) {
        if (devices.camera() == null) {
            return LiteEngineMedia.INVALID_STATE;
        }
        devices.camera().setZoom((int) factor);
        return 0;
    }

    /** The capturer answers with a CameraSession.FlashStats value; 0 is success. */
    @Implementation
    protected int setCameraTorchOn(boolean enable) {
        if (devices.camera() == null) {
            return LiteEngineMedia.INVALID_STATE;
        }
        return devices.camera().setFlash(enable) == 0 ? 0 : 30001;
    }

    @Implementation
    protected int setCameraFocusPosition(float x, float y) {
        if (devices.camera() == null) {
            return LiteEngineMedia.INVALID_STATE;
        }
        devices.camera().setFocusAreas(x, y);
        return 0;
    }

    @Implementation
    protected int setCameraExposurePosition(float x, float y) {
        if (devices.camera() == null) {
            return LiteEngineMedia.INVALID_STATE;
        }
        devices.camera().setMeteringAreas(x, y);
        return 0;
    }

    @Implementation
    protected int startScreenCapture(com.netease.yunxin.lite.model.LiteSDKVideoEncodeConfig config) {
        int w = config.width > 0 ? config.width : videoWidth[kLiteSDKVideoStreamSub];
        int h = config.height > 0 ? config.height : videoHeight[kLiteSDKVideoStreamSub];
        videoWidth[kLiteSDKVideoStreamSub] = w;
        videoHeight[kLiteSDKVideoStreamSub] = h;
        devices.startScreen((android.content.Intent) config.intent,
                (android.media.projection.MediaProjection.Callback) config.callback, w, h, config.frameRate > 0 ? config.frameRate : videoFps);
        return 0;
    }

    @Implementation
    protected int stopScreenCapture() {
        devices.stopScreen();
        return 0;
    }

    // ---- external sources and renderers, observers, snapshots ----
    // The media of this engine (canvases, frames pushed, observers) lives in LiteEngineMedia.

    private final LiteEngineMedia media = new LiteEngineMedia(this);

    LiteEngineMedia media() {
        return media;
    }

    /** The other engines in this engine's channel; none while it is not in one. */
    List<ShadowLiteEngine> mediaPeers() {
        return state == STATE_JOINED ? others() : new ArrayList<>();
    }

    long mediaUid() {
        return uid;
    }

    long mediaChannelId() {
        return channelId;
    }

    boolean mediaJoined() {
        return state == STATE_JOINED;
    }

    /** False once LiteEngineCenter destroyed the engine. */
    boolean mediaAlive() {
        return sink() != null;
    }

    LiteSDKEngineSink mediaSink() {
        return sink();
    }

    /** Local views and external renderers get the frames this engine sends. */
    @Implementation
    protected int setupLocalCanvas(int encodeType, com.netease.yunxin.lite.model.LiteSDKVideoCanvas canvas) {
        return media.setupLocalCanvas(encodeType, canvas);
    }

    /** Remote views and external renderers of uid get the frames that user sends. */
    @Implementation
    protected int setupRemoteCanvas(long uid, int decodeType, com.netease.yunxin.lite.model.LiteSDKVideoCanvas canvas) {
        return media.setupRemoteCanvas(uid, decodeType, canvas);
    }

    /** The camera closes while an external source feeds the main stream and opens again after it, if still wanted. */
    @Implementation
    protected int setExternalVideoSource(boolean enabled, int encodeType) {
        int result = media.setExternalVideoSource(enabled, encodeType);
        if (encodeType == kLiteSDKVideoStreamMain && enabled) {
            devices.stopCamera();
        } else if (encodeType == kLiteSDKVideoStreamMain && (videoOn[kLiteSDKVideoStreamMain] || cameraPreview)) {
            startCamera();
        }
        return result;
    }

    @Implementation
    protected int pushExternalVideoFrame(int streamType, byte[] i420, int width, int height, int rotation,
                                         long timestampMs, int colorRange, int colorMatrix) {
        return media.pushExternalVideoFrame(streamType, i420, width, height, rotation, timestampMs);
    }

    @Implementation
    protected int pushExternalVideoEncodedFrame(int streamType, int codecType, int frameType, int[] nalLengths,
                                                byte[] nalData, long timestampUs, int width, int height) {
        return media.pushExternalVideoEncodedFrame(streamType, codecType, frameType, nalLengths, nalData,
                timestampUs, width, height);
    }

    @Implementation
    protected int pushExternalAudioEncodedFrame(int audioType, byte[] data, long timestampUs, int sampleRate,
                                                int channels, int samplesPerChannel, int encodedLength,
                                                int encodedTimestamp, int payloadType, int rmsLevel) {
        return media.pushExternalAudioEncodedFrame(audioType, data, timestampUs, sampleRate, channels,
                samplesPerChannel, encodedLength, payloadType);
    }

    @Implementation
    protected int setExternalAudioSource(boolean enabled, int sampleRate, int channels, int audioType) {
        return media.setExternalAudioSource(enabled, sampleRate, channels, audioType);
    }

    @Implementation
    protected int pushExternalAudioFrame(byte[] data, int samplesPerChannel, int sampleRate, int channels,
                                         long timestamp, int audioType) {
        return media.pushExternalAudioFrame(data, samplesPerChannel, sampleRate, channels, timestamp, audioType);
    }

    @Implementation
    protected int setExternalAudioRender(boolean enabled, int sampleRate, int channels) {
        return media.setExternalAudioRender(enabled, sampleRate, channels);
    }

    @Implementation
    protected int pullExternalAudioFrame(java.nio.ByteBuffer data, int length) {
        return media.pullExternalAudioFrame(data, length);
    }

    @Implementation
    protected int startBlendExternalVideo(int encodeType, com.netease.yunxin.lite.model.LiteSDKVideoExternalBlendConfig config) {
        return media.startBlendExternalVideo(encodeType, config);
    }

    @Implementation
    protected int stopBlendExternalVideo(int encodeType) {
        return media.stopBlendExternalVideo(encodeType);
    }

    @Implementation
    protected int pushBlendExternalVideoFrame(int encodeType, com.netease.yunxin.lite.model.LiteSDKVideoFrame frame) {
        return media.pushBlendExternalVideoFrame(encodeType, frame);
    }

    @Implementation
    protected int setAudioFrameObserver(com.netease.yunxin.lite.model.LiteSDKAudioFrameObserver observer) {
        media.setAudioFrameObserver(observer);
        return 0;
    }

    @Implementation
    protected int setRecordingAudioFrameParameters(com.netease.yunxin.lite.model.LiteSDKAudioFrameRequestFormat format) {
        return media.setAudioFrameFormat("record", format);
    }

    @Implementation
    protected int setPlaybackAudioFrameParameters(com.netease.yunxin.lite.model.LiteSDKAudioFrameRequestFormat format) {
        return media.setAudioFrameFormat("playback", format);
    }

    @Implementation
    protected int setPlaybackBeforeMixingAudioFrameParameters(com.netease.yunxin.lite.model.LiteSDKAudioFrameRequestFormat format) {
        return media.setAudioFrameFormat("beforeMixing", format);
    }

    @Implementation
    protected int setMixedAudioFrameParameters(com.netease.yunxin.lite.model.LiteSDKAudioFrameRequestFormat format) {
        return media.setAudioFrameFormat("mixed", format);
    }

    @Implementation
    protected int setRemoteVideoFrameObserver(com.netease.yunxin.lite.model.LiteSDKFrameObserver observer) {
        media.setRemoteVideoFrameObserver(observer);
        return 0;
    }

    @Implementation
    protected int setPreDecodeObserver(com.netease.yunxin.lite.model.LiteSDKPreDecodeObserver observer) {
        media.setPreDecodeObserver(observer);
        return 0;
    }

    @Implementation
    protected int setVideoEncoderQosObserver(com.netease.yunxin.lite.model.LiteSDKVideoEncoderQosObserver observer) {
        media.setVideoEncoderQosObserver(observer);
        return 0;
    }

    @Implementation
    protected int setMediaStatsObserver(com.netease.yunxin.lite.model.LiteSDKMediaStatsObserver observer) {
        return media.setMediaStatsObserver(observer);
    }

    @Implementation
    protected int enableAudioVolumeIndication(boolean enabled, long interval, boolean vad) {
        return media.enableAudioVolumeIndication(enabled, interval, vad);
    }

    @Implementation
    protected int takeLocalSnapshot(int encodeType, com.netease.yunxin.lite.model.LiteSDKTakeSnapshotCallback callback) {
        return media.takeLocalSnapshot(encodeType, callback);
    }

    @Implementation
    protected int takeRemoteSnapshot(long uid, int decodeType, com.netease.yunxin.lite.model.LiteSDKTakeSnapshotCallback callback) {
        return media.takeRemoteSnapshot(uid, decodeType, callback);
    }

    // ---- audio mixing and effects, voice processing, live streaming and CDN, media relay ----
    // Mixing, effects, recording and dumps live in LiteEngineAudioFiles; live tasks, CDN streams and
    // relays are kept per engine.

    /** onLiveStreamState codes and onPlayStreamingStateChange states. */
    static final int LIVE_PUSHING = 1;
    static final int LIVE_STOPPED = 2;
    static final int PLAY_STOPPED = 0;
    static final int PLAY_PLAYING = 1;
    static final int PLAY_PAUSED = 2;
    /** Relay states and events as NERtcCallbackEx.onMediaRelayStatesChange/onMediaRelayReceiveEvent get them. */
    static final int RELAY_IDLE = 0;
    static final int RELAY_CONNECTING = 1;
    static final int RELAY_RUNNING = 2;
    static final int RELAY_EVENT_DISCONNECT = 0;
    static final int RELAY_EVENT_CONNECTING = 1;
    static final int RELAY_EVENT_CONNECTED = 2;

    private final LiteEngineAudioFiles audioFiles = new LiteEngineAudioFiles(this::sink);
    private final Map<String, String> liveTasks = new java.util.HashMap<>();
    private final Map<String, Long> relayDests = new java.util.LinkedHashMap<>();
    private boolean relayPaused;

    LiteEngineAudioFiles audioFiles() {
        return audioFiles;
    }

    @Implementation
    protected int startAudioMixing(com.netease.yunxin.lite.model.LiteSDKCreateAudioMixingOption option) {
        return audioFiles.startAudioMixing(option);
    }

    @Implementation
    protected int stopAudioMixing() {
        return audioFiles.stopAudioMixing();
    }

    @Implementation
    protected int pauseAudioMixing() {
        return audioFiles.pauseAudioMixing();
    }

    @Implementation
    protected int resumeAudioMixing() {
        return audioFiles.resumeAudioMixing();
    }

    @Implementation
    protected int setAudioMixingSendVolume(int volume) {
        return audioFiles.setAudioMixingSendVolume(volume);
    }

    @Implementation
    protected int getAudioMixingSendVolume() {
        return audioFiles.getAudioMixingSendVolume();
    }

    @Implementation
    protected int setAudioMixingPlaybackVolume(int volume) {
        return audioFiles.setAudioMixingPlaybackVolume(volume);
    }

    @Implementation
    protected int getAudioMixingPlaybackVolume() {
        return audioFiles.getAudioMixingPlaybackVolume();
    }

    @Implementation
    protected int getAudioMixingDuration() {
        return audioFiles.getAudioMixingDuration();
    }

    @Implementation
    protected int getAudioMixingCurrentPosition() {
        return audioFiles.getAudioMixingCurrentPosition();
    }

    @Implementation
    protected int setAudioMixingPosition(long pos) {
        return audioFiles.setAudioMixingPosition(pos);
    }

    @Implementation
    protected int playEffect(int soundId, com.netease.yunxin.lite.model.LiteSDKCreateAudioEffectOption options) {
        return audioFiles.playEffect(soundId, options);
    }

    @Implementation
    protected int stopEffect(int soundId) {
        return audioFiles.stopEffect(soundId);
    }

    @Implementation
    protected int stopAllEffects() {
        return audioFiles.stopAllEffects();
    }

    @Implementation
    protected int pauseEffect(int soundId) {
        return audioFiles.pauseEffect(soundId);
    }

    @Implementation
    protected int resumeEffect(int soundId) {
        return audioFiles.resumeEffect(soundId);
    }

    @Implementation
    protected int pauseAllEffects() {
        return audioFiles.pauseAllEffects();
    }

    @Implementation
    protected int resumeAllEffects() {
        return audioFiles.resumeAllEffects();
    }

    @Implementation
    protected int setEffectSendVolume(int soundId, int volume) {
        return audioFiles.setEffectSendVolume(soundId, volume);
    }

    @Implementation
    protected int getEffectSendVolume(int soundId) {
        return audioFiles.getEffectSendVolume(soundId);
    }

    @Implementation
    protected int setEffectPlaybackVolume(int soundId, int volume) {
        return audioFiles.setEffectPlaybackVolume(soundId, volume);
    }

    @Implementation
    protected int getEffectPlaybackVolume(int soundId) {
        return audioFiles.getEffectPlaybackVolume(soundId);
    }

    @Implementation
    protected int setEffectPosition(int soundId, long pos) {
        return audioFiles.setEffectPosition(soundId, pos);
    }

    @Implementation
    protected long getEffectCurrentPosition(int soundId) {
        return audioFiles.getEffectCurrentPosition(soundId);
    }

    @Implementation
    protected long getEffectDuration(int soundId) {
        return audioFiles.getEffectDuration(soundId);
    }

    @Implementation
    protected int startAudioRecording(String filePath, int sampleRate, int quality) {
        return audioFiles.startAudioRecording(filePath);
    }

    @Implementation
    protected int startAudioRecordingWithConfig(String filePath, int sampleRate, int quality, int position,
                                                int cycleTime) {
        return audioFiles.startAudioRecording(filePath);
    }

    @Implementation
    protected int stopAudioRecording() {
        return audioFiles.stopAudioRecording();
    }

    @Implementation
    protected int startAudioDump() {
        return audioFiles.startAudioDump(0);
    }

    @Implementation
    protected int startAudioDumpWithType(int dumpMode) {
        return audioFiles.startAudioDump(dumpMode);
    }

    @Implementation
    protected int stopAudioDump() {
        return audioFiles.stopAudioDump();
    }

    // Live stream tasks of the channel: the server answers each request through its callback.

    /** A null task is what LiteHelper gives for a task it can't convert. */
    @Implementation
    protected int addLiveStreamTask(com.netease.yunxin.lite.model.live.LiteSDKLiveStreamTaskInfo info,
                                    com.netease.yunxin.lite.model.live.LiteSDKLiveStreamTaskCallback callback) {
        if (info == null) {
            return LiteEngineMedia.INVALID_PARAM;
        }
        final String taskId = info.taskId;
        final String url = info.url;
        liveTasks.put(taskId, url);
        final LiteSDKEngineSink sink = sink();
        post(() -> {
            callback.onAddLiveStreamTask(taskId, 0);
            sink.onLiveStreamState(taskId, url, LIVE_PUSHING);
        });
        return 0;
    }

    @Implementation
    protected int updateLiveStreamTask(com.netease.yunxin.lite.model.live.LiteSDKLiveStreamTaskInfo info,
                                       com.netease.yunxin.lite.model.live.LiteSDKLiveStreamTaskCallback callback) {
        if (info == null) {
            return LiteEngineMedia.INVALID_PARAM;
        }
        final String taskId = info.taskId;
        liveTasks.put(taskId, info.url);
        post(() -> callback.onUpdateLiveStreamTask(taskId, 0));
        return 0;
    }

    @Implementation
    protected int removeLiveStreamTask(String taskId,
                                       com.netease.yunxin.lite.model.live.LiteSDKLiveStreamTaskCallback callback) {
        final String url = liveTasks.remove(taskId);
        final LiteSDKEngineSink sink = sink();
        post(() -> {
            callback.onDeleteLiveStreamTask(taskId, 0);
            sink.onLiveStreamState(taskId, url, LIVE_STOPPED);
        });
        return 0;
    }

    // Pushing one channel straight to a CDN address, and playing CDN streams.

    @Implementation
    protected int startPushStreaming(String url, LiteSDKJoinParameter room) {
        final long cid = sChannelIds.computeIfAbsent(room.channelName, n -> sNextChannelId.getAndIncrement());
        final LiteSDKEngineSink sink = sink();
        post(() -> sink.onStartPushStreaming(0, cid));
        return 0;
    }

    @Implementation
    protected int stopPushStreaming() {
        final LiteSDKEngineSink sink = sink();
        post(() -> sink.onStopPushStreaming(0));
        return 0;
    }

    @Implementation
    protected int startPlayStreaming(String url, com.netease.yunxin.lite.model.LiteSDKPlayStreamingConfig config) {
        return playState(url, config.pausePullStream ? PLAY_PAUSED : PLAY_PLAYING);
    }

    @Implementation
    protected int stopPlayStreaming(String url) {
        return playState(url, PLAY_STOPPED);
    }

    @Implementation
    protected int pausePlayStreaming(String url) {
        return playState(url, PLAY_PAUSED);
    }

    @Implementation
    protected int resumePlayStreaming(String url) {
        return playState(url, PLAY_PLAYING);
    }

    private int playState(String url, int newState) {
        final LiteSDKEngineSink sink = sink();
        post(() -> sink.onPlayStreamingStateChange(url, newState, 0));
        return 0;
    }

    // Media relay from this engine's channel to others.

    @Implementation
    protected int startMediaRelayInfos(com.netease.yunxin.lite.model.LiteSDKMediaRelayItem[] items) {
        return relayTo(items);
    }

    @Implementation
    protected int updateMediaRelayInfos(com.netease.yunxin.lite.model.LiteSDKMediaRelayItem[] items) {
        return relayTo(items);
    }

    /** Disconnects the destinations no longer listed and connects the new ones. */
    private int relayTo(com.netease.yunxin.lite.model.LiteSDKMediaRelayItem[] items) {
        Map<String, Long> next = new java.util.LinkedHashMap<>();
        for (com.netease.yunxin.lite.model.LiteSDKMediaRelayItem item : items) {
            next.put(item.channelName, item.userId);
        }
        final LiteSDKEngineSink sink = sink();
        final Map<String, Long> old = new java.util.LinkedHashMap<>(relayDests);
        relayDests.clear();
        relayDests.putAll(next);
        post(() -> {
            for (Map.Entry<String, Long> dest : old.entrySet()) {
                if (!next.containsKey(dest.getKey())) {
                    relayEvent(sink, RELAY_IDLE, RELAY_EVENT_DISCONNECT, dest.getKey(), dest.getValue());
                }
            }
            for (Map.Entry<String, Long> dest : next.entrySet()) {
                if (!old.containsKey(dest.getKey())) {
                    relayEvent(sink, RELAY_CONNECTING, RELAY_EVENT_CONNECTING, dest.getKey(), dest.getValue());
                    relayEvent(sink, RELAY_RUNNING, RELAY_EVENT_CONNECTED, dest.getKey(), dest.getValue());
                }
            }
        });
        return 0;
    }

    private static void relayEvent(LiteSDKEngineSink sink, int relayState, int event, String name, long destUid) {
        sink.OnMediaRelayStateDidChange(relayState, name, destUid);
        sink.OnMediaRelayDidReceiveEvent(event, 0, name, destUid);
    }

    @Implementation
    protected int stopMediaRelayInfos() {
        return relayTo(new com.netease.yunxin.lite.model.LiteSDKMediaRelayItem[0]);
    }

    @Implementation
    protected int pauseMediaRelayInfos() {
        return pauseRelay(true);
    }

    @Implementation
    protected int resumeMediaRelayInfos() {
        return pauseRelay(false);
    }

    /**
     * No relay state means paused: while paused nothing is relayed, so each destination goes idle
     * (disconnected), and on resume it connects and runs again.
     */
    private int pauseRelay(boolean pause) {
        if (relayPaused == pause) {
            return 0;
        }
        relayPaused = pause;
        final LiteSDKEngineSink sink = sink();
        final Map<String, Long> dests = new java.util.LinkedHashMap<>(relayDests);
        post(() -> {
            for (Map.Entry<String, Long> dest : dests.entrySet()) {
                if (pause) {
                    relayEvent(sink, RELAY_IDLE, RELAY_EVENT_DISCONNECT, dest.getKey(), dest.getValue());
                } else {
                    relayEvent(sink, RELAY_CONNECTING, RELAY_EVENT_CONNECTING, dest.getKey(), dest.getValue());
                    relayEvent(sink, RELAY_RUNNING, RELAY_EVENT_CONNECTED, dest.getKey(), dest.getValue());
                }
            }
        });
        return 0;
    }

    // ---- video effects, messages and AI, network, diagnostics ----
    // Data channel: whether this user sends data, and the senders it subscribed to (or not).
    private boolean dataEnabled;
    private final Map<Long, Boolean> dataSubscriptions = new ConcurrentHashMap<>();
    private com.netease.yunxin.lite.model.LiteSDKMediaCryptoConfig crypto;

    /** ASR caption states of onAsrCaptionStateChanged. */
    static final int ASR_STARTED = 1;
    static final int ASR_STOPPED = 2;
    static final int ERR_USER_NOT_FOUND = 30105;

    /** Engines started in this process; the first starts the device-state monitor and the crash catcher. */
    private static int sRunning;
    private static Object sDeviceStateObserver;

    private static Class<?> liteUtil(String name) {
        return org.robolectric.util.ReflectionHelpers.loadClass(ShadowLiteEngine.class.getClassLoader(),
                "com.netease.yunxin.lite.util." + name);
    }

    @Implementation
    protected int initialize(com.netease.yunxin.lite.model.LiteSDKEngineParameter parameter) {
        synchronized (sJoined) {
            if (sRunning++ == 0) {
                Class<?> observerType = liteUtil("DeviceStateObserver");
                sDeviceStateObserver = org.robolectric.util.ReflectionHelpers.callStaticMethod(observerType, "create",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(long.class, (long) realEngine.hashCode()));
                org.robolectric.util.ReflectionHelpers.callStaticMethod(liteUtil("DeviceStateMonitor"), "startMonitor",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(observerType, sDeviceStateObserver));
                org.robolectric.util.ReflectionHelpers.callStaticMethod(LiteCrashCatcher.class, "setUp",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(long.class, (long) realEngine.hashCode()),
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, logDir()));
                watchNetwork(true);
                startReports();
            }
        }
        return 0;
    }

    @Implementation
    protected int unInitialize() {
        devices.release();
        media.setVideoDump(0);
        audioFiles.stopAudioDump();
        synchronized (sJoined) {
            if (sRunning > 0 && --sRunning == 0) {
                org.robolectric.util.ReflectionHelpers.callStaticMethod(liteUtil("DeviceStateMonitor"), "stopMonitor",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(liteUtil("DeviceStateObserver"), sDeviceStateObserver));
                org.robolectric.util.ReflectionHelpers.callStaticMethod(LiteCrashCatcher.class, "release");
                sDeviceStateObserver = null;
                watchNetwork(false);
                sReport.release();
                sReport = null;
            }
        }
        return 0;
    }

    /** The background is set as asked (reason 0). */
    @Implementation
    protected int enableVirtualBackground(boolean enabled, com.netease.yunxin.lite.model.LiteSDKVirtualBackgroundSource source) {
        final LiteSDKEngineSink sink = sink();
        post(() -> sink.onVirtualBackgroundSourceEnabled(enabled, 0));
        return 0;
    }

    /** The safe-mode overload is answered as the other one. */
    @Implementation
    protected int enableVirtualBackgroundForce(boolean enabled,
            com.netease.yunxin.lite.model.LiteSDKVirtualBackgroundSource source, boolean optimizeEdge) {
        return enableVirtualBackground(enabled, source);
    }

    /** A null config removes the watermark; any other is drawn (state 0). */
    @Implementation
    protected int setLocalVideoWatermarkConfigs(int encodeType,
            com.netease.yunxin.lite.video.encode.watermark.LiteSDKVideoWatermarkConfig config) {
        if (config != null) {
            final LiteSDKEngineSink sink = sink();
            post(() -> sink.onLocalVideoEncoderWatermarkState(encodeType, 0));
        }
        return 0;
    }

    private ShadowLiteEngine otherWithUid(long userId) {
        for (ShadowLiteEngine other : others()) {
            if (other.uid == userId) {
                return other;
            }
        }
        return null;
    }

    /**
     * SEI rides in the video packets: with custom encryption each side's packet observer sees the
     * packet, and a receiver whose encryption does not match the sender's cannot read it.
     */
    @Implementation
    protected int sendSEIMessage(String message, int engineType) {
        if (state != STATE_JOINED) {
            return LiteEngineMedia.INVALID_STATE;
        }
        byte[] sent = throughObserver(crypto, message.getBytes(java.nio.charset.StandardCharsets.UTF_8), true);
        if (sent == null) {
            return 0;
        }
        final long myUid = uid;
        for (ShadowLiteEngine other : others()) {
            if (!sameCrypto(crypto, other.crypto)) {
                continue;
            }
            final com.netease.yunxin.lite.model.LiteSDKMediaCryptoConfig theirs = other.crypto;
            final LiteSDKEngineSink otherSink = other.sink();
            post(() -> {
                byte[] got = throughObserver(theirs, sent, false);
                if (got != null && otherSink != null) {
                    otherSink.onReceiveSEIMessage(myUid, new String(got, java.nio.charset.StandardCharsets.UTF_8));
                }
            });
        }
        return 0;
    }

    private static boolean sameCrypto(com.netease.yunxin.lite.model.LiteSDKMediaCryptoConfig a,
                                      com.netease.yunxin.lite.model.LiteSDKMediaCryptoConfig b) {
        boolean onA = a != null && a.enable;
        boolean onB = b != null && b.enable;
        return onA == onB && (!onA || (a.mode == b.mode && java.util.Objects.equals(a.key, b.key)));
    }

    /** Hands a video packet to the custom-encryption observer; null when it drops the packet. */
    private static byte[] throughObserver(com.netease.yunxin.lite.model.LiteSDKMediaCryptoConfig config, byte[] data,
                                          boolean send) {
        if (config == null || !config.enable || config.mode != 1 || config.packetObserver == null) {
            return data;
        }
        com.netease.yunxin.lite.model.LiteSDKMediaPacket packet = org.robolectric.util.ReflectionHelpers.callConstructor(
                com.netease.yunxin.lite.model.LiteSDKMediaPacket.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.nio.ByteBuffer.class, java.nio.ByteBuffer.wrap(data.clone())),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, data.length));
        boolean keep;
        try {
            keep = send ? config.packetObserver.OnSendVideoPacket(packet) : config.packetObserver.OnReceiveVideoPacket(packet);
        } catch (RuntimeException e) {
            // A Java exception thrown into the engine goes to the crash catcher; the packet is lost.
            java.io.StringWriter trace = new java.io.StringWriter();
            e.printStackTrace(new java.io.PrintWriter(trace));
            org.robolectric.util.ReflectionHelpers.callStaticMethod(LiteCrashCatcher.class, "processJNIException",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, trace.toString()));
            return null;
        }
        if (!keep) {
            return null;
        }
        java.nio.ByteBuffer buffer = packet.getData().duplicate();
        buffer.rewind();
        byte[] out = new byte[packet.getSize()];
        buffer.get(out);
        return out;
    }

    /** Custom encryption is set up before joining, as the media session is keyed on join. */
    @Implementation
    protected int enableMediaCrypto(com.netease.yunxin.lite.model.LiteSDKMediaCryptoConfig cryptoConfig) {
        crypto = cryptoConfig;
        return 0;
    }

    private boolean subscribesDataOf(long sender) {
        Boolean chosen = dataSubscriptions.get(sender);
        return chosen != null ? chosen : ShadowLiteEngineCenter.sSettings.optBoolean(LiteSDKEngineSetting.kLiteSDKSettingAutoSubscribeData, false);
    }

    @Implementation
    protected int enableLocalData(boolean enabled) {
        boolean was = dataEnabled;
        dataEnabled = enabled;
        if (state == STATE_JOINED && was != enabled) {
            final long myUid = uid;
            for (ShadowLiteEngine other : others()) {
                if (other.subscribesDataOf(myUid)) {
                    postDataState(other.sink(), myUid, enabled);
                }
            }
        }
        return 0;
    }

    @Implementation
    protected int subscribeRemoteData(boolean enabled, long userId) {
        ShadowLiteEngine sender = otherWithUid(userId);
        if (sender == null) {
            return ERR_USER_NOT_FOUND;
        }
        boolean was = subscribesDataOf(userId);
        dataSubscriptions.put(userId, enabled);
        if (sender.dataEnabled && was != enabled) {
            postDataState(sink(), userId, enabled);
        }
        return 0;
    }

    /** Tells a receiver that the data of sender started or stopped reaching it. */
    private static void postDataState(LiteSDKEngineSink receiver, long sender, boolean started) {
        if (receiver == null) {
            return;
        }
        post(() -> {
            if (started) {
                receiver.onUserDataStart(sender);
            } else {
                receiver.onUserDataStop(sender);
            }
        });
    }

    /** The second argument is the byte count the caller passes. */
    @Implementation
    protected int sendData(byte[] data, long length) {
        if (state != STATE_JOINED || !dataEnabled) {
            return LiteEngineMedia.INVALID_STATE;
        }
        final byte[] copy = java.util.Arrays.copyOf(data, (int) length);
        final long myUid = uid;
        final LiteSDKEngineSink sink = sink();
        for (ShadowLiteEngine other : others()) {
            if (other.subscribesDataOf(myUid)) {
                // The bytes wait in the send buffer for this receiver until they are delivered.
                final long to = other.uid;
                final LiteSDKEngineSink otherSink = other.sink();
                post(() -> {
                    if (sink != null) {
                        sink.onUserDataBufferedAmountChanged(copy.length, to);
                    }
                    if (otherSink != null) {
                        otherSink.onUserDataReceiveMessage(myUid, java.nio.ByteBuffer.wrap(copy), copy.length);
                    }
                    if (sink != null) {
                        sink.onUserDataBufferedAmountChanged(0, to);
                    }
                });
            }
        }
        return 0;
    }

    @Implementation
    protected int startASRCaption(com.netease.yunxin.lite.model.LiteSDKASRCaptionConfig config) {
        return asrState(ASR_STARTED);
    }

    @Implementation
    protected int stopASRCaption() {
        return asrState(ASR_STOPPED);
    }

    private int asrState(int asrState) {
        final LiteSDKEngineSink sink = sink();
        post(() -> sink.onAsrCaptionStateChanged(asrState, 0, ""));
        return 0;
    }

    /** The request goes to the AI user given by remoteUid; the result names the task. */
    @Implementation
    protected int requestLLM(long remoteUid, com.netease.yunxin.lite.model.LiteSDKRequestLLMParams params,
                             com.netease.yunxin.lite.model.LiteSDKLLMRequestCallback callback) {
        final int code = otherWithUid(remoteUid) == null ? ERR_USER_NOT_FOUND : 0;
        final String taskId = params.taskId;
        post(() -> callback.onLLMRequestResult(taskId, code, code == 0 ? "" : "user " + remoteUid + " not in channel"));
        return 0;
    }

    @Implementation
    protected int getNetworkType() {
        return networkType();
    }

    private static android.net.ConnectivityManager connectivity() {
        return (android.net.ConnectivityManager) com.netease.yunxin.lite.util.ContextUtils.getContext()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    }

    /** The type of the device's active network, in the engine's numbering (9 when there is none). */
    private static int networkType() {
        android.net.ConnectivityManager cm = connectivity();
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 9;
        }
        switch (info.getType()) {
            case android.net.ConnectivityManager.TYPE_ETHERNET:
                return 1;
            case android.net.ConnectivityManager.TYPE_WIFI:
                return 2;
            case android.net.ConnectivityManager.TYPE_BLUETOOTH:
                return 8;
            case android.net.ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
                        return 3;
                    case android.telephony.TelephonyManager.NETWORK_TYPE_UMTS:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_HSPA:
                    case android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA:
                        return 4;
                    case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
                        return 5;
                    case android.telephony.TelephonyManager.NETWORK_TYPE_NR:
                        return 6;
                    default:
                        return 0;
                }
            default:
                return 0;
        }
    }

    /** Watches the default network from the first engine started to the last; the type last told to the sinks. */
    private static android.net.ConnectivityManager.NetworkCallback sNetworkWatch;
    private static int sNetworkType;

    private static void watchNetwork(boolean on) {
        android.net.ConnectivityManager cm = connectivity();
        if (!on) {
            cm.unregisterNetworkCallback(sNetworkWatch);
            sNetworkWatch = null;
            return;
        }
        sNetworkType = networkType();
        sNetworkWatch = new android.net.ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(android.net.Network network) {
                networkChanged();
            }

            @Override
            public void onLost(android.net.Network network) {
                networkChanged();
            }
        };
        cm.registerDefaultNetworkCallback(sNetworkWatch, new Handler(Looper.getMainLooper()));
    }

    /** Every engine alive hears of a new network type. */
    private static void networkChanged() {
        int type = networkType();
        if (type == sNetworkType) {
            return;
        }
        sNetworkType = type;
        for (LiteSDKEngineSink sink : ShadowLiteEngineCenter.sSinks.values()) {
            sink.onNetworkTypeChanged(type);
        }
    }

    /** The SDK log folder given at init, else the default one. */
    static String logDir() {
        com.netease.yunxin.lite.model.LiteSDKConfig config = ShadowLiteEngineCenter.sConfig;
        return config != null && config.logDirPath != null ? config.logDirPath
                : com.netease.lava.base.util.SystemUtils.defaultLogDir(com.netease.yunxin.lite.util.ContextUtils.getContext());
    }

    @Implementation
    protected int setVideoDump(int channelType) {
        return media.setVideoDump(channelType);
    }

    // The engine's own reports (API calls, the app's custom events) go to the report SDK under this name.
    private static final String REPORT_NAME = "lite";
    private static com.netease.yunxin.report.sdk.ReportManager sReport;

    /** One reported event; its fields are the content of the report. */
    private static final class Report extends com.netease.yunxin.report.sdk.event.AbsEvent {
        private final org.json.JSONObject fields = new org.json.JSONObject();

        @Override
        public Class reportClass() {
            return com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter.class;
        }

        @Override
        public void extraJson(org.json.JSONObject content) throws org.json.JSONException {
            for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                content.put(key, fields.get(key));
            }
        }
    }

    private static void startReports() {
        com.netease.yunxin.lite.model.LiteSDKConfig config = ShadowLiteEngineCenter.sConfig;
        android.content.Context context = com.netease.yunxin.lite.util.ContextUtils.getContext();
        sReport = com.netease.yunxin.report.sdk.ReportManager.createInstance(REPORT_NAME,
                new com.netease.yunxin.report.sdk.ReportComponent.Builder(context, config != null ? config.appKey : null,
                        REPORT_NAME, com.netease.lava.nertc.impl.GlobalRef.SDK_VERSION,
                        com.netease.yunxin.lite.util.SystemInformation.getDeviceId()).build());
        java.util.HashMap<Class, com.netease.yunxin.report.sdk.tracker.AbsEventTracker> trackers = new java.util.HashMap<>();
        trackers.put(Report.class, new com.netease.yunxin.report.sdk.tracker.CommonTracker("engineEvent"));
        sReport.setupImmediatelyEventTrackers(trackers);
    }

    /** Hands the event to the report SDK with this engine's uid and channel. */
    private int report(String type, String name, String key, Object value, String param) {
        if (sReport == null) {
            return LiteEngineMedia.INVALID_STATE;
        }
        Report event = new Report();
        try {
            event.fields.put("type", type).put("name", name).put(key, value).putOpt("param", param);
        } catch (org.json.JSONException e) {
            return LiteEngineMedia.INVALID_PARAM;
        }
        event.markLocalTime();
        event.setUid(uid);
        event.setCid(channelId);
        sReport.addEvent(event);
        return 0;
    }

    @Implementation
    protected int reportApiEvent(String event, int code, String others) {
        return report("api", event, "code", code, others);
    }

    @Implementation
    protected int reportCustomEvent(String name, String category, String event) {
        return report("custom", name, "category", category, event);
    }
}
