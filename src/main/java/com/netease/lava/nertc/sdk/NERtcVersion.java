/*
 * Public fields describing the build; ChannelRequest sends versionName and versionCode joined by a
 * dot.
 */
package com.netease.lava.nertc.sdk;

/**
 * SDK 版本信息。
 */
public class NERtcVersion {
    public int versionCode;
    public String versionName;
    public String buildRevision;
    public String buildDate;
    public String buildType;
    public String buildHost;
    public String buildBranch;
    public String engineRevision;
    public String serverEnv;
}
