/* Stand-in for the JCAOS crypto library: one signer of verified signed data. */
package com.soltato.jcaos.cms;

import java.util.Date;

public class SignerInfo {
	private final Integer sid;
	private final Date signingTime;

	SignerInfo(int sid, Date signingTime) {
		this.sid = sid;
		this.signingTime = signingTime;
	}

	/** The signer's index, which SignedData.getSignerCert takes. */
	public Object getSid() {
		return sid;
	}

	public Date getSigningTime() {
		return signingTime;
	}
}
