/*
 * Parses a server's JSON reply into an RtcConfig, once, inside the constructor, so the getters
 * only read stored results. A code other than 200 keeps only the optional desc text as the error
 * and leaves config at its defaults. A 200 reply must carry cid, token and an ips object, or the
 * constructor throws. From ips come the TURN, stun, relay, proxy and detect addresses, the
 * log-trace data, the grey flag and a room token. The optional config object then adjusts the
 * network, sdk and feature switches.
 */
package com.netease.lava.nertc.interact;

import com.netease.lava.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtcServerConfigParser {

    private static final String KEY_CODE = "code";
    private static final String KEY_DESC = "desc";

    private static final String KEY_CID = "cid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_SERVER = "ips";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_SERVER_TURN = "turnaddrs";
    private static final String KEY_SERVER_STUN = "stun";
    private static final String KEY_SERVER_PROXY = "proxyaddrs";
    private static final String KEY_SERVER_DETECT = "detectTurnAddrs";
    private static final String KEY_SERVER_TOKEN = "token";
    private static final String KEY_SERVER_GREY = "grey";
    private static final String KEY_SERVER_LOGTRACE = "logtrace";

    private static final String KEY_SERVER_RELAY_ADDRS = "relayaddrs";
    private static final String KEY_SERVER_RELAY_TOKEN = "relaytoken";

    private static final String KEY_CONFIG_NET = "net";
    private static final String KEY_CONFIG_SDK = "sdk";
    private static final String KEY_CONFIG_QUALITY_LIMIT = "quality_level_limit";
    private static final String KEY_CONFIG_FEATURE = "feature";
    private static final String KEY_CONFIG_FEATURE_SRTP = "srtp";

    private static final String KEY_CONFIG_ELEMENT_P2P = "p2p";
    private static final String KEY_CONFIG_ELEMENT_DTUNNEL = "dtunnel";
    private static final String KEY_CONFIG_ELEMENT_SERVER_RECORD = "record";
    private static final String KEY_CONFIG_ELEMENT_GPL = "gpl";

    /**
     * Set from the reply's code field. Only 200 causes config to be filled.
     */
    private int code;
    private String error = "";
    /**
     * Always non-null. After a non-200 reply it still holds every RtcConfig default.
     */
    private RtcConfig config = new RtcConfig();
    private boolean serverRecord = false;

    /**
     * Null or empty input throws IllegalArgumentException. Malformed JSON or a missing required
     * key throws JSONException out of parse, so callers never get a partly built parser.
     */
    public RtcServerConfigParser(String json) throws Exception {
        if (StringUtils.isEmpty(json)) {
            throw new IllegalArgumentException("config json is empty!");
        }

        parse(json);
    }

    public boolean serverRecord() {
        return serverRecord;
    }

    public RtcConfig getConfig() {
        return config;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    private void parse(String json) throws Exception {
        JSONObject root = new JSONObject(json);
        // getInt throws when code is missing or not numeric, so every reply must carry it.
        code = root.getInt(KEY_CODE);

        if (code != 200) {
            if (!root.isNull(KEY_DESC)) {
                error = root.getString(KEY_DESC);
            }
        } else {
            // source is optional and falls back to 0.
            config.appKeyChannel = root.optInt(KEY_SOURCE, 0);
            // 房间信息解析
            config.channel = root.getLong(KEY_CID);
            // 用户 token 解析
            config.token = root.getString(KEY_TOKEN);

            // 解析地址
            parseServer(root.getJSONObject(KEY_SERVER));

            if(!root.isNull(KEY_CONFIG)) {
                parseConfig(root.getJSONObject(KEY_CONFIG));
            }
        }
    }

    private void parseServer(JSONObject serverConfig) throws Exception {
        // 解析turn服务器列表
        JSONArray jsonArray = serverConfig.getJSONArray(KEY_SERVER_TURN);
        List<List<String>> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            List<String> list = new ArrayList<>();
            JSONArray array = jsonArray.getJSONArray(i);
            for (int m = 0; m < array.length(); m++) {
                list.add(array.getString(m));
            }
            if (list.size() > 0) {
                result.add(list);
            }
        }
        if (result.size() > 0) {
            config.turn = result;
        }
        // 解析 stun 服务器
        JSONArray array = serverConfig.optJSONArray(KEY_SERVER_STUN);
        if (array != null) {
            List<String> data = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                data.add(array.getString(i));
            }
            config.stun = data;
        }

        // relaytoken is read only when relayaddrs is present, and it is null if absent. If
        // relayaddrs is present but not an array, the token is still stored and relayAddrs stays
        // null.
        if(!serverConfig.isNull(KEY_SERVER_RELAY_ADDRS)) {
            config.relayToken = serverConfig.optString(KEY_SERVER_RELAY_TOKEN, null);
            JSONArray relayArray = serverConfig.optJSONArray(KEY_SERVER_RELAY_ADDRS);
            if (relayArray != null) {
                List<String> data = new ArrayList<>();
                for (int i = 0; i < relayArray.length(); i++) {
                    data.add(relayArray.getString(i));
                }
                config.relayAddrs = data;
            }
        }

        // A bad proxyaddrs or detectTurnAddrs value is caught and printed instead of failing the
        // parse. Each list is assigned only after it is fully read, so a failure leaves that field
        // null, never partial.
        try {
            if(!serverConfig.isNull(KEY_SERVER_PROXY)) {
                List<String> data = new ArrayList<>();
                JSONArray proxy = serverConfig.getJSONArray(KEY_SERVER_PROXY);
                for (int i = 0; i < proxy.length(); i++) {
                    data.add(proxy.getString(i));
                }
                if(data.size() > 0){
                    config.proxy = data;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if(!serverConfig.isNull(KEY_SERVER_DETECT)) {
                List<String> data = new ArrayList<>();
                JSONArray detect = serverConfig.getJSONArray(KEY_SERVER_DETECT);
                for (int i = 0; i < detect.length(); i++) {
                    data.add(detect.getString(i));
                }
                if(data.size() > 0){
                    config.detect = data;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // When RtcLogTrace.fromJson cannot build the object it returns null, so config.logTrace
        // can be null even when logtrace is present.
        JSONObject logtrace = serverConfig.optJSONObject(KEY_SERVER_LOGTRACE);
        if (logtrace != null) {
            config.logTrace = RtcLogTrace.fromJson(logtrace);
        }

        // Unlike the lists above, a grey or token value of the wrong type throws out of the
        // constructor.
        if(!serverConfig.isNull(KEY_SERVER_GREY)) {
            config.grayReleased = serverConfig.getBoolean(KEY_SERVER_GREY);
        }
        if(!serverConfig.isNull(KEY_SERVER_TOKEN)) {
            config.roomServerToken = serverConfig.getString(KEY_SERVER_TOKEN);
        }


    }

    /**
     * A switch changes only when its key is present and not JSON null. optBoolean falls back to
     * the current value, so a non-boolean keeps the default. A JSONException, for example net not
     * being an object, is printed and skips every later section, which then keeps its defaults.
     */
    private void parseConfig(JSONObject serverConfig) {
        try {
            if(serverConfig != null) {
                if (!serverConfig.isNull(KEY_CONFIG_NET)) {
                    JSONObject net = serverConfig.getJSONObject(KEY_CONFIG_NET);
                    if (!net.isNull(KEY_CONFIG_ELEMENT_P2P)) {
                        config.p2p = net.optBoolean(KEY_CONFIG_ELEMENT_P2P, config.p2p);
                    }
                    if (!net.isNull(KEY_CONFIG_ELEMENT_DTUNNEL)) {
                        config.dTunnel = net.optBoolean(KEY_CONFIG_ELEMENT_DTUNNEL, config.dTunnel);
                    }
                    if (!net.isNull(KEY_CONFIG_ELEMENT_SERVER_RECORD)) {
                        serverRecord = net.optBoolean(KEY_CONFIG_ELEMENT_SERVER_RECORD, serverRecord);
                    }
                }

                if (!serverConfig.isNull(KEY_CONFIG_SDK)) {
                    JSONObject sdk = serverConfig.getJSONObject(KEY_CONFIG_SDK);
                    if (!sdk.isNull(KEY_CONFIG_ELEMENT_GPL)) {
                        config.gpl = sdk.optBoolean(KEY_CONFIG_ELEMENT_GPL, config.gpl);
                    }
                }

                if (!serverConfig.isNull(KEY_CONFIG_FEATURE)) {
                    JSONObject feature = serverConfig.getJSONObject(KEY_CONFIG_FEATURE);
                    if (!feature.isNull(KEY_CONFIG_FEATURE_SRTP)) {
                        // getBoolean throws on a non-boolean value. The catch below then leaves
                        // srtp null instead of false.
                        config.srtp = feature.getBoolean(KEY_CONFIG_FEATURE_SRTP);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
