/*
 * Checked exception with a message only; it extends Exception directly, not JCAOSException.
 */
package com.soltato.sso.crypto.jcaos.exception;

public class RevokedCertException extends Exception {
	private static final long serialVersionUID = 9085504087704504632L;

	public RevokedCertException(String msg) {
		super(msg);
	}
}
