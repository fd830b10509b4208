/*
 * Settings for client-side recording with defaults: 32000 Hz, mixed local and remote audio, and no
 * cycle buffer. Nothing here checks the path, the rate or the quality.
 */
package com.netease.lava.nertc.sdk.audio;

/**
 * 客户端录音配置。
 */
public class NERtcAudioRecordingConfiguration {
    /** 录音文件的绝对路径，含文件名与后缀（.wav / .aac） */
    public String recordFilePath;
    /** 录音采样率 */
    public int recordSampleRate = 32000;
    /** 录音音质，仅 aac 格式有效 */
    public int recordQuality;
    /** 录音内容 */
    public NERtcAudioRecordingPosition recordPosition = NERtcAudioRecordingPosition.MIXED_RECORDING_AND_PLAYBACK;
    /** 录音缓存时长 */
    public NERtcAudioRecordingCycleTime recordCycleTime = NERtcAudioRecordingCycleTime.RECORDING_CYCLE_0;

    /**
     * 录音内容。引擎按枚举序号识别，顺序不可调整。
     */
    public enum NERtcAudioRecordingPosition {
        /** 本地与远端混音 */
        MIXED_RECORDING_AND_PLAYBACK,
        /** 仅本地 */
        RECORDING,
        /** 仅远端 */
        MIXED_PLAYBACK
    }

    /**
     * 录音缓存时长，value 单位为秒，0 表示不缓存。
     */
    public enum NERtcAudioRecordingCycleTime {
        /**
         * The engine reads the value in seconds, not the declaration order: RECORDING_CYCLE_10 is
         * second in order but carries 10, so pass getValue().
         */
        RECORDING_CYCLE_0(0),
        RECORDING_CYCLE_10(10),
        RECORDING_CYCLE_60(60),
        RECORDING_CYCLE_360(360),
        RECORDING_CYCLE_900(900);

        /**
         * Fixed per constant when the enum is created; never changes.
         */
        private final int value;

        NERtcAudioRecordingCycleTime(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
