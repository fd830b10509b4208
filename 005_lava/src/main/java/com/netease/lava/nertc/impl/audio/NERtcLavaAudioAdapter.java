/*
 * Adapts between the SDK's public audio types and the lower-level RTC types. A request format is
 * copied field by field into an RTCAudioFrameRequestFormat, and an observer is wrapped as an
 * IAudioFrameFilter. Each frame that filter receives is wrapped in a new frame adapter whose
 * format view is built once, at construction. The adapters forward every read to the wrapped RTC
 * object on each call and store nothing beyond that reference.
 */
package com.netease.lava.nertc.impl.audio;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.model.RTCAudioFormat;
import com.netease.lava.api.model.RTCAudioFrame;
import com.netease.lava.api.model.RTCAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioType;

import java.nio.ByteBuffer;

public class NERtcLavaAudioAdapter {

    /**
     * Only the sample rate and the channel count are transferred. A null format throws on the
     * first getter call.
     */
    public static RTCAudioFrameRequestFormat wrapReqFormat(NERtcAudioFrameRequestFormat format) {
        RTCAudioFrameRequestFormat wrapper = new RTCAudioFrameRequestFormat();
        wrapper.setSampleRate(format.getSampleRate());
        wrapper.setChannels(format.getChannels());
        return wrapper;
    }

    /**
     * A null observer is accepted; the returned filter then drops every callback without doing
     * anything.
     */
    public static IAudioFrameFilter wrapObserver(NERtcAudioFrameObserver observer) {
        return new NERtcAudioFrameWrapper(observer);
    }

    private static NERtcAudioFrame adoptAudioFrame(RTCAudioFrame rtcAudioFrame) {
        return new NERtcAudioFrameAdapter(rtcAudioFrame);
    }

    private static NERtcAudioFormat wrapRtcFormat(RTCAudioFormat rtcFormat) {
        return new NERtcAudioFormatAdapter(rtcFormat);
    }

    /**
     * Each callback allocates a fresh frame adapter, so the same RTC frame seen twice gives the
     * observer two different wrapper objects.
     */
    private static class NERtcAudioFrameWrapper implements IAudioFrameFilter {

        private final NERtcAudioFrameObserver observer;

        private NERtcAudioFrameWrapper(NERtcAudioFrameObserver observer) {
            this.observer = observer;
        }

        @Override
        public void onAudioFrameDidRecord(RTCAudioFrame audioFrame) {
            if (observer != null) {
                observer.onAudioFrameDidRecord(adoptAudioFrame(audioFrame));
            }
        }

        @Override
        public void onAudioFrameWillPlayback(RTCAudioFrame audioFrame) {
            if (observer != null) {
                observer.onAudioFrameWillPlayback(adoptAudioFrame(audioFrame));
            }
        }
    }

    private static class NERtcAudioFrameAdapter extends NERtcAudioFrame {

        private final RTCAudioFrame core;

        private final NERtcAudioFormat format;

        /**
         * The format adapter is made once here, so getFormat returns the same object for the life
         * of this frame. The core frame must be non-null, or getFormat throws here.
         */
        private NERtcAudioFrameAdapter(RTCAudioFrame core) {
            this.core = core;
            this.format = wrapRtcFormat(core.getFormat());
        }

        @Override
        public NERtcAudioFormat getFormat() {
            return format;
        }

        @Override
        public ByteBuffer getData() {
            return core.getData();
        }
    }

    private static class NERtcAudioFormatAdapter extends NERtcAudioFormat {

        private final RTCAudioFormat core;

        private NERtcAudioFormatAdapter(RTCAudioFormat core) {
            this.core = core;
        }

        @Override
        public NERtcAudioType getType() {
            // The raw type value is passed through NERtcAudioType.find on every call, and that
            // method decides the result for values it does not know.
            return NERtcAudioType.find(core.getType());
        }

        @Override
        public int getChannels() {
            return core.getChannels();
        }

        @Override
        public int getSampleRate() {
            return core.getSampleRate();
        }

        @Override
        public int getBytesPerSample() {
            return core.getBytesPerSample();
        }

        @Override
        public int getSamplesPerChannel() {
            return core.getSamplesPerChannel();
        }
    }

}
