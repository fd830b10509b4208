/*
 * Int codes for client platforms, numbered 0 for web through 3 for PC.
 */
package com.netease.lava.api.model;

public interface LinkClientType {

    int kLinkClientTypeWeb = 0;

    int kLinkClientTypeAOS = 1;

    int kLinkClientTypeIOS = 2;

    int kLinkClientTypePC = 3;
}
