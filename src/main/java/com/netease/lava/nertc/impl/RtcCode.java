/*
 * Integer result codes: negative values for local call outcomes, positive RESERVE_ERROR codes, and
 * a nested group for room server replies. Some numbers repeat across groups, such as 500 among
 * both the reserve and room server codes, so a code has to be read against the group it came from.
 */
package com.netease.lava.nertc.impl;

public interface RtcCode {

    /**
     * 操作成功
     */
    int OK = 0;

    /**
     * 参数非法
     */
    int ILLEGAL_ARGUMENT = -400;

    /**
     * 非法状态
     */
    int ILLEGAL_STATUS = -500;

    int ERR_UNINITIALIZED = -501;

    int ERR_INVALID_OPERATION = -700;

    int RESERVE_ERROR_TIME_OUT = 408;

    int RESERVE_ERROR_INVALID_PARAMETER = 414;

    int RESERVE_ERROR_NO_PERMISSION = 403;

    int RESERVE_ERROR_RESERVE_SERVER_FAIL = 500;

    int RESERVE_ERROR_MORE_THAN_TWO_USER = 600;

    int ENGINE_BASE_CODE = 30000;

    /**
     * Fields of a nested interface are implicitly public static final, so these are read as
     * RtcCode.RoomServerCode constants.
     */
    interface RoomServerCode {
        int ROOM_SERVER_REQUEST_OK = 200;

        int ROOM_SERVER_NOT_LIVE_MODE = 300;

        int ROOM_SERVER_NOT_ANCHOR = 301;

        int ROOM_SERVER_REQUEST_FAILED = 400;

        int ROOM_SERVER_REQUEST_INVALID = 401;

        int ROOM_SERVER_REQUEST_CHANNEL_NOT_EXIST = 404;

        int ROOM_SERVER_REQUEST_USER_NOT_EXIST = 405;

        int ROOM_SERVER_REQUEST_DATA_ERROR = 417;

        int ROOM_SERVER_REQUEST_TURN_SERVER_ERROR = 500;

        int ROOM_SERVER_REQUEST_SERVER_ERROR = 600;
    }
}
