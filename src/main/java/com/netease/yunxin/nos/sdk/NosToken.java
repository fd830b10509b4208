/*
 * Carries the three strings an upload needs and converts them to and from a JSON object string
 * with the keys token, bucket and objectName, so a token can be stored as text and read back
 * later.
 */
package com.netease.yunxin.nos.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload token with the bucket and object name it grants.
 */
public class NosToken {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_BUCKET = "bucket";
    private static final String KEY_OBJECT_NAME = "objectName";

    private final String token;
    private final String bucket;
    private final String objectName;

    public NosToken(String token, String bucket, String objectName) {
        this.token = token;
        this.bucket = bucket;
        this.objectName = objectName;
    }

    public String getToken() {
        return token;
    }

    public String getBucket() {
        return bucket;
    }

    public String getObjectName() {
        return objectName;
    }

    public static String saveTokenToString(NosToken token) {
        JSONObject json = new JSONObject();
        try {
            // A null field is left out of the JSON, since org.json removes the key when it is put
            // with null, and parsing then gives null back for it.
            json.put(KEY_TOKEN, token.token);
            json.put(KEY_BUCKET, token.bucket);
            json.put(KEY_OBJECT_NAME, token.objectName);
        } catch (JSONException ignore) {
        }
        return json.toString();
    }

    /**
     * Null when the string is not a JSON object.
     */
    public static NosToken parseTokenFromString(String tokenString) {
        try {
            JSONObject json = new JSONObject(tokenString);
            // Missing keys become null fields rather than failing the parse.
            return new NosToken(json.optString(KEY_TOKEN, null), json.optString(KEY_BUCKET, null),
                    json.optString(KEY_OBJECT_NAME, null));
        } catch (JSONException e) {
            return null;
        }
    }
}
