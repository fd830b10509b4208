/*
 * Wraps the GrowDevice SDK behind an on/off switch held in a lazily created singleton.
 * enableGrowDevice must be called before init, because init and getToken do nothing unless the
 * switch is on. getToken returns an empty string when the switch is off or the SDK has no token.
 */
package com.netease.lava.nertc.base.device;

import android.content.Context;
import android.text.TextUtils;

import com.netease.lava.nertc.impl.Config;
import com.netease.mobsec.grow.GrowDevice;

/** GrowDevice工具类 */
public class GrowDeviceUtils {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile GrowDeviceUtils instance;
    private boolean growDeviceEnabled;

    private GrowDeviceUtils() {}

    public static GrowDeviceUtils getInstance() {
        if (instance == null) {

            synchronized (GrowDeviceUtils.class) {
                if (instance == null) {
                    instance = new GrowDeviceUtils();
                }
            }
        }
        return instance;
    }

    public void enableGrowDevice(boolean enable) {
        growDeviceEnabled = enable;
    }

    /**
     * Uses the app id from Config; when disabled this does nothing, so enabling later needs
     * another init call.
     */
    public void init(Context context) {
        if (growDeviceEnabled) {
            GrowDevice.get().init(context, Config.getGrowDeviceAppId());
        }
    }

    public String getToken() {
        if (growDeviceEnabled) {
            String result = GrowDevice.get().getToken();
            // An empty or null token from the SDK becomes "", so callers never get null.
            return TextUtils.isEmpty(result) ? "" : result;
        }
        return "";
    }
}
