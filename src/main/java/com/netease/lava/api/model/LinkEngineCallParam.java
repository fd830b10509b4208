/*
 * Mutable parameter object holding a callee list, an int direction and a number, filled by setters
 * and read back by annotated getters without validation.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.util.List;

@Keep
public class LinkEngineCallParam {

    private List<String> callee;
    /**
     * Any int is accepted, and 0 is the value when it is never set.
     */
    private int direction;
    private String didNumber;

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
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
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
