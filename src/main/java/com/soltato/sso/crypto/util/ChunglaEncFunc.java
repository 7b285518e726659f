package com.soltato.sso.crypto.util;

import com.soltato.sso.common.SSOException;

public class ChunglaEncFunc extends com.soltato.sso.crypto.util.EncFunc {

	@Override
	public String decryptStr(String enctxt) throws SSOException {
		return null;
	}

	@Override
	public String encryptStr(String plaintxt) throws SSOException {
		return null;
	}

}
