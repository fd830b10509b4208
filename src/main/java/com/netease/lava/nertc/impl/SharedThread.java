/*
 * Keeps one named HandlerThread per tag in a static map and hands out its Handler so work can be
 * posted to it. get creates the thread on the first request for a tag, using double-checked
 * locking on the class so that concurrent callers share one instance. disposeAll quits every
 * thread and removes its entry, so a later get for that tag starts a new thread.
 */
package com.netease.lava.nertc.impl;

import android.os.Handler;
import android.os.HandlerThread;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.Compatibility;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharedThread {
    private static final String TAG = "SharedMiscThread";
    private static final Map<String, SharedThread> sTags = new ConcurrentHashMap<>();
    private final Handler threadHandler;
    private final boolean destroyImmediately;
    private static final String TAG_MISC = "nrtc_misc";
    private static final String TAG_ROOM = "nrtc_misc_room";
    private static final String TAG_LOAD_COMPAT = "nrtc_load_compat";
    private static final String TAG_UPLOAD = "nrtc_upload";

    public static SharedThread getMisc() {
        return get(TAG_MISC, true);
    }

    public static SharedThread getRoom() {
        return get(TAG_ROOM, true);
    }

    public static SharedThread getLoadCompat() {
        return get(TAG_LOAD_COMPAT, false);
    }

    public static SharedThread getUpload() {
        return get(TAG_UPLOAD, false);
    }

    private static SharedThread get(String tag, boolean destroyDelay) {
        SharedThread rtn = sTags.get(tag);
        if (rtn == null) {
            // The second lookup inside the lock catches a thread that another caller created
            // between the first check and taking the lock, so each tag ends up with one thread.
            synchronized (SharedThread.class) {
                rtn = sTags.get(tag);
                if (rtn == null) {
                    rtn = new SharedThread(tag, destroyDelay);
                }
                sTags.put(tag, rtn);
            }
        }
        return rtn;
    }

    public static void disposeAll() {
        synchronized (SharedThread.class) {
            // Copies the keys first so that entries can be removed from the map while looping.
            List<String> tags = new LinkedList<>(sTags.keySet());
            for (String tag : tags) {
                SharedThread rtn = sTags.get(tag);
                if (rtn != null) {
                    rtn.dispose();
                    sTags.remove(tag);
                }
            }
        }
    }

    private SharedThread(String tag, boolean destroyDelay) {
        HandlerThread handlerThread = new HandlerThread(tag);
        handlerThread.start();
        threadHandler = new Handler(handlerThread.getLooper());
        // Misc and room pass true and quit their looper as soon as dispose() is called.
        // Load-compat and upload pass false, and their quit is posted behind messages already queued.
        destroyImmediately = destroyDelay;
    }

    private void dispose() {
        if (destroyImmediately) {
            disposeTask.run();
        } else {
            // Removing any pending dispose task before posting keeps at most one dispose task in
            // the queue.
            threadHandler.removeCallbacks(disposeTask);
            threadHandler.post(disposeTask);
        }
    }

    private final Runnable disposeTask = new Runnable() {
        @Override
        public void run() {
            try {
                Handler handler = threadHandler;
                if (handler != null) {
                    // quitSafely, available from API 18, still handles messages that are already
                    // due before stopping. Older releases fall back to quit, which drops every
                    // pending message.
                    if (Compatibility.runningOnJellyBeanMR2OrHigher()) {
                        handler.getLooper().quitSafely();
                    } else {
                        handler.getLooper().quit();
                    }
                }
            } catch (Exception e) {
                // A failing quit is printed and traced here and never thrown to the caller or the
                // handler thread.
                e.printStackTrace();
                Trace.e(TAG, "disposeTask failed:" + e.getMessage());
            }
        }
    };

    public Handler getHandler() {
        return threadHandler;
    }
}
