/*
 * Stand-in for the DSToolkit crypto library: a cipher (Bouncy Castle), e.g. "SEED/CBC/PKCS5" with a secret
 * key and its IV, or "RSA" (PKCS#1 v1.5) with a private or public key. Mode 1 encrypts, 2 decrypts.
 */
package com.soltato.dstoolkit.crypto;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import com.soltato.dstoolkit.exception.DSToolkitException;

import stubs.crypto.Pki;

public class Cipher {
	private final javax.crypto.Cipher cipher;

	private Cipher(javax.crypto.Cipher cipher) {
		this.cipher = cipher;
	}

	public static Cipher getInstance(String transformation) throws DSToolkitException {
		try {
			return new Cipher(Pki.cipher(transformation));
		} catch (Exception e) {
			throw new DSToolkitException(1002, e);
		}
	}

	public void init(int mode, SecretKey key) throws DSToolkitException {
		init(mode, new SecretKeySpec(key.getKey(), key.getKeyAlg()), key.getIv());
	}

	public void init(int mode, PrivateKey key) throws DSToolkitException {
		init(mode, key.getKey(), null);
	}

	public void init(int mode, java.security.PublicKey key) throws DSToolkitException {
		init(mode, key, null);
	}

	private void init(int mode, Key key, byte[] iv) throws DSToolkitException {
		try {
			Pki.init(cipher, mode, key, iv);
		} catch (Exception e) {
			throw new DSToolkitException(1002, e);
		}
	}

	public byte[] doFinal(byte[] input) throws DSToolkitException {
		try {
			return cipher.doFinal(input);
		} catch (Exception e) {
			throw new DSToolkitException(1002, e);
		}
	}
}
