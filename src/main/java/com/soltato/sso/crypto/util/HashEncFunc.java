/*
 * One-way EncFunc: encryptStr turns a password into a 64-character lowercase hex SHA-256 digest of
 * its default-charset bytes, and decryptStr always throws because a digest cannot be reversed.
 */
package com.soltato.sso.crypto.util;

import com.soltato.sso.common.SSOException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashEncFunc extends EncFunc{

	@Override
	public String encryptStr(String plainPw) throws SSOException {

		String result = "";

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("sha-256");
			byte[] messageDigest = md.digest(plainPw.getBytes());

			// Signum 1 reads the digest as non-negative; toString(16) drops leading zeros, so a
			// digest starting 0x00 0x3f gives 62 characters, hence the padding below.
			BigInteger number = new BigInteger(1,messageDigest);
			result = number.toString(16);

			// left-pad the hex digest to 64 characters
			int len = result.length();
			// len is read before the loop because result grows inside it.
			for (int i = 0; i < 64 - len; i++) {
				result = "0" + result;
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
			// Any failure, including a null password, becomes SSOException 9997 with a fixed
			// message.
			throw new SSOException(9997, "SHA-256 해쉬생성 실패");
		} 

		return result;
	}

	@Override
	public String decryptStr(String enctxt) throws SSOException {
		throw new SSOException("HASH FUNC IS NOT DECRYPTED");
	}

	/**
	 * Prints the same digest of a sample password in Base64 and in hex for comparison.
	 */
	public static void main(String[] args) {

		try {
			MessageDigest md = MessageDigest.getInstance("sha-256");
			byte[] messageDigest = md.digest("123456".getBytes());
			System.out.println(Base64.encode(messageDigest));
			System.out.println(new HashEncFunc().encryptStr("123456"));
			
			System.out.println("euc-Kr".equalsIgnoreCase("EUC-KR"));
		} catch (SSOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		


	}

}
