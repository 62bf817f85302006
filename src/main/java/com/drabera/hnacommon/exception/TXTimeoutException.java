/*
 * Subtype of TXBaseException that hands the given exception to its parent constructor.
 */
package com.drabera.hnacommon.exception;

public class TXTimeoutException extends TXBaseException {
	private static final long serialVersionUID = 1L;

	public TXTimeoutException(Exception e) {
		super(e);
	}

}
