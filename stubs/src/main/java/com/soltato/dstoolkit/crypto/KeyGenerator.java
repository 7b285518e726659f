/* Stand-in for the DSToolkit crypto library: makes a random secret key and IV (Bouncy Castle). */
package com.soltato.dstoolkit.crypto;

import com.soltato.dstoolkit.exception.DSToolkitException;

import stubs.crypto.Pki;

public class KeyGenerator {
	private final String algorithm;

	private KeyGenerator(String algorithm) {
		this.algorithm = algorithm;
	}

	public static KeyGenerator getInstance(String algorithm) throws DSToolkitException {
		return new KeyGenerator(algorithm);
	}

	public SecretKey generateKey() throws DSToolkitException {
		try {
			byte[][] keyIv = Pki.newKey(algorithm);
			return new SecretKey(algorithm, keyIv[0], keyIv[1]);
		} catch (Exception e) {
			throw new DSToolkitException(1002, e);
		}
	}
}
