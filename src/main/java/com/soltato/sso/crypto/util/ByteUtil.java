package com.soltato.sso.crypto.util;

import java.util.Arrays;

public class ByteUtil {

	/**
	 * Writes value into dst[off..off+3], most significant byte first.
	 */
	public static void intToBytes(byte[] dst, int off, int value) {
		dst[off] = (byte) (value >>> 24);
		dst[off + 1] = (byte) (value >>> 16);
		dst[off + 2] = (byte) (value >>> 8);
		dst[off + 3] = (byte) value;
	}

	/**
	 * Reads the big-endian int at src[off..off+3].
	 */
	public static int bytesToInt(byte[] src, int off) {
		return (src[off] & 0xff) << 24 | (src[off + 1] & 0xff) << 16
				| (src[off + 2] & 0xff) << 8 | (src[off + 3] & 0xff);
	}

	/**
	 * Same length and contents; two nulls are equal, a null and an array are not.
	 */
	public static boolean equals(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}
}
