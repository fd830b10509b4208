/*
 * Keeps the process-wide application context that native code and the rest of the SDK read through
 * static getters. It also tracks the most recently resumed activity through lifecycle callbacks
 * registered on that application. setContext must run before getExternalFilesDir, getPackageName
 * or any other getter that dereferences gContext, or those getters throw NullPointerException. The
 * class also builds the SDK's writable directory paths and a per-appKey file name, reports the
 * process's foreground state from ActivityManager, and holds volatile video-pipeline switches that
 * native code sets and reads.
 */
package com.netease.yunxin.lite.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.lava.webrtc.Logging;
import com.netease.yunxin.lite.annotation.Keep;
import com.netease.yunxin.lite.video.VideoCompatHelper;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Class for holding the native global application context.
 */
@Keep
public class ContextUtils {
    static private final String TAG = "ContextUtils";
    @SuppressLint("StaticFieldLeak")
    private static volatile Context gContext = null;
    static private boolean gDebug = false;

    /**
     * These video-pipeline switches are volatile, so a setter called from native code on one
     * thread is visible to readers on other threads without locking. Only useAdaptThread,
     * useGPUBaseProcess and useCaptureObserverNewOption start out true.
     */
    private static volatile boolean useGlFinish = false;
    private static volatile boolean useAdaptThread = true;
    private static volatile boolean useCaptureFormatConvert = false;
    private static volatile boolean useGPUBaseProcess = true;

    private static volatile boolean isGPUCopyBlackList = false;

    private static volatile boolean useCaptureObserverNewOption = true;

    /**
     * 设置是否输出 debug 级别日志
     * @param debug
     */
    static public void setDebug(boolean debug) {
        gDebug = debug;
    }

    /**
     * 获取是否输出 debug 级别日志的开关
     * @return 是否输出 debug 级别日志的开关
     */
    public static boolean getDebug() { return gDebug; }

    @CalledByNative
    static public Context getContext() {
        return gContext;
    }

    /**
     * 获取当前Activity context，没有则返回application context
     * @return
     */
    public static Context getCurrentContext() {
        // Because the reference is weak, an activity that has since been garbage collected yields
        // null here, and the application context is returned instead. Nothing clears the reference
        // on pause or destroy, so the last resumed activity is returned for as long as it remains
        // reachable.
        Activity activity = currentActivity.get();
        if (activity != null) {
            return activity;
        }
        return getContext();
    }

    /**
     * 设置context
     * @param context
     */
    @CalledByNative
    static public void setContext(Context context) {
        Logging.i(TAG, "setContext: " + context);
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        gContext = context.getApplicationContext();
        Logging.i(TAG,"application context: " + gContext);

        // 同时初始化 webrtc 层的 ContextUtils
        com.netease.lava.webrtc.ContextUtils.initialize(context.getApplicationContext());

        // The cast relies on getApplicationContext returning the Application instance, which is
        // what the framework gives for an app process.
        Application application = ((Application)gContext);
        // Unregistering first means the callbacks stay registered only once, however many times
        // setContext is called.
        application.unregisterActivityLifecycleCallbacks(ContextUtils.activityLifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(ContextUtils.activityLifecycleCallbacks);
    }

    /**
     * 获取 SDK 可写目录
     * @param dir 相对目录
     * @return
     */
    @CalledByNative
    static public String getExternalFilesDir(String dir) {
        // Tries the app-specific external files directory first. If that is null, the first path
        // segment becomes a private directory through getDir and the remaining segments are
        // created beneath it. If that also fails, every segment is created under the cache
        // directory. When all three tiers give null, the method returns "" rather than null.
        File f = gContext.getExternalFilesDir(dir);
        if (f == null) {
            String[] dirSp = dir.split("/");
            f = gContext.getDir(dirSp[0], Context.MODE_PRIVATE);
            f = recursiveMkDir(dirSp, f, 1);
        }
        if (f == null) {
            String[] dirSp = dir.split("/");
            f = gContext.getCacheDir();
            f = recursiveMkDir(dirSp, f, 0);
        }

        return f != null ? f.getAbsolutePath() : "";
    }

    /**
     * Walks dirSp starting at index from, creating each missing level under the previous one, and
     * returns the deepest File it reached. When from equals dirSp.length, for example dir "logs"
     * in the getDir branch, the loop does nothing and start itself is returned.
     */
    private static File recursiveMkDir(String[] dirSp, File start, int from) {
        File f = start;
        if (f == null) return null;
        File child = f;
        for (int i = from; i < dirSp.length; ++i) {
            child = new File(f, dirSp[i]);
            f = child;
            if (!child.exists()) {
                child.mkdir();
            }
        }
        return child;
    }

    /**
     * 获取application id
     */
    @CalledByNative
    static public String getPackageName() {
        return gContext.getPackageName();
    }

    /**
     * 根据appKey返回拼接字符串
     * @param appKey appKey
     * @return 拼接字符串
     */
    @CalledByNative
    static public String getCompatLocalFileName(String appKey) {
        // A null, empty or whitespace-only key yields null, not a name.
        if (appKey == null || appKey.trim().length() == 0) {
            return null;
        }
        // Keeps the first fifth of the key using integer division, so a 10-character key keeps 2
        // characters and a 4-character key keeps none. It then appends "_" and the absolute value
        // of hashCode()/3. Because the division happens first, the value can never be
        // Integer.MIN_VALUE, so Math.abs always gives a non-negative number.
        return appKey.substring(0, appKey.length() / 5)
                + "_"
                + Math.abs(appKey.hashCode() / 3);
    }

    /**
     * Starts out empty and is replaced on every resume. The reference is weak so the SDK never
     * keeps a finished activity in memory.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static final Application.ActivityLifecycleCallbacks
            activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    Logging.i(TAG, "onActivityResumed: " + activity);
                    // Only resume events update currentActivity; every other callback in this
                    // listener does nothing.
                    ContextUtils.currentActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                }
    };

    /**
     * 是否对采集渲染调用glFinish;
     * 默认为false
     */
    @CalledByNative
    public static boolean isUseGlFinish() {
        return useGlFinish;
    }

    /**
     * 设置是否使用glfinish
     * @param useGlFinish
     */
    @CalledByNative
    public static void setUseGlFinish(boolean useGlFinish) {
        Logging.i(TAG, "setUseGlFinish " + useGlFinish);
        ContextUtils.useGlFinish = useGlFinish;
    }

    @CalledByNative
    public static boolean isUseCaptureFormatConvert() {
        return useCaptureFormatConvert;
    }

    /**
     * 是否使用GPUBaseProcess
     * @return
     */
    @CalledByNative
    public static boolean isUseGPUBaseProcess(){
        return useGPUBaseProcess;
    }

    /**
     * 设置是否需要进行采集的格式转换
     * @param use
     */
    @CalledByNative
    public static void setUseCaptureFormatConvert(boolean use) {
        Logging.d(TAG, " useCaptureFormatConvert " + use);
        ContextUtils.useCaptureFormatConvert = use;
    }

    /**
     * 设置是否使用GpuProcess
     * @param value
     */
    @CalledByNative
    public static void SetUseGPUBaseProcess(boolean value){
        Logging.d(TAG, "useGPUBaseProcess:" + value);
        ContextUtils.useGPUBaseProcess = value;
    }

    /**
     * 找到与分辨率比较匹配的帧率
     */
    @CalledByNative
    public static int findBestFpsForCapture(String fpsCompat, int width, int height) {
        // Passes fpsCompat and the resolution through unchanged to VideoCompatHelper.
        return VideoCompatHelper.findBestFpsForCapture(fpsCompat, width, height);
    }

    /**
     * 判断application是否在Foreground状态
     */
    @CalledByNative
    public static int appIsRunForeground() {
        // getMyMemoryState fills in importance for the calling process. The method returns -1 if
        // the query throws, 1 when the process is foreground or visible, and 0 otherwise.
        ActivityManager.RunningAppProcessInfo mAppProcessInfo = new ActivityManager.RunningAppProcessInfo();

        try {
            ActivityManager.getMyMemoryState(mAppProcessInfo);
        } catch (Exception e) {
            // 出现异常反馈为未知状态
            return -1;
        }

        // importance 为前台或可见时返回1，否则返回0

        return (mAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || mAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
                ? 1 : 0;
    }

    /**
     * 判断application是否处于前台服务状态
     */
    @CalledByNative
    public static boolean foregroundServiceState() {
        ActivityManager.RunningAppProcessInfo mAppProcessInfo = new ActivityManager.RunningAppProcessInfo();

        try {
            ActivityManager.getMyMemoryState(mAppProcessInfo);
        } catch (Exception e) {
            // 出现异常反馈为未知状态
            return false;
        }
        // The version check comes after the query, so on versions below M the answer is false even
        // when the query succeeded.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // importance 125 对应前台服务
        return mAppProcessInfo.importance == 125;
    }

    /**
     * 是否使用AdaptThread
     */
    public static boolean isUseAdaptThread() {
        return useAdaptThread;
    }

    /**
     * 设置是否使用AdaptThread
     */
    @CalledByNative
    public static void setUseAdaptThread(boolean value) {
        ContextUtils.useAdaptThread = value;
    }

    /**
     * 是否支持GPU拷贝
     * @return true则不支持，否则不限制
     */
    public static boolean isGPUCopyBlackList() {
        return isGPUCopyBlackList;
    }

    /**
     * 设置是否支持GPU拷贝
     * @param isGPUCopyBlackList 是否支持GPU拷贝，true则不支持，否则不限制
     */
    @CalledByNative
    public static void setGPUCopyBlackList(boolean isGPUCopyBlackList) {
        Logging.d(TAG, " isGPUCopyBlackList " + isGPUCopyBlackList);
        ContextUtils.isGPUCopyBlackList = isGPUCopyBlackList;
    }

    /**
     * 获取 useCaptureObserverNewOption 开关
     */
    public static boolean isUseCaptureObserverNewOption() {
        return useCaptureObserverNewOption;
    }

    /**
     * 设置 useCaptureObserverNewOption 开关
     * @param useCaptureObserverNewOption
     */
    @CalledByNative
    public static void setUseCaptureObserverNewOption(boolean useCaptureObserverNewOption) {
        Logging.d(TAG, "useCaptureObserverNewOption:" + useCaptureObserverNewOption);
        ContextUtils.useCaptureObserverNewOption = useCaptureObserverNewOption;
    }
}
