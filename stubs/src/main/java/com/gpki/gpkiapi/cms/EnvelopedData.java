/* Stand-in for the GPKI crypto library: CMS enveloped data (Bouncy Castle), RSA key transport. */
package com.gpki.gpkiapi.cms;

import java.util.ArrayList;
import java.util.List;

import com.gpki.gpkiapi.cert.X509Certificate;
import com.gpki.gpkiapi.crypto.PrivateKey;
import com.gpki.gpkiapi.exception.GpkiApiException;

import stubs.crypto.Pki;

public class EnvelopedData {
	private final String algorithm;
	private final List<java.security.cert.X509Certificate> recipients = new ArrayList<>();

	public EnvelopedData(String algorithm) {
		this.algorithm = algorithm;
	}

	public void addRecipient(X509Certificate cert) {
		recipients.add(cert.getX509());
	}

	public byte[] generate(byte[] input) throws GpkiApiException {
		try {
			return Pki.envelope(recipients, input, algorithm);
		} catch (Exception e) {
			throw new GpkiApiException(1003, e);
		}
	}

	public byte[] process(byte[] input, X509Certificate cert, PrivateKey key) throws GpkiApiException {
		try {
			return Pki.openEnvelope(input, cert.getX509(), key.getKey());
		} catch (Exception e) {
			throw new GpkiApiException(1003, e);
		}
	}
}
