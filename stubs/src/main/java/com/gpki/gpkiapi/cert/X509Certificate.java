/* Stand-in for the GPKI crypto library: an X.509 certificate (JDK parsing), with the VID check. */
package com.gpki.gpkiapi.cert;

import java.security.PublicKey;

import com.gpki.gpkiapi.exception.GpkiApiException;

import stubs.crypto.Pki;

public class X509Certificate {
	private final java.security.cert.X509Certificate cert;
	private final byte[] der;

	public X509Certificate(byte[] der) throws GpkiApiException {
		try {
			this.cert = Pki.parseCert(der);
			this.der = cert.getEncoded();
		} catch (Exception e) {
			throw new GpkiApiException(1001, e);
		}
	}

	public java.security.cert.X509Certificate getX509() {
		return cert;
	}

	public byte[] getCert() {
		return der.clone();
	}

	public PublicKey getSubjectPublicKeyInfo() {
		return cert.getPublicKey();
	}

	public void verifyVID(String ssn, byte[] random) throws GpkiApiException {
		try {
			Pki.verifyVid(cert, ssn, random);
		} catch (Exception e) {
			throw new GpkiApiException(1005, e);
		}
	}
}
