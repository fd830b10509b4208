/*
 * Lists the known compat config keys with the Java type each value must have, and converts or
 * rejects values that don't match. Every Key registers itself in a shared lookup map as it is
 * built. verify, also exposed as VERIFIER for parsers, finds keys in that map.
 */
package com.netease.lava.nertc.compat;

import com.netease.lava.nertc.compat.parser.Parser;

import java.util.HashMap;
import java.util.Map;

/**
 * Compat config keys with the type their value must have. A collection key holds a nested map that
 * CompatManager.load merges into the config.
 */
public final class CompatibleKey {

    public static final class Key {
        public final String key;
        public final Class<?> type;
        /**
         * True only for keys typed Map.class.
         */
        public final boolean collection;

        Key(String key, Class<?> type) {
            this.key = key;
            this.type = type;
            this.collection = type == Map.class;
            // Registration happens in the constructor, so declaring a constant is enough for
            // verify to know the key; a repeated name replaces the earlier entry.
            KEYS.put(key, this);
        }
    }

    /**
     * Must stay declared above the Key constants: static fields initialize in text order, and a
     * Key built before this map exists would call put on null.
     */
    private static final Map<String, Key> KEYS = new HashMap<>();

    public static final Key KEY_AUDIO_PROFILE_VOIP = new Key("audio_profile_voip", Map.class);
    public static final Key KEY_AUDIO_PROFILE_MUSIC = new Key("audio_profile_music", Map.class);
    public static final Key KEY_VIDEO_HW_PROFILE_RTC = new Key("video_hw_profile_rtc", Map.class);
    public static final Key KEY_VIDEO_HW_PROFILE_LIVE = new Key("video_hw_profile_live", Map.class);
    public static final Key KEY_VIDEO_PROFILE_RTC = new Key("video_profile_rtc", Map.class);
    public static final Key KEY_VIDEO_PROFILE_LIVE = new Key("video_profile_live", Map.class);
    public static final Key KEY_QOS_CONF = new Key("qos_conf", Map.class);
    public static final Key KEY_AUDIO_MODE = new Key("audio_mode", Integer.class);
    public static final Key KEY_AUDIO_RECORDER_SOURCE = new Key("audio_recorder_source", Integer.class);
    public static final Key KEY_AUDIO_AEC_TYPE = new Key("audio_aec_type", Integer.class);
    public static final Key KEY_AUDIO_NS_LEVEL = new Key("audio_ns_level", Integer.class);
    public static final Key KEY_VIDEO_CAMERA_FPS = new Key("video_camera_fps", String.class);

    public static final Parser.Verifier VERIFIER = CompatibleKey::verify;

    /**
     * Returns the value converted to the key's type, or null when it can't be. Values of unknown
     * keys pass unchanged.
     */
    public static Object verify(String key, Object value) {
        Key k = KEYS.get(key);
        if (k == null || value == null) {
            return value;
        }
        if (k.type.isInstance(value)) {
            return value;
        }
        try {
            if (k.type == Integer.class) {
                // For example, "audio_mode" with " 3 " gives 3 and with 2.7 gives 2, while "abc"
                // throws NumberFormatException and ends as null.
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
            } else if (k.type == String.class) {
                // For example, "video_camera_fps" with 30 gives "30", while a nested map is
                // dropped.
                return value instanceof Map ? null : value.toString();
            }
        } catch (NumberFormatException ignored) {
        }
        // Also reached when a Map-typed key gets a non-map value, such as an ImmutableArray for
        // "qos_conf".
        return null;
    }
}
