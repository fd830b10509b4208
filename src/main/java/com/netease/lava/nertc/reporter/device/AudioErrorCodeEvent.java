/*
 * Reports an audio error code and an optional message through the cycle reporter. markLocalTime is
 * called once, in the constructor.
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

    public AudioErrorCodeEvent(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        markLocalTime();
    }
    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put("audioErrorCode", errorCode);
        // A null or empty message omits "err_msg", so only "audioErrorCode" is sent.
        if (!TextUtils.isEmpty(errorMsg)) {
            jsonObject.put("err_msg", errorMsg);
        }
    }


}
