/*
 * Parses the cloud proxy server's JSON reply in the constructor and exposes the result through
 * public fields. Empty input throws IllegalArgumentException before any parsing. Invalid JSON or a
 * missing required key escapes the constructor as a JSONException. Only a "code" of 200 fills uid,
 * cname, the media relay token and its time, and the websocket, QUIC and media proxy lists; any
 * other code sets code alone.
 */
package com.netease.lava.nertc.interact.proxy;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudProxyParser {

    private final String TAG = "CloudProxyParser";

    private final String KEY_CODE = "code";
    private final String KEY_UID = "uid";
    private final String KEY_CNAME = "cname";
    private final String KEY_WS_ARRAY = "wsProxyArray";
    private final String KEY_QUIC_ARRAY = "quicProxyArray";
    private final String KEY_MEDIA_ARRAY = "mediaProxyArray";
    private final String KEY_MEDIA_TOKEN = "mediaProxyToken";
    private final String KEY_MEDIA_TOKEN_TIME = "curTime";

    public int code;
    public long uid;
    public String cname;
    public List<String> wsList;
    public List<String> quickList;
    public List<String> relayList;

    public String relayToken;

    public long relayTokenTimeStamp;

    public CloudProxyParser(String json) throws Exception {
        if (StringUtils.isEmpty(json))
            throw new IllegalArgumentException("config json is empty!");
        parse(json);
    }

    /**
     * getInt, getString and getJSONArray throw when their key is missing. uid, cname and curTime
     * are optional and default to 0, "" and 0. The lists are filled in the order ws, quic, media,
     * so a missing quicProxyArray leaves wsList filled but quickList and relayList null.
     */
    private void parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        code = object.getInt(KEY_CODE);
        // For {"code":403} the method returns here, and every list and relayToken stays null.
        if (code != 200) {
            Trace.i(TAG, "parse cloudProxy response error code: " + code);
            return;
        }
        uid = object.optLong(KEY_UID, 0);
        cname = object.optString(KEY_CNAME);

        relayToken = object.getString(KEY_MEDIA_TOKEN);
        relayTokenTimeStamp = object.optLong(KEY_MEDIA_TOKEN_TIME);

        JSONArray wsJsonArray = object.getJSONArray(KEY_WS_ARRAY);
        wsList = new ArrayList<>();
        for (int i = 0; i < wsJsonArray.length(); i++) {
            wsList.add(wsJsonArray.getString(i));
        }

        JSONArray quickJsonArray = object.getJSONArray(KEY_QUIC_ARRAY);
        quickList = new ArrayList<>();
        for (int i = 0; i < quickJsonArray.length(); i++) {
            quickList.add(quickJsonArray.getString(i));
        }

        JSONArray relayJsonArray = object.getJSONArray(KEY_MEDIA_ARRAY);
        relayList = new ArrayList<>();
        for (int i = 0; i < relayJsonArray.length(); i++) {
            relayList.add(relayJsonArray.getString(i));
        }
    }
}
