/*
 * Mutable carrier for one video frame exchanged with external code: size, rotation, format,
 * timestamp, pixel bytes with I420 plane strides, or a texture id with its transform matrix. It
 * also carries color range, matrix, transfer and primary tags. All fields are public and
 * unchecked. NERtcExternalVideoRendererWrapper fills one per engine frame, and it sizes data to
 * the full I420 plane total before VideoFrameUtils completes it.
 */
package com.netease.lava.nertc.sdk.video;

public class NERtcVideoFrame {

    /**
     * Three byte layouts and two texture kinds.
     */
    public enum Format {
        I420,
        NV21,
        RGBA,
        TEXTURE_OES,
        TEXTURE_RGB
    }

    /**
     * 视频帧的宽度。
     */
    public int width;

    /**
     * 视频帧的高度。
     */
    public int height;

    /**
     * 视频帧画面的旋转方向:
     * <p>
     * 0：顺时针旋转 0 度
     * 90：顺时针旋转 90 度
     * 180：顺时针旋转 180 度
     * 270：顺时针旋转 270 度
     */
    public int rotation;

    /**
     * 视频帧格式。
     */
    public Format format;

    /**
     * 视频帧的时间戳。
     */
    public long timeStamp;

    /**
     * 视频像素数据。
     */
    public byte[] data;

    /**
     * i420 frame y plane stride
     */
    public int strideY;

    /**
     * i420 frame u plane stride
     */
    public int strideU;

    /**
     * i420 frame v plane stride
     */
    public int strideV;

    /**
     * texture id
     */
    public int textureId;

    /**
     * texture transform matrix
     */
    public float[] transformMatrix;

    /**
     * 视频帧的颜色范围。
     */
    public NERtcVideoFrame.ColorRange colorRange;

    /**
     *视频帧的矩阵系数。
     */
    public NERtcVideoFrame.ColorMatrix colorMatrix;

    /**
     * 视频帧的传输函数系数。
     */
    public NERtcVideoFrame.ColorTransfer colorTransfer;

    /**
     * 视频帧的原色系数。
     */
    public NERtcVideoFrame.ColorPrimary colorPrimary;

    /**
     * The wrapper renderer maps range code 1 to Limited, 2 to Full and every other code to
     * Invalid.
     */
    public enum ColorRange {
        /**
         * DO NOT USE, CALLBACK CAN ONLY BE YUV RANGE
         */
        kNERtcColorRangeInvalid,
        /**
         * [16, 235], [16, 240] or [16, 255] for Y, U, V (BT.2020), 8 bpc
         */
        kNERtcColorRangeLimited,
        /**
         * [0, 255] for YUV, RGB, 8bpc
         */
        kNERtcColorRangeFull
    }

    /**
     * Unlike the other color enums, Invalid is the last constant here; BT709 is what the wrapper
     * assigns for matrix code 1.
     */
    public enum ColorMatrix {
        kNERtcColorMatrixRGB,
        kNERtcColorMatrixBT709,
        kNERtcColorMatrixUnspecified,
        kNERtcColorMatrixFCC,
        kNERtcColorMatrixBT470BG,
        kNERtcColorMatrixSMPTE170M,
        kNERtcColorMatrixSMPTE240M,
        kNERtcColorMatrixYCOCG,
        kNERtcColorMatrixBT2020NCL,
        kNERtcColorMatrixBT2020CL,
        kNERtcColorMatrixSMPTE2085,
        kNERtcColorMatrixCDNCLS,
        kNERtcColorMatrixCDCLS,
        kNERtcColorMatrixBT2100ICTCP,
        kNERtcColorMatrixInvalid
    }

    /**
     * Invalid is the first constant, as in ColorRange and ColorPrimary.
     */
    public enum ColorTransfer {
        kNERtcColorTransferInvalid,
        kNERtcColorTransferBT709,
        kNERtcColorTransferUnspecified,
        kNERtcColorTransferGAMMA22,
        kNERtcColorTransferGAMMA28,
        kNERtcColorTransferSMPTE170M,
        kNERtcColorTransferSMPTE240M,
        kNERtcColorTransferLINEAR,
        kNERtcColorTransferLOG,
        kNERtcColorTransferLOG_SQRT,
        kNERtcColorTransferIEC61966_2_4,
        kNERtcColorTransferBT1361_ECG,
        kNERtcColorTransferIEC61966_2_1,
        kNERtcColorTransferBT2020_10,
        kNERtcColorTransferBT2020_12,
        kNERtcColorTransferSMPTEST2084,
        kNERtcColorTransferSMPTEST428,
        kNERtcColorTransferARIB_STD_B67
    }

    public enum ColorPrimary {
        kNERtcColorPrimaryInvalid,
        kNERtcColorPrimaryBT709,
        kNERtcColorPrimaryUNSPECIFIED,
        kNERtcColorPrimaryBT470M,
        kNERtcColorPrimaryBT470BG,
        kNERtcColorPrimarySMPTE170M,
        kNERtcColorPrimarySMPTE240M,
        kNERtcColorPrimaryFILM,
        kNERtcColorPrimaryBT2020,
        kNERtcColorPrimarySMPTEST428,
        kNERtcColorPrimarySMPTEST431,
        kNERtcColorPrimarySMPTEST432,
        kNERtcColorPrimaryJEDECP22
    }
}
