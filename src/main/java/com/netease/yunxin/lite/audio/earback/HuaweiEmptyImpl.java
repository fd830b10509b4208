/*
 * Fallback IHardwareEarback used when the hardware path cannot be used. It reports no support,
 * returns 30004 from start, stop and volume calls, and does nothing on init and release.
 */
package com.netease.yunxin.lite.audio.earback;

import android.content.Context;

/** 用来空实现 */
public class HuaweiEmptyImpl implements IHardwareEarback {

  private static final String TAG = "HardwareEarBack-Empty";

  /** 外部对象单例实现，懒加载 */
  private static HuaweiEmptyImpl sInstance;

  /**
   * Lazily creates one shared instance under the HuaweiEarBackImpl class lock. The context is
   * accepted but unused, so null is allowed.
   */
  public static HuaweiEmptyImpl getInstance(Context context) {
    if (sInstance == null) {
      synchronized (HuaweiEarBackImpl.class) {
        if (sInstance == null) {
          sInstance = new HuaweiEmptyImpl(context);
        }
      }
    }
    return sInstance;
  }

  private HuaweiEmptyImpl(Context context) {}

  @Override
  public boolean isEarBackSupported() {
    return false;
  }

  @Override
  public int setEarBackVolume(int volume) {
    return 30004;
  }

  @Override
  public int startHardwareEarBack() {
    return 30004;
  }

  @Override
  public int stopHardwareEarBack() {
    return 30004;
  }

  @Override
  public void init() {}

  @Override
  public void release() {}
}
