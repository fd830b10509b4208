/*
 * Carries one encoded audio or video frame with its user id, timestamp, buffer, codec and stream
 * flag, and recycles instances through a static pool. obtain takes an instance from the pool and
 * release hands it back, at which point the pool callback clears part of its state. Setters marked
 * @CalledByNative fill the fields between those two calls.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.nio.ByteBuffer;

@Keep
public class RtcPreDecodeFrameInfo {

    /**
     * One pool shared by every caller of obtain and release, built with 3 and the callback below.
     */
    private static final RTCMemoryPool<RtcPreDecodeFrameInfo> mPool =
            new RTCMemoryPool<>(3, new RTCPoolImpl());

    private static class RTCPoolImpl implements RTCMemoryPool.OnPoolCallback<RtcPreDecodeFrameInfo> {

        @Override
        public void onObjectBackToPool(RtcPreDecodeFrameInfo audioFrame) {
            audioFrame.data = null;
            // 100 matches the field's initial value, so a recycled frame reads the same here as a
            // new one.
            audioFrame.mediaType = 100;
            audioFrame.uid = 0;
            audioFrame.setVideoInfo(0, 0, false);
            audioFrame.setAudioInfo(0, 0, 0,0);
        }

        @Override
        public RtcPreDecodeFrameInfo onObjectObtain() {
            // Supplies a fresh instance with field defaults whenever the pool asks for one.
            return new RtcPreDecodeFrameInfo();
        }

    }

    @Keep
    @CalledByNative
    public static RtcPreDecodeFrameInfo obtain() {
        return mPool.obtain();
    }

    @Keep
    @CalledByNative
    public static void release(RtcPreDecodeFrameInfo obj) {
        mPool.release(obj);
    }

    public int mediaType = 100;
    public long uid;
    public long timestamp;
    public ByteBuffer data;
    public int length;
    public String codec;
    public boolean isMainStream;

    // 视频帧专属参数
    public int width;
    public int height;
    public boolean isKeyFrame;

    // 音频帧专属参数
    public int channels;
    public int sampleRate;
    public long perTime;
    public int toc;


    @CalledByNative
    @Keep
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @CalledByNative
    @Keep
    public void setUid(long uid) {
        this.uid = uid;
    }

    @CalledByNative
    @Keep
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @CalledByNative
    @Keep
    public void setData(ByteBuffer data) {
        this.data = data;
    }

    @CalledByNative
    @Keep
    public void setLength(int length) {
        this.length = length;
    }

    @CalledByNative
    @Keep
    public void setCodec(String codec) {
        this.codec = codec;
    }

    @CalledByNative
    @Keep
    public void setMainStream(boolean mainStream) {
        isMainStream = mainStream;
    }

    @CalledByNative
    @Keep
    public void setVideoInfo(int width, int height, boolean isKeyFrame) {
        this.width = width;
        this.height = height;
        this.isKeyFrame = isKeyFrame;
    }

    @CalledByNative
    @Keep
    public void setAudioInfo(int channels, int sampleRate, long perTime,int toc) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.perTime = perTime;
        this.toc = toc;
    }


}
