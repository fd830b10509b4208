/*
 * Runs uploads on the caller's thread with the one NosComponent stored by setupOnce, which also
 * gates logging. A single file goes to an UploadTask built on the shared request manager, given
 * the token and run to its end. Several files are first zipped into a temporary archive in the
 * cache directory, which then takes the same path and is deleted afterwards.
 */
package com.netease.yunxin.nos.sdk;

import android.util.Log;

import com.netease.yunxin.nos.upload.NosSettings;
import com.netease.yunxin.nos.upload.UploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Entry of the upload module: set up once with a NosComponent, then upload files synchronously.
 */
public final class NosFacade {
    private static final String TAG = "NosFacade";
    /**
     * Set once under the class lock, then read without it by getNosComponent and log.
     */
    private static NosComponent sComponent;
    private static boolean sDebug;

    /**
     * Only the first call takes effect. With debug off, debug-level logs are not passed on.
     */
    public static synchronized void setupOnce(NosComponent component, boolean debug) {
        if (sComponent != null) {
            return;
        }
        sComponent = component;
        sDebug = debug;
    }

    public static NosComponent getNosComponent() {
        return sComponent;
    }

    /**
     * Uploads the file at path to the object of token; returns when the upload has ended.
     */
    public static void uploadSync(String product, String version, String path, Object tag, NosToken token,
                                  UploadCallback callback) {
        log(Log.INFO, TAG, "upload " + path + " for " + product + " " + version);
        UploadTask task = new UploadTask(NosSettings.SingletonHolder.getInstance().requestManager, path, tag, callback);
        task.token = token;
        // run is called directly, so the whole upload happens before this method returns.
        task.run();
    }

    /**
     * Zips the files at paths into one temporary archive and uploads it to the object of token.
     */
    public static void uploadSync(String product, String version, ArrayList<String> paths, Object tag, NosToken token,
                                  UploadCallback callback) {
        File zip = null;
        try {
            // A missing component, when setupOnce never ran, also lands in the catch and is
            // reported as code 400.
            zip = File.createTempFile("nos_upload_", ".zip", sComponent.getContext().getCacheDir());
            zip(paths, zip);
        } catch (Exception e) {
            if (zip != null) {
                zip.delete();
            }
            if (callback != null) {
                callback.onFailure(tag, 400, "exception: " + e.getMessage());
            }
            return;
        }
        uploadSync(product, version, zip.getPath(), tag, token, callback);
        zip.delete();
    }

    public static void log(int level, String tag, String content) {
        NosComponent component = sComponent;
        // VERBOSE and DEBUG, the levels below Log.INFO, pass only in debug mode; nothing is logged
        // before setupOnce or without a callback.
        if (component == null || component.getLogCallback() == null || (level < Log.INFO && !sDebug)) {
            return;
        }
        component.getLogCallback().onLog(level, tag, content);
    }

    /** Writes the given files, each under its own name, into a new zip archive. */
    public static void zip(List<String> paths, File zip) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            for (String path : paths) {
                File file = new File(path);
                // Entries carry only the file name, so two paths ending in the same name make
                // ZipOutputStream throw on the duplicate entry, which the archive upload reports
                // as a failure.
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Each input is closed even when a read fails.
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }
}
