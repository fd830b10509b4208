/*
 * Reads key-value lines from files such as /proc/meminfo and works out the device's total memory
 * in bytes, caching it in a static field after the first read. getTotalMemory looks up the
 * MemTotal entry with readKeyValueFromFile, then scales the number by its unit through
 * parseSizeWithUnit. formatSize turns a byte count back into a readable string.
 */
package com.netease.yunxin.catcher.extra;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

public class BaseUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each line is split once, at the first colon and any whitespace around it. The left part must
     * equal key exactly, and the first match wins. Returns null when the file is absent, no line
     * matches, or reading fails.
     */
    public static String readKeyValueFromFile(File f, String key) {
        if (!f.exists())
            return null;
        String result = null;
        BufferedReader mReader = null;

        try {
            mReader = new BufferedReader(new FileReader(f), 1024);
            Pattern mPattern = Pattern.compile("\\s*:\\s*");
            String line;
            while ((line = mReader.readLine()) != null) {
                String[] kv = mPattern.split(line, 2);
                if ((kv != null) && (kv.length > 1) && (kv[0].equals(key))) {
                    result = kv[1];
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(mReader);
        }

        return result;
    }

    public static long parseSizeWithUnit(String size, String unit, int multiplier) {
        // unit is used as a regex. For "12192156 KB" and "KB", the text before it trims to
        // 12192156, which gives 12484767744 bytes.
        String numStr = size.split(unit)[0].trim();
        return Long.parseLong(numStr) * multiplier;
    }

    public static long cachedTotalMemory = -1;

    public static synchronized long getTotalMemory() {

        long MemTotal = 0;
        if (cachedTotalMemory != -1) {
            return cachedTotalMemory;
        }
        // MemTotal:       12192156 kB
        try {
            String readMemTotal = readKeyValueFromFile(new File("/proc/meminfo"), "MemTotal");
            if (!TextUtils.isEmpty(readMemTotal)) {
                String readMemTotalUpper = readMemTotal.toUpperCase(Locale.US);

                if (readMemTotalUpper.endsWith("KB")) {
                    MemTotal = parseSizeWithUnit(readMemTotalUpper, "KB", 1024);
                } else if (readMemTotalUpper.endsWith("MB")) {
                    MemTotal = parseSizeWithUnit(readMemTotalUpper, "MB", 1024 * 1024);
                } else if (readMemTotalUpper.endsWith("GB")) {
                    MemTotal = parseSizeWithUnit(readMemTotalUpper, "GB", 1024 * 1024 * 1024);
                } else {
                    // An unknown unit stores -1, which equals the unset marker, so the next call
                    // reads the file again. A missing value or a failed parse caches 0.
                    MemTotal = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cachedTotalMemory = MemTotal;
        return MemTotal;
    }

    public static String formatSize(long size) {
        // Thresholds are binary, and values under 1 MB always print in KB, so 512 gives "0.50 KB"
        // and 1536 gives "1.50 KB".
        if (size >= (1024 * 1024 * 1024)) {
            return String.format(Locale.US, "%.02f GB", (float) size / (1024 * 1024 * 1024));
        }
        if (size >= (1024 * 1024)) {
            return String.format(Locale.US, "%.02f MB", (float) size / (1024 * 1024));
        }
        return String.format(Locale.US, "%.02f KB", (float) size / 1024);
    }

    public static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public static final int[] SHIFT_AMOUNTS = {60, 56, 52, 48, 44, 40, 36, 32,
            28, 24, 20, 16, 12, 8, 4, 0};


}
