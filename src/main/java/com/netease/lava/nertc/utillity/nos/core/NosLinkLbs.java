/*
 * Keeps one shared cache of upload server addresses, filled from local storage when the instance
 * is created and refreshed by querying an LBS address over HTTP. getNosUploadIP returns the cached
 * links followed by the default link, and starts a fetch when storage held no LBS links. A fetch
 * either runs at once on the caller's thread, when no address at all is known, or is posted once
 * to a background handler, guarded by the fetching flag. A 200 response is saved to storage, the
 * cache is rebuilt from storage, and invalid is cleared.
 */
package com.netease.lava.nertc.utillity.nos.core;

import android.content.Context;
import android.text.TextUtils;

import com.netease.lava.nertc.utillity.nos.NrtcNosFacade;
import com.netease.lava.nertc.utillity.nos.extra.Handlers;
import com.netease.lava.nertc.utillity.nos.extra.HttpUtils;
import com.netease.lava.nertc.utillity.nos.extra.NimLog;
import com.netease.lava.nertc.utillity.nos.extra.SDKCache;
import com.netease.lava.nertc.utillity.nos.extra.Servers;
import com.netease.lava.nertc.utillity.nos.model.HttpResult;
import com.netease.lava.nertc.utillity.nos.protocol.NosUploadConf;
import com.netease.lava.nertc.utillity.nos.wrapper2.NosUploadManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class NosLinkLbs {

    private static final String TAG = "NOS_LBS";

    /**
     * One hour, or one second in dev; used both by preFetchLBS against the stored preload time and
     * by fetchLBS against the time of the last successful fetch.
     */
    private static final long EXPIRE_TIME = NrtcNosFacade.isDev() ? 1000L : 1000 * 60 * 60;

    /**
     * Minimum gap between resetAll calls that trigger a fetch: five minutes, or five seconds in
     * dev.
     */
    private static final long RESET_ALL_FREQUENCY_CONTROL_TIME = NrtcNosFacade.isDev() ? 5000L : 1000 * 60 * 5;
    private long lastResetAllTime;

    private NosServerData nosUploadIPCache;

    /**
     * Starts true so the first fetchLBS runs whatever the time; cleared only by a 200 response in
     * doQueryLbs and set again by resetAll.
     */
    private boolean invalid = true;
    private long time;

    /**
     * Stops a second background fetch from being posted while one is queued or running;
     * synchronous fetches never touch it.
     */
    private AtomicBoolean fetching = new AtomicBoolean(false);

    private static NosLinkLbs instance = new NosLinkLbs();

    public static NosLinkLbs sharedInstance() {
        return instance;
    }

    private NosLinkLbs() {
        updateNosServerData(true);
    }

    private void updateNosServerData(boolean initLoad) {
        // Each call replaces the whole cache; the default link becomes a one-element array only
        // when non-empty, otherwise defLinks is null.
        String[] cachedLinks = NosLbsStorage.getUploadServer(SDKCache.getContext(), NosUploadConf.USE_HTTPS);
        String[] cachedDefLinks = null;
        String defLink = Servers.getNosUploadDefaultLink();
        if (!TextUtils.isEmpty(defLink)) {
            cachedDefLinks = new String[] {defLink};
        }

        nosUploadIPCache = new NosServerData(cachedLinks, cachedDefLinks);

        StringBuilder sb = new StringBuilder();
        sb.append(initLoad ?  "load cached nos upload server addresses from SP" : "update nos upload server addresses from lbs")
                .append(", ip count=").append(nosUploadIPCache.getLinkCount())
                .append(", default ip count=").append(nosUploadIPCache.getDefLinkCount());
        NimLog.i(TAG, sb.toString());
    }

    public synchronized void preFetchLBS() {
        long curTime = System.currentTimeMillis();
        Context context = SDKCache.getContext();
        long preLoadTime = NosLbsStorage.getNosPreloadTime(context);
        // The preload time is read from storage, so the check holds across restarts; with one-hour
        // expiry and a preload 30 minutes ago, nothing is fetched.
        if (curTime - preLoadTime > EXPIRE_TIME) {
            NimLog.i(TAG, "fetch NOS LBS on SDK init...");
            fetchLBS(false);
            NosLbsStorage.updateNosPreloadTime(context);
        }
    }

    synchronized String[] getNosUploadIP() {
        String[] urls = nosUploadIPCache.getAvailableLinkAddresses();
        // True only when both the stored links and the default link are missing.
        boolean fetchRightNow = (urls == null || urls.length == 0);
        // With a default link but no LBS links, the fetch goes to the background and the caller
        // gets the default link now; with nothing at all, the fetch runs on this thread under the
        // lock and the cache is read again, which can still be empty if the fetch failed.
        if (nosUploadIPCache.getLinkCount() == 0) {
            fetchLBS(fetchRightNow);
        }
        return fetchRightNow ? nosUploadIPCache.getAvailableLinkAddresses() : urls;
    }

    public synchronized void resetAll() {
        long curTime = System.currentTimeMillis();
        // lastResetAllTime starts at 0, so the first call passes; outside dev, a second call three
        // minutes later is ignored.
        if (curTime - lastResetAllTime >= RESET_ALL_FREQUENCY_CONTROL_TIME) {
            invalid = true;
            NimLog.i(TAG, "nos lbs reset all, should fetch nos lbs...");
            fetchLBS(false);
            lastResetAllTime = System.currentTimeMillis();
        }
    }

    private void fetchLBS(final boolean rightNow) {
        // rightNow skips both the invalid and the expiry checks.
        if (rightNow || invalid || System.currentTimeMillis() - time >= EXPIRE_TIME) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    NimLog.i(TAG, "fetch nos upload server addresses from lbs " + (rightNow ? "now" : "on background"));
                    doFetchLBS();
                    // time only advances after a success, so after a failure the expiry check
                    // still lets the next call fetch.
                    if (!invalid) {
                        time = System.currentTimeMillis();
                    }
                    // Only background runs clear the flag, because only they set it.
                    if (!rightNow) {
                        fetching.set(false);
                    }
                }
            };

            if (rightNow) {
                runnable.run();
            } else if (!fetching.get()) {
                fetching.set(true);
                Handlers.misc().post(runnable);
            }
        }
    }

    private boolean doFetchLBS() {
        Context context = SDKCache.getContext();
        NosLbsStorage.checkLbsIpValid(context);

        boolean ret = false;
        try {

            String lbsIp = NosLbsStorage.getLbsIP(context);

            if (!TextUtils.isEmpty(lbsIp)) {
                ret = doQueryLbs(lbsIp);
            }

            if (TextUtils.isEmpty(lbsIp) || !ret) { // no cached lbs ip, or querying it failed
                ret = doQueryLbs(Servers.getNosLbs()); // fall back to the default lbs address
            }
        } catch (Exception e) {
            NimLog.e(TAG, "fetch nos lbs error, e=" + e.getMessage());
            e.printStackTrace();
        }
        return ret;
    }

    private boolean doQueryLbs(String url) throws JSONException {
        url = buildLBSUrl(url);
        NimLog.i(TAG, "fetch nos lbs, url=" + url);
        HttpResult result = doHttpQuery(url);
        // Any other status leaves storage and the cache as they were.
        if (result.getStatusCode() == 200) {
            JSONObject msg = result.getMsg();
            NimLog.i(TAG, "fetch nos lbs result: " + msg.toString());
            NosLbsStorage.saveLBSResponseData(SDKCache.getContext(), msg);
            // The cache is rebuilt from storage after saving, so it reflects what was persisted.
            updateNosServerData(false);
            invalid = false;
            return true;
        } else {
            NimLog.e(TAG, "fetch nos lbs failed, code=" + result.getStatusCode());
            return false;
        }
    }

    private HttpResult doHttpQuery(String url) {
        HttpURLConnection get = null;
        InputStream inputStream = null;
        // Reported when an exception occurs before a response code is read.
        int statusCode = 799;
        try {
            get = HttpUtils.buildHttpURLConnection(url, "GET");
            HttpUtils.configUrlConnection(get, "NIM-Android-NOS-LBS-V3.3.0", NosUploadManager.getConf().getConnectionTimeout(),
                    NosUploadManager.getConf().getSoTimeout(), null);

            statusCode = get.getResponseCode();
            // HttpURLConnection throws here for error statuses, so the catch returns the real
            // status code with an empty JSON object.
            inputStream = get.getInputStream();
            if (inputStream != null) {
                String result = HttpUtils.buildString(inputStream);
                JSONObject msg = new JSONObject(result);
                return new HttpResult(statusCode, msg, null);
            } else {
                NimLog.e(TAG, "fetch nos lbs error, as http no response");
                return new HttpResult(899, new JSONObject(), null);
            }
        } catch (Exception e) {
            NimLog.e(TAG, "fetch nos lbs error, error code=" + statusCode, e);
            return new HttpResult(statusCode, new JSONObject(), e);
        } finally {
            // Runs on every path, including the early returns above.
            HttpUtils.safeCloseInputStream(inputStream);
            if (get != null) {
                get.disconnect();
            }
        }
    }

    private String buildLBSUrl(String url) {
        return new StringBuilder().append(url).append("?version=").append("1.0").toString();
    }
}
