/*
 * Stand-in for the DSToolkit crypto library: certificate path validation. No CRL or OCSP server can be had,
 * so validate checks the validity dates and the signature of a trusted root; the configuration path
 * and options are not used.
 */
package com.soltato.dstoolkit.cert;

import java.util.ArrayList;
import java.util.List;

import com.soltato.dstoolkit.crypto.PrivateKey;
import com.soltato.dstoolkit.exception.DSToolkitException;

import stubs.crypto.Pki;

public class CertPathValidator {
	private final List<java.security.cert.X509Certificate> roots = new ArrayList<>();

	public CertPathValidator(String confPath, int checkType, int revocationType, boolean useCache) {
	}

	public void addTrustedRootCert(X509Certificate root) {
		if (root != null) {
			roots.add(root.getX509());
		}
	}

	public void setMyCert(X509Certificate cert, PrivateKey key) {
	}

	public void validate(int type, X509Certificate cert) throws DSToolkitException {
		try {
			Pki.checkChain(cert.getX509(), roots);
		} catch (Exception e) {
			throw new DSToolkitException(1004, e);
		}
	}
}
