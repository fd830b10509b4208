/*
 * Small file helpers: closeQuietly closes a stream, accepting null and swallowing IOException, and
 * getContentFileFDForNative turns a content URI into a path that native code can open.
 */
package com.netease.yunxin.lite.util;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.netease.lava.webrtc.Logging;

import java.io.Closeable;
import java.io.IOException;

public class FileUtil {
    private static final String TAG = "FileUtil";

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * A content:// path is opened for reading and handed on as the /proc/self/fd path of its
     * detached descriptor, which native code can open like a file; other paths come back as given.
     */
    public static String getContentFileFDForNative(Context context, String path) {
        if (context == null || path == null || !path.startsWith("content://")) {
            return path;
        }
        try {
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
            if (pfd == null) {
                return path;
            }
            // detachFd takes the descriptor out of pfd, so dropping pfd does not close it; for
            // example, fd 57 gives "/proc/self/fd/57".
            return "/proc/self/fd/" + pfd.detachFd();
        } catch (Exception e) {
            Logging.e(TAG, "open content file failed: " + e);
            return path;
        }
    }
}
