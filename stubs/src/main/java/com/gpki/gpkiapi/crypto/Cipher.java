/*
 * Stand-in for the GPKI crypto library: a cipher (Bouncy Castle), e.g. "SEED/CBC/PKCS5" with a secret
 * key and its IV, or "RSA" (PKCS#1 v1.5) with a private or public key. Mode 1 encrypts, 2 decrypts.
 */
package com.gpki.gpkiapi.crypto;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import com.gpki.gpkiapi.exception.GpkiApiException;

import stubs.crypto.Pki;

public class Cipher {
	private final javax.crypto.Cipher cipher;

	private Cipher(javax.crypto.Cipher cipher) {
		this.cipher = cipher;
	}

	public static Cipher getInstance(String transformation) throws GpkiApiException {
		try {
			return new Cipher(Pki.cipher(transformation));
		} catch (Exception e) {
			throw new GpkiApiException(1002, e);
		}
	}

	public void init(int mode, SecretKey key) throws GpkiApiException {
		init(mode, new SecretKeySpec(key.getKey(), key.getKeyAlg()), key.getIv());
	}

	public void init(int mode, PrivateKey key) throws GpkiApiException {
		init(mode, key.getKey(), null);
	}

	public void init(int mode, java.security.PublicKey key) throws GpkiApiException {
		init(mode, key, null);
	}

	private void init(int mode, Key key, byte[] iv) throws GpkiApiException {
		try {
			Pki.init(cipher, mode, key, iv);
		} catch (Exception e) {
			throw new GpkiApiException(1002, e);
		}
	}

	public byte[] doFinal(byte[] input) throws GpkiApiException {
		try {
			return cipher.doFinal(input);
		} catch (Exception e) {
			throw new GpkiApiException(1002, e);
		}
	}
}
