/*
 * A serializable SSOService API response; until set, code is 0, message is an empty string rather
 * than null, and success is false.
 */
package com.soltato.sso.message;

import java.io.Serializable;

/**
 * SSOService API 의 응답 (코드, 메시지, 성공여부).
 */
public class SSOResp implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String message = "";
	private boolean success = false;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
