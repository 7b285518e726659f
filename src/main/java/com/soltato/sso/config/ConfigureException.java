package com.soltato.sso.config;

/**
 * 환경설정 파일을 찾거나 읽을 수 없을 때 발생하는 예외.
 */
public class ConfigureException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigureException(String message) {
		super(message);
	}
}
