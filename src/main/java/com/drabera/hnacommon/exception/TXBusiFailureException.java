/*
 * Subtype of TXBaseException that callers can catch separately; takes no arguments.
 */
package com.drabera.hnacommon.exception;

/**
 * 业务失败异常
 */
public class TXBusiFailureException extends TXBaseException{

    public TXBusiFailureException() {
        super();
    }

}
