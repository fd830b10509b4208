/*
 * Server addresses for a private deployment; each field left null keeps the default server.
 * useIPv6 is false unless set.
 */
package com.netease.lava.nertc.sdk;

/**
 * 私有化服务器地址配置。未设置的地址为 null，使用默认服务器。
 */
public class NERtcServerAddresses {
    public String lbsServer;
    public String channelServer;
    public String compatServer;
    public String roomServer;
    public String statisticsServer;
    public String statisticsDispatchServer;
    public String statisticsBackupServer;
    public String nosLbsServer;
    public String nosUploadSever;
    public String nosTokenServer;
    public String cloudProxyServer;
    public String webSocketProxyServer;
    public String quicProxyServer;
    public String mediaProxyServer;
    /** 是否使用 IPv6 */
    public boolean useIPv6;
}
