/*
 * Samples device and process resource figures for native callers: battery state, CPU usage,
 * process and system memory, and core count. Battery voltage, temperature and charging flag arrive
 * through a broadcast receiver registered in the static initializer and are kept in static fields
 * that getBatteryInfo reads alongside values polled from BatteryManager. CPU usage comes from tick
 * counters in /proc/stat and /proc/<pid>/stat; getCpuRateNoSleep keeps the previous reading in
 * static fields, so each call reports usage since the call before. Memory figures are in
 * kilobytes, and most failures yield zeros rather than exceptions.
 */
package com.netease.lava.api.model;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.util.Log;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;
import com.netease.lava.nertc.impl.GlobalRef;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RTCSystemInfoHelper {

    /**
     * Total and idle ticks from the previous getCpuRateNoSleep reading; null until its first call,
     * which is how that method recognises the first sample.
     */
    private static long[] mPreTotalAndIdle;
    /**
     * Process tick total taken together with mPreTotalAndIdle.
     */
    private static float mPreProcessCpuTime;
    /**
     * Cached heap limit in KB; zero means not yet computed.
     */
    private static long sMaxAppMemory = 0;
    private static BroadcastReceiver batteryReceiver;
    /**
     * These three hold the last battery broadcast values and stay zero or false until a broadcast
     * arrives.
     */
    private static int batteryVoltage;
    private static int batteryTemperature;
    private static boolean isCharging;
    private static BatteryManager batteryManager;

    /**
     * Registers the battery listener on API 21 and up only; the receiver object is created once
     * and reused, and a missing extra leaves voltage or temperature at 0 and status at -1, which
     * counts as not charging.
     */
    private static void registerReceiver() {
        Log.i("RTCSystemInfoHelper", "registerReceiver ...");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        batteryVoltage = intent.getIntExtra("voltage", 0);
                        batteryTemperature = intent.getIntExtra("temperature", 0);
                        int status = intent.getIntExtra("status", -1);
                        isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                        Log.i("RTCSystemInfoHelper", "receiver batteryVoltage : " + batteryVoltage + ", batteryTemperature : " + batteryTemperature + " isCharging: " + isCharging);
                    } catch (Exception e) {
                    }

                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // The battery-changed action is a sticky broadcast, so registering also delivers the
        // latest battery state without waiting for the next change.
        GlobalRef.applicationContext.registerReceiver(batteryReceiver, filter);
    }

    static {
        // Runs on class load and dereferences GlobalRef.applicationContext, so that context must
        // be set before any member of this class is first used.
        registerReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            batteryManager = (BatteryManager) GlobalRef.applicationContext.getSystemService(Context.BATTERY_SERVICE);
        }
    }


    /**
     * 获取电量信息
     * capacity current voltage temperture
     * @return 当前电池电量和当前电池电流
     */
    @Keep
    @CalledByNative
    public static int[] getBatteryInfo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || batteryManager == null) {
            return new int[]{0, 0, 0, 0};
        }
        int capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        int batteryCurrent = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        // Order is capacity percent, instantaneous current, then the broadcast voltage and
        // temperature, then 1 if charging or full and 0 otherwise.
        return new int[]{capacity, batteryCurrent, batteryVoltage, batteryTemperature, isCharging ? 1 : 0};
    }

    /**
     * 可以用来判断是否支持getCpuRateNoSleep函数
     */
    @Keep
    @CalledByNative
    public static boolean isSupported() {
        // True only for API 19 through 25 inclusive, with an application context present.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.O && GlobalRef.applicationContext != null;
    }

    /**
     * Returns {process CPU percent, system busy percent}. The first call blocks about 360 ms
     * inside getCpuRate, then stores a fresh baseline; later calls don't sleep and measure since
     * the previous call, e.g. total ticks 1000 to 1200, idle 600 to 650 and process 40 to 60 give
     * {100*20/200, 100*(200-50)/200} = {10, 75}. Any throwable yields {0, 0}.
     */
    @Keep
    @CalledByNative
    public static int[] getCpuRateNoSleep() {
        try {
            if (mPreTotalAndIdle == null) {
                float[] firstRates = getCpuRate();
                // The baseline is read after getCpuRate's second sample, so the next call's
                // interval starts here.
                mPreTotalAndIdle = getTotalCpuTime();
                mPreProcessCpuTime = getAppCpuTime();
                if (firstRates != null) {
                    return new int[]{(int) firstRates[0], (int) firstRates[1]};
                } else {
                    return new int[]{0, 0};
                }
            } else {
                float totalTime1 = mPreTotalAndIdle[0];
                float idleTotal1 = mPreTotalAndIdle[1];
                float appTime1 = mPreProcessCpuTime;
                long[] totalAndIdle = getTotalCpuTime();
                // The stored baseline stays unchanged when /proc/stat can't be read, so the next
                // successful call spans the longer interval.
                if (totalAndIdle == null) {
                    return new int[]{0, 0};
                }
                float totalTime2 = totalAndIdle[0];
                float idleTotal2 = totalAndIdle[1];
                float appTime2 = getAppCpuTime();
                float rtcCpuRate = 100 * (appTime2 - appTime1) / (totalTime2 - totalTime1);
                float totalAppcpuRate = 100 * (totalTime2 - totalTime1 - (idleTotal2 - idleTotal1)) / (totalTime2 - totalTime1);
                mPreTotalAndIdle = totalAndIdle;
                mPreProcessCpuTime = appTime2;
                // Casting truncates, so 10.9 becomes 10.
                return new int[]{(int) rtcCpuRate, (int) totalAppcpuRate};
            }
        } catch (Throwable t) {
            return new int[]{0, 0};
        }

    }

    /**
     * Returns this process's total proportional set size, which Debug.MemoryInfo reports in KB; 0
     * on any exception.
     */
    @Keep
    @CalledByNative
    public static int getAppMemorySize() {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) GlobalRef.applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
            int[] myMempid = new int[]{pid};
            Debug.MemoryInfo[] myMemoryArry = mActivityManager.getProcessMemoryInfo(myMempid);
            Debug.MemoryInfo myMemory = myMemoryArry[0];
            myMemory.getTotalSharedDirty();
            return myMemory.getTotalPss();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * System-wide available memory from ActivityManager, converted from bytes to KB by integer
     * division.
     */
    @Keep
    @CalledByNative
    public static long getFreeMemorySize() {
        try {
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) GlobalRef.applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(outInfo);
            long avaliMem = outInfo.availMem;
            return avaliMem / 1024; //系统剩余内存 KB
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Scans every line of /proc/meminfo; a line such as "MemTotal:  2048000 kB" splits on the
     * colon to "2048000 kB", then on the space to "2048000", giving 2048000. Returns 0 if the file
     * is unreadable or no MemTotal line parses.
     */
    @Keep
    @CalledByNative
    public static long getTotalMemory() {
        String dir = "/proc/meminfo";
        String readTemp = "";
        String[] total;
        String[] memKb;
        String memTotal = "";
        long memory = 0;
        try {
            FileReader fr = new FileReader(dir);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            while ((readTemp = localBufferedReader.readLine()) != null) {
                // If several lines matched, the last one would win.
                if (readTemp.contains("MemTotal")) {
                    total = readTemp.split(":");
                    memTotal = total[1].trim();
                }
            }
            localBufferedReader.close();
            memKb = memTotal.split(" ");
            memTotal = memKb[0].trim();
            memory = Long.parseLong(memTotal);
        } catch (Exception e) {
        }
        return memory; //系统总内存 KB
    }


    /**
     * Heap ceiling for this VM in KB, computed once and cached, e.g. 268435456 bytes gives 262144.
     */
    @Keep
    @CalledByNative
    public static long getAppMaxMemory() {
        try {
            if (sMaxAppMemory <= 0) {
                sMaxAppMemory = Runtime.getRuntime().maxMemory() / 1024;
            }
            return sMaxAppMemory;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Counts entries under /sys/devices/system/cpu accepted by CPU_FILTER; if listFiles returns
     * null, the resulting exception is caught and 1 is returned.
     */
    public int getCpuNum() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(CPU_FILTER);
            return files.length;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Accepts names made of "cpu" followed by digits only, so cpu0 passes while cpufreq and
     * cpuidle don't; the bare name cpu also passes because the digit loop has nothing to check.
     */
    private final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            // matches "cpu" followed only by digits
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Takes two readings 360 ms apart on the calling thread and returns {process percent, system
     * busy percent} as floats, or null if either /proc/stat read fails.
     */
    private static float[] getCpuRate() {
        long[] totalAndIdle = getTotalCpuTime();
        if (totalAndIdle == null) {
            return null;
        }
        float totalTime1 = totalAndIdle[0];
        float idleTotal1 = totalAndIdle[1];
        float appTime1 = getAppCpuTime();

        SystemClock.sleep(360);
        totalAndIdle = getTotalCpuTime();
        if (totalAndIdle == null) {
            return null;
        }
        float totalTime2 = totalAndIdle[0];
        float idleTotal2 = totalAndIdle[1];
        float appTime2 = getAppCpuTime();

        float rtcCpuRate = 100 * (appTime2 - appTime1) / (totalTime2 - totalTime1);
        float totalAppcpuRate = 100 * (totalTime2 - totalTime1 - (idleTotal2 - idleTotal1)) / (totalTime2 - totalTime1);
        return new float[]{rtcCpuRate, totalAppcpuRate};
    }

    /**
     * 得到系统CPU总时间
     *
     * @return 系统CPU总时间和空闲时间
     */
    private static long[] getTotalCpuTime() {
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            // The first line of /proc/stat is "cpu" followed by two spaces, so splitting on single
            // spaces leaves an empty token at index 1 and the counters user, nice, system, idle,
            // iowait, irq and softirq at indices 2 to 8, with idle at index 5.
            cpuInfos = load.split(" ");
            long idleCpu = Long.parseLong(cpuInfos[5]);
            // Total is the sum of those seven counters, idle included.
            long totalCpu = Long.parseLong(cpuInfos[2])
                    + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                    + Long.parseLong(cpuInfos[6])
                    + Long.parseLong(cpuInfos[5])
                    + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);
            return new long[]{totalCpu, idleCpu};
        } catch (IOException ex) {
        }
        // Reached only when reading fails with an IOException.
        return null;
    }

    /**
     * 得到程序占用CPU时间值
     *
     * @return 程序获取到的CPU时间值
     */
    private static long getAppCpuTime() {
        String[] cpuInfos = null;
        try {
            int pid = android.os.Process.myPid();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/" + pid
                            + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            // Zero-based indices 13 to 16 of /proc/<pid>/stat are the process's user and system
            // ticks plus those of its waited-for children.
            cpuInfos = load.split(" ");
            long appCpuTime = Long.parseLong(cpuInfos[13])
                    + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                    + Long.parseLong(cpuInfos[16]);
            return appCpuTime;
        } catch (IOException ex) {
        }
        // Returned when the stat file can't be read.
        return 1;
    }
}
