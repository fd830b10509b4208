package com.netease.lava.nertc.interact.lbs;

import java.util.List;

public class RtcLbsConfig {
    public static int LBS_TYPE_HTTPS = 1;
    public static int LBS_TYPE_HTTP = 2;
    public static int LBS_TYPE_QUIC = 3;

    public static class RtcLbsAddress{
        public String domain;
        public List<String> ipv4List;
        public List<String> ipv6List;
        public int type;
        public int ipIndex;
    }

    public int lbsRacingLimit;
    public List<RtcLbsAddress> lbsChannelAddressList;
    public List<RtcLbsAddress> lbsLiveStreamAddressList;
}
