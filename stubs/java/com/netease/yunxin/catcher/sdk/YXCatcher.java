// Stand-in for the maker's crash catcher SDK (YXCatcher), which cannot be had.
package com.netease.yunxin.catcher.sdk;

import com.netease.yunxin.catcher.extra.CatcherUtil;
import com.netease.yunxin.catcher.extra.YXCatcherLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the registered components by SDK type. An uncaught Java exception whose stack names one of
 * a component's crash tags is written, after the component's header, to a crash log in its log dir
 * and passed to its callback with the extra header; the exception then goes on to the handler that
 * was installed before.
 */
public class YXCatcher {
    private static final String TAG = "YXCatcher";
    private static final Map<String, YXCatcherComponent> sComponents = new HashMap<>();
    private static Thread.UncaughtExceptionHandler sPrevious;
    private static boolean sInstalled;

    public static synchronized void setup(String sdkType, YXCatcherComponent component) {
        sComponents.put(sdkType, component);
        if (!sInstalled) {
            sPrevious = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                String trace = stackTrace(e);
                for (YXCatcherComponent c : snapshot()) {
                    for (String tag : c.crashTags) {
                        if (trace.contains(tag)) {
                            report(c, trace);
                            break;
                        }
                    }
                }
                if (sPrevious != null) {
                    sPrevious.uncaughtException(thread, e);
                }
            });
            sInstalled = true;
        }
        YXCatcherLog.info(TAG, "setup " + sdkType);
    }

    public static synchronized void updateCrashLogHeader(String sdkType, HashMap<String, String> extraHeader) {
        YXCatcherComponent component = sComponents.get(sdkType);
        if (component != null) {
            component.extraHeader.putAll(extraHeader);
        }
    }

    public static synchronized void release(String sdkType) {
        sComponents.remove(sdkType);
        if (sComponents.isEmpty() && sInstalled) {
            Thread.setDefaultUncaughtExceptionHandler(sPrevious);
            sPrevious = null;
            sInstalled = false;
        }
    }

    private static synchronized YXCatcherComponent[] snapshot() {
        return sComponents.values().toArray(new YXCatcherComponent[0]);
    }

    private static void report(YXCatcherComponent component, String trace) {
        long now = System.currentTimeMillis();
        HashMap<String, String> header;
        HashMap<String, String> extraHeader;
        synchronized (YXCatcher.class) {
            extraHeader = new HashMap<>(component.extraHeader);
            header = new HashMap<>(component.crashLogHeader);
            header.putAll(extraHeader);
        }
        if (component.logDir == null) {
            YXCatcherLog.error(TAG, "no log dir for " + component.sdkType);
            return;
        }
        File dir = new File(component.logDir);
        dir.mkdirs();
        File file = new File(dir, "crash_" + now + ".log");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((CatcherUtil.toJsonString(header) + trace).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            YXCatcherLog.error(TAG, "write crash log failed: " + e);
            return;
        }
        if (component.callback != null) {
            component.callback.onCrash(md5(trace), file, component.logDir, now, extraHeader, false);
        }
    }

    private static String stackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
