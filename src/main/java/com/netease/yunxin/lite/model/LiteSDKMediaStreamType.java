/*
 * Int codes for media stream types: -1 unknown, 0 and 1 audio main and sub, 2 to 5 four video
 * streams, 6 data.
 */
package com.netease.yunxin.lite.model;

public interface LiteSDKMediaStreamType {
    int kLiteSDKMediaStreamUnknown = -1;
    int kLiteSDKAudioStreamMain = 0;
    int kLiteSDKAudioStreamSub = 1;
    int kLiteSDKVideoStreamMain = 2;
    int kLiteSDKVideoStreamSub = 3;
    int kLiteSDKVideoStreamThird = 4;
    int kLiteSDKVideoStreamFourth = 5;
    int kLiteSDKDataStream = 6;
}
