/*
 * Mutable settings record that RtcServerConfigParser fills from a server reply: the channel id and
 * token, address lists, network switches and log-trace data. Any field the reply leaves out keeps
 * the default declared here. So p2p and dTunnel start on, gpl and grayReleased start off, and srtp
 * stays null.
 */
package com.netease.lava.nertc.interact;

import java.util.List;

public class RtcConfig {

    public static class NetworkProxy {
        public static final String SOCKS5 = "socks5"; // 代理方式

        public String scheme;       // 代理协议
        public String host;         // 代理服务器地址
        public int port;            // 代理服务器端口
        public String userName;     // 用户名
        public String userPassword; // 密码
    }

    public int          appKeyChannel = 0; // 服务器下发的source

    public long         userId;     // uid
    public int          encrypt_type = 0;
    public String      token;      // 鉴权信息

    public List<String>                 proxy;      // 代理地址
    /**
     * Each inner list is one group of TURN addresses. The parser adds only non-empty groups and
     * leaves this null when none remain.
     */
    public List<List<String>>           turn;       // TURN地址
    public List<String>                 stun;       // stun地址
    public List<String>                 detect;     // 探测地址
    public long         channel;    // 服务器分配的频道标识 Channel

    public boolean      p2p = true;
    public boolean      dTunnel = true;
    /**
     * Null means no proxy is set. SOCKS5 is the only scheme constant defined.
     */
    public NetworkProxy networkProxy = null; // 网络代理
    public boolean      gpl = false;
    // 房间服务Token
    public String       roomServerToken = "";
    //是否是灰度
    public boolean      grayReleased = false;
    // whether to use srtp, null means not set by the server
    public Boolean      srtp = null;
    public RtcLogTrace logTrace = null;
    public List<String> relayAddrs;
    public String relayToken;

    /**
     * The output leaves out the tokens, the relay data, stun, the proxy settings and the log
     * trace.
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
