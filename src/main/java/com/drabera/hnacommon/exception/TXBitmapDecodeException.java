/*
 * A marker subtype of TXBaseException, built only with no arguments.
 */
package com.drabera.hnacommon.exception;

public class TXBitmapDecodeException extends TXBaseException{
	private static final long serialVersionUID = 2L;

	public TXBitmapDecodeException(){
		super();
	}

}
