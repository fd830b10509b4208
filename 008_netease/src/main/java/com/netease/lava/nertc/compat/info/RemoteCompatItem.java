/*
 * Keeps a compatibility configuration in a local cache file and refreshes it from a remote URL. On
 * construction, prepareConfig reads the cached file (a version int, an ETag and a serialized map)
 * and pushes its default section, and in one case its extra section, to notifyConfigChange. It
 * then decides whether a refresh is due. A refresh runs on a new thread, over HttpDns when
 * GlobalRef.isHttpDns is set or else over HttpStack.doGet, and hands the reply to parseResponse,
 * which rewrites the cache on 200, touches its timestamp on 304 and reports the outcome through
 * RequestLBSEvent. In sync mode the caller waits on mLock for a bounded time, and mRequestPending
 * and mRequestSuccess carry the request state between the threads.
 */
package com.netease.lava.nertc.compat.info;

import android.text.TextUtils;

import com.netease.lava.api.Trace;
import com.netease.lava.api.httpdns.HttpDnsCallback;
import com.netease.lava.api.httpdns.HttpDnsRequest;
import com.netease.lava.base.http.HttpStack;
import com.netease.lava.base.http.HttpStackResponse;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.SharedPreferencesUtil;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.impl.LavaRtcEngineImpl;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.compat.parser.Parser;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.interact.lbs.RtcLbsConfig;
import com.netease.lava.nertc.interact.lbs.RtcLbsParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.lbs.RequestLBSEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程兼容配置项
 */
public class RemoteCompatItem extends CompatItem {

    private static final String TAG = "RemoteCompatItem";

    /**
     * Upper bound of each timed wait on mLock in sync mode; the wait ends earlier when the request
     * thread notifies.
     */
    private static final long WAIT_TIME = 300;// in ms

    // 重试次数
    private static final int RETRY_TIMES = 2;

    private final String mUrl;
    private final String mCachePath;
    /**
     * Not final: prepareConfig replaces it with the cached refresh time (seconds times 1000) when
     * that value is non-zero.
     */
    private long mRefreshIntervalMs;
    private final Parser mParser;
    private final String mInfoKey;
    private String mDevice;
    /**
     * When true, prepareConfig blocks the caller; it is forced to true whenever no cache file
     * exists, so a first run waits for the server.
     */
    private boolean mSync;

    /**
     * Monitor used both while starting the request thread and for the wait/notify handshake
     * between the caller and that thread.
     */
    private final Object mLock = new Object();
    private boolean mRequestSuccess;
    /**
     * Counts re-runs of prepareConfig made from the sync wait and is compared against RETRY_TIMES.
     */
    private volatile int mRePrepareConfigCount = 0; //重试次数
    /**
     * Set before the request thread starts and cleared when the request finishes or fails; the
     * waiting caller only retries once it is false.
     */
    private volatile boolean mRequestPending;
    private PluginManager mPluginManager;

    /**
     * Runs prepareConfig at the end, so in sync mode construction itself can block for up to
     * WAIT_TIME per attempt.
     */
    RemoteCompatItem(String url, String cachePath, long refreshIntervalMs,
                            CompatInfo compatInfo, String device, boolean sync, PluginManager manager) {
        super(compatInfo);
        this.mUrl = url;
        this.mCachePath = cachePath;
        this.mRefreshIntervalMs = refreshIntervalMs;
        this.mParser = compatInfo.parser;
        this.mInfoKey = compatInfo.key;
        this.mDevice = device;
        this.mSync = sync;
        this.mPluginManager = manager;
        prepareConfig();
    }

    @Override
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public void prepareConfig() {
        // A missing parser, URL or cache path aborts before the cache is read or the server is
        // contacted.
        if (mParser == null) {
            Trace.e(TAG, "prepare " + mInfoKey + " config error: no parser!");
            return;
        }
        if (StringUtils.isBlank(mUrl)) {
            Trace.e(TAG, "prepare " + mInfoKey + " config error: url is blank!");
            return;
        }
        if (StringUtils.isBlank(mCachePath)) {
            Trace.e(TAG, "prepare " + mInfoKey + " config error: cache path is blank!");
            return;
        }
        // The cache file is named after the info key, e.g. key official gives official_config
        // under mCachePath.
        File localConfigFile = new File(mCachePath, mInfoKey + "_config");


        boolean needRefresh;
        // read from cache
        long lastModified = 0;
        // Zeroes stand for no usable cache: lastModified 0 makes delta the full current epoch
        // time, and version 0 differs from 2500, so either forces a refresh.
        int lastVersionCode = 0;
        String eTag = null;
        boolean grayExecuted = false;
        if (!localConfigFile.exists()) {
            mSync = true;
        }
        // Read order must match the write order in parseResponse: an int version, a UTF ETag, then
        // the serialized map.
        if (localConfigFile.exists() && localConfigFile.isFile() && localConfigFile.canRead()) {
            ObjectInputStream in = null;
            try {
                long thisStartTime = System.currentTimeMillis();
                in = new ObjectInputStream(new FileInputStream(localConfigFile));
                lastVersionCode = in.readInt();
                eTag = in.readUTF();
                Map<String, Object> config = (Map<String, Object>) in.readObject();
                if (config != null) {
                    Map<String, Object> mapDefault = (Map<String, Object>) config.get("default");
                    if (mapDefault != null) {
                        // Cached values are applied right away, before any network refresh, so the
                        // last known config is in effect even if the server cannot be reached.
                        notifyConfigChange(mapDefault, false);
                        try {
                            // The stored refresh time is in seconds; e.g. 600 becomes 600000 ms. A
                            // missing key makes toString throw, which is swallowed and leaves the
                            // interval unchanged.
                            int refreshTime = Integer.parseInt(mapDefault.get(CompatibleKey.KEY_LBS_REFRESH_TIME.toString()).toString());
                            if (refreshTime != 0) {
                                mRefreshIntervalMs = refreshTime * 1000L;
                            }
                        } catch (Exception ignored) {
                            // ignore
                        }
                    }
                    Map<String, Object> mapExtra = (Map<String, Object>) config.get("extra");
                    // The extra section is applied only for the official key and a cache written
                    // with version 2500; applying it sets grayExecuted, which forces a refresh
                    // below.
                    if (null != mapExtra && !mapExtra.isEmpty() && lastVersionCode == 2500
                            && mInfoKey.equals("official")) {
                        grayExecuted = true;
                        notifyConfigChange(mapExtra, true);
                    }
                } else {
                    Trace.w(TAG, "prepare " + mInfoKey + " config read is null ");
                }
                lastModified = localConfigFile.lastModified();
                Trace.i(TAG,
                        "prepare " + mInfoKey + " config from cache used " + (System.currentTimeMillis()
                                - thisStartTime) + " ms");
            } catch (Exception e) {
                Trace.e(TAG, "prepare " + mInfoKey + " config from cache error:" + e.getMessage());
                // A corrupt or unreadable file is deleted; lastModified stays 0, so delta equals
                // the current time and the check below requests a fresh copy.
                localConfigFile.delete();
            } finally {
                FileUtil.closeQuietly(in);
            }
        }
        long delta = System.currentTimeMillis() - lastModified;
        // Example: with a 3600000 ms interval and a file written 600000 ms ago, delta is below the
        // interval, so refresh depends only on the version, gray and device checks.
        needRefresh = delta > mRefreshIntervalMs || lastVersionCode != 2500
                || grayExecuted;
        //如果版本升级，也重新拉取一次最新的配置文件
        if (!needRefresh) {
            // Device name saved by parseResponse after the last successful download; a different
            // current device forces a refresh even within the interval, and the empty default
            // means nothing was saved yet.
            String preDevice = SharedPreferencesUtil.getInstance().getString(GlobalRef.applicationContext, "compat_device_name", "");
            if (!preDevice.equals(mDevice)) {
                Trace.i(TAG, mInfoKey + " compat device changed so refresh pre device : " + preDevice + "   current: " + mDevice);
                needRefresh = true;
            }
        }
        Trace.i(TAG,
                mInfoKey + " compat need refresh : " + needRefresh + " (interval=" + delta + ", lastVer="
                        + lastVersionCode + ", currentVer=" + 2500 + ", gray="
                        + grayExecuted + ")");

        // refresh
        if (!needRefresh) {
            return;
        }
        // Copied to a final local so the lambda can capture it.
        final String finalETag = eTag;
        // The thread starts while mLock is held; its notify needs the lock, so it cannot fire
        // until the caller has entered wait and released the monitor, and the wakeup is not lost.
        synchronized (mLock) {
            mRequestPending = true;
            new Thread(() -> {
                // Reset per attempt so the waiting caller reads only this request's outcome.
                mRequestSuccess = false;
                try {
                    HashMap<String, String> headers = new HashMap<>();
                    //请求Id 统一设为devcieId
                    String deviceId = DeviceUtils.getDeviceId(GlobalRef.applicationContext);
                    headers.put("X-Request-Id", deviceId);
                    if (StringUtils.isNotEmpty(finalETag)) {
                        // Sending the cached ETag lets the server answer 304, which parseResponse
                        // treats as unchanged and answers by only touching the file time.
                        headers.put("If-None-Match", finalETag);
                        Trace.i(TAG, "request new " + mInfoKey + " compat from server(" + finalETag + ")");
                    }
                    long startTime = System.currentTimeMillis();
                    if (GlobalRef.isHttpDns) {
                        HttpDnsRequest request = new HttpDnsRequest();
                        request.setMethod(HttpDnsRequest.HttpRequestMethod.GET);
                        request.setMultipleTimeOut(5000);
                        request.setTimeOut(5000);
                        StringBuilder strHeader = new StringBuilder();
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            // HttpDns takes the headers as one string of key:value lines, each
                            // ended by a newline.
                            strHeader.append(entry.getKey()).append(":").append(entry.getValue());
                            strHeader.append("\n");
                        }
                        request.setHeader(strHeader.toString());
                        request.setUrl(this.mUrl);
                        request.setCallback(new HttpDnsCallback() {
                            @Override
                            public boolean checkCallback(int nRequestIndex, int code, String headers, String body) {
                                Trace.i(TAG, "httpdns checkCallback index: " + nRequestIndex + " code: " + code);
                                // A reply is accepted only when it is HTTP 200 and its body parses
                                // as JSON with an nrtc key; any other reply returns false.
                                if (code == 200) {
                                    //判断body中是否含有nrtc
                                    try {
                                        JSONObject json = new JSONObject(body);
                                        if (json.has("nrtc")) {
                                            Trace.i(TAG, "httpdns checkCallback index: " + nRequestIndex + " response success");
                                            return true;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Trace.e(TAG, "httpdns checkCallback index: " + nRequestIndex +" failed, response: " + body);
                                return false;
                            }

                            @Override
                            public void completeCallback(int code, String msg, String headers, String body) {
                                Trace.i(TAG, "httpdns completeCallback: " + code + " msg: " + msg);
                                // Adapts the callback result to the HttpStackResponse shape so one
                                // parseResponse serves both transports; the headers string is
                                // later parsed as JSON for the ETag.
                                HttpStackResponse response = new HttpStackResponse();
                                response.code = code;
                                int rtt = (int) (System.currentTimeMillis() - startTime);
                                if (code == 200) {
                                    response.result = body;
                                    response.headers = headers;
                                    parseResponse(response, localConfigFile, rtt);
                                } else {
                                    response.result = msg;
                                    // Non-200 outcomes skip parseResponse, so the pending flag is
                                    // cleared and the failure is reported here instead.
                                    mRequestPending = false;
                                    RequestLBSEvent.commit(code, "http response code error", rtt, mPluginManager);
                                }
                            }
                        });
                        boolean ret = LavaRtcEngineImpl.nativeHttpDnsRequest(request);
                        // When the native request is not accepted, the same GET is made directly
                        // through HttpStack as a fallback.
                        if (!ret) {
                            HttpStackResponse response = HttpStack.doGet(this.mUrl, headers, 5000);
                            int rtt = (int) (System.currentTimeMillis() - startTime);
                            parseResponse(response, localConfigFile, rtt);
                        }
                    } else {
                        HttpStackResponse response = HttpStack.doGet(this.mUrl, headers, 5000);
                        int rtt = (int) (System.currentTimeMillis() - startTime);
                        parseResponse(response, localConfigFile, rtt);
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "prepare " + mInfoKey + " config from server: " + e.getMessage());
                    mRequestPending = false;
                } finally {
                    // In the HttpDns branch the wakeup comes from parseResponse inside the
                    // callback, so only the plain HTTP path notifies here; parseResponse has
                    // usually notified already, and an extra notify does no harm.
                    if (mSync && !GlobalRef.isHttpDns) {
                        synchronized (mLock) {
                            this.mLock.notify();
                        }
                    }
                }
            }).start();

            // Only the sync caller waits; otherwise prepareConfig returns at once and the
            // downloaded config reaches the cache file later.
            if (mSync) {
                try {
                    Trace.i(TAG, "prepare " + mInfoKey + " config from server wait start , time :  " + WAIT_TIME + " ms, retry: " + mRePrepareConfigCount);
                    // The wait releases mLock for up to WAIT_TIME ms so the request thread can
                    // take it and notify.
                    this.mLock.wait(WAIT_TIME);
                    Trace.i(TAG, "prepare " + mInfoKey + " config from server wait end , ret: " + mRequestSuccess + ", retry: " + mRePrepareConfigCount);
                    // The retry runs once the request has finished, whether or not it succeeded,
                    // and it re-enters prepareConfig while still holding the reentrant lock. The counter is never
                    // reset in this class, so there are at most RETRY_TIMES re-runs per object.
                    // That caps the caller's blocking at three waits, or about 900 ms.
                    if (!mRequestPending && mRePrepareConfigCount < RETRY_TIMES) {
                        mRePrepareConfigCount++;
                        prepareConfig();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns one server reply into a new cache file or a timestamp touch and reports the outcome
     * through RequestLBSEvent. It runs on the request thread or in the HttpDns callback, and its
     * finally block clears mRequestPending and, in sync mode, wakes the caller waiting in
     * prepareConfig.
     */
    private void parseResponse(HttpStackResponse response, File localConfigFile, int rtt) {
        if (response == null) {
            Trace.w(TAG, "prepare " + mInfoKey + " config from server: http response is null ");
            // A null reply is reported with code 70100 and clears the pending flag before
            // returning.
            RequestLBSEvent.commit(70100, "http response is null", rtt, mPluginManager);
            mRequestPending = false;
            return;
        }
        ObjectOutputStream out = null;
        try {
            Trace.i(TAG, "parse server compat response.....");
            Trace.i(TAG, "compat raw json->" + response.result);
            // success
            switch (response.code) {
                case HttpURLConnection.HTTP_OK:
                    String finalETag = null;
                    try {
                        JSONObject jsonObject = new JSONObject(response.headers);
                        // optString yields an empty string when the header is absent, and a
                        // non-JSON headers value leaves finalETag null; both end up written as an
                        // empty ETag.
                        finalETag = jsonObject.optString("ETag");
                    } catch (Exception ignored){
                    }
                    String data = null;
                    // When the body parses as an LBS config, GlobalRef.lbsConfig is set and the
                    // config, data, default and common levels are created where missing, so a data
                    // object is always built.
                    RtcLbsConfig lbsConfig = RtcLbsParser.parse(response.result);
                    if (lbsConfig != null) {
                        try {
                            GlobalRef.lbsConfig = lbsConfig;
                            JSONObject jsonObject = new JSONObject(response.result);
                            JSONObject config = jsonObject.optJSONObject("config");
                            if (config == null) {
                                config = new JSONObject();
                            }
                            JSONObject dataJson = config.optJSONObject("data");
                            if (dataJson == null) {
                                dataJson = new JSONObject();
                                config.put("data", dataJson);
                            }
                            JSONObject defaultJson = dataJson.optJSONObject("default");
                            if (defaultJson == null) {
                                defaultJson = new JSONObject();
                                dataJson.put("default", defaultJson);
                            }
                            JSONObject commonJson = defaultJson.optJSONObject("common");
                            if (commonJson == null) {
                                commonJson = new JSONObject();
                                defaultJson.put("common", commonJson);
                            }
                            //目前只获取json中的nrtc和call，所以需要把这两个字段保存到config中
                            JSONObject rtcDataJson = new JSONObject(response.result);
                            rtcDataJson.remove("config"); //移除config，因为和默认的config重名了
                            if(rtcDataJson.has("nrtc") && rtcDataJson.has("call")){
                                RequestLBSEvent.commit(0, null, rtt, mPluginManager);
                            } else {
                                RequestLBSEvent.commit(70102, "json not found nrtc or call", rtt, mPluginManager);
                            }
                            commonJson.put(CompatibleKey.KEY_LBS_CHANNEL_INFO.toString(), rtcDataJson.toString());
                            if(rtcDataJson.has("ttl")){
                                commonJson.put(CompatibleKey.KEY_LBS_REFRESH_TIME.toString(), rtcDataJson.opt("ttl"));
                            }
                            // Only the data object, not the whole reply, goes to the parser; if
                            // reshaping throws, data stays null and the error is reported with
                            // code 70101.
                            data = dataJson.toString();
                        } catch (Exception e) {
                            String errorMsg = e.getMessage();
                            Trace.e(TAG, errorMsg);
                            RequestLBSEvent.commit(70101, errorMsg, rtt, mPluginManager);
                        }
                    } else {
                        // A body that does not parse as an LBS config goes to the parser
                        // unchanged.
                        data = response.result;
                    }

                    Map<String, Object> config = mParser.parseJson(data);

                    // An empty parse leaves the existing cache file and mRequestSuccess untouched.
                    if (config.isEmpty()) {
                        Trace.i(TAG, "prepare " + mInfoKey + " config from server: flush error");
                        break;
                    }
                    // The old file is removed before writing; a failed delete is only logged, and
                    // FileOutputStream then overwrites the file.
                    if (localConfigFile.exists() && !localConfigFile.delete()) {
                        Trace.e(TAG,
                                "prepare " + mInfoKey + " config from server: delete old config error");
                    }
                    out = new ObjectOutputStream(new FileOutputStream(localConfigFile));
                    // Version 2500 is what prepareConfig compares against; the ETag falls back to
                    // an empty string because writeUTF needs a non-null string.
                    out.writeInt(2500);
                    out.writeUTF(finalETag == null ? "" : finalETag);
                    out.writeObject(config);
                    out.flush();
                    // Set only after the cache is flushed, so a true value seen by the waiting
                    // caller means the new file has been written.
                    mRequestSuccess = true;
                    //保存上次的设备名，如果每次设备名不一致，都会重新去拉取数据
                    if(!TextUtils.isEmpty(mDevice)) {
                        // Saved only on success and for a non-empty device, so after a failed
                        // download the device check in prepareConfig keeps triggering refreshes.
                        SharedPreferencesUtil.getInstance().saveString(GlobalRef.applicationContext, "compat_device_name", mDevice);
                    }
                    Trace.i(TAG, "prepare " + mInfoKey + " config from server: updated(" + finalETag + ")");
                    break;
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    // For 304 the content is unchanged, so only the modification time is reset,
                    // which restarts the refresh interval measured in prepareConfig.
                    localConfigFile.setLastModified(System.currentTimeMillis());
                    Trace.i(TAG, "prepare " + mInfoKey + " config from server: unmodified");
                    break;
                default:
                    Trace.i(TAG,
                            "prepare " + mInfoKey + " config from server: http error code " + response.code);
                    // Other status codes are reported with the HTTP code itself and leave the
                    // cache as it was.
                    RequestLBSEvent.commit(response.code, "http response code error", rtt, mPluginManager);
                    break;
            }
        } catch (Exception e) {
            Trace.e(TAG, "prepare " + mInfoKey + " config from server: " + e.getMessage());
            // Parse and file errors are reported with code 70101, the same code used for reshaping
            // errors.
            RequestLBSEvent.commit(70101, e.getMessage(), rtt, mPluginManager);
        } finally {
            FileUtil.closeQuietly(out);
            // Cleared on every path through the try, letting the waiting caller in prepareConfig
            // decide whether to retry.
            mRequestPending = false;
            if (mSync) {
                synchronized (mLock) {
                    this.mLock.notify();
                }
            }
        }
    }
}
