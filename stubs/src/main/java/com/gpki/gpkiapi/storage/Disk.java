/* Stand-in for the GPKI crypto library: reads a DER certificate and a password-protected PKCS#8 DER key. */
package com.gpki.gpkiapi.storage;

import com.gpki.gpkiapi.cert.X509Certificate;
import com.gpki.gpkiapi.crypto.PrivateKey;
import com.gpki.gpkiapi.exception.GpkiApiException;

import stubs.crypto.Pki;

public class Disk {
	public static X509Certificate readCert(String path) throws GpkiApiException {
		try {
			return new X509Certificate(Pki.readCert(path).getEncoded());
		} catch (GpkiApiException e) {
			throw e;
		} catch (Exception e) {
			throw new GpkiApiException(1001, e);
		}
	}

	public static PrivateKey readPriKey(String path, String password) throws GpkiApiException {
		try {
			return new PrivateKey(Pki.decryptKey(Pki.readFile(path), password));
		} catch (Exception e) {
			throw new GpkiApiException(1001, e);
		}
	}
}
