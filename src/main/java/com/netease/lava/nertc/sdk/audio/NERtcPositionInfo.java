/*
 * Carries one snapshot of the local listener's spatial state as two 3-element position arrays and
 * two 4-element quaternion arrays. The arrays are allocated at those sizes up front, so they can
 * be filled in place.
 */
package com.netease.lava.nertc.sdk.audio;

import java.util.Arrays;

/**
 * 空间音效中本地用户的位置信息。位置为三维坐标，旋转为四元数。
 */
public class NERtcPositionInfo {
    /** 说话者位置 */
    public float[] mSpeakerPosition = new float[3];
    /** 说话者旋转 */
    public float[] mSpeakerQuaternion = new float[4];
    /** 收听者头部位置 */
    public float[] mHeadPosition = new float[3];
    /** 收听者头部旋转 */
    public float[] mHeadQuaternion = new float[4];

    @Override
    public String toString() {
        // Arrays.toString prints the contents, e.g. [0.0, 0.0, 0.0], rather than array identities.
        return "{speakerPosition=" + Arrays.toString(mSpeakerPosition) + ", speakerQuaternion=" + Arrays.toString(mSpeakerQuaternion)
                + ", headPosition=" + Arrays.toString(mHeadPosition) + ", headQuaternion=" + Arrays.toString(mHeadQuaternion) + '}';
    }
}
