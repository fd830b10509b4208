/*
 * Sends one POST body by racing several LBS addresses on parallel threads, and returns the first
 * 200 response, else the last failure, else a timeout result. request() starts between one and
 * four worker threads. Each worker takes the next unused domain/IP pair from a shared synchronized
 * cursor, posts over QUIC or HTTP(S), and on failure moves on to the next pair. When the pairs run
 * out, the workers together fall back once to HttpDNS or to a plain post of the server URL. A
 * one-count latch releases request() on the first success or when that fallback fails, and every
 * address tried is recorded for reporting.
 */
package com.netease.lava.nertc.interact.lbs;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.lava.api.Trace;
import com.netease.lava.api.http3.Http3Callback;
import com.netease.lava.api.http3.Http3Request;
import com.netease.lava.api.httpdns.HttpDnsCallback;
import com.netease.lava.api.httpdns.HttpDnsRequest;
import com.netease.lava.base.http.HttpStack;
import com.netease.lava.base.http.HttpStackResponse;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.CommonUtils;
import com.netease.lava.impl.LavaRtcEngineImpl;
import com.netease.lava.nertc.impl.GlobalRef;

import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class MixedServerPostRequest {

    private static final String TAG = "MixedServerPostRequest";

    /**
     * Upper bound on worker threads; a larger configured count is cut down to this.
     */
    private static final int MAX_CONCURRENCE_COUNT = 4;

    private final String serverUrl;
    private final String body;
    private final HashMap<String, String> headers;
    private final int concurrenceCount;
    private MixedRequestCallback mixedRequestCallback;

    /**
     * Longest time request() waits for a result; set both timeouts before calling request().
     */
    private int totalTimeoutMs = 10000;
    /**
     * Timeout handed to each HTTP, SNI and HttpDNS post.
     */
    private int singleTimeOut = 4000;
    /**
     * Set once request() stops waiting, so workers still running do not start new attempts.
     */
    private boolean isTimeout;
    private final String uriPath;

    /**
     * Domain the shared cursor is on; it only moves forward, and only under the object lock.
     */
    private int currentUsedDomainIndex;
    /**
     * Private copy of the caller's domains whose IPv4 cursors getUnusedDomainInfo advances.
     */
    private final List<RtcLbsConfig.RtcLbsDomain> lbsDomainList;
    /**
     * Count of one, released by the first success or by a failed DNS or plain HTTP fallback,
     * whichever comes first.
     */
    private final CountDownLatch requestResultBarrier = new CountDownLatch(1);
    /// Addresses used so far, for reporting
    private final ArrayList<RtcLbsReportAddress> lbsReportAddressList = new ArrayList<>();
    /**
     * First 200 response; later successes are only logged.
     */
    private MixedRequestResult firstSuccessResult;
    /**
     * Replaced by each failed attempt, so it holds the most recent failure.
     */
    private MixedRequestResult lastFailedResult;
    /**
     * Chosen once request() stops waiting and returned by every later call.
     */
    private MixedRequestResult finalResult;

    /// Flag to check if a request has been sent
    private final AtomicBoolean hadRequestDns = new AtomicBoolean(false);
    private final AtomicBoolean hadRequestHttp = new AtomicBoolean(false);


    /**
     * A concurrency of 0 here ends up as one worker thread, because tryConcurrentLbsPost raises
     * values below one to one.
     */
    public MixedServerPostRequest(String serverUrl, String body, HashMap<String, String> headers,
                                  List<RtcLbsConfig.RtcLbsDomain> lbsDomains) {
        this(0, serverUrl, body, headers, lbsDomains);
    }

    public MixedServerPostRequest(int concurrenceCount, String serverUrl, String body, HashMap<String, String> headers,
                                  List<RtcLbsConfig.RtcLbsDomain> lbsDomains) {
        this.serverUrl = serverUrl;
        this.body = body;
        this.headers = headers;
        // Copies the domains so that advancing their cursors never changes the caller's objects.
        // This must run before calculateConcurrenceCount, which reads the copy.
        this.lbsDomainList = deepObjCopy(lbsDomains);
        // Only the path is kept; each attempt puts its own scheme and host in front of it.
        this.uriPath = Uri.parse(serverUrl).getPath();
        this.concurrenceCount = calculateConcurrenceCount(concurrenceCount);
        // The copies carry over the caller's currentUsedIpv4Index, so every cursor is rewound to
        // the first address.
        resetLbsDomains();
    }

    public void setMixedRequestCallback(MixedRequestCallback mixedRequestCallback) {
        this.mixedRequestCallback = mixedRequestCallback;
    }

    public void setTotalTimeoutMs(int totalTimeoutMs) {
        this.totalTimeoutMs = totalTimeoutMs;
    }

    public void setSingleTimeOut(int singleTimeOut) {
        this.singleTimeOut = singleTimeOut;
    }

    /**
     * Blocks the calling thread for up to totalTimeoutMs. A second call returns the cached result
     * without sending anything.
     */
    public MixedRequestResult request() {
        if (finalResult != null) {
            return finalResult;
        }
        long requestStart = SystemClock.elapsedRealtime();
        tryConcurrentLbsPost();
        // Returns early when the latch is released; otherwise it waits the whole total timeout and
        // ignores interrupts.
        ThreadUtils.awaitUninterruptibly(requestResultBarrier, totalTimeoutMs);
        // Set even after an early release, so hadFinished turns true and no worker starts another
        // attempt.
        isTimeout = true;
        long totalCostMs = SystemClock.elapsedRealtime() - requestStart;
        ensureFinalResult(totalCostMs);
        Trace.i(TAG, "request done: ret : " + finalResult + " , timeout: " + totalCostMs);
        return finalResult;
    }

    /**
     * Gives an empty list for null or empty input, so later loops need no null checks.
     */
    private List<RtcLbsConfig.RtcLbsDomain> deepObjCopy(List<RtcLbsConfig.RtcLbsDomain> lbsDomains) {
        if (CommonUtils.isCollectionEmpty(lbsDomains)) {
            return new ArrayList<>(1);
        }
        List<RtcLbsConfig.RtcLbsDomain> copyRtcLbsDomains = new ArrayList<>(lbsDomains.size());
        for (RtcLbsConfig.RtcLbsDomain rtcLbsDomain : lbsDomains) {
            copyRtcLbsDomains.add(rtcLbsDomain.deepObjCopy());
        }
        return copyRtcLbsDomains;
    }

    private synchronized void resetLbsDomains() {
        for (RtcLbsConfig.RtcLbsDomain rtcLbsDomain : lbsDomainList) {
            rtcLbsDomain.reset();
        }
    }

    /**
     * Caps the configured count at MAX_CONCURRENCE_COUNT and at the number of addresses, counting
     * a domain with no IPv4 list as one address. Example: config 6 with one domain of 2 IPs and
     * one with none gives min(4, 3) = 3.
     */
    private int calculateConcurrenceCount(int config) {
        if (config > MAX_CONCURRENCE_COUNT) {
            config = MAX_CONCURRENCE_COUNT;
        }
        int totalIpCount = 0;
        for (RtcLbsConfig.RtcLbsDomain lbsAddress : lbsDomainList) {
            if (CommonUtils.isCollectionEmpty(lbsAddress.ipv4List)) {
                totalIpCount++;
            } else {
                totalIpCount += lbsAddress.ipv4List.size();
            }
        }
        Trace.i(TAG, "setConcurrenceCount , config: " + config + " , totalIpCount: " + totalIpCount);
        return Math.min(config, totalIpCount);
    }

    /**
     * Starts one plain thread per worker; each runs its own chain of attempts until success,
     * timeout or running out of addresses.
     */
    private void tryConcurrentLbsPost() {
        int concurrenceCount = this.concurrenceCount;
        // A count of zero or less, from the default constructor or an empty domain list, still
        // starts one worker, so the fallback path runs.
        if (concurrenceCount < 1) {
            concurrenceCount = 1;
        }
        for (int i = 0; i < concurrenceCount; i++) {
            new Thread(() -> doUnusedLbsIpPost()).start();
        }
    }

    /**
     * Runs at the start of each worker and on every retry after a failure. It takes the next
     * address and picks the transport by type. With no address left, it uses HttpDNS when
     * GlobalRef.isHttpDns is set and plain HTTP otherwise.
     */
    private void doUnusedLbsIpPost() {
        SelectedIndexRtcLbsDomain domainInfo = getUnusedDomainInfo();
        if (domainInfo == null) {
            if (GlobalRef.isHttpDns) {
                doDnsPost();
            } else {
                doHttpPost();
            }
        } else if (domainInfo.lbsAddress.type == RtcLbsConfig.LBS_TYPE_QUIC) {
            doLbsDomainNewIPQuicPost(domainInfo);
        } else {
            doLbsDomainNewIPSniPost(domainInfo);
        }
    }

    /**
     * The native call returns at once, and the callback later records the outcome and, on failure,
     * carries on the chain.
     */
    private void doLbsDomainNewIPQuicPost(SelectedIndexRtcLbsDomain selectDomain) {
        if (hadFinished()) {
            Trace.w(TAG, "doLbsPostQuic index: " + selectDomain.selectedIpv4Index + ", but hadFinished, so return");
            return;
        }
        RtcLbsConfig.RtcLbsDomain lbsAddress = selectDomain.lbsAddress;
        int usedIpIndex = selectDomain.selectedIpv4Index;
        final List<String> ipv4List = lbsAddress.ipv4List;
        String protocol = (lbsAddress.type == RtcLbsConfig.LBS_TYPE_HTTP) ? "http" : "https";
        long requestStart = SystemClock.elapsedRealtime();
        final String ip = ipv4List.get(usedIpIndex);
        // Recorded before sending, so the report also lists attempts that never answer.
        addRtcLbsReportAddress(lbsAddress.domain, RtcLbsConfig.LBS_TYPE_QUIC, ip);
        Trace.i(TAG, "doLbsPostQuic index: " + usedIpIndex + ", ip: " + ip);
        final Http3Request request = new Http3Request(
                Http3Request.HttpRequestMethod.POST,
                protocol,
                ip,
                uriPath,
                lbsAddress.domain,
                this.headers,
                this.body, new Http3Callback() {
            @Override
            public void sessResumeInfoCallback(ByteBuffer data, int dataSize) {
            }

            @Override
            public void callback(int code, String headers, String result) {
                if (code == HttpURLConnection.HTTP_OK) {
                    Trace.i(TAG, "doLbsPostQuic response index: " + usedIpIndex + " ,  code: " + code + " , ip: " + ip);
                    responseSuccess(lbsAddress.domain, RtcLbsConfig.LBS_TYPE_QUIC, ip, headers, result,
                            SystemClock.elapsedRealtime() - requestStart);
                } else {
                    Trace.w(TAG, "doLbsPostQuic failed response index: " + usedIpIndex + " ,  code: "
                            + code + " , ip: " + ip);
                    responseFailed(code, lbsAddress.domain, RtcLbsConfig.LBS_TYPE_QUIC, ip, headers, result,
                            SystemClock.elapsedRealtime() - requestStart);
                    // Carries on with the next unused address from inside the callback.
                    doUnusedLbsIpPost();
                }
            }
        });
        LavaRtcEngineImpl.nativeHttp3Request(request, null, 0);
    }

    /**
     * Runs on the worker thread and blocks for up to singleTimeOut per post.
     */
    private void doLbsDomainNewIPSniPost(SelectedIndexRtcLbsDomain selectDomainInfo) {
        RtcLbsConfig.RtcLbsDomain lbsAddress = selectDomainInfo.lbsAddress;
        if (hadFinished()) {
            Trace.w(TAG, "doLbsPostSni domain: " + lbsAddress.domain + ", but hadFinished so return");
            return;
        }
        int lbsRequestType;
        final List<String> ip_v4_list = lbsAddress.ipv4List;
        String protocol = (lbsAddress.type == RtcLbsConfig.LBS_TYPE_HTTP) ? "http" : "https";
        // Any non-QUIC type other than LBS_TYPE_HTTP is sent as HTTPS.
        lbsRequestType = protocol.equals("https") ? RtcLbsConfig.LBS_TYPE_HTTPS : RtcLbsConfig.LBS_TYPE_HTTP;
        int usedIpIndex = selectDomainInfo.selectedIpv4Index;
        if (!CommonUtils.isCollectionEmpty(ip_v4_list)) {
            long requestStart = SystemClock.elapsedRealtime();
            final String ip = ip_v4_list.get(usedIpIndex);
            String ipUrl = protocol + "://" + ip + uriPath;
            addRtcLbsReportAddress(lbsAddress.domain, lbsRequestType, ip);
            Trace.i(TAG, "doLbsPostSni ip: " + ip + ", path: " + uriPath);
            HttpStackResponse response;
            // HTTPS to a bare IP goes through doPostSNI with the domain passed along; plain HTTP
            // posts straight to the IP URL.
            if (lbsRequestType == RtcLbsConfig.LBS_TYPE_HTTPS) {
                response = HttpStack.doPostSNI(ipUrl, headers, body.getBytes(), singleTimeOut,
                        ip, lbsAddress.domain);
            } else {
                response = HttpStack.doPost(ipUrl, headers, body.getBytes(), singleTimeOut);
            }
            // A null response counts as code -1 and is recorded as a failure.
            int responseCode = (response != null) ? response.code : -1;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Trace.i(TAG, "doLbsPostSni response ip: " + ip + ", code: " + response.code);
                responseSuccess(lbsAddress.domain, lbsRequestType, ip, response.headers, response.result,
                        SystemClock.elapsedRealtime() - requestStart);
            } else {
                Trace.w(TAG, "doLbsPostSni response ip: " + ip + ", code: " +
                        (response == null ? "null" : response.code));
                responseFailed(responseCode, lbsAddress.domain, lbsRequestType, ip, response != null
                                ? response.headers : null, response != null ? response.result : null,
                        SystemClock.elapsedRealtime() - requestStart);
                doUnusedLbsIpPost();
            }
        } else {
            // With no IPv4 list, the domain name itself is posted to; getUnusedDomainInfo hands
            // this case out only once, at index 0.
            addRtcLbsReportAddress(lbsAddress.domain, lbsRequestType, null);
            long requestStart = SystemClock.elapsedRealtime();
            String ipUrl = protocol + "://" + lbsAddress.domain + uriPath;
            Trace.i(TAG, "doLbsPostSni  whithout ip , domain: " + lbsAddress.domain);
            HttpStackResponse response = HttpStack.doPost(ipUrl, headers, body.getBytes(), singleTimeOut);
            int responseCode = (response != null) ? response.code : -1;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Trace.i(TAG, "doLbsPostSni whithout ip response success , domain: "
                        + lbsAddress.domain + ", code: " + response.code);
                responseSuccess(lbsAddress.domain, lbsRequestType, null, response.headers, response.result,
                        SystemClock.elapsedRealtime() - requestStart);
            } else {
                Trace.w(TAG, "doLbsPostSni whithout ip response failed , domain"
                        + lbsAddress.domain + ", code: " + (response == null ? "null" : response.code));
                responseFailed(responseCode, lbsAddress.domain, lbsRequestType, null,
                        response != null ? response.headers : null, response != null ? response.result : null, SystemClock.elapsedRealtime() - requestStart);
                doUnusedLbsIpPost();
            }
        }
    }

    /**
     * Sends at most once per request across all workers. Its failure ends the wait at once, even
     * while other workers may still be posting to earlier addresses.
     */
    private void doDnsPost() {
        if (hadFinished()) {
            Trace.w(TAG, "doDnsPost , but hadFinished so return");
            return;
        }
        // compareAndSet lets only the first worker that runs out of addresses send; the others
        // return, which ends their chains.
        if (!hadRequestDns.compareAndSet(false, true)) {
            Trace.w(TAG, "doDnsPost , but had do");
            return;
        }
        Trace.i(TAG, "doDnsPost httpdns");
        long requestStart = SystemClock.elapsedRealtime();
        HttpDnsRequest request = new HttpDnsRequest();
        request.setMethod(HttpDnsRequest.HttpRequestMethod.POST);
        request.setTimeOut(singleTimeOut);
        request.setMultipleTimeOut(singleTimeOut);
        request.setHeader(this.headers);
        request.setBody(this.body);
        request.setUrl(this.serverUrl);
        request.setCallback(new HttpDnsCallback() {
            @Override
            public boolean checkCallback(int code, int httpCode, String headers, String result) {
                // Passes the check to the caller's callback; with none set, it answers false.
                MixedRequestCallback requestCallback = mixedRequestCallback;
                if (requestCallback != null) {
                    return requestCallback.dnsCheckCallback(request, code, httpCode, headers, result);
                }
                return false;
            }

            @Override
            public void completeCallback(int code, String msg, String headers, String result) {
                if (code == HttpURLConnection.HTTP_OK) {
                    Trace.i(TAG, "doDnsPost httpdns completeCallback: " + code + " msg: " + msg);
                    // Fallback results pass a null domain, so they are left out of the address
                    // report.
                    responseSuccess(null, -1, null, headers, result, SystemClock.elapsedRealtime() - requestStart);
                } else {
                    Trace.w(TAG, "doDnsPost falied httpdns completeCallback: " + code + " msg: " + msg);
                    responseFailed(code, null, -1, null, headers, result, SystemClock.elapsedRealtime() - requestStart);
                    requestResultBarrier.countDown();
                }
            }
        });
        // If the native engine refuses the HttpDNS request, plain HTTP is tried instead;
        // hadRequestHttp still keeps that to one send.
        if (!LavaRtcEngineImpl.nativeHttpDnsRequest(request)) {
            Trace.w(TAG, "doDnsPost httpdns failed , so use http post");
            doHttpPost();
        }
    }

    /**
     * Last resort: posts to the original server URL at most once per request and releases the
     * latch on failure.
     */
    private void doHttpPost() {
        if (hadFinished()) {
            Trace.w(TAG, "doHttpPost , but hadFinished so return");
            return;
        }
        if (!hadRequestHttp.compareAndSet(false, true)) {
            Trace.w(TAG, "doHttpPost , but had do");
            return;
        }
        long requestStart = SystemClock.elapsedRealtime();
        HttpStackResponse response = HttpStack.doPost(serverUrl, headers, body.getBytes(), singleTimeOut);
        int responseCode = (response != null) ? response.code : -1;
        if (responseCode == HttpURLConnection.HTTP_OK) {
            Trace.i(TAG, "doHttpPost , responseCode : " + responseCode);
            responseSuccess(null, -1, null, response.headers, response.result,
                    SystemClock.elapsedRealtime() - requestStart);
        } else {
            Trace.i(TAG, "doHttpPost , failed responseCode : " + responseCode);
            responseFailed(responseCode, null, -1, null, response != null ? response.headers : null, response != null ? response.result : null,
                    SystemClock.elapsedRealtime() - requestStart);
            requestResultBarrier.countDown();
        }
    }

    /**
     * Hands out the next domain/IP pair, moving the cursors under the lock so parallel workers
     * never get the same pair; returns null when every domain is used up. Example: domain A
     * (HTTPS, IPs x and y) then domain B (HTTP, no IPs) yields A/0, A/1, B/0 (the domain name),
     * then null.
     */
    private synchronized SelectedIndexRtcLbsDomain getUnusedDomainInfo() {
        if (currentUsedDomainIndex >= lbsDomainList.size()) {
            return null;
        } else {
            RtcLbsConfig.RtcLbsDomain lbsAddress = lbsDomainList.get(currentUsedDomainIndex);
            List<String> ipv4List = lbsAddress.ipv4List;
            int usedIpIndex = lbsAddress.currentUsedIpv4Index;
            // Advanced before the checks, so each call uses up one slot even when the domain turns
            // out to be exhausted.
            lbsAddress.currentUsedIpv4Index++;
            // A QUIC domain needs an IP, so one with no IPv4 addresses is skipped entirely.
            if (lbsAddress.type == RtcLbsConfig.LBS_TYPE_QUIC) {
                if (CommonUtils.isCollectionEmpty(ipv4List)) {
                    currentUsedDomainIndex++;
                    return getUnusedDomainInfo();
                }
            } else {
                if (CommonUtils.isCollectionEmpty(ipv4List)) {
                    // Other types with no IPs are handed out once, at index 0, so the domain name
                    // is posted to; the second visit moves on to the next domain.
                    if (usedIpIndex > 0) {
                        currentUsedDomainIndex++;
                        return getUnusedDomainInfo();
                    }
                }
            }
            if (CommonUtils.isCollectionNotEmpty(ipv4List)) {
                // Past the last IP, the cursor moves to the next domain and tries again.
                if (usedIpIndex >= ipv4List.size()) {
                    currentUsedDomainIndex++;
                    return getUnusedDomainInfo();
                }
            }
            return new SelectedIndexRtcLbsDomain(lbsAddress, usedIpIndex);
        }
    }

    /**
     * True after the first success, once the final result is chosen, or once request() stops
     * waiting; each attempt checks it before sending.
     */
    private synchronized boolean hadFinished() {
        return firstSuccessResult != null || finalResult != null || isTimeout;
    }

    /// Report LBS start.
    private synchronized void addRtcLbsReportAddress(String domain, int type, String ip) {
        // Fallback posts pass a null domain and are not reported.
        if (domain == null) {
            return;
        }
        // New entries start with code 0 and isCanceled true until updateRtcLbsReportAddress
        // records the outcome.
        RtcLbsReportAddress rtcLbsReportAddress = new RtcLbsReportAddress(domain, type, ip, 0, true);
        this.lbsReportAddressList.add(rtcLbsReportAddress);
    }

    /**
     * Finds the first entry with the same type, domain and IP and stores the outcome, 0 for
     * success and 1 for failure. An entry that finishes after a success already exists is marked
     * canceled.
     */
    private synchronized void updateRtcLbsReportAddress(String domain, int type, String ip, int code) {
        if (domain == null) {
            return;
        }
        boolean alreadySuccess = (firstSuccessResult != null);
        for (RtcLbsReportAddress address : lbsReportAddressList) {
            if (type == address.type && TextUtils.equals(domain, address.domain)
                    && TextUtils.equals(ip, address.ip)) {
                address.code = code;
                /// If this result is already success ,upload that is canceled
                address.isCanceled = alreadySuccess;
                break;
            }
        }
    }

    /**
     * Only the first success is kept and releases the latch; its result copies every address tried
     * so far.
     */
    private synchronized void responseSuccess(String domain, int type, String ip, String headers, String result,
                                              long cost) {
        boolean alreadySuccess = (firstSuccessResult != null);
        // Runs before firstSuccessResult is set, so the winning address is not marked canceled.
        updateRtcLbsReportAddress(domain, type, ip, 0);
        if (alreadySuccess) {
            Trace.w(TAG, "response success but already success domain: " + domain + ", ip: "
                    + ip + " , type: " + type + " , rtt: " + cost);
        } else {
            firstSuccessResult = new MixedRequestResult(HttpURLConnection.HTTP_OK,
                    lbsReportAddressList, headers, result, cost);
            requestResultBarrier.countDown();
        }
    }

    /**
     * Each failure replaces lastFailedResult but does not release the latch, so the worker goes on
     * to the next address.
     */
    private synchronized void responseFailed(int retCode, String domain, int type, String ip,
                                             String header, String responseRet, long rtt) {
        updateRtcLbsReportAddress(domain, type, ip, 1);
        lastFailedResult = new MixedRequestResult(retCode, lbsReportAddressList, header,
                responseRet, rtt);
    }

    /**
     * Prefers the first success, then the last failure; with neither, builds a 408 result that
     * covers the addresses tried. Either way, totalCostMs is set to the time spent waiting.
     */
    private synchronized void ensureFinalResult(long timeout) {
        finalResult = (firstSuccessResult != null) ? firstSuccessResult : lastFailedResult;
        if (finalResult == null) {
            finalResult = new MixedRequestResult(HttpURLConnection.HTTP_CLIENT_TIMEOUT, lbsReportAddressList,
                    null, null, timeout);
        }
        finalResult.totalCostMs = timeout;
    }

    /**
     * Pairs a domain with the IPv4 index handed out for one attempt.
     */
    private static class SelectedIndexRtcLbsDomain {
        public final RtcLbsConfig.RtcLbsDomain lbsAddress;
        public final int selectedIpv4Index;

        public SelectedIndexRtcLbsDomain(RtcLbsConfig.RtcLbsDomain lbsAddress, int selectedIpv4Index) {
            this.lbsAddress = lbsAddress;
            this.selectedIpv4Index = selectedIpv4Index;
        }
    }

    /**
     * Result returned by request(). It holds a status code (200 on success, the failing code, -1
     * when there was no response, or 408 when nothing finished), the response header and body, the
     * attempt's round-trip time and the whole wait.
     */
    public static class MixedRequestResult {
        public final int requestRetCode;
        public final ArrayList<RtcLbsReportAddress> reportUsedLbsAddressList;
        public final String responseHeader;
        public final String responseRet;
        public long rttCostMs;
        public long totalCostMs;

        public MixedRequestResult(int code,
                                  ArrayList<RtcLbsReportAddress> lbsReportAddresses,
                                  String header,
                                  String ret,
                                  long rtt) {
            this.requestRetCode = code;
            // Copies the list, so addresses added later do not appear here, while entries already
            // present are shared and still receive later outcome updates.
            this.reportUsedLbsAddressList = new ArrayList<>();
            this.reportUsedLbsAddressList.addAll(lbsReportAddresses);
            this.responseHeader = header;
            this.responseRet = ret;
            this.rttCostMs = rtt;
        }

        @Override
        public String toString() {
            return "MixedRequestResult{" +
                    "code=" + requestRetCode +
                    ", rtt=" + rttCostMs +
                    ", total=" + totalCostMs +
                    ", header='" + responseHeader + '\'' +
                    ", ret='" + responseRet + '\'' +
                    '}';
        }
    }

    /**
     * Lets the caller accept or reject HttpDNS responses through dnsCheckCallback.
     */
    public interface MixedRequestCallback {
        void sessionResumeInfoCallback(ByteBuffer params, int size);

        boolean dnsCheckCallback(HttpDnsRequest request, int code, int httpCode, String headers, String result);
    }
}
