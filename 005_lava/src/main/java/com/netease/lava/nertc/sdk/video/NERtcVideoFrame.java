package com.netease.lava.nertc.sdk.video;

/**
 * 视频数据
 */
public class NERtcVideoFrame {
    /**
     * 视频帧格式
     */
    public enum Format {
        NV21,
        I420,
        RGBA,
        TEXTURE_OES,//外部纹理
        TEXTURE_2D, //2D纹理
    }

    public byte[] data;      //视频帧数据
    public int width;        //视频帧宽度
    public int height;       //视频帧高度
    public Format format;    //视频帧格式

    /**
     * Used with the TEXTURE_OES and TEXTURE_2D formats; the other formats carry pixels in data.
     */
    public int textureId;    //纹理id
    public int rotation;     //视频帧旋转角度
}
