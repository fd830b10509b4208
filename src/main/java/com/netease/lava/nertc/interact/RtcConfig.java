/*
 * Plain holder for one session's room settings; RtcServerConfigParser writes its public fields
 * from the server reply, and any field the reply lacks keeps the default set here.
 */
package com.netease.lava.nertc.interact;

import java.util.List;

public class RtcConfig {

	public static class NetworkProxy {
		public static final String SOCKS5 = "socks5";
		public String scheme;
		public String host;
		public int port;
		public String userName;
		public String userPassword;
	}

    /**
     * Copied from the reply's source field, 0 when absent.
     */
    public int appKeyChannel = 0;

    public long userId;
    public long channel;
    public String token;
	public String roomServerToken = "";
    public List<String> proxy;
	public List<String> detect;
	/**
	 * Each inner list holds the addresses of one TURN entry; empty entries are never added, so the
	 * field stays null if none remain.
	 */
	public List<List<String>> turn;
	public List<String> turnIpv6;
	public List<String> stun;
	public List<String> relayAddrs;
	public String relayToken;

	public int encrypt_type = 0;
	public boolean p2p = true;
	public boolean dTunnel = true;
	public NetworkProxy networkProxy = null;
	public boolean gpl = false;
	public boolean grayReleased = false;
	public RtcLogTrace logTrace = null;
	/**
	 * Boxed so that null can mean the server gave no SRTP value at all.
	 */
	public Boolean srtp = null;
	public boolean switchChannelOn = false;

	//以下为时间戳
	public long t1, t2, t3;
	public String compat;
    public List<String> signalQuicList;
    public List<String> signalQuicIPV6List;

    /**
     * Prints only some fields; tokens and most address lists are left out.
     */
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
}
