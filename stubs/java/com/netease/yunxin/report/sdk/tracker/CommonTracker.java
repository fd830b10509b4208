// Stand-in for the maker's report SDK (CommonTracker), which cannot be had.
package com.netease.yunxin.report.sdk.tracker;

import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.event.AbsFileEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Content is uid, cid, the event's own fields and, for a file event, its files. */
public class CommonTracker extends AbsEventTracker {

    public CommonTracker(String eventName) {
        super(eventName);
    }

    @Override
    public JSONObject track(AbsEvent event) throws JSONException {
        JSONObject content = new JSONObject();
        content.put("uid", event.getUid());
        content.put("cid", event.getCid());
        event.extraJson(content);
        if (event instanceof AbsFileEvent) {
            content.put("files", new JSONArray(((AbsFileEvent) event).getOriginFiles()));
        }
        return content;
    }
}
