package com.netease.lava.base.util;

public interface AndroidSDKCompat {
    /**
     * SDK 30/Android 11
     * Use for compatible with old android version
     */
    interface RedVelvetCake {
        /**
         * Raw API levels, usable against SDK_INT regardless of the compile SDK.
         */
        int VERSION_CODES = 30;
    }

    interface SnowCone {
        int VERSION_CODES = 31;
        String BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT";
    }
}
