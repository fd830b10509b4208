/*
 * Test helper that records every call made on a callback interface and starts the engine for the
 * tests. as builds a dynamic proxy that appends each call to calls and lastArgs. named drains the
 * main looper first, so queued callbacks are counted. start and joinTwo set up the engine state
 * the tests share.
 */
package com.netease.lava.nertc;

import android.os.Looper;

import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: implements any callback interface and keeps each call as "name[arg, ...]", and starts
 * the engine the way the tests share.
 */
public final class Recorder {
    public final List<String> calls = new ArrayList<>();
    /** The arguments of the last call of each name. */
    public final java.util.Map<String, Object[]> lastArgs = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T as(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are answered here and never recorded: equals compares identity,
                // hashCode is the identity hash and toString gives "Recorder".
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Recorder";
            }
            // Both collections change under the calls lock, so callbacks from other threads do not
            // interleave their entries.
            synchronized (calls) {
                // A call onAudioEffectFinished(1) is kept as "onAudioEffectFinished[1]", and a
                // call without arguments as "name[]".
                calls.add(method.getName() + (args == null ? "[]" : Arrays.toString(args)));
                lastArgs.put(method.getName(), args);
            }
            Class<?> r = method.getReturnType();
            // Primitive returns get false, 0 or 0L; any other primitive would receive null, which
            // the proxy turns into a NullPointerException.
            return r == boolean.class ? Boolean.FALSE : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        });
    }

    /** Runs what is queued on the main looper, then returns the calls named so. */
    public List<String> named(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> found = new ArrayList<>();
        synchronized (calls) {
            for (String c : calls) {
                // Matching on name plus "[" keeps "onAudioMixing" from also matching
                // "onAudioMixingStateChanged".
                if (c.startsWith(name + "[")) {
                    found.add(c);
                }
            }
        }
        return found;
    }

    /** Inits the engine with this recorder as its callback. */
    public NERtcEx start() throws Exception {
        NERtcEx rtc = (NERtcEx) NERtc.getInstance();
        rtc.init(RuntimeEnvironment.getApplication(), "key", as(NERtcCallbackEx.class), null);
        return rtc;
    }

    /** Joins "room" as uid 7 and a second channel of this process as uid 8; returns the second. */
    public static NERtcChannel joinTwo(NERtcEx rtc, NERtcChannelCallback second) {
        rtc.joinChannel(null, "room", 7);
        NERtcChannel channel = rtc.createChannel("room");
        if (second != null) {
            channel.setChannelCallback(second);
        }
        channel.joinChannel(null, 8);
        // Idling lets work queued on the main looper by both joins run before the channel is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return channel;
    }
}
