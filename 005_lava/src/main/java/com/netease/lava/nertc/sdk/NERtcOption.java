/*
 * Mutable settings holder that callers fill in and pass to NERtc.init.
 */
package com.netease.lava.nertc.sdk;

public class NERtcOption {
    public int osType = 1;// Default Type
    /**
     * Stays null unless the caller assigns it.
     */
    public String logDir;
}
