/*
 * Gathers constants shared by the SSO code: string names used as service, attribute and parameter
 * keys, login type codes, a field separator and a second set of int error codes. SSOConfig reads
 * SSO_HOME_NAME as a system property and uses N_SSO_SERVLET as the key into its ServletContext
 * map.
 */
package com.soltato.sso.common;

public class SSOBase {
	
	public static final String SSO_SERVICE = "sso_service";
	public static final String SSO_PRIAUTH = "sso_priauth";
	public static final String SSO_RESP = "sso_resp";
	/**
	 * SSOConfig.getHomeDir reads this system property before any servlet lookup, and
	 * SSOConfig.getSSORoot sets it from SSOhomeInit.properties.
	 */
	public static final String SSO_HOME_NAME = "soltato.home.path";
	public static final String SERVER_CERT_PARAM = "_SERVER_CERTIFICATIONx";
	/**
	 * SSOConfig.getHomeDir fetches its ServletContext under this key from the map filled by
	 * SSOConfig.put. A context stored under any other name is ignored.
	 */
	public final static String N_SSO_SERVLET = "ssoservlet";
	public final static String S_SECRET_KEY = "secretkey";
	public final static String S_TIMESTAMP = "timeStamp";
	
	public static final int F_USER_IP = 1;
	public static final int F_USER_MAC = 2;
	
	public static final String S_SSO_ID = "SSO_ID";
	public static final String S_SSO_LOGIN_IP = "SSO_LOGIN_IP";
	public static final String S_DUP_LOGIN_ID = "DUP_ID";
	public static final String S_DUP_IP = "DUP_IP";
	public static final String S_USER_MACADDR = "USER_MAC_ADDR";

	
	public static final String P_ENCRYPTED_DATA = "ssoEncryptedData";
	public static final String P_LOGIN_TYPE = "ssoLoginType";
	public static final String P_APPLICATION_CODE = "applicationCode";
	public static final String P_IS_MULTIDOMAIN = "isMultiDomain";
	public static final String P_COMP_CODE = "compcode";
	public static final String P_IDENTITY_KEY = "identityKey";
	public static final String P_USER_IP = "user_ip";
	public static final String P_MAC_ADDR = "macAddr";
	public static final String P_CHARSET = "chasetr";
	
	public static final String T_T_CHECK = "T_CHECK";
	
	 /** The ERR. */
    public static final int ERR_CLIKEY_VALID = 70006;
    
    /** The ERR. */
    public static final int ERR_KEY_EXCHANGE = 70007;
    
    /** The ERR. */
    public static final int ERR_EMPTY_ENCRYPTED_DATA = 70008;
    
    /** The ERR. */
    public static final int ERR_EMPTY_DECRYPTED_DATA = 70009;
    
    /** The ERR. */
    public static final int ERR_EMPTY_TIMESTAMP_DATA = 70010;
    
    /** The ERR. */
    public static final int ERR_EMPTY_SECRETKEY_DATA = 70011;
    
    /** The ERR. */
    public static final int ERR_UNKNOWN = 99999;
    /**
     * 9999 equals the default code of an SSOException built without a code, so this code alone
     * cannot tell the two cases apart.
     */
    public static final int ERR_CONNECT_MAS = 9999;
    
    /**
     * Login type codes are one-digit strings, not ints.
     */
    public static final String TYPE_ID = "0"; 
    public static final String TYPE_ID_MAC = "7"; 
    public static final String TYPE_CERT_LOGIN = "3"; 
    
    /**
     * Every character of this separator is a regex metacharacter, so String.split needs it quoted,
     * for example with Pattern.quote.
     */
    public static final String _SEP = "^@^";
	
	
}
