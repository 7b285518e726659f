package com.soltato.sso.login;

import com.soltato.sso.common.SSOException;

import java.util.Map;

/**
 * User credential을 확인하기 위한 interface 정의. <br>
 */
public interface SSOLogin {
	
	/**
	 * 사용자 비밀번호로 로그인 요청하는 경우 사용한다.
	 * 
	 */
	public static final int MSP_LOGON_ID = 0;
	/**
	 * 사용자 SSN으로 로그인 요청하는 경우 사용한다.
	 * 
	 */
	public static final int MSP_LOGON_SSN = 1;
	/**
	 * 사용자 사번로 로그인 요청하는 경우 사용한다.
	 * 
	 */
	public static final int MSP_LOGON_EMPNO = 2;
	/**
	 * 사용자 Distinguished Name(DN)으로 로그인 요청하는 경우 사용한다.
	 * 
	 */
	public static final int MSP_LOGON_DN = 3;
	/**
	 * 사용자 Distinguished Name(DN) 및 인증서 Policy ID로 로그인 요청하는 경우 사용한다.
	 * 
	 */	
	public static final int MSP_LOGON_DN_POLICYID = 4;
	/**
	 * 사용자 인증서 Signed Data 이용하여 로그인 요청하는 경우 사용한다.
	 * 
	 */		
	public static final int MSP_LOGON_SIGNED_DATA = 5; 
	/**
	 * 사용자 ID로 로그인 요청하는 경우 사용한다.
	 * 
	 */
	public static final int MSP_LOGON_ONLYID = 6;
	/**
	 * Signed Data 이용하여 로그인 요청하는 경우 사용한다.
	 * 
	 */	
	public static final int MSP_CHECK_CERT = 1;
	
	/**
	 * 사용자 ID와 Password를 받아 사용자를 확인하고 이상이 없을 경우 SSOToken을 반환한다.
	 * @param param : credential 확인을 위한 정보가 저장된 Map.
	 * @return SSOToken : 사용자 확인에 성공했을 경우 반환됨. 
	 * @throws SSOException : 사용자 확인에 실패했을 경우 예외 발생. 
	 */
	public SSOToken Login(Map param) throws SSOException;
	
	/**
	 * 사용자 ID와 Password를 받아 사용자를 확인하고 이상이 없을 경우 SSOToken을 반환한다.
	 * @param type : 로그인 인증 방법 설정
	 * @param param : credential 확인을 위한 정보가 저장된 Map.
	 * @return SSOToken : 사용자 확인에 성공했을 경우 반환됨. 
	 * @throws SSOException : 사용자 확인에 실패했을 경우 예외 발생. 
	 */
	public SSOToken Login(final int type, Map param) throws SSOException;
	
}
