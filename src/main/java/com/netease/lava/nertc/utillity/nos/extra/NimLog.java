/*
 * Thin logging facade over Trace: each method puts a fixed prefix before the caller's tag and
 * forwards the message at the matching level, while ui() always logs at info under one fixed tag.
 */
package com.netease.lava.nertc.utillity.nos.extra;

import com.netease.lava.api.Trace;

public class NimLog {

    private static final String sPrefix="nertc_";

    public static void d(String logtag, String s) {
        String fulltag = sPrefix + logtag;
        Trace.d(fulltag, s);
    }

    public static void i(String logtag, String s) {
        String fulltag = sPrefix + logtag;
        Trace.i(fulltag, s);
    }
    public static void e(String logtag, String s, Exception e) {
        String fulltag = sPrefix + logtag;
        // Prints the stack trace to standard error as well, then logs the message with the
        // exception's text on a new line.
        e.printStackTrace();
        Trace.e(fulltag, s+"\n"+e);
    }

    public static void e(String logtag,  String s) {
        String fulltag = sPrefix + logtag;
        Trace.e(fulltag, s);
    }

    public static void ui(String s) {
        String fulltag = sPrefix + "nos-ui";
        Trace.i(fulltag, s);
    }

    public static void w(String logtag, String s) {
        String fulltag = sPrefix +  logtag;
        Trace.w(fulltag, s);
    }
}
