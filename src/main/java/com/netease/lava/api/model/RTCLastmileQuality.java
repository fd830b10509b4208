/*
 * Quality grades as int constants, from 0 for unknown through 1 for excellent to 6 for down.
 */
package com.netease.lava.api.model;

/* enum */public interface RTCLastmileQuality {
    int QUALITY_UNKNOWN = 0;
    int QUALITY_EXCELLENT = 1;
    int QUALITY_GOOD = 2;
    int QUALITY_POOR = 3;
    int QUALITY_BAD = 4;
    int QUALITY_VBAD = 5;
    int QUALITY_DOWN = 6;
}
