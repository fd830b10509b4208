/*
 * Native statics handle global setup. Each create wrapper calls its native constructor and passes
 * the result to keep, which maps the new engine to its sink; each destroy wrapper runs the native
 * destroy before release drops that entry. The map is the only Java state and is guarded by its
 * own monitor, so creates and destroys may run on different threads. A null engine from native
 * creation is returned as is and never stored.
 */
package com.netease.yunxin.lite;

import com.netease.lava.api.ILinkEngineSink;
import com.netease.yunxin.lite.annotation.Keep;
import com.netease.yunxin.lite.model.LiteSDKConfig;
import com.netease.yunxin.lite.model.LiteSDKEngineConfig;
import com.netease.yunxin.lite.model.LiteSDKEngineSink;
import com.netease.yunxin.lite.model.LiteSDKProbeEngineSink;
import com.netease.yunxin.lite.model.LiteSDKVideoProfileUtil;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Process-wide entry to the native engine: global setup and the creation and destruction of
 * engines. Native code builds each engine object and holds its sink; the sink is also kept here
 * from creation until the engine is destroyed, so it stays reachable while native code may call it.
 */
@Keep
public class LiteEngineCenter {

    /**
     * Identity keys match each engine object by reference, regardless of any equals or hashCode it
     * defines; values are typed as Object because three sink types share the map.
     */
    private static final Map<Object, Object> sSinks = new IdentityHashMap<>();

    public static native int initialize(LiteSDKConfig config);

    public static native int unInitialize();

    public static native int setParameters(String parameters);

    public static native int setPassThroughParameters(String parameters);

    /** Fills width and height of util from its profile and crop mode. */
    public static native void getResolutionWithProfileType(LiteSDKVideoProfileUtil util);

    public static native int getBestVideoProfileType(int width, int height);

    public static LiteEngine createEngine(LiteSDKEngineConfig config, LiteSDKEngineSink sink) {
        return keep(nativeCreateEngine(config, sink), sink);
    }

    public static void destroyEngine(LiteEngine engine) {
        // A null engine is ignored, so nothing reaches native code or the map.
        if (engine != null) {
            nativeDestroyEngine(engine);
            // Releasing only after the native destroy returns keeps the sink strongly reachable
            // for any callback native code makes while tearing down.
            release(engine);
        }
    }

    public static LiteProbeEngine createProbeEngine(LiteSDKEngineConfig config, LiteSDKProbeEngineSink sink) {
        return keep(nativeCreateProbeEngine(config, sink), sink);
    }

    public static void destroyProbeEngine(LiteProbeEngine engine) {
        if (engine != null) {
            nativeDestroyProbeEngine(engine);
            release(engine);
        }
    }

    public static LiteLinkEngine createLinkEngine(LiteSDKEngineConfig config, ILinkEngineSink sink) {
        return keep(nativeCreateLinkEngine(config, sink), sink);
    }

    public static void destroyLinkEngine(LiteLinkEngine engine) {
        if (engine != null) {
            nativeDestroyLinkEngine(engine);
            release(engine);
        }
    }

    private static <T> T keep(T engine, Object sink) {
        if (engine != null) {
            synchronized (sSinks) {
                sSinks.put(engine, sink);
            }
        }
        return engine;
    }

    private static void release(Object engine) {
        synchronized (sSinks) {
            // Removing an engine that was never kept, or was already released, leaves the map
            // unchanged.
            sSinks.remove(engine);
        }
    }

    private static native LiteEngine nativeCreateEngine(LiteSDKEngineConfig config, LiteSDKEngineSink sink);

    private static native void nativeDestroyEngine(LiteEngine engine);

    private static native LiteProbeEngine nativeCreateProbeEngine(LiteSDKEngineConfig config,
                                                                  LiteSDKProbeEngineSink sink);

    private static native void nativeDestroyProbeEngine(LiteProbeEngine engine);

    private static native LiteLinkEngine nativeCreateLinkEngine(LiteSDKEngineConfig config, ILinkEngineSink sink);

    private static native void nativeDestroyLinkEngine(LiteLinkEngine engine);
}
