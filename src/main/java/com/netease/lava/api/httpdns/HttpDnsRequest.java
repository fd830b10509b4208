/*
 * Describes an HTTP DNS request. It is filled through setters and read back through getters marked
 * CalledByNative. Enums are exposed as ordinals, and the header map is flattened to one string at
 * set time. The timeouts, fallback flag and address family keep defaults until overwritten. A
 * request with nothing set reports POST, unknown family, timeouts 7000 and 2000, fallback true,
 * and null url, body, header and callback.
 */
package com.netease.lava.api.httpdns;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class HttpDnsRequest {
    // 请求类型
    public enum HttpRequestMethod {
        GET,
        POST
    }

    /**
     * IP协议
     */
    public enum EMAddressFamily {
        kUnKnown,
        kIPV4,
        kIPV6
    }

    private HttpRequestMethod method;
    private String url;
    private String body;
    private String header;
    // 超时时间
    private int timeOut = 7 * 1000;
    // 多次超时时间
    private int multipleTimeOut = 2 * 1000;
    // 结果回调
    private HttpDnsCallback callback;
    // 失败时是否使用 httpdns
    private boolean useHttpDnsIfFail = true;
    // 指定IP协议类型
    private EMAddressFamily addressFamily;

    @Keep
    @CalledByNative
    public int getMethod() {
        // A null method maps to POST, so an unset request reports 1, and GET reports 0. The enum
        // order fixes these values.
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

    /**
     * Starts at 7 * 1000 = 7000, and multipleTimeOut starts at 2000. The setters store any int
     * with no range check.
     */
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
        // Null maps to kUnKnown, which is 0, while kIPV4 gives 1 and kIPV6 gives 2. The enum order
        // must therefore stay fixed.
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
     * Flattens the map into one string of key:value lines, each followed by a newline. For
     * example, keys a=1 and b=2 give a:1 and b:2 lines, in the map's iteration order, which a
     * HashMap does not tie to insertion. Colons or newlines inside keys or values are written
     * unescaped. An empty map yields an empty string, and a null map throws NullPointerException.
     */
    public void setHeader(HashMap<String, String> header) {
        StringBuilder strHeader = new StringBuilder();
        for (Map.Entry<String, String> entry : header.entrySet()) {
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
