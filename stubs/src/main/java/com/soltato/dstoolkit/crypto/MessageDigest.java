/* Stand-in for the DSToolkit crypto library: a message digest (Bouncy Castle). */
package com.soltato.dstoolkit.crypto;

import com.soltato.dstoolkit.exception.DSToolkitException;

import stubs.crypto.Pki;

public class MessageDigest {
	private final java.security.MessageDigest digest;

	private MessageDigest(java.security.MessageDigest digest) {
		this.digest = digest;
	}

	public static MessageDigest getInstance(String algorithm) throws DSToolkitException {
		try {
			return new MessageDigest(java.security.MessageDigest.getInstance(algorithm, Pki.BC));
		} catch (Exception e) {
			throw new DSToolkitException(1002, e);
		}
	}

	public byte[] digest(byte[] input) {
		return digest.digest(input);
	}
}
