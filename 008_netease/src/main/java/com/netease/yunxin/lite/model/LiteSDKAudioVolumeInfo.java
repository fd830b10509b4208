/*
 * Volume entry that native code creates through the private constructor and fills by writing the
 * inherited uid, volume and subStreamVolume fields directly.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKAudioVolumeInfo extends NERtcAudioVolumeInfo {

  @CalledByNative
  private LiteSDKAudioVolumeInfo() {
  }

  @CalledByNative
  public void setUid(long uid) {this.uid = uid;}

  @CalledByNative
  public void setVolume(int volume) {this.volume = volume;}

  @CalledByNative
  public void setSubStreamVolume(int subStreamVolume) {this.subStreamVolume = subStreamVolume;}
}
