/*
 * Builds one IHardwareEarback in the constructor and forwards each native call to it.
 * createHardwareEarBackInstance picks HuaweiEarBackImpl only when the device brand or manufacturer
 * contains "huawei" and the HwAudioKit class can be loaded. In every other case, including a null
 * Context, it picks HuaweiEmptyImpl, which reports no support. init must run on the delegate
 * before start or volume calls can reach the hardware feature. enableHardwareEarBack applies the
 * volume only after a successful start.
 */
package com.netease.yunxin.lite.audio.earback;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.lava.webrtc.Logging;
import com.netease.yunxin.lite.annotation.Keep;
import com.netease.yunxin.lite.util.ContextUtils;

import java.util.Locale;

/**
 * 针对荣耀，华为手机的耳返功能实现，非统一标准实现，只针对荣耀，huawei机型有效果
 */
@Keep
public class HardwareEarBackManager {
  private static final String TAG = "HardwareEarBackManager";

  private final IHardwareEarback hardwareEarBack;

  @CalledByNative
  public HardwareEarBackManager() {
    hardwareEarBack = createHardwareEarBackInstance(ContextUtils.getContext());
    Logging.i(TAG, "hardwareEarBack: " + hardwareEarBack);
  }

  @CalledByNative
  public boolean isEarBackSupported() {
    return hardwareEarBack.isEarBackSupported();
  }

  @CalledByNative
  public int setEarBackVolume(int volume) {
    return hardwareEarBack.setEarBackVolume(volume);
  }

  @CalledByNative
  public int enableHardwareEarBack(boolean enable, int volume) {
    int ret = 0;
    if (enable) {
      // The volume is set only when start returns 0, and it is clamped to 0..100 first. For
      // example, 150 becomes 100 and -5 becomes 0. A nonzero start result is returned unchanged.
      ret = hardwareEarBack.startHardwareEarBack();
      // 正确开启耳返
      if (ret == 0) {
        // volume 参数范围校验
        if (volume < 0) {
          volume = 0;
        }
        if (volume > 100) {
          volume = 100;
        }
        ret = hardwareEarBack.setEarBackVolume(volume);
      }
    } else {
      // The disable path ignores volume.
      ret = hardwareEarBack.stopHardwareEarBack();
    }
    return ret;
  }

  @CalledByNative
    public void init() {
    hardwareEarBack.init();
  }

  @CalledByNative
  public void release() {
    hardwareEarBack.release();
  }

  private static IHardwareEarback createHardwareEarBackInstance(Context context) {
    // A null Context yields the empty implementation before any Build field is read.
    if (context == null) {
        return HuaweiEmptyImpl.getInstance(null);
    }
    String brand = Build.BRAND.toLowerCase(Locale.ROOT);
    String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    Class cls = null;
    // Both values are lowercased with Locale.ROOT, so "HUAWEI" or "Huawei" also matches.
    if (brand.contains("huawei") || manufacturer.contains("huawei")) {
      try {
        // This probes whether the HwAudioKit class exists at runtime. If the class is not found,
        // cls stays null and the empty implementation is returned.
        cls = Class.forName("com.huawei.multimedia.audiokit.interfaces.HwAudioKit");
      } catch (ClassNotFoundException e) {
        Logging.w(TAG, "exception:  :" + Log.getStackTraceString(e) + " class: " + cls);
      }
      if (cls != null) {
        return HuaweiEarBackImpl.getInstance(context);
      } else {
        return HuaweiEmptyImpl.getInstance(context);
      }
    }
    return HuaweiEmptyImpl.getInstance(context);
  }
}
