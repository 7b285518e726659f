package com.soltato.sso.config;

import com.soltato.sso.log.Logger;
import com.soltato.sso.log.LoggerFactory;

/**
 * The Class RpcConfig.
 */
public class RpcConfig extends ConfigBase {
	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getInstance()
			.getLogger(RpcConfig.class);

	/** The version. */
	private int version = 0;

	/** The position. */
	private int position = 0;

	/** The encrypt. */
	private int encrypt = 0;
	
	/** The reserved. */
	private int reserved = 0;

	/** The gzip compressing. */
	private boolean gzipCompressing = false;

	/** The encoding. */
	private String encoding = "EUC_KR";

	/**
	 * Instantiates a new rpc config.
	 * 
	 * @param conf
	 *            the conf
	 */
	public RpcConfig(Config conf) {

		// All six keys are required. Each getter throws IllegalArgumentException for an absent
		// key, so construction stops at the first missing one.
		super(conf);

		this.version = conf.getInt("rpc.protocol.version");
		this.position = conf.getInt("rpc.protocol.position");
		this.encrypt = conf.getInt("rpc.protocol.encrypt");
		this.reserved = conf.getInt("rpc.protocol.reserved");
		// Only the text "true" enables compression; any other value disables it.
		this.gzipCompressing = conf.getBoolean("rpc.gzipcompressing");
		// getString never returns null, so the "EUC_KR" default is always replaced, and the value
		// is re-decoded as EUC-KR.
		this.encoding = conf.getString("rpc.encoding");
	}

	/**
	 * Debug.
	 * 
	 * @see com.soltato.sso.config.ConfigBase#debug()
	 */
	public void debug() {
		logger.debug("rpc.protocol.version  : " + version);
		logger.debug("rpc.protocol.position : " + position);
		logger.debug("rpc.protocol.encrypt  : " + encrypt);
		logger.debug("rpc.protocol.reserved : " + reserved);
		logger.debug("rpc.gzipcompressing   : " + gzipCompressing);
		logger.debug("rpc.encoding          : " + encoding);
	}

	/**
	 * Gets the version.
	 * 
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Gets the position.
	 * 
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Gets the encrypt.
	 * 
	 * @return the encrypt
	 */
	public int getEncrypt() {
		return encrypt;
	}

	/**
	 * Gets the reserved.
	 * 
	 * @return the reserved
	 */
	public int getReserved() {
		return reserved;
	}

	/**
	 * Checks if is gzip compressing.
	 * 
	 * @return true, if is gzip compressing
	 */
	public boolean isGzipCompressing() {
		return gzipCompressing;
	}

	/**
	 * Gets the encoding.
	 * 
	 * @return the encoding
	 */
	public String getEncoding() {
		return encoding;
	}

}
