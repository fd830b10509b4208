/*
 * Holds the same three fields as LinkEngineCallParam (callee list, int direction, number), but
 * here only the getters carry @Keep, not the class itself.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.util.List;

public class LinkEngineCalloutCallParam {

    /**
     * Stored by reference; the caller's list is not copied.
     */
    private List<String> callee;
    private int direction;
    private String didNumber;

    @CalledByNative
    @Keep
    public List<String> getCallee() {
        return callee;
    }

    public void setCallee(List<String> callee) {
        this.callee = callee;
    }

    @CalledByNative
    @Keep
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    @CalledByNative
    @Keep
    public String getDidNumber() {
        return didNumber;
    }

    public void setDidNumber(String didNumber) {
        this.didNumber = didNumber;
    }
}
