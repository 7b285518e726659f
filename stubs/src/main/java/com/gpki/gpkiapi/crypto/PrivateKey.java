/* Stand-in for the GPKI crypto library: a private key (holds a JCA key). */
package com.gpki.gpkiapi.crypto;

public class PrivateKey {
	private final java.security.PrivateKey key;

	public PrivateKey(java.security.PrivateKey key) {
		this.key = key;
	}

	public java.security.PrivateKey getKey() {
		return key;
	}
}
