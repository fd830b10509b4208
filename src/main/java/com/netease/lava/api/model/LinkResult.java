/*
 * Int result codes where 0 means no error and 1 to 4 mark fatal, state, connect and parameter
 * errors.
 */
package com.netease.lava.api.model;

public interface LinkResult {

    int kNERtcLinkNoError = 0;
    int kNERtcLinkFatal = 1;
    /**
     * 当前状态不支持
     */
    int kNERTCLinkErrorState = 2;
    int kNERtcLinkErrorConnect = 3;
    int kNERtcLinkErrorParam = 4;
}
