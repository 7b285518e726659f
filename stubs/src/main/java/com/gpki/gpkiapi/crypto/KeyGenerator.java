/* Stand-in for the GPKI crypto library: makes a random secret key and IV (Bouncy Castle). */
package com.gpki.gpkiapi.crypto;

import com.gpki.gpkiapi.exception.GpkiApiException;

import stubs.crypto.Pki;

public class KeyGenerator {
	private final String algorithm;

	private KeyGenerator(String algorithm) {
		this.algorithm = algorithm;
	}

	public static KeyGenerator getInstance(String algorithm) throws GpkiApiException {
		return new KeyGenerator(algorithm);
	}

	public SecretKey generateKey() throws GpkiApiException {
		try {
			byte[][] keyIv = Pki.newKey(algorithm);
			return new SecretKey(algorithm, keyIv[0], keyIv[1]);
		} catch (Exception e) {
			throw new GpkiApiException(1002, e);
		}
	}
}
