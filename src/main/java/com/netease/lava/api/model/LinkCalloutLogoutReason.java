/*
 * Int codes for why a logout happened: 0 for the user, 1 for an SDK abnormality.
 */
package com.netease.lava.api.model;

public interface LinkCalloutLogoutReason {

    int kLinkCalloutLogoutReasonUser = 0;

    int kLinkCalloutLogoutReasonSdkAbnormal = 1;

}
