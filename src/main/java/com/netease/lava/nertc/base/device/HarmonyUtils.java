/*
 * Tells whether the device runs HarmonyOS and reads two version properties. Vendor and hidden
 * platform classes are reached only through reflection, so the code loads on any Android build,
 * and every failure turns into false or "".
 */
package com.netease.lava.nertc.base.device;

import android.text.TextUtils;

import java.lang.reflect.Method;

/** HarmonyOS detection through the OS brand and its system properties. */
public class HarmonyUtils {

    public static boolean isHarmonyOs() {
        try {
            // On devices without this vendor class the lookup throws and the catch returns false;
            // String.valueOf turns a null brand into "null", which also gives false.
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object brand = buildEx.getMethod("getOsBrand").invoke(null);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getHarmonyVersion() {
        return getProperty("hw_sc.build.platform.version");
    }

    public static String getHarmonyDisplayVersion() {
        return getProperty("hw_sc.build.os.version");
    }

    /** "" when the property is unset or can't be read. */
    private static String getProperty(String key) {
        try {
            // SystemProperties is not public SDK API, hence the reflective lookup; any failure
            // falls to the catch below.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return TextUtils.isEmpty(value) ? "" : value;
        } catch (Throwable e) {
            return "";
        }
    }
}
