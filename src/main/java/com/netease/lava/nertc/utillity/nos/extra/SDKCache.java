/*
 * Static accessors returning the application context and app key from GlobalRef fields on each
 * call.
 */
package com.netease.lava.nertc.utillity.nos.extra;

import android.content.Context;

import com.netease.lava.nertc.impl.GlobalRef;

public class SDKCache {

    public static Context getContext(){
        return GlobalRef.applicationContext;
    }

    public static String getAppKey(){
        return GlobalRef.appKey;
    }
}
