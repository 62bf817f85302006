/*
 * Subtype of TXBaseException that callers can catch separately; takes no arguments.
 */
package com.drabera.hnacommon.exception;

public class TXUnKnownException extends TXBaseException {
    public TXUnKnownException() {
        super();
    }

}
