/*
 * Visibility level of a parameter key: public, protected or private.
 */
package com.netease.lava.base.annotation;

/** Who may read or change a parameter key. */
public enum Privilege {
    PUBLIC,
    PROTECTED,
    PRIVATE
}
