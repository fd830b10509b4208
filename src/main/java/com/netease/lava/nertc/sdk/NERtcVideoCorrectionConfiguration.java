/*
 * Plain holder for a correction quad with its canvas size and mirror flag; nothing here checks the
 * values.
 */
package com.netease.lava.nertc.sdk;

import android.graphics.PointF;

/**
 * 视频画面矫正配置。四个顶点为归一化坐标。
 */
public class NERtcVideoCorrectionConfiguration {
    public PointF topLeft;
    public PointF topRight;
    public PointF bottomLeft;
    public PointF bottomRight;
    /** 画布宽度 */
    public float canvasWidth;
    /** 画布高度 */
    public float canvasHeight;
    /** 是否镜像 */
    public boolean enableMirror;
}
