/*
 * Stand-in for the JCAOS crypto library: CMS signed data (Bouncy Castle). Its signers, their
 * certificates and the content are given only after the signatures verify.
 */
package com.soltato.jcaos.cms;

import java.util.ArrayList;

import com.soltato.jcaos.x509.X509Certificate;

import stubs.crypto.Pki;

public class SignedData {
	private final byte[] der;
	private Pki.Signed verified;

	SignedData(byte[] der) {
		this.der = der;
	}

	public static SignedData getInstance(byte[] der) {
		return new SignedData(der.clone());
	}

	public void verify() throws Exception {
		verified = Pki.verify(der);
	}

	private Pki.Signed verified() throws Exception {
		if (verified == null) {
			verify();
		}
		return verified;
	}

	public ArrayList<SignerInfo> getSignerInfos() throws Exception {
		ArrayList<SignerInfo> infos = new ArrayList<>();
		for (int i = 0; i < verified().signingTimes.size(); i++) {
			infos.add(new SignerInfo(i, verified.signingTimes.get(i)));
		}
		return infos;
	}

	public X509Certificate getSignerCert(Object sid) throws Exception {
		return X509Certificate.getInstance(verified().signerCerts.get((Integer) sid).getEncoded());
	}

	public byte[] getContent() throws Exception {
		return verified().content;
	}

	public byte[] getEncoded() {
		return der.clone();
	}
}
