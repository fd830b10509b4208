/*
 * Provides hardware in-ear monitoring (earback) through the Huawei audio kit as one shared
 * instance per process. The constructor builds a result callback, initializes HwAudioKit with it
 * and creates the karaoke feature kit. The kit later reports through onResult, which sets mState
 * and isPlatformSupported, so isEarBackSupported returns false until a supporting result has
 * arrived. Start, stop and volume all go through the karaoke feature kit, and each returns -1 when
 * that kit is null or the call throws.
 */
package com.netease.lava.nertc.vendor.earback;

import android.content.Context;

import com.huawei.multimedia.audiokit.interfaces.HwAudioKaraokeFeatureKit;
import com.huawei.multimedia.audiokit.interfaces.HwAudioKit;
import com.huawei.multimedia.audiokit.interfaces.IAudioKitCallback;
import com.netease.lava.webrtc.voiceengine.IHardwareEarback;

public class HuaweiEarbackImpl implements IHardwareEarback {
    /**
     * State values written to mState; mState starts at -1, which matches none of them, until the
     * kit callback reports.
     */
    public static final int HW_AUDIOKIT_NOT_SUPPORTED = 0;
    public static final int HW_AUDIOKIT_READY = 1;
    public static final int HW_AUDIOKIT_RELEASED = 2;
    public static final int HW_AUDIOKIT_KARAOKE_READY = 3;

    private Context mContext;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile HuaweiEarbackImpl mInstance = null;
    private int mState = -1;
    private boolean isPlatformSupported = false;
    private IAudioKitCallback callBack;

    HwAudioKit mHwAudioKit;
    HwAudioKaraokeFeatureKit mHwAudioKaraokeFeatureKit;

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static HuaweiEarbackImpl getInstance(Context context) {
        if (null == mInstance) {
            synchronized (HuaweiEarbackImpl.class) {
                if (null == mInstance) {
                    mInstance = new HuaweiEarbackImpl(context);
                }
            }
        }
        return mInstance;
    }

    private HuaweiEarbackImpl(Context context) {
        try {
            callBack = new IAudioKitCallback() {
                @Override
                public void onResult(int result) {
                    try {
                        switch (result) {
                            // Result 1000 marks karaoke ready and supported outright, and result 0
                            // asks the kit whether karaoke is supported. Any other value sets the
                            // not-supported state and leaves isPlatformSupported as it was.
                            case 1000:
                                mState = HW_AUDIOKIT_KARAOKE_READY;
                                isPlatformSupported = true;
                                break;
                            case 0:
                                mState = HW_AUDIOKIT_READY;
                                // mHwAudioKit is assigned before initialize() is called, so it is
                                // set by the time this runs; a throwing query is caught below and
                                // leaves the flag unchanged.
                                isPlatformSupported = mHwAudioKit.isFeatureSupported(HwAudioKit.FeatureType.HWAUDIO_FEATURE_KARAOKE);
                                break;
                            default:
                                mState = HW_AUDIOKIT_NOT_SUPPORTED;
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mContext = context;

            mHwAudioKit = new HwAudioKit(mContext, callBack);
            mHwAudioKit.initialize();
            // If anything in this block throws, mHwAudioKaraokeFeatureKit stays null, and start,
            // stop and volume then return -1.
            mHwAudioKaraokeFeatureKit = (HwAudioKaraokeFeatureKit) mHwAudioKit.createFeature(HwAudioKit.FeatureType.HWAUDIO_FEATURE_KARAOKE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases both kits when the object is finalized; the null checks cover a constructor that
     * failed partway.
     */
    @Override
    protected void finalize() throws Throwable {
        if (null != mHwAudioKit) {
            mHwAudioKit.destroy();
        }
        if (null != mHwAudioKaraokeFeatureKit) {
            mHwAudioKaraokeFeatureKit.destroy();
        }
        super.finalize();
    }

    @Override
    public boolean isEarBackSupported() {
        return isPlatformSupported;
    }

    @Override
    public int setEarBackVolume(int volume) {
        try {
            int ret = -1;
            if (null != mHwAudioKaraokeFeatureKit) {
                // The volume is passed unchanged as the vocal volume base parameter; -1 means no
                // feature kit.
                ret = mHwAudioKaraokeFeatureKit.setParameter(HwAudioKaraokeFeatureKit.ParameName.CMD_SET_VOCAL_VOLUME_BASE, volume);
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int startHardwareEarBack() {
        int result = -1;
        try {
            if (null != mHwAudioKaraokeFeatureKit) {
                result = mHwAudioKaraokeFeatureKit.enableKaraokeFeature(true);
                // Enabling always resets the volume to 100, overriding any earlier
                // setEarBackVolume call. Its return value is ignored, so result reflects only the
                // enable call.
                setEarBackVolume(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int stopHardwareEarBack() {
        int ret = -1;
        try {
            if (null != mHwAudioKaraokeFeatureKit) {
                ret = mHwAudioKaraokeFeatureKit.enableKaraokeFeature(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
