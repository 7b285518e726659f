/* Stand-in for the GPKI crypto library: its exception, with messages laid out as "ErrCode=n ErrMsg=text". */
package com.gpki.gpkiapi.exception;

public class GpkiApiException extends Exception {
	private static final long serialVersionUID = 1L;

	public GpkiApiException(int code, Exception cause) {
		super("ErrCode=" + code + " ErrMsg=" + (cause.getMessage() == null ? cause.toString() : cause.getMessage()), cause);
	}
}
