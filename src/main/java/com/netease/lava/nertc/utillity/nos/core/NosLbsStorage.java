/*
 * Persists the LBS answer in SharedPreferences, one file per app key. saveLBSResponseData writes
 * the next LBS address with its save time, plus the upload server list. getUploadServer and
 * getLbsIP read them back, and checkLbsIpValid drops the address once it is over a day old. All
 * writes use apply, which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.netease.lava.nertc.utillity.nos.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.lava.nertc.utillity.nos.extra.SDKCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last LBS answer (LBS address and upload server list) and the preload time in
 * SharedPreferences, one file per app key.
 */
public class NosLbsStorage {

    /** The stored LBS address is dropped a day after it was saved. */
    private static final long LBS_IP_EXPIRE_TIME = 24 * 60 * 60 * 1000L;

    private static final String KEY_LBS_IP = "lbs";
    private static final String KEY_LBS_IP_TIME = "lbs_time";
    private static final String KEY_UPLOAD_SERVERS = "upload";
    private static final String KEY_PRELOAD_TIME = "preload_time";

    /**
     * The stored upload servers with the https scheme when useHttps is set, else http; null when none is stored.
     */
    static String[] getUploadServer(Context context, boolean useHttps) {
        String stored = getSp(context).getString(KEY_UPLOAD_SERVERS, null);
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(stored);
            String[] links = new String[array.length()];
            for (int i = 0; i < links.length; i++) {
                String link = array.getString(i);
                int scheme = link.indexOf("://");
                links[i] = (useHttps ? "https://" : "http://") + (scheme < 0 ? link : link.substring(scheme + 3));
            }
            // An empty stored array also gives null, so callers see null for both missing and
            // empty lists.
            return links.length == 0 ? null : links;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Stores "lbs" (next LBS address) and "upload" (upload server list) of an LBS answer.
     */
    static void saveLBSResponseData(Context context, JSONObject data) {
        SharedPreferences.Editor editor = getSp(context).edit();
        // Empty or missing values are skipped, so an answer lacking a field keeps the one stored
        // earlier; the time is saved only with a new address, which restarts the one-day expiry.
        String lbs = data.optString(KEY_LBS_IP, null);
        if (!TextUtils.isEmpty(lbs)) {
            editor.putString(KEY_LBS_IP, lbs);
            editor.putLong(KEY_LBS_IP_TIME, System.currentTimeMillis());
        }
        JSONArray upload = data.optJSONArray(KEY_UPLOAD_SERVERS);
        if (upload != null && upload.length() > 0) {
            editor.putString(KEY_UPLOAD_SERVERS, upload.toString());
        }
        // A single apply commits the address, its time and the server list together.
        editor.apply();
    }

    static String getLbsIP(Context context) {
        return getSp(context).getString(KEY_LBS_IP, null);
    }

    static void checkLbsIpValid(Context context) {
        long savedTime = getSp(context).getLong(KEY_LBS_IP_TIME, 0);
        // A missing time reads as 0, which makes the age huge, so it always clears; e.g. an
        // address saved 25 hours ago has age 90,000,000 ms, above 86,400,000, and is cleared.
        if (System.currentTimeMillis() - savedTime > LBS_IP_EXPIRE_TIME) {
            clearLbsIP(context);
        }
    }

    public static void clearLbsIP(Context context) {
        getSp(context).edit().remove(KEY_LBS_IP).remove(KEY_LBS_IP_TIME).apply();
    }

    static long getNosPreloadTime(Context context) {
        return getSp(context).getLong(KEY_PRELOAD_TIME, 0);
    }

    static void updateNosPreloadTime(Context context) {
        getSp(context).edit().putLong(KEY_PRELOAD_TIME, System.currentTimeMillis()).apply();
    }

    private static SharedPreferences getSp(Context context) {
        // Each app key gets its own preferences file, so data saved under one key is not read
        // under another.
        return context.getSharedPreferences("NERTC_SDK_NOS_LBS_" + SDKCache.getAppKey(), Context.MODE_PRIVATE);
    }
}
