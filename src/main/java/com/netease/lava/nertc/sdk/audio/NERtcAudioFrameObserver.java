package com.netease.lava.nertc.sdk.audio;

/**
 * 音频数据裸流回调
 */
public interface NERtcAudioFrameObserver {

    /**
     * 录制采集音频的回调
     * @param audioFrame 音频帧裸流,详见 {@link NERtcAudioFrame}。
     */
    void onRecordFrame(NERtcAudioFrame audioFrame);


    /**
     * 录制辅流采集音频的回调
     * @param audioFrame 音频帧裸流,详见 {@link NERtcAudioFrame}。
     */
    void onRecordSubStreamAudioFrame(NERtcAudioFrame audioFrame);

    /**
     * 播放音频帧数据回调
     * @param audioFrame 音频帧裸流,详见 {@link NERtcAudioFrame}。
     */
    void onPlaybackFrame(NERtcAudioFrame audioFrame);


    /**
     * 混音前的某一路音频数据回调(建议使用onPlaybackAudioFrameBeforeMixingWithUserID(long userID, NERtcAudioFrame audioFrame,long channel_id)方法)
     * @param userID 用户ID.
     * @param audioFrame 音频帧裸流.
     */
    @Deprecated
    void onPlaybackAudioFrameBeforeMixingWithUserID(long userID,NERtcAudioFrame audioFrame);

    /**
     * 混音前的每一路音频数据回调
     * @param userID 用户ID.
     * @param audioFrame 音频帧裸流.
     * @param channelId 标识所通过的频道的信息
     */
    void onPlaybackAudioFrameBeforeMixingWithUserID(long userID,NERtcAudioFrame audioFrame,long channelId);

    /**
     * 混音后音频帧数据回调
     * @param audioFrame 音频帧裸流.
     */
    void onMixedAudioFrame(NERtcAudioFrame audioFrame);

    /**
     * 添加音频辅流后，混音前的某一路音频数据回调。
     * @param userID 用户ID.
     * @param audioFrame 音频帧裸流.
     * @param channelId 标识所通过的频道的信息
     */
    void onPlaybackSubStreamAudioFrameBeforeMixingWithUserID(long userID,NERtcAudioFrame audioFrame,long channelId);

    /**
     * 混音前的播流音频数据回调
     * @param streamID 原始流ID
     * @param audioFrame 音频帧裸流.
     */
    void onPlaybackAudioFrameBeforeMixingForPlayStreaming(String streamID, NERtcAudioFrame audioFrame);

}
