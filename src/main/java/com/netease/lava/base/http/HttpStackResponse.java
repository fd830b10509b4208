package com.netease.lava.base.http;

/** Result of an {@link HttpStack} request. */
public class HttpStackResponse {
    /** HTTP status code. */
    public int code;
    /** Response headers as a JSON object, multiple values joined with ",". */
    public String headers;
    /** Response body. */
    public String result;
}
