/*
 * Defines the names of tunable engine parameters and keeps a per-instance map from name to value.
 * Each String constant carrying @RtcParameter is found by reflection the first time a static check
 * or the constructor runs, and its string value, not its field name, becomes a key in one shared
 * registry that holds the annotation. The static checks read that registry to say whether a key
 * exists, may change while running, is writable, or is visible at a caller's privilege. The
 * instance setters and getters never consult the registry, so they accept any name.
 */
package com.netease.lava.nertc.impl;

import com.netease.lava.base.annotation.AccessPolicy;
import com.netease.lava.base.annotation.Privilege;
import com.netease.lava.base.annotation.RtcParameter;
import com.netease.lava.base.util.Checker;
import com.netease.lava.nertc.base.reflect.ReflectUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *
 * @hide
 */
public class RtcParameters {

    /**
     * Allowed values for the two codec mode keys; these constants carry no annotation, so the
     * registry leaves them out.
     */
    public static final String MEDIA_CODEC_DEFAULT = "media_codec_default";
    public static final String MEDIA_CODEC_HARDWARE = "media_codec_hardware";
    public static final String MEDIA_CODEC_SOFTWARE = "media_codec_software";

    /**
     * Boolean, set before a session (runtime = false) and open to any caller; most keys below
     * repeat this, and only those marked runtime = true make runtimeSupported return true.
     */
    @RtcParameter(
            type = Boolean.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_DATA_ENCRYPT_MODE = "key_data_encrypt_mode";

    /**
     * stringDef names the three codec mode constants as allowed values; no method in this class
     * reads stringDef, so the set exists only as annotation metadata.
     */
    @RtcParameter(
            type = String.class,
            stringDef = {MEDIA_CODEC_DEFAULT, MEDIA_CODEC_HARDWARE, MEDIA_CODEC_SOFTWARE},
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_VIDEO_ENCODE_MODE = "key_video_encode_mode";

    @RtcParameter(
            type = String.class,
            stringDef = {MEDIA_CODEC_DEFAULT, MEDIA_CODEC_HARDWARE, MEDIA_CODEC_SOFTWARE},
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_VIDEO_DECODE_MODE = "key_video_decode_mode";

    @RtcParameter(
            type = Boolean.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_H265_SWITCH = "key_h265_switch";

    @RtcParameter(
            type = Boolean.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_NEVC_SWITCH = "key_nevc_switch";

    /**
     * intDef lists 0, 1 and 2; like stringDef it is not checked here, and setInteger stores
     * whatever integer it gets.
     */
    @RtcParameter(
            type = Integer.class,
            intDef = {0, 1, 2},
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_VP8_MODE = "key_vp8_mode";

    /**
     * runtime = true, so runtimeSupported returns true for this key; the audio processing switches
     * and the custom info key below are the others with this setting.
     */
    @RtcParameter(
            type = Boolean.class,
            runtime = true,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_VIDEO_LOCAL_PREVIEW_MIRROR = "key_video_local_preview_mirror";

    @RtcParameter(
            type = Integer.class,
            intDef = {0, 1, 2},
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_VIDEO_CAMERA_TYPE = "key_video_camera_type";

    @RtcParameter(
            type = Boolean.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_AUDIO_CALL_PROXIMITY = "key_audio_call_proximity";

    @RtcParameter(
            type = Boolean.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_AUDIO_BLUETOOTH_SCO = "key_audio_bluetooth_sco";

    @RtcParameter(
            type = Boolean.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_SERVER_RECORD_AUDIO = "key_server_record_audio";

    @RtcParameter(
            type = Boolean.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_SERVER_RECORD_VIDEO = "key_server_record_video";

    @RtcParameter(
            type = Integer.class,
            intDef = {0, 1, 2},
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_SERVER_RECORD_MODE = "key_server_record_mode";

    @RtcParameter(
            type = Boolean.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_SERVER_RECORD_SPEAKER = "key_server_record_speaker";

    @RtcParameter(
            type = Boolean.class,
            runtime = true,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_AUDIO_AEC_ENABLE = "key_audio_aec_enable";

    @RtcParameter(
            type = Boolean.class,
            runtime = true,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_AUDIO_AGC_ENABLE = "key_audio_agc_enable";

    @RtcParameter(
            type = Boolean.class,
            runtime = true,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_AUDIO_NS_ENABLE = "key_audio_ns_enable";

    @RtcParameter(
            type = Boolean.class,
            runtime = true,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_AUDIO_EXTERNAL_AUDIO_MIX = "key_audio_external_audio_mix";

    @RtcParameter(
            type = Boolean.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_CHANNEL_P2P_ONLY = "key_channel_p2p_only";

    @RtcParameter(
            type = Boolean.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_AUTO_SUBSCRIBE_AUDIO = "key_auto_subscribe_audio";

    @RtcParameter(
            type = Boolean.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_PUBLISH_SELF_STREAM = "key_publish_self_stream";

    @RtcParameter(
            type = Integer.class,
            intDef = {0, 1, 2, 3},
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_VIDEO_SEND_MODE = "key_video_send_mode";

    @RtcParameter(
            type = String.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_MEDIA_SERVER_URI = "key_media_server_uri";

    @RtcParameter(
            type = String.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_QUIC_SERVER_URI = "key_quic_server_uri";

    /**
     * The only PROTECTED key: checkPrivilege accepts it for PROTECTED or PRIVATE callers, while
     * the readable and writable key sets include it only when the caller's privilege is exactly
     * PROTECTED.
     */
    @RtcParameter(
            type = String.class,
            runtime = false,
            privilege = Privilege.PROTECTED,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_DISPATCHER_FORWARDED_IP = "key_dispatcher_forwarded_ip";

    @RtcParameter(
            type = Boolean.class,
            runtime = true,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_AUDIO_AI_NS_ENABLE = "key_audio_ai_ns_enable";

    @RtcParameter(
            type = Boolean.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_ENABLE_NEGATIVE_UID = "key_enable_negative_uid";
    
    /**
     *枚举抓采集环节的yuv
     */
    @RtcParameter(type = Integer.class,runtime = false, privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_CAPTURED_YUV_DUMP_ENABLE = "key_captured_yuv_dump_enable";
    /**
     * Dump keys come in per-stage groups of an enable value plus space and, for most stages,
     * interval values; all are integers with no intDef.
     */
    @RtcParameter(type = Integer.class, runtime = false,privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_CAPTURED_YUV_DUMP_SPACE = "key_captured_yuv_dump_space";
    @RtcParameter(type = Integer.class, runtime = false,privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_CAPTURED_YUV_DUMP_INTERVAL = "key_captured_yuv_dump_interval";

    /**
     *枚举抓yuv在视频编码进行的环节
     */
    @RtcParameter(type = Integer.class, runtime = false,privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_ENCODE_YUV_DUMP_ENABLE = "key_encode_yuv_dump_enable";
    @RtcParameter(type = Integer.class, runtime = false,privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_ENCODE_YUV_DUMP_SPACE = "key_encode_yuv_dump_space";
    @RtcParameter(type = Integer.class, runtime = false,privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_ENCODE_YUV_DUMP_INTERVAL = "key_encode_yuv_dump_interval";

    /**
     *枚举抓视频编码后的数据
     */
    @RtcParameter(type = Integer.class, runtime = false,privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_ENCODED_VIDEO_DUMP_ENABLE = "key_encoded_video_dump_enable";
    @RtcParameter(type = Integer.class, runtime = false,privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_ENCODED_VIDEO_DUMP_SPACE = "key_encoded_video_dump_space";

    /**
     *枚举抓视频解码
     */
    @RtcParameter(type = Integer.class, runtime = false,privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_DECODE_VIDEO_DUMP_ENABLE = "key_decode_video_dump_enable";
    @RtcParameter(type = Integer.class, runtime = false,privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_DECODE_VIDEO_DUMP_SPACE = "key_decode_video_dump_space";

    /**
     *枚举抓视频解码yuv
     */
    @RtcParameter(type = Integer.class, runtime = false,privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_DECODED_YUV_DUMP_ENABLE = "key_decoded_yuv_dump_enable";
    @RtcParameter(type = Integer.class, runtime = false,privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_DECODED_YUV_DUMP_SPACE = "key_decoded_yuv_dump_space";
    @RtcParameter(type = Integer.class, runtime = false,privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_DECODED_YUV_DUMP_INTERVAL = "key_decoded_yuv_dump_interval";

    /**
     *枚举抓后处理的yuv
     */
    @RtcParameter(type = Integer.class, runtime = false,privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_POSTPROCESSED_YUV_DUMP_ENABLE = "key_postprocessed_yuv_dump_enable";
    @RtcParameter(type = Integer.class, runtime = false,privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_POSTPROCESSED_YUV_DUMP_SPACE = "key_postprocessed_yuv_dump_space";
    @RtcParameter(type = Integer.class, runtime = false,privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_POSTPROCESSED_YUV_DUMP_INTERVAL = "key_postprocessed_yuv_dump_interval";

    /**
     * 设置是否是1对1模式
     */
    @RtcParameter(
            type = Boolean.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_ENABLE_1V1_MODEL = "key_enable_1v1_mode";

    /**
     * Free-form runtime string with no stringDef; the value is stored unchanged.
     */
    @RtcParameter(
            type = String.class,
            runtime = true,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_CUSTOM_EXTRA_INFO = "key_custom_extra_info";

    @RtcParameter(
            type = Boolean.class,
            runtime = false,
            privilege = Privilege.PUBLIC,
            access = AccessPolicy.WRITE
    )
    public static final String KEY_AUTO_SUBSCRIBE_VIDEO = "key_auto_subscribe_video";

    /**
     * Per-instance values in a plain HashMap with no locking, so one instance needs outside
     * synchronization if shared across threads.
     */
    private final HashMap<String,Object> mParameters=new HashMap<>();
    /**
     * Shared registry from key string to its annotation, null until initKeysStatic builds it;
     * volatile so the single assignment of the finished map is seen by other threads.
     */
    private static volatile HashMap<String, RtcParameter> mKeys = null;

    /**
     *检测 key 是否支持在运行时修改
     */
    public static boolean runtimeSupported (String key) {
        initKeysStatic();

        // An unknown key gives a null annotation and this returns false rather than throwing.
        RtcParameter modifier = mKeys.get(key);
        return modifier != null
                && modifier.runtime();
    }

    /**
    *检测 key 是否可写
    */
    public static boolean writeSupported (String key) {
        initKeysStatic();

        // Every key declared here is WRITE, so this is true for each registered key and false for
        // an unknown one.
        RtcParameter modifier = mKeys.get(key);
        return modifier != null
                && modifier.access() == AccessPolicy.WRITE;
    }

    /**
     * 检查key是否在给定权限下可修改
     * @param key Key
     * @param privilege 权限
     * @return true，有权限；false，无权限
     */
    public static boolean checkPrivilege(String key, Privilege privilege) {
        initKeysStatic();
        // The key must be registered: an unknown key leaves modifier null and the switch throws
        // NullPointerException.
        RtcParameter modifier = mKeys.get(key);
        // A PUBLIC key passes any caller, a PROTECTED key passes PROTECTED or PRIVATE callers, a
        // PRIVATE key passes only PRIVATE. Example: the dispatcher forwarded IP key with a PUBLIC
        // caller hits the PROTECTED case and returns false.
        switch (modifier.privilege()) {
            case PUBLIC: return true;
            case PROTECTED:
                return privilege == Privilege.PROTECTED || privilege == Privilege.PRIVATE;
            case PRIVATE:
                return privilege == Privilege.PRIVATE;
            default: return false;
        }
    }

    /**
     * Scans the whole registry: PUBLIC keys always go in, PROTECTED keys only for a caller whose
     * privilege is exactly PROTECTED, PRIVATE keys never. With the keys above, a PUBLIC caller
     * gets every key except the dispatcher forwarded IP key, and a PROTECTED caller gets all of
     * them.
     */
    public static Set<String> getReadableKeys(Privilege privilege) {
        initKeysStatic();
        Set<String> readableKeys = new HashSet<>(mKeys.size());
        Set<String> keys = mKeys.keySet();
        for (String key: keys) {
            if (mKeys.get(key).privilege() == Privilege.PUBLIC) {
                readableKeys.add(key);
            } else if (mKeys.get(key).privilege() == Privilege.PROTECTED) {
                if (privilege == Privilege.PROTECTED) {
                    readableKeys.add(key);
                }
            }
        }
        return readableKeys;
    }

    /**
     * Same filter applied to the given names; each must be registered, since an unknown one makes
     * modifier null and throws NullPointerException.
     */
    public static Set<String> getReadableKeys(Set<String> keys, Privilege privilege) {
        initKeysStatic();
        Set<String> readableKeys = new HashSet<>(mKeys.size());

        for (String key: keys) {
            RtcParameter modifier = mKeys.get(key);
            if (modifier.privilege() == Privilege.PUBLIC) {
                readableKeys.add(key);
            } else if (modifier.privilege() == Privilege.PROTECTED) {
                if (privilege == Privilege.PROTECTED) {
                    readableKeys.add(key);
                }
            }
        }
        return readableKeys;
    }

    /**
     * Returns the declared type, or null when no registered key equals name, including a null
     * name. Lookup is by string value, so the 1v1 mode key is found as key_enable_1v1_mode, not by
     * its field name.
     */
    public static Class<?> getKeyType(String name) {
        initKeysStatic();
        Set<String> keys = mKeys.keySet();
        for (String key: keys) {
            if (key.equals(name)) {
                return mKeys.get(key).type();
            }
        }
        return null;
    }

    /**
     * Like the two-argument readable filter but requires access == WRITE first; the set named
     * readableKeys holds the writable subset, and unknown names throw as there.
     */
    public static Set<String> getWritableKeys(Set<String> keys, Privilege privilege) {
        initKeysStatic();
        Set<String> readableKeys = new HashSet<>(mKeys.size());
        for (String key: keys) {
            RtcParameter modifier = mKeys.get(key);
            if (modifier.access() == AccessPolicy.WRITE) {
                if (modifier.privilege() == Privilege.PUBLIC) {
                    readableKeys.add(key);
                } else if (modifier.privilege() == Privilege.PROTECTED) {
                    if (privilege == Privilege.PROTECTED) {
                        readableKeys.add(key);
                    }
                }
            }
        }

        return readableKeys;
    }

    /**
     * Double-checked lazy build: the outer test skips the lock once built, and the inner test
     * stops a thread that waited on the lock from rebuilding.
     */
    private static void initKeysStatic() {
        if (mKeys == null) {
            synchronized (RtcParameters.class){
                if (mKeys == null) {
                    // Filling a local map and assigning mKeys only at the end keeps any thread
                    // from seeing a partly filled registry.
                    HashMap<String, RtcParameter> keys = new HashMap<>();
                    List<Field> staticFields = ReflectUtil.getClassStaticField(RtcParameters.class);
                    for (Field field: staticFields) {
                        RtcParameter modifier = ReflectUtil.getFieldAnnotationsByType(field, RtcParameter.class);
                        if (modifier != null) {
                            try {
                                // field.get(null) reads the static value, and the cast requires
                                // each annotated field to be a String; on IllegalAccessException
                                // that field is skipped and the rest still register.
                                keys.put((String) field.get(null), modifier);
                            } catch (IllegalAccessException e) { e.printStackTrace(); }
                        }
                    }
                    mKeys = keys;
                }
            }
        }
    }

    public RtcParameters() {
        initKeysStatic();
    }

    /**
     * Puts each name with a null value, so containsKey and keys report it while getObject returns
     * null; any existing value is overwritten.
     */
    public final void setRequestKeys(Set<String> keys) {
        for (String key: keys) {
            setObject(key, null);
        }
    }

    public final void setRequestKey(String key) {
        setObject(key, null);
    }

    /**
     * Unboxing cast: a missing or null-valued name throws NullPointerException, a value of another
     * type throws ClassCastException. Example: after setRequestKey(k), getBoolean(k) throws.
     */
    public final boolean getBoolean(String name) {
        return (boolean) mParameters.get(name);
    }

    public final int getInteger(String name) {
        return (int) mParameters.get(name);
    }

    public final void setInteger(String name, Integer value) {
        setObject(name, value);
    }

    public final void setFloat(String name, Float value) {
        setObject(name, value);
    }

    /**
     * Needs a Float in the map; an Integer stored by setInteger throws ClassCastException instead
     * of widening.
     */
    public final float getFloat(String name) {
        return (float) mParameters.get(name);
    }

    public final void setString(String name, String value) {
        setObject(name, value);
    }

    public final void setBoolean(String name, Boolean value) {
        setObject(name, value);
    }

    /**
     * Only the name is checked; the value may be null, and the name is not matched against the
     * registry.
     */
    public final void setObject(String name, Object value) {
        Checker.checkNotNull(name,"name is null");
        mParameters.put(name,value);
    }

    public final Object getObject(String name) {
        return mParameters.get(name);
    }

    public final String getString(String name) {
        return (String) mParameters.get(name);
    }

    public final boolean containsKey(String name) {
        return mParameters.containsKey(name);
    }

    /**
     * Returns the HashMap's live key view, not a copy, so removing from it removes parameters.
     */
    public Set<String> keys() {
        return mParameters.keySet();
    }

    public void clear() {
        mParameters.clear();
    }

    public void removeParameters(String name) {
        mParameters.remove(name);
    }

    @Override
    public String toString() {
        // Joins entries as name=value pairs split by semicolons, in HashMap order; null values
        // print as null. Example: {a=1, b=true} gives a=1;b=true, order not fixed.
        StringBuilder flattened = new StringBuilder();
        for (String k : mParameters.keySet()) {
            flattened.append(k);
            flattened.append("=");
            flattened.append(mParameters.get(k));
            flattened.append(";");
        }
        // chop off the extra semicolon at the end
        if (flattened.length() > 0) {
            // Each pair ends with a semicolon, so the last is dropped; an empty map skips this and
            // yields an empty string.
            flattened.deleteCharAt(flattened.length()-1);
        }
        return flattened.toString();
    }
}
