/*
 * Carries one externally encoded video frame. It holds the codec and frame type, the NAL payload
 * with one length per unit, a microsecond timestamp and the frame size. Both nested enums expose a
 * fixed engine code in intValue.
 */
package com.netease.lava.nertc.sdk.video;

/**
 * 外部输入的已编码视频帧。
 */
public class NERtcVideoEncodedFrame {
    /** 编码格式，为 null 时按 H264 处理 */
    public NERtcVideoCodecType codecType = NERtcVideoCodecType.VIDEO_CODEC_TYPE_H264;
    /** 帧类型，为 null 时按 IDR 帧处理 */
    public NERtcVideoEncodedFrameType frameType = NERtcVideoEncodedFrameType.NERtcVideoEncodedFrameTypeIDR;
    /** 各 NAL 单元的长度 */
    public int[] nalLengths;
    /** NAL 数据 */
    public byte[] nalData;
    /** 时间戳，单位微秒 */
    public long timestampUs;
    /**
     * Frame resolution in pixels.
     */
    public int width;
    public int height;

    /**
     * 已编码视频帧类型，intValue 为引擎使用的值。
     */
    public enum NERtcVideoEncodedFrameType {
        /**
         * Codes run 1 to 4, one above each ordinal, so intValue and ordinal() differ.
         */
        NERtcVideoEncodedFrameTypeIDR(1),
        NERtcVideoEncodedFrameTypeI(2),
        NERtcVideoEncodedFrameTypeP(3),
        NERtcVideoEncodedFrameTypeB(4);

        public final int intValue;

        NERtcVideoEncodedFrameType(final int newValue) {
            intValue = newValue;
        }
    }

    @Override
    public String toString() {
        // The NAL data and lengths are left out of the log string.
        return "{codecType=" + codecType + ", frameType=" + frameType + ", timestampUs=" + timestampUs
                + ", width=" + width + ", height=" + height + '}';
    }
}
