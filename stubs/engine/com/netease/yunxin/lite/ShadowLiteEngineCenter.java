/*
 * Stand-in for the native media engine (libnertc_sdk): a Robolectric shadow of the natives of
 * LiteEngineCenter that create and destroy engines. It keeps each engine's sink so that
 * ShadowLiteEngine can call it back as the engine would. Video profiles and their sizes are
 * answered from the project's own table in LavaRtcEngineImpl. No media and no network.
 */
package com.netease.yunxin.lite;

import com.netease.yunxin.lite.model.LiteSDKEngineConfig;
import com.netease.yunxin.lite.model.LiteSDKEngineSink;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(LiteEngineCenter.class)
public class ShadowLiteEngineCenter {
    private static final AtomicLong sNextHandle = new AtomicLong(1);
    static final Map<LiteEngine, LiteSDKEngineSink> sSinks = new ConcurrentHashMap<>();

    @Implementation
    protected static LiteEngine nativeCreateEngine(LiteSDKEngineConfig config, LiteSDKEngineSink sink) {
        LiteEngine engine = ReflectionHelpers.callConstructor(LiteEngine.class,
                ClassParameter.from(long.class, sNextHandle.getAndIncrement()),
                ClassParameter.from(long.class, sNextHandle.getAndIncrement()));
        sSinks.put(engine, sink);
        return engine;
    }

    @Implementation
    protected static void nativeDestroyEngine(LiteEngine engine) {
        ShadowLiteEngine.leaveQuietly(engine);
        sSinks.remove(engine);
    }

    /** The config of the last initialize (the folders the engine writes to). */
    static com.netease.yunxin.lite.model.LiteSDKConfig sConfig;

    @Implementation
    protected static int initialize(com.netease.yunxin.lite.model.LiteSDKConfig config) {
        sConfig = config;
        // Only the config is recorded and 0 is always returned; nothing is created in those
        // folders, which the native initialize would set up for the engine to write to.
        return 0;
    }

    /** The probe engine's natives are in ShadowLiteProbeEngine. */
    @Implementation
    protected static LiteProbeEngine nativeCreateProbeEngine(LiteSDKEngineConfig config,
            com.netease.yunxin.lite.model.LiteSDKProbeEngineSink sink) {
        return ShadowLiteProbeEngine.create(sink);
    }

    /** The link engine's natives are in ShadowLiteLinkEngine. */
    @Implementation
    protected static LiteLinkEngine nativeCreateLinkEngine(LiteSDKEngineConfig config,
            com.netease.lava.api.ILinkEngineSink sink) {
        return ShadowLiteLinkEngine.create(sink);
    }

    @Implementation
    protected static void nativeDestroyLinkEngine(LiteLinkEngine engine) {
        ShadowLiteLinkEngine.destroy(engine);
    }

    /** The engine settings, merged from every setParameters call; unInitialize keeps them. */
    static final JSONObject sSettings = new JSONObject();

    @Implementation
    protected static int setParameters(String parameters) {
        try {
            JSONObject json = new JSONObject(parameters);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                sSettings.put(key, json.get(key));
            }
            return 0;
        } catch (JSONException e) {
            return LiteEngineMedia.INVALID_PARAM;
        }
    }

    /** The project's profile table and nearest-profile rule, in LavaRtcEngineImpl (read, not copied). */
    private static Object sProfileTable;

    private static synchronized Object profileTable() {
        if (sProfileTable == null) {
            Object table = ReflectionHelpers.callConstructor(com.netease.lava.impl.LavaRtcEngineImpl.class);
            ReflectionHelpers.callInstanceMethod(table, "buildResolutionMap");
            sProfileTable = table;
        }
        return sProfileTable;
    }

    /** The profile whose pixel count is nearest to width x height. */
    @Implementation
    protected static int getBestVideoProfileType(int width, int height) {
        return ReflectionHelpers.callInstanceMethod(profileTable(), "findClosestProfile",
                ClassParameter.from(int.class, width * height));
    }

    /** The size of the profile in the crop mode, as the table gives it. */
    @Implementation
    protected static void getResolutionWithProfileType(com.netease.yunxin.lite.model.LiteSDKVideoProfileUtil util) {
        Object table = profileTable();
        String key = ReflectionHelpers.callInstanceMethod(table, "generateResKey",
                ClassParameter.from(int.class, util.profile), ClassParameter.from(int.class, util.cropMode));
        Map<String, com.netease.lava.webrtc.Size> sizes = ReflectionHelpers.getField(table, "resolutionMap");
        com.netease.lava.webrtc.Size size = sizes.get(key);
        if (size != null) {
            util.setWidth(size.width);
            util.setHeight(size.height);
        }
    }

    static LiteSDKEngineSink sinkOf(LiteEngine engine) {
        return sSinks.get(engine);
    }

    private static java.util.List<String> iterable(java.util.Iterator<String> keys) {
        java.util.List<String> list = new java.util.ArrayList<>();
        keys.forEachRemaining(list::add);
        return list;
    }

    @Resetter
    public static void reset() {
        sSinks.clear();
        sConfig = null;
        for (String key : iterable(sSettings.keys())) {
            sSettings.remove(key);
        }
        ShadowLiteEngine.reset();
    }
}
