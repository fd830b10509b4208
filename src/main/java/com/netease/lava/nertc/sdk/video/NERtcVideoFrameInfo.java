/*
 * Describes one decoded video frame passed to NERtcFrameObserver. It gives the owning uid, or a
 * stream id for streaming, plus the media type and timestamp. The pixels sit in a ByteBuffer of
 * length bytes, with one offset and one stride per plane, alongside size and rotation. A plane's
 * bytes begin at offset[i] within data, and PlaneCount tells how many offset and stride entries
 * apply.
 */
package com.netease.lava.nertc.sdk.video;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class NERtcVideoFrameInfo {

    /**
     * 视频类型，主流或者屏幕共享流。
     * @see NERtcVideoStreamType#kNERtcVideoStreamTypeMain
     */
    public NERtcVideoStreamType mediaType = NERtcVideoStreamType.kNERtcVideoStreamTypeMain;

    /**
     * 用户ID
     */
    public long uid;

    /**
     * 流ID，如果是旁路流则为streamId
     */
    public String streamId;

    /**
     * 时间戳，单位ms
     */
    public long timestampMs;

    /**
     * 数据指针
     */
    public ByteBuffer data;

    /**
     * 数据长度
     */
    public long length;

    /**
     * 视频分量数量
     */
    public int PlaneCount;

    /**
     * 每个视频分量在data中的偏移
     */
    public long[] offset;

    /**
     * 每个视频分量的跨距
     */
    public int [] stride;

    /**
     * 图像宽
     */
    public int width;

    /**
     * 图像高
     */
    public int height;

    /**
     * 旋转角度 0、90、180、270
     */
    public int rotation;

    /**
     * 视频流是否是旁路推流。
     */
    public boolean isPlayStreaming;

    @Override
    public String toString() {
        // isPlayStreaming is left out of this string.
        return "NERtcVideoFrameInfo{" +
                "mediaType=" + mediaType +
                ", uid=" + uid +
                ", streamId=" + streamId +
                ", timestampMs=" + timestampMs +
                ", data=" + data +
                ", length=" + length +
                ", PlaneCount='" + PlaneCount + '\'' +
                ", offset=" + Arrays.toString(offset) +
                ", stride=" + Arrays.toString(stride) +
                ", width=" + width +
                ", height=" + height +
                ", rotation=" + rotation +
                '}';
    }
}
