/*
 * Low-latency options read by native code through getters: a flag, a play timeout and a canvas
 * that stays null unless set.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/**
 * 低延迟参数
 */
@Keep
public class LiteSDKLowLatencyParameter {

  /**
   * 是否开启低延迟
   */
  public boolean enable;

  /**
   * 播放超时时间
   */
  public int playTimeout;

  /**
   * 播放canvas
   */
  public LiteSDKVideoCanvas playCanvas;

  @CalledByNative
  public boolean getEnable() {return enable;}

  @CalledByNative
  public int getPlayTimeout () {return playTimeout; }

  @CalledByNative
  public LiteSDKVideoCanvas getPlayCanvas() {return playCanvas;}

}
