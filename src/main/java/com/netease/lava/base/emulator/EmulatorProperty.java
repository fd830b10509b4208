/*
 * Looks up a named string property through native code, passing null as the default value to the
 * native lookup.
 */
package com.netease.lava.base.emulator;

public class EmulatorProperty {
    private static String strPropReserved = "";

    public static String getPropertyString(String name) {
        return nativeGetString(name, null);
    }

    static native String nativeGetString(final String name, final String defaultValue);
}
