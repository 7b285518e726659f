package com.soltato.sso.login;

import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.login.impl.StandardLoginImpl;

/**
 * SSOLogin 인터페이스를 구현한 핸들러(handler) 객체를 생성한다.<br>
 */
public class SSOLoginFactory {
	
	/**
	 * instance.
	 */
	private static SSOLoginFactory instance = null;
	
	/**
	 * instace 멤버변수를 initialize 한다. 만약 null 이라면 생성하고 반환한다. 
	 * @return instance SSOLoginFactory 
	 */
	public static synchronized SSOLoginFactory getInstance() {
		// Created lazily under the class lock, so concurrent first calls share one instance.
		if(instance == null) instance = new SSOLoginFactory();
		return instance;
	}
	
	/**
	 * handler array.
	 */
	private SSOLogin[] loginHandlers = new SSOLogin[1];
	
	private SSOConfig config = null;
	
	/**
	 * SSOLoginFactory.
	 */
	private SSOLoginFactory() {	}
	
	/**
	 * 로그인 핸들러 초기화
	 * @param config Configuration file에서 추출 
	 */
	public void init(SSOConfig config) {
		this.config = config;
		// Each call replaces the single handler.
		loginHandlers[0] = new StandardLoginImpl(config);
	}
	
	/**
	 * 특정 application에 따른 핸들러를 반환한다. 
	 * @param applID 
	 * @return SSOLogin 
	 */
	public SSOLogin getSSOLogin(final int applID) {
		// Every applID gets the same handler, and it is null until init runs.
		return loginHandlers[0];
	}

}
