/* Stand-in for the GPKI crypto library: secure random bytes. */
package com.gpki.gpkiapi.crypto;

import com.gpki.gpkiapi.exception.GpkiApiException;

import stubs.crypto.Pki;

public class Random {
	public byte[] generateRandom(int size) throws GpkiApiException {
		return Pki.random(size);
	}
}
