/*
 * Holds CPU and memory figures that StatisticBean.setSystemStats overwrites on one reused
 * instance.
 */
package com.netease.lava.nertc.reporter.statistic;

public class StatisticSystemInfo {

    public int cpuTotalUsage;
    public int cpuAppUsage;

    public long memoryTotal;
    public long memoryTotalUsage;
    public int memoryLoad;

    public long appMaxPhys;
    public long appMemoryUsage;
    public int appMemoryLoad;

}
