/*
 * Subtype of TXBaseException, built bare or with an exception passed upward.
 */
package com.drabera.hnacommon.exception;

public class TXNoConnectionException extends TXBaseException {

	public TXNoConnectionException() {
		super();
	}

	public TXNoConnectionException(Exception e) {
		super(e);
	}

}
