/*
 * Builds a download address for a token by filling the bucket and object placeholders of the
 * format from Servers.
 */
package com.netease.lava.nertc.utillity.nos.extra;

import com.netease.lava.nertc.utillity.nos.model.NosToken;

public class NosFormatUtil {

    private static final String BUCKET_NAME_PLACE_HOLDER = "{bucket}";
    private static final String OBJECT_PLACE_HOLDER = "{object}";

    public static String buildFormatUrl(NosToken tokenInfo) {
        String format = Servers.getNosDownloadUrlFormat();
        // String.replace swaps every occurrence, so a format "{bucket}/{object}" with bucket "b"
        // and object "x" gives "b/x"; a null bucket or object name makes replace throw
        // NullPointerException.
        format = format.replace(BUCKET_NAME_PLACE_HOLDER, tokenInfo.getBucket());
        format = format.replace(OBJECT_PLACE_HOLDER, tokenInfo.getObjectName());
        return format;
    }
}
