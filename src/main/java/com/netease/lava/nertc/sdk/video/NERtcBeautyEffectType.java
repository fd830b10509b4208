/*
 * Names beauty effects with explicit int codes, read through getValue. The codes have gaps: there
 * is no 6 or 8 to 12, ThinFace is 7 and FaceRuddy is 13. So ordinal() does not match getValue.
 */
package com.netease.lava.nertc.sdk.video;

/**
 * 美颜效果类型。
 */
public enum NERtcBeautyEffectType {
    /**
     * -1 marks an unknown type, outside the range of real effect codes.
     */
    kNERtcBeautyUnknownType(-1),
    /** 美牙 */
    kNERtcBeautyWhiteTeeth(0),
    /** 亮眼 */
    kNERtcBeautyLightEye(1),
    /** 美白 */
    kNERtcBeautyWhiten(2),
    /** 磨皮 */
    kNERtcBeautySmooth(3),
    /** 小鼻 */
    kNERtcBeautySmallNose(4),
    /** 大眼 */
    kNERtcBeautyEyeDis(5),
    /** 瘦脸 */
    kNERtcBeautyThinFace(7),
    /** 红润 */
    kNERtcBeautyFaceRuddy(13);

    private final int value;

    NERtcBeautyEffectType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
