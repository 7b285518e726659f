/* Stand-in for the DSToolkit crypto library: an X.509 certificate (JDK parsing), with the VID check. */
package com.soltato.dstoolkit.cert;

import java.security.PublicKey;

import com.soltato.dstoolkit.exception.DSToolkitException;

import stubs.crypto.Pki;

public class X509Certificate {
	private final java.security.cert.X509Certificate cert;
	private final byte[] der;

	public X509Certificate(byte[] der) throws DSToolkitException {
		try {
			this.cert = Pki.parseCert(der);
			this.der = cert.getEncoded();
		} catch (Exception e) {
			throw new DSToolkitException(1001, e);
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

	/** The subject DN as RFC 2253 text. */
	public String getSubjectDN() {
		return cert.getSubjectX500Principal().getName();
	}

	public void verifyVID(String ssn, byte[] random) throws DSToolkitException {
		try {
			Pki.verifyVid(cert, ssn, random);
		} catch (Exception e) {
			throw new DSToolkitException(1005, e);
		}
	}
}
