/*
 * Stand-in for the DSToolkit crypto library: the IVS (validation server) client. No server can be had, so
 * verify checks the validity dates and the signature of a root certificate read through Disk.readCert.
 */
package com.soltato.dstoolkit.ivs;

import com.soltato.dstoolkit.cert.X509Certificate;
import com.soltato.dstoolkit.exception.DSToolkitException;

import stubs.crypto.Pki;

public class VerifyCert {
	public VerifyCert(String confPath) {
	}

	public void setMyCert(X509Certificate cert) {
	}

	public void verify(X509Certificate cert) throws DSToolkitException {
		try {
			Pki.checkChainToDiskRoots(cert.getX509());
		} catch (Exception e) {
			throw new DSToolkitException(1004, e);
		}
	}
}
