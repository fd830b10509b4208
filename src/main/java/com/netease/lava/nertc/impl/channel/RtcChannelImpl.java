/*
 * Adapts the public channel API onto one LiteEngine per instance. Nearly every method takes the
 * instance lock and asks engineIsNull whether the engine has been released; if so it returns a
 * fixed fallback, and otherwise it converts its arguments with LiteHelper and forwards them.
 * Events from the engine, and from an optional probe engine used for uplink and downlink tests,
 * come back through the single NERtcSinkWrapper. Each instance adds itself to a list supplied by
 * its creator and removes itself in release, and joinChannel scans that list to refuse a second
 * join with the same name and uid. External raw video is converted to I420 here, using per-stream
 * buffers and, for texture input, a GL thread kept in mExternalVideoMap between
 * setExternalVideoSource and release.
 */
package com.netease.lava.nertc.impl.channel;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.impl.NERtcSinkWrapper;
import com.netease.lava.nertc.impl.VideoFrameUtils;
import com.netease.lava.nertc.impl.ai.NERtcLLMCallbackWrapper;
import com.netease.lava.nertc.impl.audio.NERtcAudioFrameObserverWrapper;
import com.netease.lava.nertc.impl.lite.LiteHelper;
import com.netease.lava.nertc.impl.live.NERtcLiveStreamCallbackWrapper;
import com.netease.lava.nertc.impl.live.NERtcLiveStreamHelper;
import com.netease.lava.nertc.impl.stats.NERtcStatsObserverWrapper;
import com.netease.lava.nertc.impl.wrapper.NERtcFrameObserverWrapper;
import com.netease.lava.nertc.impl.wrapper.NERtcPreDecodeObserverWrapper;
import com.netease.lava.nertc.impl.wrapper.NERtcSnapshotCallbackWrapper;
import com.netease.lava.nertc.impl.wrapper.NERtcVideoEncoderQosObserverWrapper;
import com.netease.lava.nertc.sdk.LastmileProbeConfig;
import com.netease.lava.nertc.sdk.NERtcASRCaptionConfig;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcConstants;
import com.netease.lava.nertc.sdk.NERtcDataExternalFrame;
import com.netease.lava.nertc.sdk.NERtcExternalVideoRenderer;
import com.netease.lava.nertc.sdk.NERtcFeatureType;
import com.netease.lava.nertc.sdk.NERtcJoinChannelOptions;
import com.netease.lava.nertc.sdk.NERtcMediaRelayParam;
import com.netease.lava.nertc.sdk.NERtcMultiPathOption;
import com.netease.lava.nertc.sdk.NERtcVideoCorrectionConfiguration;
import com.netease.lava.nertc.sdk.ai.NERtcLLMRequestCallback;
import com.netease.lava.nertc.sdk.ai.NERtcLLMRequestParams;
import com.netease.lava.nertc.sdk.audio.NERtcAudioAINSMode;
import com.netease.lava.nertc.sdk.audio.NERtcAudioEncodedFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioExternalFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioProcessObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioRecordingConfiguration;
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.nertc.sdk.audio.NERtcDistanceRolloffModel;
import com.netease.lava.nertc.sdk.audio.NERtcPositionInfo;
import com.netease.lava.nertc.sdk.audio.NERtcRangeAudioMode;
import com.netease.lava.nertc.sdk.audio.NERtcSpatializerRenderMode;
import com.netease.lava.nertc.sdk.audio.NERtcSpatializerRoomProperty;
import com.netease.lava.nertc.sdk.cdn.NERtcPlayStreamingConfig;
import com.netease.lava.nertc.sdk.cdn.NERtcPushStreamingConfig;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.encryption.NERtcEncryptionConfig;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;
import com.netease.lava.nertc.sdk.predecoder.NERtcPreDecodeObserver;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcBeautyEffectType;
import com.netease.lava.nertc.sdk.video.NERtcCameraCaptureConfig;
import com.netease.lava.nertc.sdk.video.NERtcExternalVideoRendererWrapper;
import com.netease.lava.nertc.sdk.video.NERtcFrameNormalizedRect;
import com.netease.lava.nertc.sdk.video.NERtcFrameObserver;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcTakeSnapshotCallback;
import com.netease.lava.nertc.sdk.video.NERtcTextureView;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncodedFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncoderQosObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoExternalBlendConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoLowlightEnhanceLevel;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamLayerCount;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.nertc.sdk.video.NERtcVirtualBackgroundSource;
import com.netease.lava.nertc.sdk.watermark.NERtcVideoWatermarkConfig;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.EglBase14Impl;
import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.RendererCommon;
import com.netease.lava.webrtc.SurfaceViewRenderer;
import com.netease.lava.webrtc.TextureBufferImpl;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.YuvConverter;
import com.netease.lava.webrtc.YuvHelper;
import com.netease.yunxin.lite.LiteEngine;
import com.netease.yunxin.lite.LiteEngineCenter;
import com.netease.yunxin.lite.LiteProbeEngine;
import com.netease.yunxin.lite.model.LiteSDKEngineConfig;
import com.netease.yunxin.lite.model.LiteSDKEngineParameter;
import com.netease.yunxin.lite.model.LiteSDKProbeConfig;
import com.netease.yunxin.lite.model.LiteSDKReverbParam;
import com.netease.yunxin.lite.model.LiteSDKSessionInfo;
import com.netease.yunxin.lite.model.LiteSDKVideoCanvas;
import com.netease.yunxin.lite.util.CommonUtils;
import com.netease.yunxin.lite.util.LiteYuvHelper;
import com.netease.yunxin.lite.util.LooperUtils;
import com.netease.yunxin.lite.util.ThreadUtils;
import com.netease.yunxin.lite.video.VideoViewActionListener;
import com.netease.yunxin.lite.video.render.TextureViewRenderer;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class describe：业务发出的api到达lite的出口，内部持有lite实例该类执行真正的技术逻辑。
 */
public class RtcChannelImpl extends NERtcChannel implements VideoViewActionListener {
    /**
     * Log tag built from the channel name. It is not final because setChannelName rebuilds it
     * along with mChannelName.
     */
    private String TAG;

    /**
     * The engine that does the real work. release destroys it and sets it to null; from then on
     * engineIsNull makes each guarded method return its fallback instead of calling it.
     */
    private LiteEngine mLiteEngine;
    //探测用的引擎
    private LiteProbeEngine mProbeEngine;
    /**
     * Name given at construction or by setChannelName. getChannelName falls back to it when the
     * engine is gone or reports an empty name.
     */
    private String mChannelName;

    /**
     * Receives callbacks from both the main engine and any probe engine. Callbacks, handlers and
     * observers stored here are not tied to mLiteEngine, so they stay set after release.
     */
    private final NERtcSinkWrapper mSinkWrapper = new NERtcSinkWrapper();
    /**
     * List passed in by the creator, which may also hold other channels. The constructor appends
     * this instance, release removes it, checkHasJoined walks it and getMainChannelUid reads index
     * 0.
     */
    private final List<RtcChannelImpl> mChannelList;
    /**
     * Per-stream conversion state for pushed raw video, keyed by the exact stream type object. A
     * null key is a separate entry from kNERtcVideoStreamTypeMain, whatever LiteHelper maps them
     * to. The map is only read or changed from synchronized methods or helpers called by them.
     */
    private final HashMap<NERtcVideoStreamType, ExternalVideoInfo> mExternalVideoMap
            = new HashMap<>();

    /**
     * Scratch state for one external video stream. rawI420 and byteBuffer are reused while the
     * frame size stays the same. The EGL fields are filled on the first texture frame, and a
     * non-null eglHandler marks that this setup is done.
     */
    private static class ExternalVideoInfo {
        /**
         * Heap I420 array handed to the engine; after a conversion the caller's frame.data points
         * at it, so the next push on the same stream overwrites it.
         */
        public byte[] rawI420;
        public ByteBuffer byteBuffer;

        /**
         * Pbuffer EGL context, created only on eglThread and sharing the context that was current
         * on the first pushing thread.
         */
        public EglBase externalEglBase;
        public YuvConverter yuvConverter;
        public Handler eglHandler;
        /**
         * Set only when the first texture frame came from a thread without a Looper;
         * releaseExternalVideo waits for it to end.
         */
        private HandlerThread eglThread;
    }

    /**
     * Creates and initialises a fresh engine from default config and parameter objects, binds the
     * callback to the sink wrapper with the main-channel flag, then registers this instance in the
     * shared list.
     */
    public RtcChannelImpl(String channelName, NERtcCallback callback, boolean isMainChannel,
                          List<RtcChannelImpl> channelList) {
        TAG = "RtcChannelImpl_" + channelName;
        Logging.i(TAG, "new RtcChannelImpl");
        mChannelName = channelName;
        // Once this instance is in the list, other threads can reach it through checkHasJoined or
        // getMainChannelUid. Their synchronized calls on it block on this lock until the engine
        // and callback are set up.
        synchronized (this) {
            mLiteEngine = LiteEngineCenter.createEngine(new LiteSDKEngineConfig(), mSinkWrapper);
            mLiteEngine.initialize(new LiteSDKEngineParameter());
            mSinkWrapper.setCallback(callback, isMainChannel);
            mChannelList = channelList;
            mChannelList.add(this);
        }
    }

    /**
     * Not synchronized and does not touch the engine. Only the fallback name and the log tag
     * change, so getChannelName still prefers a non-empty name reported by the engine.
     */
    public void setChannelName(String name) {
        TAG = "RtcChannelImpl_" + name;
        mChannelName = name;
    }

    /**
     * Engine name wins when it is non-empty. Example: mChannelName "roomA" with the engine
     * reporting "roomB" returns "roomB"; an engine reporting null or nothing returns "roomA"; a
     * released engine also returns "roomA".
     */
    @Override
    public synchronized String getChannelName() {
        if (engineIsNull(null)) {
            return mChannelName;
        }
        String channelName = mLiteEngine.getChannelName();
        return TextUtils.isEmpty(channelName) ? mChannelName : channelName;
    }

    /**
     * Goes straight to the sink wrapper, without the lock or the engine check, so it also works
     * after release and always returns 0.
     */
    public int setAudioProcessObserver(NERtcAudioProcessObserver audioProcessObserver) {
        Logging.i(TAG, "setAudioProcessObserver" + ", observer:" + audioProcessObserver);
        mSinkWrapper.setAudioProcessObserver(audioProcessObserver);
        return 0;
    }

    /**
     * Helper for checkHasJoined; a released engine counts as not joined.
     */
    private synchronized boolean isChannelJoinedWithUserId(String channelName, long uid) {
        if (engineIsNull(null)) {
            return false;
        }
        return mLiteEngine.isChannelJoinedWithUserId(channelName, uid);
    }

    /**
     * Asks every listed channel, this one included, whether its engine is joined to the given name
     * and uid, and stops at the first match. Each check takes that channel's own lock, one channel
     * at a time; the list itself is iterated as passed in, with no lock of its own.
     */
    public boolean checkHasJoined(String channelName, long uid) {
        for (RtcChannelImpl rtcChannel : mChannelList) {
            if (rtcChannel.isChannelJoinedWithUserId(channelName, uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uid of the channel at index 0, read from that channel's engine. Returns 0 when the list is
     * empty or that engine is released. joinChannel(token) uses this value as the uid to join
     * with.
     */
    public long getMainChannelUid() {
        if (mChannelList.size() > 0) {
            return mChannelList.get(0).getChannelUid();
        }
        return 0;

    }

    /**
     * Reads the engine's getMainChannelUid each time; nothing is cached in this class.
     */
    private synchronized long getChannelUid() {
        if (engineIsNull(null)) {
            return 0;
        }
        return mLiteEngine.getMainChannelUid();
    }

    /**
     * The channel callback and its handler live in the sink wrapper, not the engine, so they need
     * no engine check and remain set after release.
     */
    @Override
    public void setChannelCallback(NERtcChannelCallback NERtcChannelCallback) {
        Logging.i(TAG, "setChannelCallback" + ": " + NERtcChannelCallback);
        mSinkWrapper.setChannelCallback(NERtcChannelCallback);
    }

    @Override
    public void setChannelCallbackHandler(Handler handler) {
        Logging.i(TAG, "setChannelListenerHandler" + ": " + handler);
        mSinkWrapper.setCallbackHandler(handler);
    }

    /**
     * A null observer is forwarded as null; a non-null one is wrapped in NERtcStatsObserverWrapper
     * before the engine sees it. With no engine the call only logs.
     */
    @Override
    public synchronized void setStatsObserver(NERtcStatsObserver observer) {
        if (engineIsNull("setStatsObserver")) {
            return;
        }
        mLiteEngine.setMediaStatsObserver(observer == null ? null : new NERtcStatsObserverWrapper(observer));
    }

    /**
     * Returns 30005 without an engine, otherwise whatever code the engine returns for the profile.
     */
    @Override
    public synchronized int setChannelProfile(int profile) {
        if (engineIsNull("setChannelProfile")) {
            return 30005;
        }
        return mLiteEngine.setChannelProfile(profile);
    }

    /**
     * Joins with the uid of the first listed channel, which is 0 when that channel's engine is
     * released.
     */
    @Override
    public int joinChannel(String token) {
        return joinChannel(token, getMainChannelUid(), null);
    }

    @Override
    public int joinChannel(String token, long optionalUid) {
        return joinChannel(token, optionalUid, null);
    }

    /**
     * Checks run in this order: released engine (30005), same name and uid joined by any listed
     * channel (30004, reported), probe test still running (30005, reported), and only then the
     * join itself.
     */
    @Override
    public int joinChannel(String token, long optionalUid, NERtcJoinChannelOptions optionalJoinInfo) {
        // Null or empty tokens are logged as they are; any other token is logged as "***".
        Logging.i(TAG, "joinChannel" + ", token:" + (TextUtils.isEmpty(token) ? token : "***") + ", channelName:"
                + mChannelName + ", uid:" + optionalUid +
                ", channelOptions:" + (optionalJoinInfo != null ? optionalJoinInfo.toString() : ""));
        // checkHasJoined takes each listed channel's lock in turn, this one included, so it runs
        // before this channel's lock is taken.
        boolean hasJoined = checkHasJoined(mChannelName, optionalUid);
        synchronized (this) {
            if (engineIsNull("joinChannel")) {
                return 30005;
            }
            // hasJoined was computed before this lock was taken, so it reflects the list at that
            // moment. The rejection is reported through this channel's engine even when the
            // matching join belongs to another channel.
            if (hasJoined) {
                Logging.e(TAG, "channel: " + mChannelName + " has already joined with: " + optionalUid);
                // The duplicate-join report carries the channel name, the uid and the token,
                // masked as in the log.
                JSONObject paramJson = new JSONObject();
                try {
                    paramJson.put("cname", mChannelName);
                    paramJson.put("local_uid", optionalUid);
                    paramJson.put("token", TextUtils.isEmpty(token) ? token : "***");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mLiteEngine.reportApiEvent("joinChannel", 30004,
                        paramJson.toString());
                return 30004;
            }
            // A probe engine left in place by startLastmileProbeTest blocks joining while its raw
            // state is anything other than 0. stopLastmileProbeTest destroys and clears it.
            if (mProbeEngine != null && mProbeEngine.getConnectionState() != 0) {
                String errMsg = "engine is in probe status";
                Logging.e(TAG, errMsg);
                JSONObject paramJson = new JSONObject();
                try {
                    paramJson.put("errorInfo", errMsg);
                    paramJson.put("channelName", mChannelName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mLiteEngine.reportApiEvent("joinChannel", 30005, paramJson.toString());
                return 30005;
            }
            // LiteHelper packs token, name, uid and options into one engine join parameter; the
            // engine's code is returned unchanged.
            return mLiteEngine.join(LiteHelper.getLiteJoinParameter(token, mChannelName, optionalUid, optionalJoinInfo));
        }
    }

    @Override
    public synchronized int updatePermissionKey(String key) {
        if (engineIsNull("updatePermissionKey")) {
            return 30005;
        }
        return mLiteEngine.updatePermissionKey(key);
    }

    /**
     * Leaves through the engine but keeps both the engine and this instance's place in the list;
     * only release destroys them.
     */
    @Override
    public synchronized int leaveChannel() {
        if (engineIsNull("leaveChannel")) {
            return 30005;
        }
        return mLiteEngine.leave();
    }

    /**
     * enableLocalSubStreamAudio makes this same engine call with 1 in place of the 0 passed here.
     */
    @Override
    public synchronized int enableLocalAudio(boolean enable) {
        if (engineIsNull("enableLocalAudio" + " ,enable: " + enable)) {
            return 30005;
        }
        return mLiteEngine.enableLocalAudio(enable, 0);
    }

    /**
     * The engine takes the arguments in the other order: enable first, then mediaType.
     */
    @Override
    public synchronized int enableMediaPub(int mediaType, boolean enable) {
        if (engineIsNull("enableMediaPub" + " , mediaType: " + mediaType + " ,enable: " + enable)) {
            return 30005;
        }
        return mLiteEngine.enableMediaPub(enable, mediaType);
    }

    @Override
    public synchronized int muteLocalAudioStream(boolean mute) {
        if (engineIsNull("muteLocalAudioStream" + ", mute: " + mute)) {
            return 30005;
        }
        return mLiteEngine.muteLocalAudio(mute, 0);
    }

    /**
     * The flag is named mute here but logged as subscribe; it is forwarded unchanged as the
     * engine's first argument, with 0 last. subscribeRemoteSubStreamAudio passes 1 instead.
     */
    @Override
    public synchronized int subscribeRemoteAudioStream(long uid, boolean mute) {
        if (engineIsNull("subscribeRemoteAudioStream" + " uid: " + uid + " ,subscribe: " + mute)) {
            return 30005;
        }
        return mLiteEngine.subscribeRemoteAudio(mute, uid, 0);
    }

    /**
     * As above, the flag named mute is forwarded unchanged to the engine's subscribe-all call.
     */
    @Override
    public synchronized int subscribeAllRemoteAudioStreams(boolean mute) {
        if (engineIsNull("subscribeAllRemoteAudioStreams" + " subscribe: " + mute)) {
            return 30005;
        }
        return mLiteEngine.subscribeAllRemoteAudio(mute);
    }

    /**
     * Delegates with a null stream type; how null is mapped is left to
     * LiteHelper.getLiteMediaStreamType.
     */
    @Override
    public int setCameraCaptureConfig(NERtcCameraCaptureConfig captureConfig) {
        return setCameraCaptureConfig(captureConfig, null);
    }

    /**
     * Order matters: engine check, then a null config is reported as 30003 and rejected, then
     * conversion. A null config never reaches LiteHelper.
     */
    @Override
    public synchronized int setCameraCaptureConfig(NERtcCameraCaptureConfig captureConfig,
                                                   NERtcVideoStreamType subStreamType) {
        if (engineIsNull("setCameraCaptureConfig" + " captureConfig: " + captureConfig + " ,streamType: " + subStreamType)) {
            return 30005;
        }
        if (captureConfig == null) {
            mLiteEngine.reportApiEvent("setCameraCaptureConfig", 30003, null);
            return 30003;
        }
        return mLiteEngine.setCameraCaptureConfig(LiteHelper.getLiteCameraConfig(captureConfig),
                LiteHelper.getLiteMediaStreamType(subStreamType));
    }

    @Override
    public int setLocalVideoConfig(NERtcVideoConfig videoConfig) {
        return setLocalVideoConfig(videoConfig, null);
    }

    /**
     * Same order as setCameraCaptureConfig: engine check, null-config report and 30003, then
     * conversion of config and stream type.
     */
    @Override
    public synchronized int setLocalVideoConfig(NERtcVideoConfig videoConfig, NERtcVideoStreamType subStreamType) {
        if (engineIsNull("setLocalVideoConfig: " + videoConfig + " ,streamType: " + subStreamType)) {
            return 30005;
        }
        if (videoConfig == null) {
            mLiteEngine.reportApiEvent("setLocalVideoConfig", 30003, null);
            return 30003;
        }
        return mLiteEngine.setVideoEncoderConfig(LiteHelper.getLiteVideoConfig(videoConfig),
                LiteHelper.getLiteMediaStreamType(subStreamType));
    }

    /**
     * Sends the enum's ordinal, so the engine value depends on the declaration order of
     * NERtcFeatureType. A null type throws NullPointerException after the engine check.
     */
    @Override
    public synchronized int getFeatureSupportedType(NERtcFeatureType featureType) {
        if (engineIsNull("getFeatureSupportedType" + " featureType: " + featureType)) {
            return 30005;
        }
        return mLiteEngine.getFeatureSupportedType(featureType.ordinal());
    }

    @Override
    public synchronized int enableDualStreamMode(boolean enable) {
        if (engineIsNull("enableDualStreamMode" + ": " + enable)) {
            return 30005;
        }
        return mLiteEngine.enableDualStreamMode(enable);
    }

    /**
     * Logs the request even when the engine is gone, then forwards the count's intValue; a null
     * count throws NullPointerException when that field is read.
     */
    @Override
    public int setVideoStreamLayerCount(NERtcVideoStreamLayerCount streamLayerCount) {
        Logging.i(TAG, "setVideoStreamLayerCount" + " layer_count: " + streamLayerCount);
        if (engineIsNull("setVideoStreamLayerCount" + " layer_count: " + streamLayerCount)) {
            return 30005;
        }
        return mLiteEngine.setVideoStreamLayerCount(streamLayerCount.intValue);
    }

    @Override
    public int setupLocalVideoCanvas(IVideoRender videoCanvas) {
        return setupLocalVideoCanvas(null, videoCanvas);
    }

    /**
     * Builds the engine canvas with the log name "0_video" and registers this instance as the
     * view's action listener, so mirrorChange reports for the converted stream type. A null view
     * still yields a canvas whose render is null, and that canvas is passed to the engine.
     */
    public synchronized int setupLocalVideoCanvas(NERtcVideoStreamType subStreamType, IVideoRender videoCanvas) {
        String sigleName = "setupLocalVideoCanvas: " + videoCanvas;
        if (engineIsNull(sigleName)) {
            return 30005;
        }
        Logging.i(TAG, sigleName);
        LiteSDKVideoCanvas canvas = createLiteSDKVideoCanvas(videoCanvas, "0_video");
        if (videoCanvas != null) {
            videoCanvas.setLocalViewActionListener(this, LiteHelper.getLiteMediaStreamType(subStreamType));
        }
        // Forces the flag to false, overriding what createLiteSDKVideoCanvas derived from the
        // view; only the external-renderer setters keep the derived value.
        canvas.useExternalRender = false;
        return mLiteEngine.setupLocalCanvas(LiteHelper.getLiteMediaStreamType(subStreamType), canvas);
    }

    @Override
    public int setupRemoteVideoCanvas(IVideoRender videoCanvas, long uid) {
        return setupRemoteVideoCanvas(null, videoCanvas, uid);
    }

    /**
     * Remote canvases are named from the uid, e.g. uid 1234 gives "1234_video", and the view is
     * only marked as remote. No action listener is set on this path.
     */
    public synchronized int setupRemoteVideoCanvas(NERtcVideoStreamType subStreamType,
                                                   IVideoRender videoCanvas, long uid) {
        String singleInfo = "setupRemoteVideoCanvas streamType: " + subStreamType + "render: " + videoCanvas + " uid: " + uid;
        if (engineIsNull(singleInfo)) {
            return 30005;
        }
        Logging.i(TAG, singleInfo);
        LiteSDKVideoCanvas canvas = createLiteSDKVideoCanvas(videoCanvas, uid + "_video");
        if (videoCanvas != null) {
            videoCanvas.markAsRemoteView();
        }
        canvas.useExternalRender = false;
        return mLiteEngine.setupRemoteCanvas(uid, LiteHelper.getLiteMediaStreamType(subStreamType), canvas);
    }

    @Override
    public int enableLocalVideo(boolean enable) {
        return enableLocalVideo(null, enable);
    }

    @Override
    public synchronized int enableLocalVideo(NERtcVideoStreamType subStreamType, boolean enable) {
        if (engineIsNull("enableLocalVideo" + ": " + enable + " ,streamType: " + subStreamType)) {
            return 30005;
        }
        return mLiteEngine.enableLocalVideo(enable, LiteHelper.getLiteMediaStreamType(subStreamType));
    }

    @Override
    public int muteLocalVideoStream(boolean mute) {
        return muteLocalVideoStream(mute, null);
    }

    @Override
    public synchronized int muteLocalVideoStream(boolean mute, NERtcVideoStreamType subStreamType) {
        if (engineIsNull("muteLocalVideoStream" + ": " + ",streamType: " + subStreamType)) {
            return 30005;
        }
        return mLiteEngine.muteLocalVideo(mute, LiteHelper.getLiteMediaStreamType(subStreamType));
    }

    /**
     * Uses the fixed stream value 3 both for the view's listener and for setupLocalCanvas, and the
     * log name "0_screen"; the flag is again forced to false.
     */
    @Override
    public synchronized int setupLocalSubStreamVideoCanvas(IVideoRender videoCanvas) {
        if (engineIsNull("setupLocalSubStreamVideoCanvas: " + videoCanvas)) {
            return 30005;
        }
        Logging.i(TAG, "setupLocalSubStreamVideoCanvas" + " render: " + videoCanvas);
        LiteSDKVideoCanvas canvas = createLiteSDKVideoCanvas(videoCanvas, "0_screen");
        if (videoCanvas != null) {
            videoCanvas.setLocalViewActionListener(this, 3);
        }
        canvas.useExternalRender = false;
        return mLiteEngine.setupLocalCanvas(3, canvas);
    }

    /**
     * Same as setupRemoteVideoCanvas but with the fixed stream value 3 and a log name such as
     * "1234_screen" for uid 1234.
     */
    @Override
    public synchronized int setupRemoteSubStreamVideoCanvas(IVideoRender videoCanvas, long uid) {
        String sigleName = "setupRemoteSubStreamVideoCanvas" + " render: " + videoCanvas + " uid: " + uid;
        if (engineIsNull(sigleName)) {
            return 30005;
        }
        Logging.i(TAG, sigleName);
        LiteSDKVideoCanvas canvas = createLiteSDKVideoCanvas(videoCanvas, uid + "_screen");
        if (videoCanvas != null) {
            videoCanvas.markAsRemoteView();
        }
        canvas.useExternalRender = false;
        return mLiteEngine.setupRemoteCanvas(uid, 3, canvas);
    }

    /**
     * Wraps the user renderer in NERtcExternalVideoRendererWrapper, or passes a null render when
     * the renderer is null. Unlike the view setters, it keeps the useExternalRender and bufferType
     * values that createLiteSDKVideoCanvas derived from the wrapper.
     */
    @Override
    public synchronized int setLocalExternalVideoRenderer(NERtcVideoStreamType subStreamType, NERtcExternalVideoRenderer renderer) {
        String sigleName = "setLocalExternalVideoRenderer streamType=" + subStreamType + ", renderer="
                + CommonUtils.getHashCode(renderer);
        if (engineIsNull(sigleName)) {
            return 30005;
        }
        Logging.i(TAG, sigleName);
        IVideoRender render = null;
        if (renderer != null) {
            render = new NERtcExternalVideoRendererWrapper(renderer);
        }
        LiteSDKVideoCanvas canvas = createLiteSDKVideoCanvas(render, "0_video");
        // The canvas is set up before the report is built so the engine's return code can go into
        // the report; that same code is returned.
        int ret = mLiteEngine.setupLocalCanvas(LiteHelper.getLiteMediaStreamType(subStreamType), canvas);
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("streamType", LiteHelper.getVideoStreamTypeString(subStreamType));
            paramJson.put("renderer", CommonUtils.getHashCode(renderer));
            paramJson.put("bufferType", LiteHelper.getBufferType(render));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLiteEngine.reportApiEvent("setLocalExternalVideoRenderer", ret, paramJson.toString());
        return ret;
    }

    /**
     * Same flow as the local external renderer, but for a remote uid, which is also added to the
     * report.
     */
    @Override
    public synchronized int setRemoteExternalVideoRenderer(NERtcVideoStreamType subStreamType, long uid, NERtcExternalVideoRenderer renderer) {
        String sigleName = "setRemoteExternalVideoRenderer streamType=" + subStreamType + ", uid=" + uid + ", renderer="
                + CommonUtils.getHashCode(renderer);
        if (engineIsNull(sigleName)) {
            return 30005;
        }
        Logging.i(TAG, sigleName);
        IVideoRender render = null;
        if (renderer != null) {
            render = new NERtcExternalVideoRendererWrapper(renderer);
        }
        LiteSDKVideoCanvas canvas = createLiteSDKVideoCanvas(render, "0_video");
        int ret = mLiteEngine.setupRemoteCanvas(uid, LiteHelper.getLiteMediaStreamType(subStreamType), canvas);
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("streamType", LiteHelper.getVideoStreamTypeString(subStreamType));
            paramJson.put("uid", uid);
            paramJson.put("renderer", CommonUtils.getHashCode(renderer));
            paramJson.put("bufferType", LiteHelper.getBufferType(render));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLiteEngine.reportApiEvent("setRemoteExternalVideoRenderer", ret, paramJson.toString());
        return ret;
    }

    @Override
    public synchronized int switchCamera() {
        if (engineIsNull("switchCamera")) {
            return 30005;
        }
        return mLiteEngine.switchCamera();
    }

    @Override
    public synchronized int switchCameraWithPosition(int cameraPos) {
        if (engineIsNull("switchCameraWithPosition, pos: " + cameraPos)) {
            return 30005;
        }
        return mLiteEngine.switchCameraWithPosition(cameraPos);
    }

    /**
     * The intent is checked before the engine, so a null intent returns 30003 even after release.
     * Config, intent and callback are combined by LiteHelper into one sub-stream config.
     */
    @Override
    public synchronized int startScreenCapture(NERtcScreenConfig screenConfig, Intent mediaProjectionPermissionResultData, MediaProjection.Callback callback) {
        if (mediaProjectionPermissionResultData == null) {
            Logging.e(TAG, "startScreenCapture error invalid param! intent is null");
            return 30003;
        }
        if (engineIsNull("startScreenCapture" + " screenConfig:" + screenConfig + " , intent: " + mediaProjectionPermissionResultData + " , callback: " + callback)) {
            return 30005;
        }
        return mLiteEngine.startScreenCapture(LiteHelper.getLiteSubStreamConfig(screenConfig, mediaProjectionPermissionResultData, callback));
    }

    @Override
    public synchronized void stopScreenCapture() {
        if (engineIsNull("stopScreenCapture")) {
            return;
        }
        mLiteEngine.stopScreenCapture();
    }

    /**
     * The intent and callback reach the engine unconverted; unlike startScreenCapture there is no
     * null check on the intent here.
     */
    @Override
    public synchronized int enableLoopbackRecording(boolean enable, Intent mediaProjectionPermissionResultData, MediaProjection.Callback callback) {
        if (engineIsNull("enableLoopbackRecording" + ", enable: " + enable + " intent: " + mediaProjectionPermissionResultData + " callback: " + callback)) {
            return 30005;
        }
        return mLiteEngine.enableLoopbackRecording(enable, mediaProjectionPermissionResultData, callback);
    }

    /**
     * Only negative volumes are rejected; there is no upper bound here, so 0 and any positive
     * value reach the engine.
     */
    @Override
    public synchronized int adjustLoopBackRecordingSignalVolume(int volume) {
        if (engineIsNull("adjustLoopBackRecordingSignalVolume" + ", volume: " + volume)) {
            return 30005;
        }
        if (volume < 0) {
            Logging.e(TAG, "adjustLoopBackRecordingSignalVolume invalid param with volume: " + volume);
            return 30003;
        }
        return mLiteEngine.adjustLoopbackRecordingSignalVolume(volume);
    }

    /**
     * A null streamType is sent as 0, otherwise its ordinal; the media stream argument is the
     * fixed value 2.
     */
    @Override
    public synchronized int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType streamType, boolean subscribe) {
        if (engineIsNull("subscribeRemoteVideoStream" + " uid: " + uid + " NERtcRemoteVideoStreamType: " + streamType + " subscribe: " + subscribe)) {
            return 30005;
        }
        return mLiteEngine.subscribeRemoteVideo(subscribe, streamType == null ? 0 : streamType.ordinal(),
                2, uid);
    }

    /**
     * Sends stream ordinal 0 and the fixed media stream value 3.
     */
    @Override
    public synchronized int subscribeRemoteSubStreamVideo(long uid, boolean subscribe) {
        Logging.i(TAG, "subscribeRemoteSubStreamVideo" + ", uid: " + uid + " subscribe: " + subscribe);
        if (engineIsNull(
                "subscribeRemoteSubStreamVideo" + ", uid: " + uid + " subscribe: " + subscribe)) {
            return 30005;
        }
        return mLiteEngine.subscribeRemoteVideo(subscribe, 0, 3, uid);
    }

    /**
     * Uses the null key in mExternalVideoMap, which is the key pushExternalVideoFrame(frame) looks
     * up.
     */
    @Override
    public int setExternalVideoSource(boolean enable) {
        return setExternalVideoSource(null, enable);
    }

    /**
     * General form: subStreamType selects the media stream through LiteHelper, while streamType is
     * sent as its ordinal, or 0 when null.
     */
    public synchronized int subscribeRemoteVideoStream(long uid, NERtcVideoStreamType subStreamType,
                                                       NERtcRemoteVideoStreamType streamType, boolean subscribe) {
        Logging.i(TAG, "subscribeRemoteSubStreamVideo" + ", uid: " + uid + " subStreamType: " +
                subStreamType + " streamType: " + streamType + " subscribe: " + subscribe);
        if (engineIsNull(
                "subscribeRemoteVideoStream" + " uid: " + uid + " NERtcRemoteVideoStreamType: " + streamType + " subscribe: " + subscribe)) {
            return 30005;
        }
        return mLiteEngine.subscribeRemoteVideo(subscribe, streamType == null ? 0 : streamType.ordinal(),
                LiteHelper.getLiteMediaStreamType(subStreamType), uid);
    }

    /**
     * Local conversion state follows the engine's answer. A successful enable releases any old
     * entry for this key and stores a fresh one; a failed enable leaves the map unchanged;
     * disabling releases the entry whatever the engine returned.
     */
    @Override
    public synchronized int setExternalVideoSource(NERtcVideoStreamType streamType, boolean enable) {
        if (engineIsNull("setExternalVideoSource" + ", enable: " + enable + ", streamType: " + streamType)) {
            return 30005;
        }
        int ret = mLiteEngine.setExternalVideoSource(enable, LiteHelper.getLiteMediaStreamType(streamType));
        if (enable) {
            if (ret == 0) {
                createExternalVideo(streamType);
            }
        } else {
            releaseExternalVideo(streamType);
        }
        return ret;
    }

    @Override
    public boolean pushExternalVideoFrame(NERtcVideoFrame frame) {
        return pushExternalVideoFrame(null, frame);
    }

    /**
     * Converts the frame to I420 where needed and pushes it with the current wall-clock time in
     * milliseconds, not a timestamp from the frame. Returns false when the engine is gone, when no
     * entry exists for this exact key, or when the engine call returns non-zero. The caller's
     * frame is changed in place: data and format are replaced by the converted buffer.
     */
    @Override
    public synchronized boolean pushExternalVideoFrame(NERtcVideoStreamType subStreamType, NERtcVideoFrame frame) {
        ExternalVideoInfo externalVideoInfo = mExternalVideoMap.get(subStreamType);
        if (engineIsNull("pushExternalVideoFrame") || externalVideoInfo == null) {
            return false;
        }
        // A null frame, or a frame with a null format, throws NullPointerException at this switch.
        switch (frame.format) {
            case RGBA:
            case NV21: {
                // I420 needs width*height*3/2 bytes: a full-size Y plane plus quarter-size U and
                // V. For example 640x480 gives 307200 + 76800 + 76800 = 460800. The array is
                // reallocated only when that size changes.
                if (externalVideoInfo.rawI420 == null || externalVideoInfo.rawI420.length != (frame.width * frame.height * 3 / 2)) {
                    externalVideoInfo.rawI420 = new byte[frame.width * frame.height * 3 / 2];
                }
                // The second argument is 4 for RGBA and 2 for NV21; the converted planes are
                // written into the reused array.
                LiteYuvHelper.nativeToI420(frame.data, frame.format == NERtcVideoFrame.Format.RGBA ? 4 : 2, frame.width, frame.height, externalVideoInfo.rawI420);
            }
            // These assignments sit after the block but still inside the RGBA/NV21 case, so they
            // run for both formats before the break.
            frame.data = externalVideoInfo.rawI420;
            frame.format = NERtcVideoFrame.Format.I420;
            break;
            case TEXTURE_RGB:
            case TEXTURE_OES: {
                // EGL setup happens once per entry, on the first texture frame; later frames reuse
                // the handler, converter and context.
                if (externalVideoInfo.eglHandler == null) {
                    // A Handler cannot be created on a thread without a Looper, so such a caller
                    // gets a dedicated GL thread. Otherwise the handler wraps the caller's own
                    // Looper and no extra EGL context is made, so conversion stays on the calling
                    // thread.
                    if (Looper.myLooper() == null) {
                        externalVideoInfo.eglThread = new HandlerThread("NERtc_External_GLThread");
                        externalVideoInfo.eglThread.start();
                        externalVideoInfo.eglHandler = new Handler(externalVideoInfo.eglThread.getLooper());
                        externalVideoInfo.yuvConverter = new YuvConverter();
                        // Captured on the pushing thread before switching threads, because
                        // eglGetCurrentContext reports the context current on the calling thread;
                        // the pbuffer context built on the GL thread shares with it.
                        EGLContext sharedContext = EGL14.eglGetCurrentContext();
                        // Blocks until the pbuffer context is created and made current on the GL
                        // thread, so the first toI420 call below finds it ready.
                        ThreadUtils.runOnThreadBlocking(externalVideoInfo.eglHandler, () -> {
                            if (externalVideoInfo.externalEglBase == null) {
                                externalVideoInfo.externalEglBase = EglBase.create(new EglBase14Impl.Context(sharedContext), EglBase.ConfigType.kConfigType_PIXEL_BUFFER);
                                externalVideoInfo.externalEglBase.createDummyPbufferSurface();
                                externalVideoInfo.externalEglBase.makeCurrent();
                            }
                        });
                    } else {
                        externalVideoInfo.eglHandler = new Handler();
                        externalVideoInfo.yuvConverter = new YuvConverter();
                    }
                }
                VideoFrame.TextureBuffer.Type type = frame.format == NERtcVideoFrame.Format.TEXTURE_RGB ?
                        VideoFrame.TextureBuffer.Type.RGB : VideoFrame.TextureBuffer.Type.OES;
                // The buffer wraps the caller's texture id and converted transform matrix, borrows
                // the entry's handler and converter for toI420, and has no release callback.
                VideoFrame.Buffer buffer = new TextureBufferImpl(frame.width, frame.height, type,
                        frame.textureId, RendererCommon.convertMatrixToAndroidGraphicsMatrix(frame.transformMatrix),
                        externalVideoInfo.eglHandler, externalVideoInfo.yuvConverter, null);
                VideoFrame.I420Buffer i420Buffer = buffer.toI420();
                // A failed conversion returns false without pushing anything.
                if (i420Buffer == null) return false;
                // The direct buffer and the heap array are reallocated together whenever the I420
                // size changes; for example 1280x720 needs 1382400 bytes for both.
                if (externalVideoInfo.byteBuffer == null || externalVideoInfo.byteBuffer.limit() != buffer.getWidth() * buffer.getHeight() * 3 / 2) {
                    externalVideoInfo.byteBuffer = ByteBuffer.allocateDirect(buffer.getWidth() * buffer.getHeight() * 3 / 2);
                    externalVideoInfo.rawI420 = new byte[externalVideoInfo.byteBuffer.capacity()];
                }
                // The position is reset before I420Copy packs the three planes into the direct
                // buffer, and again before the bytes are read back into the heap array the engine
                // call takes.
                externalVideoInfo.byteBuffer.position(0);
                YuvHelper.I420Copy(i420Buffer.getDataY(), i420Buffer.getStrideY(), i420Buffer.getDataU(),
                        i420Buffer.getStrideU(), i420Buffer.getDataV(), i420Buffer.getStrideV(), externalVideoInfo.byteBuffer, frame.width, frame.height);
                externalVideoInfo.byteBuffer.position(0);
                externalVideoInfo.byteBuffer.get(externalVideoInfo.rawI420);
                frame.data = externalVideoInfo.rawI420;
                // Both texture-side buffers are released once the bytes are copied out, since
                // frame.data now points at rawI420.
                i420Buffer.release();
                buffer.release();
            }
            // Set for both texture formats, after the block, in the same way as in the raw case.
            frame.format = NERtcVideoFrame.Format.I420;
            break;
            // I420 and any other format are pushed unchanged.
            default:
                break;
        }
        // Color range and matrix are turned into the engine's integer values by VideoFrameUtils
        // before the push.
        int colorRange = VideoFrameUtils.getIntValueByVideoFrameRange(frame.colorRange);
        int colorMatrix = VideoFrameUtils.getIntValueByVideoFrameMatrix(frame.colorMatrix);
        int ret = mLiteEngine.pushExternalVideoFrame(LiteHelper.getLiteMediaStreamType(subStreamType), frame.data,
                frame.width, frame.height, frame.rotation, System.currentTimeMillis(),
                colorRange, colorMatrix);
        return ret == 0;
    }

    /**
     * Negative sample rate or channel count is rejected with 30003, while 0 is let through.
     * setExternalSubStreamAudioSource makes the same engine call with 1 as the last argument
     * instead of 0.
     */
    public synchronized int setExternalAudioSource(boolean enabled, int sampleRate, int channels) {
        if (engineIsNull("setExternalAudioSource" + ", enable:" + enabled + ", sampleRate:" + sampleRate +
                ", channels:" + channels)) {
            return 30005;
        }
        if (sampleRate < 0 || channels < 0) {
            Logging.e(TAG, "setExternalAudioSource invalid param with sampleRate: " + sampleRate +
                    ", channels: " + channels);
            return 30003;
        }
        return mLiteEngine.setExternalAudioSource(enabled, sampleRate, channels, 0);
    }

    /**
     * A null frame is rejected with 30003 before any field is read; the other fields and the start
     * flag are forwarded without range checks.
     */
    public synchronized int pushExternalAudioFrame(NERtcAudioExternalFrame frame, int start) {
        if (engineIsNull("pushExternalAudioFrame")) {
            return 30005;
        }
        if (frame == null) {
            Logging.e(TAG, "frame is null");
            return 30003;
        }
        return mLiteEngine.pushExternalAudioFrame(frame.audioData, frame.samplesPerChannel, frame.sampleRate, frame.numberOfChannels, frame.syncTimestamp, start);
    }

    /**
     * Passes null to engineIsNull, so a released engine returns 30005 without a log line.
     */
    public synchronized int getCurrentCamera() {
        if (engineIsNull(null)) {
            return 30005;
        }
        return mLiteEngine.getCurrentCamera();
    }

    /**
     * The role value becomes the engine's user role with no range check here.
     */
    @Override
    public synchronized int setClientRole(int role) {
        if (engineIsNull("setClientRole" + ": " + role)) {
            return 30005;
        }
        return mLiteEngine.setUserRole(role);
    }

    /**
     * Returns 0 without an engine, otherwise the engine state mapped by LiteHelper. joinChannel
     * and startLastmileProbeTest compare raw engine states instead of this mapped value.
     */
    @Override
    public synchronized int getConnectionState() {
        if (engineIsNull(null)) {
            return 0;
        }
        return LiteHelper.liteChannelStateToSDK(mLiteEngine.getConnectionState());
    }

    /**
     * The callback is always wrapped, even when it is null, and the params are converted by
     * LiteHelper.
     */
    @Override
    public synchronized int requestLLM(long uid, NERtcLLMRequestParams params, NERtcLLMRequestCallback callback) {
        if (engineIsNull("requestLLM" + " dstUid:" + uid + " ，params: "
                + params + " ，callback: " + callback)) {
            return 30005;
        }
        return mLiteEngine.requestLLM(uid, LiteHelper.getLiteLLMParams(params),
                new NERtcLLMCallbackWrapper(callback));
    }

    /**
     * Task info is converted by NERtcLiveStreamHelper and the callback wrapped; update and remove
     * below follow the same pattern.
     */
    @Override
    public synchronized int addLiveStreamTask(NERtcLiveStreamTaskInfo neTaskInfo, AddLiveTaskCallback callback) {
        if (engineIsNull("addLiveStreamTask" + " taskInfo:" + neTaskInfo + " ，callback: "
                + callback)) {
            return 30005;
        }
        return mLiteEngine.addLiveStreamTask(NERtcLiveStreamHelper.convertLiveStreamTaskInfo(neTaskInfo),
                new NERtcLiveStreamCallbackWrapper(callback));
    }

    @Override
    public synchronized int updateLiveStreamTask(NERtcLiveStreamTaskInfo neTaskInfo, UpdateLiveTaskCallback callback) {
        if (engineIsNull("updateLiveStreamTask" + " taskInfo:" + neTaskInfo + " ，callback: "
                + callback)) {
            return 30005;
        }
        return mLiteEngine.updateLiveStreamTask(NERtcLiveStreamHelper.convertLiveStreamTaskInfo(neTaskInfo),
                new NERtcLiveStreamCallbackWrapper(callback));
    }

    @Override
    public synchronized int removeLiveStreamTask(String taskId, DeleteLiveTaskCallback callback) {
        if (engineIsNull("removeLiveStreamTask" + " taskId:" + taskId + " ，callback: "
                + callback)) {
            return 30005;
        }
        return mLiteEngine.removeLiveStreamTask(taskId, new NERtcLiveStreamCallbackWrapper(callback));
    }

    /**
     * The stream type goes through LiteHelper; the one-argument form below sends the fixed stream
     * value 2 instead.
     */
    @Override
    public synchronized int sendSEIMsg(String seiMsg, NERtcVideoStreamType subStreamType) {
        if (engineIsNull("sendSEIMsg" + ":" + seiMsg + " streamType: "
                + subStreamType)) {
            return 30005;
        }
        return mLiteEngine.sendSEIMessage(seiMsg, LiteHelper.getLiteMediaStreamType(subStreamType));
    }

    @Override
    public synchronized int sendSEIMsg(String seiMsg) {
        if (engineIsNull("sendSEIMsg" + ":" + seiMsg)) {
            return 30005;
        }
        return mLiteEngine.sendSEIMessage(seiMsg, 2);
    }

    /**
     * A null callback is rejected after the engine check, so no snapshot is requested without a
     * callback to receive it.
     */
    @Override
    public synchronized int takeLocalSnapshot(NERtcVideoStreamType subStreamType,
                                              NERtcTakeSnapshotCallback callback) {
        if (engineIsNull("takeLocalSnapshot" + " streamType: " + subStreamType + " ," +
                "callback: " + callback)) {
            return 30005;
        }
        if (callback == null) {
            Logging.e(TAG, "takeLocalSnapshot failed! callback is null");
            return 30003;
        }
        return mLiteEngine.takeLocalSnapshot(LiteHelper.getLiteMediaStreamType(subStreamType),
                new NERtcSnapshotCallbackWrapper(callback));
    }

    /**
     * Same checks as takeLocalSnapshot, plus the remote uid passed first.
     */
    @Override
    public synchronized int takeRemoteSnapshot(long uid, NERtcVideoStreamType subStreamType,
                                               NERtcTakeSnapshotCallback callback) {
        if (engineIsNull("takeRemoteSnapshot" + " uid: " + uid + " ," + "streamType: " +
                subStreamType + " ," + "callback: " + callback)) {
            return 30005;
        }
        if (callback == null) {
            Logging.e(TAG, "takeRemoteSnapshot failed! callback is null");
            return 30003;
        }
        return mLiteEngine.takeRemoteSnapshot(uid, LiteHelper.getLiteMediaStreamType(subStreamType),
                new NERtcSnapshotCallbackWrapper(callback));
    }

    @Override
    public synchronized int setLocalMediaPriority(int priority, boolean preemptive) {
        if (engineIsNull("setLocalMediaPriority" + " priority: " + priority + " ," +
                "isPreemptive: " + preemptive)) {
            return 30005;
        }
        return mLiteEngine.setLocalMediaPriority(priority, preemptive);
    }

    /**
     * Two rejections, each logged and reported as 30003: a null configuration, and a destination
     * map that is null or empty. Only a non-empty map is converted and started.
     */
    @Override
    public synchronized int startChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration neChannelMediaRelayConfig) {
        if (engineIsNull("startChannelMediaRelay" + " config: " + neChannelMediaRelayConfig)) {
            return 30005;
        }
        if (neChannelMediaRelayConfig == null) {
            Logging.e(TAG, "startChannelMediaRelay failed! config is null");
            mLiteEngine.reportApiEvent("startChannelMediaRelay", 30003, null);
            return 30003;
        }
        Map<String, NERtcMediaRelayParam.ChannelMediaRelayInfo> dstMediaInfo = neChannelMediaRelayConfig.getDstMediaInfo();
        if (dstMediaInfo == null || dstMediaInfo.isEmpty()) {
            Logging.e(TAG, "startChannelMediaRelay failed! getDstMediaInfo is empty");
            mLiteEngine.reportApiEvent("startChannelMediaRelay", 30003, null);
            return 30003;
        }
        return mLiteEngine.startMediaRelayInfos(LiteHelper.getLiteMediaRelay(dstMediaInfo));
    }

    /**
     * Same two checks as startChannelMediaRelay before the update is sent.
     */
    @Override
    public synchronized int updateChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration neChannelMediaRelayConfig) {
        if (engineIsNull("updateChannelMediaRelay" + " config: " + neChannelMediaRelayConfig)) {
            return 30005;
        }
        if (neChannelMediaRelayConfig == null) {
            Logging.e(TAG, "updateChannelMediaRelay failed! config is null");
            mLiteEngine.reportApiEvent("updateChannelMediaRelay", 30003, null);
            return 30003;
        }
        Map<String, NERtcMediaRelayParam.ChannelMediaRelayInfo> dstMediaInfo = neChannelMediaRelayConfig.getDstMediaInfo();
        if (dstMediaInfo == null || dstMediaInfo.isEmpty()) {
            Logging.e(TAG, "updateChannelMediaRelay failed! getDstMediaInfo is empty");
            mLiteEngine.reportApiEvent("updateChannelMediaRelay", 30003, null);
            return 30003;
        }
        return mLiteEngine.updateMediaRelayInfos(LiteHelper.getLiteMediaRelay(dstMediaInfo));
    }

    /**
     * Stop, pause and resume take no arguments and only need a live engine.
     */
    @Override
    public synchronized int stopChannelMediaRelay() {
        if (engineIsNull("stopChannelMediaRelay")) {
            return 30005;
        }
        return mLiteEngine.stopMediaRelayInfos();
    }

    @Override
    public synchronized int pauseChannelMediaRelay() {
        if (engineIsNull("pauseChannelMediaRelay")) {
            return 30005;
        }
        return mLiteEngine.pauseMediaRelayInfos();
    }

    @Override
    public synchronized int resumeChannelMediaRelay() {
        if (engineIsNull("resumeChannelMediaRelay")) {
            return 30005;
        }
        return mLiteEngine.resumeMediaRelayInfos();
    }

    /**
     * When enabling, the interval must be at least 100 and a multiple of 100: 100 and 300 pass,
     * while 50 and 250 return 30003. When disabling, the interval is not checked.
     */
    @Override
    public synchronized int enableAudioVolumeIndication(boolean enable, int interval, boolean enableVad) {
        if (engineIsNull("enableAudioVolumeIndication" + ", enable:" + enable + ", interval:" + interval + ", " +
                "enableVad: " + enableVad)) {
            return 30005;
        }
        if (enable && (interval < 100 || interval % 100 != 0)) {
            Logging.i(TAG, "enableAudioVolumeIndication param error");
            return 30003;
        }
        return mLiteEngine.enableAudioVolumeIndication(enable, interval, enableVad);
    }

    /**
     * Negative volumes are rejected with 30003; any other value is forwarded with the uid.
     */
    @Override
    public synchronized int adjustUserPlaybackSignalVolume(long uid, int volume) {
        if (engineIsNull("adjustUserPlaybackSignalVolume" + " uid: " + uid + " ," + "volume: " + volume)) {
            return 30005;
        }
        if (volume < 0) {
            Logging.e(TAG, "adjustUserPlaybackSignalVolume invalid param with volume: " + volume);
            return 30003;
        }
        return mLiteEngine.adjustUserPlaybackSignalVolume(uid, volume);
    }

    /**
     * Same negative check as adjustUserPlaybackSignalVolume, applied to the whole channel.
     */
    @Override
    public synchronized int adjustChannelPlaybackSignalVolume(int volume) {
        if (engineIsNull("adjustChannelPlaybackSignalVolume" + ", volume: " + volume)) {
            return 30005;
        }
        if (volume < 0) {
            Logging.e(TAG, "adjustChannelPlaybackSignalVolume invalid param with volume: " + volume);
            return 30003;
        }
        return mLiteEngine.adjustChannelPlaybackSignalVolume(volume);
    }

    /**
     * The fallback options are forwarded as plain ints without validation.
     */
    @Override
    public synchronized int setLocalPublishFallbackOption(int option) {
        if (engineIsNull("setLocalPublishFallbackOption" + " option: " + option)) {
            return 30005;
        }
        return mLiteEngine.setPublishFallbackOption(option);
    }

    @Override
    public synchronized int setRemoteSubscribeFallbackOption(int option) {
        if (engineIsNull("setRemoteSubscribeFallbackOption" + " option: " + option)) {
            return 30005;
        }
        return mLiteEngine.setSubscribeFallbackOption(option);
    }

    /**
     * The enabled flag and the config are combined by LiteHelper into one engine crypto config.
     */
    @Override
    public synchronized int enableEncryption(boolean enabled, NERtcEncryptionConfig config) {
        if (engineIsNull("enable: " + enabled + " NERtcEncryptionConfig option: " + config)) {
            return 30005;
        }
        return mLiteEngine.enableMediaCrypto(LiteHelper.getLiteMediaCryptoConfig(enabled, config));
    }

    /**
     * 启动上行下行通道探测
     */
    public synchronized int startLastmileProbeTest(LastmileProbeConfig config) {
        if (engineIsNull("startLastmileProbeTest" + ": " + config)) {
            return 30005;
        }

        // Both expected bitrates must lie between 100000 and 5000000 inclusive, and at least one
        // direction must be probed. For example an uplink of 50000, or a config with both flags
        // false, is reported and rejected with 30003; a null config is rejected the same way.
        if (null == config
                || 100000 > config.expectedUplinkBitrate
                || 5000000 < config.expectedUplinkBitrate
                || 100000 > config.expectedDownlinkBitrate
                || 5000000 < config.expectedDownlinkBitrate
                || (!config.probeUplink && !config.probeDownlink)) {
            Logging.e(TAG, "start probe failed for config is invalid");
            mLiteEngine.reportApiEvent("startLastmileProbeTest", 30003, "");
            return 30003;
        }

        // Only raw main-engine states 0 and 6 allow a probe; any other state is reported and
        // returns 30005.
        int state = mLiteEngine.getConnectionState();
        if (state != 0 && state != 6) {
            Logging.e(TAG, "cannot probe for connection state:" + state);
            mLiteEngine.reportApiEvent("startLastmileProbeTest", 30005, "");
            return 30005;
        }

        // An existing probe engine whose state is not 0 means a test is still running.
        if (mProbeEngine != null && mProbeEngine.getConnectionState() != 0) {
            Logging.e(TAG, "already is in probe testing");
            mLiteEngine.reportApiEvent("startLastmileProbeTest", 30005, "");
            return 30005;
        }
        // The probe engine is separate from mLiteEngine, built with mode 3 and the same sink
        // wrapper, so its results reach the same callbacks.
        LiteSDKEngineConfig engineConfig = new LiteSDKEngineConfig();
        engineConfig.mode = 3;
        mProbeEngine = LiteEngineCenter.createProbeEngine(engineConfig, mSinkWrapper);
        int ret = mProbeEngine.initialize(new LiteSDKEngineParameter());
        // On initialise failure 30001 is reported, the probe engine is destroyed and cleared, and
        // the initialise code itself is returned.
        if (ret != 0) {
            mLiteEngine.reportApiEvent("startLastmileProbeTest", 30001, "");
            LiteEngineCenter.destroyProbeEngine(mProbeEngine);
            mProbeEngine = null;
            Logging.e(TAG, "initialize probe engine failed");
            return ret;
        }
        // Direction flags and bitrates are copied field by field from the public config into the
        // engine's probe config.
        LiteSDKProbeConfig liteConfig = new LiteSDKProbeConfig();
        liteConfig.upLink = config.probeUplink;
        liteConfig.downLink = config.probeDownlink;
        liteConfig.expectedUpLinkBitrate = config.expectedUplinkBitrate;
        liteConfig.expectedDownLinkBitrate = config.expectedDownlinkBitrate;
        ret = mProbeEngine.startProbe(liteConfig);
        // If startProbe fails the probe engine is destroyed, so it cannot block joinChannel; on
        // success it stays in mProbeEngine until stopLastmileProbeTest.
        if (ret != 0) {
            LiteEngineCenter.destroyProbeEngine(mProbeEngine);
            mProbeEngine = null;
            Logging.e(TAG, "start probe failed: " + ret);
        }
        return ret;
    }

    /**
     * With no probe engine the call reports 30005 but returns 0 to the caller. Otherwise the probe
     * engine is destroyed and cleared even when stopProbe fails, and stopProbe's code is returned.
     */
    public synchronized int stopLastmileProbeTest() {
        if (engineIsNull("stopLastmileProbeTest")) {
            return 30005;
        }

        if (mProbeEngine == null) {
            Logging.e(TAG, "not already is in probe testing");
            mLiteEngine.reportApiEvent("stopLastmileProbeTest", 30005, "");
            return 0;
        }
        int ret = mProbeEngine.stopProbe();
        if (ret != 0) {
            Logging.e(TAG, "stop probe failed");
        }
        LiteEngineCenter.destroyProbeEngine(mProbeEngine);
        mProbeEngine = null;
        return ret;
    }

    /**
     * The last engine argument is fixed at 0.
     */
    @Override
    public synchronized int setRemoteHighPriorityAudioStream(boolean enabled, long uid) {
        if (engineIsNull("setRemoteHighPriorityAudioStream" + " enabled: " + enabled + " ,uid: " + uid)) {
            return 30005;
        }
        return mLiteEngine.setHighPriorityRemoteAudioStream(enabled, uid, 0);
    }

    /**
     * The uid array is forwarded as is, with no null or length check here.
     */
    @Override
    public synchronized int setAudioSubscribeOnlyBy(long[] uids) {
        if (engineIsNull("setAudioSubscribeOnlyBy" + " : " + Arrays.toString(uids))) {
            return 30005;
        }
        return mLiteEngine.setAudioSubscribeOnlyBy(uids);
    }

    /**
     * The roll-off model is converted by LiteHelper; both distances are forwarded unchecked.
     */
    @Override
    public synchronized int setAudioRecvRange(int audible_distance, int conversational_distance, NERtcDistanceRolloffModel roll_off) {
        if (engineIsNull("setAudioRecvRange" + " audible_distance:" + audible_distance + " ，" +
                "conversational_distance: " + conversational_distance + ", roll_off: " + roll_off)) {
            return 30005;
        }
        return mLiteEngine.setAudioRecvRange(audible_distance, conversational_distance,
                LiteHelper.getLiteDistanceRolloffModel(roll_off));
    }

    /**
     * The four position fields are read directly, so a null position throws NullPointerException
     * after the engine check.
     */
    @Override
    public synchronized int updateSelfPosition(NERtcPositionInfo position) {
        if (engineIsNull("updateSelfPosition:" + position)) {
            return 30005;
        }
        return mLiteEngine.updateSelfPosition(position.mSpeakerPosition, position.mSpeakerQuaternion,
                position.mHeadPosition, position.mHeadQuaternion);
    }

    /**
     * The spatializer calls pass booleans unchanged and convert enum-typed arguments through
     * LiteHelper.
     */
    @Override
    public synchronized int enableSpatializerRoomEffects(boolean enable) {
        if (engineIsNull("enableSpatializerRoomEffects" + " enable:" + enable)) {
            return 30005;
        }
        return mLiteEngine.enableSpatializerRoomEffects(enable);
    }

    @Override
    public synchronized int setSpatializerRoomProperty(NERtcSpatializerRoomProperty property) {
        if (engineIsNull("setSpatializerRoomProperty room_property:" + property)) {
            return 30005;
        }
        return mLiteEngine.setSpatializerRoomProperty(LiteHelper.getLiteSpatializerRoomProperty(property));
    }

    @Override
    public synchronized int setSpatializerRenderMode(NERtcSpatializerRenderMode render_mode) {
        if (engineIsNull("setSpatializerRenderMode" + " mode:" + render_mode)) {
            return 30005;
        }
        return mLiteEngine.setSpatializerRenderMode(LiteHelper.getLiteSpatializerRenderMode(render_mode));
    }

    @Override
    public synchronized int enableSpatializer(boolean enabled, boolean apply_to_team) {
        if (engineIsNull("enableSpatializer" + " enable:" + enabled + " applyToTeam:" + apply_to_team)) {
            return 30005;
        }
        return mLiteEngine.enableSpatializer(enabled, apply_to_team);
    }

    @Override
    public synchronized int initSpatializer() {
        if (engineIsNull("initSpatializer")) {
            return 30005;
        }
        return mLiteEngine.initSpatializer();
    }

    @Override
    public synchronized int setRangeAudioMode(NERtcRangeAudioMode audioMode) {
        if (engineIsNull("setRangeAudioMode: mode" + audioMode)) {
            return 30005;
        }
        return mLiteEngine.setRangeAudioMode(LiteHelper.getLiteRangeAudioMode(audioMode));
    }

    @Override
    public synchronized int setRangeAudioTeamID(int teamID) {
        if (engineIsNull("setRangeAudioTeamID: teamId" + teamID)) {
            return 30005;
        }
        return mLiteEngine.setRangeAudioTeamID(teamID);
    }

    /**
     * The stream type is converted by getLiteAudioStreamType, the audio counterpart of the video
     * stream mapping.
     */
    @Override
    public synchronized int setSubscribeAudioBlocklist(long[] uids, NERtcAudioStreamType subStreamType) {
        if (engineIsNull("setSubscribeAudioBlocklist" + " streamType:" + subStreamType)) {
            return 30005;
        }
        return mLiteEngine.setSubscribeAudioBlocklist(uids, LiteHelper.getLiteAudioStreamType(subStreamType));
    }

    @Override
    public synchronized int setSubscribeAudioAllowlist(long[] uids) {
        if (engineIsNull("setSubscribeAudioAllowlist")) {
            return 30005;
        }
        return mLiteEngine.setSubscribeAudioAllowlist(uids);
    }

    /**
     * The three sub-stream audio methods make the same engine calls as enableLocalAudio,
     * muteLocalAudioStream and subscribeRemoteAudioStream, with 1 in place of 0.
     */
    @Override
    public synchronized int enableLocalSubStreamAudio(boolean enable) {
        if (engineIsNull("enableLocalSubStreamAudio: " + enable)) {
            return 30005;
        }
        return mLiteEngine.enableLocalAudio(enable, 1);
    }

    @Override
    public synchronized int muteLocalSubStreamAudio(boolean mute) {
        if (engineIsNull("muteLocalSubStreamAudio: " + mute)) {
            return 30005;
        }
        return mLiteEngine.muteLocalAudio(mute, 1);
    }

    @Override
    public synchronized int subscribeRemoteSubStreamAudio(long uid, boolean mute) {
        if (engineIsNull("subscribeRemoteSubStreamAudio" + " uid: " + uid + " ,subscribe: " + mute)) {
            return 30005;
        }
        return mLiteEngine.subscribeRemoteAudio(mute, uid, 1);
    }

    /**
     * Local data sending and remote data subscription are separate engine switches; sendData below
     * pushes the bytes.
     */
    @Override
    public synchronized int enableLocalData(boolean enabled) {
        if (engineIsNull("enableLocalData enabled: " + enabled)) {
            return 30005;
        }
        return mLiteEngine.enableLocalData(enabled);
    }

    @Override
    public synchronized int subscribeRemoteData(boolean subscribe, long uid) {
        if (engineIsNull("subscribeRemoteData" + " subscribe: "
                + subscribe + " , userID: " + uid)) {
            return 30005;
        }
        return mLiteEngine.subscribeRemoteData(subscribe, uid);
    }

    /**
     * Checks run in order: released engine 30005, null frame 30003, zero size 30003, size above
     * 128000 30123. Exactly 128000 is accepted, and the size is not compared with the real length
     * of externalData here.
     */
    @Override
    public synchronized int sendData(NERtcDataExternalFrame frame) {
        if (engineIsNull(null)) {
            return 30005;
        }
        if (frame == null) {
            Logging.e(TAG, "data frame is null");
            return 30003;
        }
        if (frame.dataSize == 0) {
            Logging.e(TAG, "data size is 0");
            return 30003;
        }
        if (frame.dataSize > 128000L) {
            Logging.e(TAG, "data size is overflow");
            return 30123;
        }
        return mLiteEngine.sendData(frame.externalData, frame.dataSize);
    }

    /**
     * A null or empty name returns 30003; eventID may be null and is passed through.
     */
    @Override
    public synchronized int reportCustomEvent(String name, String eventID, HashMap<String, Object> eventInfo) {
        if (engineIsNull("reportCustomEvent" + " eventName: " + name + ", customIdentify: " + eventID + ", param: " + eventInfo)) {
            return 30005;
        }
        if (TextUtils.isEmpty(name)) {
            return 30003;
        }
        // The map's toString text is parsed as JSON and written back out. Any failure is logged,
        // leaves eventJson at its empty default, and the event is still reported.
        String eventJson = "";
        try {
            String valueJson = eventInfo == null ? "" : eventInfo.toString();
            JSONObject jsonObject = new JSONObject(valueJson);
            eventJson = jsonObject.toString();
        } catch (Exception e) {
            Logging.e(TAG, "report param convert to json failed .");
        }
        return mLiteEngine.reportCustomEvent(name, eventID, eventJson);
    }


    /**
     * Called back by views registered in setupLocalVideoCanvas, setupLocalSubStreamVideoCanvas and
     * setupPlayStreamingCanvas. The type is the stream value each registered with, and isMirror
     * true becomes 1, false becomes 2.
     */
    @Override
    public synchronized void mirrorChange(int type, boolean isMirror) {
        if (engineIsNull("mirrorChange" + " streamType: " + type + " ,mirror: " + isMirror)) {
            return;
        }
        mLiteEngine.setLocalVideoMirrorMode(type, isMirror ? 1 : 2);
    }

    /**
     * Tears down in this order: uninitialise and destroy the engine, then null the field so later
     * calls take the engineIsNull path. Next it frees external video state under the main, sub
     * and null stream keys, and finally it leaves the shared list. A second call skips the engine part.
     */
    @Override
    public synchronized void release() {
        Logging.i(TAG, "release start");
        if (mLiteEngine != null) {
            // Uninitialise runs before destroy, and both run only once because the field is
            // cleared right after.
            mLiteEngine.unInitialize();
            LiteEngineCenter.destroyEngine(mLiteEngine);
            mLiteEngine = null;
        }
        releaseExternalVideo(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        releaseExternalVideo(NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
        // The null key belongs to the overloads that take no stream type. A key with no entry, or
        // with no EGL handler, returns at once.
        releaseExternalVideo(null);
        if (mChannelList != null) {
            // Removal from the list comes last, after the engine is gone. Another channel's
            // checkHasJoined may still see this instance briefly, but its released engine then
            // answers false.
            mChannelList.remove(this);
        }
        Logging.i(TAG, "release finish");
    }

    /**
     * From here on most methods follow one pattern: check the engine under the instance lock; if
     * it is gone, log the arguments and return the fallback (30005 for int, false for boolean,
     * 30005L for long, an empty string or a new object otherwise); else forward to the engine and
     * return its result.
     */
    public synchronized int setAudioProfileAndScenario(int audioProfile, int scenario) {
        if (engineIsNull("setAudioProfileAndScenario" + " ,profile: " + audioProfile + " scenario:" + scenario)) {
            return 30005;
        }
        return mLiteEngine.setAudioProfileAndScenario(audioProfile, scenario);
    }

    public synchronized int setAudioProfile(int audioProfile) {
        if (engineIsNull("setAudioProfile" + " ,profile: " + audioProfile)) {
            return 30005;
        }
        return mLiteEngine.setAudioProfile(audioProfile);
    }

    public synchronized int setAudioScenario(int scenario) {
        if (engineIsNull("setAudioScenario" + " ,scenario: " + scenario)) {
            return 30005;
        }
        return mLiteEngine.setAudioScenario(scenario);
    }

    /**
     * The preview type is an int passed straight through; no stream-type conversion is done here.
     */
    public synchronized int startPreview(int type) {
        if (engineIsNull("startPreview" + " ,streamType: " + type)) {
            return 30005;
        }
        return mLiteEngine.startPreview(type);
    }

    public synchronized int stopPreview(int type) {
        if (engineIsNull("stopPreview" + " ,streamType: " + type)) {
            return 30005;
        }
        return mLiteEngine.stopPreview(type);
    }

    /**
     * Capability queries fall back to false, so a released channel reports every camera feature as
     * unsupported.
     */
    public synchronized boolean isCameraZoomSupported() {
        if (engineIsNull("isCameraZoomSupported")) {
            return false;
        }
        return mLiteEngine.isCameraZoomSupported();
    }

    public synchronized void setCameraZoomFactor(float factor) {
        if (engineIsNull("setCameraZoomFactor" + " zoomValue: " + factor)) {
            return;
        }
        mLiteEngine.setCameraZoomFactor(factor);
    }

    /**
     * The engine value is cast to int; a fractional zoom such as 2.5 would come back as 2. The
     * same cast applies to getCameraMaxZoom.
     */
    public synchronized int getCameraCurrentZoom() {
        if (engineIsNull("getCameraCurrentZoom")) {
            return 30005;
        }
        return (int) mLiteEngine.getCameraCurrentZoom();
    }

    public synchronized int getCameraMaxZoom() {
        if (engineIsNull("getCameraMaxZoom")) {
            return 30005;
        }
        return (int) mLiteEngine.getCameraMaxZoom();
    }

    public synchronized boolean isCameraTorchSupported() {
        if (engineIsNull("isCameraTorchSupported")) {
            return false;
        }
        return mLiteEngine.isCameraTorchSupported();
    }

    public synchronized int setCameraTorchOn(boolean on) {
        if (engineIsNull("setCameraTorchOn" + " on:" + on)) {
            return 30005;
        }
        return mLiteEngine.setCameraTorchOn(on);
    }

    public synchronized boolean isCameraExposurePositionSupported() {
        if (engineIsNull("isCameraExposurePositionSupported")) {
            return false;
        }
        return mLiteEngine.isCameraExposurePositionSupported();
    }

    /**
     * Exposure and focus coordinates are forwarded as given, with no range check here.
     */
    public synchronized int setCameraExposurePosition(float x, float y) {
        if (engineIsNull("setCameraExposurePosition" + " x:" + x + " y:" + y)) {
            return 30005;
        }
        return mLiteEngine.setCameraExposurePosition(x, y);
    }

    public synchronized boolean isCameraFocusSupported() {
        if (engineIsNull("isCameraFocusSupported")) {
            return false;
        }
        return mLiteEngine.isCameraFocusSupported();
    }

    public synchronized int setCameraFocusPosition(float x, float y) {
        if (engineIsNull("setCameraFocusPosition" + " x:" + x + " y:" + y)) {
            return 30005;
        }
        return mLiteEngine.setCameraFocusPosition(x, y);
    }

    /**
     * Reads the engine's loudspeaker mode; setSpeakerphoneOn writes the same setting.
     */
    public synchronized boolean isSpeakerphoneOn() {
        if (engineIsNull("isSpeakerphoneOn")) {
            return false;
        }
        return mLiteEngine.getLoudspeakerMode();
    }

    public synchronized int setSpeakerphoneOn(boolean enable) {
        if (engineIsNull("setSpeakerphoneOn" + " enable:" + enable)) {
            return 30005;
        }
        return mLiteEngine.setLoudspeakerMode(enable);
    }

    public synchronized int setAudioFocusMode(int focusMode) {
        if (engineIsNull("setAudioFocusMode" + " focusMode:" + focusMode)) {
            return 30005;
        }
        return mLiteEngine.setAudioFocusMode(focusMode);
    }

    /**
     * The untyped and typed dump starts are separate engine calls; stopAudioDump stops either.
     */
    public synchronized int startAudioDump() {
        if (engineIsNull("startAudioDump")) {
            return 30005;
        }
        return mLiteEngine.startAudioDump();
    }

    public synchronized int startAudioDumpWithType(int type) {
        if (engineIsNull("startAudioDumpWithType" + " dumpType:" + type)) {
            return 30005;
        }
        return mLiteEngine.startAudioDumpWithType(type);
    }

    public synchronized int stopAudioDump() {
        if (engineIsNull("stopAudioDump")) {
            return 30005;
        }
        return mLiteEngine.stopAudioDump();
    }

    public synchronized int setAudioEffectPreset(int preset) {
        if (engineIsNull("setAudioEffectPreset" + " preset:" + preset)) {
            return 30005;
        }
        return mLiteEngine.setAudioEffectPreset(preset);
    }

    public synchronized int setVoiceBeautifierPreset(int preset) {
        if (engineIsNull("setVoiceBeautifierPreset" + " preset:" + preset)) {
            return 30005;
        }
        return mLiteEngine.setVoiceBeautifierPreset(preset);
    }

    public synchronized int setLocalVoicePitch(double pitch) {
        if (engineIsNull("setLocalVoicePitch" + " pitch:" + pitch)) {
            return 30005;
        }
        return mLiteEngine.setLocalVoicePitch(pitch);
    }

    public synchronized int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        if (engineIsNull("setLocalVoiceEqualization" + " bandFrequency:" + bandFrequency + " bandGain:" + bandGain)) {
            return 30005;
        }
        return mLiteEngine.setLocalVoiceEqualization(bandFrequency, bandGain);
    }

    public synchronized int setLocalVoiceReverbParam(LiteSDKReverbParam param) {
        if (engineIsNull("setLocalVoiceReverbParam" + " param:" + param)) {
            return 30005;
        }
        return mLiteEngine.setLocalVoiceReverbParam(param);
    }

    /**
     * Sends the dump type's getValue, not its ordinal.
     */
    public synchronized int setVideoDump(NERtcConstants.NERtcVideoDumpType type) {
        if (engineIsNull("setVideoDump" + " type:" + type)) {
            return 30005;
        }
        return mLiteEngine.setVideoDump(type.getValue());
    }

    /**
     * A null codecType is sent as 3 and a null frameType as 1. The frame itself is not
     * null-checked, so a null frame throws when its fields are read.
     */
    public synchronized int pushExternalVideoEncodedFrame(NERtcVideoStreamType streamType, NERtcVideoEncodedFrame frame) {
        if (engineIsNull("pushExternalVideoEncodedFrame" + " streamType: " + streamType + "encodedFrame:" + frame)) {
            return 30005;
        }
        return mLiteEngine.pushExternalVideoEncodedFrame(LiteHelper.getLiteMediaStreamType(streamType),
                frame.codecType == null ? 3 : frame.codecType.intValue,
                frame.frameType == null ? 1 : frame.frameType.intValue,
                frame.nalLengths, frame.nalData, frame.timestampUs, frame.width, frame.height);
    }

    /**
     * The observer setters here wrap a non-null observer in its matching wrapper and forward null
     * as null.
     */
    public synchronized int setPreDecodeObserver(NERtcPreDecodeObserver observer) {
        if (engineIsNull("setPreDecodeObserver" + " observer:" + observer)) {
            return 30005;
        }
        return mLiteEngine.setPreDecodeObserver(observer == null ? null : new NERtcPreDecodeObserverWrapper(observer));
    }

    public synchronized int setRemoteVideoFrameObserver(NERtcFrameObserver observer) {
        if (engineIsNull("setPreDecodeObserver" + " observer:" + observer)) {
            return 30005;
        }
        return mLiteEngine.setRemoteVideoFrameObserver(observer == null ? null : new NERtcFrameObserverWrapper(observer));
    }

    public synchronized int setVideoEncoderQosObserver(NERtcVideoEncoderQosObserver observer) {
        if (engineIsNull("setVideoEncoderQosObserver" + " observer:" + observer)) {
            return 30005;
        }
        return mLiteEngine.setVideoEncoderQosObserver(observer == null ? null : new NERtcVideoEncoderQosObserverWrapper(observer));
    }

    /**
     * Sample rate and channel count reach the engine without the negative check done by
     * setExternalAudioSource.
     */
    public synchronized int setExternalAudioRender(boolean enable, int sampleRate, int channels) {
        if (engineIsNull("setExternalAudioRender" + " enable:" + enable + " sampleRate:" + sampleRate + " " + "channels:" + channels)) {
            return 30005;
        }
        return mLiteEngine.setExternalAudioRender(enable, sampleRate, channels);
    }

    /**
     * The caller's ByteBuffer and length are forwarded unchanged to the engine.
     */
    public synchronized int pullExternalAudioFrame(ByteBuffer data, int length) {
        if (engineIsNull("pullExternalAudioFrame" + " buffer:" + data + " len:" + length)) {
            return 30005;
        }
        return mLiteEngine.pullExternalAudioFrame(data, length);
    }

    public synchronized int setAudioFrameObserver(NERtcAudioFrameObserver observer) {
        if (engineIsNull("setAudioFrameObserver" + " observer:" + observer)) {
            return 30005;
        }
        return mLiteEngine.setAudioFrameObserver(observer == null ? null : new NERtcAudioFrameObserverWrapper(observer));
    }

    /**
     * All four audio frame parameter setters convert the request format through the same
     * LiteHelper method.
     */
    public synchronized int setRecordingAudioFrameParameters(NERtcAudioFrameRequestFormat requestFormat) {
        if (engineIsNull("setRecordingAudioFrameParameters" + " format:" + requestFormat)) {
            return 30005;
        }
        return mLiteEngine.setRecordingAudioFrameParameters(LiteHelper.getLiteAudioFrameRequestFormat(requestFormat));
    }

    public synchronized int setPlaybackAudioFrameParameters(NERtcAudioFrameRequestFormat requestFormat) {
        if (engineIsNull("setPlaybackAudioFrameParameters" + " format:" + requestFormat)) {
            return 30005;
        }
        return mLiteEngine.setPlaybackAudioFrameParameters(LiteHelper.getLiteAudioFrameRequestFormat(requestFormat));
    }

    public synchronized int setStreamAlignmentProperty(boolean baseline) {
        if (engineIsNull("setStreamAlignmentProperty" + " enable:" + baseline)) {
            return 30005;
        }
        return mLiteEngine.setStreamAlignmentProperty(baseline);
    }

    /**
     * The fallback is 30005L, returned through the same long as a real offset.
     */
    public synchronized long getNtpTimeOffset() {
        if (engineIsNull("getNtpTimeOffset")) {
            return 30005L;
        }
        return mLiteEngine.getNtpTimeOffset();
    }

    public synchronized int setExternalSubStreamAudioSource(boolean enabled, int sampleRate, int channels) {
        if (engineIsNull("setExternalSubStreamAudioSource" + " enabled:" + enabled + " sampleRate:" + sampleRate + " channels:" + channels)) {
            return 30005;
        }
        return mLiteEngine.setExternalAudioSource(enabled, sampleRate, channels, 1);
    }

    /**
     * Like getFeatureSupportedType, this sends the enum's ordinal, so reordering NERtcFeatureType
     * changes the value the engine receives.
     */
    public synchronized boolean isFeatureSupported(NERtcFeatureType featureType) {
        if (engineIsNull("isFeatureSupported" + " featureType:" + featureType)) {
            return false;
        }
        return mLiteEngine.isFeatureSupport(featureType.ordinal());
    }

    public synchronized int getNetworkType() {
        if (engineIsNull("getNetworkType")) {
            return 30005;
        }
        return mLiteEngine.getNetworkType();
    }

    /**
     * The key is translated by LiteHelper before the lookup; without an engine the result is an
     * empty string.
     */
    public synchronized String getParameter(String key, String extra) {
        if (engineIsNull("getParameter" + " parameterKey:" + key + " extraInfo:" + extra)) {
            return "";
        }
        return mLiteEngine.getParameters(LiteHelper.getLitePrivateParamKey(key), extra);
    }

    /**
     * A null payloadType is sent as 111. The type is forwarded as the engine's first argument and
     * the frame fields in the order shown.
     */
    public synchronized int pushExternalAudioEncodedFrameInternal(int type, NERtcAudioEncodedFrame frame) {
        if (engineIsNull("pushExternalAudioEncodedFrameInternal" + " audioType:" + type + " frame:" + frame)) {
            return 30005;
        }
        return mLiteEngine.pushExternalAudioEncodedFrame(type, frame.data, frame.timeStampUs, frame.sampleRate,
                frame.channels, frame.samplesPerChannel, frame.encodedLen, frame.encodedTimestamp,frame.payloadType == null?111:frame.payloadType.intValue,
                frame.rmsLevel);
    }

    /**
     * The interval is forwarded as a long without checks.
     */
    public synchronized int setInitializeDone(long intervalMs) {
        if (engineIsNull("setInitializeDone" + " timeIntervalMs:" + intervalMs)) {
            return 30005;
        }
        return mLiteEngine.setInitializeDone(intervalMs);
    }

    public synchronized int setPlaybackBeforeMixingAudioFrameParameters(NERtcAudioFrameRequestFormat requestFormat) {
        if (engineIsNull("setPlaybackBeforeMixingAudioFrameParameters" + " format:" + requestFormat)) {
            return 30005;
        }
        return mLiteEngine.setPlaybackBeforeMixingAudioFrameParameters(LiteHelper.getLiteAudioFrameRequestFormat(requestFormat));
    }

    public synchronized int setMixedAudioFrameParameters(NERtcAudioFrameRequestFormat requestFormat) {
        if (engineIsNull("setMixedAudioFrameParameters" + " format:" + requestFormat)) {
            return 30005;
        }
        return mLiteEngine.setMixedAudioFrameParameters(LiteHelper.getLiteAudioFrameRequestFormat(requestFormat));
    }

    /**
     * No range check here, unlike adjustChannelPlaybackSignalVolume and
     * adjustUserPlaybackSignalVolume, which reject negatives.
     */
    public synchronized int adjustRecordingSignalVolume(int volume) {
        if (engineIsNull("adjustRecordingSignalVolume" + " volume:" + volume)) {
            return 30005;
        }
        return mLiteEngine.adjustRecordingSignalVolume(volume);
    }

    public synchronized int adjustPlaybackSignalVolume(int volume) {
        if (engineIsNull("adjustPlaybackSignalVolume" + " volume:" + volume)) {
            return 30005;
        }
        return mLiteEngine.adjustPlaybackSignalVolume(volume);
    }

    /**
     * The mixing option is converted by LiteHelper. The mixing volume getters below return their
     * fallback through the same int as a real reading.
     */
    public synchronized int startAudioMixing(NERtcCreateAudioMixingOption option) {
        if (engineIsNull("startAudioMixing" + " option:" + option)) {
            return 30005;
        }
        return mLiteEngine.startAudioMixing(LiteHelper.getLiteAudioMixingOption(option));
    }

    public synchronized int stopAudioMixing() {
        if (engineIsNull("stopAudioMixing")) {
            return 30005;
        }
        return mLiteEngine.stopAudioMixing();
    }

    public synchronized int pauseAudioMixing() {
        if (engineIsNull("pauseAudioMixing")) {
            return 30005;
        }
        return mLiteEngine.pauseAudioMixing();
    }

    public synchronized int resumeAudioMixing() {
        if (engineIsNull("resumeAudioMixing")) {
            return 30005;
        }
        return mLiteEngine.resumeAudioMixing();
    }

    public synchronized int setAudioMixingSendVolume(int volume) {
        if (engineIsNull("setAudioMixingSendVolume")) {
            return 30005;
        }
        return mLiteEngine.setAudioMixingSendVolume(volume);
    }

    public synchronized int getAudioMixingSendVolume() {
        if (engineIsNull("getAudioMixingSendVolume")) {
            return 30005;
        }
        return mLiteEngine.getAudioMixingSendVolume();
    }

    public synchronized int setAudioMixingPlaybackVolume(int volume) {
        if (engineIsNull("setAudioMixingPlaybackVolume")) {
            return 30005;
        }
        return mLiteEngine.setAudioMixingPlaybackVolume(volume);
    }

    public synchronized int getAudioMixingPlaybackVolume() {
        if (engineIsNull("getAudioMixingPlaybackVolume")) {
            return 30005;
        }
        return mLiteEngine.getAudioMixingPlaybackVolume();
    }

    /**
     * Duration and position getters are long-valued and fall back to 30005L.
     */
    public synchronized long getAudioMixingDuration() {
        if (engineIsNull("getAudioMixingDuration")) {
            return 30005L;
        }
        return mLiteEngine.getAudioMixingDuration();
    }

    public synchronized long getAudioMixingCurrentPosition() {
        if (engineIsNull("getAudioMixingCurrentPosition")) {
            return 30005L;
        }
        return mLiteEngine.getAudioMixingCurrentPosition();
    }

    public synchronized int setAudioMixingPosition(long mseconds) {
        if (engineIsNull("setAudioMixingPosition")) {
            return 30005;
        }
        return mLiteEngine.setAudioMixingPosition(mseconds);
    }

    /**
     * A null option is reported and rejected with 30003. The other effect methods forward the
     * effect id without checks, since ids are not tracked in this class.
     */
    public synchronized int playEffect(int effectId, NERtcCreateAudioEffectOption option) {
        if (engineIsNull("playEffect")) {
            return 30005;
        }
        if (option == null) {
            mLiteEngine.reportApiEvent("playEffect", 30003, null);
            return 30003;
        }
        return mLiteEngine.playEffect(effectId, LiteHelper.getLiteAudioEffectOption(option));
    }

    public synchronized int stopEffect(int effectId) {
        if (engineIsNull("stopEffect")) {
            return 30005;
        }
        return mLiteEngine.stopEffect(effectId);
    }

    public synchronized int stopAllEffects() {
        if (engineIsNull("stopAllEffects")) {
            return 30005;
        }
        return mLiteEngine.stopAllEffects();
    }

    public synchronized int pauseEffect(int effectId) {
        if (engineIsNull("pauseEffect" + " effectId:" + effectId)) {
            return 30005;
        }
        return mLiteEngine.pauseEffect(effectId);
    }

    public synchronized int resumeEffect(int effectId) {
        if (engineIsNull("resumeEffect" + " effectId:" + effectId)) {
            return 30005;
        }
        return mLiteEngine.resumeEffect(effectId);
    }

    public synchronized int pauseAllEffects() {
        if (engineIsNull("pauseAllEffects")) {
            return 30005;
        }
        return mLiteEngine.pauseAllEffects();
    }

    public synchronized int resumeAllEffects() {
        if (engineIsNull("resumeAllEffects")) {
            return 30005;
        }
        return mLiteEngine.resumeAllEffects();
    }

    public synchronized int setEffectSendVolume(int effectId, int volume) {
        if (engineIsNull("setEffectSendVolume" + " effectId:" + effectId + " volume:" + volume)) {
            return 30005;
        }
        return mLiteEngine.setEffectSendVolume(effectId, volume);
    }

    public synchronized int getEffectSendVolume(int effectId) {
        if (engineIsNull("getEffectSendVolume")) {
            return 30005;
        }
        return mLiteEngine.getEffectSendVolume(effectId);

    }

    public synchronized int setEffectPlaybackVolume(int effectId, int volume) {
        if (engineIsNull("setEffectPlaybackVolume" + " effectId:" + effectId + " volume:" + volume)) {
            return 30005;
        }
        return mLiteEngine.setEffectPlaybackVolume(effectId, volume);
    }

    public synchronized int setEffectPosition(int effectId, long position) {
        if (engineIsNull("setEffectPosition" + " effectId:" + effectId + " position:" + position)) {
            return 30005;
        }
        return mLiteEngine.setEffectPosition(effectId, position);
    }

    public synchronized int setEffectPitch(int effectId, int pitch) {
        if (engineIsNull("setEffectPitch" + " effectId:" + effectId + " pitch:" + pitch)) {
            return 30005;
        }
        return mLiteEngine.setEffectPitch(effectId, pitch);
    }

    public synchronized int getEffectPitch(int effectId) {
        if (engineIsNull("getEffectPitch" + " effectId:" + effectId)) {
            return 30005;
        }
        return mLiteEngine.getEffectPitch(effectId);
    }

    /**
     * The streaming room info is read field by field, so a null config or room info throws
     * NullPointerException. The join parameter is built with no options.
     */
    public synchronized int startPushStreaming(NERtcPushStreamingConfig config) {
        if (engineIsNull("startPushStreaming" + " config:" + config)) {
            return 30005;
        }
        return mLiteEngine.startPushStreaming(config.streamingUrl, LiteHelper.getLiteJoinParameter(
                config.streamingRoomInfo.token, config.streamingRoomInfo.channelName,
                config.streamingRoomInfo.uid, null));
    }

    public synchronized int stopPushStreaming() {
        if (engineIsNull("stopPushStreaming")) {
            return 30005;
        }
        return mLiteEngine.stopPushStreaming();
    }

    /**
     * Names the canvas after the URL, e.g. "live1" gives "live1_playStream", registers this
     * instance as the view's listener with stream value 2, and forces the external-render flag to
     * false.
     */
    public synchronized int setupPlayStreamingCanvas(String url, IVideoRender canvas) {
        if (engineIsNull("setupPlayStreamingCanvas")) {
            return 30005;
        }
        LiteSDKVideoCanvas liteSDKVideoCanvas = createLiteSDKVideoCanvas(canvas, url + "_playStream");
        if (canvas != null) {
            canvas.setLocalViewActionListener(this, 2);
        }
        liteSDKVideoCanvas.useExternalRender = false;
        return mLiteEngine.setupPlayStreamingCanvas(url, liteSDKVideoCanvas);
    }

    /**
     * The playback config is converted by LiteHelper. The same URL string is passed to every
     * play-streaming call, from the canvas through seek.
     */
    public synchronized int startPlayStreaming(String url, NERtcPlayStreamingConfig config) {
        if (engineIsNull("startPlayStreaming")) {
            return 30005;
        }
        return mLiteEngine.startPlayStreaming(url, LiteHelper.getLitePlayStreamingConfig(config));
    }

    public synchronized int stopPlayStreaming(String url) {
        if (engineIsNull("stopPlayStreaming")) {
            return 30005;
        }
        return mLiteEngine.stopPlayStreaming(url);
    }

    public synchronized int pausePlayStreaming(String url) {
        if (engineIsNull("pausePlayStreaming")) {
            return 30005;
        }
        return mLiteEngine.pausePlayStreaming(url);
    }

    public synchronized int resumePlayStreaming(String url) {
        if (engineIsNull("resumePlayStreaming")) {
            return 30005;
        }
        return mLiteEngine.resumePlayStreaming(url);
    }

    public synchronized int mutePlayStreaming(String url, int streamType, boolean isMute) {
        if (engineIsNull("mutePlayStreaming")) {
            return 30005;
        }
        return mLiteEngine.mutePlayStreaming(url, streamType, isMute);
    }

    public synchronized int seekPlayStreaming(String url, long milliSeconds) {
        if (engineIsNull("seekPlayStreaming")) {
            return 30005;
        }
        return mLiteEngine.seekPlayStreaming(url, milliSeconds);
    }

    /**
     * The caption config is converted by LiteHelper; stop takes no arguments.
     */
    public synchronized int startASRCaption(NERtcASRCaptionConfig config) {
        if (engineIsNull("startASRCaption" + " config:" + config)) {
            return 30005;
        }
        return mLiteEngine.startASRCaption(LiteHelper.getLiteASRCaptionConfig(config));
    }

    public synchronized int stopASRCaption() {
        if (engineIsNull("stopASRCaption")) {
            return 30005;
        }
        return mLiteEngine.stopASRCaption();
    }

    public synchronized int aiManualInterrupt(long uid) {
        if (engineIsNull("aiManualInterrupt" + " dstUid:" + uid)) {
            return 30005;
        }
        return mLiteEngine.aiManualInterrupt(uid);
    }

    /**
     * Sends the mode's ordinal; a null mode throws NullPointerException after the engine check.
     */
    public synchronized int setAINSMode(NERtcAudioAINSMode ainsMode) {
        if (engineIsNull("setAINSMode" + " mode:" + ainsMode)) {
            return 30005;
        }
        return mLiteEngine.setAINSMode(ainsMode.ordinal());
    }

    public synchronized int setMultiPathOption(NERtcMultiPathOption option) {
        if (engineIsNull("setMultiPathOption" + " option:" + option)) {
            return 30005;
        }
        return mLiteEngine.setMultiPathOption(LiteHelper.getLiteSDKMultiPathOption(option));
    }

    public synchronized int getEffectPlaybackVolume(int effectId) {
        if (engineIsNull("getEffectPlaybackVolume" + " effectId:" + effectId)) {
            return 30005;
        }
        return mLiteEngine.getEffectPlaybackVolume(effectId);
    }

    public synchronized long getEffectCurrentPosition(int effectId) {
        if (engineIsNull("getEffectCurrentPosition" + " effectId:" + effectId)) {
            return 30005L;
        }
        return mLiteEngine.getEffectCurrentPosition(effectId);
    }

    public synchronized long getEffectDuration(int effectId) {
        if (engineIsNull("getEffectDuration" + " effectId:" + effectId)) {
            return 30005L;
        }
        return mLiteEngine.getEffectDuration(effectId);
    }

    /**
     * Enable and volume go to the engine together; setEarbackVolume changes only the volume.
     */
    public synchronized int enableEarback(boolean enabled, int volume) {
        if (engineIsNull("enableEarback" + " enable:" + enabled + " volume:" + volume)) {
            return 30005;
        }
        return mLiteEngine.enableEarback(enabled, volume);
    }

    public synchronized int setEarbackVolume(int volume) {
        if (engineIsNull("setEarbackVolume" + " volume:" + volume)) {
            return 30005;
        }
        return mLiteEngine.setEarbackVolume(volume);
    }

    public synchronized int setPlayoutDeviceMute(boolean mute) {
        if (engineIsNull("setPlayoutDeviceMute" + " mute:" + mute)) {
            return 30005;
        }
        return mLiteEngine.setPlayoutDeviceMute(mute);
    }

    /**
     * Both mute queries fall back to false when the engine is gone.
     */
    public synchronized boolean isPlayoutDeviceMute() {
        if (engineIsNull("isPlayoutDeviceMute")) {
            return false;
        }
        return mLiteEngine.isPlayoutDeviceMute();
    }

    public synchronized int setRecordDeviceMute(boolean mute) {
        if (engineIsNull("setRecordDeviceMute" + " mute:" + mute)) {
            return 30005;
        }
        return mLiteEngine.setRecordDeviceMute(mute);
    }

    public synchronized boolean isRecordDeviceMute() {
        if (engineIsNull("isRecordDeviceMute")) {
            return false;
        }
        return mLiteEngine.isRecordDeviceMute();
    }

    public synchronized void uploadSdkInfo() {
        if (engineIsNull("uploadSdkInfo")) {
            return;
        }
        mLiteEngine.uploadSdkInfo();
    }

    /**
     * Both switchChannel forms mask the token in logs as joinChannel does. This one passes null
     * options to LiteHelper; the next passes the caller's options.
     */
    public synchronized int switchChannel(String token, String channelName) {
        if (engineIsNull("switchChannel" + " token:" + (TextUtils.isEmpty(token) ? token : "***") + " channelName:" + channelName)) {
            return 30005;
        }
        return mLiteEngine.switchChannel(LiteHelper.getLiteSwitchParameter(token, channelName, null));
    }

    public synchronized int switchChannel(String token, String channelName, NERtcJoinChannelOptions optionalInfo) {
        if (engineIsNull("switchChannel" + " token:" + (TextUtils.isEmpty(token) ? token : "***") + " channelName:" + channelName)) {
            return 30005;
        }
        return mLiteEngine.switchChannel(LiteHelper.getLiteSwitchParameter(token, channelName, optionalInfo));
    }

    public synchronized int startAudioRecording(String filepath, int sampleRate, int quality) {
        if (engineIsNull("startAudioRecording" + " filePath:" + filepath + " sampleRate:" + sampleRate + " quality:" + quality)) {
            return 30005;
        }
        return mLiteEngine.startAudioRecording(filepath, sampleRate, quality);
    }

    /**
     * Takes the same arguments and makes the same engine call as startAudioRecording.
     */
    public synchronized int startAudioRecordingWithConfig(String filepath, int sampleRate, int quality) {
        if (engineIsNull("startAudioRecording" + " filePath:" + filepath + " sampleRate:" + sampleRate + " quality:" + quality)) {
            return 30005;
        }
        return mLiteEngine.startAudioRecording(filepath, sampleRate, quality);
    }

    /**
     * recordPosition is sent as its ordinal and recordCycleTime as its getValue, each 0 when null.
     * A null config throws NullPointerException when its path is read.
     */
    public synchronized int startAudioRecordingWithConfig(NERtcAudioRecordingConfiguration config) {
        if (engineIsNull("startAudioRecordingWithConfig" + " invalid param")) {
            return 30005;
        }
        return mLiteEngine.startAudioRecordingWithConfig(config.recordFilePath,
                config.recordSampleRate, config.recordQuality,
                config.recordPosition == null ? 0 : config.recordPosition.ordinal(),
                config.recordCycleTime == null ? 0 : config.recordCycleTime.getValue());
    }

    public synchronized int stopAudioRecording() {
        if (engineIsNull("stopAudioRecording")) {
            return 30005;
        }
        return mLiteEngine.stopAudioRecording();

    }

    public synchronized int getAudioMixingPitch() {
        if (engineIsNull("getAudioMixingPitch")) {
            return 30005;
        }
        return mLiteEngine.getAudioMixingPitch();
    }

    public synchronized int setAudioMixingPitch(int pitch) {
        if (engineIsNull("setAudioMixingPitch" + " pitch:" + pitch)) {
            return 30005;
        }
        return mLiteEngine.setAudioMixingPitch(pitch);
    }

    public synchronized int enableSuperResolution(boolean enable) {
        if (engineIsNull("enableSuperResolution" + " enable:" + enable)) {
            return 30005;
        }
        return mLiteEngine.enableSuperResolution(enable);
    }

    public synchronized int enableVideoCorrection(boolean enable) {
        if (engineIsNull("enableVideoCorrection" + " enable:" + enable)) {
            return 30005;
        }
        return mLiteEngine.enableLocalVideoCorrection(enable);
    }

    /**
     * A null config sends true with a correction built by LiteHelper from null; any other config
     * sends false with its converted form.
     */
    public synchronized int setVideoCorrectionConfig(NERtcVideoCorrectionConfiguration config) {
        if (engineIsNull("setVideoCorrectionConfig" + " config:" + config)) {
            return 30005;
        }
        if (config == null){
            return mLiteEngine.setLocalVideoCorrectionConfig(true, LiteHelper.getLiteVideoCorrection(null));
        }
        return mLiteEngine.setLocalVideoCorrectionConfig(false, LiteHelper.getLiteVideoCorrection(config));
    }

    /**
     * The three-argument form calls enableVirtualBackgroundForce with allowReverse; both forms
     * convert the source through LiteHelper.
     */
    public synchronized int enableVirtualBackground(boolean enabled, NERtcVirtualBackgroundSource background) {
        if (engineIsNull("enableVirtualBackground" + " enabled:" + enabled + " backgroundSource:" + background)) {
            return 30005;
        }
        return mLiteEngine.enableVirtualBackground(enabled, LiteHelper.getLiteVirtualBackgroundSource(background));
    }

    public synchronized int enableVirtualBackground(boolean enabled, NERtcVirtualBackgroundSource background, boolean allowReverse) {
        if (engineIsNull("enableVirtualBackground" + " enabled:" + enabled + " backgroundSource:" + background
                + " force:" + allowReverse)) {
            return 30005;
        }
        return mLiteEngine.enableVirtualBackgroundForce(enabled, LiteHelper.getLiteVirtualBackgroundSource(background), allowReverse);
    }

    /**
     * The proxy type is forwarded without validation.
     */
    public synchronized int setCloudProxy(int proxyType) {
        if (engineIsNull("setCloudProxy" + " proxyType:" + proxyType)) {
            return 30005;
        }
        return mLiteEngine.setCloudProxy(proxyType);
    }

    /**
     * initBeauty takes a file path; the other beauty and template methods forward their values
     * without checks.
     */
    public synchronized int initBeauty(String filepath) {
        if (engineIsNull("initBeauty" + " path:" + filepath)) {
            return 30005;
        }
        return mLiteEngine.initBeauty(filepath);
    }

    public synchronized int destroyBeauty() {
        if (engineIsNull("destroyBeauty")) {
            return 30005;
        }
        return mLiteEngine.destroyBeauty();
    }

    public synchronized int enableBeauty(boolean enable) {
        if (engineIsNull("enableBeauty" + " enable:" + enable)) {
            return 30005;
        }
        return mLiteEngine.enableBeauty(enable);
    }

    /**
     * This overload sends the enum's getValue; the int overload further down forwards the type as
     * given.
     */
    public synchronized int setBeautyEffect(NERtcBeautyEffectType type, float level) {
        if (engineIsNull("setBeautyEffect" + " beautyType:" + type + " level:" + level)) {
            return 30005;
        }
        return mLiteEngine.setBeautyEffect(type.getValue(), level);
    }

    public synchronized int addExtraTemplate(int type, String path) {
        if (engineIsNull("addExtraTemplate" + " type:" + type + " path:" + path)) {
            return 30005;
        }
        return mLiteEngine.addExtraTemplate(type, path);
    }

    public synchronized int removeExtraTemplate(int type) {
        if (engineIsNull("removeExtraTemplate" + " type:" + type)) {
            return 30005;
        }
        return mLiteEngine.removeExtraTemplate(type);
    }

    /**
     * Both the stream type and the watermark config are converted through LiteHelper.
     */
    public synchronized int setLocalVideoWatermarkConfigs(NERtcVideoStreamType type, NERtcVideoWatermarkConfig config) {
        if (engineIsNull("setLocalVideoWatermarkConfigs" + " type:" + type + " config:" + config)) {
            return 30005;
        }
        return mLiteEngine.setLocalVideoWatermarkConfigs(LiteHelper.getLiteMediaStreamType(type),
                LiteHelper.getLiteVideoWatermarkConfig(config));
    }

    /**
     * Forwards to the engine's reportApiEvent, the same call this class uses to report its own
     * rejected requests.
     */
    public synchronized int reportApiEvent(String apiName, int code, String jsonInfo) {
        if (engineIsNull("reportApiEvent" + " type:" + apiName + " code:" + code + " jsonParam:" + jsonInfo)) {
            return 30005;
        }
        return mLiteEngine.reportApiEvent(apiName, code, jsonInfo);
    }

    /**
     * The parameter string is forwarded unparsed.
     */
    public synchronized int executePrivateApi(String params) {
        if (engineIsNull("executePrivateApi" + " parameters:" + params)) {
            return 30005;
        }
        return mLiteEngine.executePrivateApi(params);
    }

    public synchronized int setBeautyEffect(int type, float level) {
        if (engineIsNull("setBeautyEffect" + " type:" + type + " value:" + level)) {
            return 30005;
        }
        return mLiteEngine.setBeautyEffect(type, level);
    }

    /**
     * The rect is converted by LiteHelper; the remote form below adds the uid.
     */
    public synchronized int setLocalVideoMosaic(boolean enabled, NERtcVideoStreamType streamType, NERtcFrameNormalizedRect rect) {
        if (engineIsNull("setLocalVideoMosaic" + " type:" + streamType + " enabled:" + enabled + " rect:" + rect)) {
            return 30005;
        }
        return mLiteEngine.setLocalVideoMosaic(enabled, LiteHelper.getLiteMediaStreamType(streamType), LiteHelper.getLiteFrameNormalizedRect(rect));
    }

    public synchronized int setRemoteVideoMosaic(boolean enabled, long uid, NERtcVideoStreamType streamType, NERtcFrameNormalizedRect rect) {
        if (engineIsNull("setRemoteVideoMosaic" + " uid:" + uid + " type:" + streamType + " enabled:" + enabled + " rect:" + rect)) {
            return 30005;
        }
        return mLiteEngine.setRemoteVideoMosaic(enabled, uid, LiteHelper.getLiteMediaStreamType(streamType), LiteHelper.getLiteFrameNormalizedRect(rect));
    }

    /**
     * Blend start, stop and frame push map the stream type through LiteHelper. The pushed frame is
     * converted by getLiteVideoFrame, not by the I420 path of pushExternalVideoFrame.
     */
    public synchronized int startBlendExternalVideo(NERtcVideoStreamType type, NERtcVideoExternalBlendConfig config) {
        if (engineIsNull("startBlendExternalVideo" + " type:" + type + " config:" + config)) {
            return 30005;
        }
        return mLiteEngine.startBlendExternalVideo(LiteHelper.getLiteMediaStreamType(type), LiteHelper.getLiteVideoExternalBlendConfig(config));
    }

    public synchronized int stopBlendExternalVideo(NERtcVideoStreamType type) {
        if (engineIsNull("stopBlendExternalVideo" + " type:" + type)) {
            return 30005;
        }
        return mLiteEngine.stopBlendExternalVideo(LiteHelper.getLiteMediaStreamType(type));
    }

    public synchronized int pushBlendExternalVideoFrame(NERtcVideoStreamType type, NERtcVideoFrame frame) {
        if (engineIsNull("pushBlendExternalVideoFrame" + " type:" + type + " frame:" + frame)) {
            return 30005;
        }
        return mLiteEngine.pushBlendExternalVideoFrame(LiteHelper.getLiteMediaStreamType(type), LiteHelper.getLiteVideoFrame(frame));
    }

    public synchronized int enableVideoDenoise(boolean enabled, NERtcVideoStreamType type) {
        if (engineIsNull("enableVideoDenoise" + " enabled:" + enabled + " type:" + type)) {
            return 30005;
        }
        return mLiteEngine.enableVideoDenoise(enabled, LiteHelper.getLiteMediaStreamType(type));
    }

    /**
     * The level is read through its value field, so a null level throws NullPointerException.
     */
    public synchronized int enableVideoLowlightEnhance(boolean enabled, NERtcVideoLowlightEnhanceLevel level, NERtcVideoStreamType type) {
        if (engineIsNull("enableVideoLowlightEnhance" + " enabled:" + enabled + " level:" + level + " type:" + type)) {
            return 30005;
        }
        return mLiteEngine.enableVideoLowlightEnhance(enabled, level.value, LiteHelper.getLiteMediaStreamType(type));
    }

    /**
     * Event name and elapsed milliseconds are forwarded for reporting.
     */
    public synchronized int reportNotifyConsEvent(String event, long consumedTimeMs) {
        if (engineIsNull("reportNotifyConsEvent" + " eventName:" + event + " consumeTime:" + consumedTimeMs)) {
            return 30005;
        }
        return mLiteEngine.reportNotifyConsEvent(event, consumedTimeMs);
    }

    /**
     * Without an engine a new, default LiteSDKSessionInfo is returned rather than null.
     */
    public synchronized LiteSDKSessionInfo getRoomSessionInfo() {
        if (engineIsNull("getRoomSessionInfo")) {
            return new LiteSDKSessionInfo();
        }
        return mLiteEngine.getRoomSessionInfo();
    }

    /**
     * Called only after a successful enable. Releasing first stops any old GL thread and converter
     * for the key before the new empty entry replaces it.
     */
    private void createExternalVideo(NERtcVideoStreamType type) {
        releaseExternalVideo(type);
        ExternalVideoInfo externalVideoInfo = new ExternalVideoInfo();
        mExternalVideoMap.put(type, externalVideoInfo);
    }

    /**
     * Entries without an EGL handler never handled a texture frame. They return here and stay in
     * the map until createExternalVideo overwrites them.
     */
    private void releaseExternalVideo(NERtcVideoStreamType type) {
        ExternalVideoInfo externalVideoInfo = mExternalVideoMap.get(type);
        if (externalVideoInfo == null || externalVideoInfo.eglHandler == null) {
            return;
        }
        Logging.i(TAG, "release egl handler start");
        // Cleanup is posted to the entry's handler so the EGL context and converter are released
        // on the thread that uses them, and it is queued before the looper is quit.
        externalVideoInfo.eglHandler.post(() -> {
            if (externalVideoInfo.externalEglBase != null) {
                externalVideoInfo.externalEglBase.release();
                externalVideoInfo.externalEglBase = null;
            }
            if (externalVideoInfo.yuvConverter != null) {
                externalVideoInfo.yuvConverter.release();
                externalVideoInfo.yuvConverter = null;
            }
            Logging.i(TAG, "release egl handler end");
        });
        // LooperUtils quits the handler's looper and the field is cleared at once; the posted task
        // still holds its own reference to the entry.
        LooperUtils.quitSafely(externalVideoInfo.eglHandler);
        externalVideoInfo.eglHandler = null;
        if (externalVideoInfo.eglThread != null) {
            try {
                // Waits up to 200 ms for the GL thread to end. If interrupted, the thread
                // reference stays set, but the entry is still removed below.
                externalVideoInfo.eglThread.join(200);
                externalVideoInfo.eglThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mExternalVideoMap.remove(type);
    }

    /**
     * Only a channel constructed with isMainChannel true accepts the new callback; for other
     * channels the call only logs.
     */
    public void setMainChannelNERtcCallback(NERtcCallback callback) {
        Logging.i(TAG, "setMainChannelNERtcCallback" + " " + " ,callback: " + callback);
        if (mSinkWrapper.isMainChannel()) {
            mSinkWrapper.setCallback(callback, true);
        }
    }

    /**
     * 实例化LiteSDK视图对象
     *
     * @param videoRender 外部视图对象
     * @param identity    标识
     * @return 返回LiteSDK视图对象
     */
    private LiteSDKVideoCanvas createLiteSDKVideoCanvas(IVideoRender videoRender, String identity) {
        LiteSDKVideoCanvas liteSDKVideoCanvas = new LiteSDKVideoCanvas();
        // NERtcVideoView and NERtcTextureView are unwrapped to their inner renderer, which takes
        // the identity as its log name and a 2000 ms fps report interval. Any other render, null
        // included, is stored as given.
        if (videoRender instanceof NERtcVideoView) {
            liteSDKVideoCanvas.render = ((NERtcVideoView) videoRender).mVideoView;
            liteSDKVideoCanvas.mirrorMode = ((NERtcVideoView) videoRender).mirrorMode;

            ((SurfaceViewRenderer) liteSDKVideoCanvas.render).setLogName(identity);
            ((SurfaceViewRenderer) liteSDKVideoCanvas.render).setReportFpsInterval(2000);
        } else if (videoRender instanceof NERtcTextureView) {
            liteSDKVideoCanvas.render = ((NERtcTextureView) videoRender).mVideoView;
            liteSDKVideoCanvas.mirrorMode = ((NERtcTextureView) videoRender).mirrorMode;

            ((TextureViewRenderer) liteSDKVideoCanvas.render).setLogName(identity);
            ((TextureViewRenderer) liteSDKVideoCanvas.render).setReportFpsInterval(2000);
        } else {
            liteSDKVideoCanvas.render = videoRender;
        }
        // The hash, external-render flag and buffer type come from the object the caller passed,
        // not the unwrapped inner view. Several callers then overwrite useExternalRender with
        // false.
        liteSDKVideoCanvas.renderHashCode = CommonUtils.getHashCode(videoRender);
        liteSDKVideoCanvas.useExternalRender = LiteHelper.isExternalRender(videoRender);
        liteSDKVideoCanvas.bufferType = LiteHelper.getBufferType(videoRender);
        return liteSDKVideoCanvas;
    }

    /**
     * @param msg 传null代表没有msg，用于某些getter做判断，确保引擎销毁后返回安全值。否则打印msg
     * @return true: 表示引擎未初始化
     */
    private boolean engineIsNull(String msg) {
        if (mLiteEngine != null) return false;
        // Callers build the message before the call even when the engine is present, because Java
        // evaluates the string argument first.
        if (msg != null) {
            Logging.e(TAG, "engine is null " + ", msg is " + msg);
        }
        return true;
    }

}
