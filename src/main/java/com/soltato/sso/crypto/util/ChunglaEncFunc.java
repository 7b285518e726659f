/*
 * Adapts DEFCrypto's shared SEED string encryption to the EncFunc contract, so failures reach
 * callers as SSOException.
 */
package com.soltato.sso.crypto.util;

import com.soltato.sso.common.SSOException;

public class ChunglaEncFunc extends com.soltato.sso.crypto.util.EncFunc {

	@Override
	public String decryptStr(String enctxt) throws SSOException {
		try {
			// DEFCrypto.decrypt declares plain Exception, so every failure is wrapped here;
			// encrypt below declares only InvalidKeyException.
			return DEFCrypto.getInstance().decrypt(enctxt);
		} catch (Exception e) {
			throw new SSOException(e);
		}
	}

	@Override
	public String encryptStr(String plaintxt) throws SSOException {
		try {
			return DEFCrypto.getInstance().encrypt(plaintxt);
		} catch (InvalidKeyException e) {
			throw new SSOException(e);
		}
	}

}
