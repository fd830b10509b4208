/*
 * Wraps an audio error code and an optional message in a reporting event whose JSON payload is
 * filled by extraJson. Callers construct it directly with the public constructor.
 */
package com.netease.lava.nertc.reporter.device;

import android.text.TextUtils;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioErrorCodeEvent extends AbsEvent {

  private final int errorCode;
  private final String errorMsg;

  public AudioErrorCodeEvent(int error, String errorMsg) {
    this.errorCode = error;
    this.errorMsg = errorMsg;
  }

  @Override
  public Class reportClass() {
    return CycleEventReporter.class;
  }

  @Override
  public void extraJson(JSONObject jsonObject) throws JSONException {
    jsonObject.put("audioErrorCode", errorCode);
    // TextUtils.isEmpty treats null and "" the same, so err_msg is left out for both, while
    // audioErrorCode is always written.
    if (!TextUtils.isEmpty(errorMsg)) {
      jsonObject.put("err_msg", errorMsg);
    }
  }
}
