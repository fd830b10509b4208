/*
 * Collects device and process metrics for native callers: battery readings, CPU usage percentages
 * sampled from /proc, and memory figures from ActivityManager, the Java runtime and /proc/meminfo.
 * initial() has to run first, because it caches the ActivityManager, this process's pid and
 * /proc/<pid>/stat path, and registers the battery receiver whose callbacks fill the voltage,
 * temperature and charging fields that getBatteryInfo() later reads; release() unregisters that
 * receiver. Each array-returning method writes into one shared static array and returns that same
 * array, so its contents change on the next call. CPU rates are differences between two samples of
 * total, idle and process ticks.
 */
package com.netease.yunxin.lite.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.lava.webrtc.ContextUtils;
import com.netease.lava.webrtc.Logging;
import com.netease.yunxin.lite.annotation.Keep;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class SystemInfoHelper {
  private static final String TAG = "SystemInfoHelper";
  /**
   * Total, Dalvik, native and other PSS in kB, filled by getAppMemorySize.
   */
  private static final int[] sMemoryInfo = new int[4];
  /**
   * Process and whole-system CPU percentages, truncated to int.
   */
  private static final int[] sCpuRateNoSleepInfo = new int[2];
  private static final float[] sCpuRateInfo = new float[2];
  /**
   * Capacity, current, voltage, temperature and a 1/0 charging flag, in that order.
   */
  private static final int[] sBatteryInfo = new int[5];
  /**
   * Total and idle ticks of the last /proc/stat sample; getTotalCpuTime returns this same array
   * each time, so mPreTotalAndIdle ends up pointing here.
   */
  private static final long[] sCpuSleepTime = new long[2];
  /**
   * Cached maximum heap in kB; 0 means not computed yet.
   */
  private static long sMaxAppMemory = 0;
  /**
   * Cached MemTotal in kB; stays 0 until a parse succeeds, so a failed read is retried on the next
   * call.
   */
  private static long sTotalMemory = 0;
  private static ActivityManager sActivityManager;
  private static int sMyPid;
  private static int[] sMemPid;
  private static String sProcPidStatPath;
  /**
   * Baseline sample for getCpuRateNoSleep; null means no baseline has been taken yet.
   */
  private static long[] mPreTotalAndIdle;
  private static float mPreProcessCpuTime;
  private static BroadcastReceiver batteryReceiver;
  private static BatteryManager batteryManager;
  private static int batteryVoltage;
  private static int batteryTemperature;
  private static boolean isCharging;

  @Keep
  @CalledByNative
  public static void initial() {
    // Any Throwable is swallowed so native callers never see an error; fields already set before a
    // failure stay set.
    try {
      Logging.i(TAG, "RTCSystemInfoHelper initial.");
      sActivityManager =
          (ActivityManager)
              ContextUtils.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
      sMyPid = Process.myPid();
      sMemPid = new int[] {sMyPid};
      sProcPidStatPath = "/proc/" + sMyPid + "/stat";

      // Below Lollipop neither the manager nor the receiver is created, so battery values stay
      // zero.
      if (Compatibility.runningOnLollipopOrHigher()) {
        batteryManager =
            (BatteryManager)
                ContextUtils.getApplicationContext().getSystemService(Context.BATTERY_SERVICE);
        batteryReceiver =
            new BroadcastReceiver() {
              @Override
              public void onReceive(Context context, Intent intent) {
                try {
                  // Per BatteryManager, voltage is in millivolts and temperature in tenths of a
                  // degree Celsius; 0 when the extra is absent.
                  batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                  batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                  // A missing status (-1) counts as not charging, while a full battery counts as
                  // charging.
                  int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                  isCharging =
                      status == BatteryManager.BATTERY_STATUS_CHARGING
                          || status == BatteryManager.BATTERY_STATUS_FULL;
                } catch (Exception e) {
                  Logging.i(TAG, "Get battery info failed : " + e.getMessage());
                }
              }
            };
      }

      IntentFilter ifilter = new IntentFilter();
      ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
      // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state right
      // after registering instead of waiting for a change.
      safeRegisterReceiver(ContextUtils.getApplicationContext(), batteryReceiver, ifilter);

    } catch (Throwable e) {
    }
  }

  @Keep
  @CalledByNative
  public static void release() {
    Logging.i(TAG, "RTCSystemInfoHelper release.");
    try {
      if (ContextUtils.getApplicationContext() != null && batteryReceiver != null) {
        ContextUtils.getApplicationContext().unregisterReceiver(batteryReceiver);
      }
      // Cleared so a second release() skips unregistering.
      batteryReceiver = null;

    } catch (Throwable e) {
    }
  }

  public static Intent safeRegisterReceiver(
      Context contex, BroadcastReceiver receiver, IntentFilter filter) {
    // Callbacks run on the calling thread's looper when it has one; with a null handler the
    // platform delivers them on the main thread.
    Handler handler = null;
    Looper looper = Looper.myLooper();
    if (looper != null) {
      handler = new Handler(looper);
    }
    return contex.registerReceiver(
        receiver, filter, /* broadcastPermission= */ null, handler);
  }

  @Keep
  @CalledByNative
  public static int[] getBatteryInfo() {
    try {
      // Capacity is a percentage and CURRENT_NOW is in microamperes; before initial() or below API
      // 21 all five slots are zero.
      if (Build.VERSION.SDK_INT >= 21 && batteryManager != null) {
        int remainCapacity =
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        int remainCurrent =
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        sBatteryInfo[0] = remainCapacity;
        sBatteryInfo[1] = remainCurrent;
        sBatteryInfo[2] = batteryVoltage;
        sBatteryInfo[3] = batteryTemperature;
        sBatteryInfo[4] = isCharging ? 1 : 0;
        return sBatteryInfo;
      } else {
        Arrays.fill(sBatteryInfo, 0);
        return sBatteryInfo;
      }
    } catch (Exception e) {
      Arrays.fill(sBatteryInfo, 0);
      return sBatteryInfo;
    }
  }

  @Keep
  @CalledByNative
  public static boolean isSupported() {
    return (Build.VERSION.SDK_INT < 26) && (ContextUtils.getApplicationContext() != null);
  }

  @Keep
  @CalledByNative
  public static int[] getCpuRateNoSleep() {
    try {
      // The first call has no baseline, so it takes a blocking two-sample measurement through
      // getCpuRate (about 360 ms) and then records a fresh baseline; later calls measure the span
      // since the previous call without sleeping.
      if (mPreTotalAndIdle == null) {
        float[] originValue = getCpuRate();
        mPreTotalAndIdle = getTotalCpuTime();
        mPreProcessCpuTime = getAppCpuTime();
        if (originValue == null) {
          Arrays.fill(sCpuRateNoSleepInfo, 0);
          return sCpuRateNoSleepInfo;
        }
        sCpuRateNoSleepInfo[0] = (int) originValue[0];
        sCpuRateNoSleepInfo[1] = (int) originValue[1];
        return sCpuRateNoSleepInfo;
      }

      // The old values are copied into locals before the next sample because getTotalCpuTime
      // overwrites the very array mPreTotalAndIdle refers to.
      float totalCpu1 = mPreTotalAndIdle[0];
      float idleCpu1 = mPreTotalAndIdle[1];
      float processCpu1 = mPreProcessCpuTime;

      long[] mCpuInfo2 = getTotalCpuTime();
      if (mCpuInfo2 == null) {
        Arrays.fill(sCpuRateNoSleepInfo, 0);
        return sCpuRateNoSleepInfo;
      }
      float totalCpu2 = mCpuInfo2[0];
      float idleCpu2 = mCpuInfo2[1];
      float processCpu2 = getAppCpuTime();

      // Example: total 1000 to 1200, idle 800 to 900, process 50 to 70 gives process 100*20/200 =
      // 10 and total 100*(200-100)/200 = 50; the int casts drop any fraction.
      float newProcessCpuRate = 100 * (processCpu2 - processCpu1) / (totalCpu2 - totalCpu1);
      float newTotalCpuRate =
          100 * ((totalCpu2 - totalCpu1) - (idleCpu2 - idleCpu1)) / (totalCpu2 - totalCpu1);
      // The new sample becomes the baseline for the next call.
      mPreTotalAndIdle = mCpuInfo2;
      mPreProcessCpuTime = processCpu2;

      sCpuRateNoSleepInfo[0] = (int) newProcessCpuRate;
      sCpuRateNoSleepInfo[1] = (int) newTotalCpuRate;
      return sCpuRateNoSleepInfo;

    } catch (Throwable e) {
      Arrays.fill(sCpuRateNoSleepInfo, 0);
      return sCpuRateNoSleepInfo;
    }
  }

  @Keep
  @CalledByNative
  public static int[] getAppMemorySize() {
    try {
      // Before initial() sActivityManager is null; the resulting NullPointerException is caught
      // and all four values become 0.
      Debug.MemoryInfo memoryInfo = sActivityManager.getProcessMemoryInfo(sMemPid)[0];
      sMemoryInfo[0] = memoryInfo.getTotalPss();
      sMemoryInfo[1] = memoryInfo.dalvikPss;
      sMemoryInfo[2] = memoryInfo.nativePss;
      sMemoryInfo[3] = memoryInfo.otherPss;
      return sMemoryInfo;
    } catch (Exception e) {
      Arrays.fill(sMemoryInfo, 0);
      return sMemoryInfo;
    }
  }

  @Keep
  @CalledByNative
  public static long getFreeMemorySize() {
    try {
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      sActivityManager.getMemoryInfo(memoryInfo);
      // availMem is in bytes, so this returns kB.
      return memoryInfo.availMem / 1024;
    } catch (Exception e) {
      return 0;
    }
  }

  @Keep
  @CalledByNative
  public static long getTotalMemory() {
    if (sTotalMemory > 0) {
      return sTotalMemory;
    }
    String memInfoPath = "/proc/meminfo";
    String readTemp = "";
    String memTotal = "";
    String[] parts;
    FileReader localFileReader = null;
    BufferedReader localBufferedReader = null;
    try {
      localFileReader = new FileReader(memInfoPath);
      localBufferedReader = new BufferedReader(localFileReader, 8192);
      // Every line is scanned; if MemTotal appeared more than once, the last match would win.
      while ((readTemp = localBufferedReader.readLine()) != null) {
        if (readTemp.contains("MemTotal")) {
          parts = readTemp.split(":");
          memTotal = parts[1].trim();
        }
      }
      // Example: "MemTotal:     3882124 kB" becomes "3882124 kB" after the colon split and trim,
      // then "3882124"; without a MemTotal line the empty string fails to parse and 0 is returned.
      parts = memTotal.split(" ");
      memTotal = parts[0].trim();

      sTotalMemory = Long.parseLong(memTotal);
    } catch (Exception e) {

    } finally {
      FileUtil.closeQuietly(localBufferedReader);
      FileUtil.closeQuietly(localFileReader);
    }
    return sTotalMemory;
  }

  @Keep
  @CalledByNative
  public static long getAppMaxMemory() {
    try {
      if (sMaxAppMemory <= 0L) {
        // Bytes to kB, computed once and then cached.
        sMaxAppMemory = Runtime.getRuntime().maxMemory() / 1024;
      }

      return sMaxAppMemory;
    } catch (Exception e) {
      return 0;
    }
  }

  private static float[] getCpuRate() {
    long[] mCpuInfo1 = getTotalCpuTime();
    if (mCpuInfo1 == null) {
      return null;
    }
    float totalCpu1 = mCpuInfo1[0];
    float idleCpu1 = mCpuInfo1[1];
    float processCpu1 = getAppCpuTime();

    // Blocks the calling thread so that the two samples are 360 ms apart.
    SystemClock.sleep(360);

    long[] mCpuInfo2 = getTotalCpuTime();
    if (mCpuInfo2 == null) {
      return null;
    }
    float totalCpu2 = mCpuInfo2[0];
    float idleCpu2 = mCpuInfo2[1];
    float processCpu2 = getAppCpuTime();

    float processCpuRate = 100 * (processCpu2 - processCpu1) / (totalCpu2 - totalCpu1);
    float totalCpuRate =
        100 * ((totalCpu2 - totalCpu1) - (idleCpu2 - idleCpu1)) / (totalCpu2 - totalCpu1);

    sCpuRateInfo[0] = processCpuRate;
    sCpuRateInfo[1] = totalCpuRate;
    return sCpuRateInfo;
  }

  private static long[] getTotalCpuTime() // 获取系统总CPU使用时间
      {
    BufferedReader bufferedReader = null;
    String[] cpuInfos = null;
    try {
      bufferedReader =
          new BufferedReader(
              new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
      // The first line reads "cpu  user nice system idle iowait irq softirq ..."; the double space
      // after "cpu" makes index 1 empty, so user through softirq sit at indices 2 to 8 and idle at
      // 5. Parse errors other than IOException propagate to the caller.
      String load = bufferedReader.readLine();
      cpuInfos = load.split(" ");

      long idleCpu2 = Long.parseLong(cpuInfos[5]);
      long totalCpu =
          Long.parseLong(cpuInfos[2])
              + Long.parseLong(cpuInfos[3])
              + Long.parseLong(cpuInfos[4])
              + Long.parseLong(cpuInfos[6])
              + Long.parseLong(cpuInfos[5])
              + Long.parseLong(cpuInfos[7])
              + Long.parseLong(cpuInfos[8]);
      sCpuSleepTime[0] = totalCpu;
      sCpuSleepTime[1] = idleCpu2;
      return sCpuSleepTime;
    } catch (IOException e) {
      return null;
    } finally {
      FileUtil.closeQuietly(bufferedReader);
    }
  }

  private static long getAppCpuTime() {
    BufferedReader bufferedReader = null;
    String[] cpuInfos = null;
    try {
      bufferedReader =
          new BufferedReader(
              new InputStreamReader(new FileInputStream(sProcPidStatPath)), 1000);
      String load = bufferedReader.readLine();
      // Zero-based indices 13 to 16 are utime, stime, cutime and cstime of /proc/<pid>/stat, in
      // clock ticks like /proc/stat.
      cpuInfos = load.split(" ");

      return Long.parseLong(cpuInfos[13])
          + Long.parseLong(cpuInfos[14])
          + Long.parseLong(cpuInfos[15])
          + Long.parseLong(cpuInfos[16]);
    } catch (IOException e) {
      // A read failure yields 1 tick rather than 0.
      return 1;
    } finally {
      FileUtil.closeQuietly(bufferedReader);
    }
  }
}
