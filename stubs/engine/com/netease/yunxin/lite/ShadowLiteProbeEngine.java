/*
 * Stand-in for the native last-mile probe engine (libnertc_sdk): a Robolectric shadow of the
 * LiteProbeEngine natives. A started probe keeps the engine busy until stopProbe and answers
 * through its sink as the engine would, first the quality and then the result of the directions
 * asked for. With no network in between nothing is lost or delayed, so each probed direction
 * carries its expected bitrate. No media and no network.
 */
package com.netease.yunxin.lite;

import android.os.Handler;
import android.os.Looper;

import com.netease.yunxin.lite.model.LiteSDKProbeConfig;
import com.netease.yunxin.lite.model.LiteSDKProbeEngineSink;
import com.netease.yunxin.lite.model.LiteSDKProbeResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.atomic.AtomicLong;

@Implements(LiteProbeEngine.class)
public class ShadowLiteProbeEngine {
    static final int STATE_IDLE = 0;
    static final int STATE_PROBING = 2;
    /** Quality and result state as the engine numbers them. */
    static final int QUALITY_EXCELLENT = 1;
    static final int RESULT_COMPLETE = 1;

    private static final AtomicLong sNextHandle = new AtomicLong(1);

    private LiteSDKProbeEngineSink sink;
    private int state = STATE_IDLE;

    /** Called by ShadowLiteEngineCenter.nativeCreateProbeEngine. */
    static LiteProbeEngine create(LiteSDKProbeEngineSink sink) {
        LiteProbeEngine engine = ReflectionHelpers.callConstructor(LiteProbeEngine.class,
                ClassParameter.from(long.class, sNextHandle.getAndIncrement()),
                ClassParameter.from(long.class, sNextHandle.getAndIncrement()));
        Shadow.<ShadowLiteProbeEngine>extract(engine).sink = sink;
        return engine;
    }

    @Implementation
    protected int getConnectionState() {
        return state;
    }

    @Implementation
    protected int startProbe(LiteSDKProbeConfig config) {
        state = STATE_PROBING;
        final LiteSDKProbeResult result = ReflectionHelpers.callConstructor(LiteSDKProbeResult.class,
                ClassParameter.from(int.class, RESULT_COMPLETE),
                ClassParameter.from(long.class, 0L),
                ClassParameter.from(LiteSDKProbeResult.OneWayResult.class,
                        config.upLink ? oneWay(config.expectedUpLinkBitrate) : null),
                ClassParameter.from(LiteSDKProbeResult.OneWayResult.class,
                        config.downLink ? oneWay(config.expectedDownLinkBitrate) : null));
        final LiteSDKProbeEngineSink target = sink;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) {
                target.onProbeNetworkQuality(QUALITY_EXCELLENT);
                target.onProbeResult(result);
            }
        });
        return 0;
    }

    /** No loss and no jitter; the bandwidth in kbps is the expected bitrate in bps. */
    private static LiteSDKProbeResult.OneWayResult oneWay(int expectedBitrate) {
        return ReflectionHelpers.callConstructor(LiteSDKProbeResult.OneWayResult.class,
                ClassParameter.from(long.class, 0L),
                ClassParameter.from(long.class, (long) expectedBitrate / 1000),
                ClassParameter.from(long.class, 0L));
    }

    @Implementation
    protected int stopProbe() {
        state = STATE_IDLE;
        return 0;
    }
}
