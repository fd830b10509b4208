/*
 * Builds and sends the cloud proxy request for a channel. An instance holds the caller's uid,
 * channel, token and app key; the server URL, the IPv6 flag and the session id are set afterwards
 * and must be in place before doPost. doPost turns these into a JSON body through buildPostJson
 * and posts it with HttpStack, adding the Session-Id header. Without a token, the checksum is an
 * MD5 signature over app key, uid and the time in seconds, with secureType "2"; with a token, the
 * token itself is sent with secureType "1". buildPostParams, setupParam and getQueryString build
 * the same fields as a URL query string.
 */
package com.netease.lava.nertc.interact.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.netease.lava.api.Trace;
import com.netease.lava.base.http.HttpStack;
import com.netease.lava.base.http.HttpStackResponse;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.impl.Config;
import com.netease.lava.nertc.sdk.NERtc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudProxyRequest {

    private final String TAG = "CloudProxyRequest";
    private final long uid;
    private final String channelName;
    private final String token;
    private final String appKey;

    /**
     * Taken from Config when the object is created and replaced only through setCustomServer.
     */
    private String mServer = Config.getCloudProxyServer();
    private boolean useIPV6 = false;
    private String sessionId;


    public CloudProxyRequest(String token, String channelName, long uid, String appKey) {
        this.uid = uid;
        this.channelName = channelName;
        this.token = token;
        this.appKey = appKey;
    }

    public void setCustomServer(String url) {
        // Only a non-empty URL starting with "http" is accepted, which also covers "https".
        // Anything else is ignored silently and the current server is kept.
        if(TextUtils.isEmpty(url) || !(url.startsWith("http") || url.startsWith("https")))
            return;
        this.mServer = url;
    }

    public void setUseIPV6(boolean useIPV6) {
        this.useIPV6 = useIPV6;
    }

    /**
     * The header carries whatever session id was set before this call. The response is returned to
     * the caller as it is.
     */
    public HttpStackResponse doPost(Context context, int timeoutMillis) {
        HashMap<String, String> reqHeader = new HashMap<>();
        reqHeader.put("Content-Type", "application/json;charset=utf-8");
        reqHeader.put("Session-Id", sessionId);
        byte[] postData = buildPostJson(context).getBytes();
        return HttpStack.doPost(mServer, reqHeader, postData, timeoutMillis);
    }

    private String buildPostParams(Context context) {
        Map<String, String> needEncodingMap = setupParam(context);
        return getQueryString(appKey, uid, token, needEncodingMap);
    }

    private String buildPostJson(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", NERtc.version().versionName + "." + NERtc.version().versionCode);
            String sign;
            // This is in seconds, not milliseconds. The same value is sent as "curtime", so it
            // matches the one that went into the signature.
            long curTime = System.currentTimeMillis() / 1000;
            if (StringUtils.isEmpty(token)) {
                sign = sign(appKey, uid, curTime);
            } else {
                sign = token;
            }
            // Example without a token: appKey "abc", uid 42, curTime 1000 gives checksum
            // md5("abc.42.1000") and secureType "2".
            jsonObject.put("secureType", StringUtils.isEmpty(token) ? "2" : "1");
            jsonObject.put("checksum", sign);
            jsonObject.put("appkey", appKey);
            jsonObject.put("curtime", curTime + "");
            jsonObject.put("needIPV6", useIPV6 ? "1" : "0");
            jsonObject.put("proxy", "1");
            jsonObject.put("uid", uid);
            jsonObject.put("osType", "2");
            jsonObject.put("channelName", channelName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body is captured here, before the checksum is removed, so the removal only
        // affects the text that is logged.
        String json = jsonObject.toString();
        // keep the checksum out of the log
        jsonObject.remove("checksum");
        String path = jsonObject.toString();
        // Percent signs are removed from the logged copy only. The body that is sent is unchanged.
        if (path.contains("%")) {
            path = path.replace("%", "");
        }
        Trace.i(TAG, "cloud proxy request: " + mServer + path);
        return json;
    }

    /**
     * Returns only the parameters that are not part of the signature. The app key is logged in
     * full in debug builds and masked otherwise, showing its first and last three characters:
     * "abcdefgh" is logged as "abc***fgh".
     */
    private Map<String, String> setupParam(Context context) {
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("version", NERtc.version().versionName + "." + NERtc.version().versionCode);
        mapParam.put("proxy", "1");
        mapParam.put("osType", "2");
        mapParam.put("uid", uid + "");
        mapParam.put("channelName", channelName);
        mapParam.put("needIPV6", useIPV6 ? "1" : "0");
        mapParam.put("secureType", StringUtils.isEmpty(token) ? "2" : "1");
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        if (SystemUtils.isAppDebug(context)) {
            sb.append("appkey:").append(appKey).append(" ");
        } else {
            sb.append("appkey:").append(appKey.substring(0, 3)).append("***")
                    .append(appKey.substring(appKey.length() - 3)).append(" ");
        }
        sb.append("}");
        String debugToken = sb.toString();
        String path = debugToken;
        if (path.contains("%")) {
            path = path.replace("%", "");
        }
        Trace.i(TAG, "url: " + mServer + path);
        return mapParam;
    }

    /**
     * Appkey, checksum and curtime are appended first without encoding. Each map entry is then
     * appended with its value URL-encoded as UTF-8, in HashMap iteration order. Example:
     * "appkey=k&checksum=t&curtime=1000&proxy=1&...". The log shows only the first and last two
     * characters of the checksum.
     */
    private String getQueryString(String appKey, long uid, String token, Map<String, String> mapParam) {
        long curTime = System.currentTimeMillis() / 1000;

        if (StringUtils.isEmpty(token)) {
            token = sign(appKey, uid, curTime);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("appkey=").append(appKey).append("&").append("checksum=").append(token).append("&").append("curtime=").append(curTime);
        Set<Map.Entry<String, String>> entrySet = mapParam.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            try {
                sb.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        Trace.i(TAG, "curtime->" + curTime + ", sum->" + token.substring(0, 2) + "***" + token.substring(token.length() - 2, token.length()));
        return sb.toString();
    }

    /**
     * The app key, uid and time are joined with dots before hashing, for example "abc.42.1000".
     */
    private String sign(String appKey, long uid, long curTime) {
        return MD5.md5(appKey + "." + uid + "." + curTime);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
