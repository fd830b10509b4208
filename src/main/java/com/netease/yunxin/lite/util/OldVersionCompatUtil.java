/*
 * Stores the application context, never the given activity or service itself, into GlobalRef; a
 * null context leaves the earlier value in place.
 */
package com.netease.yunxin.lite.util;

import android.content.Context;

import com.netease.lava.nertc.impl.GlobalRef;

/** Gives the classes carried over from older versions, which read GlobalRef, the app context. */
public class OldVersionCompatUtil {

    public static void init(Context context) {
        if (context != null) {
            GlobalRef.applicationContext = context.getApplicationContext();
        }
    }
}
