/*
 * Adapts the audio engine's frame callbacks and formats to the public NERtc audio types so an app
 * observer can receive them. wrapReqFormat copies a request format one way, from the NERtc type to
 * the engine type. wrapObserver returns an engine filter that holds the app observer. For each
 * callback, that filter wraps the engine frame in a new frame adapter and passes it to the
 * matching observer method. The frame adapter and the format adapter hold the engine objects and
 * read from them, so the observer works on the engine's own frame rather than on copied fields.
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

/**
 * Helper class to convert NERtcAudiofame observer to lava IAudioFrameFilter observer
 */
public class NERtcLavaAudioAdapter {

    /**
     * Adapting the request format from NERtcAudioFrameRequestFormat to RTCAudioFrameRequestFormat
     * @param format the format to request
     * @return the format for lava ready
     */
    public static RTCAudioFrameRequestFormat wrapReqFormat(NERtcAudioFrameRequestFormat format) {
        // A new request object is built on each call from three fields: sample rate, channels and
        // op mode. A null format throws here, because it is dereferenced right away.
        RTCAudioFrameRequestFormat ret = new RTCAudioFrameRequestFormat();
        ret.setSampleRate(format.getSampleRate());
        ret.setChannels(format.getChannels());
        ret.setOpMode(format.getOpMode());
        return ret;
    }

    /**
     * Wrap NERtcAudioFrameObserver to IAudioFrameFilter in lava so that the audio frame will
     * be called
     * @param observer observing audio frame
     * @return wrapped observer
     */
    public static NERtcAudioFrameWrapper wrapObserver(NERtcAudioFrameObserver observer) {
        // A new wrapper is made on each call. A null observer is accepted; every callback of that
        // wrapper then does nothing.
        return new NERtcAudioFrameWrapper(observer);
    }

    /**
     * One adapter is made per callback invocation. The frame must be non-null, since the adapter's
     * constructor reads its format.
     */
    private static NERtcAudioFrame adoptAudioFrame(RTCAudioFrame rtcAudioFrame) {
        return new NERtcAudioFrameAdapter(rtcAudioFrame);
    }

    private static NERtcAudioFormat wrapRtcFormat(RTCAudioFormat rtcFormat) {
        return new NERtcAudioFormatAdapter(rtcFormat);
    }

    /**
     * Implementation of lava IAudioFrameFilter that forwards the audio frame callbacks
     * to a NERtcAudioFrameObserver
     */
    public static class NERtcAudioFrameWrapper implements IAudioFrameFilter {
        private final NERtcAudioFrameObserver observer;

        private NERtcAudioFrameWrapper(NERtcAudioFrameObserver observer) {
            this.observer = observer;
        }

        @Override
        public void onAudioFrameDidRecord(RTCAudioFrame audioFrame) {
            // This null guard, repeated in each callback, turns a null observer into a silent
            // no-op instead of a NullPointerException on the engine's callback thread.
            if (observer != null) {
                observer.onRecordFrame(adoptAudioFrame(audioFrame));
            }
        }


        @Override
        public void onSubAudioFrameDidRecord(RTCAudioFrame audioFrame) {
            if (observer != null) {
                observer.onRecordSubStreamAudioFrame(adoptAudioFrame(audioFrame));
            }
        }

        @Override
        public void onAudioFrameWillPlayback(RTCAudioFrame audioFrame) {
            if (observer != null) {
                observer.onPlaybackFrame(adoptAudioFrame(audioFrame));
            }
        }

        @Override
        public void onPlaybackAudioFrameBeforeMixing(long userID, RTCAudioFrame audioFrame) {
            if (observer != null) {
                // The user ID is passed through unchanged; only the frame is wrapped.
                observer.onPlaybackAudioFrameBeforeMixingWithUserID(userID, adoptAudioFrame(audioFrame));
            }
        }

        @Override
        public void onPlaybackSubAudioFrameBeforeMixing(long userId, RTCAudioFrame audioFrame) {
            if (observer != null) {
                observer.onPlaybackSubStreamAudioFrameBeforeMixingWithUserID(userId, adoptAudioFrame(audioFrame));
            }
        }

        @Override
        public void onMixedAudioFrame(RTCAudioFrame audioFrame) {
            if (observer != null) {
                observer.onMixedAudioFrame(adoptAudioFrame(audioFrame));
            }
        }
    }

    /**
     * Implementation of NERtcAudioFrame wrapping a lava RTCAudioFrame. With the same functionality
     */
    private static class NERtcAudioFrameAdapter extends NERtcAudioFrame {
        private final RTCAudioFrame core;

        private final NERtcAudioFormat format;

        private NERtcAudioFrameAdapter(RTCAudioFrame core) {
            this.core = core;
            // core.getFormat() is called once and wrapped here, so getFormat returns the same
            // adapter for this frame's whole life. That adapter reads its values from the captured
            // engine format object at each call.
            format = wrapRtcFormat(core.getFormat());
        }

        @Override
        public NERtcAudioFormat getFormat() {
            return format;
        }

        @Override
        public ByteBuffer getData() {
            // This returns whatever buffer the engine frame gives. Any change the observer makes
            // to its contents is therefore governed by that buffer, not by this adapter.
            return core.getData();
        }

        @Override
        public void setSyncTimestamp(long syncTimestamp) {
            // The timestamp is written through to the engine frame, so a value the observer sets
            // is visible on the engine side after the callback.
            core.setSyncTimestamp(syncTimestamp);
        }
    }

    private static class NERtcAudioFormatAdapter extends NERtcAudioFormat {
        private final RTCAudioFormat core;

        private NERtcAudioFormatAdapter(RTCAudioFormat core) {
            this.core = core;
        }

        @Override
        public NERtcAudioType getType() {
            // The type is mapped from the engine's type value through NERtcAudioType.find on every
            // call; it is not cached.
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
