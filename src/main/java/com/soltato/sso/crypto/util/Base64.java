package com.soltato.sso.crypto.util;

/**
 * Standard Base64 (RFC 4648 alphabet, with '=' padding) over java.util.Base64.
 */
public class Base64 {

	/**
	 * Encodes without line breaks.
	 */
	public static char[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
	}

	/**
	 * Decodes text, skipping whitespace and line breaks; other invalid input throws
	 * IllegalArgumentException.
	 */
	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text.replaceAll("\\s", ""));
	}
}
