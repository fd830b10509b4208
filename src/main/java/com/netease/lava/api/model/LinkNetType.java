/*
 * Int codes for network type, 0 for unknown through 6; 5G is 6, after wired at 5, not next to 4G
 * at 3.
 */
package com.netease.lava.api.model;

public interface LinkNetType {

    int kLinkNetTypeUnKnown = 0;

    int kLinkNetType2G = 1;

    int kLinkNetType3G = 2;

    int kLinkNetType4G = 3;

    int kLinkNetTypeWifi = 4;

    int kLinkNetTypeWired = 5;

    int kLinkNetType5G = 6;
}
