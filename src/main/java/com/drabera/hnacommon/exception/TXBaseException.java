package com.drabera.hnacommon.exception;

/**
 * 异常基类, with or without the exception that caused it.
 */
public class TXBaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public TXBaseException() {
        super();
    }

    public TXBaseException(Exception e) {
        super(e);
    }
}
