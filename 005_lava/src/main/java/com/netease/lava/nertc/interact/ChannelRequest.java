/*
 * Builds a form-encoded POST to a channel endpoint and sends it through HttpStack. The short
 * constructor keeps the default endpoint. The task constructor serializes live-stream tasks to
 * JSON and switches to a second endpoint, and setCustomServer may replace either one afterwards.
 * doPost runs setupParam to gather the uid, network, mode and device fields. getQueryString then
 * puts appkey, checksum and curtime first and form-encodes each value. The time and the checksum
 * are recomputed on every doPost, so one instance can be posted more than once.
 */
package com.netease.lava.nertc.interact;

import android.content.Context;
import android.text.TextUtils;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcLiveStreamTaskOption;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelRequest {

    private final long uid;
    private final String token;
    private final String appKey;
    private final String channelName;
    private final boolean multiMode;
    private final boolean liveMode;
    private final String TAG = "ChannelRequest";
    /**
     * Stays null unless the task constructor got at least one task and the serialization
     * succeeded. setupParam sends roomconfig only when this is non-empty.
     */
    private String roomConfigJson;

    /**
     * Default target. The task constructor and setCustomServer overwrite it.
     */
    private String mServer = "https://channel.example/rtc/getChannelInfos.action";

    public ChannelRequest(String token, String channelName,
                          long uid, String appKey, boolean multiMode, boolean liveMode) {
        this.uid = uid;
        this.channelName = channelName;
        this.token = token;
        this.appKey = appKey;
        this.multiMode = multiMode;
        this.liveMode = liveMode;
    }

    public ChannelRequest(String token, String channelName,
                          long uid, String appKey, boolean multiMode, boolean liveMode,
                          NERtcLiveStreamTaskOption[] liveTasks) {
        this.uid = uid;
        this.channelName = channelName;
        this.token = token;
        this.appKey = appKey;
        this.multiMode = multiMode;
        this.liveMode = liveMode;
        // A failure inside only logs the error and leaves roomConfigJson null, so construction
        // itself never fails on bad tasks.
        createRoomConfigJson(liveTasks);

        mServer = "https://channel.example/rtc/createChannel.action";
    }

    public void setCustomServer(String server) {
        // Null, empty, or any string not starting with http is ignored, and the previous endpoint
        // stays.
        if (TextUtils.isEmpty(server) || (!(server.startsWith("http") || server.startsWith("https")))) {
            return;
        }
        mServer = server;
    }

    public HttpStack.HttpStackResponse doPost(Context context, NetworkMonitorAutoDetect.ConnectionType currentNetwork, int timeoutMS) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        // Every value is form-encoded by this point, so the body is plain ASCII whatever default
        // charset getBytes uses.
        byte[] body = buildPostParams(context, currentNetwork).getBytes();
        return HttpStack.doPost(mServer, headers, body, timeoutMS);
    }

    private String buildPostParams(Context context, NetworkMonitorAutoDetect.ConnectionType currentNetwork) {
        Map<String, String> params = setupParam(context, currentNetwork);
        return getQueryString(appKey, uid, token, params);
    }

    private Map<String, String> setupParam(Context context, NetworkMonitorAutoDetect.ConnectionType currentNetwork) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid + "");
        params.put("channelName", channelName);
        params.put("osType", "2");
        // secureType is 2 when there is no token and 1 otherwise. This matches the branch
        // getQueryString takes: a computed signature or the token itself as the checksum.
        params.put("secureType", (StringUtils.isEmpty(token) ? 2 : 1) + "");
        params.put("version", NERtc.version().versionName + "." + NERtc.version().versionCode);
        // Maps the connection type to a numeric netType, so CONNECTION_WIFI sends "4". An enum
        // value not listed leaves netType out entirely, and a null currentNetwork throws here.
        switch (currentNetwork) {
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
            case CONNECTION_UNKNOWN:
                params.put("netType", "0");
                break;
            default:
                break;
        }

        if (multiMode) {
            params.put("mode", "2");
        } else {
            params.put("mode", "1");
        }

        // live is 1 only when both multiMode and liveMode are set. liveMode alone gives mode=1 and
        // live=0.
        if (multiMode && liveMode) {
            params.put("live", "1");
        } else {
            params.put("live", "0");
        }

        params.put("webrtc", String.valueOf(1));
        params.put("deviceid", DeviceUtils.getDeviceId(context));
        params.put("pkgName", context.getPackageName());
        params.put("nrtcg2", String.valueOf(1));
        // roomconfig is URL-encoded here, and getQueryString skips it when encoding the other
        // values. Encoding it twice would turn each % into %25, so a space would arrive as %2520
        // instead of %20.
        if(StringUtils.isNotEmpty(roomConfigJson)){
            try {
                params.put("roomconfig", URLEncoder.encode(roomConfigJson, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Builds a one-line log of every parameter. Outside debug builds, only the first and last
        // three characters of the appKey appear, so abcdefgh logs as abc***fgh.
        StringBuilder builder = new StringBuilder("{ ");
        if (SystemUtils.isAppDebug(context)) {
            builder.append("appkey:").append(appKey).append(" ");
        } else {
            builder.append("appkey:");
            builder.append(appKey.substring(0, 3));
            builder.append("***");
            builder.append(appKey.substring(appKey.length() - 3));
            builder.append(" ");
        }
        for (Map.Entry<String, String> o : params.entrySet()) {
            builder.append(o.getKey());
            builder.append(":");
            builder.append(o.getValue());
            builder.append(" ");
        }
        builder.append("}");
        Trace.i(TAG, builder.toString());
        return params;
    }

    private String getQueryString(String appKey, long uid, String token, Map<String, String> params) {
        // curtime is in whole seconds. The same value feeds both the signature and the curtime
        // field, so the two always agree.
        long cruTime = System.currentTimeMillis() / 1000;
        // With a token, the token is sent as the checksum. Without one, sign(appKey, uid, curtime)
        // is used, so the checksum differs between posts made in different seconds.
        String checkSum = StringUtils.isEmpty(token) ? sign(appKey, uid, cruTime) : token;
        StringBuilder buf = new StringBuilder();
        buf.append("appkey=").append(formEncode(appKey)).
                append("&checksum=").append(formEncode(checkSum)).
                append("&curtime=").append(cruTime);
        // HashMap iteration order is unspecified, so the order of these parameters in the body can
        // vary. Only appkey, checksum and curtime have fixed places.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // roomconfig is already encoded in setupParam
            String value = "roomconfig".equals(entry.getKey()) ? entry.getValue() : formEncode(entry.getValue());
            buf.append("&").append(entry.getKey()).append("=").append(value);
        }
        // Only two characters at each end of the checksum go to the log.
        Trace.i(TAG, "curtime->" + cruTime + ", sum->" + checkSum.substring(0, 2) +
                "***" + checkSum.substring(checkSum.length() - 2, checkSum.length()));
        return buf.toString();
    }

    /**
     * A null value comes back as null, and appending it writes the text null. UTF-8 is a charset
     * every Java platform must support, so the catch branch does not run.
     */
    private static String formEncode(String value) {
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
     * The signed input is appKey, uid and time joined by dots; appKey key, uid 42 and time 1000
     * give key.42.1000. MD5.md5 decides the output format.
     */
    private String sign(String appKey, long uid, long cruTime) {
        return MD5.md5(appKey + "." + uid + "." + cruTime);
    }

    /**
     * A null or empty array leaves roomConfigJson unset. Null entries are skipped with a warning,
     * so an array holding only nulls yields {"rtmpTasks":[]}. Any exception, such as a null
     * layoutMode, throws away the whole JSON and is only logged.
     */
    private void createRoomConfigJson(NERtcLiveStreamTaskOption[] liveTasks) {
        try {
            if (null != liveTasks && liveTasks.length > 0) {
                JSONObject rootJson = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (NERtcLiveStreamTaskOption liveTask : liveTasks) {
                    if (liveTask != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("taskId", liveTask.taskId);
                        jsonObject.put("streamUrl", liveTask.url);
                        // layoutMode is sent as M- plus the enum ordinal, so the third constant
                        // becomes M-2. Reordering that enum therefore changes what is sent.
                        jsonObject.put("layoutMode", String.format(Locale.CHINA, "M-%d", liveTask.layoutMode.ordinal()));
                        jsonObject.put("layoutPara", liveTask.layoutParamters);
                        jsonObject.put("record", liveTask.serverRecordEnabled);
                        jsonObject.put("uid", liveTask.mainPictureUid);
                        jsonArray.put(jsonObject);
                    } else {
                        Trace.w(TAG, "createRoomConfigJson error: option null ");
                    }
                }
                rootJson.put("rtmpTasks", jsonArray);
                roomConfigJson = rootJson.toString();
            }
        } catch (Exception e) {
            Trace.e(TAG, "createRoomConfigJson error: " + e.getMessage());
        }
    }
}
