/*
 * Reports the outcome of racing requests to channel-info addresses: extraJson drains a shared list
 * of address reports from GlobalRef and sorts each into winner, failed or canceled arrays. The
 * path and app key are always written, while each array appears only when it holds at least one
 * entry.
 */
package com.netease.lava.nertc.reporter.channel;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.CommonUtils;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.interact.lbs.RtcLbsReportAddress;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceRequestResultEvent extends AbsEvent {

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("path", "/nrtc/getChannelInfos.action");
        content.put("app_key", GlobalRef.appKey);  // app key

        // lbs report: getChannelInfo addresses list
        List<RtcLbsReportAddress> tempLbsAddrReportList = new ArrayList<>(GlobalRef.lbsGetChannelInfoAddressReportListForRaceEvent);
        GlobalRef.lbsGetChannelInfoAddressReportListForRaceEvent.clear();
        if(CommonUtils.isCollectionNotEmpty(tempLbsAddrReportList)) {
            JSONArray jsonWinnerArray = new JSONArray();
            JSONArray jsonFiledArray = new JSONArray();
            JSONArray canceledArray = new JSONArray();
            for(RtcLbsReportAddress address : tempLbsAddrReportList) {
                JSONObject jsonObject = createJsonFromAddress(address);
                // Cancellation takes priority over the result code. Example: addresses canceled
                // with code 0, not canceled with code 0, and not canceled with code 5 yield one
                // canceled, one winner and one failed entry.
                if(address.isCanceled) {
                    canceledArray.put(jsonObject);
                } else {
                    if(address.code == 0) {
                        jsonWinnerArray.put(jsonObject);
                    } else {
                        jsonFiledArray.put(jsonObject);
                    }
                }
            }

            if(jsonWinnerArray.length() > 0) {
                content.put("winner", jsonWinnerArray);
            }

            if(jsonFiledArray.length() > 0) {
                content.put("failed", jsonFiledArray);
            }

            if(canceledArray.length() > 0) {
                content.put("canceled", canceledArray);
            }
        }
        Trace.i("RaceRequestResultEvent", "extraJson: " + content);
    }

    /**
     * putOpt skips null values, so an address without a domain or ip yields an object lacking that
     * key; the ip is written as addr.
     */
    private JSONObject createJsonFromAddress(RtcLbsReportAddress address) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("domain",address.domain);
        jsonObject.putOpt("addr",address.ip);
        jsonObject.putOpt("type",address.type);
        return jsonObject;
    }
}
