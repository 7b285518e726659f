/* Stand-in for the JCAOS crypto library: opens a password-protected PKCS#8 DER key. */
package com.soltato.jcaos.pkcs;

import stubs.crypto.Pki;

public class PKCS8 {
	private final String password;

	public PKCS8(String password) {
		this.password = password;
	}

	public PKCS8PrivateKeyInfo decrypt(byte[] der) throws Exception {
		return new PKCS8PrivateKeyInfo(Pki.decryptKey(der, password));
	}
}
