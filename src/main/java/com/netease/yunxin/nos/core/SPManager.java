/*
 * Opens the preferences file that holds upload resume state and deletes its entries by file path.
 * The file name depends on the configured app key, so NosFacade.setupOnce must run first;
 * otherwise getNosComponent returns null and getPreferences throws a NullPointerException.
 */
package com.netease.yunxin.nos.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.yunxin.nos.sdk.NosComponent;
import com.netease.yunxin.nos.sdk.NosFacade;

/**
 * Resume state of uploads: the upload id under "fc/" and the token under "bo/" plus the file path,
 * in one preferences file per app key.
 */
public final class SPManager {

    public static SharedPreferences getPreferences() {
        NosComponent component = NosFacade.getNosComponent();
        return component.getContext().getSharedPreferences("NOS_UPLOAD_" + component.getAppKey(), Context.MODE_PRIVATE);
    }

    public static void removeUploadId(String filePath) {
        getPreferences().edit().remove("fc/" + filePath).apply();
    }

    public static void removeToken(String filePath) {
        getPreferences().edit().remove("bo/" + filePath).apply();
    }
}
