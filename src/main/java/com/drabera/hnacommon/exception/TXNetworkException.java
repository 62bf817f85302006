/*
 * Subtype of TXBaseException that hands the given exception to its parent constructor.
 */
package com.drabera.hnacommon.exception;

public class TXNetworkException extends TXBaseException {
	
	public TXNetworkException(Exception e) {
		super(e);
	}

}
