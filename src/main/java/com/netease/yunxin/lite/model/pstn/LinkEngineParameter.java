package com.netease.yunxin.lite.model.pstn;

import com.netease.yunxin.lite.annotation.Keep;

/** Passed to LiteLinkEngine.initialize; carries no settings of its own. */
@Keep
public class LinkEngineParameter {
}
