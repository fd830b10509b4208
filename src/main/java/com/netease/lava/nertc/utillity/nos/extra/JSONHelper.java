package com.netease.lava.nertc.utillity.nos.extra;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    public static JSONArray parseArray(String json) throws JSONException {
        return new JSONArray(json);
    }

    /**
     * Null when json is null or not a JSON object.
     */
    public static JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A null value leaves the key out.
     */
    public static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Null when the key is missing.
     */
    public static String getString(JSONObject object, String key) {
        return object.has(key) ? object.optString(key) : null;
    }

    public static int getInt(JSONObject object, String key) {
        return object.optInt(key);
    }

    public static long getLong(JSONObject object, String key) {
        return object.optLong(key);
    }
}
