/*
 * Reports whether audio and video are banned as one event: commit builds it from the two flags and
 * passes it to the plugin manager, and extraJson writes both flags into the event body.
 */
package com.netease.lava.nertc.reporter.channel;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioVideoBannedEvent extends AbsEvent {
    public static void commit(boolean isAudioBanned, boolean isVideoBanned,
                              PluginManager pluginManager) {
        pluginManager.reportEvent(new AudioVideoBannedEvent(isAudioBanned, isVideoBanned));
    }

    private boolean isAudioBanned;
    private boolean isVideoBanned;

    public AudioVideoBannedEvent(boolean isAudioBanned,
                                 boolean isVideoBanned) {
        this.isAudioBanned = isAudioBanned;
        this.isVideoBanned = isVideoBanned;
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        // Both flags are always written, so a false value appears explicitly rather than being
        // omitted.
        content.put("isAudioBanned", isAudioBanned);
        content.put("isVideoBanned", isVideoBanned);
    }
}
