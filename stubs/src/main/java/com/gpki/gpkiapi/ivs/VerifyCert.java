/*
 * Stand-in for the GPKI crypto library: the IVS (validation server) client. No server can be had, so
 * verify checks the validity dates and the signature of a root certificate read through Disk.readCert.
 */
package com.gpki.gpkiapi.ivs;

import com.gpki.gpkiapi.cert.X509Certificate;
import com.gpki.gpkiapi.exception.GpkiApiException;

import stubs.crypto.Pki;

public class VerifyCert {
	public VerifyCert(String confPath) {
	}

	public void setMyCert(X509Certificate cert) {
	}

	public void verify(X509Certificate cert) throws GpkiApiException {
		try {
			Pki.checkChainToDiskRoots(cert.getX509());
		} catch (Exception e) {
			throw new GpkiApiException(1004, e);
		}
	}
}
