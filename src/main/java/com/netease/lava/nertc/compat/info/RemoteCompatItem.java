/*
 * Loads one compatibility configuration, selected by its key, from a serialized cache file,
 * applies it through notifyConfigChange, and fetches a fresh copy from a URL on a background
 * thread when the cache is stale. prepareConfig runs from the constructor. It first restores the
 * cache, then decides whether to refresh: the refresh happens when the cache is too old, was
 * written by another SDK version code, or was saved for another device name. The worker thread
 * writes the new file, and that file takes effect on a later prepareConfig run. In sync mode the
 * caller blocks on mLock for a short time, and may re-run prepareConfig so that a download that
 * finished in time is applied at once.
 */
package com.netease.lava.nertc.compat.info;

import android.text.TextUtils;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.SharedPreferencesUtil;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.compat.parser.Parser;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.sdk.NERtc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class RemoteCompatItem extends CompatItem {

    /**
     * Milliseconds a sync caller waits for each background fetch before it continues.
     */
    private static final long WAIT_TIME = 300;
    /**
     * The cap on extra prepareConfig runs over the whole life of the object, because
     * mRePrepareConfigCount is never reset.
     */
    private static final int RETRY_TIMES = 2;
    private final String mUrl;
    private final String mCachePath;
    private final long mRefreshIntervalMs;
    private final Parser mParser;
    private final String mInfoKey;
    private String mDevice;
    private boolean mSync;

    /**
     * Written by the worker thread and read by the waiting caller only for its log line.
     */
    private boolean mRequestSuccess;
    /**
     * Guards the hand-off between the caller and the worker, so that the worker's notify can only
     * reach a caller that is already waiting.
     */
    private final Object  mLock = new Object();
    
    private volatile int mRePrepareConfigCount = 0;
    /**
     * True from just before the worker starts until its finally block, whatever the outcome; the
     * retry check reads it.
     */
    private volatile boolean mRequestPending;

    /**
     * With sync set, the constructing thread can block here for up to three WAIT_TIME waits: the
     * first call plus RETRY_TIMES re-runs.
     */
    RemoteCompatItem(String url, String cachePath, long refreshIntervalMs, CompatInfo info, String device, boolean sync) {
        super(info);
        mUrl = url;
        mCachePath = cachePath;
        mRefreshIntervalMs = refreshIntervalMs;
        mParser = info.parser;
        mInfoKey = info.key;
        mDevice = device;
        mSync = sync;
        prepareConfig();
    }

    @Override
    public void prepareConfig() {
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

        // One file per key under the cache path; for example, key "official" gives
        // "official_config".
        File configFiles = new File(mCachePath, mInfoKey + "_config");
        // These zero defaults stay when no cache is read, so the age is measured from the epoch
        // and the version comparison fails, which forces a refresh.
        long lastModified = 0;
        int lastVersionCode = 0;
        String eTag = null;
        if (configFiles.exists() && configFiles.isFile() && configFiles.canRead()) {

            // restore last configuration
            ObjectInputStream ois = null;
            try {
                long start = System.currentTimeMillis();
                ois = new ObjectInputStream(new FileInputStream(configFiles));
                // The read order (int, UTF string, map) must match the write order in the worker
                // thread.
                lastVersionCode = ois.readInt();
                eTag = ois.readUTF();

                @SuppressWarnings("unchecked")
                Map<String, Object> configs = (Map<String, Object>) ois.readObject();

                if (configs != null) {
                    Map<String, Object> defaultConfigs = (Map<String, Object>) configs.get("default");
                    if (defaultConfigs != null) {
                        notifyConfigChange(defaultConfigs, false);
                    }

                    Map<String, Object> extraConfigs = (Map<String, Object>) configs.get("extra");
                    // Extra settings apply only when the cache was written by the running version
                    // code and the key is "official"; default settings apply regardless.
                    if (extraConfigs != null && !extraConfigs.isEmpty()
                            && lastVersionCode == NERtc.version().versionCode
                            && mInfoKey.equals("official")) {
                        notifyConfigChange(extraConfigs, true);
                    }
                } else {
                    Trace.w(TAG, "prepare " + mInfoKey + " config read is null ");
                }
                // Recorded only after a complete read, so a failed read leaves the age counted
                // from zero.
                lastModified = configFiles.lastModified();
                Trace.i(TAG, "prepare " + mInfoKey + " config from cache used " + (System.currentTimeMillis() - start) + " ms");
            } catch (Exception e) {
                // The file is deleted and lastModified stays 0, so this same call goes on to
                // request a new copy.
                Trace.e(TAG, "prepare " + mInfoKey + " config from cache error:" + e.getMessage());
                // discard bad file
                configFiles.delete();
            } finally {
                FileUtil.closeQuietly(ois);
            }
        }
        long intervalMs = System.currentTimeMillis() - lastModified;
        // For example, with a one-hour interval, a file written two hours ago gives an intervalMs
        // of about 7,200,000, which is more than 3,600,000, so refresh is true.
        boolean refresh = intervalMs > mRefreshIntervalMs || lastVersionCode != NERtc.version().versionCode;
        if (!refresh) {
            // The stored device name is written only after a successful download, so a changed
            // device keeps forcing refreshes until one succeeds; a null mDevice never equals the
            // stored string.
            String device = SharedPreferencesUtil.getInstance().getString(GlobalRef.applicationContext,
                    "compat_device_name", "");
            if (!device.equals(mDevice)) {
                Trace.i(TAG, mInfoKey + " compat device changed so refresh pre device : " + device + "   current: " + mDevice);
                refresh = true;
            }
        }
        Trace.i(TAG, mInfoKey + " compat need refresh : " + refresh + " (interval=" + intervalMs + ", lastVer=" + lastVersionCode + ", currentVer=" + NERtc.version().versionCode + ", sync=" + mSync + ")");

        if (refresh) {
            // update cached configuration
            final String finalETag = eTag;
            // The caller holds mLock from thread start until wait releases it, so the worker's
            // synchronized notify cannot run first and be lost.
            synchronized (mLock) {
                // Set before the thread starts so the retry check below never sees a stale false
                // for this request.
                mRequestPending = true;
                new Thread(() -> {
                    mRequestSuccess = false;
                    ObjectOutputStream oos = null;
                    try {
                        HttpURLConnection urlConnection = (HttpURLConnection) new URL(mUrl).openConnection();
                        urlConnection.setConnectTimeout(5000);
                        if (StringUtils.isNotEmpty(finalETag)) {
                            // A conditional request: the server can answer 304 instead of sending
                            // the body again.
                            urlConnection.setRequestProperty("If-None-Match", finalETag);
                            Trace.i(TAG, "request new " + mInfoKey + " compat from server(" + finalETag + ")");
                        }
                        int responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // update cached values
                            Trace.i(TAG, "parse server compat response.....");
                            Map<String, Object> serverConfigs = mParser.parse(urlConnection.getInputStream());
                            String eTagHeader = urlConnection.getHeaderField("ETag");
                            urlConnection.disconnect();
                            // An empty result keeps the old file and leaves mRequestSuccess false.
                            if (!serverConfigs.isEmpty()) {
                                if (configFiles.exists() && !configFiles.delete()) {
                                    Trace.e(TAG, "prepare " + mInfoKey + " config from server: delete old config error");
                                }
                                oos = new ObjectOutputStream(new FileOutputStream(configFiles));
                                oos.writeInt(NERtc.version().versionCode);
                                // A missing ETag is stored as "", which fails isNotEmpty on the
                                // next run, so no If-None-Match header is sent.
                                oos.writeUTF(eTagHeader == null ? "" : eTagHeader);
                                oos.writeObject(serverConfigs);
                                oos.flush();
                                mRequestSuccess = true;

                                if (!TextUtils.isEmpty(mDevice)) {
                                    SharedPreferencesUtil.getInstance().saveString(GlobalRef.applicationContext, "compat_device_name", mDevice);
                                }
                                Trace.i(TAG, "prepare " + mInfoKey + " config from server: updated(" + eTagHeader + ")");
                            } else {
                                Trace.i(TAG, "prepare " + mInfoKey + " config from server: flush error");
                            }
                        } else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                            // not modified
                            configFiles.setLastModified(System.currentTimeMillis());
                            Trace.i(TAG, "prepare " + mInfoKey + " config from server: unmodified");
                        } else {
                            // ignore other error code
                            Trace.i(TAG, "prepare " + mInfoKey + " config from server: http error code " + responseCode);
                        }
                    } catch (Exception e) {
                        Trace.e(TAG, "prepare " + mInfoKey + " config from server: " + e.getMessage());
                    } finally {
                        FileUtil.closeQuietly(oos);
                        // Cleared for every outcome, including exceptions, so the caller's retry
                        // check is unblocked.
                        mRequestPending = false;
                        // notify requires the monitor; it wakes the caller only if that caller is
                        // in wait.
                        if (mSync) {
                            synchronized (mLock) {
                                mLock.notify();
                            }
                        }
                    }
                }).start();

                if (mSync) {
                    try {
                        Trace.i(TAG, "prepare " + mInfoKey + " config from server wait start , time :  " + WAIT_TIME + " ms" + mRePrepareConfigCount);
                        // Returns on notify or after WAIT_TIME, whichever comes first; on a
                        // timeout mRequestPending is still true and no re-run happens.
                        mLock.wait(WAIT_TIME);
                        Trace.i(TAG, "prepare " + mInfoKey + " config from server wait end , ret: " + mRequestSuccess + ", retry: " + mRePrepareConfigCount);
                        // The re-run reads the cache again, so a download that finished in time is
                        // applied. A fresh file then usually skips a new fetch ("onCached"). A
                        // fetch still running is not started a second time.
                        if (!mRequestPending && mRePrepareConfigCount < RETRY_TIMES) {
                            mRePrepareConfigCount++;
                            prepareConfig();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Trace.i(TAG, "onCached");
        }
    }


}
