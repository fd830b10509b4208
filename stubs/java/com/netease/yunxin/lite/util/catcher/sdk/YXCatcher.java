// Stand-in for the maker's crash catcher SDK (YXCatcher), which cannot be had.
package com.netease.yunxin.lite.util.catcher.sdk;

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
 * a component's crash tags, or a JNI exception reported for its type, is written to a crash log in
 * the component's log dir and passed to its callback; uncaught exceptions then go on to the
 * handler that was installed before.
 */
public class YXCatcher {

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
    }

    public static synchronized void release(String sdkType) {
        sComponents.remove(sdkType);
        if (sComponents.isEmpty() && sInstalled) {
            Thread.setDefaultUncaughtExceptionHandler(sPrevious);
            sPrevious = null;
            sInstalled = false;
        }
    }

    public static void processJNIException(String sdkType, String stackTrace) {
        YXCatcherComponent component;
        synchronized (YXCatcher.class) {
            component = sComponents.get(sdkType);
        }
        if (component != null && stackTrace != null) {
            report(component, stackTrace);
        }
    }

    private static synchronized YXCatcherComponent[] snapshot() {
        return sComponents.values().toArray(new YXCatcherComponent[0]);
    }

    private static void report(YXCatcherComponent component, String trace) {
        long now = System.currentTimeMillis();
        String md5 = md5(trace);
        File file = null;
        if (component.logDir != null) {
            File dir = new File(component.logDir);
            dir.mkdirs();
            file = new File(dir, "crash_" + now + ".log");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(trace.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                file = null;
            }
        }
        if (file != null && component.callback != null) {
            component.callback.onCrash(md5, file, component.logDir, now, new HashMap<>(), false);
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
