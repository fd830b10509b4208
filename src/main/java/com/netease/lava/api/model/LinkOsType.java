/*
 * Int codes for operating system type, numbered from 1 to 6 with no 0 value.
 */
package com.netease.lava.api.model;

public interface LinkOsType {

    int kLinkOsTypeiOS = 1;

    int kLinkOsTypeaOS = 2;

    int kLinkOsTypePC = 3;

    int kLinkOsTypeWeb = 4;

    int kLinkOsTypeMac = 5;

    int kLinkOsTypeSip = 6;
}
