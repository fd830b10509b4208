/*
 * Percent-encodes a query string byte by byte in a chosen charset.
 */
package com.netease.lava.nertc.base.http;

import java.io.UnsupportedEncodingException;

public class URIUtils {
    private static final String QUERY_CHARS = "-._~!$'()*+,;=:@/?&";

    /**
     * Percent-encodes the bytes of query in charset, leaving letters, digits and the characters a
     * query may hold (so '=' and '&' still split it); "a=b c" gives "a=b%20c".
     */
    public static String encodeQuery(String query, String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (byte b : query.getBytes(charset)) {
            // Masking makes the byte unsigned, so the UTF-8 bytes of "é" (C3 A9) give 195 and 169
            // and encode as "%C3%A9" instead of negative values.
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || QUERY_CHARS.indexOf(c) >= 0) {
                // '%' is not in QUERY_CHARS, so an already encoded "%20" becomes "%2520".
                sb.append((char) c);
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            }
        }
        return sb.toString();
    }
}
