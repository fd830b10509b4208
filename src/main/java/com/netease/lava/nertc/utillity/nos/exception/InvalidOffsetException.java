/*
 * Checked exception for an invalid offset; its four constructors only forward an optional message
 * and cause to Exception, so callers must catch or declare it.
 */
package com.netease.lava.nertc.utillity.nos.exception;

/**
 * Description: 偏移异常
 */
public class InvalidOffsetException extends Exception {

    public InvalidOffsetException() {
        super();
    }

    public InvalidOffsetException(String detailMessage) {
        super(detailMessage);
    }

    public InvalidOffsetException(Throwable throwable) {
        super(throwable);
    }

    public InvalidOffsetException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    private static final long serialVersionUID = -2354050554608013051L;
}
