/*
 * Callback interface for call statistics. One method gets the overall traffic and resource totals.
 * The others get local audio, remote audio, local video, remote video and network quality. The
 * remote and network callbacks receive arrays of entries, one per user.
 */
package com.netease.lava.nertc.sdk.stats;

public interface NERtcStatsObserver {
    /**
     * 回调SDK统计信息
     * @param neRtcStats：统计通话流量
     */
    void onRtcStats(NERtcStats neRtcStats);

        /**
         * 回调本地音频发送的质量；
         * @param localAudioStats：音频发送的状态
         * */
    void onLocalAudioStats(NERtcAudioSendStats localAudioStats);

        /**
         * 回调远端用户的音频质量；
         * */

    void onRemoteAudioStats(NERtcAudioRecvStats[] remoteAudioStats);

        /**
         * 回调本地视频质量，通知fps、kbps与width、height的宽高信息；
         * */
    void onLocalVideoStats(NERtcVideoSendStats localVideoStats);

        /**
         * 回调远端视频的质量，同样通知了fps、kbps与width、height的宽高信息；
         * */
    void onRemoteVideoStats(NERtcVideoRecvStats[] remoteVideoStats);

        /**
         * 回调房间内各用户的网络质量；
         * */
    void onNetworkQuality(NERtcNetworkQualityInfo[] statsArray);

}
