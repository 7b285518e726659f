/*
 * Stand-in for the JCAOS crypto library: makes CMS signed data (Bouncy Castle) holding the content, the
 * signer certificate and a signing time; the type and signed-attribute option are not used.
 */
package com.soltato.jcaos.cms;

import java.security.PrivateKey;

import com.soltato.jcaos.x509.X509Certificate;

import stubs.crypto.Pki;

public class SignedDataGenerator {
	private byte[] content;

	public SignedDataGenerator(String type) {
	}

	public void setSignedAttribute(int option) {
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public SignedData generate(X509Certificate cert, PrivateKey key, String hashAlgorithm) throws Exception {
		return new SignedData(Pki.sign(cert.getX509(), key, content, hashAlgorithm));
	}
}
