/*
 * Video device state codes 1 to 6: opened, closed, three error kinds, and reopened.
 */
package com.netease.lava.api.model;

public interface RTCVideoDeviceState {

    int kVideoDeviceOpened = 1;
    int kVideoDeviceClosed = 2;
    int kVideoDeviceDisconnectedError = 3;
    int kVideoDeviceFreezedError = 4;
    int kVideoDeviceUnknownError = 5;
    int kVideoDeviceReOpened = 6;
}
