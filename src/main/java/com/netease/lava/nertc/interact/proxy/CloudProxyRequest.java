/*
 * Builds and sends the cloud-proxy request for one user and channel. The constructor takes the
 * server from Config, which setCustomServer can replace. doPost builds a JSON body with
 * buildPostJson and posts it through HttpStack. The checksum is the token when one is given.
 * Otherwise it is an MD5 signature of the app key, uid and current time in seconds, and secureType
 * tells the server which of the two it received. buildPostParams, setupParam and getQueryString
 * compute the same fields in URL query form.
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

import org.json.JSONException;
import org.json.JSONObject;

public class CloudProxyRequest {
    private final String TAG = "CloudProxyRequest";
    private String mServer;
    private final String token;
    private final String appKey;
    private final long uid;
    private final String channelName;
    private boolean useIPV6 = false;

    public CloudProxyRequest(String token, String channelName, long uid, String appKey) {
        mServer = Config.getCloudProxyServer();
        this.uid = uid;
        this.channelName = channelName;
        this.token = token;
        this.appKey = appKey;
    }

    /**
     * Only URLs starting with "http" are accepted. An empty or different value silently keeps the
     * current server.
     */
    public void setCustomServer(String url){
        if(!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))){
            this.mServer = url;
        }
    }

    public void setUseIPV6(boolean ipv6){
        useIPV6 = ipv6;
    }

    /**
     * Call the setters before this method, because the body is built here from the current fields.
     * Each call stamps a fresh curtime, and so a fresh signature when there is no token.
     */
    public HttpStackResponse doPost(Context context, int connectionTimeout){
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Content-Type", "application/json;charset=utf-8");
        return HttpStack.doPost(mServer, requestHeaders, buildPostJson(context).getBytes(), connectionTimeout);
    }

    private String buildPostParams(Context context) {
        return getQueryString(appKey, uid, token, setupParam(context));
    }

    private String buildPostJson(Context context){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("version", NERtc.version().versionName + "." + NERtc.version().versionCode);
            // The time is in seconds, which is the same value sign hashes.
            long curTime = System.currentTimeMillis() / 1000;

            String cs = token;
            if(StringUtils.isEmpty(cs)){
                cs = sign(appKey, uid, curTime);
            }

            // A value of 1 means the checksum is the token, and 2 means it is the computed
            // signature.
            jsonObject.put("secureType", (StringUtils.isEmpty(token) ? 2 : 1) + "");
            jsonObject.put("checksum", cs);
            jsonObject.put("appkey", appKey);
            jsonObject.put("curtime", curTime + "");
            jsonObject.put("needIPV6", useIPV6 ? "1" : "0");
            jsonObject.put("proxy", "1");
            jsonObject.put("uid", uid);
            jsonObject.put("osType", "2");
            jsonObject.put("channelName", channelName);

        } catch (JSONException e) {
            // A JSON failure is only printed. The body then holds whatever fields were added
            // before the failure.
            e.printStackTrace();
        }

        String ret = jsonObject.toString();
        String traceString = ret;
        // keep the checksum out of the log
        String checksum = jsonObject.optString("checksum");
        if(!StringUtils.isEmpty(checksum)){
            // JSONObject.quote produces the checksum as it appears in the serialized body, so
            // exactly that string value is masked. The unmasked ret is still what gets sent.
            traceString = traceString.replace(JSONObject.quote(checksum), "\"***\"");
        }
        if(traceString.contains("%")){
            // Percent signs are removed from the logged copy only.
            traceString = traceString.replace("%", "");
        }

        Trace.i(TAG, "cloud proxy request: " + mServer + traceString);

        return ret;
    }

    private Map<String, String> setupParam(Context context) {
        Map<String, String> param = new HashMap<>();
        param.put("version", NERtc.version().versionName + "." + NERtc.version().versionCode);
        param.put("proxy", "1");
        param.put("osType", "2");
        param.put("uid", uid + "");
        param.put("channelName", channelName);
        param.put("needIPV6", useIPV6 ? "1" : "0");

        param.put("secureType", (StringUtils.isEmpty(token) ? 2 : 1) + "");

        StringBuilder sb = new StringBuilder();
        sb.append("{ ");

        // Debug builds log the full app key. Other builds keep only its first and last three
        // characters, so a 10-character key is logged as 3 characters, "***", then 3 characters.
        if(SystemUtils.isAppDebug(context)){
            sb.append("appkey:").append(appKey).append(" ");
        } else {
            sb.append("appkey:").append(appKey.substring(0, 3)).append("***").append(appKey.substring(appKey.length() - 3)).append(" ");
        }

        sb.append("}");

        String traceString = sb.toString();
        if(traceString.contains("%")){
            traceString = traceString.replace("%", "");
        }

        Trace.i(TAG, "url: " + mServer + traceString);

        return param;
    }

    private String getQueryString(String appKey, long uid, String token, Map<String, String> paramMap) {
        long curTime = (System.currentTimeMillis()) / 1000;
        String cs = token;
        if(StringUtils.isEmpty(cs)){
            cs = sign(appKey, uid, curTime);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("appkey=").append(appKey).append("&checksum=").append(cs).append("&curtime=").append(curTime);
        // Each value is URL-encoded as UTF-8, but keys and the leading appkey, checksum and
        // curtime are appended as they are. HashMap iteration gives no fixed parameter order.
        for (Map.Entry<String, String> param : paramMap.entrySet()) {
            try {
                sb.append("&").append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Only the first two and last two characters of the checksum reach the log.
        Trace.i(TAG, "curtime->" + curTime + ", sum->" + cs.substring(0, 2) + "***" + cs.substring(cs.length() - 2, cs.length()));

        return sb.toString();
    }

    private String sign(String appKey, long uid, long curTime) {
        // For example, app key K, uid 42 and curtime 1000 sign the text "K.42.1000".
        String text = appKey + "." + uid + "." + curTime;
        String sum = MD5.md5(text);
        return sum;
    }
}
