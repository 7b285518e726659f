package com.soltato.sso.login;

import com.soltato.sso.util.IniProperties;

import java.io.IOException;

/**
 * 단일 사용자에 대한 Property를 캡슐화한 토큰 객체. 
 * IniProperties를 상속받으며, 부가적으로 토큰값을 저장한다.<br>
 */
public class SSOToken extends IniProperties{

	private String tokenValue = null;

	/**
	 * Constructor.
	 */
	public SSOToken() {		
	}
	
	/**
	 * Constructor
	 * @param str
	 * @throws IOException
	 */
	public SSOToken(String str) throws IOException {
		// Parses str and keeps the raw text as the token value. The no-argument constructor leaves
		// the value null.
		super(str);
		tokenValue = str;
	}

	/**
	 * 토큰값을 반환
	 * @return String
	 */
	public String getTokenValue() {
		return tokenValue;
	}
	
	/**
	 * 토큰값을 설정
	 * @param str
	 */
	public void setTokenValue(String str) {
		tokenValue = str;
	}
}
