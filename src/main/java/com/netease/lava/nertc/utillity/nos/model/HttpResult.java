package com.netease.lava.nertc.utillity.nos.model;

import org.json.JSONObject;

/**
 * Status code and JSON body of one HTTP exchange with the upload server.
 */
public class HttpResult {
    private final int statusCode;
    private final JSONObject msg;
    private final Exception exception;

    public HttpResult(int statusCode, JSONObject msg, Exception exception) {
        this.statusCode = statusCode;
        this.msg = msg;
        this.exception = exception;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public JSONObject getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "HttpResult{statusCode=" + statusCode + ", msg=" + msg + ", exception=" + exception + "}";
    }
}
