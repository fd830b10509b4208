/*
 * Holds one snapshot of system resource figures: CPU usage values, total and working-set memory,
 * memory load, and the same memory figures for the app. obtain() hands out an instance taken from
 * a static queue of soft references when one is still alive, or a new one, after reset() zeroes
 * all eight fields. The @CalledByNative setters fill it and the getters read it back.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;

@Keep
public class RTCEngineSystemStats {
    /**
     * Instances held only softly; the garbage collector may clear any entry, which obtain()
     * handles by constructing a replacement.
     */
    private static Queue<SoftReference<RTCEngineSystemStats>> mPool = new ArrayDeque<>(2);
    private static final Object mPoolSync = new Object();

    private int totalCpuUsage;
    private int idleCpuUsage;
    private long totalPhys;
    private long workingSetSize;
    private int memoryLoad;
    private long appMaxPhys;
    private long appWorkingSetSize;
    private int appMemoryLoad;

    @Keep
    @CalledByNative
    public static RTCEngineSystemStats obtain() {
        synchronized (mPoolSync) {
            RTCEngineSystemStats statistics = null;
            if (mPool.size() > 0) {
                // poll() removes the head entry; get() returns null if the referent was collected,
                // and the next check then builds a new object.
                statistics = mPool.poll().get();
            }
            if (statistics == null) {
                statistics = new RTCEngineSystemStats();
            }
            // Runs on every path, so a reused instance never reports figures from an earlier
            // snapshot.
            statistics.reset();
            return statistics;
        }
    }

    private RTCEngineSystemStats(){}

    /**
     * Zeroes the fields in a different order from their declaration, but covers all eight of them.
     */
    private void reset() {
        this.totalCpuUsage = 0;
        this.totalPhys = 0;
        this.workingSetSize = 0;
        this.memoryLoad = 0;
        this.idleCpuUsage = 0;
        this.appMaxPhys = 0;
        this.appWorkingSetSize = 0;
        this.appMemoryLoad = 0;

    }

    @Override
    public String toString() {
        // Prints only the five system-wide values; appMaxPhys, appWorkingSetSize and appMemoryLoad
        // are read through their getters only.
        return String.format(
                Locale.CHINA,
                "totalCpuUsage: %d\nidleCpuUsage: %d\ntotalPhys: %d\nworkingSetSize: %d\nmemoryLoad: %d",
                totalCpuUsage,
                idleCpuUsage,
                totalPhys,
                workingSetSize,
                memoryLoad
        );
    }

    @Keep
    @CalledByNative
    public void setTotalCpuUsage(int totalCpuUsage) {
        this.totalCpuUsage = totalCpuUsage;
    }

    @Keep
    @CalledByNative
    public void setIdleCpuUsage(int idleCpuUsage) {
        this.idleCpuUsage = idleCpuUsage;
    }

    @Keep
    @CalledByNative
    public void setTotalPhys(long totalPhys) {
        this.totalPhys = totalPhys;
    }

    @Keep
    @CalledByNative
    public void setWorkingSetSize(long workingSetSize) {
        this.workingSetSize = workingSetSize;
    }

    @Keep
    @CalledByNative
    public void setMemoryLoad(int memoryLoad) {
        this.memoryLoad = memoryLoad;
    }

    public int getTotalCpuUsage() {
        return totalCpuUsage;
    }

    public int getIdleCpuUsage() {
        return idleCpuUsage;
    }

    public long getTotalPhys() {
        return totalPhys;
    }

    public long getWorkingSetSize() {
        return workingSetSize;
    }

    public int getMemoryLoad() {
        return memoryLoad;
    }

    /**
     * The app-level setters and getters follow the same pattern as the system-wide ones above and
     * are reset to zero by obtain() as well.
     */
    @Keep
    @CalledByNative
    public void setAppMaxPhys(long appMaxPhys) {
        this.appMaxPhys = appMaxPhys;
    }

    @Keep
    @CalledByNative
    public void setAppWorkingSetSize(long appWorkingSetSize) {
        this.appWorkingSetSize = appWorkingSetSize;
    }

    @Keep
    @CalledByNative
    public void setAppMemoryLoad(int appMemoryLoad) {
        this.appMemoryLoad = appMemoryLoad;
    }

    public long getAppMaxPhys() {
        return appMaxPhys;
    }

    public long getAppWorkingSetSize() {
        return appWorkingSetSize;
    }

    public int getAppMemoryLoad() {
        return appMemoryLoad;
    }
}
