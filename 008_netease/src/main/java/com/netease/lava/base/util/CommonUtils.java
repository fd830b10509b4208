/*
 * Writes the engine's diagnostic environment to the trace log and offers one simple URL prefix
 * check. printCommonInfo is the only public entry for logging: it emits the engine build line,
 * then the fixed submodule line, then app and device lines. The app and device details come from
 * GlobalRef.applicationContext, so that context must already be set before logging is called.
 */
package com.netease.lava.base.util;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.impl.GlobalRef;
import com.netease.lava.webrtc.device.AndroidDeviceInfo;

import java.util.Arrays;

public class CommonUtils {

    /**
     * Gives true only for a non-empty string that begins with "http"; null or "" gives false.
     * Nothing after the prefix is checked.
     */
    public static boolean isValidHttpUrl(String str) {
        if (TextUtils.isEmpty(str) || (!str.startsWith("http") && !str.startsWith("https"))) {
            return false;
        }
        return true;
    }

    /**
     * The order of these calls sets the order of the log lines.
     */
    public static void printCommonInfo() {
        printRTCInfo();
        printSubmodulesInfo();
        printDeviceInfo();
    }

    private static void printRTCInfo() {
        Trace.i("LavaRtcEngine", "Lava: "
                + "{ver:"
                + ILavaRtcEngine.versionName()
                + "." + ILavaRtcEngine.versionCode()
                + ", rev:" + ILavaRtcEngine.buildRevision()
                + ", " + "branch:" + ILavaRtcEngine.buildBranch()
                + ", date:" + ILavaRtcEngine.buildDate()
                + ", host:" + ILavaRtcEngine.buildHost()
                + ", type:" + ILavaRtcEngine.buildType()
                + "}");
    }

    /**
     * Both submodule values are fixed literals, so this line does not change at runtime.
     */
    private static void printSubmodulesInfo() {
        Trace.i("LavaRtcEngine", "Submodules: "
                + "{webrtc:"
                + "aafcc532b"
                + ", media_server:"
                + "rev_unknown"
                + "}");

    }

    /**
     * Any exception in this block skips both the App and Device lines and logs a single error line
     * in their place.
     */
    @SuppressLint("NewApi")
    private static void printDeviceInfo() {
        try {
            PackageInfo pinfo = GlobalRef.applicationContext.getPackageManager().getPackageInfo(GlobalRef.applicationContext.getPackageName(), 0);
            String packageName = pinfo.packageName;
            String version = pinfo.versionName;
            int versionCode = pinfo.versionCode;

            int targetSdkVersion = pinfo.applicationInfo.targetSdkVersion;

            // Before Lollipop only the single Build.CPU_ABI is reported, wrapped in a one-element
            // array so both paths format the same way.
            String[] SUPPORTED_ABIS = Compatibility.runningOnLollipopOrHigher()
                    ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI};
            StringBuilder cpuString = new StringBuilder();

            cpuString.append("SUPPORTED_ABIS:");
            if (SUPPORTED_ABIS != null) {
                cpuString.append(Arrays.toString(SUPPORTED_ABIS));
            }
            // Divides by 1024³ and formats to two decimals, so a value of 4294967296 prints as
            // "4.00GB".
            double memory = 1.0d * AndroidDeviceInfo.getTotalMemory(GlobalRef.applicationContext) / (1024 * 1024 * 1024);
            // Divides by one million, so a reading of 2400000 prints as "2.40".
            double cpuFreq = 1.0d * AndroidDeviceInfo.getCPUMaxFreqKHz() / (1000 * 1000);
            Trace.i("LavaRtcEngine", "App: "
                    + "{packageName:["
                    + packageName
                    + "], version:" + version
                    + ", build:" + versionCode
                    + ", targetSdkVer:" + targetSdkVersion
                    + ", debuggable:" + SystemUtils.isAppDebug(GlobalRef.applicationContext)
                    + ", largeheap:" + SystemUtils.isLargeHeap(GlobalRef.applicationContext)
                    + ", pid:" + android.os.Process.myPid()
                    + ", uid:" + android.os.Process.myUid()
                    + "}"
            );

            Trace.i("LavaRtcEngine", "Device: "
                    + "{MANUFACTURER:" + android.os.Build.MANUFACTURER
                    + ", HARDWARE:" + android.os.Build.HARDWARE
                    + ", CPU:" + AndroidDeviceInfo.getDeviceCpuName()
                    + ", MODEL:" + android.os.Build.MODEL
                    + ", BOARD:" + android.os.Build.BOARD
                    + ", SDK_INT:" + android.os.Build.VERSION.SDK_INT
                    + ", " + cpuString.toString()
                    + ", DISPLAY:" + android.os.Build.DISPLAY
                    + ", CPUName: " + AndroidDeviceInfo.getDeviceCpuName()
                    + ", Memory:" + String.format("%.2f", memory) + "GB"
                    + ",GHZ:" + String.format("%.2f", cpuFreq)
                    + "}"
            );

        } catch (Exception e) {
            // Uses a fixed message, so the exception itself is not recorded.
            Trace.e("LavaRtcEngine", "Host: "
                    + "{Unknown}");
        }
    }

}
