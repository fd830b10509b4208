/*
 * Loads configuration from a file through the parser in its CompatInfo. A serialized cache beside
 * the file, named after the info key plus "_config", saves parsing on later runs. The cache holds
 * the source file's last-modified time followed by the whole parsed map. When that time matches
 * the file's, the cached map is used. Otherwise, or on a cache read error, the file is parsed
 * again and the cache rewritten. Only the "default" sub-map is staged, as default config.
 */
package com.netease.lava.nertc.compat.info;

import android.os.SystemClock;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.compat.parser.Parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * @Description: file compat item
 */
public class FileCompatItem extends CompatItem {
    private final static String TAG = "FileCompatItem";
    private final String mFilePath;
    private final Parser mParser;
    private final String mInfoKey;

    FileCompatItem(String path, CompatInfo info) {
        super(info);
        mFilePath = path;
        mParser = info.parser;
        mInfoKey = info.key;
        prepareConfig();
    }

    @Override
    public void prepareConfig() {
        // A missing parser, blank path or unreadable file each log and return, leaving the item
        // with no config.
        if (mParser == null) {
            Trace.e(TAG, "prepare " + mInfoKey + " config error: no parser!");
            return;
        }

        if (StringUtils.isBlank(mFilePath)) {
            Trace.e(TAG, "prepare " + mInfoKey + " config error: file path is blank!");
            return;
        }

        /* cache style:
         * 8byte (file modify time)
         * rest: serialized config map
         */

        long startTime = SystemClock.elapsedRealtime();

        File originConfig = new File(mFilePath);
        if (!originConfig.exists() || !originConfig.isFile() || !originConfig.canRead()) {
            Trace.e(TAG, "prepare " + mInfoKey + " config error: file error!");
            return;
        }

        ObjectOutputStream cacheOS = null;
        File cacheConfigParentFolder = originConfig.getParentFile();
        File cacheConfig = new File(cacheConfigParentFolder, mInfoKey + "_config");

        // Step.1 Search for a complete cache but it's okay if it fails
        if (cacheConfig.exists() && cacheConfig.isFile() && cacheConfig.canRead()) {
            ObjectInputStream cacheIS = null;
            try {
                cacheIS = new ObjectInputStream(new FileInputStream(cacheConfig));

                long modifyTime = cacheIS.readLong();
                // A stale cache falls through to Step 2, which deletes and rewrites it.
                if (originConfig.lastModified() == modifyTime) {
                    Map<String, Object> config = (Map<String, Object>) cacheIS.readObject();
                    if (config != null) {
                        notifyConfigChange((Map<String, Object>) config.get(TAG_DEFAULT), false);
                    }

                    Trace.i(TAG, "prepare " + mInfoKey + " config from cache used " +
                            (SystemClock.elapsedRealtime() - startTime) + " ms");
                    return;
                }
            } catch (IOException | ClassNotFoundException e) {
                // A corrupt or unreadable cache is removed so the rebuild can write a fresh one.
                cacheConfig.delete();

                Trace.e(TAG, "prepare " + mInfoKey + " config from cache error: exception " + e.getMessage());

            } finally {
                FileUtil.closeQuietly(cacheIS);
            }
        }

        // Step.2 Trying to rebuild the cache
        try {
            // Only IOException is caught in this step, so other exceptions thrown by parse reach
            // the caller of the constructor.
            Map<String, Object> config = (Map<String, Object>) mParser.parse(mFilePath);
            if (config != null) {
                notifyConfigChange((Map<String, Object>) config.get(TAG_DEFAULT), false);
            }

            if (cacheConfig.exists()) {
                cacheConfig.delete();
            }

            cacheOS = new ObjectOutputStream(new FileOutputStream(cacheConfig));
            // The timestamp is written first because Step 1 reads it before deserializing the map.
            cacheOS.writeLong(originConfig.lastModified());
            cacheOS.writeObject(config);
            cacheOS.flush();

            Trace.i(TAG, "prepare " + mInfoKey + " config from file used " +
                    (SystemClock.elapsedRealtime() - startTime) + " ms");
        } catch (IOException e) {
            Trace.e(TAG, "prepare " + mInfoKey + " config from file error: " + e.getMessage());
        } finally {
            FileUtil.closeQuietly(cacheOS);
        }
    }
}
