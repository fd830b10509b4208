/*
 * Upload token record holding a bucket, token string, object name, scene and two expiry values,
 * with plain getters and setters. Static helpers turn tokens into JSON objects and back through
 * one private pair, tokenToJson and jsonToToken, singly or as a JSON array; load and save share
 * that pair, so a new field must be added to both to survive a round trip.
 */
package com.netease.lava.nertc.utillity.nos.model;

import android.text.TextUtils;

import com.netease.lava.nertc.utillity.nos.extra.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NOS token
 */
public class NosToken {

    /** bucket名称 */
    private String bucket;

    /** token */
    private String token;

    /** 在NOS上面的文件名,相当于key */
    private String objectName;

    private String scene;

    /**
     * Held as a long, unlike the int expire, and read back with getLong.
     */
    private long fileExpire;

    /** token过期时间 */
    private int expire;

    /**
     * Keys of the JSON form; the object name goes under "obj", and renaming any key stops older
     * saved strings from restoring that field.
     */
    private static final String KEY_BUCKET = "bucket";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_OBJ_NAME = "obj";
    private static final String KEY_EXPIRE = "expire";
    private static final String KEY_SCENE = "scene";
    private static final String KEY_FILE_EXPIRE = "file_expire";


    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public long getFileExpire() {
        return fileExpire;
    }

    public void setFileExpire(long fileExpire) {
        this.fileExpire = fileExpire;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * Never returns null: a null or empty string gives an empty list, and an exception anywhere in
     * parsing ends the loop but keeps the tokens already added, so an array whose second element
     * is not an object yields just the first token.
     */
    public static ArrayList<NosToken> load(String jsonStr) {
        ArrayList<NosToken> tokens = new ArrayList<NosToken>();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONArray jsonArray = JSONHelper.parseArray(jsonStr);
                JSONObject jsonObject;
                for(int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    NosToken token = jsonToToken(jsonObject);
                    if( null != token ){
                        tokens.add(token);
                    }
                }
            } catch (Exception ignore) {}
        }
        return tokens;
    }

    /**
     * Null entries are dropped because tokenToJson returns null for them; an empty list gives
     * "[]", while a null list throws NullPointerException in the loop.
     */
    public static String save(List<NosToken> tokens) {
        JSONArray jsonArray = new JSONArray();
        for (NosToken token : tokens) {
            JSONObject jsonObject = tokenToJson(token);
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray.toString();
    }

    /**
     * Unlike save, a null token is not skipped: tokenToJson returns null and calling toString on
     * it throws NullPointerException.
     */
    public static String saveTokenToString(NosToken token){
        return tokenToJson(token).toString();
    }

    /**
     * A null from JSONHelper.parse passes through jsonToToken and comes back as null.
     */
    public static NosToken parseTokenFromString(String tokenString){
        JSONObject jsonObject = JSONHelper.parse(tokenString);
        return jsonToToken(jsonObject);
    }

    private static JSONObject tokenToJson(NosToken token) {
        if (token == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        JSONHelper.put(jsonObject, KEY_BUCKET, token.bucket);
        JSONHelper.put(jsonObject, KEY_TOKEN, token.token);
        JSONHelper.put(jsonObject, KEY_OBJ_NAME, token.objectName);
        JSONHelper.put(jsonObject, KEY_EXPIRE, token.expire);
        JSONHelper.put(jsonObject, KEY_SCENE, token.scene);
        JSONHelper.put(jsonObject, KEY_FILE_EXPIRE, token.fileExpire);
        return jsonObject;
    }

    /**
     * Every field is taken from a JSONHelper getter, so the value for an absent key is whatever
     * that getter returns.
     */
    private static NosToken jsonToToken(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        NosToken token = new NosToken();
        token.bucket = JSONHelper.getString(jsonObject, KEY_BUCKET);
        token.token = JSONHelper.getString(jsonObject, KEY_TOKEN);
        token.objectName = JSONHelper.getString(jsonObject, KEY_OBJ_NAME);
        token.expire = JSONHelper.getInt(jsonObject, KEY_EXPIRE);
        token.scene = JSONHelper.getString(jsonObject, KEY_SCENE);
        token.fileExpire = JSONHelper.getLong(jsonObject, KEY_FILE_EXPIRE);
        return token;
    }
}
