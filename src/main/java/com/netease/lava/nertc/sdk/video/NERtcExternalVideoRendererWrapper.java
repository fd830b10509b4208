/*
 * Adapts an application-supplied NERtcExternalVideoRenderer to the engine's IVideoRender
 * interface, so engine frames reach external code. onFrame copies each VideoFrame into a new
 * NERtcVideoFrame: size, rotation and timestamp first, then color range and matrix, then, for I420
 * buffers, the plane strides and a byte array large enough for all three planes. That frame then
 * goes through VideoFrameUtils to onRenderFrame. Scaling, mirroring and clearing do nothing here,
 * and isExternalRender reports true.
 */
package com.netease.lava.nertc.sdk.video;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.impl.VideoFrameUtils;
import com.netease.lava.nertc.impl.lite.LiteHelper;
import com.netease.lava.nertc.sdk.NERtcExternalVideoRenderer;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.yunxin.lite.annotation.Keep;

public class NERtcExternalVideoRendererWrapper implements IVideoRender {

    private static final String TAG = "NERtcExternalVideoRendererWrapper";
    /**
     * May be null; getVideoBufferType and onFrame check for this before use.
     */
    private NERtcExternalVideoRenderer renderer;

    public NERtcExternalVideoRendererWrapper(NERtcExternalVideoRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void setScalingType(ScalingType scalingType) {

    }

    @Override
    public VideoBufferType getVideoBufferType() {
        // Without a renderer, raw data is reported as the buffer type.
        if (renderer == null) {
            Logging.e(TAG, "getVideoBufferType renderer is null");
            return VideoBufferType.VIDEO_BUFFER_TYPE_RAW_DATA;
        }
        return LiteHelper.getBufferType(renderer.getBufferType());
    }

    @Override
    public boolean isExternalRender() {
        return true;
    }

    @Override
    public void setMirror(boolean mirror) {

    }

    @Override
    public boolean isMirror() {
        return false;
    }

    @Override
    public void clearImage() {

    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        // A frame is dropped silently when the renderer or the frame is missing.
        if (renderer == null) {
            return;
        }
        if (videoFrame == null) {
            return;
        }
        NERtcVideoFrame neRTCVideoFrame = new NERtcVideoFrame();
        neRTCVideoFrame.width = videoFrame.getBuffer().getWidth();
        neRTCVideoFrame.height = videoFrame.getBuffer().getHeight();
        neRTCVideoFrame.rotation = videoFrame.getRotation();
        neRTCVideoFrame.timeStamp = videoFrame.getTimestampNs();
        final int colorType = videoFrame.getColorSpaceRange();
        // Range code 1 maps to limited, 2 to full, and any other value to invalid.
        if (colorType == 1) {
            neRTCVideoFrame.colorRange = NERtcVideoFrame.ColorRange.kNERtcColorRangeLimited;
        } else if (colorType == 2) {
            neRTCVideoFrame.colorRange = NERtcVideoFrame.ColorRange.kNERtcColorRangeFull;
        } else {
            neRTCVideoFrame.colorRange = NERtcVideoFrame.ColorRange.kNERtcColorRangeInvalid;
        }
        final int colorSpaceMatrix = videoFrame.getColorSpaceMatrix();
        // Matrix code 1 maps straight to BT709; other codes go through VideoFrameUtils.
        if (colorSpaceMatrix == 1) {
            neRTCVideoFrame.colorMatrix = NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixBT709;
        } else {
            neRTCVideoFrame.colorMatrix = VideoFrameUtils.getColorMatrixByIntValue(colorSpaceMatrix);
        }
        if (videoFrame.getBuffer() instanceof VideoFrame.I420Buffer) {
            VideoFrame.I420Buffer buffer = (VideoFrame.I420Buffer) videoFrame.getBuffer();
            // I420 chroma planes have half the rows, rounded up: 721 rows give (721+1)/2 = 361.
            int chromaHeight = (buffer.getHeight() + 1) / 2;
            // Y rows × strideY plus chroma rows × (strideU + strideV); for 640×480 with strides
            // 640/320/320, 307200 + 240×640 = 460800 bytes.
            int size =
                    buffer.getHeight() * buffer.getStrideY() + chromaHeight * buffer.getStrideU() + chromaHeight * buffer.getStrideV();
            neRTCVideoFrame.strideY = buffer.getStrideY();
            neRTCVideoFrame.strideU = buffer.getStrideU();
            neRTCVideoFrame.strideV = buffer.getStrideV();
            // The frame is new, so data starts null and this branch allocates on each I420 call.
            if (neRTCVideoFrame.data == null || neRTCVideoFrame.data.length < size) {
                neRTCVideoFrame.data = new byte[size];
            }
        }
        // The frame returned by VideoFrameUtils replaces the prepared one and is what the renderer
        // receives; non-I420 buffers arrive without strides or an array.
        neRTCVideoFrame = VideoFrameUtils.getNeRTCVideoFrame(videoFrame, false, neRTCVideoFrame);
        renderer.onRenderFrame(neRTCVideoFrame);
    }

    /**
     * Exposed to native callers so they can obtain the wrapped renderer.
     */
    @Keep
    @CalledByNative
    public NERtcExternalVideoRenderer getRenderer() {
        return renderer;
    }
}
