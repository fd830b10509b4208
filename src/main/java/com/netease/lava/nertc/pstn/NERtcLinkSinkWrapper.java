/*
 * Relays direct-call events from the link engine to the app's NERtcLinkEngineCallback. Each event
 * is first logged on the thread that delivers it. If a callback is set, the event is then posted
 * to the main looper through post(), so the app's methods run on the main thread. setLinkCallback
 * may be called from any thread, and a null callback makes events log-only.
 */
package com.netease.lava.nertc.pstn;

import android.os.Handler;
import android.os.Looper;

import com.netease.lava.api.ILinkEngineSink;
import com.netease.lava.nertc.sdk.NERtcLinkEngineCallback;
import com.netease.lava.webrtc.Logging;

/**
 * Passes the link engine's events to the app's NERtcLinkEngineCallback on the main thread. Events
 * that come before a callback is set, or after it is cleared, are only logged.
 */
public class NERtcLinkSinkWrapper implements ILinkEngineSink {
  private static final String TAG = "NERtcLinkSinkWrapper";

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * volatile, so a callback set or cleared on one thread is seen by the engine thread that
   * delivers events.
   */
  private volatile NERtcLinkEngineCallback callback;

  public void setLinkCallback(NERtcLinkEngineCallback callback) {
    this.callback = callback;
  }

  private void post(String event, CallbackAction action) {
    Logging.i(TAG, event);
    // Read once into a local variable. The posted runnable uses this snapshot, so an event already
    // posted still reaches a callback that is cleared afterwards.
    NERtcLinkEngineCallback cb = callback;
    if (cb != null) {
      mainHandler.post(() -> action.run(cb));
    }
  }

  private interface CallbackAction {
    void run(NERtcLinkEngineCallback cb);
  }

  @Override
  public void onDirectStartCall(int code, String errMsg, String sessionId) {
    post("onDirectStartCall code: " + code + ", errMsg: " + errMsg + ", sessionId: " + sessionId,
        cb -> cb.onDirectStartCall(code, errMsg));
  }

  @Override
  public void onDirectCallRing(int code) {
    post("onDirectCallRing code: " + code, cb -> cb.onDirectCallRing(code));
  }

  @Override
  public void onDirectCallAccept(int code) {
    post("onDirectCallAccept code: " + code, cb -> cb.onDirectCallAccept(code));
  }

  @Override
  public void onDirectCallHangupWithReason(int reason, int code, String errMsg, boolean isCallEstablished) {
    post("onDirectCallHangupWithReason reason: " + reason + ", code: " + code + ", established: "
        + isCallEstablished, cb -> cb.onDirectCallHangupWithReason(reason, code, errMsg, isCallEstablished));
  }

  @Override
  public void onDirectCallDisconnectWithError(int code, String errMsg) {
    post("onDirectCallDisconnectWithError code: " + code + ", errMsg: " + errMsg,
        cb -> cb.onDirectCallDisconnectWithError(code, errMsg));
  }

  @Override
  public void onLbsBackupInfoUpdate(String lbsRoutingDetailStringInfo) {
    Logging.i(TAG, "onLbsBackupInfoUpdate: " + lbsRoutingDetailStringInfo);
  }
}
