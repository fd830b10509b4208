/*
 * Converts video frames between WebRTC VideoFrame objects and NERtcVideoFrame objects, and
 * translates color range and color matrix enums to and from the integer codes that VideoFrame
 * carries. The two getNeRTCVideoFrame overloads fill a caller-supplied NERtcVideoFrame in place.
 * Each chooses a branch by the runtime class of the frame's buffer (texture, I420 or NV21) and
 * then copies the range and matrix codes. getWebRtcVideoFrame goes the other way: it either
 * retargets the original frame's texture buffer or builds a new I420 or NV21 frame from the data
 * array. The integer helpers serve both directions, so each code and its enum must stay paired in
 * both mappings.
 */
package com.netease.lava.nertc.impl;

import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.webrtc.JavaI420Buffer;
import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.NV21Buffer;
import com.netease.lava.webrtc.RendererCommon;
import com.netease.lava.webrtc.TextureBufferImpl;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.YuvHelper;

import java.nio.ByteBuffer;

/**
 * 视频帧工具类
 */
public class VideoFrameUtils {

  /**
   * 色彩空间色域转换成int值
   *
   * @param colorMatrix 色彩空间色域
   * @return int值
   */
  public static int getIntValueByVideoFrameMatrix(NERtcVideoFrame.ColorMatrix colorMatrix) {
    // Compares enum constants by reference. No constant yields code 3. A null argument or any
    // unlisted constant falls through to the final branch and returns 0, the same code as RGB.
    if (colorMatrix == NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixRGB) {
      return 0;
    } else if (colorMatrix == NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixBT709) {
      return 1;
    } else if (colorMatrix == NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixUnspecified) {
      return 2;
    } else if (colorMatrix == NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixFCC) {
      return 4;
    } else if (colorMatrix == NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixBT470BG) {
      return 5;
    } else if (colorMatrix == NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixSMPTE170M) {
      return 6;
    } else if (colorMatrix == NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixSMPTE240M) {
      return 7;
    } else if (colorMatrix == NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixYCOCG) {
      return 8;
    } else if (colorMatrix == NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixBT2020NCL) {
      return 9;
    } else if (colorMatrix == NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixBT2020CL) {
      return 10;
    } else if (colorMatrix == NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixSMPTE2085) {
      return 11;
    } else if (colorMatrix == NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixCDNCLS) {
      return 12;
    } else if (colorMatrix == NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixCDCLS) {
      return 13;
    } else if (colorMatrix == NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixBT2100ICTCP) {
      return 14;
    } else {
      // Because of this fallback, an unlisted matrix that is later read back through
      // getColorMatrixByIntValue becomes kNERtcColorMatrixRGB, not Unspecified.
      return 0;
    }
  }

  /**
   * 色彩空间范围转换成int值
   *
   * @param colorRange 色彩空间范围
   * @return int值
   */
  public static int getIntValueByVideoFrameRange(NERtcVideoFrame.ColorRange colorRange) {
    // Invalid, null and any other constant all give 0, so getColorRangeByIntValue turns each of
    // them back into Invalid.
    if (colorRange == NERtcVideoFrame.ColorRange.kNERtcColorRangeLimited) {
      return 1;
    } else if (colorRange == NERtcVideoFrame.ColorRange.kNERtcColorRangeFull) {
      return 2;
    } else if (colorRange == NERtcVideoFrame.ColorRange.kNERtcColorRangeInvalid) {
      return 0;
    } else {
      return 0;
    }
  }

  /**
   * int值转换成色彩空间范围
   *
   * @param colorRange int值
   * @return 色彩空间范围
   */
  public static NERtcVideoFrame.ColorRange getColorRangeByIntValue(int colorRange) {
    // Only 1 and 2 select a real range. Any other value, for example -1 or 3, gives Invalid.
    if (colorRange == 0) {
      return NERtcVideoFrame.ColorRange.kNERtcColorRangeInvalid;
    } else if (colorRange == 1) {
      return NERtcVideoFrame.ColorRange.kNERtcColorRangeLimited;
    } else if (colorRange == 2) {
      return NERtcVideoFrame.ColorRange.kNERtcColorRangeFull;
    } else {
      return NERtcVideoFrame.ColorRange.kNERtcColorRangeInvalid;
    }
  }

  /**
   * int值转换成色彩空间色域
   *
   * @param colorMatrix int值
   * @return 色彩空间色域
   */
  public static NERtcVideoFrame.ColorMatrix getColorMatrixByIntValue(int colorMatrix) {
    // Inverse of getIntValueByVideoFrameMatrix for codes 0 to 14, except 3. Code 3, negatives and
    // anything above 14 give Unspecified, which maps back to 2. For example, 3 becomes Unspecified
    // and then 2, so that code does not round-trip.
    if (colorMatrix == 0) {
      return NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixRGB;
    } else if (colorMatrix == 1) {
      return NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixBT709;
    } else if (colorMatrix == 2) {
      return NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixUnspecified;
    } else if (colorMatrix == 4) {
      return NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixFCC;
    } else if (colorMatrix == 5) {
      return NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixBT470BG;
    } else if (colorMatrix == 6) {
      return NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixSMPTE170M;
    } else if (colorMatrix == 7) {
      return NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixSMPTE240M;
    } else if (colorMatrix == 8) {
      return NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixYCOCG;
    } else if (colorMatrix == 9) {
      return NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixBT2020NCL;
    } else if (colorMatrix == 10) {
      return NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixBT2020CL;
    } else if (colorMatrix == 11) {
      return NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixSMPTE2085;
    } else if (colorMatrix == 12) {
      return NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixCDNCLS;
    } else if (colorMatrix == 13) {
      return NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixCDCLS;
    } else if (colorMatrix == 14) {
      return NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixBT2100ICTCP;
    } else {
      return NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixUnspecified;
    }
  }

  /** An OES texture is TEXTURE_OES, any other TEXTURE_RGB. */
  private static NERtcVideoFrame.Format getTextureFormat(TextureBufferImpl buffer) {
    return buffer.getType() == VideoFrame.TextureBuffer.Type.OES
        ? NERtcVideoFrame.Format.TEXTURE_OES : NERtcVideoFrame.Format.TEXTURE_RGB;
  }

  /**
   * 获取网易云音视频SDK视频帧
   *
   * @param videoFrame        WebRTC视频帧
   * @param textureWithI420   是否使用纹理和I420同时传递
   * @param rtcVideoFrame     网易云音视频SDK视频帧
   * @param allocatedI420Byte I420数据
   * @return 网易云音视频SDK视频帧
   */
  public static NERtcVideoFrame getNeRTCVideoFrame(VideoFrame videoFrame,
      boolean textureWithI420, NERtcVideoFrame rtcVideoFrame, ByteBuffer allocatedI420Byte) {
    // Returns the same rtcVideoFrame object it was given, after filling it in. This overload sets
    // data, textureId, format, colorRange and colorMatrix only; width, height, rotation and
    // timestamp keep whatever values the caller set.
    if (videoFrame == null) {
      return null;
    }
    if (rtcVideoFrame == null) {
      return null;
    }
    VideoFrame.Buffer buffer = videoFrame.getBuffer();
    try {
      // With textureWithI420 set, a texture frame is read back to I420, so the result carries both
      // the texture id and the pixel bytes.
      if (textureWithI420 && buffer instanceof VideoFrame.TextureBuffer) {
        VideoFrame.I420Buffer i420Buffer = buffer.toI420();
        // The required size is the packed I420 size, width*height*3/2. For 1280x720 that is
        // 1382400 bytes.
        if (rtcVideoFrame.data == null
            || rtcVideoFrame.data.length < buffer.getWidth() * buffer.getHeight() * 3 / 2) {
          Logging.e("VideoEffectUtils", "RTCVideoFrame data length illegal");
          return null;
        }
        if (i420Buffer == null) {
          return null;
        }
        if (allocatedI420Byte == null) {
          return null;
        }
        // The scratch buffer is rewound so that I420Copy writes from the start. The rewind after
        // the copy lets get read the same bytes back. get copies exactly data.length bytes, so the
        // scratch buffer must hold at least that many; otherwise it underflows, the catch runs and
        // the method returns null.
        allocatedI420Byte.position(0);
        YuvHelper.I420Copy(i420Buffer.getDataY(), i420Buffer.getStrideY(),
            i420Buffer.getDataU(), i420Buffer.getStrideU(),
            i420Buffer.getDataV(), i420Buffer.getStrideV(), allocatedI420Byte,
            i420Buffer.getWidth(),
            i420Buffer.getHeight());
        allocatedI420Byte.position(0);
        allocatedI420Byte.get(rtcVideoFrame.data);
        // toI420 returned a separate buffer, which is released once its bytes sit in data.
        i420Buffer.release();
        // The cast assumes the texture buffer is a TextureBufferImpl. Any other TextureBuffer
        // class raises ClassCastException, which the catch turns into a null result.
        rtcVideoFrame.textureId = ((TextureBufferImpl) buffer).getTextureId();
        rtcVideoFrame.format = getTextureFormat((TextureBufferImpl) buffer);
      } else if (buffer instanceof TextureBufferImpl) {
        rtcVideoFrame.textureId = ((TextureBufferImpl) buffer).getTextureId();
        rtcVideoFrame.format = getTextureFormat((TextureBufferImpl) buffer);
      } else if (buffer instanceof VideoFrame.I420Buffer) {
        VideoFrame.I420Buffer i420Buffer = (VideoFrame.I420Buffer) buffer;
        // Chroma rows round up for odd heights. Height 481 gives 241 chroma rows.
        int chromaHeight = (i420Buffer.getHeight() + 1) / 2;
        // Sizes are stride-based, so any row padding is copied too. data then holds Y, U and V in
        // that order, each plane keeping its stride.
        int sizeY = i420Buffer.getHeight() * i420Buffer.getStrideY();
        int sizeU = chromaHeight * i420Buffer.getStrideU();
        int sizeV = chromaHeight * i420Buffer.getStrideV();
        if (rtcVideoFrame.data == null
            || rtcVideoFrame.data.length < sizeY + sizeU + sizeV) {
          Logging.e("VideoEffectUtils",
              "RTCVideoFrame data  length : " + rtcVideoFrame.data.length + " YUV:"
                  + (sizeY + sizeU + sizeV));
          return null;
        }
        // Each get reads from the plane's current position. If a plane holds fewer bytes than its
        // computed size, it underflows and the method returns null.
        i420Buffer.getDataY().get(rtcVideoFrame.data, 0, sizeY);
        i420Buffer.getDataU().get(rtcVideoFrame.data, sizeY, sizeU);
        i420Buffer.getDataV().get(rtcVideoFrame.data, sizeY + sizeU, sizeV);
        rtcVideoFrame.format = NERtcVideoFrame.Format.I420;
      } else if (buffer instanceof NV21Buffer) {
        // The frame's own NV21 array is assigned by reference, with no copy and no length check.
        // Whatever array data held before is dropped from rtcVideoFrame.
        rtcVideoFrame.data = ((NV21Buffer) buffer).getData();
        rtcVideoFrame.format = NERtcVideoFrame.Format.NV21;
      }
      // Codes 1 and 2 map to Limited and Full; every other code becomes Invalid, the same result
      // getColorRangeByIntValue gives.
      int intColorRange = videoFrame.getColorSpaceRange();
      if (intColorRange == 1){
        rtcVideoFrame.colorRange = NERtcVideoFrame.ColorRange.kNERtcColorRangeLimited;
      }else if(intColorRange == 2){
        rtcVideoFrame.colorRange = NERtcVideoFrame.ColorRange.kNERtcColorRangeFull;
      }else{
        rtcVideoFrame.colorRange = NERtcVideoFrame.ColorRange.kNERtcColorRangeInvalid;
      }
      int intColorMatrix = videoFrame.getColorSpaceMatrix();
      // Code 1 gives BT709 directly, which matches getColorMatrixByIntValue(1).
      if ( intColorMatrix == 1 ){
          rtcVideoFrame.colorMatrix = NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixBT709;
      }
      else
      {
          rtcVideoFrame.colorMatrix = getColorMatrixByIntValue(intColorMatrix);
      }
    } catch (Exception e) {
      // Any exception makes the method return null. Fields already written to the caller's object
      // keep their new values.
      e.printStackTrace();
      rtcVideoFrame = null;
    }
    return rtcVideoFrame;
  }

  /**
   * 获取网易云音视频SDK视频帧
   *
   * @param videoFrame      WebRTC视频帧
   * @param textureWithI420 是否使用纹理和I420同时传递
   * @param rtcVideoFrame   网易云音视频SDK视频帧
   * @return 音视频帧
   */
  public static NERtcVideoFrame getNeRTCVideoFrame(VideoFrame videoFrame,
      boolean textureWithI420, NERtcVideoFrame rtcVideoFrame) {
    // Unlike the other overload, this one copies texture readback straight into rtcVideoFrame.data
    // without a scratch buffer. For texture buffers it also fills rotation, timestamp, size and
    // transform matrix, and it accepts WrapTextureBuffer.
    if (videoFrame == null) {
      return null;
    }
    if (rtcVideoFrame == null) {
      return null;
    }
    VideoFrame.Buffer buffer = videoFrame.getBuffer();
    try {
      if (textureWithI420 && buffer instanceof VideoFrame.TextureBuffer) {
        VideoFrame.I420Buffer i420Buffer = buffer.toI420();
        // These are the same stride-based plane sizes as the I420 branch. They are kept only while
        // their sum fits the packed size.
        int chromaHeight = (i420Buffer.getHeight() + 1) / 2;
        int sizeY = i420Buffer.getHeight() * i420Buffer.getStrideY();
        int sizeU = chromaHeight * i420Buffer.getStrideU();
        int sizeV = chromaHeight * i420Buffer.getStrideV();
        /*
          Fall back to tightly packed plane sizes when the strided sizes exceed the packed frame size.
        */
        int lenth = (i420Buffer.getWidth() * i420Buffer.getHeight() * 3) / 2;
        if (rtcVideoFrame.data == null
            || lenth < sizeY + sizeU + sizeV) {
          // Padded strides make the strided total larger than the packed size. For example,
          // 640x480 with strideY 704 gives sizeY 337920, which exceeds 460800 in total, so the
          // sizes drop to 307200, 76800 and 76800. The copy below then takes width bytes of each
          // row, so data holds the planes packed.
          sizeY = i420Buffer.getWidth() * i420Buffer.getHeight();
          sizeU = (i420Buffer.getWidth() * i420Buffer.getHeight()) / 4;
          sizeV = (i420Buffer.getWidth() * i420Buffer.getHeight()) / 4;
        }
        // Whichever sizes survived the fallback, data must be at least their sum, or the method
        // returns null.
        if (rtcVideoFrame.data == null
            || rtcVideoFrame.data.length < sizeY + sizeU + sizeV) {
          Logging.e("VideoEffectUtils",
              "RTCVideoFrame data  length : " + rtcVideoFrame.data.length + " YUV:"
                  + (sizeY + sizeU + sizeV));
          return null;
        }
        // I420Copy writes through a ByteBuffer that wraps data, so the pixels go into the caller's
        // array directly.
        YuvHelper.I420Copy(i420Buffer.getDataY(), i420Buffer.getStrideY(),
            i420Buffer.getDataU(), i420Buffer.getStrideU(),
            i420Buffer.getDataV(), i420Buffer.getStrideV(), ByteBuffer.wrap(rtcVideoFrame.data),
            i420Buffer.getWidth(),
            i420Buffer.getHeight());
        // Releases the I420 copy made by toI420 once its bytes are in data.
        i420Buffer.release();
        rtcVideoFrame.textureId = ((TextureBufferImpl) buffer).getTextureId();
        rtcVideoFrame.format = getTextureFormat((TextureBufferImpl) buffer);
      } else if (buffer instanceof TextureBufferImpl) {
        // A texture-only frame gets no pixel data. Geometry, timing and the transform matrix are
        // copied so the texture can be sampled correctly.
        rtcVideoFrame.textureId = ((TextureBufferImpl) buffer).getTextureId();
        rtcVideoFrame.format = getTextureFormat((TextureBufferImpl) buffer);
        rtcVideoFrame.rotation = videoFrame.getRotation();
        rtcVideoFrame.timeStamp = videoFrame.getTimestampNs();
        rtcVideoFrame.width = videoFrame.getBuffer().getWidth();
        rtcVideoFrame.height = videoFrame.getBuffer().getHeight();
        // Converts the buffer's android.graphics.Matrix into the array form that NERtcVideoFrame
        // stores.
        rtcVideoFrame.transformMatrix = RendererCommon
            .convertMatrixFromAndroidGraphicsMatrix(
                ((TextureBufferImpl) buffer).getTransformMatrix());
      } else if (buffer instanceof VideoFrame.WrapTextureBuffer) {
        rtcVideoFrame.textureId = ((VideoFrame.WrapTextureBuffer) buffer).getTextureId();
        // A WrapTextureBuffer is always reported as TEXTURE_RGB; its texture type is not checked.
        rtcVideoFrame.format = NERtcVideoFrame.Format.TEXTURE_RGB;
        rtcVideoFrame.rotation = videoFrame.getRotation();
        rtcVideoFrame.timeStamp = videoFrame.getTimestampNs();
        rtcVideoFrame.width = videoFrame.getBuffer().getWidth();
        rtcVideoFrame.height = videoFrame.getBuffer().getHeight();
        rtcVideoFrame.transformMatrix = RendererCommon
            .convertMatrixFromAndroidGraphicsMatrix(
                ((VideoFrame.WrapTextureBuffer) buffer).getTransformMatrix());
      }else if (buffer instanceof VideoFrame.I420Buffer) {
        // Same stride-based copy as the I420 branch of the other overload: Y, U and V are stored
        // back to back, including padding.
        VideoFrame.I420Buffer i420Buffer = (VideoFrame.I420Buffer) buffer;
        int chromaHeight = (i420Buffer.getHeight() + 1) / 2;
        int sizeY = i420Buffer.getHeight() * i420Buffer.getStrideY();
        int sizeU = chromaHeight * i420Buffer.getStrideU();
        int sizeV = chromaHeight * i420Buffer.getStrideV();
        if (rtcVideoFrame.data == null
            || rtcVideoFrame.data.length < sizeY + sizeU + sizeV) {
          Logging.e("VideoEffectUtils",
              "RTCVideoFrame data  length : " + rtcVideoFrame.data.length + " YUV:"
                  + (sizeY + sizeU + sizeV));
          return null;
        }
        i420Buffer.getDataY().get(rtcVideoFrame.data, 0, sizeY);
        i420Buffer.getDataU().get(rtcVideoFrame.data, sizeY, sizeU);
        i420Buffer.getDataV().get(rtcVideoFrame.data, sizeY + sizeU, sizeV);
        rtcVideoFrame.format = NERtcVideoFrame.Format.I420;
      } else if (buffer instanceof NV21Buffer) {
        // As in the other overload, the NV21 array is shared rather than copied.
        rtcVideoFrame.data = ((NV21Buffer) buffer).getData();
        rtcVideoFrame.format = NERtcVideoFrame.Format.NV21;
      }
      int intColorRange = videoFrame.getColorSpaceRange();
      if (intColorRange == 1){
        rtcVideoFrame.colorRange = NERtcVideoFrame.ColorRange.kNERtcColorRangeLimited;
      }else if(intColorRange == 2){
        rtcVideoFrame.colorRange = NERtcVideoFrame.ColorRange.kNERtcColorRangeFull;
      }else{
        rtcVideoFrame.colorRange = NERtcVideoFrame.ColorRange.kNERtcColorRangeInvalid;
      }
      int intColorMatrix = videoFrame.getColorSpaceMatrix();
      if ( intColorMatrix == 1 ){
          rtcVideoFrame.colorMatrix = NERtcVideoFrame.ColorMatrix.kNERtcColorMatrixBT709;
      }
      else
      {
          rtcVideoFrame.colorMatrix = getColorMatrixByIntValue(intColorMatrix);
      }
    } catch (Exception e) {
      e.printStackTrace();
      rtcVideoFrame = null;
    }
    return rtcVideoFrame;
  }

  /**
   * 转为WebRTC视频帧
   *
   * @param rtcVideoFrame 网易云音视频SDK视频帧
   * @param originFrame   原始WebRTC视频帧
   * @return WebRTC视频帧
   */
  public static VideoFrame getWebRtcVideoFrame(NERtcVideoFrame rtcVideoFrame,
      VideoFrame originFrame) {
    // Returns null when either argument is null, when the format is not one of the four handled,
    // when I420 data is too short, or when an exception is thrown.
    if (rtcVideoFrame == null) {
      return null;
    }
    if (originFrame == null) {
      return null;
    }
    VideoFrame webRTCVideoFrame = null;
    try {
      // A null format throws inside the switch, and the catch returns null.
      switch (rtcVideoFrame.format) {
        // Both texture cases rewrite the original frame's buffer in place and return originFrame
        // itself; no new frame is built. The buffer must be a TextureBufferImpl, or the cast fails
        // and the result is null.
        case TEXTURE_RGB:
          ((TextureBufferImpl) originFrame.getBuffer())
              .setTextureId(rtcVideoFrame.textureId);
          ((TextureBufferImpl) originFrame.getBuffer()).setType(VideoFrame.TextureBuffer.Type.RGB);
          webRTCVideoFrame = originFrame;
          break;
        case TEXTURE_OES:
          ((TextureBufferImpl) originFrame.getBuffer())
              .setTextureId(rtcVideoFrame.textureId);
          ((TextureBufferImpl) originFrame.getBuffer()).setType(VideoFrame.TextureBuffer.Type.OES);
          webRTCVideoFrame = originFrame;
          break;
        case I420:
          int width = rtcVideoFrame.width;
          int height = rtcVideoFrame.height;
          // data is read as tightly packed planes. For 641x481 the chroma planes are 321x241, so U
          // starts at 308321, V at 385682, and the total is 463043 bytes.
          int chromeHeight = (height+1)/2;
          int chromeStride = (width+1)/2;
          int ypos = 0;
          int upos = ypos + width*height;
          int vpos = upos + chromeStride*chromeHeight;
          int lenth = width*height+2*chromeStride*chromeHeight;
          if (rtcVideoFrame.data == null
              || rtcVideoFrame.data.length < lenth) {
            Logging.e("VideoEffectUtils",
                "RTCVideoFrame data length: " + rtcVideoFrame.data.length
                    + " i420 buffer length: " + lenth);
            // On short data, the break leaves webRTCVideoFrame null.
            break;
          }
          // The planes are copied into a newly allocated buffer, so the caller can reuse data once
          // this returns.
          JavaI420Buffer filteredI420Buffer = JavaI420Buffer.allocate(width,height);
          filteredI420Buffer.getDataY().put(rtcVideoFrame.data, ypos, width*height);
          filteredI420Buffer.getDataU().put(rtcVideoFrame.data, upos, chromeStride*chromeHeight);
          filteredI420Buffer.getDataV().put(rtcVideoFrame.data, vpos, chromeStride*chromeHeight);
          // Enum values go back to the integer codes that the VideoFrame constructor takes. An
          // unlisted range becomes 0, and an unlisted matrix becomes 0.
          int intColorRange = getIntValueByVideoFrameRange(rtcVideoFrame.colorRange);
          int intColorMatrix = getIntValueByVideoFrameMatrix(rtcVideoFrame.colorMatrix);
          webRTCVideoFrame = new VideoFrame(filteredI420Buffer, rtcVideoFrame.rotation,
              rtcVideoFrame.timeStamp, intColorRange, intColorMatrix);
          break;
        case NV21:
          width = rtcVideoFrame.width;
          height = rtcVideoFrame.height;
          // The NV21 array is wrapped with no length check and a null release callback, so the new
          // frame shares rtcVideoFrame.data.
          NV21Buffer nv21Buffer = new NV21Buffer(rtcVideoFrame.data, width, height,
              null);
          intColorRange = getIntValueByVideoFrameRange(rtcVideoFrame.colorRange);
          intColorMatrix = getIntValueByVideoFrameMatrix(rtcVideoFrame.colorMatrix);
          webRTCVideoFrame = new VideoFrame(nv21Buffer, rtcVideoFrame.rotation,
              rtcVideoFrame.timeStamp, intColorRange, intColorMatrix);
          break;
        default:
          // Other formats are only logged, and the method returns null.
          Logging.w("VideoFrameUtils", "VideoFrame format:" + rtcVideoFrame.format);
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
      webRTCVideoFrame = null;
    }
    return webRTCVideoFrame;
  }
}
