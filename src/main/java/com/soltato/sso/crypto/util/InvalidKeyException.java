/*
 * Checked exception whose only constructor sets the fixed message "Invalid Key"; distinct from
 * java.security.InvalidKeyException.
 */
package com.soltato.sso.crypto.util;

public  class InvalidKeyException extends Exception {
	private static final long serialVersionUID = 4120849958418460982L;

	public InvalidKeyException() {
		super("Invalid Key");
	}
}
