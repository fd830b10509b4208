/*
 * Audio receive statistics for one remote user, identified by uid. The layers list starts empty
 * rather than null.
 */
package com.netease.lava.nertc.sdk.stats;

import java.util.ArrayList;

public class NERtcAudioRecvStats {
    public long uid;   //用户id
    public float lossRate;    //丢包率
    public int kbps;    //接收比特率（Kbps）
    public int volume;    //语音音量
    public ArrayList<NERtcAudioLayerRecvStats> layers = new ArrayList<>();    //各路音频流的接收统计
}
