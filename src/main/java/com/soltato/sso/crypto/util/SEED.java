package com.soltato.sso.crypto.util;

import java.util.HexFormat;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The KISA SEED block cipher (128-bit key and block) through Bouncy Castle's SEEDEngine, with
 * PKCS#5 padding and hex helpers.
 */
public class SEED {

	public static final int BLOCK_SIZE = 16;

	/**
	 * The ECB methods below use no IV, so none is kept.
	 */
	public void setIV(byte[] iv) {
	}

	/**
	 * Encrypts data, whose length must be a multiple of 16 (see toPaddedBytes), block by block.
	 */
	public byte[] ECB_encrypt(byte[] key, byte[] data) throws InvalidKeyException {
		return ecb(true, key, data);
	}

	/**
	 * Decrypts data, whose length must be a multiple of 16, block by block; padding stays on.
	 */
	public byte[] ECB_decrypt(byte[] key, byte[] data) throws InvalidKeyException {
		return ecb(false, key, data);
	}

	private static byte[] ecb(boolean encrypt, byte[] key, byte[] data) throws InvalidKeyException {
		if (key == null || key.length != BLOCK_SIZE)
			throw new InvalidKeyException();
		if (data.length % BLOCK_SIZE != 0)
			throw new IllegalArgumentException("data is not a multiple of " + BLOCK_SIZE + " bytes");
		BlockCipher engine = new SEEDEngine();
		engine.init(encrypt, new KeyParameter(key));
		byte[] out = new byte[data.length];
		for (int off = 0; off < data.length; off += BLOCK_SIZE)
			engine.processBlock(data, off, out, off);
		return out;
	}

	/**
	 * "0aff" gives {0x0a, (byte) 0xff}; odd length or a non-hex digit throws
	 * IllegalArgumentException.
	 */
	public byte[] toBytes(String hex) {
		return HexFormat.of().parseHex(hex);
	}

	/**
	 * Adds PKCS#5 padding: 1 to 16 bytes, each holding the pad length.
	 */
	public byte[] toPaddedBytes(byte[] data) {
		int pad = BLOCK_SIZE - data.length % BLOCK_SIZE;
		byte[] out = new byte[data.length + pad];
		System.arraycopy(data, 0, out, 0, data.length);
		for (int i = data.length; i < out.length; i++)
			out[i] = (byte) pad;
		return out;
	}

	/**
	 * Removes PKCS#5 padding; throws IllegalArgumentException when it is not valid.
	 */
	public byte[] toUnpaddedBytes(byte[] data) {
		int pad = data.length == 0 ? 0 : data[data.length - 1] & 0xff;
		if (pad < 1 || pad > BLOCK_SIZE || pad > data.length)
			throw new IllegalArgumentException("invalid padding");
		for (int i = data.length - pad; i < data.length; i++) {
			if ((data[i] & 0xff) != pad)
				throw new IllegalArgumentException("invalid padding");
		}
		byte[] out = new byte[data.length - pad];
		System.arraycopy(data, 0, out, 0, out.length);
		return out;
	}

	/**
	 * Lower-case hex, two digits a byte.
	 */
	public static String toHexString(byte[] data) {
		return HexFormat.of().formatHex(data);
	}
}
