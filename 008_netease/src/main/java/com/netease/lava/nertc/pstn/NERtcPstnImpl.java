/*
 * Bridges an app's direct-call (phone-call) requests to a native link engine, and relays the
 * engine's callbacks back to the app on the main thread. init must run first: it stores the
 * callback and context, builds the main-thread Handler, and creates the engine on the main thread.
 * directCallStartCall and directCallHangup validate input, pass the call to the engine, and report
 * an API event. The request id returned by that report is kept so the matching engine callback can
 * be reported under the same id. Backup LBS info pushed by the engine is saved to a local file and
 * read back into the next start-call request.
 */
package com.netease.lava.nertc.pstn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.lava.api.ILavaLinkEngine;
import com.netease.lava.api.ILinkEngineSink;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.LinkEngineDirectCallParam;
import com.netease.lava.api.model.LinkEngineRequestParam;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.NativeLibLoader;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.impl.Config;
import com.netease.lava.nertc.impl.NERtcImpl;
import com.netease.lava.nertc.reporter.api.ApiEvent;
import com.netease.lava.nertc.reporter.api.CallbackEvent;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcLinkEngine;
import com.netease.lava.nertc.sdk.NERtcLinkEngineCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class NERtcPstnImpl extends NERtcLinkEngine implements ILinkEngineSink {

    private static final String TAG = "NERtcPstnImpl";
    /**
     * Set to true and never changed here, so println always logs at warn level and
     * directCallStartCall always logs the full call parameters.
     */
    private boolean GRAY = true;
    /**
     * Set only by a successful init and not cleared by release; every posted callback lambda calls
     * it.
     */
    private NERtcLinkEngineCallback mCallback;
    private Context mContext;
    /**
     * Main-looper Handler used by postOnUI; while it is null (before a successful init), callbacks
     * are dropped instead of posted.
     */
    private Handler mUIHandler;
    /**
     * Created by initPstn on the main thread and set to null by release; the call methods return 2
     * while it is null.
     */
    private ILavaLinkEngine linkEngine;

    /**
     * File name of the stored backup LBS info; the file sits under the external "pstn" files
     * directory, or directly in the internal files directory as a fallback.
     */
    private static final String LOCAL_CONFIG_FILENAME = "lbs_link_addr";
    private static final String CONFIG_PATH = "pstn";

    /**
     * Private so instances come only from SingletonHolder; the native library is loaded once, when
     * getInstance is first called.
     */
    private NERtcPstnImpl() {
        NativeLibLoader.loadLibrary("nertc_sdk");
    }

    public static NERtcPstnImpl getInstance() {
        return NERtcPstnImpl.SingletonHolder.instance;
    }

    @Override
    public int init(Context context, NERtcLinkEngineCallback callback) {
        // 0 on success, 4 when context or callback is null; the API event is reported in both
        // cases.
        int ret = 0;
        if ((callback == null) || (context == null)) {
            ret = 4;
        } else {
            this.mCallback = callback;
            this.mContext = context;
            this.mUIHandler = new Handler(Looper.getMainLooper());

            // initPstn must run on the main thread, so a caller on another thread blocks until the
            // UI thread has created the engine, and the engine exists when init returns.
            if (isMainThread()) {
                initPstn();
            } else {
                ThreadUtils.runOnUiThreadBlocking(this::initPstn);
            }
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("context_delegate", callback != null ? callback.toString() : "null");
        reportApiEvent("setUpEngineWithContextInLinkEngine", ret, param);

        return ret;
    }

    @Override
    public int directCallStartCall(NERtcDirectCallParam callParam) {
        if (GRAY) {
            if (callParam == null || callParam.getCallee() == null || callParam.getCallee().size() <= 0) {
                println("callParam or callee is null.");
            } else {
                println("direct call start call, callee = " + callParam.getCallee().get(0) + "channelName = " + callParam.getChannelName()
                        + ", didNumber = " + callParam.getDidNumber() + "uid  = " + callParam.getUid() + ", traceId = " + callParam.getTraceId()
                        + ", mediaType = " + callParam.getMediaType() + ", isNumberEncrypted = " + callParam.isNumberEncrypted());
            }
        } else {
            println("direct call start call.");
        }

        // Checks run in order and the first failure wins: a null param gives 4 before the engine
        // check, a missing engine gives 2, then an empty channel name, callee list, app key or
        // token each give 4.
        int ret;
        if (callParam == null) {
            ret = 4;
        } else if (linkEngine == null) {
            ret = 2;
        } else if (TextUtils.isEmpty(callParam.getChannelName())) {
            ret = 4;
        } else if (callParam.getCallee() == null || callParam.getCallee().size() == 0) {
            ret = 4;
        } else if (TextUtils.isEmpty(callParam.getAppKey())) {
            ret = 4;
        } else if (TextUtils.isEmpty(callParam.getToken())) {
            ret = 4;
        } else {
            // 检查uid的合法性
            long uid = NERtcImpl.checkUid(callParam.getUid());
            // The checked uid is written back into callParam, so both the engine request and the
            // reported event below carry the checked value, not the one the caller passed.
            callParam.setUid(uid);

            LinkEngineRequestParam requestParam = new LinkEngineRequestParam();
            requestParam.setOsType(2);
            String ipAddr = IPUtils.getIpAddress(mContext);
            // The local IP is only set when one was found; otherwise the request leaves it at its
            // default.
            if (!TextUtils.isEmpty(ipAddr)) {
                requestParam.setLocalIp(ipAddr);
            }

            LinkEngineDirectCallParam directCallParam = new LinkEngineDirectCallParam();
            directCallParam.setUid(callParam.getUid());
            directCallParam.setToken(callParam.getToken());
            directCallParam.setDeviceId(DeviceUtils.getDeviceId(mContext));
            directCallParam.setClientType(1);
            directCallParam.setCallee(callParam.getCallee());
            directCallParam.setCallMediaType(callParam.getMediaType());
            directCallParam.setChannelName(callParam.getChannelName());
            directCallParam.setAppKey(callParam.getAppKey());
            directCallParam.setDidNumber(callParam.getDidNumber());
            directCallParam.setTraceId(callParam.getTraceId());
            directCallParam.setNumberEncrypted(callParam.isNumberEncrypted());
            // Reads whatever onLbsBackupInfoUpdate last saved; on the first call the file has just
            // been created empty, so this is "".
            requestParam.setBackupLbsInfo(readPstnConfig());

            ret = linkEngine.directCallStartCall(requestParam, directCallParam);
        }

        HashMap<String, Object> param = new HashMap<>();
        if (callParam != null) {
            // Only the first callee is reported, and an empty list reports "".
            String num = (callParam.getCallee() == null || callParam.getCallee().size() == 0) ? "" : callParam.getCallee().get(0);
            if (num.length() > 7) {
                // Masks all but the first three and last four characters, e.g. "12345678901"
                // becomes "123****8901"; numbers of seven or fewer characters are reported
                // unmasked.
                num = num.replaceAll("(\\w{3})\\w*(\\w{4})", "$1****$2");
            }
            param.put("callee", num);
            param.put("channelName", callParam.getChannelName());
            param.put("uid", callParam.getUid());
            param.put("didNumber", callParam.getDidNumber());
            param.put("mediaType", callParam.getMediaType());
            param.put("traceId", callParam.getTraceId());
            param.put("isNumberEncrypted", callParam.isNumberEncrypted());
        }
        long requsetRet = reportApiEvent("directCallStartCallWithParam", ret, param);
        // The report id is kept only when the engine accepted the call, so onDirectStartCall
        // reports under it; a failed start leaves any earlier id in place.
        if (ret == 0) {
            directCallRequestId = requsetRet;
        }
        return ret;
    }

    @Override
    public int directCallHangup() {
        println("direct call hangup.");
        int ret = 0;
        if (linkEngine == null) {
            ret = 2;
        } else {
            ret = linkEngine.directCallHangup();
        }
        long requsetRet = reportApiEvent("directCallHangupCall", ret, new HashMap<>());
        if (ret == 0) {
            // Kept so onDirectCallHangupWithReason can report its normal hangup event under this
            // request id.
            hangupRequsetId = requsetRet;
        }
        return ret;
    }

    private void initPstn() {
        // The engine targets the development environment only when the configured server env is
        // exactly "dev".
        linkEngine = ILavaLinkEngine.create(NERtcPstnImpl.this, TextUtils.equals(Config.getServerEnv(), "dev"));
    }

    @Override
    public void release() {
        println("release start");
        if (linkEngine == null) {
            return;
        }
        linkEngine.dispose();
        linkEngine = null;
        // Clearing both ids stops late callbacks from being reported against requests made before
        // release.
        directCallRequestId = 0;
        hangupRequsetId = 0;
    }

    private boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    private void postOnUI(Runnable runnable) {
        if (mUIHandler != null) {
            // post queues the runnable, so the app callback always runs later on the main thread,
            // after the engine callback has returned.
            mUIHandler.post(runnable);
        }
    }

    // ILinkEngineSink回调
    @Override
    public void onDirectStartCall(int resCode, String resMsg, String sessionId) {
        println("onDirectStartCall callback code : " + resCode + ", errMsg : " + resMsg + ", sessionId : " + sessionId);

        HashMap<String, Object> response = new HashMap<>();
        response.put("error", resCode);
        response.put("sessionId", sessionId);
        // Reported under the id saved by a successful directCallStartCall; resetting it to 0 makes
        // reportCallbackEvent skip any later start callback until a new call is made.
        reportCallbackEvent(directCallRequestId, "directCallOnStartCall", resCode, response);
        directCallRequestId = 0;
        postOnUI(() -> mCallback.onDirectStartCall(resCode, resMsg));
    }

    @Override
    public void onDirectCallRing(int resCode) {
        println("onDirectCallRing callback code : " + resCode);
        // The current time is used as the request id, so this event is always positive and always
        // reported when the RTC engine exists.
        reportCallbackEvent(System.currentTimeMillis(), "directCallOnRing", resCode, null);
        postOnUI(() -> mCallback.onDirectCallRing(resCode));
    }

    @Override
    public void onDirectCallAccept(int callType, int resCode) {
        println("onDirectCallAccept callback callType: " + callType + "code : " + resCode);

        HashMap<String, Object> params = new HashMap<>();
        params.put("callType", callType);
        reportCallbackEvent(System.currentTimeMillis(), "directCallOnAccept", resCode, params);
        postOnUI(() -> {
            mCallback.onDirectCallAccept(callType, resCode);
            // Both overloads are called, the second without the call type.
            mCallback.onDirectCallAccept(resCode);
        });
    }

    @Override
    public void onDirectCallHangupWithReason(int reason, int resCode, String errMsg, boolean isCallEstablished) {
        println("onDirectCallHangupWithReason callback reason : " + reason + ", isCallEstablished : " + isCallEstablished);
        HashMap<String, Object> params = new HashMap<>();
        // A resCode of 99999 is reported as a kick-out event under a time-based id and leaves
        // hangupRequsetId untouched; any other code is reported as a hangup under the saved hangup
        // id, which is then cleared.
        if (resCode == 99999) {
            params.put("reason", reason);
            reportCallbackEvent(System.currentTimeMillis(), "directCallOnKickOut", resCode, params);
        } else {
            params.put("hangupReason", reason);
            params.put("error", resCode);
            params.put("isEstablished", isCallEstablished);
            reportCallbackEvent(hangupRequsetId, "directCallOnHangup", resCode, params);
            hangupRequsetId = 0;
        }
        postOnUI(() -> mCallback.onDirectCallHangupWithReason(reason, resCode, errMsg, isCallEstablished));
    }

    @Override
    public void onDirectCallDisconnectWithError(int resCode, String errMsg) {
        println("onDirectCallDisconnectWithError callback code : " + resCode + ", errMsg : " + errMsg);
        HashMap<String, Object> params = new HashMap<>();
        params.put("error", resCode);
        reportCallbackEvent(System.currentTimeMillis(), "directCallOnDisconnect", resCode, params);
        postOnUI(() -> mCallback.onDirectCallDisconnectWithError(resCode, errMsg));
    }

    @Override
    public void onDirectCallVideoChange(boolean isChangeToVideo) {
        println("onDirectCallVideoChange: " + isChangeToVideo);
        HashMap<String, Object> params = new HashMap<>();
        params.put("isChangeToVideo", isChangeToVideo);
        reportCallbackEvent(System.currentTimeMillis(), "directCallOnCallTypeChange", 0, params);
        postOnUI(() -> {

        });
    }

    @Override
    public void onLbsBackupInfoUpdate(String backLbsInfo) {
        println("onLbsBackupInfoUpdate backLbsInfo : " + backLbsInfo);
        // The stored text is overwritten each time; directCallStartCall reads it back into the
        // next request.
        writePstnConfig(backLbsInfo);
    }

    private void writePstnConfig(String appConfig) {
        try {
            String configPath = ensureLocalConfigPath(mContext);
            if (!TextUtils.isEmpty(configPath)) {
                // FileWriter with no append flag truncates the file, so only the latest info is
                // kept; any exception is only logged.
                FileWriter fs = new FileWriter(configPath);
                fs.write(appConfig);
                fs.flush();
                fs.close();
            }
        } catch (Exception e) {
            Trace.i(TAG, "write pstn config failed, reason : " + e.getMessage());
        }
    }

    private String readPstnConfig() {
        StringBuilder configString = new StringBuilder();
        try {
            String configPath = ensureLocalConfigPath(mContext);
            if (!TextUtils.isEmpty(configPath)) {
                InputStream instream = new FileInputStream(configPath);
                BufferedReader buffreader = new BufferedReader(new InputStreamReader(instream));
                String line = "";
                // readLine drops line terminators, so a multi-line file comes back joined into one
                // string with no separators.
                while ((line = buffreader.readLine()) != null) {
                    configString.append(line);
                }
                buffreader.close();
                instream.close();
            }
        } catch (Exception e) {
            // On any failure, including a missing path, whatever was read so far is returned,
            // which may be "".
            Trace.i(TAG, "read pstn config faile, reason : " + e.getMessage());
        }
        return configString.toString();
    }

    /**
     * Returns the absolute path of an existing regular file, creating it empty if missing, or null
     * when no files directory is available or the path is not a file.
     */
    private static String ensureLocalConfigPath(Context context) {
        File preferPathParent = context.getExternalFilesDir(CONFIG_PATH);
        if (preferPathParent == null) {
            // getExternalFilesDir returns null when external storage is unavailable; the fallback
            // puts the file straight in the internal files directory, without the "pstn"
            // subdirectory.
            preferPathParent = context.getFilesDir();
        }
        if (preferPathParent == null) {
            return null;
        }

        File preferPath = new File(preferPathParent, LOCAL_CONFIG_FILENAME);

        try {
            if (!preferPath.exists()) {
                preferPath.createNewFile();
            }
        } catch (Exception e) {
            Trace.i(TAG, "create pstn file failed, reason : " + e.getMessage());
        }

        File parent = preferPath.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        Trace.w(TAG, "pstn local file path is : " + preferPath.getAbsolutePath());

        if (preferPath.exists() && preferPath.isFile()) {
            return preferPath.getAbsolutePath();
        }

        return null;
    }

    private static class SingletonHolder {
        /**
         * The holder class is initialised on first access, so the instance and its native library
         * load happen lazily and only once.
         */
        static NERtcPstnImpl instance = new NERtcPstnImpl();
    }

    private void println(String msg) {
        if (GRAY) {
            Trace.w(TAG, msg);
        } else {
            Trace.i(TAG, msg);
        }
    }

    /**
     * Returns the id assigned by reportEventForOutside, or 0 when the RTC engine has not been
     * created; callers store it only when the call succeeded.
     */
    private long reportApiEvent(String api, int error, HashMap<String, Object> param) {
        long ret = 0L;
        NERtcEx nERtcEx = NERtcEx.getInstance();
        if (nERtcEx != null) {
            ApiEvent event = new ApiEvent(api, error, param);
            ret = ((NERtcImpl) nERtcEx).reportEventForOutside(event);
        } else {
            println("reportApiEvent failed, rtc engine not init.");
        }
        return ret;
    }

    private void reportCallbackEvent(long requestId, String name, int error, HashMap<String, Object> param) {
        // Ids of 0 or less mean there is no matching request, such as a cleared start-call id, so
        // nothing is reported.
        if (requestId <= 0) {
            return;
        }
        NERtcEx nERtcEx = NERtcEx.getInstance();
        if (nERtcEx != null) {
            CallbackEvent event = new CallbackEvent(name, requestId, error, param, null, 0L);
            ((NERtcImpl) nERtcEx).reportEventForOutside(event);
        } else {
            println("reportApiEvent failed, rtc engine not init.");
        }
    }

    // 接口事件上报所需requestId
    private long directCallRequestId;
    /**
     * Set only by a successful directCallHangup and cleared after the normal hangup callback has
     * been reported or on release.
     */
    private long hangupRequsetId;
}
