package com.netease.lava.nertc.utillity.nos.protocol;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the block upload and offset query URLs of the upload server.
 */
public class NosUploadProtocol {

    private static final String VERSION = "1.0";

    /**
     * e.g. server/bucket/obj?offset=0&complete=false&context=c&version=1.0; context is left out when empty.
     */
    public static String buildPostDataUrl(String server, String bucketName, String fileName, String context,
                                          long offset, boolean complete) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(buildObjectUrl(server, bucketName, fileName))
                .append("?offset=").append(offset)
                .append("&complete=").append(complete);
        if (context != null && context.length() > 0) {
            sb.append("&context=").append(URLEncoder.encode(context, "UTF-8"));
        }
        return sb.append("&version=").append(VERSION).toString();
    }

    /**
     * e.g. server/bucket/obj?uploadContext&context=c&version=1.0
     */
    public static String buildQueryUrl(String server, String bucketName, String fileName, String context)
            throws UnsupportedEncodingException {
        return buildObjectUrl(server, bucketName, fileName) + "?uploadContext&context="
                + URLEncoder.encode(context, "UTF-8") + "&version=" + VERSION;
    }

    private static String buildObjectUrl(String server, String bucketName, String fileName)
            throws UnsupportedEncodingException {
        return server + "/" + bucketName + "/" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
    }
}
