/*
 * Builds a signed, form-encoded body describing the device, network and call settings, and posts
 * it to a channel server over one of three transports. doPost builds the headers and body once. It
 * then prefers the global LBS address list, then native HTTP-DNS, then a plain HttpStack post. On
 * the LBS path a worker thread walks domains by domainIndex and each domain's IPs by ipIndex, and
 * hands the first 200 response back through a one-element array and a CountDownLatch while the
 * caller waits up to the timeout. The volatile isTimeout flag, set when the caller stops waiting,
 * stops the chain from sending further attempts, and each LBS attempt is added to a global report
 * list with 0 for success or 1 for failure.
 */
package com.netease.lava.nertc.interact;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.lava.api.Trace;
import com.netease.lava.api.http3.Http3Callback;
import com.netease.lava.api.http3.Http3Request;
import com.netease.lava.api.httpdns.HttpDnsCallback;
import com.netease.lava.api.httpdns.HttpDnsRequest;
import com.netease.lava.base.http.HttpStack;
import com.netease.lava.base.http.HttpStackResponse;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.impl.LavaRtcEngineImpl;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.compat.CompatDeviceInfo;
import com.netease.lava.nertc.impl.Config;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.interact.lbs.RtcLbsConfig;
import com.netease.lava.nertc.interact.lbs.RtcLbsReportAddress;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import com.netease.lava.webrtc.device.AndroidDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * domainIndex only grows and isTimeout is only ever set to true, so a second LBS post on the same
 * instance would start past the domains already used and with isTimeout already set.
 */
public class ChannelRequest {

    private final String TAG = "ChannelRequest";

    private final long uid;
    private final String channelName;
    private final String token;
    private final String appKey;
    private final boolean multiMode;
    private final boolean liveMode;
    private final int audioProfile;
    private final int channelProfile;
    private final boolean enable1V1Mode;
    private final boolean isRejoin;
    private final boolean isProbe;

    /**
     * Starts as the configured channel server and can be replaced by setCustomServer; the LBS path
     * takes only its path, while the HTTP-DNS and plain paths post to the full URL.
     */
    private String mServer = Config.getChannelServer();
    /**
     * Position of the next LBS domain to try, advanced by doLbsPostInternal and shared by the
     * recursive calls and the QUIC callbacks of one request.
     */
    private int domainIndex = 0;
    /**
     * Volatile because it is written by the caller thread after its wait ends and read by the
     * worker thread and by native HTTP/3 callbacks.
     */
    private volatile boolean isTimeout = false;
    /**
     * Limit in ms for one attempt: one IP or domain on the LBS path, and each HTTP-DNS try; the
     * whole request is bounded separately by the caller's wait.
     */
    private final int onceTimeOut = 4000;
    /**
     * Replaced by doPost with the caller's timeoutMs; doDnsPost has no timeout parameter and reads
     * it both for its wait and for its plain-post fallback.
     */
    private int totalTimeOut = 10000;

    /**
     * A negative channelProfile leaves the video keys out of the body, isProbe drops channelName
     * and uid, and an empty token makes the body carry an MD5 checksum built from appKey instead.
     */
    public ChannelRequest(String token, String cName, long uid, String appKey,
                          boolean multiMode, boolean liveMode, int audioProfile, int channelProfile, boolean enable1V1Mode, boolean isRejoin, boolean isProbe) {
        this.uid = uid;
        this.channelName = cName;
        this.token = token;
        this.appKey = appKey;
        this.multiMode = multiMode;
        this.liveMode = liveMode;
        this.audioProfile = audioProfile;
        this.channelProfile = channelProfile;
        this.enable1V1Mode = enable1V1Mode;
        this.isRejoin = isRejoin;
        this.isProbe = isProbe;
    }

    public void setCustomServer(String customServer) {
        //http 前缀 检查
        if (TextUtils.isEmpty(customServer) || !(customServer.startsWith("http") || customServer.startsWith("https"))) return;

        mServer = customServer;
    }

    /**
     * The result can be null, for example when the LBS wait ends before any attempt returns 200 or
     * the HTTP-DNS callback does not arrive in time.
     */
    public HttpStackResponse doPost(Context context, NetworkMonitorAutoDetect.ConnectionType connectionType, HashMap<String, String> headers, int timeoutMs) {

        // Content-Type goes in first so a caller header with the same key replaces it through
        // putAll.
        HashMap<String, String> headersTmp = new HashMap<>();
        headersTmp.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        if (headers != null && !headers.isEmpty()) {
            headersTmp.putAll(headers);
        }
        // The body is built once, so its t1 and curtime timestamps and the checksum stay the same
        // across every retry below.
        String paramsTmp = buildPostParams(context, connectionType);

        // Stored before the branch because doDnsPost, reached directly or as the LBS fallback,
        // reads totalTimeOut for its own wait.
        totalTimeOut = timeoutMs;

        //lbs情况下优先用lbs域名
        if (GlobalRef.lbsConfig != null && GlobalRef.lbsConfig.lbsChannelAddressList != null) {
            return doLbsPost(headersTmp, paramsTmp, timeoutMs);
        }

        //httpdns情况下使用httpdns解析
        if (GlobalRef.isHttpDns) {
            return doDnsPost(headersTmp, paramsTmp);
        }

        //https post
        return doHttpPost(headersTmp, paramsTmp, timeoutMs);
    }

    /**
     * lbs业务
     */
    private HttpStackResponse doLbsPost(HashMap<String, String> headers, String params, int timeoutMs) {
        List<RtcLbsConfig.RtcLbsAddress> lbsAddressList = GlobalRef.lbsConfig.lbsChannelAddressList;
        Uri uri = Uri.parse(mServer);
        String path = uri.getPath();
        // The array and latch let the worker thread or a native callback pass the response back to
        // this waiting thread.
        final HttpStackResponse[] response = new HttpStackResponse[1];
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // The attempts run on a separate thread so this thread's wait can be cut off at timeoutMs
        // whatever state the chain is in.
        new Thread(() -> doLbsPostInternal(lbsAddressList, path, headers, params, response, countDownLatch)).start();
        ThreadUtils.awaitUninterruptibly(countDownLatch, timeoutMs);
        // Set after every wait, successful or not, so any QUIC retry or remaining IP loop still
        // running stops before sending again.
        isTimeout = true;
        //全部请求结束了，reset lbsAddress ip Index
        for (RtcLbsConfig.RtcLbsAddress lbsAddress : lbsAddressList) {
            lbsAddress.ipIndex = 0;
        }
        return response[0];
    }

    private void doLbsPostInternal(List<RtcLbsConfig.RtcLbsAddress> lbsAddressList, String path, HashMap<String, String> headers,
                                   String params, HttpStackResponse[] response, CountDownLatch countDownLatch) {
        // Each call uses up one domain. E.g. with [QUIC A, HTTPS B], A's IPs are tried through
        // QUIC callbacks, then this runs again with index 1 for B; once B fails, index 2 equals
        // the size and the else branch falls back to doDnsPost.
        if (domainIndex < lbsAddressList.size()) {
            RtcLbsConfig.RtcLbsAddress lbsAddress = lbsAddressList.get(domainIndex);
            domainIndex++;

            if (lbsAddress.type == RtcLbsConfig.LBS_TYPE_QUIC) {
                doLbsPostQuic(lbsAddressList, lbsAddress, path, "https", headers, params, response, countDownLatch);
            } else {
                // Any non-QUIC type other than LBS_TYPE_HTTP is sent over https.
                String scheme = lbsAddress.type == RtcLbsConfig.LBS_TYPE_HTTP ? "http" : "https";
                doLbsPostSni(lbsAddressList, lbsAddress, path, scheme, headers, params, response, countDownLatch);
            }
        } else {
            //所有线路服务都不可用才使用默认域名
            if (!isTimeout) {
                Trace.w(TAG, "doLbsPost all failure! retreat to normal https post");
                response[0] = doDnsPost(headers, params);
                countDownLatch.countDown();
            }
        }
    }

    /**
     * Asynchronous: each call sends one HTTP/3 request to the next IP and returns, and the
     * callback either finishes the request or calls this method again for the following IP, so the
     * retries run on the callback thread.
     */
    private void doLbsPostQuic(List<RtcLbsConfig.RtcLbsAddress> lbsAddressList, RtcLbsConfig.RtcLbsAddress lbsAddress, String path, String
            scheme, HashMap<String, String> headers, String params, HttpStackResponse[] response, CountDownLatch countDownLatch) {
        List<String> ipList = lbsAddress.ipv4List;
        if (ipList != null && !ipList.isEmpty()) {
            if (lbsAddress.ipIndex < ipList.size()) {
                // Checked before sending so no new request starts after the caller's wait has
                // ended.
                if (isTimeout) {
                    Trace.e(TAG, "doLbsPostQuic index: " + lbsAddress.ipIndex + ",but timeout, so return");
                    return;
                }
                // The index and IP are copied into locals for the callback because ipIndex is
                // advanced before the answer arrives.
                int index = lbsAddress.ipIndex;
                String ip = ipList.get(lbsAddress.ipIndex);
                Trace.i(TAG, "doLbsPostQuic index: " + index + ",ip: " + ip + ", path: " + path);
                lbsAddress.ipIndex++;
                Http3Request request = new Http3Request(Http3Request.HttpRequestMethod.POST,
                        scheme, ip, path, lbsAddress.domain, headers,
                        params, new Http3Callback() {
                    @Override
                    public void callback(int code, String header, String result) {
                        Trace.i(TAG, "doLbsPostQuic index: " + index + ",ip: " + ip +
                                        " , response code: " + code
                        );
                        // Only code 200 counts as success; any other code is reported as a failure
                        // (1) and moves on to the next IP of this domain.
                        boolean isEdit = (code == 200);
                        RtcLbsReportAddress rtcLbsReportAddress = new RtcLbsReportAddress(lbsAddress.domain, RtcLbsConfig.LBS_TYPE_QUIC, ip, isEdit ? 0 : 1);
                        GlobalRef.lbsGetChannelInfoReport.add(rtcLbsReportAddress);
                        if (isEdit) {
                            response[0] = new HttpStackResponse();
                            response[0].code = code;
                            response[0].headers = header;
                            response[0].result = result;
                            countDownLatch.countDown();
                        } else if (!isTimeout) {
                            //失败重新请求ip 切换下一个
                            doLbsPostQuic(lbsAddressList, lbsAddress, path, scheme, headers, params, response, countDownLatch);
                        }
                    }
                });
                LavaRtcEngineImpl.nativeHttp3Request(request);
            } else {
                // Every IP of this domain has been tried, so the chain moves to the next domain.
                Trace.w(TAG, "doLbsPostQuic index >= size use other domain!");
                //该域名下ip已经全部尝试，调用下一个域名
                doLbsPostInternal(lbsAddressList, path, headers, params, response, countDownLatch);
            }
        } else {
            Trace.e(TAG, "doLbsPostQuic iPv4 list is null");
            //没有IP列表情况
            doLbsPostInternal(lbsAddressList, path, headers, params, response, countDownLatch);
        }
    }

    /**
     * Synchronous: IPs are tried one after another on the worker thread, each blocking up to
     * onceTimeOut, so three failing IPs can take 3 × 4000 = 12000 ms, longer than a 10000 ms
     * caller wait.
     */
    private void doLbsPostSni(List<RtcLbsConfig.RtcLbsAddress> lbsAddressList, RtcLbsConfig.RtcLbsAddress lbsAddress, String path, String
            scheme, HashMap<String, String> headers, String params, HttpStackResponse[] response, CountDownLatch countDownLatch) {
        List<String> ipList = lbsAddress.ipv4List;
        if (ipList != null && !ipList.isEmpty()) {
            boolean success = false;
            for (String ip : ipList) {
                // Once the wait has ended, the remaining IPs are only logged; the calls that
                // follow skip sending too because each checks isTimeout first.
                if (isTimeout) {
                    Trace.e(TAG, "doLbsPostSni ip: " + ip + ", path: " + path + ", but timeout so return");
                    continue;
                }
                Trace.i(TAG, "doLbsPostSni ip: " + ip + ", path: " + path);
                String url = scheme + "://" + ip + path;
                int type = RtcLbsConfig.LBS_TYPE_HTTPS;
                HttpStackResponse httpStackResponse;
                // For https the request goes to the IP with the domain passed to doPostSNI; for
                // http it is a plain post to the IP. The type recorded in the report follows the
                // same choice.
                if (scheme.equals("https")) {
                    httpStackResponse = HttpStack.doPostSNI(url, headers, params.getBytes(), onceTimeOut, ip, lbsAddress.domain);
                } else {
                    type = RtcLbsConfig.LBS_TYPE_HTTP;
                    httpStackResponse = HttpStack.doPost(url, headers, params.getBytes(), onceTimeOut);
                }
                // The first 200 wins: the result is handed over, the success is reported and break
                // skips the remaining IPs.
                if (httpStackResponse != null && httpStackResponse.code == 200) {
                    Trace.i(TAG, "doLbsPostSni ip: " + ip + ", response code: " + httpStackResponse.code);
                    response[0] = httpStackResponse;
                    countDownLatch.countDown();

                    success = true;
                    RtcLbsReportAddress rtcLbsReportAddress = new RtcLbsReportAddress(lbsAddress.domain, type, ip, 0);
                    GlobalRef.lbsGetChannelInfoReport.add(rtcLbsReportAddress);
                    break;
                } else {
                    Trace.w(TAG, "doLbsPostSni ip: " + ip + ", response code: " + (httpStackResponse == null ? "null" : httpStackResponse.code));
                    RtcLbsReportAddress rtcLbsReportAddress = new RtcLbsReportAddress(lbsAddress.domain, type, ip, 1);
                    GlobalRef.lbsGetChannelInfoReport.add(rtcLbsReportAddress);
                }
            }
            // Reached when every IP failed or was skipped, so the next domain is tried.
            if (!success) {
                Trace.w(TAG, "doLbsPostSni index >= size use other domain!");
                //该域名下ip已经全部尝试，调用下一个域名
                doLbsPostInternal(lbsAddressList, path, headers, params, response, countDownLatch);
            }
        } else {
            // With no IP list the domain itself is the host, and the post goes through plain
            // doPost with the scheme chosen for this entry.
            String url = scheme + "://" + lbsAddress.domain + path;
            if (!isTimeout) {
                Trace.i(TAG, "doLbsPostSni domain iPv4 list is null use domain: " + url);
                int type = RtcLbsConfig.LBS_TYPE_HTTPS;
                if (!scheme.equals("https")) {
                    type = RtcLbsConfig.LBS_TYPE_HTTP;
                }
                HttpStackResponse httpStackResponse = HttpStack.doPost(url, headers, params.getBytes(), onceTimeOut);
                if (httpStackResponse != null && httpStackResponse.code == 200) {
                    Trace.i(TAG, "doLbsPostSni domain: " + lbsAddress.domain + ", response code: " + httpStackResponse.code);
                    response[0] = httpStackResponse;
                    countDownLatch.countDown();
                    // Domain-only attempts are reported with a null IP.
                    RtcLbsReportAddress rtcLbsReportAddress = new RtcLbsReportAddress(lbsAddress.domain, type, null, 0);
                    GlobalRef.lbsGetChannelInfoReport.add(rtcLbsReportAddress);
                } else {
                    //失败上报
                    Trace.w(TAG, "doLbsPostSni domain:" + lbsAddress.domain + ", response code: " + (httpStackResponse == null ? "null" : httpStackResponse.code));
                    RtcLbsReportAddress rtcLbsReportAddress = new RtcLbsReportAddress(lbsAddress.domain, type, null, 1);
                    GlobalRef.lbsGetChannelInfoReport.add(rtcLbsReportAddress);

                    //调用下一个域名
                    Trace.w(TAG, "doLbsPostSni domain failed use other domain!");
                    // A failed domain-only attempt moves straight on to the next domain.
                    doLbsPostInternal(lbsAddressList, path, headers, params, response, countDownLatch);
                }
            } else {
                Trace.e(TAG, "doLbsPostSni domain: " + url + ", but timeout so return");

            }
        }
    }

    /**
     * httpdns业务
     */
    private HttpStackResponse doDnsPost(HashMap<String, String> headers, String params) {
        // Sends through native HTTP-DNS: checkCallback judges each single attempt, and
        // completeCallback delivers the final outcome and releases the latch.
        final HttpStackResponse[] response = new HttpStackResponse[1];
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        HttpDnsRequest httpDnsRequest = new HttpDnsRequest();
        httpDnsRequest.setMethod(HttpDnsRequest.HttpRequestMethod.POST);
        httpDnsRequest.setTimeOut(onceTimeOut);
        httpDnsRequest.setMultipleTimeOut(onceTimeOut);
        StringBuilder strHeader = new StringBuilder();
        // Headers are flattened to one "key:value" line each, ending in "\n", e.g.
        // "Content-Type:application/x-www-form-urlencoded;charset=utf-8\n".
        for (Map.Entry<String, String> header : headers.entrySet()) {
            strHeader.append(header.getKey()).append(":").append(header.getValue());
            strHeader.append("\n");
        }
        httpDnsRequest.setHeader(strHeader.toString());
        httpDnsRequest.setBody(params);
        httpDnsRequest.setUrl(mServer);
        httpDnsRequest.setCallback(new HttpDnsCallback() {
            @Override
            public boolean checkCallback(int index, int code, String header, String result) {
                Trace.i(TAG, "doDnsPost httpdns checkCallback index: " + index + " code: " + code);
                // An attempt passes only with code 200 and a JSON body that has a "code" key; a
                // 200 with a non-JSON body or no such key is reported as failed.
                if (code == 200) {
                    //判断返回结果是否失败
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.has("code")) {
                            Trace.i(TAG, "doDnsPost httpdns checkCallback index: " + index + " response success");
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Trace.e(TAG, "doDnsPost httpdns checkCallback index: " + index + " failed, response: " + result);
                return false;
            }

            @Override
            public void completeCallback(int code, String message, String header, String result) {
                Trace.i(TAG, "doDnsPost httpdns completeCallback: " + code + " msg: " + message);
                // On a non-200 outcome the result field holds the native message instead of the
                // body.
                response[0] = new HttpStackResponse();
                response[0].code = code;
                response[0].headers = header;
                if (code == 200) {
                    response[0].result = result;
                } else {
                    response[0].result = message;
                }
                countDownLatch.countDown();
            }
        });
        Trace.i(TAG, "doDnsPost httpdns");
        // If the native side does not accept the request, the post goes out as plain HttpStack
        // with the same total timeout; otherwise this waits up to totalTimeOut and returns null if
        // no completion arrives.
        boolean isRequested = LavaRtcEngineImpl.nativeHttpDnsRequest(httpDnsRequest);
        if (isRequested) {
            ThreadUtils.awaitUninterruptibly(countDownLatch, totalTimeOut);
        } else {
            return doHttpPost(headers, params, totalTimeOut);
        }
        return response[0];
    }

    /**
     * 普通https请求
     */
    private HttpStackResponse doHttpPost(HashMap<String, String> headers, String params, int timeoutMs) {
        Trace.i(TAG, "doHttpPost" + " url: " + mServer);
        HttpStackResponse httpStackResponse = HttpStack.doPost(mServer, headers, params.getBytes(), timeoutMs);
        return httpStackResponse;
    }

    /**
     * Builds the parameter map and then turns it into the signed query string used as the POST
     * body.
     */
    private String buildPostParams(Context context, NetworkMonitorAutoDetect.ConnectionType connectionType) {
        Map<String, String> params = setupParam(context, connectionType);
        return getQueryString(appKey, uid, token, params);
    }

    /**
     * 设置参数
     */
    private Map<String, String> setupParam(Context context, NetworkMonitorAutoDetect.ConnectionType connectionType) {
        //Log
        Trace.i(TAG, "connectionType: " + connectionType);

        //params
        Map<String, String> params = new HashMap<>();
        // t1 is in milliseconds, unlike curtime in getQueryString, which is in seconds.
        params.put("t1", "" + System.currentTimeMillis());
        params.put("deviceInfo", getCompatDeviceInfo(context));
        params.put("uid", uid + "");
        params.put("audioProfile", String.valueOf(audioProfile));
        // A negative channelProfile leaves both keys out; otherwise the same value is sent under
        // both names.
        if (channelProfile >= 0) {
            params.put("videoProfile", String.valueOf(channelProfile));
            params.put("videoHWProfile", String.valueOf(channelProfile));
        }
        params.put("channelName", channelName == null ? "" : channelName);
        // Probe requests remove the channel and user keys added above and add a platform key
        // instead.
        if (isProbe) {
            params.remove("channelName");
            params.remove("uid");
            params.put("platform", "3");
        }
        params.put("osType", "2");
        int secureType = 1;
        // This matches getQueryString, which replaces an empty token with an MD5 checksum of
        // appKey, uid and time.
        if (StringUtils.isEmpty(token)) {        //token为空时使用 appKey 签名鉴权
            secureType = 2;
        }
        params.put("secureType", secureType + "");
        //版本号
        params.put("version", NERtc.version().versionName + "." + NERtc.version().versionCode);
        //网络类型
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
            case CONNECTION_5G:
                params.put("netType", "6");
                break;
            default:
                params.put("netType", "0");
                break;
        }
        //模式
        if (enable1V1Mode) {
            params.put("mode", "3");
        } else if (multiMode) {
            params.put("mode", "2");
        } else {
            params.put("mode", "1");
        }
        //直播模式
        if (multiMode && liveMode) {
            params.put("live", "1");
        } else {
            params.put("live", "0");
        }
        //rtc状态
        params.put("webrtc", String.valueOf(1));
        //deviceId
        params.put("deviceid", DeviceUtils.getDeviceId(context));
        //包名
        params.put("pkgName", context.getPackageName());
        //是否支持独立测速接口
        params.put("nrtcg2", String.valueOf(1));
        params.put("rejoin", String.valueOf(isRejoin ? 1 : 0));

        //log
        StringBuilder builder = new StringBuilder();
        builder.append("{ ");
        if (SystemUtils.isAppDebug(context)) {
            builder.append("appkey").append(":").append(appKey).append(" ");
        } else {
            builder.append("appkey").append(":").append(appKey.substring(0, 3)).append("***").append(appKey.substring(appKey.length() - 3)).append(" ");
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().equals("roomconfig")) {
                builder.append("roomconfig").append(":").append("xxx").append(" ");
            } else {
                builder.append(entry.getKey()).append(":").append(entry.getValue()).append(" ");
            }
        }
        builder.append("}");

        return params;
    }

    /**
     * Any exception while building the JSON is logged and an empty string is returned, so the body
     * then carries an empty deviceInfo.
     */
    private String getCompatDeviceInfo(Context context) {
        try {
            CompatDeviceInfo compatDeviceInfo = CompatDeviceInfo.getInstance(context);
            JSONObject object = new JSONObject();
            object.put("clientType", 1);
            object.put("sdkVersion", "4.6.20");
            object.put("manufacturer", compatDeviceInfo.getManufacturer());
            object.put("board", compatDeviceInfo.getBoard());
            object.put("model", compatDeviceInfo.getModel());
            object.put("uvcId", compatDeviceInfo.getUvcId());
            object.put("cpu", AndroidDeviceInfo.getDeviceCpuName());
            // Only osType 6 and 256 add clientSubType; any other value leaves the key out.
            switch (GlobalRef.osType) {
                case 6:
                    object.put("clientSubType", "TV");
                    break;
                case 256:
                    object.put("clientSubType", "Watch");
                    break;
            }

            // The native string is read as "key=value" pairs joined by "&"; a piece that does not
            // split into exactly two parts is skipped, so "a=1&b&c=2=3" adds only a. Values are
            // stored as strings and replace earlier keys with the same name.
            String nativeJson = LavaRtcEngineImpl.nativeGetRTCCompatDefaultConfigParams();
            if (!TextUtils.isEmpty(nativeJson)) {
                String[] split = nativeJson.split("&");
                if (split != null) {
                    for (String keyValue : split) {
                        String[] split1 = keyValue.split("=");
                        if (split1 != null && split1.length == 2) {
                            object.put(split1[0], split1[1]);
                        }
                    }
                }
            }

            return object.toString();
        } catch (Exception e) {
            Trace.w(TAG, "getCompatDeviceInfo: " + e.getMessage());
        }
        return "";
    }

    /**
     * 拼装请求链接
     */
    private String getQueryString(String appKey, long uid, String secretKey, Map<String, String> params) {
        long curTime = System.currentTimeMillis() / 1000;
        // An empty token is replaced by a checksum signed with the same curTime that is sent as
        // curtime.
        if (StringUtils.isEmpty(secretKey)) {
            secretKey = sign(appKey, uid, curTime);
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("appkey").append("=").append(appKey);
        stringBuilder.append("&checksum").append("=").append(secretKey);
        stringBuilder.append("&curtime").append("=").append(curTime);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                // Java always supports "utf-8", so the catch below does not drop entries in
                // practice.
                stringBuilder.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    private String sign(String appKey, long uid, long timestamp) {
        // The source is joined with dots, e.g. appKey "k", uid 42 and timestamp 100 give
        // "k.42.100", and its MD5 becomes the checksum.
        String src = appKey + "." + uid + "." + timestamp;
        return MD5.md5(src);
    }
}
