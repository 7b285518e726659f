/* Stand-in for the JCAOS crypto library: a PKCS#8 private key. */
package com.soltato.jcaos.pkcs;

import java.security.PrivateKey;

import stubs.crypto.Pki;

public class PKCS8PrivateKeyInfo {
	private final PrivateKey key;

	PKCS8PrivateKeyInfo(PrivateKey key) {
		this.key = key;
	}

	/** Reads an unencrypted PKCS#8 DER key. */
	public static PKCS8PrivateKeyInfo getInstance(byte[] der) throws Exception {
		return new PKCS8PrivateKeyInfo(Pki.privateKey(der));
	}

	public PrivateKey getPrivateKey() {
		return key;
	}

	/** The unencrypted PKCS#8 DER encoding. */
	public byte[] getEncoded() {
		return key.getEncoded();
	}
}
