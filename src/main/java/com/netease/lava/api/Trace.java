/*
 * Reference-counted logging front end that routes messages either to a native trace backend or to
 * android.util.Log. CreateTrace and ReturnTrace change a shared counter under a lock, and only the
 * 0→1 and 1→0 transitions create or dispose the native side. Each log call checks the counter:
 * above zero it goes to native code, otherwise to Log.
 */
package com.netease.lava.api;

import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

public class Trace {

    public interface TraceLevel {
        int kTraceNone = 0;
        int kTraceVerbose = 1;
        int kTraceDebug = 2;
        int kTraceInfo = 3;
        int kTraceWarn = 4;
        int kTraceError = 5;
        int kTraceFatal = 6;
    }

    /**
     * Guards ref_count so that concurrent create and return calls cannot both see the same
     * transition.
     */
    private static ReentrantLock lock = new ReentrantLock();
    private static int ref_count = 0;

    public static void CreateTrace() {
        try {
            lock.lock();
            // Only the first holder creates the native trace; later callers just raise the count,
            // for example 1→2.
            if (++ref_count == 1) {
                create();
            }
        } finally {
            lock.unlock();
        }
    }

    public static void ReturnTrace() {
        try {
            lock.lock();
            if (--ref_count == 0) {
                dispose();
            } else if (ref_count < 0) {
                ref_count = 0;
            }
        } finally {
            lock.unlock();
        }
    }

    static native void create();

    static native void dispose();

    public static void i(String module, long module_id, String msg)
    {
        // The counter is read here without the lock, so a message can fall back to Log.i while
        // another thread is creating the trace.
        if (ref_count > 0) {
            info(module, module_id, msg);
        } else {
            Log.i(module, msg);
        }
    }

    public static void e(String module, long module_id, String msg)
    {
        if (ref_count > 0) {
            error(module, module_id, msg);
        } else {
            Log.e(module, msg);
        }
    }

    public static void d(String module, long module_id, String msg)
    {
        if (ref_count > 0) {
            debug(module, module_id, msg);
        } else {
            Log.d(module, msg);
        }
    }

    public static void w(String module, long module_id, String msg)
    {
        if (ref_count > 0) {
            warn(module, module_id, msg);
        } else {
            Log.w(module, msg);
        }
    }

    /**
     * The short overloads pass -1 as module_id.
     */
    public static void i(String module, String msg)
    {
        i(module, -1, msg);
    }

    public static void e(String module, String msg)
    {
        e(module, -1, msg);
    }

    public static void d(String module, String msg)
    {
        d(module, -1, msg);
    }

    public static void w(String module, String msg)
    {
        w(module, -1, msg);
    }

    static native void info(String module, long module_id, String msg);

    static native void error(String module, long module_id, String msg);

    static native void debug(String module, long module_id, String msg);

    static native void warn(String module, long module_id, String msg);

    /**
     * @param level log level (Lava defined)
     *              Lava defined:
     *               int LAVA_LOG_LEVEL_FATAL = 0;
     *               int LAVA_LOG_LEVEL_ERROR = 1;
     *               int LAVA_LOG_LEVEL_WARNING = 2;
     *               int LAVA_LOG_LEVEL_INFO = 3;
     *               int LAVA_LOG_LEVEL_VERBOSE = 4;
     *               int LAVA_LOG_LEVEL_DEBUG = 5;
     * @description set log level
     */
    public static native void setTraceFilter(int level);

    /**
     * @param path      file path to store log files
     * @param multi_log multi-logs
     */
    public static native void setTraceFile(
            String path,
            boolean multi_log);

    /**
     * Converts the Lava numbering, which runs from 0 for fatal up to 5 for debug, into TraceLevel
     * values. Lava's order is reversed, and verbose and debug trade places: 4 gives kTraceVerbose
     * (1) and 5 gives kTraceDebug (2). Any unknown value, such as 7, keeps the kTraceInfo (3)
     * default.
     */
    public static int LavaLevelToTraceLevel(int level) {
        int tmp_level = TraceLevel.kTraceInfo;
        switch (level) {
            case 0:
                tmp_level = TraceLevel.kTraceFatal;
                break;
            case 1:
                tmp_level = TraceLevel.kTraceError;
                break;
            case 2:
                tmp_level = TraceLevel.kTraceWarn;
                break;
            case 3:
                tmp_level = TraceLevel.kTraceInfo;
                break;
            case 4:
                tmp_level = TraceLevel.kTraceVerbose;
                break;
            case 5:
                tmp_level = TraceLevel.kTraceDebug;
                break;
            default:
                break;
        }

        return tmp_level;
    }

}
