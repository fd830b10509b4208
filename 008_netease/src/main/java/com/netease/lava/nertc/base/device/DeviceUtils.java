/*
 * Helpers that read a single number from a file, split "key: value" lines, hand out a persistent
 * per-install device id, and do simple chip and emulator checks. getDeviceId caches its result in
 * a static field and in shared preferences, so later calls return the same value.
 */
package com.netease.lava.nertc.base.device;

import android.content.Context;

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
     * Cached device id, filled by the first getDeviceId call and reused afterwards.
     */
    private static String sDeviceId;

    /**
     * Reads only the first line of the file and parses it as a long; a missing file, an empty file
     * or a non-numeric line all give 0.
     */
    public static long readFreqFromFile(String file) {
        long result = 0L;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line = reader.readLine();
                result = parseLong(line);
            } finally {
                FileUtil.closeQuietly(reader);
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
        return result;
    }

    /**
     * Long.parseLong throws NumberFormatException for null as well as bad text, so null input also
     * returns 0 after logging.
     */
    public static long parseLong(String x) {
        long result = 0;

        try {
            result = Long.parseLong(x);
        } catch (NumberFormatException e) {
            Trace.e("DeviceUtils", "parseLong error." + e);
        }

        return result;
    }

    public static String parseLine(String line) {

        // Splitting "Hardware : abc" gives two parts and returns "abc"; a line with no colon or
        // with two colons, such as "a:b:c", returns "".
        String[] temp = line.split(":");
        if (temp.length != 2) return "";

        return temp[1].trim();
    }

    public static String getDeviceId(Context context) {
        if (StringUtils.isNotEmpty(sDeviceId)) {
            return sDeviceId;
        }
        // The first call on a fresh install finds no stored id and generates a random UUID, which
        // is saved so later launches reuse it.
        String id =
                SharedPreferencesUtil.getInstance().getString(context, "device_id", "");
        if (StringUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SharedPreferencesUtil.getInstance().saveString(context, "device_id", id);
        }
        sDeviceId = id;
        return id;
    }

    public static boolean checkIsRunningInEmulator(Context context) {
        return EmulatorCheckUtil.getSingleInstance().checkIsRunningInEmulator(context);
    }

    public static boolean isMTKDimensityChip(String hardware) {
        if (hardware == null) {
            return false;
        }
        // The match is case-sensitive, so "MT6877" matches but "mt6877" does not.
        if (hardware.contains("MT68")) {
            return true;
        }
        return false;
    }
}
