package com.netease.lava.api.model;

/**
 * Bit flags. EnableLocalAudio is 2|1 = 3, both the device and publish bits. All is 8|2|1 = 11,
 * which does not include the Loopback bit 16.
 */
public interface RTCAudioStreamActionType {
    /***
     * 不改变现有的行为
     */
    int kRtcAudioActionNone = 0;
    /***
     * 通知协商流程调用 RTCAudioStreamAction::OpenAudioPlayer() 和 RTCAudioStreamAction::OpenAudioRecorder()
     */
    int kRtcAudioActionOnlyAudioDevice = 1 << 0;
    /***
     * 通知协商流程尝试重新发布音频流
     */
    int kRtcAudioActionOnlyPubStream = 1 << 1;
    /***
     * 通知协商流程调用 RTCAudioStreamAction::EnableLocalAudio()
     */
    int kRtcAudioActionEnableLocalAudio = 1 << 1 | 1 << 0;

    /***
     * 通知协商流程调用 RTCAudioStreamAction::OpenAudioMixer()
     */
    int kRtcAudioActionAudioMixer = 1 << 3;

    /***
     * 通知协商流程调用 RTCAudioStreamAction::OpenLoopBack() 和 RTCAudioStreamAction::CloseLoopBack()
     */
    int kRtcAudioActionLoopback = 1 << 4;

    /***
     * 通知协商流程调用对应的 RTCAudioStreamAction 接口
     */
    int kRtcAudioActionAll = 1 << 3 |1 << 1 | 1 << 0;
}
