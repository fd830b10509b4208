package com.netease.lava.nertc.utillity.nos.exception;

/**
 * Description: 参数异常
 */
public class InvalidParameterException extends Exception {

    public InvalidParameterException(String detailMessage) {
        super(detailMessage);
    }

    private static final long serialVersionUID = -2354050554608013052L;
}
