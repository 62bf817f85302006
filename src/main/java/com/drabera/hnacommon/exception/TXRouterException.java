/*
 * Subtype of TXBaseException that callers can catch separately; takes no arguments.
 */
package com.drabera.hnacommon.exception;

/**
 * 路由异常
 */
public class TXRouterException extends TXBaseException{

    public TXRouterException() {
        super();
    }

}
