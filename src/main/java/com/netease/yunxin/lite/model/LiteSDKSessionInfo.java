package com.netease.yunxin.lite.model;

import com.netease.yunxin.lite.annotation.Keep;

/** Session state of a channel engine, built by native code and handed back to it as is. */
@Keep
public class LiteSDKSessionInfo {
}
