package com.netease.lava.api.model;

public interface RTCAudioDeviceHWErrorCode {

    /**
     * 0x9C40 is 40000 in decimal.
     */
    int ERR_ADM_NO_PERMISSION = 0x9C40;

    /**
     * Android codes start from this base, 41000 in decimal; the next one is base + 1.
     */
    int ERR_ADM_ANDROID_JAVA_BASE = 0xA028;

    int ERR_ADM_ANDROID_NO_PERMISSION = 0xA029;

    int ERR_ADM_ANDROID_INIT_RECORD_UNKNOWN_EXP = 0xA02A;

    int ERR_ADM_ANDROID_INIT_RECORD_FAILED = 0xA02B;

    int ERR_ADM_ANDROID_INIT_RECORD_ILLG_ARG = 0xA02C;

    int ERR_ADM_ANDROID_INIT_RECORD_ILLG_STATE = 0xA02D;

    int ERR_ADM_ANDROID_RELEASE_RECORD_RES = 0xA02E;

    int ERR_ADM_ANDROID_INIT_RECORD_NULLPTR = 0xA02F;

    int ERR_ADM_ANDROID_START_RECORD_NULLPTR = 0xA030;

    int ERR_ADM_START_RECORD_UNKNOWN_EXP = 0xA031;

    int ERR_ADM_ANDROID_START_RECORD_ILLG_STATE = 0xA032;

    int ERR_ADM_ANDROID_READ_RECORD_UNKNOWN_EXP = 0xA033;


    int ERR_ADM_ANDROID_JNI_JAVA_INIT_RECORD = 0xA034;

    int ERR_ADM_ANDROID_JNI_JAVA_START_RECORD = 0xA035;

    int ERR_ADM_ANDROID_JNI_JAVA_RECORD_ERROR = 0xA036;

    /**
     * 0xA03C is 41020 in decimal.
     */
    int ERR_ADM_ANDROID_READ_RECORD_RETNAGTIVE_BASE = 0xA03C;

    /**
     * A warning code among the errors, 41030 in decimal.
     */
    int WARN_ADM_ANDROID_AUDIO_MODE_NOT_SUITABLE = 0xA046;

    /**
     * Playback codes start at 41050; the init and start errors run through 0xA05F, 41055.
     */
    int ERR_ADM_ANDROID_INIT_PLAY_UNKNOWN_EXP = 0xA05A;

    // [erro]unable to init playback due to invalid argument
    int ERR_ADM_ANDROID_INIT_PLAY_ILLG_ARG = 0xA05B;

    // [erro]unable to init playback due to illegal state
    int ERR_ADM_ANDROID_INIT_PLAY_ILLG_STATE = 0xA05C;

    // [erro]unable to start playback due to illegal state
    int ERR_ADM_ANDROID_START_PLAY_ILLG_STATE = 0xA05D;

    // [erro]unable to start playback due to invalid argument
    int ERR_ADM_ANDROID_START_PLAY_ILLG_ARG = 0xA05E;

    // [erro]unable to start audio due to not have mobj of audio
    int ERR_ADM_ANDROID_START_PLAY_ILLG_OBJ = 0xA05F;


    /**
     * These three run from 41081 to 41083 in decimal.
     */
    int ERR_ADM_ANDROID_JNI_JAVA_INIT_PLAYBACK = 0xA079;

    int ERR_ADM_ANDROID_JNI_JAVA_START_PLAYBACK = 0xA07A;

    int ERR_ADM_ANDROID_JNI_JAVA_PLAY_ERROR = 0xA07B;

}
