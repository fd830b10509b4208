/*
 * Reports the results of LBS racing requests for the getChannelInfos path. commit wraps a new
 * event and hands it to the PluginManager. When extraJson builds the content, it reads the shared
 * GlobalRef login and cancel address lists. It splits the login entries into winners and failures,
 * then empties both lists after reading them.
 */
package com.netease.lava.nertc.reporter.channel;

import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.interact.lbs.RtcLbsReportAddress;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceRequestResultEvent extends AbsEvent {

    public static void commit(PluginManager pluginManager){
        pluginManager.reportEvent(new RaceRequestResultEvent(pluginManager));
    }

    /**
     * The plugin manager is not kept. All data comes from GlobalRef when the content is built.
     */
    private RaceRequestResultEvent(PluginManager pluginManager){
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("path", "/nrtc/getChannelInfos.action");
        content.put("app_key", GlobalRef.appKey);

        // Entries with code 0 go to "winner" and entries with code 1 go to "failed" in the next
        // pass. Any other code appears in neither. An empty list adds neither key.
        if(!GlobalRef.lbsGetChannelInfoLoginAddress.isEmpty()){
            JSONArray jsonWinnerArray = new JSONArray();
            for(RtcLbsReportAddress address : GlobalRef.lbsGetChannelInfoLoginAddress){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("domain", address.domain);
                jsonObject.put("addr", address.ip);
                jsonObject.put("type", address.type);

                if(address.code == 0){
                    jsonWinnerArray.put(jsonObject);
                }
            }

            content.put("winner", jsonWinnerArray);
        }

        if(!GlobalRef.lbsGetChannelInfoLoginAddress.isEmpty()){
            JSONArray jsonFiledArray = new JSONArray();
            for(RtcLbsReportAddress address : GlobalRef.lbsGetChannelInfoLoginAddress){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("domain", address.domain);
                jsonObject.put("addr", address.ip);
                jsonObject.put("type", address.type);

                if(address.code == 1){
                    jsonFiledArray.put(jsonObject);
                }
            }

            content.put("failed", jsonFiledArray);
            // The list is cleared only after both passes, because the winner pass reads the same
            // list. Clearing it earlier would drop the failed entries from the report.
            GlobalRef.lbsGetChannelInfoLoginAddress.clear();
        }

        // All cancelled addresses are reported, without any code filter, and the list is then
        // emptied.
        if(!GlobalRef.lbsGetChannelInfoCancelAddress.isEmpty()){
            JSONArray jsonArray = new JSONArray();
            for(RtcLbsReportAddress address : GlobalRef.lbsGetChannelInfoCancelAddress){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("domain", address.domain);
                jsonObject.put("addr", address.ip);
                jsonObject.put("type", address.type);
                jsonArray.put(jsonObject);
            }

            content.put("canceled", jsonArray);
            GlobalRef.lbsGetChannelInfoCancelAddress.clear();
        }

    }
}
