/*
 * Gathers device facts for the SDK: it splits "key: value" text lines, reads a number from the
 * first line of a file, caches the CPU count from native code, keeps a persistent random device id
 * and asks an emulator checker whether the app runs in one.
 */
package com.netease.lava.nertc.base.device;

import android.content.Context;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.SharedPreferencesUtil;
import com.netease.lava.base.util.StringUtils;
import com.netease.yunxin.lite.util.emulator.EmulatorCheckUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

public class DeviceUtils {
    private static String sDeviceId;

    private static int cpuNum = 0;

    /**
     * Returns the trimmed text after the colon, or an empty string unless the line splits into
     * exactly two parts; e.g. "Hardware : abc" gives "abc", while "a:b:c" gives "".
     */
    public static String parseLine(String line) {
        String[] temp = line.split(":");
        if (temp.length != 2) {
            return "";
        }
        return temp[1].trim();
    }

    /**
     * Returns 0 when the file can't be opened or read or its first line isn't a number; once
     * opened, the reader is closed in every case.
     */
    public static long readFreqFromFile(final String file) {
        long ret = 0L;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String freq = reader.readLine();
                ret = parseLong(freq);
            } finally {
                FileUtil.closeQuietly(reader);
            }
        } catch (Exception e){
        }

        return ret;
    }

    public static long parseLong(String arg) {
        long ret = 0;
        try {
            ret = Long.parseLong(arg);
        } catch (NumberFormatException e) {
            Trace.e("DeviceUtils", "parseLong error." + e);
        }
        return ret;
    }

    /**
     * A native result of 0 is not cached, so the native call is repeated on the next request.
     */
    public static int getCpuNum() {
        if (cpuNum == 0) {
            cpuNum = getCpuCount();
        }

        return cpuNum;
    }

    public static native int getCpuCount();

    public static native int getCpuFamily();

    public static native long getCpuFeatures();

    /**
     * Checks the memory cache, then the "device_id" preference; only when both are empty is a new
     * UUID made and saved, so the id survives restarts.
     */
    public static String getDeviceId(Context context) {
        if(StringUtils.isNotEmpty(sDeviceId)) return sDeviceId;
        String deviceId = SharedPreferencesUtil.getInstance().getString(context, "device_id", "");
        if(StringUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferencesUtil.getInstance().saveString(context, "device_id", deviceId);
        }

        return sDeviceId = deviceId;
    }
    
    public static boolean checkIsRunningInEmulator(Context context){
        return EmulatorCheckUtil.getSingleInstance().checkIsRunningInEmulator(context);
    }
}
