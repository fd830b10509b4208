/*
 * Builds the statistics report's quotas JSON from sampled system, send and per-remote-user receive
 * data. commit creates a one-off instance that keeps references to the caller's collections and
 * calls report(). Of the overridden hooks, only addQuotasFiled writes data: it adds uid and cid,
 * then an "rx", a "tx" and a "sys" section, each made by its own private builder. Each builder
 * stores the data in columns, so position k of an array holds sample k's value. Each builder also
 * catches and logs its own exceptions, so a failure in one section leaves the others in place.
 * dispose empties and drops the three collections.
 */
package com.netease.lava.nertc.reporter.statistic;

import android.util.LongSparseArray;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.reporter.BaseReporter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticReporter extends BaseReporter {
    private static final String TAG = "StatisticReporter";

    /**
     * Written into the quotas as "cid"; set once by the constructor.
     */
    private long cid;
    private ArrayList<StatisticSystemInfo> systemInfoList;
    private ArrayList<StatisticTx> txStatsList;
    /**
     * Maps each remote uid to its list of receive samples. buildRxJson reads sample i from every
     * list together, so each list must have at least as many entries as the list at position 0.
     */
    private LongSparseArray<ArrayList<StatisticRx>> rxStatsList;

    public static void commit(String sessionId,
                              long cid,
                              ArrayList<StatisticSystemInfo> systemInfoList,
                              ArrayList<StatisticTx> txStatsList,
                              LongSparseArray<ArrayList<StatisticRx>> rxStatsList) {
        // The collections are passed by reference, not copied, so when dispose runs it empties the
        // caller's lists as well.
        new StatisticReporter(sessionId, cid, systemInfoList, txStatsList, rxStatsList).report();
    }

    private StatisticReporter(String sessionId, long cid, ArrayList<StatisticSystemInfo> systemInfoList, ArrayList<StatisticTx> txStatsList, LongSparseArray<ArrayList<StatisticRx>> rxStatsList) {
        super(sessionId);
        this.cid = cid;
        this.systemInfoList = systemInfoList;
        this.txStatsList = txStatsList;
        this.rxStatsList = rxStatsList;
    }

    /**
     * prepare, addEventFiled and addFilePart do nothing here, so the report carries data only
     * through the quotas.
     */
    @Override
    public void prepare() {
    }

    @Override
    public void addEventFiled(JSONObject event) throws JSONException {

    }

    @Override
    public void addQuotasFiled(JSONObject quotas) throws JSONException {
        // GlobalRef.localUid is read when the quotas are built, not when commit is called.
        quotas.put("uid", GlobalRef.localUid);
        quotas.put("cid", cid);

        JSONObject sysJsonObject = new JSONObject();
        JSONArray txJsonArray = new JSONArray();
        JSONArray rxJsonArray = new JSONArray();

        // Each builder swallows its own exceptions, so all three keys below are always written. A
        // section that failed is an empty array or an empty object rather than a missing key.
        buildRxJson(rxJsonArray);
        buildTxJson(txJsonArray);
        buildSysJson(sysJsonObject);

        quotas.put("rx", rxJsonArray);
        quotas.put("tx", txJsonArray);
        quotas.put("sys", sysJsonObject);

    }

    @Override
    public void addFilePart(PrintWriter print, OutputStream outputStream) throws IOException {

    }

    @Override
    public void dispose() throws Exception {
        // These calls clear the caller's own collections, then null the fields. The null checks
        // make a second dispose call do nothing.
        if(systemInfoList != null) {
            systemInfoList.clear();
            systemInfoList = null;
        }
        if(rxStatsList != null) {
            rxStatsList.clear();
            rxStatsList = null;
        }
        if(txStatsList != null) {
            txStatsList.clear();
            txStatsList = null;
        }
    }

    @Override
    public String eventName() {
        return "static";
    }

    private void buildSysJson(JSONObject sysJson) {
        try {
            JSONArray cpu_total = new JSONArray();
            JSONArray cpu_idle = new JSONArray();
            JSONArray mem_total = new JSONArray();
            JSONArray mem_worksSet = new JSONArray();
            JSONArray mem_load = new JSONArray();

            // A null systemInfoList throws here, before any key is written, so the catch leaves
            // sysJson as an empty object. Otherwise each sample adds one entry to each of the five
            // arrays, keeping them the same length.
            for (StatisticSystemInfo systemInfo : systemInfoList) {
                cpu_total.put(systemInfo.cpuTotalUsage);
                cpu_idle.put(systemInfo.cpuAppUsage);
                mem_total.put(systemInfo.memoryTotal);
                mem_worksSet.put(systemInfo.memoryAppUsage);
                mem_load.put(systemInfo.memoryFree);
            }

            sysJson.put("cpu_total", cpu_total);
            sysJson.put("cpu_idle", cpu_idle);
            sysJson.put("mem_total", mem_total);
            sysJson.put("mem_workingSet", mem_worksSet);
            sysJson.put("mem_load", mem_load);
        } catch (Exception e) {
            Trace.e(TAG, "buildSysJson error: " + e.getMessage());
        }
    }

    private void buildTxJson(JSONArray txJsonArray) {

        try {
            JSONArray v_b_s = new JSONArray();
            JSONArray v_p_s = new JSONArray();
            JSONArray v_p_lost = new JSONArray();
            JSONArray v_res = new JSONArray();
            JSONArray v_fps = new JSONArray();
            JSONArray v_plis = new JSONArray();
            JSONArray v_rtt = new JSONArray();
            JSONArray v_bw_kbps = new JSONArray();
            JSONArray v_tar_kbps =  new JSONArray();
            JSONArray v_rel_kbps = new JSONArray();
            JSONArray v_tx_kbps = new JSONArray();
            JSONArray v_retx_kbps = new JSONArray();
            JSONArray v_delay = new JSONArray();
            // This stays null until some sample has more than one simulcast layer, so
            // "v_simulcast" is left out when no sample has one.
            JSONArray v_simulcast = null;

            JSONArray a_b_s = new JSONArray();
            JSONArray a_p_s = new JSONArray();
            JSONArray a_p_lost = new JSONArray();
            JSONArray a_cap_volume = new JSONArray();
            JSONArray a_rtt = new JSONArray();

            for (StatisticTx tx : txStatsList) {
                StatisticTx.VideoTxStats videoTxStats =  tx.videoTxStats;
                // Using a default-constructed object keeps every array the same length as the
                // sample list. A sample with no video stats still adds zeros, "0x0" as its
                // resolution, and no simulcast entry, because simulcastLayers is 0.
                if (videoTxStats == null) {
                    videoTxStats = new StatisticTx.VideoTxStats();
                }
                v_b_s.put(videoTxStats.bytesSent);
                v_p_s.put(videoTxStats.packetsSent);
                v_p_lost.put(videoTxStats.packetsLost);
                // Width and height are joined as a string, for example 1280 and 720 become
                // "1280x720".
                v_res.put(videoTxStats.width + "x" + videoTxStats.height);
                v_fps.put(videoTxStats.framerate);
                v_plis.put(videoTxStats.plisReceived);
                v_rtt.put(videoTxStats.rtt);
                v_bw_kbps.put(videoTxStats.availableSendBandwidth);
                v_tar_kbps.put(videoTxStats.targetEncBitrate);
                v_rel_kbps.put(videoTxStats.actualEncBitrate);
                v_tx_kbps.put(videoTxStats.transmitBitrate);
                v_retx_kbps.put(videoTxStats.retransmitBitrate);
                v_delay.put(videoTxStats.bucketDelay);
                // Only samples with more than one layer add to v_simulcast, so its positions do
                // not line up with the per-sample arrays. The three layer arrays must have at
                // least simulcastLayers entries.
                if (videoTxStats.simulcastLayers > 1) {
                    if (v_simulcast == null) {
                        v_simulcast = new JSONArray();
                    }
                    JSONArray layers = new JSONArray();
                    for (int i = 0; i < videoTxStats.simulcastLayers; i++) {
                        JSONObject layerObject = new JSONObject();
                        // first layer is the highest level, last layer the lowest
                        int lv;
                        // Index 0 gets 2, the last index gets 0, and anything between gets 1. For
                        // example, 3 layers give 2,1,0, 2 layers give 2,0, and 4 layers give
                        // 2,1,1,0.
                        if (i == 0) {
                            lv = 2;
                        } else if (i == videoTxStats.simulcastLayers - 1) {
                            lv = 0;
                        } else {
                            lv = 1;
                        }
                        layerObject.put("lv", lv);
                        layerObject.put("b_s", videoTxStats.layerBytesSent[i]);
                        layerObject.put("res", videoTxStats.layerWidth[i] + "x" + videoTxStats.layerHeight[i]);
                        layers.put(layerObject);
                    }
                    JSONObject jsonLayer = new JSONObject();
                    jsonLayer.put("layers", layers);
                    v_simulcast.put(jsonLayer);
                }

                // The same default substitution as for video keeps the audio arrays aligned with
                // the video arrays, one entry per sample.
                StatisticTx.AudioTxStats AudioTxStats =  tx.audioTxStats;
                if (AudioTxStats == null) {
                    AudioTxStats = new StatisticTx.AudioTxStats();
                }
                a_b_s.put(AudioTxStats.bytesSent);
                a_p_s.put(AudioTxStats.packetsSent);
                a_p_lost.put(AudioTxStats.packetsLost);
                a_cap_volume.put(AudioTxStats.inputLevel);
                a_rtt.put(AudioTxStats.rtt);
            }

            // All samples go into this single object, so txJsonArray ends up with exactly one
            // element. It gets none if an exception, such as from a null txStatsList, is thrown
            // before the final put.
            JSONObject txJson = new JSONObject();
            txJson.put("v_b_s", v_b_s);
            txJson.put("v_p_s", v_p_s);
            txJson.put("v_p_lost", v_p_lost);
            txJson.put("v_res", v_res);
            txJson.put("v_fps", v_fps);
            txJson.put("v_plis", v_plis);
            txJson.put("v_rtt", v_rtt);
            txJson.put("v_bw_kbps", v_bw_kbps);
            txJson.put("v_tar_kbps", v_tar_kbps);
            txJson.put("v_rel_kbps", v_rel_kbps);
            txJson.put("v_tx_kbps", v_tx_kbps);
            txJson.put("v_retx_kbps", v_retx_kbps);
            txJson.put("v_delay", v_delay);
            if (v_simulcast != null) {
                txJson.put("v_simulcast", v_simulcast);
            }

            txJson.put("a_b_s", a_b_s);
            txJson.put("a_p_s", a_p_s);
            txJson.put("a_p_lost", a_p_lost);
            txJson.put("a_cap_volume", a_cap_volume);
            txJson.put("a_rtt", a_rtt);

            txJsonArray.put(txJson);
        } catch (Exception e) {
            Trace.e(TAG, "buildTxJson error: " + e.getMessage());
        }

    }

    private void buildRxJson(JSONArray rxJsonArray) {
       try {
           // 第一层uid,数据已经将所有uid摊开了
           ArrayList<StatisticRx> outFirstItem = rxStatsList.valueAt(0);
           if (outFirstItem != null) {
               int len = outFirstItem.size();

               // This writes one object per sample index, with one array entry per uid. For
               // example, 2 uids with 3 samples each give 3 objects, and each object's "uid" array
               // holds the 2 keys.
               for (int i = 0; i < len; i++) {
                   // one JSON object per sample index, holding every uid's values
                   JSONArray uid = new JSONArray();
                   JSONArray v_b_r = new JSONArray();
                   JSONArray v_p_r = new JSONArray();
                   JSONArray v_p_lost = new JSONArray();
                   JSONArray v_res = new JSONArray();
                   JSONArray v_fps = new JSONArray();
                   JSONArray v_plis = new JSONArray();
                   JSONArray v_frz = new JSONArray();
                   JSONArray v_bw_kbps = new JSONArray();


                   JSONArray a_b_r = new JSONArray();
                   JSONArray a_p_r = new JSONArray();
                   JSONArray a_p_lost = new JSONArray();
                   JSONArray a_p_volume = new JSONArray();
                   JSONArray a_d_nor = new JSONArray();
                   JSONArray a_d_plc = new JSONArray();
                   JSONArray a_d_plccng = new JSONArray();
                   JSONArray a_frz = new JSONArray();

                   int ulen = rxStatsList.size();
                   // LongSparseArray keeps its keys in ascending order, so uids appear sorted.
                   // Entry j in every array of the object belongs to the uid at uid[j].
                   for (int j = 0; j < ulen; j++) {
                       long u = rxStatsList.keyAt(j);
                       ArrayList<StatisticRx> itmes =  rxStatsList.valueAt(j);
                       // If this uid has fewer samples than the first, get(i) throws. The catch
                       // then stops the build, and the objects already appended for earlier
                       // indexes remain.
                       StatisticRx one = itmes.get(i);

                       StatisticRx.VideoRxStats videoRxStats = one.videoRxStats;
                       if (videoRxStats == null) {
                           videoRxStats = new StatisticRx.VideoRxStats();
                       }
                       uid.put(u);
                       v_b_r.put(videoRxStats.bytesReceived);
                       v_p_r.put(videoRxStats.packetsReceived);
                       v_p_lost.put(videoRxStats.packetsLost);
                       v_res.put(videoRxStats.width + "x" + videoRxStats.height);
                       v_fps.put(videoRxStats.framerate);
                       v_plis.put(videoRxStats.plisSent);
                       v_bw_kbps.put(videoRxStats.availableReceiveBandwidth);


                        // As on the send side, a missing audio part becomes a zero-filled default
                        // so the audio arrays stay aligned with uid.
                        StatisticRx.AudioRxStats audioRxStats = one.audioRxStats;
                       if (audioRxStats == null) {
                           audioRxStats = new StatisticRx.AudioRxStats();
                       }
                       a_b_r.put(audioRxStats.bytesReceived);
                       a_p_r.put(audioRxStats.packetsReceived);
                       a_p_lost.put(audioRxStats.packetsLost);
                       a_p_volume.put(audioRxStats.outputLevel);
                       a_d_nor.put(audioRxStats.decodingNormal);
                       a_d_plc.put(audioRxStats.decodingPLC);
                       a_d_plccng.put(audioRxStats.decodingPLCCNG);
                   }

                   JSONObject onceJson = new JSONObject();
                   onceJson.put("uid", uid);
                   onceJson.put("v_b_r", v_b_r);
                   onceJson.put("v_p_r", v_p_r);
                   onceJson.put("v_p_lost", v_p_lost);
                   onceJson.put("v_res", v_res);
                   onceJson.put("v_fps", v_fps);
                   onceJson.put("v_plis", v_plis);
                   onceJson.put("v_bw_kbps", v_bw_kbps);

                   onceJson.put("a_b_r", a_b_r);
                   onceJson.put("a_p_r", a_p_r);
                   onceJson.put("a_p_lost", a_p_lost);
                   onceJson.put("a_p_volume", a_p_volume);
                   onceJson.put("a_d_nor", a_d_nor);
                   onceJson.put("a_d_plc", a_d_plc);
                   onceJson.put("a_d_plccng", a_d_plccng);

                   // Objects are appended one sample at a time, so a later exception does not
                   // remove ones already written.
                   rxJsonArray.put(onceJson);

               }
           }
       } catch (Exception e) {
           Trace.e(TAG, "buildRxJson error: " + e.getMessage());
       }

    }


}
