package com.netease.yunxin.catcher.extra;

import android.util.Log;

/**
 * 日志管理类
 */
public class YXCatcherLog {

    /**
     * INFO日志
     *
     * @param tag     {@link String} 标签
     * @param message {@link String} 消息
     */
    public static void info(String tag, String message) {
        // Every tag gets the same prefix, so all lines from this class can be filtered together in
        // logcat.
        Log.i("YX_Crash_SDK_" + tag, message);

    }

    /**
     * ERROR日志
     *
     * @param tag     {@link String} 标签
     * @param message {@link String} 消息
     */
    public static void error(String tag, String message) {
        Log.e("YX_Crash_SDK_" + tag, message);
    }

}
