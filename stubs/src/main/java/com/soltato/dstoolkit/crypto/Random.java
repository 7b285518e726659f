/* Stand-in for the DSToolkit crypto library: secure random bytes. */
package com.soltato.dstoolkit.crypto;

import com.soltato.dstoolkit.exception.DSToolkitException;

import stubs.crypto.Pki;

public class Random {
	public byte[] generateRandom(int size) throws DSToolkitException {
		return Pki.random(size);
	}
}
