package com.netease.lava.api.model;

/**
 * 音频输出设备
 */

public interface RTCAudioOutputDevice {

    /**
     * 未知设备
     */
    int kAudioOutputDeviceUnknown = -1;

    /**
     * 内置扬声器
     */
    int kAudioOutputDeviceBuiltInSpeaker = 0;
    /**
     * 内置听筒
     */
    int kAudioOutputDeviceBuiltInReceiver = 1;
    /**
     * 耳机
     */
    int kAudioOutputDeviceHeadphones = 2;
    /**
     * 蓝牙设备（蓝牙 HFP 协议）
     */
    int kAudioOutputDeviceBluetoothHFP = 3;
    /**
     * 蓝牙设备（蓝牙 LE 协议，低功耗蓝牙协议）
     */
    int kAudioOutputDeviceBluetoothLE = 4;

    /**
     * 蓝牙设备（蓝牙 A2DP 协议）
     */
    int kAudioOutputDeviceBluetoothA2DP = 5;
}
