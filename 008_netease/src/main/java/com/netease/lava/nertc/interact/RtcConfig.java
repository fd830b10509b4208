/*
 * Plain mutable holder for the channel setup: the user and channel ids, server address lists
 * (proxy, TURN, STUN, signalling, WebSocket, detect and relay), tokens, feature flags, and an
 * optional network proxy. It has no behaviour besides toString, which prints only the ids, the
 * proxy, TURN and detect lists and the flags, and leaves out tokens, relay data and other lists.
 */
package com.netease.lava.nertc.interact;

import java.util.List;

/**
 * rtc 配置
 */
public class RtcConfig {
    public long userId;
    public List<String> proxy;
    public List<List<String>> turn;
    public List<String> stun;
    public List<String> signalQuickList;
    public List<String> signalQuickIPV6List;
    public List<String> turnIpv6;
    public List<String> wsList;
    public List<String> detect;
    public long channel;
    public long t1, t2, t3;
    public String channelName;
    public String token;
    public String relayToken;
    public List<String> relayAddrs;
    public boolean p2p = true;
    public boolean dTunnel = true;
    public NetworkProxy networkProxy = null;
    public boolean gpl = false;
    public String roomServerToken = "";
    public int appKeyChannel = 0;
    public boolean grayReleased = false;
    public RtcLogTrace logTrace = null;
    /**
     * Boxed so that null can mean not set, separate from an explicit true or false.
     */
    public Boolean srtp = null;
    public String compat;
    public int encrypt_type = 0;
    public boolean switchChannelOn = false;

    @Override
    public String toString() {
        return "RtcConfig{" +
                "userId=" + userId +
                ", proxy=" + proxy +
                ", turn=" + turn +
                ", detect=" + detect +
                ", channel=" + channel +
                ", p2p=" + p2p +
                ", dTunnel=" + dTunnel +
                ", gpl=" + gpl +
                ", grayReleased=" + grayReleased +
                ", srtp=" + srtp +
                '}';
    }

    /**
     * Proxy endpoint and credentials; SOCKS5 gives the scheme string used for a SOCKS5 proxy.
     */
    public static class NetworkProxy {
        public static final String SOCKS5 = "socks5";
        public String scheme;
        public String host;
        public String userName;
        public String userPassword;
        public int port;
    }
}
