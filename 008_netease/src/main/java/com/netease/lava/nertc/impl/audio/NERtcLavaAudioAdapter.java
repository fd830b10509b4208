/*
 * Bridges audio types between the SDK-facing NERtc classes and the lava core classes.
 * wrapReqFormat copies a request format's sample rate, channels and mode into the core type, and
 * wrapObserver wraps an NERtcAudioFrameObserver as an IAudioFrameFilter. Each filter callback
 * wraps the core frame in a fresh NERtcAudioFrame adapter and forwards it to the matching observer
 * method. The adapter exposes the core frame's data and a format view that reads each value from
 * the core format on demand.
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
 * from api to use
 */
public class NERtcLavaAudioAdapter {

    public static RTCAudioFrameRequestFormat wrapReqFormat(NERtcAudioFrameRequestFormat f) {
        RTCAudioFrameRequestFormat ret = new RTCAudioFrameRequestFormat();
        ret.setSampleRate(f.getSampleRate());
        ret.setChannels(f.getChannels());
        ret.setOpMode(f.getOpMode());
        return ret;
    }

    public static NERtcAudioFrameWrapper wrapObserver(NERtcAudioFrameObserver ob) {
        return new NERtcAudioFrameWrapper(ob);
    }


    public static class NERtcAudioFrameWrapper implements IAudioFrameFilter {

        private final NERtcAudioFrameObserver observer;

        /**
         * Private, so wrappers are created only inside this file, through wrapObserver. A null
         * observer is accepted and makes every callback a no-op.
         */
        private NERtcAudioFrameWrapper(NERtcAudioFrameObserver ob) {
            this.observer = ob;
        }

        @Override
        public void onAudioFrameDidRecord(RTCAudioFrame audioFrame) {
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
        public void onPlaybackAudioFrameBeforeMixing(long uid, RTCAudioFrame audioFrame, long cid) {
            if (observer != null) {
                // Both observer overloads are called, the first with the channel id and the second
                // without. Each receives its own adapter around the same core frame.
                observer.onPlaybackAudioFrameBeforeMixingWithUserID(uid, adoptAudioFrame(audioFrame), cid);
                observer.onPlaybackAudioFrameBeforeMixingWithUserID(uid, adoptAudioFrame(audioFrame));
            }
        }

        @Override
        public void onMixedAudioFrame(RTCAudioFrame audioFrame) {
            if (observer != null) {
                observer.onMixedAudioFrame(adoptAudioFrame(audioFrame));
            }
        }

        @Override
        public void onPlaybackSubAudioFrameBeforeMixing(long uid, RTCAudioFrame audioFrame, long cid) {
            if (observer != null) {
                observer.onPlaybackSubStreamAudioFrameBeforeMixingWithUserID(uid, adoptAudioFrame(audioFrame), cid);
            }
        }
    }

    private static NERtcAudioFrame adoptAudioFrame(RTCAudioFrame rtcAudioFrame) {
        return new NERtcAudioFrameAdapter(rtcAudioFrame);
    }

    private static class NERtcAudioFrameAdapter extends NERtcAudioFrame {
        private final RTCAudioFrame core;
        private final NERtcAudioFormat format;

        /**
         * Reads core.getFormat() at once, so a null core throws NullPointerException during
         * construction rather than at first use. The wrapped format is kept and returned by every
         * getFormat call.
         */
        private NERtcAudioFrameAdapter(RTCAudioFrame core) {
            this.core = core;
            format = wrapRtcFormat(core.getFormat());
        }

        @Override
        public NERtcAudioFormat getFormat() {
            return format;
        }

        @Override
        public ByteBuffer getData() {
            // Returns whatever buffer core.getData() returns, with no conversion, so the caller
            // sees the core frame's position and contents.
            return core.getData();
        }
    }

    private static NERtcAudioFormat wrapRtcFormat(RTCAudioFormat rtcFormat) {
        return new NERtcAudioFormatAdapter(rtcFormat);
    }

    private static class NERtcAudioFormatAdapter extends NERtcAudioFormat {
        private final RTCAudioFormat core;

        private NERtcAudioFormatAdapter(RTCAudioFormat core) {
            this.core = core;
        }

        @Override
        public NERtcAudioType getType() {
            // Maps the core's type value to the SDK enum through NERtcAudioType.find. The other
            // getters pass the core values through unchanged.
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
