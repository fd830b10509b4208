package com.netease.lava.nertc.utillity.nos.model;

/**
 * Outcome of one upload: the HTTP code, the server reply and any exception.
 */
public class CallRet {
    private final Object fileParam;
    private final String uploadContext;
    private final int httpCode;
    private final String requestId;
    private final String callbackRetMsg;
    private final String response;
    private final Exception exception;

    public CallRet(Object fileParam, String uploadContext, int httpCode, String requestId,
                   String callbackRetMsg, String response, Exception exception) {
        this.fileParam = fileParam;
        this.uploadContext = uploadContext;
        this.httpCode = httpCode;
        this.requestId = requestId;
        this.callbackRetMsg = callbackRetMsg;
        this.response = response;
        this.exception = exception;
    }

    public Object getFileParam() {
        return fileParam;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResponse() {
        return response;
    }

    public Exception getException() {
        return exception;
    }
}
