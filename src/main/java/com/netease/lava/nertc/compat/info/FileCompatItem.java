/*
 * Loads compatibility defaults from a file whose format the CompatInfo's parser handles, with a
 * serialized cache next to it that avoids reparsing. prepareConfig runs from the constructor: it
 * checks the parser and the path, then tries the cache. On a miss it parses the file, passes the
 * section under TAG_DEFAULT to the base defaults and rewrites the cache.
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
 * NOTE: 只做简单的文件类型判定，格式解析由外部的Parser职责完成，尽量减轻CompatItem的复杂性
 */
public class FileCompatItem extends CompatItem {

    private final String mFilePath;

    private final Parser mParser;

    private final String mInfoKey;

    FileCompatItem(String filepath, CompatInfo info) {
        super(info);
        mFilePath = filepath;
        mParser = info.parser;
        mInfoKey = info.key;
        prepareConfig();
    }

    @Override
    public void prepareConfig() {
        // With no parser, a blank path or an unreadable file the item gets no defaults, and reload
        // leaves its current config empty.
        if (mParser == null) {
            Trace.e(TAG, "prepare " + mInfoKey + " config error: no parser!");
            return;
        }
        if (StringUtils.isBlank(mFilePath)) {
            Trace.e(TAG, "prepare " + mInfoKey + " config error: file path is blank!");
            return;
        }
        long startTime = SystemClock.elapsedRealtime();
        File f = new File(mFilePath);
        if (!f.exists() || !f.isFile() || !f.canRead()) {
            Trace.e(TAG, "prepare " + mInfoKey + " config error: file error!");
            return;
        }

        // cached parse result, valid only while the source file's modification time matches
        File xf = new File(f.getParentFile(), mInfoKey + "_config");
        // The cache holds the source file's last-modified time as a long, followed by the
        // serialized parse result; it sits in the same directory and is named from the info key.
        if (xf.exists() && xf.isFile() && xf.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(xf));
                long lastModifiedTime = in.readLong();
                // Any difference in modification time, earlier or later, counts as stale; the code
                // then falls through to parsing, and the cache is rewritten below.
                if (f.lastModified() == lastModifiedTime) {
                    @SuppressWarnings({"unchecked"})
                    Map<String, Object> result = (Map<String, Object>) in.readObject();
                    if (result != null) {
                        @SuppressWarnings({"unchecked"})
                        Map<String, Object> config = (Map<String, Object>) result.get(CompatItem.TAG_DEFAULT);
                        if (config != null) {
                            notifyConfigChange(config, false);
                        }
                    }
                    Trace.i(TAG, "prepare " + mInfoKey + " config from cache used " + (SystemClock.elapsedRealtime() - startTime) + " ms");
                    return;
                }
            } catch (IOException | ClassNotFoundException e) {
                // A corrupt or unreadable cache is deleted, and parsing proceeds as on a miss.
                xf.delete();
                Trace.e(TAG, "prepare " + mInfoKey + " config from cache error: exception " + e.getMessage());
            } finally {
                FileUtil.closeQuietly(in);
            }
        }

        ObjectOutputStream out = null;
        try {
            Map<String, Object> result = mParser.parse(mFilePath);
            if (result != null) {
                @SuppressWarnings({"unchecked"})
                Map<String, Object> config = (Map<String, Object>) result.get(CompatItem.TAG_DEFAULT);
                if (config != null) {
                    notifyConfigChange(config, false);
                }
            }

            // The timestamp is written before the object so that the read path can check it before
            // deserializing anything.
            if (xf.exists()) {
                xf.delete();
            }
            out = new ObjectOutputStream(new FileOutputStream(xf));
            out.writeLong(f.lastModified());
            out.writeObject(result);
            out.flush();
            Trace.i(TAG, "prepare " + mInfoKey + " config from file used " + (SystemClock.elapsedRealtime() - startTime) + " ms");
        } catch (IOException e) {
            Trace.e(TAG, "prepare " + mInfoKey + " config from file error: " + e.getMessage());
        } finally {
            FileUtil.closeQuietly(out);
        }
    }
}
