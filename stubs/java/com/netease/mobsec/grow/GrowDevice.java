// Stand-in for the maker's mobsec GrowDevice SDK (device token), which cannot be had.
package com.netease.mobsec.grow;

import android.content.Context;

import java.util.UUID;

/** One token per process, made on the first init; null before init. */
public class GrowDevice {
    private static final GrowDevice INSTANCE = new GrowDevice();
    private String token;

    public static GrowDevice get() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appId) {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
    }

    public synchronized String getToken() {
        return token;
    }
}
