/*
 * A checked RPC exception that carries a numeric error code beside its message; the login handler
 * copies getErrCode into the SSOException it throws.
 */
package com.soltato.sso.rpc;

import com.soltato.sso.common.SSOBase;

/**
 * RPC 처리 중 발생하는 예외. 코드가 없는 생성자는 SSOBase.ERR_UNKNOWN 을 사용한다.
 */
public class SSORpcException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The initializer runs before every constructor body, so only the two code-taking constructors
	 * replace it.
	 */
	private int errCode = SSOBase.ERR_UNKNOWN;

	public SSORpcException(String message) {
		super(message);
	}

	public SSORpcException(String message, Throwable cause) {
		super(message, cause);
	}

	public SSORpcException(int code, String message) {
		super(message);
		this.errCode = code;
	}

	public SSORpcException(int code, String message, Throwable cause) {
		super(message, cause);
		this.errCode = code;
	}

	public int getErrCode() {
		return errCode;
	}
}
