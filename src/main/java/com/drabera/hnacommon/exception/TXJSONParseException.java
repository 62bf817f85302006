/*
 * Subtype of TXBaseException that callers can catch separately; takes no arguments.
 */
package com.drabera.hnacommon.exception;

public class TXJSONParseException extends TXBaseException {

    public TXJSONParseException() {
        super();
    }

}
