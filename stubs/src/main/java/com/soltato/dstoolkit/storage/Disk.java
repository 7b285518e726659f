/* Stand-in for the DSToolkit crypto library: reads a DER certificate and a password-protected PKCS#8 DER key. */
package com.soltato.dstoolkit.storage;

import com.soltato.dstoolkit.cert.X509Certificate;
import com.soltato.dstoolkit.crypto.PrivateKey;
import com.soltato.dstoolkit.exception.DSToolkitException;

import stubs.crypto.Pki;

public class Disk {
	public static X509Certificate readCert(String path) throws DSToolkitException {
		try {
			return new X509Certificate(Pki.readCert(path).getEncoded());
		} catch (DSToolkitException e) {
			throw e;
		} catch (Exception e) {
			throw new DSToolkitException(1001, e);
		}
	}

	public static PrivateKey readPriKey(String path, String password) throws DSToolkitException {
		try {
			return new PrivateKey(Pki.decryptKey(Pki.readFile(path), password));
		} catch (Exception e) {
			throw new DSToolkitException(1001, e);
		}
	}
}
