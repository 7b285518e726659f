/*
 * A serializable holder of two strings, a session key and a timestamp; both start null and the
 * setters store values as given, without checks.
 */
package com.soltato.sso.extra;

import java.io.Serializable;

/**
 * 세션 키와 타임스탬프를 보관한다.
 */
public class SessionCrypto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sessionKey;
	private String timeStamp;

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
