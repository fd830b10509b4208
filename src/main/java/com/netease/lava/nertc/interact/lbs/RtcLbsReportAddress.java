/*
 * Plain record of one address attempt; all fields are public and can be changed after
 * construction.
 */
package com.netease.lava.nertc.interact.lbs;

/**
 * One LBS address tried in a request, for the race report: code 0 is success and 1 failure;
 * isCanceled marks an attempt whose answer was not used.
 */
public class RtcLbsReportAddress {
    public String domain;
    public int type;
    public String ip;
    public int code;
    public boolean isCanceled;

    /**
     * This form records the attempt as not canceled.
     */
    public RtcLbsReportAddress(String domain, int type, String ip, int code) {
        this(domain, type, ip, code, false);
    }

    public RtcLbsReportAddress(String domain, int type, String ip, int code, boolean isCanceled) {
        this.domain = domain;
        this.type = type;
        this.ip = ip;
        this.code = code;
        this.isCanceled = isCanceled;
    }
}
