/*
 * Drives hardware ear monitoring through HwAudioKit and its karaoke feature, tracking readiness as
 * bits in mState. init creates the kit and the feature and sets HW_AUDIOKIT_INIT. The kit callback
 * then ORs in READY and KARAOKE_READY, and canStartHwEarBack allows calls into the feature only
 * when both bits are set. A start requested before that is stored in pendingEnableEarBack and
 * replayed from the callback, together with the last stored volume. A failed enable, a callback
 * exception or an unknown callback result resets mState to HW_AUDIOKIT_UN_SUPPORT, which start and
 * volume calls reject.
 */
package com.netease.yunxin.lite.audio.earback;

import android.content.Context;

import com.huawei.multimedia.audiokit.interfaces.HwAudioKaraokeFeatureKit;
import com.huawei.multimedia.audiokit.interfaces.HwAudioKit;
import com.huawei.multimedia.audiokit.interfaces.IAudioKitCallback;
import com.netease.lava.webrtc.Logging;

/** 华为/荣耀硬件级别耳返功能实现类 */
public class HuaweiEarBackImpl implements IHardwareEarback {

  private static final String TAG = "HardwareEarBack-Huawei";

  /** 荣耀硬件耳返不支持或者初始化，反初始化后的状态 */
  public static final int HW_AUDIOKIT_UN_SUPPORT = 0;
  /** 荣耀硬件耳返初始化成功后的状态 */
  public static final int HW_AUDIOKIT_INIT = 1 << 1;
  /** 荣耀硬件耳返 audio引擎准备好状态 */
  public static final int HW_AUDIOKIT_READY = 1 << 2;
  /** 荣耀硬件耳返 耳返引擎准备好的状态 */
  public static final int HW_AUDIOKIT_KARAOKE_READY = 1 << 3;

  /** 荣耀硬件支持等级 */
  private volatile int mState = HW_AUDIOKIT_UN_SUPPORT;

  /** 荣耀硬件耳返实例 */
  private HwAudioKit mHwAudioKit;

  /** 荣耀硬件耳返内核实例 */
  private HwAudioKaraokeFeatureKit mHwAudioKaraokeFeatureKit;

  private final Context mContext;

  /** 记录调用 开启耳返 接口，但是初始化未完成，记录开启耳返意图即可，等 ready 回调中继续开启 */
  private Boolean pendingEnableEarBack;

  /**
   * This is the last volume accepted by setEarBackVolume, defaulting to 100. It is reapplied when
   * the callback runs a pending start.
   */
  private int earBackVolume = 100;

  /** 外部对象单例实现，懒加载 */
  private volatile static HuaweiEarBackImpl mInstance = null;

  /**
   * Uses double-checked locking on the volatile field. Only the first caller's context is used,
   * kept as its application context, so it must be non-null on that call. Later contexts are
   * ignored.
   */
  public static HuaweiEarBackImpl getInstance(Context context) {
    if (mInstance == null) {
      synchronized (HuaweiEarBackImpl.class) {
        if (mInstance == null) {
          mInstance = new HuaweiEarBackImpl(context.getApplicationContext());
        }
      }
    }
    return mInstance;
  }

  /** 回调 方便检查适配支持状态 */
  private final IAudioKitCallback iAudioKitCallback =
      new IAudioKitCallback() {
        // Bits are ORed, so READY and KARAOKE_READY may arrive in either order. For example,
        // INIT(2) | READY(4) | KARAOKE_READY(8) = 14, which passes canStartHwEarBack.
        @Override
        public void onResult(int resultType) {
          try {
            switch (resultType) {
              case 0:
                // Result 0 sets READY only if the kit reports the karaoke feature as supported.
                if (mHwAudioKit.isFeatureSupported(HwAudioKit.FeatureType.HWAUDIO_FEATURE_KARAOKE))
                  mState |= HW_AUDIOKIT_READY;
                break;
              case 1000:
                // Result 1000 sets KARAOKE_READY with no further check.
                mState |= HW_AUDIOKIT_KARAOKE_READY;
                break;
              default:
                // 取消内核和 引擎，在release 调用前视作支持不正常，不开启耳返
                mState = HW_AUDIOKIT_UN_SUPPORT;
                break;
            }
            // 是否在等待 ready 状态， 防止能力检测前调用了 startHardwareEarBack 的任务
            Boolean temp = pendingEnableEarBack;
            // 如果支持,表示ready，而且在调用了 startHardwareEarBack 了，那么开启
            if (canStartHwEarBack() && (temp != null && temp)) {
              // 执行耳返开启任务
              Logging.i(TAG, "huawei ear back support check supported and find pending task");
              // Now that both bits are set, this call passes the readiness check, clears the
              // pending flag and enables the feature. The volume stored while waiting is then
              // applied.
              startHardwareEarBack();
              setEarBackVolume(earBackVolume);
            }
            Logging.i(
                TAG,
                "huawei ear back support check ret: "
                    + canStartHwEarBack()
                    + " , state: "
                    + mState);
          } catch (Exception e) {
            // 兼容异常
            mState = HW_AUDIOKIT_UN_SUPPORT;
            Logging.e(TAG, "onResult exception: " + e.getMessage());
          }
        }
      };

  private HuaweiEarBackImpl(Context context) {
    mContext = context;
  }

  @Override
  public boolean isEarBackSupported() {
    // Any nonzero state counts as supported, so INIT alone reports true even before either
    // callback arrives.
    return mState != HW_AUDIOKIT_UN_SUPPORT;
  }

  @Override
  public int setEarBackVolume(int volume) {
    // 如果没有实例，直接返回
    if (mHwAudioKaraokeFeatureKit == null || mState == HW_AUDIOKIT_UN_SUPPORT) {
      // This returns before the volume is stored, so a volume given before init is not remembered.
      return 30004;
    }
    this.earBackVolume = volume;
    // Until both ready bits are set, the volume is only stored and 0 is returned. The callback
    // applies it later.
    if (!canStartHwEarBack()) {
      return 0;
    }
    try {
      int ret =
          mHwAudioKaraokeFeatureKit.setParameter(
              HwAudioKaraokeFeatureKit.ParameName.CMD_SET_VOCAL_VOLUME_BASE, volume);
      if (ret == 0) {
        return 0;
      } else {
        Logging.w(TAG, "setEarBackVolume failed, ret: " + ret);
        return 30001;
      }
    } catch (Exception e) {
      Logging.e(TAG, "setEarBackVolume  exception: " + e.getMessage());
      return 0;
    }
  }

  @Override
  public int startHardwareEarBack() {
    // Before init, the feature object is null, so start fails here.
    if (mHwAudioKaraokeFeatureKit == null || mState == HW_AUDIOKIT_UN_SUPPORT) {
      Logging.w(TAG, "startHardwareEarBack failed kit is null , state: " + mState);
      return 30004;
    }
    if (!canStartHwEarBack()) {
      Logging.w(TAG, "startHardwareEarBack wait for ready ");
      // Only the request is recorded. The readiness callback performs the actual enable.
      pendingEnableEarBack = true;
      return 0;
    }
    // The flag is cleared before enabling so a later callback does not enable the feature a second
    // time.
    pendingEnableEarBack = null;
    try {
      int ret = mHwAudioKaraokeFeatureKit.enableKaraokeFeature(true);
      if (ret == 0) {
        return 0;
      } else {
        // 开启失败需要 reset 耳返使能状态
        mState = HW_AUDIOKIT_UN_SUPPORT;
        Logging.w(TAG, "startHardwareEarBack failed, ret: " + ret);
        return 30001;
      }
    } catch (Exception e) {
      Logging.e(TAG, "startHardwareEarBack  exception: " + e.getMessage());
      return 0;
    }
  }

  @Override
  public int stopHardwareEarBack() {
    // Only the feature object is checked, so stop still reaches the hardware when mState is
    // UN_SUPPORT.
    if (mHwAudioKaraokeFeatureKit == null) {
      Logging.w(TAG, "stopHardwareEarBack failed mHwAudioKaraokeFeatureKit is null ");
      return 30004;
    }
    try {
      // Clearing the flag cancels a start that is still waiting for readiness.
      pendingEnableEarBack = null;
      int ret = mHwAudioKaraokeFeatureKit.enableKaraokeFeature(false);
      if (ret == 0) {
        return 0;
      } else {
        Logging.w(TAG, "stopHardwareEarBack failed, ret: " + ret);
        return 30001;
      }
    } catch (Exception e) {
      Logging.e(TAG, "stopHardwareEarBack  exception: " + e.getMessage());
      return 0;
    }
  }

  @Override
  public void init() {
    Logging.i(TAG, "init , state: " + mState);
    // A second init is ignored while either object exists. release must run first, because it
    // nulls both objects.
    if (mHwAudioKit != null || mHwAudioKaraokeFeatureKit != null) {
      Logging.w(TAG, "init warning, state: " + mState);
      return;
    }
    // 尝试初始化
    try {
      // Creating the audio kit, using the obtained context and AudioKitCallback callback mechanism.
      mHwAudioKit = new HwAudioKit(mContext, iAudioKitCallback);
      // Initializing the audio kit.
      mHwAudioKit.initialize();
      // Creating a karaoke function
      mHwAudioKaraokeFeatureKit =
          (HwAudioKaraokeFeatureKit)
              mHwAudioKit.createFeature(HwAudioKit.FeatureType.HWAUDIO_FEATURE_KARAOKE);
      mState = HW_AUDIOKIT_INIT;
    } catch (Exception e) {
      // 兼容异常
      mState = HW_AUDIOKIT_UN_SUPPORT;
      Logging.e(TAG, "init  exception: " + e.getMessage());
    }
  }

  @Override
  public void release() {
    Logging.i(TAG, "release , state: " + mState);
    mState = HW_AUDIOKIT_UN_SUPPORT;
    pendingEnableEarBack = null;
    if (mHwAudioKit != null) {
      // Both objects are destroyed and set to null so that a later init can create fresh ones.
      mHwAudioKit.destroy();
      mHwAudioKit = null;
    }
    if (mHwAudioKaraokeFeatureKit != null) {
      mHwAudioKaraokeFeatureKit.destroy();
      mHwAudioKaraokeFeatureKit = null;
    }
  }

  private boolean canStartHwEarBack() {
    // Returns true only with both bit 4 and bit 8 set. INIT alone, or just one ready bit, gives
    // false.
    return (mState & HW_AUDIOKIT_READY) != 0 && (mState & HW_AUDIOKIT_KARAOKE_READY) != 0;
  }
}
