/*
 * Mutable request parameter object with local IP, account, IP, OS and net type codes and backup
 * LBS info, set by setters and read by getters annotated with an empty-argument @CalledByNative().
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class LinkEngineRequestParam {

    private String localIp;
    /**
     * Spelled sipAccout, and the getter and setter use the same spelling, so renaming one alone
     * breaks the match.
     */
    private String sipAccout;
    private int ipType;
    private int osType;
    private int netType;
    /**
     * Plain String; no format is parsed or checked.
     */
    private String backupLbsInfo;

    @Keep
    @CalledByNative()
    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    @Keep
    @CalledByNative()
    public String getSipAccout() {
        return sipAccout;
    }

    public void setSipAccout(String sipAccout) {
        this.sipAccout = sipAccout;
    }

    @Keep
    @CalledByNative()
    public int getIpType() {
        return ipType;
    }

    public void setIpType(int ipType) {
        this.ipType = ipType;
    }

    @Keep
    @CalledByNative()
    public int getOsType() {
        return osType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    @Keep
    @CalledByNative()
    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    @Keep
    @CalledByNative()
    public String getBackupLbsInfo() {
        return backupLbsInfo;
    }

    public void setBackupLbsInfo(String backupLbsInfo) {
        this.backupLbsInfo = backupLbsInfo;
    }
}
