/*
 * Compile-time constants for the version name, numeric code, protocol number and source revision.
 */
package com.netease.lava.nertc.utillity.nos.extra;

/**
 * 版本信息
 * 
 */
public class Version {

    public static final String NAME = "3.3.0";

    public static final int CODE = 1401;

    public static final int PROTOCOL = 0x01;

    /**
     * GIT_SHA
     */
    public static final String GIT = "9f71e09";
}
