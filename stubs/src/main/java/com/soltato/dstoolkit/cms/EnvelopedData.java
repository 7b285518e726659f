/* Stand-in for the DSToolkit crypto library: CMS enveloped data (Bouncy Castle), RSA key transport. */
package com.soltato.dstoolkit.cms;

import java.util.ArrayList;
import java.util.List;

import com.soltato.dstoolkit.cert.X509Certificate;
import com.soltato.dstoolkit.crypto.PrivateKey;
import com.soltato.dstoolkit.exception.DSToolkitException;

import stubs.crypto.Pki;

public class EnvelopedData {
	private final String algorithm;
	private final List<java.security.cert.X509Certificate> recipients = new ArrayList<>();

	public EnvelopedData(int version, String algorithm) {
		this.algorithm = algorithm;
	}

	public void addRecipient(X509Certificate cert) {
		recipients.add(cert.getX509());
	}

	public byte[] generate(byte[] input) throws DSToolkitException {
		try {
			return Pki.envelope(recipients, input, algorithm);
		} catch (Exception e) {
			throw new DSToolkitException(1003, e);
		}
	}

	public byte[] process(byte[] input, X509Certificate cert, PrivateKey key) throws DSToolkitException {
		try {
			return Pki.openEnvelope(input, cert.getX509(), key.getKey());
		} catch (Exception e) {
			throw new DSToolkitException(1003, e);
		}
	}
}
