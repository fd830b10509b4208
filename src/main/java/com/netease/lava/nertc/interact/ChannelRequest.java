/*
 * Builds and sends the form-encoded POST that asks the channel server for a channel's information.
 * doPost sets the form Content-Type header and then calls buildPostParams. That call chains
 * setupParam, which gathers the call settings, network type and device info into a map, with
 * getQueryString, which puts appkey, checksum and curtime first and URL-encodes each map value.
 * When no token was given, the checksum is the MD5 signature from sign. Every setting is fixed at
 * construction except the server address, which setCustomServer may change before doPost.
 */
package com.netease.lava.nertc.interact;

import android.content.Context;
import android.text.TextUtils;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.impl.LavaRtcEngineImpl;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.compat.CompatDeviceInfo;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChannelRequest {
    private final long uid;
    private final String channelName;
    private final String token;
    private final String appKey;
	private final boolean multiMode;
	private final boolean liveMode;
	private final int audioProfile;
	/**
	 * A negative value means setupParam sends no videoProfile; the constructor always overwrites
	 * this initial value.
	 */
	private int channelProfile = -1;
    private final String TAG = "ChannelRequest";
    /**
     * Default endpoint; setCustomServer replaces it only with a non-empty value that starts with
     * http.
     */
    private String mServer = "https://nrtc.netease.im/nrtc/getChannelInfos.action";
	private boolean enable1V1Mode;

    public ChannelRequest(String token, String channelName, long uid, String appKey,
						  boolean multiMode, boolean liveMode, int audioProfile, int channelProfile, boolean enable1v1) {
		this.uid = uid;
        this.channelName = channelName;
        this.token = token;
        this.appKey = appKey;
		this.multiMode = multiMode;
		this.liveMode = liveMode;
		this.audioProfile = audioProfile;
		this.channelProfile = channelProfile;
		this.enable1V1Mode = enable1v1;
    }

	/**
	 * A null, empty or non-http value is ignored, and the current address stays without any error.
	 */
	public void setCustomServer(String url) {
		if(TextUtils.isEmpty(url) || (!url.startsWith("http") && !url.startsWith("https"))) {
			return;
		}
		mServer = url;
	}

	public HttpStack.HttpStackResponse doPost(Context context, NetworkMonitorAutoDetect.ConnectionType connectionType,
                                    HashMap<String, String> headers, final int timeoutMs) {
		final HashMap<String, String> headMap = new HashMap<>();
		// Put in before the caller's headers are merged, so a Content-Type supplied by the caller
		// replaces this one.
		headMap.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		if(headers != null && !headers.isEmpty()) {
			headMap.putAll(headers);
		}
		// The query string is rebuilt on every call, so t1 and curtime reflect the moment of
		// sending.
		return HttpStack.doPost(mServer, headMap, buildPostParams(context, connectionType).getBytes(), timeoutMs);
	}

	private String buildPostParams(Context context, NetworkMonitorAutoDetect.ConnectionType connectionType) {
		return getQueryString(appKey, uid, token, setupParam(context, connectionType));
	}
    
    private Map<String,String> setupParam(Context context, NetworkMonitorAutoDetect.ConnectionType connectionType) {
    	Trace.i(TAG, "connectionType: " + connectionType);
    	Map<String,String> params = new HashMap<>();
		// t1 is in milliseconds, while curtime in getQueryString is in seconds.
		params.put("t1", System.currentTimeMillis() + "");
		params.put("deviceInfo", getCompatDeveiceInfo(context));
		params.put("uid", uid + "");
        params.put("audioProfile", String.valueOf(audioProfile));
        if (channelProfile >= 0) {
            params.put("videoProfile", String.valueOf(channelProfile));
        }
		params.put("channelName", channelName);
		params.put("osType", "2");
		// secureType 2 marks a request with no token, whose checksum comes from sign(); 1 marks
		// one that carries the caller's token.
		params.put("secureType", (StringUtils.isEmpty(token) ? 2 : 1) + "");
        // A versionName of "a.b" and a versionCode of 7 give "a.b.7".
        params.put("version", NERtc.version().versionName + "." + NERtc.version().versionCode);
        // connectionType must not be null, because a switch on null throws NullPointerException.
        // Any type not listed here is sent as netType 0.
        switch (connectionType) {
            case CONNECTION_2G:
                params.put("netType", "1");
                break;
            case CONNECTION_3G:
                params.put("netType", "2");
                break;
            case CONNECTION_4G:
                params.put("netType", "3");
                break;
            case CONNECTION_WIFI:
                params.put("netType", "4");
                break;
            case CONNECTION_ETHERNET:
                params.put("netType", "5");
                break;
            default:
                params.put("netType", "0");
        }

		// 1v1 mode takes precedence over multiMode: with enable1v1 and multiMode both true, mode
		// is still 3.
		if (enable1V1Mode) {
			params.put("mode","3");
		} else if (multiMode) {
			params.put("mode","2");
        } else {
            params.put("mode","1");
        }

		// liveMode on its own sends live 0; live is 1 only when multiMode is also set.
		if (multiMode && liveMode) {
			params.put("live", "1");
		} else {
			params.put("live", "0");
		}

		params.put("webrtc", String.valueOf(1));
		params.put("deviceid", DeviceUtils.getDeviceId(context));
	    params.put("pkgName", context.getPackageName());
	    params.put("nrtcg2", String.valueOf(1));

        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        if (SystemUtils.isAppDebug(context)) {
            sb.append("appkey:").append(appKey).append(" ");
        } else {
            sb.append("appkey:").append(appKey.substring(0,3)).append("***").append(appKey.substring(appKey.length() - 3)).append(" ");
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().equals("roomconfig")) {
                sb.append("roomconfig").append(":").append("xxx").append(" ");
            } else {
				sb.append(entry.getKey()).append(":").append(entry.getValue()).append(" ");
			}
        }
        sb.append("}");
		return params;
	}

    /**
     * Returns the device description as a JSON string, or null if any step throws.
     */
    private String getCompatDeveiceInfo(Context context) {
	    try {
            CompatDeviceInfo deviceInfo = CompatDeviceInfo.getInstance(context);
            JSONObject object = new JSONObject();
            object.put("clientType", 1);
            object.put("sdkVersion", NERtc.version().versionName);
            object.put("manufacturer", deviceInfo.getManufacturer());
            object.put("board", deviceInfo.getBoard());
            object.put("model", deviceInfo.getModel());
            object.put("uvcId", deviceInfo.getUvcId());
            object.put("cpu", deviceInfo.getCpuName());
            // Only osType 6 and 256 add a clientSubType; any other value leaves the key out.
            switch (GlobalRef.osType) {
                case 6:
                    object.put("clientSubType", "TV");
                    break;
                case 256:
                    object.put("clientSubType","Watch");
                    break;
                default:
                    break;
            }

            String compatStr = LavaRtcEngineImpl.nativeGetRTCCompatDefaultConfigParams();
            if (!TextUtils.isEmpty(compatStr)) {
                // The native string is read as key=value pairs joined by &. A piece with no = or
                // with more than one =, such as a=b=c, is skipped. A pair whose key matches a
                // field set above replaces that field.
                String[] compat = compatStr.split("&");
                if (null != compat) {
                    String[] pair;
                    for (String entry : compat) {
                        pair = entry.split("=");
                        if (null != pair && pair.length == 2) {
                            object.put(pair[0],pair[1]);
                        }
                    }
                }
            }
            Trace.i(TAG, "Compat device info: " + object);
            return object.toString();
        } catch (Exception e) {
	        return null;
        }
    }

	private String getQueryString(String appKey, long uid, String token, Map<String,String> params) {
		// Seconds since the epoch; the same value goes into both curtime and the signature, so the
		// server sees matching values.
		long curTime = System.currentTimeMillis()/1000;
		// Only the local copy of token is replaced. With appKey abc, uid 42 and curTime 1000, the
		// checksum is the MD5 of abc.42.1000.
		if(StringUtils.isEmpty(token)) {
			token = sign(appKey, uid, curTime);
		}
		StringBuilder argsBuilder = new StringBuilder();
        // appKey and checksum are written without encoding; only map values pass through
        // encodeValue, in HashMap order, which is not fixed.
        argsBuilder.append("appkey=").append(appKey).append("&checksum=").append(token).append("&curtime=").append(curTime);
        for(Map.Entry<String, String> entry : params.entrySet()) {
        	argsBuilder.append("&").append(entry.getKey()).append("=").append(encodeValue(entry.getValue()));
        }
		return argsBuilder.toString();
	}

	/**
	 * Encodes form data as UTF-8, so a space becomes + and é becomes %C3%A9. Null stays null, and
	 * if the charset is not supported the raw value is returned.
	 */
	private static String encodeValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
    /**
     * The dot-joined string appKey.uid.curTime is hashed with MD5 and used as the checksum when no
     * token was given.
     */
    private String sign(String appKey, long uid, long curTime) {
        StringBuilder sb = new StringBuilder();
        sb.append(appKey).append(".").append(uid).append(".").append(curTime);                
        return MD5.md5(sb.toString());
    }
}
