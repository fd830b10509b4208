/*
 * Five int constants numbered 0 to 4 whose names describe pop outcomes.
 */
package com.netease.lava.nertc.plugin;

public interface PopType {
    int POP_DISABLE = 0;
    int POP_FAILED = 1;
    int POP_EMPTY = 2;
    int POP_CONTROL = 3;
    int POP_SUCCESS = 4;
}
