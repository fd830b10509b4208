/*
 * Holds an HTTP/3 request: method, scheme, url, path, host, header map, body, and the
 * Http3Callback that takes the outcome. Every field is final and set once in the constructor. The
 * getters return the fields as stored, except that the method becomes its enum ordinal and the
 * header map is returned typed as Object.
 */
package com.netease.lava.api.http3;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.util.Map;

@Keep
public class Http3Request {
    /**
     * Order matters because getMethod reports the ordinal, so GET is 0 and POST is 1. Reordering
     * or inserting constants changes those integers.
     */
    public enum HttpRequestMethod {
        GET,
        POST
    }
    private final HttpRequestMethod method;
    private final String scheme;
    private final String url;
    private final String path;
    private final String host;
    private final Map<String, String> header;
    private final String body;
    private final Http3Callback callback;

    public Http3Request(
            HttpRequestMethod method,
            String scheme,
            String url,
            String path,
            String host,
            Map<String, String> header,
            String body,
            Http3Callback callback) {
        this.method = method;
        this.scheme = scheme;
        this.url = url;
        this.path = path;
        this.host = host;
        // The map reference itself is kept, so later changes the caller makes to that map show
        // through getHeader.
        this.header = header;
        this.body = body;
        this.callback = callback;
    }

    @Keep
    @CalledByNative
    public int getMethod() {
        // A null method falls back to POST, so a request built with null reports 1.
        return method == null ? Http3Request.HttpRequestMethod.POST.ordinal() : method.ordinal();
    }
    @Keep
    @CalledByNative
    public String getScheme() {
        return scheme;
    }
    @Keep
    @CalledByNative
    public String getUrl() {
        return url;
    }
    @Keep
    @CalledByNative
    public String getPath() {
        return path;
    }
    @Keep
    @CalledByNative
    public String getHost() {
        return host;
    }
    @Keep
    @CalledByNative
    public Object getHeader() {
        return header;
    }
    @Keep
    @CalledByNative
    public String getBody() {
        return body;
    }
    @Keep
    @CalledByNative
    public Http3Callback getCallback() {
        return callback;
    }
}
