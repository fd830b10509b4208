/*
 * Declares callbacks that native code invokes for direct-call events and for
 * onLbsBackupInfoUpdate. Because of @CalledByNative and @Keep on the interface and each method,
 * native code reaches these by name, so renaming one or changing its signature breaks the native
 * side.
 */
package com.netease.lava.api;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public interface ILinkEngineSink {

  @Keep
  @CalledByNative
  void onDirectStartCall(int callType, String username, String callInfo);

  @Keep
  @CalledByNative
  void onDirectCallRing(int callType);

  @Keep
  @CalledByNative
  void onDirectCallAccept(int callType, int mediaType);

  @Keep
  @CalledByNative
  void onDirectCallHangupWithReason(
      int reason, int callStartTime, String message, boolean isTimeout);

  @Keep
  @CalledByNative
  void onDirectCallDisconnectWithError(int reason, String message);

  @Keep
  @CalledByNative
  void onDirectCallVideoChange(boolean open);

  @Keep
  @CalledByNative
  void onLbsBackupInfoUpdate(String info);
}
