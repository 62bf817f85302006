/*
 * Subtype of TXBaseException that hands the given exception to its parent constructor.
 */
package com.drabera.hnacommon.exception;

public class TXServerException extends TXBaseException {
	private static final long serialVersionUID = 1L;

	public TXServerException(Exception e) {
		super(e);
	}

}
