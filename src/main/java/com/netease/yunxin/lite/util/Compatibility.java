/*
 * Exposes the base Compatibility class under this package and adds nothing to it.
 */
package com.netease.yunxin.lite.util;

public class Compatibility extends com.netease.lava.base.util.Compatibility {
}
