/* Stand-in for the JCAOS crypto library: makes CMS enveloped data (Bouncy Castle), RSA key transport. */
package com.soltato.jcaos.cms;

import java.util.ArrayList;
import java.util.List;

import com.soltato.jcaos.x509.X509Certificate;

import stubs.crypto.Pki;

public class EnvelopedDataGenerator {
	private final String algorithm;
	private final List<java.security.cert.X509Certificate> recipients = new ArrayList<>();
	private byte[] content;

	public EnvelopedDataGenerator(String algorithm) {
		this.algorithm = algorithm;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public void addRecipient(X509Certificate cert) {
		recipients.add(cert.getX509());
	}

	public EnvelopedData generate() throws Exception {
		return new EnvelopedData(Pki.envelope(recipients, content, algorithm));
	}
}
