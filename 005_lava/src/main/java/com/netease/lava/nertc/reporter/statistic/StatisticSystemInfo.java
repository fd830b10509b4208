/*
 * Holds one system resource sample, and buildSysJson puts each sample's values at the same index
 * in its arrays.
 */
package com.netease.lava.nertc.reporter.statistic;

public class StatisticSystemInfo {

    public long memoryTotal;
    public long memoryFree;
    public long memoryAppUsage;

    public int cpuTotalUsage;
    public int cpuAppUsage;
}
