/*
 * Stand-in for the JCAOS crypto library: its JCA provider, named "JCAOS". It offers what the agent asks
 * it for, each service handing out the Bouncy Castle implementation: Cipher "SEED" (so
 * "SEED/CBC/PKCS5Padding"), Cipher "RSA/ECB/PKCSV1_5Padding" (RSA with PKCS#1 v1.5 padding),
 * KeyGenerator and AlgorithmParameterGenerator "SEED".
 */
package com.soltato.jcaos.jce.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import stubs.crypto.Pki;

public final class JCAOSProvider extends Provider {
	private static final long serialVersionUID = 1L;

	private JCAOSProvider() {
		super("JCAOS", "1.0", "Stand-in JCAOS provider (Bouncy Castle)");
		delegate("Cipher", "SEED", "SEED");
		delegate("Cipher", "RSA/ECB/PKCSV1_5Padding", "RSA/PKCS1");
		delegate("KeyGenerator", "SEED", "SEED");
		delegate("AlgorithmParameterGenerator", "SEED", "SEED");
	}

	private void delegate(String type, String algorithm, String bcAlgorithm) {
		Provider.Service bc = Pki.BC.getService(type, bcAlgorithm);
		putService(new Provider.Service(this, type, algorithm, bc.getClassName(), null, null) {
			@Override
			public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
				return bc.newInstance(parameter);
			}
		});
	}

	/** Registers the provider once; the flag is not used by the stand-in. */
	public static synchronized void installProvider(boolean flag) {
		if (Security.getProvider("JCAOS") == null) {
			Security.addProvider(new JCAOSProvider());
		}
	}
}
