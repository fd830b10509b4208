/*
 * Integer codes for screen profiles, rising from 480P to 1080P.
 */
package com.netease.lava.nertc.impl.video;

public interface RtcScreenProfile {
  int profile480P = 0;
  int profileHD720P = 1;
  int profileHD1080P = 2;
}
