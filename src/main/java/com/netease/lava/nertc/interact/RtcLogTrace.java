/*
 * Holds log-trace data taken from a server reply: channel and user ids, a device id and an
 * optional NosToken. fromJson builds it, returning null on any failure. isValidate reports whether
 * the cid and the token block both arrived.
 */
package com.netease.lava.nertc.interact;

import com.netease.lava.nertc.utillity.nos.model.NosToken;

import java.net.URLDecoder;

import org.json.JSONObject;

public class RtcLogTrace {
    private static final String KEY_LOG_TRACE_CID = "cid";
    private static final String KEY_LOG_TRACE_UID = "uid";
    private static final String KEY_LOG_TRACE_DEVICE_ID = "deviceid";
    private static final String KEY_LOG_TRACE_TOKEN_INFO = "tokenInfo";

    private static final String KEY_LOG_TRACE_TOKEN_BUCKET = "bucket";
    private static final String KEY_LOG_TRACE_TOKEN_OBJECT_NAME = "objectName";
    private static final String KEY_LOG_TRACE_TOKEN_TOKEN = "token";
    private static final String KEY_LOG_TRACE_TOKEN_EXPIRE_AT = "expireAt";

    private long    cid;
    private long    uid;
    private String  deviceId;
    private NosToken tokenInfo;

    /**
     * The opt getters do not throw on absent keys, so missing ids become 0 and a missing deviceid
     * becomes an empty string. The NosToken is built only when tokenInfo is a JSON object.
     */
    public static RtcLogTrace fromJson(JSONObject logTraceObj){
        try {
            RtcLogTrace logTrace = new RtcLogTrace();
            logTrace.cid = logTraceObj.optLong(KEY_LOG_TRACE_CID);
            logTrace.uid = logTraceObj.optLong(KEY_LOG_TRACE_UID);
            logTrace.deviceId = logTraceObj.optString(KEY_LOG_TRACE_DEVICE_ID);

            JSONObject tokenInfoJson = logTraceObj.optJSONObject(KEY_LOG_TRACE_TOKEN_INFO);
            if(tokenInfoJson != null){
                NosToken nosToken = new NosToken();
                nosToken.setBucket(tokenInfoJson.optString(KEY_LOG_TRACE_TOKEN_BUCKET));
                nosToken.setToken(tokenInfoJson.optString(KEY_LOG_TRACE_TOKEN_TOKEN));
                // objectName is URL-decoded before it is stored, so a%2Fb becomes a/b. The
                // one-argument decode uses the platform default charset.
                nosToken.setObjectName(URLDecoder.decode(tokenInfoJson.optString(KEY_LOG_TRACE_TOKEN_OBJECT_NAME)));
                // A missing expireAt becomes 0.
                nosToken.setExpire(tokenInfoJson.optInt(KEY_LOG_TRACE_TOKEN_EXPIRE_AT));
                logTrace.tokenInfo = nosToken;
            }
            return logTrace;
        } catch (Exception t){
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Requires a non-zero cid and a token block. uid and deviceId are not checked.
     */
    public boolean isValidate(){
        return cid != 0 && tokenInfo != null;
    }

    public NosToken getTokenInfo() {
        return tokenInfo;
    }

    public long getCid() {
        return cid;
    }

    public long getUid() {
        return uid;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
