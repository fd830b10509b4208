/*
 * Static helpers used by the engine: HTTP URL checks and decoding, startup logging of build,
 * submodule, app and device details, unsigned int widening, collection checks, a file name derived
 * from an app key, and lookups of app name, package name and CPU hardware. Most lookups catch
 * their exceptions and return the input, null or a placeholder instead of throwing.
 */
package com.netease.lava.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.impl.LavaGlobalRef;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collection;

public class CommonUtils {

    public static boolean isValidHttpUrl(String url) {
        if (!TextUtils.isEmpty(url)
                && (url.startsWith("http") || url.startsWith("https"))) {
            return true;
        }
        return false;
    }

    public static String tryDecodeUrl(String url) {
        if (!isValidHttpUrl(url)) return url;
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static void printCommonInfo() {
        // The log lines come out in this order: engine build, submodule revisions, then app and
        // device details.
        printRTCInfo();
        printSubmodulesInfo();
        printDeviceInfo();
    }

    private static void printRTCInfo() {
        Trace.i("LavaRtcEngine", "Lava: {ver:" + ILavaRtcEngine.versionName() + "." + ILavaRtcEngine.versionCode() + ", rev:" + ILavaRtcEngine.buildRevision() + ", branch:" + ILavaRtcEngine.buildBranch() + ", date:" + ILavaRtcEngine.buildDate() + ", host:" + ILavaRtcEngine.buildHost() + ", type:" + ILavaRtcEngine.buildType() + "}");
    }

    private static void printSubmodulesInfo() {
        Trace.i("LavaRtcEngine", "Submodules: {webrtc:ebb2d8739, media_server:rev_unknown}");
    }

    @SuppressLint("NewApi")
    private static void printDeviceInfo() {
        try {
            // Relies on LavaGlobalRef.applicationContext being set; any exception in this block,
            // including one from a null context, ends in the Host: {Unknown} line.
            PackageInfo pkgInfo = LavaGlobalRef.applicationContext.getPackageManager().getPackageInfo(LavaGlobalRef.applicationContext.getPackageName(), 0);
            String appName = pkgInfo.packageName;
            String version = pkgInfo.versionName;
            int build = pkgInfo.versionCode;
            int targetSdkVer = pkgInfo.applicationInfo.targetSdkVersion;
            // Build.SUPPORTED_ABIS is only available from Lollipop on; older releases report the
            // single Build.CPU_ABI, wrapped here in a one-element array.
            String[] supportedAbis = Compatibility.runningOnLollipopOrHigher() ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI};
            StringBuilder supportedAbis_sb = new StringBuilder();
            supportedAbis_sb.append("SUPPORTED_ABIS:");
            if (supportedAbis != null) {
                supportedAbis_sb.append(Arrays.toString(supportedAbis));
            }
            Trace.i("LavaRtcEngine", "App: {packageName:[" + appName + "], version:" + version + ", build:" + build + ", targetSdkVer:" + targetSdkVer + ", debuggable:" + SystemUtils.isAppDebug(LavaGlobalRef.applicationContext) + ", largeheap:" + SystemUtils.isLargeHeap(LavaGlobalRef.applicationContext) + ", pid:" + Process.myPid() + ", uid:" + Process.myUid() + "}");
            Trace.i("LavaRtcEngine", "Device: {MANUFACTURER:" + Build.MANUFACTURER + ", HARDWARE:" + Build.HARDWARE + ", MODEL:" + Build.MODEL + ", BOARD:" + Build.BOARD + ", SDK_INT:" + Build.VERSION.SDK_INT + ", " + supportedAbis_sb.toString() + ", DISPLAY:" + Build.DISPLAY + "}");
        } catch (Exception e) {
            Trace.e("LavaRtcEngine", "Host: {Unknown}");
        }
    }


    /**
     * java 没有 unsigned int, 所以这里用 long 来表示
     * @param i 需要转换的int
     * @return long 值
     */
    public static long intToUnsignedLong(int i) {
        // Masking with a long keeps all 32 bits without sign extension, so -1 becomes 4294967295
        // and non-negative values are unchanged.
        return i & 0xffffffffL;
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isCollectionNotEmpty(Collection<?> collection) {
        return !isCollectionEmpty(collection);
    }

    public static String getAppKeyFileName(String appKey) {
        // Null, empty or whitespace-only keys produce no file name.
        if (appKey == null || appKey.trim().length() == 0) {
            return null;
        }
        // Takes the first fifth of the key by integer division, so a key shorter than five
        // characters contributes an empty prefix, then appends the absolute value of its hash
        // divided by 3; a ten-character key gives its first two characters, an underscore and that
        // number.
        return appKey.substring(0, appKey.length() / 5) + "_" + Math.abs(appKey.hashCode() / 3);
    }

    public static String getAppName(Context ctx) {
        String appName = null;
        PackageManager packageManager = ctx.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            // First reads the label resource id; an exception here, such as a missing resource,
            // leaves appName null for the fallback below.
            appName = info != null ? ctx.getResources().getString(info.applicationInfo.labelRes) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (appName == null) {
            try {
                // The second attempt reads the label through PackageManager; if both attempts
                // fail, the placeholder is returned.
                appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(ctx.getPackageName(), 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appName != null ? appName : "un_know_app_name";
    }

    public static String getPkgName(Context ctx) {
        String pkgName = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            pkgName = packageInfo != null ? packageInfo.packageName : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgName != null ? pkgName : "un_know_package_name";
    }

    public static String getDeviceCpuName() {
        String str = "";
        String deviceCpuName = null;
        try {
            //读取CPU信息
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            // Reads /proc/cpuinfo line by line and stops at the first line containing "Hardware",
            // keeping the trimmed text after its first colon, so "Hardware : ABC" yields "ABC";
            // null is returned if no such line exists or the file cannot be read.
            while ((str = br.readLine()) != null) {
                if (str.contains("Hardware")) {
                    if(str.split(":")[1] != null) {
                        deviceCpuName = str.split(":")[1].trim();
                        break;
                    }
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return deviceCpuName;
    }

}
