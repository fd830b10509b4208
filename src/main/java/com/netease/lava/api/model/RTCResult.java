/*
 * Integer result codes for engine calls: 0 means success and every error is negative. The errors
 * fall into groups by magnitude: general engine and device errors from -1 down, room and session
 * errors from -100 down, and connection, stream and kick errors from -200 down. The interface only
 * holds constants, so its fields are implicitly public static final.
 */
package com.netease.lava.api.model;

public interface RTCResult {
    int kNoError = 0;

    /**
     * Far outside every other group, so it cannot be mistaken for a general, room or connection
     * error.
     */
    int kErrorNotInitialized = -100000;         // 未初始化
    int kErrorFatal = -1;                       //  Fatal Error
    int kErrorOutOfMemory= -2;                  //  kErrorOutOfMemory
    int kErrorInvalidParam = -3;                //  kErrorInvalidParam
    int kErrorNotSupported = -4;                //  不支持
    int kErrorInvalidState = -5;                //  错误状态调用
    int kErrorLackOfResource = -6;              //  缺少资源
    int kErrorInvalidIndex = -7;                //  数组访问越界
    int kDeviceNotFound = -8;                   //  找不到对应的Device
    int kErrorInvalidDeviceSourceID = -9;       //  DeviceSourceID不正确
    int kErrorInvalidVideoProfile = -10;        //  VideoProfile不正确
    int kErrorCreateDeviceSourceFail = -11;     //  创建Device视频源失败
    int kErrorInvalidRender = -12;              //  渲染器错误
    int kErrorDevicePreviewAlreadyStarted = -13;  // 本地采集设备已经启动
    int kErrorTransmitPendding = -14;           //  消息发送失败
    int kErrorConnectFail = -15;                //  连接失败
    int kErrorCreateDumpFileFail = -16;         //  创建dump文件失败
    int kErrorStartDumpFail = -17;              //  启动dump失败
    /**
     * The general group runs from -1 to -17 and then jumps to -25, so callers should match exact
     * values rather than assume the numbers run without gaps.
     */
    int kErrorEncodeResolutionSizeLimit = -25;  //  编码分辨率超过编码能力

    /**
     * Room codes run from -100 to -108 and then jump to -113.
     */
    int kErrorRoomAlreadyJoined = -100;         //  房间重复登陆
    int kErrorRoomNotJoined = -101;             //  房间未登录
    int kErrorRoomRepleatedlyLeave = -102;      //  房间重复退出
    int kErrorRequestJoinRoomFail = -103;       //  房间请求laava服务器失败
    int kErrorSessionNotFound = -104;           //  房间中session不存在
    int kErrorUserNotFound = -105;              //  房间中user不存在
    int kErrorInvalidUserID = -106;             //  UserID不正确
    int kErrorMediaNotStarted = -107;           //  媒体未初始化
    int kErrorSourceNotFound = -108;            //  Media中source不存在

    /**
     * 房间sdk使用和sdk版本上不适配
     * 房间设置加密了，但没有设置加密密钥
     */
    int kErrorRoomEncryptNotSuitable = -113;

    /**
     * Connection and kick codes run from -200 to -207, followed by -209 with no -208, so test each
     * value directly.
     */
    int kErrorConnectionNotFound = -200;        //  连接不存在
    int kErrorStreamNotFound = -201;            //  流不存在
    int kErrorAddTrackFail = -202;              //  添加轨失败
    int kErrorTrackNotFound = -203;             //  轨不存在
    int kErrorMediaConnectionDisconnected = -204;   //  媒体连接断开
    int kErrorSignalDisconnected = -205;        //  信令断开
    int kErrorServerKicked = -206;              //  被服务器踢出
    int kErrorKickedForRoomClosed = -207;       //  被服务器踢出:房间未激活，请使用服务器API再次激活。
    int kErrorKickedForDuplicateUidLogin = -209;//  被服务器踢出:有其他设备使用同样的uid加入相同房间
}
