package com.soltato.sso.crypto.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 *	This interface is implemented by classes that encode/decode byte
 *	arrays into/from bytes of printable characters.
 *
 */
public interface Encoder {

	/**
	 *	encode the input data, writing the result to the output stream.
	 *
	 *	@return	the number of bytes produced.
	 */
	public int encode(byte[] data, int off, int length, OutputStream out) throws IOException;

	/**
	 *	decode the encoded input data. 
	 *
	 *	@return	the number of bytes produced.
	 */
	public int decode(byte[] data, int off, int length, OutputStream out) throws IOException;

	/**
	 *	decode the encoded String data. 
	 *
	 *	@return	the number of bytes produced.
	 */
	public int decode(String data, OutputStream out) throws IOException;
}
