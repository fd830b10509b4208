/*
 * Mutable parameter object for answering a call: setters store caller, callee list, channel name,
 * prepare flag and number, and annotated getters read them back unchanged. Nothing is validated or
 * copied, so unset fields read as null.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.util.List;

@Keep
public class LinkEngineAnswerParam {

    private String caller;
    /**
     * Kept by reference; later edits to the list the caller passed are visible through getCallee.
     */
    private List<String> callee;
    private String channelName;
    /**
     * A String rather than a boolean, so any text the caller stores is passed on as is.
     */
    private String prepareFlag;
    private String didNumber;

    @Keep
    @CalledByNative
    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    @Keep
    @CalledByNative
    public List<String> getCallee() {
        return callee;
    }

    public void setCallee(List<String> callee) {
        this.callee = callee;
    }

    @Keep
    @CalledByNative
    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    @Keep
    @CalledByNative
    public String getPrepareFlag() {
        return prepareFlag;
    }

    public void setPrepareFlag(String prepareFlag) {
        this.prepareFlag = prepareFlag;
    }

    @Keep
    @CalledByNative
    public String getDidNumber() {
        return didNumber;
    }

    public void setDidNumber(String didNumber) {
        this.didNumber = didNumber;
    }
}
