// Stand-in for the maker's report SDK (ReportEventData: an event kept by the host for later
// reporting), which cannot be had.
package com.netease.yunxin.report.extra;

public class ReportEventData {
}
