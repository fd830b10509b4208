/*
 * Carries the result of a last-mile probe test, seven measurements covering round trip and the
 * upstream and downstream directions, and reports it through the plugin manager. The values are
 * stored unchanged in final fields. extraJson writes each one under a key spelled like its field.
 * No validation or unit conversion takes place, so the values are reported exactly as the caller
 * measured them.
 */
package com.netease.lava.nertc.reporter.network;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class LastmileProbeTestResultEvent extends AbsEvent {

    //往返时延
    private final long rtt;
    //上行丢包率
    private final long upPacketLossRate;
    //上行抖动
    private final long upJitter;
    //上行可用带宽
    private final long upAvailableBandwidth;
    //下行丢包率
    private final long downPacketLossRate;
    //下行抖动
    private final long downJitter;
    //下行可用带宽
    private final long downAvailableBandwidth;


    /**
     * Unlike the network events above, this constructor is public, so an event can be built
     * without being committed immediately.
     */
    public LastmileProbeTestResultEvent(long rtt, long upPacketLossRate, long upJitter, long upAvailableBandwidth, long downPacketLossRate, long downJitter, long downAvailableBandwidth) {
        this.rtt = rtt;
        this.upPacketLossRate = upPacketLossRate;
        this.upJitter = upJitter;
        this.upAvailableBandwidth = upAvailableBandwidth;
        this.downPacketLossRate = downPacketLossRate;
        this.downJitter = downJitter;
        this.downAvailableBandwidth = downAvailableBandwidth;
    }

    /**
     * The arguments are forwarded in the same order as the constructor's. Swapping the up and down
     * groups here would silently mislabel the report.
     */
    public static void commit(long rtt, long upPacketLossRate, long upJitter, long upAvailableBandwidth, long downPacketLossRate, long downJitter, long downAvailableBandwidth, PluginManager pluginManager) {
        pluginManager.reportEvent(new LastmileProbeTestResultEvent(rtt, upPacketLossRate, upJitter, upAvailableBandwidth, downPacketLossRate, downJitter, downAvailableBandwidth));
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {

        // All seven keys are always written, including zero values; nothing is omitted as it is
        // for the optional strings in other events.
        content.put("rtt", rtt);
        content.put("upPacketLossRate", upPacketLossRate);
        content.put("upJitter", upJitter);
        content.put("upAvailableBandwidth", upAvailableBandwidth);
        content.put("downPacketLossRate", downPacketLossRate);
        content.put("downJitter", downJitter);
        content.put("downAvailableBandwidth", downAvailableBandwidth);
    }
}
