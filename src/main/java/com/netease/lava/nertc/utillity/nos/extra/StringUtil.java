package com.netease.lava.nertc.utillity.nos.extra;

import android.webkit.MimeTypeMap;

public class StringUtil {

    /**
     * Mime type from the file extension, e.g. "a.zip" gives "application/zip"; null when unknown.
     */
    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
    }
}
