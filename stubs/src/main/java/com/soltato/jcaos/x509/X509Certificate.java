/* Stand-in for the JCAOS crypto library: an X.509 certificate (JDK parsing), with the VID check. */
package com.soltato.jcaos.x509;

import java.security.PublicKey;
import java.security.cert.CertificateException;

import stubs.crypto.Pki;

public class X509Certificate {
	private final java.security.cert.X509Certificate cert;
	private final byte[] der;

	private X509Certificate(java.security.cert.X509Certificate cert) throws CertificateException {
		this.cert = cert;
		this.der = cert.getEncoded();
	}

	public static X509Certificate getInstance(byte[] der) throws CertificateException {
		return new X509Certificate(Pki.parseCert(der));
	}

	public java.security.cert.X509Certificate getX509() {
		return cert;
	}

	public byte[] getEncoded() {
		return der.clone();
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	/** The subject DN as RFC 2253 text. */
	public String getSubjectDN() {
		return cert.getSubjectX500Principal().getName();
	}

	public void verifyVID(String ssn, byte[] random) throws Exception {
		Pki.verifyVid(cert, ssn, random);
	}
}
