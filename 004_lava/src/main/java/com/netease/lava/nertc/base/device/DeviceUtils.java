/*
 * Static device helpers: reading one number from a text file, splitting "key: value" lines, a
 * process-wide device id persisted in shared preferences, emulator and chip-model checks, and the
 * app's process importance. Reading and parsing helpers turn errors into 0 or an empty string
 * rather than throwing.
 */
package com.netease.lava.nertc.base.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.SharedPreferencesUtil;
import com.netease.lava.base.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Cache of the device id so shared preferences are read only until a non-empty id is known.
     */
    private static String sDeviceId ;

    public static long readFreqFromFile(String path) {
        long freq = 0;
        try {
            BufferedReader brFreq = new BufferedReader(new FileReader(path));
            try {
                String line = brFreq.readLine();
                // readLine yields null for an empty file, and parseLong turns that into 0.
                freq = parseLong(line);
            } finally {
                FileUtil.closeQuietly(brFreq);
            }
        } catch (FileNotFoundException ignored) {
        } catch (IOException ignored) {
        }
        // 0 covers a missing file, a read error and text that is not a number.
        return freq;
    }

    public static long parseLong(String str) {
        long l = 0;
        try {
            // Null or non-numeric input throws NumberFormatException, which is logged and mapped
            // to 0.
            l = Long.parseLong(str);
        } catch (NumberFormatException e) {
            Trace.e("DeviceUtils", "parseLong error." + e);
            l = 0;
        }
        return l;
    }

    public static String parseLine(String line) {
        // "Hardware : MT6877" splits into two parts and returns "MT6877"; a value holding another
        // colon gives three parts and returns "". The line must not be null.
        String[] temp = line.split(":");
        if (temp.length != 2) {
            return "";
        }
        return temp[1].trim();
    }

    public static String getDeviceId(Context mContext){
        if(StringUtils.isNotEmpty(sDeviceId)) return sDeviceId;
        String deviceId = SharedPreferencesUtil.getInstance().getString(mContext, "device_id", "");
        if (StringUtils.isEmpty(deviceId)){
            // A fresh random UUID is stored under "device_id" so later runs reuse it.
            deviceId = UUID.randomUUID().toString();
            SharedPreferencesUtil.getInstance().saveString(mContext, "device_id", deviceId);
        }
        sDeviceId = deviceId;
        return deviceId;
    }

    public static boolean checkIsRunningInEmulator(Context context){
        return EmulatorCheckUtil.getSingleInstance().checkIsRunningInEmulator(context);
    }

    public static boolean isMTKDimensityChip(String socModel) {
        if(socModel == null){
            return false;
        }
        // Matches anywhere in the string, so "MT6893" returns true.
        if (socModel.contains("MT68")){
            return true;
        }
        return false;
    }

    public static int appIsRunForeground(){
        // Result codes: -1 if the state query throws, 0 when foreground or visible, 1 otherwise.
        int foreground = 1;
        ActivityManager.RunningAppProcessInfo mAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
        try {
            ActivityManager.getMyMemoryState(mAppProcessInfo);
        } catch (Exception e) {
            foreground = -1;
            return foreground;
        }

        if (mAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || mAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            foreground = 0;
        }
        return foreground;
    }

    public static boolean foregroundServiceState(){
        ActivityManager.RunningAppProcessInfo mAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
        try {
            ActivityManager.getMyMemoryState(mAppProcessInfo);
        } catch (Exception e) {
            return false;
        }
        // Below API level 23 (M) this always reports false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        return mAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
    }
}
