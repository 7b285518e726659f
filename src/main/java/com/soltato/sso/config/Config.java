package com.soltato.sso.config;

import java.io.Serializable;
import java.util.Properties;

/**
 * 환경 설정을 저장하기 위한 클래스.
 * 
 * <pre>
 * 설정 파라메터들은 제 이미 지정된 딕셔너리 형태로 설정된다.
 * 값을 얻기 위해서는 파라메터 이름을 통해 값을 참조 할 수 있다.
 * </pre>
 * 
 * <pre>
 * The Configure Class
 * 설정 Item (Key, Value)를 저장하는 클래스.
 * </pre>
 */
public abstract class Config implements Serializable {
	
	private static final long serialVersionUID = 4730921052352280928L;

	/** The lock. */
	protected Object lock = null;
	
	/** The last modified. */
	protected long lastModified = 0;

	/**
	 * Instantiates a new config.
	 */
	public Config(){
		// Subclasses synchronize on this per-instance lock, an empty array so that it serializes.
		// lastModified stays 0 until a file load sets it.
		lock = new Object[0];
		lastModified = 0;
	}

	/**
	 * 환경설정파라메터에 정의된 값을 추출한다.
	 * 
	 * @param key
	 *            추출하고자 하는 환경설정 파라메터의 이름
	 * @return 설정된 값을 리턴한다. 값이 없는경우 null
	 */
	public String get(String key) {
		// Returns null for an absent key, unlike getBoolean, getInt and getString, which throw
		// IllegalArgumentException.
		return getProperties().getProperty(key);
	}
	
	/**
	 * Gets the boolean.
	 * 
	 * @param key
	 *            the key
	 * @return the boolean
	 */
	public boolean getBoolean(String key) {

		String tmp = getProperties().getProperty(key);
		if( tmp == null ){
			throw new IllegalArgumentException("환경 설정 값("+key+")에 할당된 정보가 없습니다.");
		}
		
		try {
			// Only "true" in any letter case gives true. "yes", "1" or any other text gives false,
			// not an error.
			return new Boolean(tmp.trim()).booleanValue();
		} catch (Throwable t) {
			throw new IllegalArgumentException("적합하지 않은 환경 설정 - "+t.getMessage());			
		}		
	}

	/**
	 * Gets the int.
	 * 
	 * @param key
	 *            the key
	 * @return the int
	 */
	public int getInt(String key) {

		String tmp = getProperties().getProperty(key);
		if( tmp == null ){
			throw new IllegalArgumentException("환경 설정 값("+key+")에 할당된 정보가 없습니다.");
		}
		
		try {
			// Surrounding spaces are trimmed, so " 8080 " gives 8080. Non-numeric text or a value
			// outside the int range throws.
			return Integer.parseInt(tmp.trim());
		} catch (Throwable t) {
			throw new IllegalArgumentException("적합하지 않은 환경 설정 - "+t.getMessage());			
		}		
	}

	/**
	 * Gets the string.
	 * 
	 * @param key
	 *            the key
	 * @return the string
	 */
	public String getString(String key) {

		String tmp = getProperties().getProperty(key);
		if( tmp == null ){
			throw new IllegalArgumentException("환경 설정 값("+key+")에 할당된 정보가 없습니다.");
		}
		
		try {
			// Properties.load reads ISO-8859-1, so an EUC-KR Hangul character arrives as two
			// Latin-1 characters. Re-encoding and then decoding as EUC-KR joins them back into
			// one.
			return new String(tmp.trim().getBytes("8859_1"), "EUC_KR");
		} catch (Throwable t) {
			throw new IllegalArgumentException("적합하지 않은 환경 설정 - "+t.getMessage());			
		}		
	}
	
	
	/**
	 * 환경설정의 Properties 리턴.
	 * 
	 * @return the properties
	 */
	public abstract Properties getProperties();

	/**
	 * 환경설정의 속성값을 추출.
	 * 
	 * @param name
	 *            the name
	 * @return the property value
	 */
	public String getProperty(String name) {
		return getProperties().getProperty(name);
	}
	
	/**
	 * 환경설정정보파일의 최종 변경일자 확인.
	 * 
	 * @return the long
	 */
	public long lastModified() {
		return lastModified;
	}
	 
	
}
