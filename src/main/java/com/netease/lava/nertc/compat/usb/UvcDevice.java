/*
 * Immutable pair of USB vendor and product id strings, as built by CompatUVCDevices.
 */
package com.netease.lava.nertc.compat.usb;

/** A USB video class camera, by vendor and product id (4 hex digits each). */
public class UvcDevice {
    /**
     * Stored exactly as given; no format check is made here.
     */
    private final String vid;
    private final String pid;

    public UvcDevice(String vid, String pid) {
        this.vid = vid;
        this.pid = pid;
    }

    public String getVid() {
        return vid;
    }

    public String getPid() {
        return pid;
    }
}
