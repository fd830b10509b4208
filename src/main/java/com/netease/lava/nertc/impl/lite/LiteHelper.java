/*
 * Converts the SDK's public configuration objects, frames and enums into the Lite engine's model
 * classes and integer codes, with a few mappings back the other way. Every method is static and
 * the class keeps no state; the builders allocate a fresh target object, copy fields across and
 * turn enums into ints by ordinal, by getType or intValue, or by a fixed switch table.
 * getLiteJoinParameter reaches createLiteSDKVideoCanvas, which in turn uses isExternalRender and
 * getBufferType, and the two video encode builders call LiteEngineCenter to derive a resolution
 * from a profile when no size is given. Null input is handled per method: some return null, some
 * return a default-filled object, and some dereference their argument and so need a non-null one.
 */
package com.netease.lava.nertc.impl.lite;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.sdk.NERtcASRCaptionConfig;
import com.netease.lava.nertc.sdk.NERtcJoinChannelOptions;
import com.netease.lava.nertc.sdk.NERtcMediaRelayParam;
import com.netease.lava.nertc.sdk.NERtcMultiPathOption;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.NERtcVideoCorrectionConfiguration;
import com.netease.lava.nertc.sdk.ai.NERtcLLMRequestParams;
import com.netease.lava.nertc.sdk.audio.NERtcAudioEncodedFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.nertc.sdk.audio.NERtcDistanceRolloffModel;
import com.netease.lava.nertc.sdk.audio.NERtcRangeAudioMode;
import com.netease.lava.nertc.sdk.audio.NERtcSpatializerRenderMode;
import com.netease.lava.nertc.sdk.audio.NERtcSpatializerRoomProperty;
import com.netease.lava.nertc.sdk.cdn.NERtcPlayStreamingConfig;
import com.netease.lava.nertc.sdk.encryption.NERtcEncryptionConfig;
import com.netease.lava.nertc.sdk.encryption.NERtcPacketObserverWrapper;
import com.netease.lava.nertc.sdk.video.NERtcCameraCaptureConfig;
import com.netease.lava.nertc.sdk.video.NERtcFrameNormalizedRect;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcTextureView;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncodedFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoExternalBlendConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.nertc.sdk.video.NERtcVirtualBackgroundSource;
import com.netease.lava.nertc.sdk.watermark.NERtcVideoWatermarkConfig;
import com.netease.lava.nertc.sdk.watermark.NERtcVideoWatermarkImageConfig;
import com.netease.lava.nertc.sdk.watermark.NERtcVideoWatermarkTextConfig;
import com.netease.lava.nertc.sdk.watermark.NERtcVideoWatermarkTimestampConfig;
import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.SurfaceViewRenderer;
import com.netease.yunxin.lite.LiteEngineCenter;
import com.netease.yunxin.lite.model.LiteSDKASRCaptionConfig;
import com.netease.yunxin.lite.model.LiteSDKAudioEncodedFrame;
import com.netease.yunxin.lite.model.LiteSDKAudioFrameRequestFormat;
import com.netease.yunxin.lite.model.LiteSDKCameraCaptureConfiguration;
import com.netease.yunxin.lite.model.LiteSDKCreateAudioEffectOption;
import com.netease.yunxin.lite.model.LiteSDKCreateAudioMixingOption;
import com.netease.yunxin.lite.model.LiteSDKFrameNormalizedRect;
import com.netease.yunxin.lite.model.LiteSDKJoinParameter;
import com.netease.yunxin.lite.model.LiteSDKLowLatencyParameter;
import com.netease.yunxin.lite.model.LiteSDKMediaCryptoConfig;
import com.netease.yunxin.lite.model.LiteSDKMediaRelayItem;
import com.netease.yunxin.lite.model.LiteSDKMediaStreamType;
import com.netease.yunxin.lite.model.LiteSDKMultiPathOption;
import com.netease.yunxin.lite.model.LiteSDKPlayStreamingConfig;
import com.netease.yunxin.lite.model.LiteSDKRequestLLMParams;
import com.netease.yunxin.lite.model.LiteSDKServerAddresses;
import com.netease.yunxin.lite.model.LiteSDKSpatializerRoomProperty;
import com.netease.yunxin.lite.model.LiteSDKVideoCanvas;
import com.netease.yunxin.lite.model.LiteSDKVideoCorrectionConfiguration;
import com.netease.yunxin.lite.model.LiteSDKVideoEncodeConfig;
import com.netease.yunxin.lite.model.LiteSDKVideoEncodedFrame;
import com.netease.yunxin.lite.model.LiteSDKVideoExternalBlendConfig;
import com.netease.yunxin.lite.model.LiteSDKVideoFrame;
import com.netease.yunxin.lite.model.LiteSDKVideoProfileUtil;
import com.netease.yunxin.lite.model.LiteSDKVirtualBackgroundSource;
import com.netease.yunxin.lite.util.CommonUtils;
import com.netease.yunxin.lite.util.ContextUtils;
import com.netease.yunxin.lite.util.FileUtil;
import com.netease.yunxin.lite.video.encode.watermark.LiteSDKVideoWatermarkConfig;
import com.netease.yunxin.lite.video.encode.watermark.LiteSDKVideoWatermarkImageConfig;
import com.netease.yunxin.lite.video.encode.watermark.LiteSDKVideoWatermarkTextConfig;
import com.netease.yunxin.lite.video.encode.watermark.LiteSDKVideoWatermarkTimestampConfig;
import com.netease.yunxin.lite.video.render.TextureViewRenderer;

import java.util.Arrays;
import java.util.Map;

/**
 * Has no fields; every method is static and works only on its arguments and the engine calls it
 * makes.
 */
public class LiteHelper {

    /**
     * Maps a Lite channel state code to the SDK's code through a fixed table: 0, 3 and 4 all
     * become 1, 1 becomes 2, 2 becomes 3, 5 becomes 4 and 6 becomes 5. Several Lite states share
     * one SDK value, so the mapping cannot be inverted.
     */
    public static int liteChannelStateToSDK(int liteState) {
        // Starting at 0 makes every code outside the table, such as 7 or -1, come back as 0
        // through the default branch.
        int channelState = 0;
        switch (liteState) {
            case 0:
            case 3:
            case 4:
                channelState = 1;
                break;
            case 1:
                channelState = 2;
                break;
            case 2:
                channelState = 3;
                break;
            case 5:
                channelState = 4;
                break;
            case 6:
                channelState = 5;
                break;
            default:
                break;
        }

        return channelState;
    }

    public static LiteSDKJoinParameter getLiteJoinParameter(String token, String channelName, long uid, NERtcJoinChannelOptions channelOptions) {
        LiteSDKJoinParameter liteSDKJoinParameter =new LiteSDKJoinParameter();
        liteSDKJoinParameter.channelName = channelName;
        liteSDKJoinParameter.userId = uid;
        // The user name is the decimal form of the uid, so uid 10086 gives "10086"; a negative uid
        // keeps its minus sign.
        liteSDKJoinParameter.userName = String.valueOf(uid);
        liteSDKJoinParameter.token = token;
        // With null options only channel, uid, user name and token are set, and customInfo and
        // permissionKey stay at the model's defaults.
        if (channelOptions != null) {
            liteSDKJoinParameter.customInfo = channelOptions.customInfo;
            liteSDKJoinParameter.permissionKey = channelOptions.permissionKey;
        }
        // Checked again because the low-latency block also needs lowLatencyOptions itself; when it
        // is absent lowLatencyParam is not created at all.
        if (channelOptions != null && channelOptions.lowLatencyOptions != null) {
            liteSDKJoinParameter.lowLatencyParam = new LiteSDKLowLatencyParameter();
            liteSDKJoinParameter.lowLatencyParam.enable = channelOptions.lowLatencyOptions.enableLowLatency;
            liteSDKJoinParameter.lowLatencyParam.playTimeout = channelOptions.lowLatencyOptions.playTimeout;

            // A canvas is built only when low latency is enabled and a canvas was given; with
            // enableLowLatency false any playCanvas is ignored, while enable and playTimeout are
            // still copied above.
            if (channelOptions.lowLatencyOptions.enableLowLatency && channelOptions.lowLatencyOptions.playCanvas != null) {
                liteSDKJoinParameter.lowLatencyParam.playCanvas = createLiteSDKVideoCanvas(channelOptions.lowLatencyOptions.playCanvas, "low_latency_broadcaster_video");
            }
        }
        return liteSDKJoinParameter;
    }

    /**
     * Wraps a renderer into a LiteSDKVideoCanvas. NERtcVideoView and NERtcTextureView are
     * unwrapped to their inner mVideoView, tagged with the given log name and a 2000 ms fps report
     * interval; any other IVideoRender, including null, is stored unchanged.
     */
    private static LiteSDKVideoCanvas createLiteSDKVideoCanvas(IVideoRender videoRender, String logName) {
        LiteSDKVideoCanvas videoCanvas = new LiteSDKVideoCanvas();
        if (videoRender instanceof NERtcVideoView) {
            // The casts below rely on mVideoView being a SurfaceViewRenderer, since setLogName and
            // setReportFpsInterval are called on that type.
            videoCanvas.render = ((NERtcVideoView) videoRender).mVideoView;
            ((SurfaceViewRenderer) videoCanvas.render).setLogName(logName);
            ((SurfaceViewRenderer) videoCanvas.render).setReportFpsInterval(2000L);
        } else if (videoRender instanceof NERtcTextureView) {
            // Same pattern for the texture view, whose inner mVideoView is cast to
            // TextureViewRenderer.
            videoCanvas.render = ((NERtcTextureView) videoRender).mVideoView;
            ((TextureViewRenderer) videoCanvas.render).setLogName(logName);
            ((TextureViewRenderer) videoCanvas.render).setReportFpsInterval(2000L);
        } else {
            // Other renderers pass through untouched, so no log name or report interval is applied
            // to them.
            videoCanvas.render = videoRender;
        }
        // Hash, external flag and buffer type are all read from the object the caller passed, not
        // from the unwrapped inner view; for null this gives external false and buffer type 0.
        videoCanvas.renderHashCode = CommonUtils.getHashCode(videoRender);
        videoCanvas.useExternalRender = isExternalRender(videoRender);
        videoCanvas.bufferType =  getBufferType(videoRender);
        return videoCanvas;
    }

    /**
     * Builds the parameter for moving to another channel: only token, channel name and the
     * optional customInfo and permissionKey are set. Unlike getLiteJoinParameter it sets no uid,
     * user name or low-latency data, so those stay at the model's defaults.
     */
    public static LiteSDKJoinParameter getLiteSwitchParameter(String token, String channelName, NERtcJoinChannelOptions options) {
        LiteSDKJoinParameter liteSDKJoinParameter =new LiteSDKJoinParameter();
        liteSDKJoinParameter.token = token;
        liteSDKJoinParameter.channelName = channelName;
        if (options != null) {
            liteSDKJoinParameter.customInfo = options.customInfo;
            liteSDKJoinParameter.permissionKey = options.permissionKey;
        }
        return liteSDKJoinParameter;
    }

    /**
     * config must be non-null, since its fields are read without a check.
     */
    public static LiteSDKCameraCaptureConfiguration getLiteCameraConfig(NERtcCameraCaptureConfig config) {
        LiteSDKCameraCaptureConfiguration liteCameraCaptureConfiguration = new LiteSDKCameraCaptureConfiguration();
        liteCameraCaptureConfiguration.captureWidth = config.captureWidth;
        liteCameraCaptureConfiguration.captureHeight = config.captureHeight;
        // Rotation becomes degrees as ordinal times 90, so the constant at ordinal 1 gives 90 and
        // ordinal 3 gives 270; a null rotation gives 0.
        liteCameraCaptureConfiguration.extraRotation = config.extraRotation == null ? 0 : config.extraRotation.ordinal() * 90;
        return liteCameraCaptureConfiguration;
    }

    /**
     * Converts the main-stream encode settings; config and its frameRate must be non-null because
     * both are dereferenced. An explicit width and height win; the profile is consulted only when
     * one of them is 0.
     */
    public static LiteSDKVideoEncodeConfig getLiteVideoConfig(NERtcVideoConfig config) {
        LiteSDKVideoEncodeConfig liteVideoEncodeConfig = new LiteSDKVideoEncodeConfig();
        liteVideoEncodeConfig.width = config.width;
        liteVideoEncodeConfig.height = config.height;
        // Either side being 0 triggers the lookup, and on success both sides are replaced: width 0
        // with height 720 ends with the profile's width and height, not 720.
        if (liteVideoEncodeConfig.width == 0 || liteVideoEncodeConfig.height == 0) {
            LiteSDKVideoProfileUtil videoProfileUtil = new LiteSDKVideoProfileUtil();
            videoProfileUtil.profile = config.videoProfile;
            // The lookup uses crop mode 0 regardless of config.videoCropMode, which is only copied
            // into the result further down.
            videoProfileUtil.cropMode = 0;
            // The return value is not used; the resolved size is read back from videoProfileUtil's
            // getters afterwards.
            LiteEngineCenter.getResolutionWithProfileType(videoProfileUtil);
            // If the engine reports a zero side, the original values, including the 0, are kept
            // and passed on.
            if (videoProfileUtil.getWidth() != 0 && videoProfileUtil.getHeight() != 0) {
                liteVideoEncodeConfig.width = videoProfileUtil.getWidth();
                liteVideoEncodeConfig.height = videoProfileUtil.getHeight();
            }
        }
        liteVideoEncodeConfig.colorFormat = config.colorFormat;
        // Enum settings are sent as ordinals, and each null enum becomes 0.
        liteVideoEncodeConfig.degradationPreference = config.degradationPrefer == null ? 0 : config.degradationPrefer.ordinal();
        liteVideoEncodeConfig.cropMode = config.videoCropMode;
        liteVideoEncodeConfig.mirrorMode = config.mirrorMode == null ? 0 :config.mirrorMode.ordinal();
        liteVideoEncodeConfig.orientationMode = config.orientationMode == null ? 0 : config.orientationMode.ordinal();
        // getValue turns the frame rate enum into its numeric rate; a null frameRate throws here.
        liteVideoEncodeConfig.frameRate = config.frameRate.getValue();
        liteVideoEncodeConfig.minFrameRate = config.minFramerate;
        liteVideoEncodeConfig.bitrate = config.bitrate;
        liteVideoEncodeConfig.minBitrate = config.minBitrate;
        return liteVideoEncodeConfig;
    }

    /**
     * Builds the encode settings for the screen-share sub stream. intent and callback are attached
     * even when config is null, in which case every other field keeps the model's defaults.
     */
    public static LiteSDKVideoEncodeConfig getLiteSubStreamConfig(NERtcScreenConfig config, Intent intent, MediaProjection.Callback callback) {
        LiteSDKVideoEncodeConfig liteVideoEncodeConfig = new LiteSDKVideoEncodeConfig();
        liteVideoEncodeConfig.intent = intent;
        liteVideoEncodeConfig.callback = callback;
        if (config != null) {
            // A null contentPrefer becomes 0, otherwise its ordinal.
            liteVideoEncodeConfig.preference = config.contentPrefer == null ? 0 : config.contentPrefer.ordinal();
            // No width or height is read from config; the size comes only from config.videoProfile
            // through the engine lookup, and cropMode on the lookup object is left unset.
            if (liteVideoEncodeConfig.width == 0 || liteVideoEncodeConfig.height == 0) {
                LiteSDKVideoProfileUtil videoProfileUtil = new LiteSDKVideoProfileUtil();
                videoProfileUtil.profile = config.videoProfile;
                LiteEngineCenter.getResolutionWithProfileType(videoProfileUtil);
                // As in getLiteVideoConfig, the looked-up size is used only when both sides are
                // non-zero.
                if (videoProfileUtil.getWidth() != 0 && videoProfileUtil.getHeight() != 0) {
                    liteVideoEncodeConfig.width = videoProfileUtil.getWidth();
                    liteVideoEncodeConfig.height = videoProfileUtil.getHeight();
                }
            }

            // frameRate must be non-null whenever config is given.
            liteVideoEncodeConfig.frameRate = config.frameRate.getValue();
            liteVideoEncodeConfig.minFrameRate = config.minFramerate;
            liteVideoEncodeConfig.bitrate = config.bitrate;
            liteVideoEncodeConfig.minBitrate = config.minBitrate;
            // A null degradation preference maps to 0; preferColorSpaceRange is copied only in
            // this sub-stream builder.
            liteVideoEncodeConfig.degradationPreference = config.degradationPrefer == null ? 0 : config.degradationPrefer.ordinal();
            liteVideoEncodeConfig.preferColorSpaceRange = config.preferColorSpaceRange;
        }

        return liteVideoEncodeConfig;
    }

    /**
     * A null format is turned into an object whose only set field is reset = true, so null is
     * passed on as a reset request rather than rejected; a non-null one copies channels, sample
     * rate and op mode.
     */
    public static LiteSDKAudioFrameRequestFormat getLiteAudioFrameRequestFormat(NERtcAudioFrameRequestFormat format) {
        LiteSDKAudioFrameRequestFormat liteSDKAudioFrameRequestFormat = new LiteSDKAudioFrameRequestFormat();
        if (format != null) {
            liteSDKAudioFrameRequestFormat.channels = format.getChannels();
            liteSDKAudioFrameRequestFormat.sampleRate = format.getSampleRate();
            liteSDKAudioFrameRequestFormat.mode = format.getOpMode();
        } else {
            liteSDKAudioFrameRequestFormat.reset = true;
        }
        return liteSDKAudioFrameRequestFormat;
    }

    /**
     * A null property yields a default-filled object. When given, roomCapacity and material must
     * be non-null since their getType codes are read; the four remaining reverb and reflection
     * values are copied as is.
     */
    public static LiteSDKSpatializerRoomProperty getLiteSpatializerRoomProperty(NERtcSpatializerRoomProperty roomProperty) {
        LiteSDKSpatializerRoomProperty spatializerRoomProperty = new LiteSDKSpatializerRoomProperty();
        if (roomProperty != null) {
            spatializerRoomProperty.roomCapacity= roomProperty.roomCapacity.getType();
            spatializerRoomProperty.material = roomProperty.material.getType();
            spatializerRoomProperty.reverbBrightness = roomProperty.reverbBrightness;
            spatializerRoomProperty.reflectionScalar = roomProperty.reflectionScalar;
            spatializerRoomProperty.reverbGain = roomProperty.reverbGain;
            spatializerRoomProperty.reverbTime = roomProperty.reverbTime;
        }
        return spatializerRoomProperty;
    }

    /**
     * option must be non-null. The path is passed through FileUtil.getContentFileFDForNative with
     * the application context, so the engine receives that converted form rather than the caller's
     * string.
     */
    public static LiteSDKCreateAudioMixingOption getLiteAudioMixingOption(NERtcCreateAudioMixingOption option) {
        LiteSDKCreateAudioMixingOption liteSDKCreateAudioMixingOption = new LiteSDKCreateAudioMixingOption();
        liteSDKCreateAudioMixingOption.path = FileUtil.getContentFileFDForNative(ContextUtils.getContext(), option.path);
        liteSDKCreateAudioMixingOption.loopCount = option.loopCount;
        liteSDKCreateAudioMixingOption.enableSend = option.sendEnabled;
        liteSDKCreateAudioMixingOption.sendVolume = option.sendVolume;
        liteSDKCreateAudioMixingOption.enablePlayback = option.playbackEnabled;
        liteSDKCreateAudioMixingOption.playbackVolume = option.playbackVolume;
        liteSDKCreateAudioMixingOption.startTimestamp = option.startTimeStamp;
        // Only the sub audio stream type gives 1; main, null or any other value gives 0.
        liteSDKCreateAudioMixingOption.sendWithAudioType = option.sendWithAudioType == NERtcAudioStreamType.kNERtcAudioStreamTypeSub ? 1 : 0;
        liteSDKCreateAudioMixingOption.progressInterval = option.progressInterval;
        return liteSDKCreateAudioMixingOption;
    }

    /**
     * Straight field copy; config must be non-null, and streamingUrl is passed on without any
     * check.
     */
    public static LiteSDKPlayStreamingConfig getLitePlayStreamingConfig(NERtcPlayStreamingConfig config) {
        LiteSDKPlayStreamingConfig pullStreamConfig = new LiteSDKPlayStreamingConfig();
        pullStreamConfig.playOutDelay = config.playOutDelay;
        pullStreamConfig.streamingUrl = config.streamingUrl;
        pullStreamConfig.reconnectTimeout = config.reconnectTimeout;
        pullStreamConfig.muteAudio = config.muteAudio;
        pullStreamConfig.muteVideo = config.muteVideo;
        pullStreamConfig.pausePullStream = config.pausePullStream;
        return pullStreamConfig;
    }

    /**
     * Mirrors getLiteAudioMixingOption for effects, with the same path conversion and the same
     * sub-stream rule, but the source field is startTimestamp and the target field is
     * sendWithType.
     */
    public static LiteSDKCreateAudioEffectOption getLiteAudioEffectOption(NERtcCreateAudioEffectOption option) {
        LiteSDKCreateAudioEffectOption liteSDKCreateAudioEffectOption = new LiteSDKCreateAudioEffectOption();
        liteSDKCreateAudioEffectOption.path = FileUtil.getContentFileFDForNative(ContextUtils.getContext(), option.path);
        liteSDKCreateAudioEffectOption.loopCount = option.loopCount;
        liteSDKCreateAudioEffectOption.enableSend = option.sendEnabled;
        liteSDKCreateAudioEffectOption.sendVolume = option.sendVolume;
        liteSDKCreateAudioEffectOption.enablePlayback = option.playbackEnabled;
        liteSDKCreateAudioEffectOption.playbackVolume = option.playbackVolume;
        liteSDKCreateAudioEffectOption.startTimestamp = option.startTimestamp;
        liteSDKCreateAudioEffectOption.sendWithType = option.sendWithAudioType == NERtcAudioStreamType.kNERtcAudioStreamTypeSub ? 1 : 0;
        liteSDKCreateAudioEffectOption.progressInterval = option.progressInterval;
        return liteSDKCreateAudioEffectOption;
    }

    /**
     * enable is copied even when config is null; mode, key and packet observer then keep the
     * model's defaults.
     */
    public static LiteSDKMediaCryptoConfig getLiteMediaCryptoConfig(boolean enable ,NERtcEncryptionConfig config) {
        LiteSDKMediaCryptoConfig mediaCryptoConfig = new LiteSDKMediaCryptoConfig();
        mediaCryptoConfig.enable = enable;
        if (config != null) {
            // A null mode becomes 0, otherwise its ordinal.
            mediaCryptoConfig.mode = config.mode == null ? 0 : config.mode.ordinal();
            mediaCryptoConfig.key = config.key;
            // The caller's observer is wrapped in NERtcPacketObserverWrapper so the engine gets
            // the wrapper type; a null observer stays null and no wrapper is made.
            mediaCryptoConfig.packetObserver = config.observer == null ? null : new NERtcPacketObserverWrapper(config.observer);
        }

        return mediaCryptoConfig;
    }

    /**
     * Returns null for a null config or one that fails isValid, so callers must handle a null
     * result. The type goes over as its ordinal, and only the sub-config matching that type is
     * converted; the other two stay at the model's defaults.
     */
    public static LiteSDKVideoWatermarkConfig getLiteVideoWatermarkConfig(NERtcVideoWatermarkConfig config) {
        if(config == null || !config.isValid()) return null;
        LiteSDKVideoWatermarkConfig liteConfig = new LiteSDKVideoWatermarkConfig();
        liteConfig.watermarkType = config.watermarkType.ordinal();
        // These three checks compare against one value, so at most one branch runs.
        if(config.watermarkType == NERtcVideoWatermarkConfig.WatermarkType.kNERtcWatermarkTypeImage) {
            NERtcVideoWatermarkImageConfig imageConfig = config.imageWatermark;
            // Arguments are positional and follow the image constructor's order: alpha, width,
            // height, the two offsets, then image paths, fps and loop.
            liteConfig.imageWatermark = new LiteSDKVideoWatermarkImageConfig(imageConfig.wmAlpha,imageConfig.wmWidth,imageConfig.wmHeight,imageConfig.offsetX,imageConfig.offsetY,imageConfig.imagePaths,imageConfig.fps,imageConfig.loop);
        }
        if(config.watermarkType == NERtcVideoWatermarkConfig.WatermarkType.kNERtcWatermarkTypeText) {
            NERtcVideoWatermarkTextConfig textConfig = config.textWatermark;
            // The text constructor takes content and font first, then fontColor, fontSize,
            // wmAlpha, wmWidth, wmColor, wmHeight and the offsets; this order differs from the
            // timestamp call below, so keep each call matched to its own signature.
            liteConfig.textWatermark = new LiteSDKVideoWatermarkTextConfig(textConfig.content,textConfig.fontNameOrPath,textConfig.fontColor,textConfig.fontSize,textConfig.wmAlpha,textConfig.wmWidth,textConfig.wmColor,textConfig.wmHeight,textConfig.offsetX,textConfig.offsetY);
        }
        if(config.watermarkType == NERtcVideoWatermarkConfig.WatermarkType.kNERtcWatermarkTypeTimestamp) {
            NERtcVideoWatermarkTimestampConfig watermarkTimestampConfig = config.timestampWatermark;
            // Here wmColor comes before wmAlpha and wmWidth, unlike the text call above.
            liteConfig.timestampWatermark = new LiteSDKVideoWatermarkTimestampConfig(watermarkTimestampConfig.fontNameOrPath,
                    watermarkTimestampConfig.fontColor,watermarkTimestampConfig.fontSize,watermarkTimestampConfig.wmColor,watermarkTimestampConfig.wmAlpha,
                    watermarkTimestampConfig.wmWidth,watermarkTimestampConfig.wmHeight,watermarkTimestampConfig.offsetX,watermarkTimestampConfig.offsetY);
        }
        return liteConfig;
    }

    /**
     * A null type and any constant not listed below map to the main video stream; Sub, Third and
     * Fourth each map to their own Lite constant.
     */
    public static int getLiteMediaStreamType(NERtcVideoStreamType mainSub) {
        if (mainSub == null) return LiteSDKMediaStreamType.kLiteSDKVideoStreamMain;

        switch (mainSub) {
            case kNERtcVideoStreamTypeMain:
            // The default label shares this branch, so any unlisted constant returns main.
            default:
                return LiteSDKMediaStreamType.kLiteSDKVideoStreamMain;
            case kNERtcVideoStreamTypeSub:
                return LiteSDKMediaStreamType.kLiteSDKVideoStreamSub;
            case kNERtcVideoStreamTypeThird:
                return LiteSDKMediaStreamType.kLiteSDKVideoStreamThird;
            case kNERtcVideoStreamTypeFourth:
                return LiteSDKMediaStreamType.kLiteSDKVideoStreamFourth;
        }
    }

    /**
     * A null params object gives an empty LiteSDKRequestLLMParams rather than null; otherwise the
     * five fields are copied directly.
     */
    public static LiteSDKRequestLLMParams getLiteLLMParams(NERtcLLMRequestParams params) {
        LiteSDKRequestLLMParams requestLLMParams = new LiteSDKRequestLLMParams();
        if(params == null) {
            return requestLLMParams;
        }
        requestLLMParams.taskId = params.taskId;
        requestLLMParams.interruptMode = params.interruptMode;
        requestLLMParams.url = params.url;
        requestLLMParams.mediaContent = params.mediaContent;
        requestLLMParams.text = params.text;
        return requestLLMParams;
    }

    /**
     * Only the sub constant maps to the Lite sub audio stream; null and every other value map to
     * main.
     */
    public static int getLiteAudioStreamType(NERtcAudioStreamType streamType) {
        if (streamType == null) return LiteSDKMediaStreamType.kLiteSDKAudioStreamMain;

        switch (streamType) {
            case kNERtcAudioStreamTypeMain:
                return LiteSDKMediaStreamType.kLiteSDKAudioStreamMain;
            case kNERtcAudioStreamTypeSub:
                return LiteSDKMediaStreamType.kLiteSDKAudioStreamSub;
        }
        return LiteSDKMediaStreamType.kLiteSDKAudioStreamMain;
    }

    /**
     * Fixed table: logarithmic 0, linear 1, linear-only 3; null and any other constant fall back
     * to 2.
     */
    public static int getLiteDistanceRolloffModel(NERtcDistanceRolloffModel distanceRolloffModel) {
        if (distanceRolloffModel == null) return 2;

        switch (distanceRolloffModel) {
            case kNERtcDistanceRolloffLogarithmic:
                return 0;
            case kNERtcDistanceRolloffLinear:
                return 1;
            case kNERtcDistanceRolloffLinearOnly:
                return 3;
        }

        return 2;
    }

    /**
     * Converts an integer level to a Logging.Severity and turns on debug output at that level. 0
     * and 1 both give LS_ERROR, 2 warning, 3 info, 4 detail info, 5 verbose, 6 sensitive; anything
     * else, such as 7 or -1, gives LS_NONE.
     */
    public static void enableLogToDebugOutput(int severity) {
        Logging.Severity severity_type;
        switch (severity) {
            case 3:
                severity_type = Logging.Severity.LS_INFO;
                break;

            case 4:
                severity_type = Logging.Severity.LS_DETAIL_INFO;
                break;

            case 5:
                severity_type = Logging.Severity.LS_VERBOSE;
                break;

            case 6:
                severity_type = Logging.Severity.LS_SENSITIVE;
                break;

            case 2:
                severity_type = Logging.Severity.LS_WARNING;
                break;

            case 0:
            case 1:
                severity_type = Logging.Severity.LS_ERROR;
                break;

            default:
                severity_type = Logging.Severity.LS_NONE;
                break;
        }

        Logging.enableLogToDebugOutput(severity_type);

        // The chosen severity and raw level are logged after the change, so the line shows which
        // mapping was applied; input 9 produces "enableLogToDebugOutput:LS_NONE, level:9".
        Logging.i("LiteHelper", "enableLogToDebugOutput:" + severity_type + ", level:" + severity);
    }

    /**
     * Unlike most converters here, a null input returns null rather than a default object.
     * Otherwise every server field and useIPv6 are copied one to one; names such as nosUploadSever
     * are the same on both sides.
     */
    public static LiteSDKServerAddresses getLiteServerAddress(NERtcServerAddresses neRtcServerAddresses) {
        if (neRtcServerAddresses == null) {
            return null;
        }
        LiteSDKServerAddresses liteSDKServerAddresses = new LiteSDKServerAddresses();
        liteSDKServerAddresses.lbsServer = neRtcServerAddresses.lbsServer;
        liteSDKServerAddresses.channelServer = neRtcServerAddresses.channelServer;
        liteSDKServerAddresses.compatServer = neRtcServerAddresses.compatServer;
        liteSDKServerAddresses.roomServer = neRtcServerAddresses.roomServer;
        liteSDKServerAddresses.statisticsServer = neRtcServerAddresses.statisticsServer;
        liteSDKServerAddresses.statisticsDispatchServer = neRtcServerAddresses.statisticsDispatchServer;
        liteSDKServerAddresses.statisticsBackupServer = neRtcServerAddresses.statisticsBackupServer;
        liteSDKServerAddresses.nosLbsServer = neRtcServerAddresses.nosLbsServer;
        liteSDKServerAddresses.nosUploadSever = neRtcServerAddresses.nosUploadSever;
        liteSDKServerAddresses.nosTokenServer = neRtcServerAddresses.nosTokenServer;
        liteSDKServerAddresses.cloudProxyServer = neRtcServerAddresses.cloudProxyServer;
        liteSDKServerAddresses.webSocketProxyServer = neRtcServerAddresses.webSocketProxyServer;
        liteSDKServerAddresses.quicProxyServer = neRtcServerAddresses.quicProxyServer;
        liteSDKServerAddresses.mediaProxyServer = neRtcServerAddresses.mediaProxyServer;
        liteSDKServerAddresses.useIPv6 = neRtcServerAddresses.useIPv6;

        return liteSDKServerAddresses;
    }

    /**
     * Turns the relay destinations into an array; a null or empty map gives null, not an empty
     * array, so callers must check for null.
     */
    public static LiteSDKMediaRelayItem[] getLiteMediaRelay(Map<String, NERtcMediaRelayParam.ChannelMediaRelayInfo> dstConfig) {
        if (dstConfig == null || dstConfig.isEmpty()) {
            return null;
        }

        // Array length equals the map size, and the loop fills it in values() order with the keys
        // ignored; two entries give items 0 and 1 in whatever order the map iterates, insertion
        // order for a LinkedHashMap and unspecified for a HashMap.
        int length = dstConfig.size();
        LiteSDKMediaRelayItem[] mediaRelayItems = new LiteSDKMediaRelayItem[length];
        int i = 0;
        for (NERtcMediaRelayParam.ChannelMediaRelayInfo relayInfo : dstConfig.values()) {
            LiteSDKMediaRelayItem relayItem = new LiteSDKMediaRelayItem();
            // Each item gets channel name, token and uid from the relay info.
            relayItem.channelName = relayInfo.getChannelName();
            relayItem.channelToken = relayInfo.getChannelToken();
            relayItem.userId = relayInfo.getChannelUid();
            mediaRelayItems[i] = relayItem;
            ++i;
        }
        return mediaRelayItems;
    }

    /**
     * A null input gives a config left at the model's defaults. Each corner is handled separately:
     * a missing corner contributes 0 for both its x and y while the others are still copied.
     */
    public static LiteSDKVideoCorrectionConfiguration getLiteVideoCorrection(NERtcVideoCorrectionConfiguration neRtcConfig) {
        LiteSDKVideoCorrectionConfiguration config = new LiteSDKVideoCorrectionConfiguration();
        if (neRtcConfig == null) {
            return config;
        }
        config.topLeftX = neRtcConfig.topLeft == null ? 0 : neRtcConfig.topLeft.x;
        config.topLeftY = neRtcConfig.topLeft == null ? 0 : neRtcConfig.topLeft.y;
        config.topRightX = neRtcConfig.topRight == null ? 0 : neRtcConfig.topRight.x;
        config.topRightY = neRtcConfig.topRight == null ? 0 : neRtcConfig.topRight.y;
        config.bottomLeftX = neRtcConfig.bottomLeft == null ? 0 : neRtcConfig.bottomLeft.x;
        config.bottomLeftY = neRtcConfig.bottomLeft == null ? 0 : neRtcConfig.bottomLeft.y;
        config.bottomRightX = neRtcConfig.bottomRight == null ? 0 : neRtcConfig.bottomRight.x;
        config.bottomRightY = neRtcConfig.bottomRight == null ? 0 : neRtcConfig.bottomRight.y;
        // The casts narrow the canvas size to int; a fractional value is truncated toward zero, so
        // 1279.9 becomes 1279.
        config.canvasWidth = (int) neRtcConfig.canvasWidth;
        config.canvasHeight = (int) neRtcConfig.canvasHeight;
        config.enableMirror = neRtcConfig.enableMirror;
        return config;
    }

    /**
     * Null gives a default source; otherwise type, color, source and blur_degree are copied
     * without checks.
     */
    public static LiteSDKVirtualBackgroundSource getLiteVirtualBackgroundSource(NERtcVirtualBackgroundSource neSource) {
        LiteSDKVirtualBackgroundSource source = new LiteSDKVirtualBackgroundSource();
        if (neSource == null) {
            return source;
        }

        source.backgroundSourceType = neSource.backgroundSourceType;
        source.color = neSource.color;
        source.source = neSource.source;
        source.blur_degree = neSource.blur_degree;
        return source;
    }

    /**
     * Translates four known public keys to their private-API names by exact, case-sensitive match;
     * any other key, including null, is returned unchanged, since equals on a literal is false for
     * null.
     */
    public static String getLitePrivateParamKey(String sdkKey) {
        if ("sdk.disable.getChannelInfo".equals(sdkKey)) {
            return "sdk.private.api.disable.get.channel.info";
        } else if ("sdk.getChannelInfo.custom.data".equals(sdkKey)) {
            return "sdk.private.api.get.channel.info.custom.data";
        } else if ("sdk.getChannelInfo.request".equals(sdkKey)) {
            return "sdk.private.api.get.channel.info.request";
        } else if ("sdk.getChannelInfo.response".equals(sdkKey)) {
            return "sdk.private.api.get.channel.info.response";
        }

        return sdkKey;
    }

    /**
     * The frame must be non-null. A null codecType becomes 3 and a null frameType becomes 1,
     * otherwise their intValue is used. nalData and nalLengths are assigned by reference, so the
     * Lite frame shares the caller's arrays and later changes to them show through.
     */
    public static LiteSDKVideoEncodedFrame getLiteVideoEncodedFrame(NERtcVideoEncodedFrame videoEncodedFrame) {
        LiteSDKVideoEncodedFrame liteSDKVideoEncodedFrame = new LiteSDKVideoEncodedFrame();
        liteSDKVideoEncodedFrame.codecType = videoEncodedFrame.codecType == null ? 3 : videoEncodedFrame.codecType.intValue;
        liteSDKVideoEncodedFrame.frameType = videoEncodedFrame.frameType == null ? 1 : videoEncodedFrame.frameType.intValue;
        liteSDKVideoEncodedFrame.nalData = videoEncodedFrame.nalData;
        liteSDKVideoEncodedFrame.nalLengths = videoEncodedFrame.nalLengths;
        liteSDKVideoEncodedFrame.timestampUs =  videoEncodedFrame.timestampUs;
        liteSDKVideoEncodedFrame.height = videoEncodedFrame.height;
        liteSDKVideoEncodedFrame.width = videoEncodedFrame.width;
        return liteSDKVideoEncodedFrame;
    }

    /**
     * Converts an audio encoded frame, passed in under the name videoEncodedFrame. It must be
     * non-null; a null payloadType becomes 111, and data is shared by reference, not copied.
     */
    public static LiteSDKAudioEncodedFrame getLiteAudioEncodedFrame(NERtcAudioEncodedFrame videoEncodedFrame) {
        LiteSDKAudioEncodedFrame encodedFrame = new LiteSDKAudioEncodedFrame();
        encodedFrame.payloadType = videoEncodedFrame.payloadType == null ? 111 : videoEncodedFrame.payloadType.intValue;
        encodedFrame.data = videoEncodedFrame.data;
        encodedFrame.timeStampUs = videoEncodedFrame.timeStampUs;
        encodedFrame.sampleRate = videoEncodedFrame.sampleRate;
        encodedFrame.channels = videoEncodedFrame.channels;
        encodedFrame.samplesPerChannel = videoEncodedFrame.samplesPerChannel;
        encodedFrame.encodedLen = videoEncodedFrame.encodedLen;
        encodedFrame.encodedTimestamp = videoEncodedFrame.encodedTimestamp;
        encodedFrame.rmsLevel = videoEncodedFrame.rmsLevel;
        return encodedFrame;
    }

    /**
     * Fixed table: multi-channel 0, binaural low 1, medium 2, high 3, room-effects-only 4; null
     * and any other constant give 0.
     */
    public static int getLiteSpatializerRenderMode(NERtcSpatializerRenderMode type) {
        if (type == null) return 0;

        switch (type) {
            case kNERtcSpatializerRenderMultiChannel:
                return 0;

            case kNERtcSpatializerRenderBinauralLowQuality:
                return 1;

            case kNERtcSpatializerRenderBinauralMediumQuality:
                return 2;

            case kNERtcSpatializerRenderBinauralHighQuality:
                return 3;

            case kNERtcSpatializerRenderRoomEffectsOnly:
                return 4;
        }

        return 0;
    }

    /**
     * Only the team mode gives 1; default mode, null and any other constant give 0.
     */
    public static int getLiteRangeAudioMode(NERtcRangeAudioMode mode) {
        if (mode == null) return 0;

        switch (mode) {
            case kNERtcRangeAudioModeDefault:
                return 0;
            case kNERtcRangeAudioModeTeam:
                return 1;
        }

        return 0;
    }

    /**
     * Returns a readable label: null gives the string "null", main and sub get their own names,
     * and every other constant returns "VideoStreamTypeMain" as well.
     */
    public static String getVideoStreamTypeString(NERtcVideoStreamType type) {
        if (type == null) {
            return "null";
        }

        switch (type) {
            case kNERtcVideoStreamTypeMain:
                return "VideoStreamTypeMain";

            case kNERtcVideoStreamTypeSub:
                return "VideoStreamTypeSub";

        }

        return "VideoStreamTypeMain";
    }

    /**
     * Null counts as not external; otherwise the renderer answers for itself.
     */
    public static boolean isExternalRender(IVideoRender renderer) {
        if (renderer == null) {
            return false;
        }

        return renderer.isExternalRender();
    }

    /**
     * Maps the renderer's buffer type to an int: raw data 0, texture 1; a null renderer or any
     * other type gives 0. getBufferType(int) below is its inverse, so texture goes to 1 and back
     * to texture.
     */
    public static int getBufferType(IVideoRender renderer) {
        if (renderer == null) {
            return 0;
        }

        switch (renderer.getVideoBufferType()) {
            case VIDEO_BUFFER_TYPE_RAW_DATA:
                return 0;
            case VIDEO_BUFFER_TYPE_TEXTURE:
                return 1;
        }

        return 0;
    }

    /**
     * 1 gives texture, while 0 and every other int give raw data.
     */
    public static IVideoRender.VideoBufferType getBufferType(int bufferType) {
        switch (bufferType) {
            case 0:
                return IVideoRender.VideoBufferType.VIDEO_BUFFER_TYPE_RAW_DATA;

            case 1:
                return IVideoRender.VideoBufferType.VIDEO_BUFFER_TYPE_TEXTURE;
        }

        return IVideoRender.VideoBufferType.VIDEO_BUFFER_TYPE_RAW_DATA;
    }

    /**
     * Reverse of getLiteAudioStreamType, but an unknown code returns null instead of main, so
     * callers must check the result.
     */
    public static NERtcAudioStreamType getAudioStreamTypeFromLite(int type){
        switch (type){
            case LiteSDKMediaStreamType.kLiteSDKAudioStreamMain:
                return NERtcAudioStreamType.kNERtcAudioStreamTypeMain;
            case LiteSDKMediaStreamType.kLiteSDKAudioStreamSub:
                return NERtcAudioStreamType.kNERtcAudioStreamTypeSub;
        }

        return null;
    }

    /**
     * Builds the ASR caption config; a null config gives an empty one. Each language field is
     * copied only when it holds something non-empty, otherwise the model's default stays.
     */
    public static LiteSDKASRCaptionConfig getLiteASRCaptionConfig(NERtcASRCaptionConfig config){
        LiteSDKASRCaptionConfig asrConfig = new LiteSDKASRCaptionConfig();

        if (config != null){
            // The copy below is the unbraced body of this if.
            if (config.srcLanguage != null && !config.srcLanguage.isEmpty())
            asrConfig.srcLanguage = config.srcLanguage;

            // check config array and filter out empty value
            if (config.srcLanguageArr != null && config.srcLanguageArr.length > 0) {
                // Arrays.stream exists on Android only from API 24 (N), so below that the language
                // arrays are not set at all. Filtering drops null and empty entries: {"en", "",
                // null, "zh"} becomes {"en", "zh"}, and an array holding only blanks becomes a
                // length-0 array, not null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    asrConfig.srcLanguageArr = Arrays.stream(config.srcLanguageArr).filter(s -> (s != null && !s.isEmpty())).toArray(String[]::new);
                }
            }

            // A non-empty dstLanguageArr takes precedence; the single dstLanguage is consulted
            // only when the array is null or empty.
            if (config.dstLanguageArr != null && config.dstLanguageArr.length > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    asrConfig.dstLanguageArr = Arrays.stream(config.dstLanguageArr).filter(s -> (s != null && !s.isEmpty())).toArray(String[]::new);
                }
            } else {
                // A blank dstLanguage leaves dstLanguageArr unset; a value such as "en" becomes
                // the one-element array {"en"}.
                if (config.dstLanguage != null && !config.dstLanguage.isEmpty()) {
                    asrConfig.dstLanguageArr = new String[1];
                    asrConfig.dstLanguageArr[0] = config.dstLanguage;
                }
            }

            // Copied whenever config is non-null, independent of the language fields.
            asrConfig.needTranslateSameLanguage = config.needTranslateSameLanguage;
        }
        return asrConfig;
    }


    /**
     * Null gives a default option. mediaMode is sent as its ordinal only when set; a null mode
     * leaves the model's default in place rather than writing 0.
     */
    public static LiteSDKMultiPathOption getLiteSDKMultiPathOption(NERtcMultiPathOption config) {
        LiteSDKMultiPathOption multiPathOption = new LiteSDKMultiPathOption();
        if (config != null) {
            multiPathOption.enableMultiPath = config.enableMediaMultiPath;
            if (config.mediaMode != null){
                multiPathOption.mediaMode = config.mediaMode.ordinal();
            }
            // The RTT threshold and the four red* flags are copied as is.
            multiPathOption.badRttThreshold = config.badRttThreshold;
            multiPathOption.redAudioPacket = config.redAudioPacket;
            multiPathOption.redAudioRtxPacket = config.redAudioRtxPacket;
            multiPathOption.redVideoPacket = config.redVideoPacket;
            multiPathOption.redVideoRtxPacket = config.redVideoRtxPacket;
        }
        return multiPathOption;
    }

    /**
     * Input must be non-null; the zero-filled constructor values are overwritten at once by the
     * four normalized coordinates, which are copied without range checks.
     */
    public static LiteSDKFrameNormalizedRect getLiteFrameNormalizedRect(NERtcFrameNormalizedRect nertcFrameRect) {
        LiteSDKFrameNormalizedRect rect = new LiteSDKFrameNormalizedRect(0.0F, 0.0F, 0.0F, 0.0F);
        rect.x = nertcFrameRect.x;
        rect.y = nertcFrameRect.y;
        rect.w = nertcFrameRect.w;
        rect.h = nertcFrameRect.h;
        return rect;
    }

    /**
     * Input must be non-null; a plain copy, with scaleMode and bgColor landing in fields named
     * scale_mode and bg_color.
     */
    public static LiteSDKVideoExternalBlendConfig getLiteVideoExternalBlendConfig(NERtcVideoExternalBlendConfig nertcConfig) {
        LiteSDKVideoExternalBlendConfig config = new LiteSDKVideoExternalBlendConfig();
        config.x = nertcConfig.x;
        config.y = nertcConfig.y;
        config.w = nertcConfig.w;
        config.h = nertcConfig.h;
        config.mirror = nertcConfig.mirror;
        config.overlay = nertcConfig.overlay;
        config.scale_mode = nertcConfig.scaleMode;
        config.bg_color = nertcConfig.bgColor;
        return config;
    }
    /**
     * Describes a raw frame for the engine: the buffer is shared by reference, and the plane
     * layout, format code and byte length are derived from width and height. Only I420, NV21 and
     * RGBA are handled; any other format, including null, returns null, so callers must check.
     */
    public static LiteSDKVideoFrame getLiteVideoFrame(NERtcVideoFrame nertcFrame) {
        LiteSDKVideoFrame liteFrame = new LiteSDKVideoFrame();

        liteFrame.buffer = nertcFrame.data;
        liteFrame.width = nertcFrame.width;
        liteFrame.height = nertcFrame.height;
        liteFrame.rotation = nertcFrame.rotation;
        liteFrame.timestamp = nertcFrame.timeStamp;

        // Plane offsets use width and height alone, not the strides, so the buffer is treated as
        // contiguous planes of w*h, w*h/4 and w*h/4 bytes; strides are passed on separately. For
        // 640x480, size 307200 gives offsets 0, 307200 and 384000.
        if (nertcFrame.format == NERtcVideoFrame.Format.I420) { //I420
            liteFrame.videoFormat = 0;
            liteFrame.plane_count = 3;
            int size = nertcFrame.width * nertcFrame.height;
            liteFrame.offset[0] = 0;
            liteFrame.offset[1] = size;
            // With odd sizes integer division truncates: 641x481 gives size 308321 and a V offset
            // of 308321 + 77080 = 385401.
            liteFrame.offset[2] = size + (size / 4);
            liteFrame.stride[0] = nertcFrame.strideY;
            liteFrame.stride[1] = nertcFrame.strideU;
            liteFrame.stride[2] = nertcFrame.strideV;
            // The multiply happens before the divide, so 640x480 gives 460800 and 641x481 gives
            // 924963 / 2 = 462481.
            liteFrame.buffer_length = nertcFrame.width * nertcFrame.height * 3 / 2;
        } else if (nertcFrame.format == NERtcVideoFrame.Format.NV21) { //NV21
            // NV21 keeps its chroma in one interleaved plane, so there are two planes: Y at 0 and
            // chroma at w*h, 307200 for 640x480; stride[2] is still copied from strideV and the
            // length matches I420.
            liteFrame.videoFormat = 2;
            liteFrame.plane_count = 2;
            liteFrame.offset[0] = 0;
            liteFrame.offset[1] = nertcFrame.width * nertcFrame.height;
            liteFrame.stride[0] = nertcFrame.strideY;
            liteFrame.stride[1] = nertcFrame.strideU;
            liteFrame.stride[2] = nertcFrame.strideV;
            liteFrame.buffer_length = nertcFrame.width * nertcFrame.height * 3 / 2;
        } else if (nertcFrame.format == NERtcVideoFrame.Format.RGBA) {
            // RGBA is one plane of 4 bytes per pixel, so the stride is width*4 whatever the
            // caller's strides are: 640x480 gives stride 2560 and 1228800 bytes.
            liteFrame.videoFormat = 4;
            liteFrame.plane_count = 1;
            liteFrame.offset[0] = 0;
            liteFrame.stride[0] = nertcFrame.width * 4;
            liteFrame.buffer_length = nertcFrame.width * nertcFrame.height * 4;
        } else {
            return null;
        }

        return liteFrame;
    }
}
