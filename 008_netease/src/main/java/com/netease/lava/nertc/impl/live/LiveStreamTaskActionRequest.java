/*
 * Sends one live-stream task action (add, update or remove) to a room server as a JSON POST with a
 * token header, and turns the reply into a Result holding a mapped code, a message, the round-trip
 * time and per-address reports. request() picks one of three routes: a walk over the configured
 * LBS live-stream addresses, an HttpDNS request through the native engine, or a plain HTTP POST.
 * The LBS walk chains doLbsPostInternal, doLbsPostQuic and doLbsPostSni. It tries each address and
 * IP in turn, moving on after each failure, while the caller waits on a one-shot latch for at most
 * ten seconds. Every route that gets a usable reply ends in parseResponse, which fills the shared
 * Result.
 */
package com.netease.lava.nertc.impl.live;

import android.net.Uri;

import com.netease.lava.api.Trace;
import com.netease.lava.api.http3.Http3Callback;
import com.netease.lava.api.http3.Http3Request;
import com.netease.lava.api.httpdns.HttpDnsCallback;
import com.netease.lava.api.httpdns.HttpDnsRequest;
import com.netease.lava.base.http.HttpStack;
import com.netease.lava.base.http.HttpStackResponse;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.impl.LavaRtcEngineImpl;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.interact.lbs.RtcLbsConfig;
import com.netease.lava.nertc.interact.lbs.RtcLbsReportAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single Request
 */
public class LiveStreamTaskActionRequest {
    /**
     * Overall wait in milliseconds (10 000) for the LBS walk, the HttpDNS wait and the plain POST.
     */
    private static final int TIME_OUT = 10 * 1000;
    /**
     * Per-attempt timeout of 4 000 ms for each single LBS POST and each HttpDNS attempt; two
     * full-length attempts fit inside TIME_OUT, a third does not.
     */
    private final int onceTimeOut = 4 * 1000;
    private static final String TAG = "LiveStreamTaskActionRequest";
    private final String url;
    private final String token;
    private long cid;
    private final String body;

    /**
     * Each constant carries the path segment that is appended after the channel id in the request
     * URL.
     */
    enum Action{
        ADD_TASK("tasks"), // 添加推流任务
        UPDATE_TASK("task/update"), // 更新推流任务
        REMOVE_TASK("tasks/delete");  // 删除推流任务

        String path;

        Action(String path) {
            this.path = path;
        }
    }

    public LiveStreamTaskActionRequest(String roomServer, String token, long cid, String body, Action action) {
        this.token = token;
        this.body = body;
        url = roomServer + "/" + cid + "/" + action.path;
    }

    public static class Result{
        /**
         * 1417 is also the code parseResponse uses for unknown server codes, so a request that
         * never gets a parsed reply reports 1417.
         */
        public int code = 1417;
        public String msg;
        /**
         * One entry per tried LBS address or IP, with status 0 for an HTTP 200 reply and 1
         * otherwise.
         */
        List<RtcLbsReportAddress> lbsLiveStreamReport = new ArrayList<>();
        /**
         * Wall-clock milliseconds spent by the route that produced this Result.
         */
        long rtt;

        @Override
        public String toString() {
            return "Result{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }

    public Result request() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Token", token);
        headers.put("Content-Type", "application/json;charset=utf-8");

        // The LBS check comes first, so with an LBS list configured, HttpDNS is only reached as
        // the fallback after every LBS address fails, whatever the HttpDNS flag says.
        if(GlobalRef.lbsConfig != null && GlobalRef.lbsConfig.lbsLiveStreamAddressList != null) {
            return doLbsPost(headers,TIME_OUT);
        }else{
            if(GlobalRef.isHttpDns) {
                return doDnsPost(headers);
            }else {
                return doHttpPost(headers, TIME_OUT);
            }
        }
    }

    /**
     * Position in the LBS address list; it only grows and is never reset, so each instance serves
     * a single request() call.
     */
    private int domainIndex = 0;
    /**
     * Set once the caller stops waiting; volatile because QUIC callbacks, which may run on another
     * thread, read it to stop the chain.
     */
    private volatile boolean isTimeout = false;
    private Result doLbsPost(HashMap<String, String> headers,int timeOutMs) {
        long start = System.currentTimeMillis();
        List<RtcLbsConfig.RtcLbsAddress> lbsAddressList = GlobalRef.lbsConfig.lbsLiveStreamAddressList;
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        Result result = new Result();
        // Released by whichever attempt succeeds first, or by the HttpDNS fallback; when the walk
        // runs synchronously over SNI or plain addresses, it may already be at zero before the
        // await starts.
        CountDownLatch barrier = new CountDownLatch(1);
        doLbsPostInternal(lbsAddressList,path,headers,body,result,barrier);
        // Returns when the latch opens or after timeOutMs; on timeout the Result keeps whatever
        // has been written so far, by default code 1417.
        ThreadUtils.awaitUninterruptibly(barrier, timeOutMs);
        long end = System.currentTimeMillis();
        result.rtt = end - start;
        // Set even after a success, so that any QUIC attempt still in flight starts no further
        // attempts.
        isTimeout = true;
        // ipIndex lives on the shared address objects, so it is rewound here so that the next
        // request starts from each address's first IP.
        for (RtcLbsConfig.RtcLbsAddress lbsAddress : lbsAddressList) {
            lbsAddress.ipIndex = 0;
        }
        return result;
    }
    private void doLbsPostInternal(List<RtcLbsConfig.RtcLbsAddress> lbsAddressList,String path,HashMap<String, String> headers,String body,
                                   Result result,CountDownLatch barrier){

        // Each call consumes one address. When none are left and the caller is still waiting, the
        // request is repeated over HttpDNS, and its code, message and reports are copied into the
        // shared Result.
        if(domainIndex < lbsAddressList.size()) {
            RtcLbsConfig.RtcLbsAddress lbsAddress = lbsAddressList.get(domainIndex);
            domainIndex++;

            // QUIC addresses always use https; other types use http only for LBS_TYPE_HTTP and
            // https otherwise.
            if (lbsAddress.type == RtcLbsConfig.LBS_TYPE_QUIC) {
                doLbsPostQuic(lbsAddressList,lbsAddress,path,"https",headers,body,result,barrier);
            }else{
                String scheme = "https";
                if(lbsAddress.type == RtcLbsConfig.LBS_TYPE_HTTP) scheme = "http";
                doLbsPostSni(lbsAddressList,lbsAddress,path,scheme,headers,body,result,barrier);
            }
        }else {
            if(!isTimeout){
                // doDnsPost blocks this thread for up to its own ten-second wait; its rtt is not
                // copied, because doLbsPost measures the whole walk.
                Result tmp = doDnsPost(headers);
                result.code = tmp.code;
                result.msg = tmp.msg;
                result.lbsLiveStreamReport.addAll(tmp.lbsLiveStreamReport);
                barrier.countDown();
            }
        }
    }
    private void doLbsPostQuic(List<RtcLbsConfig.RtcLbsAddress> lbsAddressList, RtcLbsConfig.RtcLbsAddress lbsAddress,String path,String scheme,
                               HashMap<String, String> headers,String body,Result result,CountDownLatch barrier){
        List<String> ipv4List = lbsAddress.ipv4List;

        // Without IPs a QUIC address cannot be tried, so the walk moves straight on to the next
        // address.
        if(ipv4List == null || ipv4List.isEmpty()){
            Trace.e(TAG,"doLbsPostQuic iPv4 list is null");
            doLbsPostInternal(lbsAddressList,path,headers,body,result,barrier);
        }else{

            // IPs are tried one at a time: each failing callback re-enters this method, which
            // takes the next ipIndex, and once the list is used up the next address is taken. With
            // two IPs, a failure on index 0 leads to index 1, and a failure there leads to
            // doLbsPostInternal.
            if (lbsAddress.ipIndex < ipv4List.size()) {
                if(isTimeout) {
                    Trace.e(TAG,"doLbsPostQuic index: " + lbsAddress.ipIndex + ",but timeout, so return");
                    return;
                }

                // index and ip are captured before ipIndex advances, so the callback logs and
                // reports the IP it actually used.
                int index = lbsAddress.ipIndex;
                String ip = ipv4List.get(lbsAddress.ipIndex);
                Trace.i(TAG, "doLbsPostQuic index: " + index + ",ip: " + ip + ", path: " + path);
                lbsAddress.ipIndex++;

                Http3Request request = new Http3Request(Http3Request.HttpRequestMethod.POST, scheme, ip, path, lbsAddress.domain, headers, body, new Http3Callback() {
                    @Override
                    public void callback(int code, String responseHeader, String responseBody) {
                        Trace.i(TAG, "doLbsPostQuic index: " + index + " , response code: " + code);
                        // Only HTTP 200 counts here; the code inside the body is mapped later by
                        // parseResponse.
                        boolean success = code == 200;
                        RtcLbsReportAddress reportAddress = new RtcLbsReportAddress(lbsAddress.domain,RtcLbsConfig.LBS_TYPE_QUIC,ip,success ? 0 : 1);
                        result.lbsLiveStreamReport.add(reportAddress);
                        if (success) {
                            parseResponse(result,responseBody);
                            barrier.countDown();
                        }else{
                            if(isTimeout) return;
                            doLbsPostQuic(lbsAddressList,lbsAddress,path,scheme,headers,body,result,barrier);
                        }
                    }
                });
                // The request is handed to the native engine and this method returns at once; the
                // outcome arrives in the callback above.
                LavaRtcEngineImpl.nativeHttp3Request(request);
            } else {
                Trace.w(TAG,"doLbsPostQuic index >= size use other domain!");
                doLbsPostInternal(lbsAddressList,path,headers,body,result,barrier);
            }
        }
    }
    private void doLbsPostSni(List<RtcLbsConfig.RtcLbsAddress> lbsAddressList ,RtcLbsConfig.RtcLbsAddress lbsAddress,String path,String scheme,
                              HashMap<String, String> headers,String body,Result result,CountDownLatch barrier){
        List<String> ipv4List = lbsAddress.ipv4List;
        // With no IPs, the domain itself is posted to once, and the report entry carries no IP.
        if(ipv4List == null || ipv4List.isEmpty()){
            String url = scheme + "://" + lbsAddress.domain + path;

            if(isTimeout) {
                Trace.e(TAG,"doLbsPostSni domain: " + url + ", but timeout so return");
                return;
            }

            Trace.i(TAG,"doLbsPostSni domain iPv4 list is null use domain: " + url);

            int type = RtcLbsConfig.LBS_TYPE_HTTPS;
            if(!scheme.equals("https")) type = RtcLbsConfig.LBS_TYPE_HTTP;
            HttpStackResponse httpStackResponse = HttpStack.doPost(url, headers, body.getBytes(),onceTimeOut);

            if(httpStackResponse != null && httpStackResponse.code == 200){
                Trace.i(TAG,"doLbsPostSni domain: " + lbsAddress.domain + ", response code: " + httpStackResponse.code);
                parseResponse(result,httpStackResponse.result);
                barrier.countDown();

                RtcLbsReportAddress reportAddress = new RtcLbsReportAddress(lbsAddress.domain,type,null,0);
                result.lbsLiveStreamReport.add(reportAddress);
            }else{
                Trace.w(TAG,"doLbsPostSni domain" + lbsAddress.domain + ", response code: " + (httpStackResponse == null ? "null" : httpStackResponse.code));

                RtcLbsReportAddress reportAddress = new RtcLbsReportAddress(lbsAddress.domain,type,null,1);
                result.lbsLiveStreamReport.add(reportAddress);
                Trace.w(TAG,"doLbsPostSni domain failed use other domain!");
                doLbsPostInternal(lbsAddressList,path,headers,body,result,barrier);
            }
            return;
        }

        boolean success = false;

        // Unlike the QUIC path, IPs here are tried in a blocking loop on the current thread, and
        // the first 200 reply ends the loop.
        for (String ip : ipv4List) {
            String url = scheme + "://" +  ip + path;

            // After the timeout the remaining IPs are skipped without requests; the walk then
            // moves on, and later addresses also stop on the flag.
            if(isTimeout) {
                Trace.e(TAG,"doLbsPostSni ip: " + ip + ", path: " + path + ", but timeout so return");
                continue;
            }

            Trace.i(TAG,"doLbsPostSni ip: " + ip + ", path: " + path);

            int type = RtcLbsConfig.LBS_TYPE_HTTPS;
            HttpStackResponse httpStackResponse;

            if(scheme.equals("https")){
                // https posts go to the IP, with the domain passed as the SNI host name; http
                // posts go to the IP alone.
                httpStackResponse = HttpStack.doPostSNI(url, headers, body.getBytes(),onceTimeOut,ip,lbsAddress.domain);
            }else{
                type = RtcLbsConfig.LBS_TYPE_HTTP;
                httpStackResponse = HttpStack.doPost(url, headers, body.getBytes(),onceTimeOut);
            }

            if(httpStackResponse == null || httpStackResponse.code != 200){
                Trace.w(TAG,"doLbsPostSni ip: " + ip + ", response code: " + (httpStackResponse == null ? "null" : httpStackResponse.code));

                RtcLbsReportAddress reportAddress = new RtcLbsReportAddress(lbsAddress.domain,type,ip,1);
                result.lbsLiveStreamReport.add(reportAddress);
                continue;
            }else{
                Trace.i(TAG,"doLbsPostSni ip: " + ip + ", response code: " + httpStackResponse.code);
                parseResponse(result,httpStackResponse.result);
                barrier.countDown();
                success = true;

                RtcLbsReportAddress reportAddress = new RtcLbsReportAddress(lbsAddress.domain,type,ip,0);
                result.lbsLiveStreamReport.add(reportAddress);
                break;
            }
        }

        // Every IP failed or was skipped, so the next address is tried.
        if (!success){
            doLbsPostInternal(lbsAddressList,path,headers,body,result,barrier);
        }
    }

    /**
     * Hands the POST to the native HttpDNS layer and waits up to TIME_OUT for completeCallback.
     */
    private Result doDnsPost(HashMap<String, String> headers) {
        long start = System.currentTimeMillis();
        Result result = new Result();
        CountDownLatch barrier = new CountDownLatch(1);
        HttpDnsRequest request = new HttpDnsRequest();
        request.setMethod(HttpDnsRequest.HttpRequestMethod.POST);
        request.setTimeOut(onceTimeOut);
        // The single-attempt and the multiple-attempt timeout are both 4 000 ms.
        request.setMultipleTimeOut(onceTimeOut);
        // Headers are flattened into "Name:value" lines, each ending in a newline; the two headers
        // set in request() give two lines, in HashMap iteration order.
        StringBuilder strHeader = new StringBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            strHeader.append(entry.getKey()).append(":").append(entry.getValue());
            strHeader.append("\n");
        }
        request.setHeader(strHeader.toString());
        request.setBody(body);
        request.setUrl(url);
        request.setCallback(new HttpDnsCallback() {
            @Override
            public boolean checkCallback(int index,int code, String header, String body) {
                Trace.i(TAG, "doDnsPost httpdns checkCallback index: " + index + " code: " + code);
                // An attempt is accepted only with HTTP 200 and a JSON body that has a code key; a
                // JSON error or any other status returns false.
                if (code == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject.has("code")) {
                            Trace.i(TAG, "doDnsPost httpdns checkCallback index: " + index + " response success");
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Trace.e(TAG, "doDnsPost httpdns checkCallback index failed, response: " + body);
                return false;
            }

            @Override
            public void completeCallback(int code, String msg, String header, String body) {
                Trace.i(TAG, "doDnsPost httpdns completeCallback: " + code + " msg: " + msg);
                // The latch is released whatever the code; only a 200 body is parsed, so any other
                // code leaves the default 1417.
                if (code == 200) {
                    parseResponse(result, body);
                }
                barrier.countDown();
            }
        });
        Trace.i(TAG, "doDnsPost httpdns");

        // When the native call returns false, no wait happens and the plain POST route runs
        // instead with the full TIME_OUT.
        if (LavaRtcEngineImpl.nativeHttpDnsRequest(request)) {
            ThreadUtils.awaitUninterruptibly(barrier,TIME_OUT);
            long end = System.currentTimeMillis();
            result.rtt = end - start;
            return result;
        } else {
            return doHttpPost(headers, TIME_OUT);
        }
    }

    /**
     * A single blocking POST to the full URL; rtt covers only the network call.
     */
    private Result doHttpPost(HashMap<String, String> headers,int timeOutMs) {
        Trace.i(TAG, "doHttpPost url: " + url);
        long start = System.currentTimeMillis();
        HttpStackResponse httpStackResponse = HttpStack.doPost(url, headers, body.getBytes(), timeOutMs);
        Result result = new Result();
        long end = System.currentTimeMillis();
        result.rtt = end - start;

        // No response or an empty body leaves code at its default 1417 and msg null.
        if (httpStackResponse == null || StringUtils.isEmpty(httpStackResponse.result)) {
            return result;
        }

        parseResponse(result, httpStackResponse.result);
        return result;
    }

    /**
     * Maps the server's code into the result code space: 200 becomes 0, 500 becomes 1500, 400 to
     * 404 are shifted, and anything else becomes 1417.
     */
    private void parseResponse(Result result, String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // A missing code reads as -1 and so ends in the 1417 branch.
            result.code = jsonObject.optInt("code", -1);
            if (result.code == 200) { // 成功时，code是200
                result.code = 0;
            } else if (result.code == 500) {
                result.code = 1500;
            } else if (result.code >= 400 && result.code <= 404) {
                // For example 403 becomes 1403, while 405 falls to the 1417 branch.
                result.code = 1000 + result.code;
            } else {
                result.code = 1417;
            }
            // An absent errmsg gives an empty string, not null.
            result.msg = jsonObject.optString("errmsg");
        } catch (JSONException e) {
            e.printStackTrace();
            Trace.e(TAG, "http request error: " + e.getMessage());
        }
    }
}
