/*
 * Turns a JSON compat file into per-section maps of verified settings. parse reads the whole
 * stream, then walks the configured device keys in each known section. Each device object is
 * converted into Java values by toMap and toValue and filtered through verify before merging.
 * setKeys must be called first, since with no keys every section comes out empty.
 */
package com.netease.lava.nertc.compat.parser;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.compat.core.ImmutableArray;
import com.netease.lava.nertc.compat.core.MutableArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON config: {"default": {deviceKey: {key: value}}, "extra": {...}}. For each section the
 * entries of the device keys set with setKeys are merged in order, so a later (more specific)
 * device key wins. An array value becomes an ImmutableArray, an object holding "includes" and
 * "excludes" arrays a MutableArray, any other object a nested map.
 */
public class JsonParser implements Parser {
    private static final String TAG = "JsonParser";
    private static final String[] SECTIONS = {"default", "extra"};

    private final Verifier mVerifier;
    /**
     * Volatile and replaced whole by setKeys rather than changed in place, so a parse on another
     * thread iterates either the old or the new list.
     */
    private volatile List<String> mKeys = new ArrayList<>();

    public JsonParser(Verifier verifier) {
        mVerifier = verifier;
    }

    public void setKeys(List<String> keys) {
        // Copying keeps later changes to the caller's list from affecting parsing.
        mKeys = new ArrayList<>(keys);
    }

    @Override
    public Map<String, Object> parse(String path) {
        // The file stream is closed here; any failure, a missing file included, gives null.
        try (InputStream in = new FileInputStream(path)) {
            return parse(in);
        } catch (Exception e) {
            Trace.e(TAG, "parse " + path + " failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    public Map<String, Object> parse(InputStream in) {
        HashMap<String, Object> result = new HashMap<>();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONObject root = new JSONObject(out.toString("UTF-8"));
            for (String section : SECTIONS) {
                JSONObject devices = root.optJSONObject(section);
                // A missing section gets no entry at all, so callers must allow "extra" to be
                // absent.
                if (devices == null) {
                    continue;
                }
                HashMap<String, Object> merged = new HashMap<>();
                // For example, with keys ["brand", "brand_model"], "brand" setting audio_mode 1
                // and qos_conf and "brand_model" setting audio_mode 2, the result is audio_mode 2
                // plus the brand's qos_conf; putAll swaps whole values and does not merge nested
                // maps.
                for (String key : mKeys) {
                    JSONObject config = devices.optJSONObject(key);
                    if (config != null) {
                        // Only the device object's top-level keys go through the verifier; nested
                        // maps are kept as converted.
                        Map<String, Object> verified = verify(toMap(config));
                        if (verified != null) {
                            merged.putAll(verified);
                        }
                    }
                }
                // A present section with no matching device key still maps to an empty map.
                result.put(section, merged);
            }
        } catch (Exception e) {
            // Sections stored before the failure stay in the returned map.
            Trace.e(TAG, "parse failed: " + e.getMessage());
        }
        return result;
    }

    @Override
    public Map<String, Object> verify(Map<String, Object> target) {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : target.entrySet()) {
            // Without a verifier every value is kept as it is.
            Object value = mVerifier != null ? mVerifier.verify(entry.getKey(), entry.getValue()) : entry.getValue();
            if (value != null) {
                result.put(entry.getKey(), value);
            } else {
                Trace.w(TAG, "verify fails, discard by key -> " + entry.getKey());
            }
        }
        // Null rather than an empty map, so parse can skip devices left with nothing.
        return result.isEmpty() ? null : result;
    }

    private static HashMap<String, Object> toMap(JSONObject object) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // JSON null values come back as null and are left out of the map.
            Object value = toValue(object.opt(key));
            if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONArray) {
            return new ImmutableArray<>(toArray((JSONArray) value));
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JSONArray includes = object.optJSONArray("includes");
            JSONArray excludes = object.optJSONArray("excludes");
            // Only an object with exactly these two keys, both arrays, counts:
            // {"includes":[1],"excludes":[]} is a MutableArray, while {"includes":[1]} becomes a
            // nested map holding an ImmutableArray.
            if (includes != null && excludes != null && object.length() == 2) {
                return new MutableArray<>(toArray(includes), toArray(excludes));
            }
            return toMap(object);
        }
        // Strings, numbers and booleans pass through as org.json gives them.
        return value == JSONObject.NULL ? null : value;
    }

    private static Object[] toArray(JSONArray array) {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Null elements are skipped, so later elements move to lower indexes.
            Object value = toValue(array.opt(i));
            if (value != null) {
                list.add(value);
            }
        }
        return list.toArray();
    }
}
