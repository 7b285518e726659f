/* Stand-in for the DSToolkit crypto library: its exception, with messages laid out as "[code]text". */
package com.soltato.dstoolkit.exception;

public class DSToolkitException extends Exception {
	private static final long serialVersionUID = 1L;

	public DSToolkitException(int code, Exception cause) {
		super("[" + code + "]" + (cause.getMessage() == null ? cause.toString() : cause.getMessage()), cause);
	}
}
