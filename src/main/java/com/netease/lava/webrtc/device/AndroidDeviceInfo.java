/*
 * Reads device facts from the activity service, per-core cpufreq files and /proc/cpuinfo, falling
 * back to 0, -1 or Build.HARDWARE when a source fails. The methods are static and share no state;
 * readFirstLine serves the frequency reads and is reused by HardwareLevel for /proc/meminfo.
 */
package com.netease.lava.webrtc.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** Memory and CPU facts of the device. */
public class AndroidDeviceInfo {
  /** Total memory in bytes, or 0 when unknown. */
  public static long getTotalMemory(Context context) {
    final ActivityManager am =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // A null service means memory cannot be asked for, so 0 is returned instead of throwing.
    if (am == null) {
      return 0;
    }
    final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    am.getMemoryInfo(info);
    return info.totalMem;
  }

  /** Highest maximum frequency over all cores in kHz, or -1 when none can be read. */
  public static int getCPUMaxFreqKHz() {
    int maxFreq = -1;
    for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
      final String line =
          readFirstLine("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
      if (line == null) {
        continue;
      }
      try {
        // Example: cores reporting 1800000 and 2400000 give 2400000; a core whose text does not
        // parse is passed over.
        maxFreq = Math.max(maxFreq, Integer.parseInt(line.trim()));
      } catch (NumberFormatException e) {
        // Skip unreadable cores.
      }
    }
    return maxFreq;
  }

  /** The "Hardware" entry of /proc/cpuinfo, else Build.HARDWARE. */
  public static String getDeviceCpuName() {
    try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
      String line;
      while ((line = reader.readLine()) != null) {
        if (line.startsWith("Hardware")) {
          final int colon = line.indexOf(':');
          if (colon >= 0) {
            // The result is the text after the first colon, trimmed; a Hardware line with no colon
            // is passed over and scanning goes on.
            return line.substring(colon + 1).trim();
          }
        }
      }
    } catch (IOException e) {
      // Fall back below.
    }
    return Build.HARDWARE;
  }

  static String readFirstLine(String path) {
    // Missing or unreadable files give null without an exception; an empty file also gives null
    // because readLine returns null at end of file.
    if (!new File(path).canRead()) {
      return null;
    }
    try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
      return reader.readLine();
    } catch (IOException e) {
      return null;
    }
  }
}
