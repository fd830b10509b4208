/*
 * Carries one block of audio from the engine to Java as a pooled NERtcAudioFrame. Native code
 * takes a frame from the shared pool with obtain, fills it through the private setters and gives
 * it back with release, which clears every field through the pool callback. getFormat exposes the
 * format fields through an adapter that reads this frame's current values, so the format changes
 * whenever the frame is refilled or cleared.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.audio.NERtcAudioFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioType;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

import java.nio.ByteBuffer;

/**
 * @brief 用来承载Engine传输过来的音频数据
 */
@Keep
public class LiteSDKAudioFrame extends NERtcAudioFrame {

    private static class RTCPoolImpl implements LiteMemoryPool.OnPoolCallback<LiteSDKAudioFrame> {
        @Override
        public LiteSDKAudioFrame onObjectObtain() {
            return new LiteSDKAudioFrame();
        }

        @Override
        public void onObjectBackToPool(LiteSDKAudioFrame audioFrame) {
            audioFrame.clear();
        }
    }

    /**
     * Shared by all frames; 4 is only the deque's starting capacity, and the private constructor
     * leaves obtain as the only way to get a frame.
     */
    private static final LiteMemoryPool<LiteSDKAudioFrame> mPool = new LiteMemoryPool<>(4, new RTCPoolImpl());

    private LiteSDKAudioFrame() {}

    @CalledByNative
    public static LiteSDKAudioFrame obtain() {
        return mPool.obtain();
    }

    @CalledByNative
    public static void release(LiteSDKAudioFrame frame) {
        mPool.release(frame);
    }

    private int type = 0;
    private int channels;
    private int sampleRate;
    private int bytesPerSample;
    private int samplesPerChannel;
    /**
     * The buffer passed to setData is stored as is; after release, getData returns null.
     */
    private ByteBuffer data;
    private long syncTimestamp;
    /**
     * Created once per frame and bound to it, so getFormat returns the same adapter object for the
     * frame's whole pooled life.
     */
    private final LiteSDKAudioFormatAdapter audioFormatAdapter = new LiteSDKAudioFormatAdapter(this);

    @CalledByNative
    private void setType(int type) {
        this.type = type;
    }

    @CalledByNative
    private void setChannels(int channels) {
        this.channels = channels;
    }

    @CalledByNative
    private void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @CalledByNative
    private void setBytesPerSample(int bytesPerSample) {
        this.bytesPerSample = bytesPerSample;
    }

    @CalledByNative
    private void setSamplesPerChannel(int samplesPerChannel) {
        this.samplesPerChannel = samplesPerChannel;
    }

    @CalledByNative
    private void setData(ByteBuffer data) {
        this.data = data;
    }

    @Override
    public NERtcAudioFormat getFormat() {
        return audioFormatAdapter;
    }

    @Override
    public ByteBuffer getData() {
        return data;
    }

    @Override
    public void setSyncTimestamp(long syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }

    @CalledByNative
    public long getSyncTimestamp() {
        return syncTimestamp;
    }

    /**
     * Returns the frame to the state of a new one: type 0 matches its initializer and data is
     * dropped, so a pooled frame holds no buffer.
     */
    private void clear() {
        this.type = 0;
        this.channels = 0;
        this.sampleRate = 0;
        this.bytesPerSample = 0;
        this.samplesPerChannel = 0;
        this.data = null;
        this.syncTimestamp = 0;
    }

    private static class LiteSDKAudioFormatAdapter extends NERtcAudioFormat {
        private final LiteSDKAudioFrame core;

        private LiteSDKAudioFormatAdapter(LiteSDKAudioFrame core) {
            this.core = core;
        }

        @Override
        public NERtcAudioType getType() {
            // The raw int from setType is turned into the enum on each call, through
            // NERtcAudioType.find.
            return NERtcAudioType.find(core.type);
        }

        @Override
        public int getChannels() {
            return core.channels;
        }

        @Override
        public int getSampleRate() {
            return core.sampleRate;
        }

        @Override
        public int getBytesPerSample() {
            return core.bytesPerSample;
        }

        @Override
        public int getSamplesPerChannel() {
            return core.samplesPerChannel;
        }
    }
}
