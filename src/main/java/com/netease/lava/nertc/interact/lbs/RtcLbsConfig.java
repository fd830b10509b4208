/*
 * Holds the LBS address lists that RtcLbsParser builds from a server reply: one list of channel
 * addresses, one of live-stream addresses, and a racing limit. RtcLbsDomain is a separate record
 * that can be copied, with an IPv4 cursor that moves as addresses are picked.
 */
package com.netease.lava.nertc.interact.lbs;

import com.netease.lava.base.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class RtcLbsConfig {
    /**
     * Values 1 to 3 tag the transport an address uses and are matched against the type fields
     * below.
     */
    public static int LBS_TYPE_HTTPS = 1;
    public static int LBS_TYPE_HTTP = 2;
    public static int LBS_TYPE_QUIC = 3;

    public static class RtcLbsAddress{
        public String domain;
        public List<String> ipv4List;
        public List<String> ipv6List;
        public int type;
        /**
         * RtcLbsParser never sets ipIndex, so parsed addresses start at 0.
         */
        public int ipIndex;
    }

    public int lbsRacingLimit;
    public List<RtcLbsAddress> lbsChannelAddressList;
    public List<RtcLbsAddress> lbsLiveStreamAddressList;

    public static class RtcLbsDomain {
        public String domain;
        public int type;
        public List<String> ipv4List;
        public List<String> ipv6List;
        /**
         * Next IPv4 index to try. MixedServerPostRequest moves it on each pick, and it can run
         * past the end of the list.
         */
        public int  currentUsedIpv4Index;

        // Start again from the first ipv4 address
        public void reset() {
            currentUsedIpv4Index = 0;
        }

        /**
         * The copy gets its own lists, so adding to or clearing them leaves this object's lists
         * untouched. The cursor is copied too, so the copy resumes at the same IPv4 address.
         */
        public RtcLbsDomain deepObjCopy() {
            RtcLbsDomain domain = new RtcLbsDomain();
            domain.domain = this.domain;
            domain.type = this.type;
            // Empty lists are copied as null, which callers treat the same as empty.
            if (CommonUtils.isCollectionNotEmpty(this.ipv4List)) {
                domain.ipv4List = new ArrayList<>();
                domain.ipv4List.addAll(this.ipv4List);
            }
            if (CommonUtils.isCollectionNotEmpty(this.ipv6List)) {
                domain.ipv6List = new ArrayList<>();
                domain.ipv6List.addAll(this.ipv6List);
            }
            domain.currentUsedIpv4Index = this.currentUsedIpv4Index;
            return domain;
        }
    }
}
