/* Stand-in for the DSToolkit crypto library: CMS signed data (Bouncy Castle, SHA-256 with RSA). */
package com.soltato.dstoolkit.cms;

import java.util.Date;

import com.soltato.dstoolkit.cert.X509Certificate;
import com.soltato.dstoolkit.crypto.PrivateKey;
import com.soltato.dstoolkit.exception.DSToolkitException;

import stubs.crypto.Pki;

public class SignedData {
	private byte[] message;
	private Pki.Signed verified;

	public void setMessage(byte[] message) {
		this.message = message;
	}

	public byte[] generate(X509Certificate cert, PrivateKey key) throws DSToolkitException {
		try {
			return Pki.sign(cert.getX509(), key.getKey(), message, "SHA256");
		} catch (Exception e) {
			throw new DSToolkitException(1003, e);
		}
	}

	public void verify(byte[] input) throws DSToolkitException {
		try {
			verified = Pki.verify(input);
			message = verified.content;
		} catch (Exception e) {
			throw new DSToolkitException(1003, e);
		}
	}

	/** The certificate of signer i of the verified data, or null. */
	public X509Certificate getSignerCert(int i) throws DSToolkitException {
		if (verified == null || i >= verified.signerCerts.size()) {
			return null;
		}
		try {
			return new X509Certificate(verified.signerCerts.get(i).getEncoded());
		} catch (java.security.cert.CertificateEncodingException e) {
			throw new DSToolkitException(1001, e);
		}
	}

	public Date getSigningTime(int i) {
		return verified == null ? null : verified.signingTimes.get(i);
	}

	public byte[] getMessage() {
		return message;
	}
}
