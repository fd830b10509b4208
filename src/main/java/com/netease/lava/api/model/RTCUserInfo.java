/*
 * Describes one user, with an id, a name, the media streams they publish and a custom string.
 * Native code builds it through create() and the annotated setters, and Java reads it through the
 * unannotated getters. Until set, the user id is 0 and the other fields are null.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class RTCUserInfo {
    private long userID = 0;
    private String userName;
    /**
     * Null until setPublishMediaInfo runs, so callers of getPublishMediaInfo must check for null
     * before iterating.
     */
    private RTCPublishMediaInfo[] publishMediaInfo;
    private String  customInfo;

    @CalledByNative
    @Keep
    public static RTCUserInfo create() {
        return new RTCUserInfo();
    }

    @CalledByNative
    @Keep
    public void setUserID(long userID) {
        this.userID = userID;
    }

    @CalledByNative
    @Keep
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @CalledByNative
    @Keep
    public void setPublishMediaInfo(RTCPublishMediaInfo[] publishMediaInfo) {
        // Keeps the caller's array reference itself, so later changes to that array show through
        // getPublishMediaInfo.
        this.publishMediaInfo = publishMediaInfo;
    }


    @CalledByNative
    @Keep
    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns the stored array, not a copy, so writing into it changes this object's state.
     */
    public RTCPublishMediaInfo[] getPublishMediaInfo() {
        return publishMediaInfo;
    }

    public String getCustomInfo() { return customInfo; }
}
