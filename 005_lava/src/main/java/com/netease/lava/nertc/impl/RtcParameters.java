/*
 * Validates and stores named SDK parameters. The keys are the string values of the static
 * constants that carry an RtcParameter annotation. initKeysStatic reads them once by reflection
 * into the shared mKeys map, from each key to its annotation. The static queries use that map to
 * tell whether a key may change at runtime, be written, or be seen at a given privilege. Each
 * instance's setObject checks a value against the annotation's type and allowed values before
 * putting it in that instance's own map, and the typed getters cast what was stored.
 */
package com.netease.lava.nertc.impl;

import com.netease.lava.base.annotation.AccessPolicy;
import com.netease.lava.base.annotation.Privilege;
import com.netease.lava.base.annotation.RtcParameter;
import com.netease.lava.base.util.ArrayUtils;
import com.netease.lava.base.util.Checker;
import com.netease.lava.nertc.base.reflect.ReflectUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RtcParameters {

    /**
     * These two constants carry no annotation, so they are only allowed values for the encode and
     * decode mode keys and are not registered as keys themselves.
     */
    public static final String MEDIA_CODEC_HARDWARE = "media_codec_hardware";

    public static final String MEDIA_CODEC_SOFTWARE = "media_codec_software";

    @RtcParameter(type = Boolean.class, runtime = false, privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_SESSION_MULTI_MODE = "key_session_multi_mode";

    @RtcParameter(type = Boolean.class, runtime = false, privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_DATA_ENCRYPT_MODE = "key_data_encrypt_mode";

    @RtcParameter(type = String.class, stringDef = {MEDIA_CODEC_HARDWARE, MEDIA_CODEC_SOFTWARE}, runtime = false, privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_VIDEO_ENCODE_MODE = "key_video_encode_mode";

    @RtcParameter(type = String.class, stringDef = {MEDIA_CODEC_HARDWARE, MEDIA_CODEC_SOFTWARE}, runtime = false, privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_VIDEO_DECODE_MODE = "key_video_decode_mode";

    @RtcParameter(type = Boolean.class, runtime = true, privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_VIDEO_LOCAL_PREVIEW_MIRROR = "key_video_local_preview_mirror";

    @RtcParameter(type = Boolean.class, runtime = false, privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_AUDIO_CALL_PROXIMITY = "key_audio_call_proximity";

    @RtcParameter(type = Boolean.class, runtime = false, privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_SERVER_RECORD_AUDIO = "key_server_record_audio";

    @RtcParameter(type = Boolean.class, runtime = false, privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_SERVER_RECORD_VIDEO = "key_server_record_video";

    @RtcParameter(type = Integer.class, intDef = {0, 1, 2}, runtime = false, privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_SERVER_RECORD_MODE = "key_server_record_mode";

    @RtcParameter(type = Boolean.class, runtime = false, privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_SERVER_RECORD_SPEAKER = "key_server_record_speaker";

    @RtcParameter(type = Boolean.class, runtime = false, privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_AUTO_SUBSCRIBE_VIDEO = "key_auto_subscribe_video";

    @RtcParameter(type = Boolean.class, runtime = false, privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_VIDEO_ADAPT = "key_video_adapt";

    @RtcParameter(type = Boolean.class, runtime = false, privilege = Privilege.PUBLIC, access = AccessPolicy.WRITE)
    public static final String KEY_PUBLISH_SELF_STREAM = "key_publish_self_stream";
    /**
     * Values for this instance, keyed by parameter name; a key may map to null, which is what
     * setRequestKey and setRequestKeys store.
     */
    private final HashMap<String, Object> mParameters = new HashMap<>();

    /**
     * Registry shared by all instances, filled once; volatile so the double-checked lock below
     * hands the finished map to other threads.
     */
    private static volatile HashMap<String, RtcParameter> mKeys;

    /**
     * Double-checked lazy initialization: the map is filled in a local variable and only then
     * assigned to mKeys, so a thread that sees mKeys non-null never sees it half-filled.
     */
    private static void initKeysStatic() {
        if (mKeys == null) {
            synchronized (RtcParameters.class) {
                if (mKeys == null) {
                    HashMap<String, RtcParameter> keys = new HashMap<>();
                    List<Field> fields = ReflectUtil.getClassStaticField(RtcParameters.class);
                    for (Field field : fields) {
                        RtcParameter modifier = ReflectUtil.getFieldAnnotationsByType(field, RtcParameter.class);
                        if (modifier != null) {
                            try {
                                // The key is the constant's string value, such as
                                // "key_video_adapt", not the Java field name; get(null) works
                                // because the fields are static.
                                String key = (String) field.get(null);
                                keys.put(key, modifier);
                            } catch (IllegalAccessException e) {
                                // An unreadable field is only printed and left out, so setObject
                                // later rejects its key as unsupported.
                                e.printStackTrace();
                            }
                        }
                    }
                    mKeys = keys;
                }
            }
        }
    }

    /**
     * setObject reads mKeys without initializing it, so it relies on this constructor having
     * filled the registry.
     */
    public RtcParameters() {
        initKeysStatic();
    }

    /**
     * Returns false for unregistered keys; of the keys declared here only
     * KEY_VIDEO_LOCAL_PREVIEW_MIRROR has runtime = true.
     */
    public static boolean runtimeSupported(String key) {
        initKeysStatic();
        RtcParameter modifier = mKeys.get(key);
        return modifier != null && modifier.runtime();
    }

    public static boolean writeSupported(String key) {
        initKeysStatic();
        RtcParameter modifier = mKeys.get(key);
        return modifier != null && modifier.access() == AccessPolicy.WRITE;
    }

    /**
     * Privileges form a ladder: a PUBLIC key passes for any caller, a PROTECTED key for PROTECTED
     * or PRIVATE callers, and a PRIVATE key only for PRIVATE callers. For example, a PROTECTED key
     * checked with Privilege.PUBLIC returns false. The key must be registered, because its
     * annotation is dereferenced without a null check.
     */
    public static boolean checkPrivilege(String key, Privilege privilege) {
        initKeysStatic();
        RtcParameter modifier = mKeys.get(key);
        switch (modifier.privilege()) {
            case PUBLIC:
                return true;
            case PROTECTED:
                return privilege == Privilege.PROTECTED || privilege == Privilege.PRIVATE;
            case PRIVATE:
                return privilege == Privilege.PRIVATE;
            default:
                return false;
        }
    }

    /**
     * 获取所有对当前上下文可读的Key
     */
    public static Set<String> getReadableKeys(Privilege privilege) {
        // A key is added when it is PUBLIC, or PROTECTED while the caller passes exactly
        // PROTECTED, so a PRIVATE caller gets only PUBLIC keys and PRIVATE keys are never
        // returned. Every key registered here is PUBLIC, so all of them come back.
        initKeysStatic();
        Set<String> readableKeys = new HashSet<>(mKeys.size());
        Set<String> keys = mKeys.keySet();
        for (String key : keys) {
            if (mKeys.get(key).privilege() == Privilege.PUBLIC) {
                readableKeys.add(key);
            } else if (mKeys.get(key).privilege() == Privilege.PROTECTED && privilege == Privilege.PROTECTED) {
                readableKeys.add(key);
            }
        }
        return readableKeys;
    }

    public static Set<String> getReadableKeys(Set<String> keys, Privilege privilege) {
        // Applies the same filter to the caller's set instead of the whole registry; each given
        // key must be registered, since its annotation is used without a null check.
        initKeysStatic();
        Set<String> readableKeys = new HashSet<>(mKeys.size());
        for (String key : keys) {
            RtcParameter modifier = mKeys.get(key);
            if (modifier.privilege() == Privilege.PUBLIC) {
                readableKeys.add(key);
            } else if (modifier.privilege() == Privilege.PROTECTED && privilege == Privilege.PROTECTED) {
                readableKeys.add(key);
            }
        }
        return readableKeys;
    }

    public static Class<?> getKeyType(String name) {
        // Scans for an equal key, giving the same result as a direct lookup; returns the declared
        // type, or null when the name is not registered.
        initKeysStatic();
        Set<String> keys = mKeys.keySet();

        for (String key : keys) {
            if (key.equals(name)) {
                return mKeys.get(key).type();
            }
        }
        return null;
    }

    /**
     * 获取所有对当前上下文可写的Key
     */
    public static Set<String> getWritableKeys(Set<String> keys, Privilege privilege) {
        // Keeps a given key only if its annotation grants WRITE and it passes the same privilege
        // filter as getReadableKeys; each key must be registered.
        initKeysStatic();
        Set<String> readableKeys = new HashSet<>(mKeys.size());
        for (String key : keys) {
            RtcParameter modifier = mKeys.get(key);
            if (modifier.access() == AccessPolicy.WRITE) {
                if (modifier.privilege() == Privilege.PUBLIC) {
                    readableKeys.add(key);
                } else if (modifier.privilege() == Privilege.PROTECTED && privilege == Privilege.PROTECTED) {
                    readableKeys.add(key);
                }
            }
        }
        return readableKeys;
    }

    public final void setRequestKeys(Set<String> keys) {
        // Each key goes through setObject with a null value, so unknown or PRIVATE keys still
        // throw; keys stored before the one that throws stay stored.
        for (String key : keys) {
            setObject(key, null);
        }
    }

    public final void setRequestKey(String key) {
        setObject(key, null);
    }

    public final boolean getBoolean(String name) {
        // The cast unboxes the stored object: an absent or null entry throws NullPointerException
        // and a value of another type throws ClassCastException, and getInteger and getFloat
        // behave the same way.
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

    public final float getFloat(String name) {
        return (float) mParameters.get(name);
    }

    public final void setString(String name, String value) {
        setObject(name, value);
    }

    public final void setBoolean(String name, Boolean value) {
        setObject(name, value);
    }

    public final void setObject(String name, Object value) {
        // Checks run in order: non-null name, registered key, not PRIVATE, and then, only for a
        // non-null value, its type and any intDef or stringDef list; a null value skips the value
        // checks and is stored as it is.
        Checker.checkNotNull(name, "name is null");
        RtcParameter modifier = mKeys.get(name);
        if (modifier == null) {
            throw new IllegalArgumentException(name.toUpperCase() + " unsupported!");
        }
        if (modifier.privilege() == Privilege.PRIVATE) {
            throw new IllegalArgumentException(name.toUpperCase() + " is a private key!");
        }
        if (value != null) {
            // Because the type check comes first, the int cast below only ever sees a value that
            // already matched the key's declared type.
            if (!modifier.type().isInstance(value)) {
                throw new IllegalArgumentException(name.toUpperCase() + " target type illegal, need " +
                        modifier.type().getName() + ".");
            }
            if (modifier.intDef().length > 0) {
                //check int target
                if (!ArrayUtils.contains(modifier.intDef(), (int) value)) {
                    throw new IllegalArgumentException(name.toUpperCase() + " target value illegal, please use " + Arrays.toString(modifier.intDef()));
                }
            }
            if (modifier.stringDef().length > 0) {
                //check string target
                if (!ArrayUtils.contains(modifier.stringDef(), value)) {
                    throw new IllegalArgumentException(name.toUpperCase() + " target value illegal, please use " + Arrays.toString(modifier.stringDef()));
                }
            }
        }
        mParameters.put(name, value);
    }

    public final Object getObject(String name) {
        // Returns null both for a key never set and for a key stored with null; containsKey tells
        // the two apart.
        return mParameters.get(name);
    }

    public final String getString(String name) {
        return (String) mParameters.get(name);
    }

    public final boolean containsKey(String name) {
        return mParameters.containsKey(name);
    }

    /**
     * 已设置的参数键
     */
    public Set<String> keys() {
        // Returns the map's live key view, so it reflects later changes, and removing a key from
        // it removes that parameter.
        return mParameters.keySet();
    }

    public void clear() {
        mParameters.clear();
    }

    public void removeParameters(String name) {
        // Does not consult the registry; an unknown name is simply ignored.
        mParameters.remove(name);
    }

    @Override
    public String toString() {
        // Joins "key=value" pairs with ";" in HashMap iteration order and then drops the trailing
        // separator, so {a=1} gives "a=1", a null value prints as "null", and an empty store gives
        // "".
        StringBuilder flattened = new StringBuilder();
        for (String k : mParameters.keySet()) {
            flattened.append(k);
            flattened.append("=");
            flattened.append(mParameters.get(k));
            flattened.append(";");
        }
        if (flattened.length() > 0) {
            flattened.deleteCharAt(flattened.length() - 1);
        }
        return flattened.toString();
    }
}
