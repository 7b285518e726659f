/* Stand-in for the GPKI crypto library: a message digest (Bouncy Castle). */
package com.gpki.gpkiapi.crypto;

import com.gpki.gpkiapi.exception.GpkiApiException;

import stubs.crypto.Pki;

public class MessageDigest {
	private final java.security.MessageDigest digest;

	private MessageDigest(java.security.MessageDigest digest) {
		this.digest = digest;
	}

	public static MessageDigest getInstance(String algorithm) throws GpkiApiException {
		try {
			return new MessageDigest(java.security.MessageDigest.getInstance(algorithm, Pki.BC));
		} catch (Exception e) {
			throw new GpkiApiException(1002, e);
		}
	}

	public byte[] digest(byte[] input) {
		return digest.digest(input);
	}
}
