/*
 * Mutable request description built through setters and read back by annotated getters, with enums
 * flattened to ordinals and headers flattened to one string. A null method falls back to POST and
 * a null address family to kUnKnown, so those getters always return a valid ordinal. Timeouts
 * start at 7000 and 2000 and the fallback flag starts true unless overwritten.
 */
package com.netease.lava.api.httpdns;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * http请求数据结构体
 */
@Keep
public class HttpDnsRequest {

    public enum HttpRequestMethod {
        GET,
        POST
    }

    public enum EMAddressFamily {
        kUnKnown,
        kIPV4,
        kIPV6
    }

    private HttpRequestMethod method;
    private String url;
    private String body;
    private String header;
    private int timeOut = 7000;
    private int multipleTimeOut = 2000;
    private HttpDnsCallback callback;
    private boolean useHttpDnsIfFail = true;
    private EMAddressFamily addressFamily;

    @Keep
    @CalledByNative
    public int getMethod() {
        return method == null ? HttpRequestMethod.POST.ordinal() : method.ordinal();
    }

    @Keep
    @CalledByNative
    public String getUrl() {
        return url;
    }

    @Keep
    @CalledByNative
    public String getBody() {
        return body;
    }

    @Keep
    @CalledByNative
    public String getHeader() {
        return header;
    }

    @Keep
    @CalledByNative
    public int getTimeOut() {
        return timeOut;
    }

    @Keep
    @CalledByNative
    public int getMultipleTimeOut() {
        return multipleTimeOut;
    }

    @Keep
    @CalledByNative
    public HttpDnsCallback getCallback() {
        return callback;
    }

    @Keep
    @CalledByNative
    public boolean isUseHttpDnsIfFail() {
        return useHttpDnsIfFail;
    }

    @Keep
    @CalledByNative
    public int getAddressFamily() {
        // With kUnKnown=0, kIPV4=1 and kIPV6=2, an unset family reads as 0; the enum order fixes
        // these values.
        return addressFamily == null ? EMAddressFamily.kUnKnown.ordinal() : addressFamily.ordinal();
    }

    public void setMethod(HttpRequestMethod method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Each entry becomes key, colon, value, then a newline, so a map of a=1 and b=2 gives the text
     * a:1, newline, b:2, newline, in HashMap iteration order, which is not defined. An empty map
     * gives an empty string, a null value is written as null, and a null map throws
     * NullPointerException. Each call replaces the previous header string instead of adding to it.
     */
    public void setHeader(HashMap<String, String> headers) {
        StringBuilder strHeader = new StringBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            strHeader.append(entry.getKey()).append(":").append(entry.getValue());
            strHeader.append("\n");
        }
        this.header = strHeader.toString();
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setMultipleTimeOut(int multipleTimeOut) {
        this.multipleTimeOut = multipleTimeOut;
    }

    public void setCallback(HttpDnsCallback callback) {
        this.callback = callback;
    }

    public void setUseHttpDnsIfFail(boolean useHttpDnsIfFail) {
        this.useHttpDnsIfFail = useHttpDnsIfFail;
    }

    public void setAddressFamily(EMAddressFamily addressFamily) {
        this.addressFamily = addressFamily;
    }
}
