package com.netease.lava.nertc;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: implements any callback interface and keeps each call as "name[arg, ...]". */
public final class Recorder {
    public final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> T as(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Recorder";
            }
            synchronized (calls) {
                calls.add(method.getName() + (args == null ? "[]" : Arrays.toString(args)));
            }
            Class<?> r = method.getReturnType();
            return r == boolean.class ? Boolean.FALSE : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        });
    }

    /** Runs what is queued on the main looper, then returns the calls named so. */
    public List<String> named(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> found = new ArrayList<>();
        synchronized (calls) {
            for (String c : calls) {
                if (c.startsWith(name + "[")) {
                    found.add(c);
                }
            }
        }
        return found;
    }
}
