/*
 * Access level of a parameter key: read-only, or read and write.
 */
package com.netease.lava.base.annotation;

/** Whether a parameter key may only be read or also written. */
public enum AccessPolicy {
    READ,
    WRITE
}
