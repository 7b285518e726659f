/*
 * Lazily created singleton holding one SEED cipher and key, shared by every caller of getInstance,
 * plus SHA-256 digests returned as Base64 text. encrypt pads the string's bytes, runs SEED in ECB
 * mode and returns hex; decrypt parses hex, decrypts and strips the padding, so the two form a
 * round trip.
 */
package com.soltato.sso.crypto.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DEFCrypto {
	private final byte[] iv = new byte[16];
	private final byte[] key;
	private SEED seed;

	private static DEFCrypto instance = null;
	private DEFCrypto() {
		// 16-byte SEED key placeholder
		byte[] bs = new byte[16];
		key = bs;
		seed = new SEED();
		seed.setIV(iv);
	}

	public static DEFCrypto getInstance()
	{
		if(instance== null){
			instance = new DEFCrypto();
		}

		return instance;
	}

	public String decrypt(String data)
			throws InvalidKeyException, Exception {
		// The input is trimmed before hex parsing, so stored ciphertext with surrounding spaces or
		// a trailing newline still decrypts.
		byte[] decData =
			seed.toUnpaddedBytes(
					seed.ECB_decrypt(key, seed.toBytes(data.trim())));
		// new String here and getBytes in encrypt both use the platform default charset, so
		// non-ASCII text round-trips only when both sides share that default.
		return new String(decData);
	}

	public String encrypt(String src)
			throws InvalidKeyException {
		byte[] encData = seed.ECB_encrypt(key, seed.toPaddedBytes(src.getBytes()));
		return SEED.toHexString(encData);
	}
	
	
	public String sha256withBase64Origin(String plain)
		throws NoSuchAlgorithmException {
		// JCA algorithm names are case-insensitive, so "sha-256" resolves to SHA-256.
		MessageDigest md = MessageDigest.getInstance("sha-256");
		md.reset();
		md.update(plain.getBytes());
		return new String(Base64.encode(md.digest()));
	}

	/**
	 * Hashes the first two bytes of the id followed by the password.
	 */
	public String sha256withBase64(String id, String plainpwd)
			throws NoSuchAlgorithmException {

		byte[] idB = id.getBytes();
		byte[] pwB = plainpwd.getBytes();
		byte[] newMsg = new byte[pwB.length + 2];
		
		// Exactly two id bytes are copied, so an id encoding to fewer than two bytes throws
		// IndexOutOfBoundsException; id "ab" with password "xy" hashes a,b,x,y.
		System.arraycopy(idB, 0, newMsg, 0, 2);
		System.arraycopy(pwB, 0, newMsg, 2, pwB.length);
		
		
		MessageDigest md = MessageDigest.getInstance("sha-256");
		md.reset();
		md.update(newMsg);
		return new String(Base64.encode(md.digest()));

	}

	/**
	 * Produces the same value as sha256withBase64Origin for the same input.
	 */
	public String sha256defBase64(String src)
	throws NoSuchAlgorithmException {
		
		byte[] srcBytes = src.getBytes();
		MessageDigest md = MessageDigest.getInstance("sha-256");
		md.reset();
		md.update(srcBytes);
		return new String(Base64.encode(md.digest()));
	}

	/**
	 * Prints a sample encryption, decryption and digest to standard output.
	 */
	public static void main(String[] args) {

		DEFCrypto tmpCrypto = DEFCrypto.getInstance();
		try {
			System.out.println(tmpCrypto.encrypt("sso123%"));
			System.out.println(tmpCrypto.decrypt("59e1a9f62fc4607b30cf78615f220b84"));
			System.out.println(tmpCrypto.sha256defBase64("sso123%"));

		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
