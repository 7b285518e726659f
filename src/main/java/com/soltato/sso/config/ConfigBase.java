package com.soltato.sso.config;

import java.util.Properties;

/**
 * The Class ConfigBase.
 */
public abstract class ConfigBase {

	/**
	 * These status constants are instance fields, not static, so they are read through an
	 * instance.
	 */
	public final int nSTATUS_ON = 1;
	
	public final int nSTATUS_OFF = 0;
	
	public final String STATUS_ON_MSG = "Activate";
	
	public final String STATUS_OFF_MSG = "Passivate";
	
	/** The config. */
	protected Config config = null;
	
	/**
	 * Instantiates a new config base.
	 * 
	 * @param config
	 *            the config
	 */
	public ConfigBase(Config config){
		this.config = config;
	}
	
	/**
	 * Gets the properties.
	 * 
	 * @return the properties
	 */
	public Properties getProperties() {
		return config.getProperties();
	}
	
	/**
	 * Gets the property.
	 * 
	 * @param key
	 *            the key
	 * @return the property
	 */
	public String getProperty(String key) {
		// Returns null when the wrapped Config has no properties loaded, instead of failing on the
		// lookup.
		if( config.getProperties() == null ) return null;
		return config.getProperties().getProperty(key);
	}
	
	/**
	 * 디버깅 모드이면 콘솔로 설정 내용을 출력한다.
	 */
	abstract public void debug();
}
