/*
 * Mirrors asset paths under filesDir/nertc_beauty. copyAssetDir walks an asset tree recursively
 * and hands each leaf to copyAsset, which streams it into the matching file. Failures are only
 * logged; none of the methods returns a status or throws.
 */
package com.netease.yunxin.lite.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.netease.lava.webrtc.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies the beauty model and templates from the APK assets into the app's files dir. */
public class BeautyFileUtil {
    private static final String TAG = "BeautyFileUtil";
    private static final String ROOT_DIR = "nertc_beauty";
    private static final String MODEL_FILE = "model.dat";

    /** Path of name under the beauty root dir; an empty name gives the root dir with a separator. */
    public static String getFilePath(Context context, String name) {
        // For example, name "model.dat" gives <filesDir>/nertc_beauty/model.dat.
        return new File(context.getFilesDir(), ROOT_DIR).getAbsolutePath() + File.separator + name;
    }

    /** Copies the model file from the assets unless it is already there. */
    public static void copyModelFiles(Context context) {
        // force is false, so a model file left by an earlier run is kept as it is.
        copyAsset(context.getAssets(), MODEL_FILE, new File(getFilePath(context, MODEL_FILE)), false);
    }

    /** Copies the asset dir with everything in it; existing files are replaced only if force. */
    public static void copyAllFiles(Context context, String assetDir, boolean force) {
        copyAssetDir(context.getAssets(), assetDir, new File(getFilePath(context, assetDir)), force);
    }

    private static void copyAssetDir(AssetManager assets, String assetPath, File target, boolean force) {
        String[] children;
        try {
            children = assets.list(assetPath);
        } catch (IOException e) {
            Logging.w(TAG, "list " + assetPath + " failed: " + e);
            return;
        }
        // Listing a file asset yields no children, so an empty list marks a leaf. An empty asset
        // directory is therefore also tried as a file; opening it fails, and that failure is
        // logged.
        if (children == null || children.length == 0) {
            copyAsset(assets, assetPath, target, force);
            return;
        }
        for (String child : children) {
            // Asset paths are joined with '/', while the target path is built with java.io.File.
            copyAssetDir(assets, assetPath + "/" + child, new File(target, child), force);
        }
    }

    private static void copyAsset(AssetManager assets, String assetPath, File target, boolean force) {
        // Without force, an existing file is never rewritten, so a changed asset is picked up only
        // by a forced copy.
        if (target.exists() && !force) {
            return;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the directories cannot be made, opening the output stream below throws and the
            // failure is logged.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(assetPath);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Errors are only logged, so copyModelFiles and copyAllFiles return normally either
            // way.
            Logging.w(TAG, "copy " + assetPath + " failed: " + e);
        } finally {
            // Both streams are closed even when opening or writing failed; closeQuietly skips
            // whichever one is still null.
            FileUtil.closeQuietly(in);
            FileUtil.closeQuietly(out);
        }
    }
}
