/* Stand-in for the JCAOS crypto library: CMS enveloped data (Bouncy Castle), opened with a certificate and key. */
package com.soltato.jcaos.cms;

import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

import stubs.crypto.Pki;

public class EnvelopedData {
	private final byte[] der;

	EnvelopedData(byte[] der) {
		this.der = der;
	}

	public static EnvelopedData getInstance(byte[] der) {
		return new EnvelopedData(der.clone());
	}

	public byte[] decrypt(X509Certificate cert, PKCS8PrivateKeyInfo key) throws Exception {
		return Pki.openEnvelope(der, cert.getX509(), key.getPrivateKey());
	}

	public byte[] getEncoded() {
		return der.clone();
	}
}
