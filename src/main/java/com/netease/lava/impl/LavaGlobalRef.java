/*
 * Holds process-wide static settings: init stores the application context and the audio scenario,
 * and plugInFlag and audioScenario are volatile so that reads on other threads see updates.
 */
package com.netease.lava.impl;

import android.annotation.SuppressLint;
import android.content.Context;

public class LavaGlobalRef {

    public static volatile int plugInFlag = 0;
    public static volatile int audioScenario = 0;

    @SuppressLint("StaticFieldLeak")
    public static Context applicationContext;

    public static void init(Context context, int audioScenario) {
        applicationContext = context.getApplicationContext();
        LavaGlobalRef.audioScenario = audioScenario;
    }
}
