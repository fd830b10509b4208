package com.netease.yunxin.lite.model;

import com.netease.yunxin.lite.annotation.Keep;

/** Passed to an engine's initialize; carries no settings of its own. */
@Keep
public class LiteSDKEngineParameter {
}
