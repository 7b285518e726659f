/*
 * A mutable, serializable per-session record that SSOApiCrypto fills. changeKey sets clientKey,
 * timeStamps and sessionId, and decryptKeyExMagicLine adds signerCert and userDn. Every field
 * starts null.
 */
package com.soltato.sso.service;

import java.io.Serializable;

/**
 * 세션별 인증정보: 세션 키, 타임스탬프, 처리 결과, 토큰, 사용자 정보.
 */
public class PrivateAuthInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Base64 of the session key followed by its IV, as changeKey builds it; encryptTokenbysessKey
	 * encrypts token with it.
	 */
	private String clientKey;
	private String timeStamps;
	/**
	 * Each SSOApiCrypto method overwrites this with its output, so read it before the next call.
	 */
	private String result;
	private String token;
	private String id;
	private String signerCert;
	private String userDn;
	private String sessionId;

	public String getClientKey() {
		return clientKey;
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

	public String getTimeStamps() {
		return timeStamps;
	}

	public void setTimeStamps(String timeStamps) {
		this.timeStamps = timeStamps;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getSignerCert() {
		return signerCert;
	}

	public void setSignerCert(String signerCert) {
		this.signerCert = signerCert;
	}

	public String getUserDn() {
		return userDn;
	}

	public void setUserDn(String userDn) {
		this.userDn = userDn;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
