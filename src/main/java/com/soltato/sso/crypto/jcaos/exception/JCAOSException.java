/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.soltato.sso.crypto.jcaos.exception;

public class JCAOSException extends Exception {

	private static final long serialVersionUID = -8539914451264751151L;

	public JCAOSException(String msg) {
		super(msg);
	}
}
