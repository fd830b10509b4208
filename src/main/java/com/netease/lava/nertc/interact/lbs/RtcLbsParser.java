/*
 * Turns an LBS JSON reply into an RtcLbsConfig. parse first checks that the reply has the "nrtc"
 * array, the "call" array, or both. It then stores the racing limit from the "switch" object in
 * shared preferences. Each array element goes through jsonToAddress into the channel list or the
 * live-stream list. Any exception is logged and stops parsing at that point.
 */
package com.netease.lava.nertc.interact.lbs;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.SharedPreferencesUtil;
import com.netease.lava.nertc.impl.GlobalRef;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RtcLbsParser {
    private static final String TAG = "RtcLbsParser";

    private static final String KEY_NRTC = "nrtc";
    /**
     * The live-stream list is read from the "call" key.
     */
    private static final String KEY_LIVE_STREAM = "call";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_TYPE = "type";
    private static final String KEY_IP_V4 = "ipv4";
    private static final String KEY_IP_V6 = "ipv6";
    private static final String KEY_SWITCH = "switch";
    private static final String KEY_RACING_LIMIT = "racingLimit";

    public static RtcLbsConfig parse(String json){
        RtcLbsConfig rtcLbsConfig = null;

        try{
            JSONObject jsonObject = new JSONObject(json);
            // Either array alone is enough. A reply with neither array yields null rather than an
            // empty config.
            if(!jsonObject.has(KEY_NRTC) && !jsonObject.has(KEY_LIVE_STREAM)){
                Trace.w(TAG, "parse error, no nrtc or call flag found !");
                return null;
            }

            rtcLbsConfig = new RtcLbsConfig();

            JSONObject switchTab = jsonObject.optJSONObject(KEY_SWITCH);
            if(switchTab != null){
                rtcLbsConfig.lbsRacingLimit = switchTab.optInt(KEY_RACING_LIMIT);
                // The limit is saved under a fixed preferences key so it outlives this config
                // object. When "switch" is absent nothing is saved and lbsRacingLimit stays 0,
                // which is also what optInt gives for a missing "racingLimit".
                SharedPreferencesUtil.getInstance().saveInt(GlobalRef.applicationContext, "KEY_CHANNEL_RACING_LIMIT", rtcLbsConfig.lbsRacingLimit);
            }

            JSONArray rtcJsonArray = jsonObject.optJSONArray(KEY_NRTC);
            if(rtcJsonArray != null){
                int len = rtcJsonArray.length();
                // The list stays null when the key is missing or not an array, so callers must
                // check for null, not only for emptiness.
                rtcLbsConfig.lbsChannelAddressList = new ArrayList<>(len);
                for(int i = 0; i < len; ++i){
                    // getJSONObject throws if an element is not an object. The catch below then
                    // returns the config holding only the entries added so far.
                    JSONObject rtcJson = rtcJsonArray.getJSONObject(i);
                    rtcLbsConfig.lbsChannelAddressList.add(jsonToAddress(rtcJson));
                }
            }

            JSONArray liveStreamJsonArray = jsonObject.optJSONArray(KEY_LIVE_STREAM);
            if(liveStreamJsonArray != null){
                int len = liveStreamJsonArray.length();
                rtcLbsConfig.lbsLiveStreamAddressList = new ArrayList<>(len);
                for(int i = 0; i < len; ++i){
                    JSONObject liveJson = liveStreamJsonArray.getJSONObject(i);
                    rtcLbsConfig.lbsLiveStreamAddressList.add(jsonToAddress(liveJson));
                }
            }
        } catch (Exception e){
            // If the JSONObject constructor fails, the config does not exist yet and the result is
            // null. Any later failure returns a partly filled config.
            Trace.e(TAG, "parse error: " + e.getMessage());
        }

        return rtcLbsConfig;
    }

    private static RtcLbsConfig.RtcLbsAddress jsonToAddress(JSONObject rtcJson){
        RtcLbsConfig.RtcLbsAddress address = new RtcLbsConfig.RtcLbsAddress();
        // Missing domain or type fields get the optString and optInt defaults instead of causing a
        // failure.
        address.domain = rtcJson.optString(KEY_DOMAIN);
        address.type = rtcJson.optInt(KEY_TYPE);

        JSONArray ipv4JsonArray = rtcJson.optJSONArray(KEY_IP_V4);
        if(ipv4JsonArray != null){
            int len = ipv4JsonArray.length();
            address.ipv4List = new ArrayList<>(len);
            for(int j = 0; j < len; ++j){
                // optString turns a non-string element into its text, so a numeric 1 becomes "1".
                address.ipv4List.add(ipv4JsonArray.optString(j));
            }
        }

        JSONArray ipv6JsonArray = rtcJson.optJSONArray(KEY_IP_V6);
        if(ipv6JsonArray != null){
            int len = ipv6JsonArray.length();
            address.ipv6List = new ArrayList<>(len);
            for(int j = 0; j < len; ++j){
                address.ipv6List.add(ipv6JsonArray.optString(j));
            }
        }

        return address;
    }

}
