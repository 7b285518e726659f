/*
 * EncFunc.getInstance falls back to this when password.isExtenal is not "1"; both directions hand
 * back their argument, null included.
 */
package com.soltato.sso.crypto.util;

import com.soltato.sso.common.SSOException;

/**
 * 
 * Default function that returns the text unchanged.
 *
 */

public class EmptyFunc extends EncFunc {

	@Override
	public String encryptStr(String plaintxt) throws SSOException {
		return plaintxt;
	}

	@Override
	public String decryptStr(String enctxt) throws SSOException {
		return enctxt;
	}

}
