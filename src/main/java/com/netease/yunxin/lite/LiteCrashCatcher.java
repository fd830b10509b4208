/*
 * Links native crash handling with the YXCatcher crash-reporting component. Native code calls
 * setUp with its handler and a log directory. That builds a YXCatcherComponent holding the
 * package-name crash tags and a new LiteCrashCatcher as its callback, and registers it under
 * SDK_TYPE. release and processJNIException use the same SDK_TYPE key, which ties all three static
 * entry points to that one registration. When the component reports a crash, onCrash logs it and
 * forwards it to the native side with the stored handle.
 */
package com.netease.yunxin.lite;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.lava.webrtc.Logging;
import com.netease.yunxin.lite.annotation.Keep;
import com.netease.yunxin.lite.util.ContextUtils;
import com.netease.yunxin.lite.util.catcher.sdk.YXCatcher;
import com.netease.yunxin.lite.util.catcher.sdk.YXCatcherComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class LiteCrashCatcher implements YXCatcherComponent.CrashCallback {

    private final static String SDK_TYPE = "nrtc2";
    private final static String TAG = "NERtcCrashHandler";

    private final long mNativeHandler;

    /**
     * Private, so only setUp creates instances; each setUp call makes a new one bound to the
     * handler it was given.
     */
    private LiteCrashCatcher(long nativeHandler) {
        this.mNativeHandler = nativeHandler;
    }

    @CalledByNative
    private static void setUp(long nativeHandler, String dirPath) {
        Logging.i(TAG, "setUp");
        // These package names are given to the builder as crash tags.
        ArrayList<String> crashTags = new ArrayList<>();
        crashTags.add("com.netease.yunxin.nertc.ui");
        crashTags.add("com.netease.yunxin.kit.call");
        crashTags.add("com.netease.yunxin.nertc.nertcvideocall");
        crashTags.add("com.netease.lava.nertc");
        crashTags.add("com.netease.yunxin.lite");
        crashTags.add("com.netease.lava.webrtc");

        // Builds with the application context from ContextUtils, so that context must already be
        // available when native code calls setUp.
        YXCatcherComponent component = new YXCatcherComponent
                .Builder(ContextUtils.getContext(), SDK_TYPE, crashTags, new LiteCrashCatcher(nativeHandler))
                .logDir(dirPath)
                .build();

        YXCatcher.setup(SDK_TYPE, component);
    }

    @CalledByNative
    private static void release() {
        Logging.i(TAG, "release");
        YXCatcher.release(SDK_TYPE);
    }

    @CalledByNative
    private static void processJNIException(String stackTrace) {
        YXCatcher.processJNIException(SDK_TYPE, stackTrace);
    }

    @Override
    public void onCrash(String md5, File crashLogFile, String sdkLogDir, long crashTime, HashMap<String, String> extraHeader, boolean isOldCrash) {
        Logging.d(TAG, "onCrash, md5:" + md5 + ", crashLogFile:" + crashLogFile + ", sdkLogDir:" + sdkLogDir);
        // The File is converted to its absolute path string before crossing to native code, and
        // the stored handle is passed explicitly.
        onCrash(mNativeHandler, md5, crashLogFile.getAbsolutePath(), sdkLogDir, crashTime);
    }

    /**
     * An instance native method that still takes the handle as a parameter rather than reading the
     * field on the native side.
     */
    private native void onCrash(long nativeHandler, String md5, String crashLogPath, String sdkLogDirPath, long timestamp);

}
