/*
 * Process-wide singleton that drives a lite-SDK link engine for direct calls. init creates and
 * initializes the engine on the main thread, directCallStartCall and directCallHangup forward to
 * it along with the session info of the main RTC channel, and release destroys it. Engine events
 * reach the app through one NERtcLinkSinkWrapper made with the instance, which gets the app
 * callback only after the engine initialized. Calls after init depend on linkEngine being
 * non-null, and release sets it back to null so init can build a new engine.
 */
package com.netease.lava.nertc.pstn;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.lava.nertc.impl.NERtcCore;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.sdk.NERtcLinkEngine;
import com.netease.lava.nertc.sdk.NERtcLinkEngineCallback;
import com.netease.lava.webrtc.Logging;
import com.netease.yunxin.lite.LiteEngineCenter;
import com.netease.yunxin.lite.LiteLinkEngine;
import com.netease.yunxin.lite.model.LiteSDKEngineConfig;
import com.netease.yunxin.lite.model.LiteSDKSessionInfo;
import com.netease.lava.api.model.LinkEngineDirectCallParam;
import com.netease.yunxin.lite.model.pstn.LinkEngineParameter;
import com.netease.yunxin.lite.util.ContextUtils;
import com.netease.yunxin.lite.util.NativeLibLoader;
import com.netease.yunxin.lite.util.SystemInformation;
import com.netease.yunxin.lite.util.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NERtcPstnImpl extends NERtcLinkEngine {

  private static final String TAG = "NERtcPstnImpl";

  /**
   * Holder idiom: the instance is built on the first getInstance call, and JVM class
   * initialization makes that construction happen once even when several threads call first.
   */
  private static class SingletonHolder {
    static NERtcPstnImpl instance = new NERtcPstnImpl();
  }

  private final NERtcLinkSinkWrapper sinkWrapper;

  private LiteLinkEngine linkEngine;
  private NERtcLinkEngineCallback mCallback;

  private NERtcPstnImpl() {
    sinkWrapper = new NERtcLinkSinkWrapper();
    // The constructor runs only for the singleton, so the native library is loaded once, before
    // any engine is created.
    NativeLibLoader.loadLibrary("nertc_sdk");
  }

  public static NERtcPstnImpl getInstance() {
    return SingletonHolder.instance;
  }

  @Override
  public int init(Context context, NERtcLinkEngineCallback callback) {
    // Returns 0 without touching the callback if an engine already exists, 4 when context or
    // callback is null, otherwise the outcome of initPstn.
    int ret = 0;
    if (linkEngine != null) {
      return ret;
    }
    if (callback == null || context == null) {
      ret = 4;
    } else {
      mCallback = callback;
      ContextUtils.setContext(context);
      if (isMainThread()) {
        ret = initPstn();
      } else {
        // initPstn's return value is lost here, so success is judged by whether it left linkEngine
        // non-null; the calling thread waits until the UI thread has run it.
        ThreadUtils.runOnUiThreadBlocking(this::initPstn);
        if (linkEngine == null) {
          ret = 1;
        }
      }
    }
    return ret;
  }

  @Override
  public int directCallStartCall(NERtcDirectCallParam callParam) {
    if (linkEngine == null) {
      Logging.e(TAG, "link engine is null.");
      return 2;
    }
    if (callParam == null) {
      Logging.e(TAG, "callparam is null.");
      return 4;
    }
    if (callParam.getCallee() != null && callParam.getCallee().size() > 0) {
      Logging.i(TAG, "direct start call, callee = " + callParam.getCallee().get(0)
          + "channelName = " + callParam.getChannelName()
          + ", didNumber = " + callParam.getDidNumber() + "uid = " + callParam.getUid()
          + ", mediaType = " + callParam.getMediaType()
          + ", isNumberEncrypted = " + callParam.isNumberEncrypted());
    }
    // A null or empty callee list, or an empty channel name, app key or token, rejects the call;
    // uid, DID number and media type are not checked.
    boolean paramInvalid = TextUtils.isEmpty(callParam.getChannelName())
        || callParam.getCallee() == null
        || callParam.getCallee().size() == 0
        || TextUtils.isEmpty(callParam.getAppKey())
        || TextUtils.isEmpty(callParam.getToken());
    if (!paramInvalid) {
      LinkEngineDirectCallParam directCallParam = new LinkEngineDirectCallParam();
      directCallParam.setUid(callParam.getUid());
      directCallParam.setToken(callParam.getToken());
      directCallParam.setDeviceId(SystemInformation.getDeviceId());
      directCallParam.setCallee(callParam.getCallee());
      directCallParam.setCallMediaType(callParam.getMediaType());
      directCallParam.setChannelName(callParam.getChannelName());
      directCallParam.setAppKey(callParam.getAppKey());
      directCallParam.setDidNumber(callParam.getDidNumber());
      directCallParam.setTraceId(callParam.getTraceId());
      directCallParam.setNumberEncrypted(callParam.isNumberEncrypted());
      // Valid params return the engine's own result; only rejected params reach the code below.
      return linkEngine.directCallStartCall(directCallParam, getRtcSessionConfig());
    } else {
      Logging.w(TAG, "direct start call, param is invaild.");
    }
    // Rejected calls still refresh the engine's session info and report an API event with code 4
    // before returning 4.
    linkEngine.setSessionConfig(getRtcSessionConfig());
    JSONObject param = new JSONObject();
    try {
      String number = "";
      if (callParam.getCallee() != null && callParam.getCallee().size() != 0) {
        number = callParam.getCallee().get(0);
      }
      // mask the middle digits of the callee number before reporting
      if (number.length() > 7) {
        // Keeps the first three and last four word characters of the callee, e.g. 13812345678
        // becomes 138****5678; numbers of seven characters or fewer are reported unmasked.
        number = number.replaceAll("(\\w{3})\\w*(\\w{4})", "$1****$2");
      }
      param.put("callee", number);
      param.put("channelName", callParam.getChannelName());
      param.put("uid", callParam.getUid());
      param.put("didNumber", callParam.getDidNumber());
      param.put("mediaType", callParam.getMediaType());
      param.put("traceId", callParam.getTraceId());
    } catch (JSONException e) {
      // A failed put only drops that field; the event is still reported with whatever the JSON
      // already held.
      e.printStackTrace();
    }
    linkEngine.reportApiEvent("directCallStartCallWithParam", 4, param.toString());
    return 4;
  }

  @Override
  public int directCallHangup() {
    Logging.i(TAG, "direct call hang up.");
    // Returns 2 when no engine exists, otherwise the engine's own hangup result.
    int ret;
    if (linkEngine == null) {
      ret = 2;
    } else {
      ret = linkEngine.directCallHangup(getRtcSessionConfig());
    }
    return ret;
  }

  private LiteSDKSessionInfo getRtcSessionConfig() {
    RtcChannelImpl channelImpl = NERtcCore.getInstance().getMainChannel();
    if (channelImpl == null) {
      // Without a main channel an empty session info is passed, so link calls still go through
      // without room details.
      return new LiteSDKSessionInfo();
    }
    return channelImpl.getRoomSessionInfo();
  }

  private int initPstn() {
    Logging.i(TAG, "initPstn");
    LiteSDKEngineConfig engineConfig = new LiteSDKEngineConfig();
    engineConfig.mode = 2;
    linkEngine = LiteEngineCenter.createLinkEngine(engineConfig, sinkWrapper);
    if (linkEngine != null) {
      LinkEngineParameter parameter = new LinkEngineParameter();
      int ret = linkEngine.initialize(parameter);
      if (ret == 0) {
        linkEngine.setSessionConfig(getRtcSessionConfig());
        JSONObject param = new JSONObject();
        try {
          param.put("context_delegate", mCallback != null ? mCallback.toString() : "null");
        } catch (JSONException e) {
          Logging.e(TAG, "initPstn report put error!");
        }
        linkEngine.reportApiEvent("setUpEngineWithContextInLinkEngine", 0, param.toString());
        // The sink gets the app callback only after initialize returned 0 and the setup event was
        // reported.
        sinkWrapper.setLinkCallback(mCallback);
        return 0;
      }
      // A failed initialize destroys and clears the engine so a later init call starts from
      // scratch; this path returns 1.
      LiteEngineCenter.destroyLinkEngine(linkEngine);
      linkEngine = null;
      return 1;
    } else {
      return 1;
    }
  }

  @Override
  public void release() {
    Logging.i(TAG, "release start.");
    if (linkEngine == null) {
      return;
    }
    // After this, directCallStartCall and directCallHangup return 2 until init creates a new
    // engine.
    LiteEngineCenter.destroyLinkEngine(linkEngine);
    linkEngine = null;
  }

  /**
   * 是否在主线程
   */
  private boolean isMainThread() {
    // Compares with the main looper's thread, so init calls initPstn directly only on the Android
    // UI thread.
    return (Thread.currentThread() == Looper.getMainLooper().getThread());
  }
}
