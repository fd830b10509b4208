/*
 * Caches a device tier in a static field: level() computes it on first use from the VM's processor
 * count and the MemTotal line of /proc/meminfo, while computeLevel holds the thresholds so they
 * can be tried with given numbers.
 */
package com.netease.lava.webrtc.device;

/**
 * Rates the device 1 (low), 2 (middle) or 3 (high) from its core count and memory, read once.
 * Low: fewer than 4 cores or under 2 GB. High: at least 8 cores and 4 GB.
 */
public class HardwareLevel {
  public static final int LEVEL_LOW = 1;
  public static final int LEVEL_MIDDLE = 2;
  public static final int LEVEL_HIGH = 3;
  private static final long GB = 1024L * 1024 * 1024;

  private static volatile int level;

  public static int level() {
    // computeLevel never returns 0, so 0 marks a level not yet computed; threads racing on first
    // use may each compute and store a result.
    if (level == 0) {
      level = computeLevel(Runtime.getRuntime().availableProcessors(), readTotalMemory());
    }
    return level;
  }

  static int computeLevel(int cores, long memoryBytes) {
    // Unknown memory does not count against the device.
    if (cores < 4 || (memoryBytes > 0 && memoryBytes < 2 * GB)) {
      return LEVEL_LOW;
    }
    if (cores >= 8 && memoryBytes >= 4 * GB) {
      return LEVEL_HIGH;
    }
    return LEVEL_MIDDLE;
  }

  // MemTotal of /proc/meminfo in bytes, or 0 when it cannot be read.
  private static long readTotalMemory() {
    final String line = AndroidDeviceInfo.readFirstLine("/proc/meminfo");
    if (line == null || !line.startsWith("MemTotal:")) {
      return 0;
    }
    try {
      // Stripping every non-digit leaves the kB count; example: "MemTotal: 3891234 kB" gives
      // 3891234 * 1024 = 3984623616 bytes, which is below 4 GB.
      return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
