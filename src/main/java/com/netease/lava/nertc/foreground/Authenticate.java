/*
 * Only declares the callback type that carries the check's boolean outcome.
 */
package com.netease.lava.nertc.foreground;

/** App key check of the foreground service; the service is told the result. */
public class Authenticate {

    public interface AuthenticateCallback {
        void result(boolean val);
    }
}
