/*
 * File helpers for quiet closing, recursive delete, creating a file along with its parent
 * directories, and finding a per-app-key storage directory with fallbacks when external storage is
 * unavailable. Failure is reported through the return value (false or null), not through
 * exceptions.
 */
package com.netease.lava.base.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // listFiles returns null on an IO error; the directory is then not emptied, and its
            // own delete fails.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // Only this file's own result is returned. A child that could not be deleted leaves the
        // directory non-empty, so this returns false.
        return file.delete();
    }

    /**
     * Makes sure the file exists, creating missing parent directories. With a null dir the name
     * is a full path. Returns whether the file exists afterwards.
     */
    public static boolean createFilePath(String dir, String name) {
        if (name == null) {
            return false;
        }
        File file = dir == null ? new File(name) : new File(dir, name);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // A failed mkdirs is not checked here; the final exists check covers it.
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException | SecurityException e) {
            return false;
        }
        return file.exists();
    }

    /**
     * Returns the per-app-key directory {@code <app external files>/<dirName>/<app key name>},
     * creating it. Without external storage the base is the private app dir named dirName when
     * privateFallback is set, else the cache dir. Returns null when it cannot be made.
     */
    public static String ensureDirectoryByAppKey(String dirName, Context context, String appKey,
                                                 boolean privateFallback) {
        if (context == null) {
            return null;
        }
        File baseDir = context.getExternalFilesDir(dirName);
        if (baseDir == null) {
            baseDir = privateFallback ? context.getDir(dirName, Context.MODE_PRIVATE)
                    : context.getCacheDir();
        }
        if (baseDir == null) {
            return null;
        }
        String appKeyName = CommonUtils.getAppKeyFileName(appKey);
        // When CommonUtils.getAppKeyFileName gives null, the base directory itself is used, for
        // example <external files>/dirName with no key subdirectory.
        File dir = appKeyName != null ? new File(baseDir, appKeyName) : baseDir;
        // An existing directory is reused; mkdirs runs only when the directory is missing.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}
