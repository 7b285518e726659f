/*
 * Static helpers that read an X.509 certificate or a PKCS#8 private key from a file path through
 * the JCAOS library; JCAOSCryptoApi uses them to load its server credentials. println and print
 * write to standard output only while printLog is true. The main method is a standalone check that
 * installs the provider and reads one key file.
 */
package com.soltato.sso.crypto.jcaos;

import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

public class JCaosReady {

	static boolean printLog = true;

	public static String TAB1 = "  ";
	public static String TAB2 = "    ";
	public static String TAB3 = "      ";
	public static String OK   = " ... ok";
	public static String FAIL = " ... fail";

	public static byte[] data = null;
	public static byte[] derData = null;

	public static X509Certificate rsaSignCert = null;
	public static PKCS8PrivateKeyInfo      rsaSignPriKey = null;
	public static X509Certificate rsa2048SignCert = null;
	public static PKCS8PrivateKeyInfo      rsa2048SignPriKey = null;
	public static X509Certificate kcdsaSignCert = null;
	public static PKCS8PrivateKeyInfo      kcdsaSignPriKey = null;
	public static X509Certificate npkiKmCert = null;
	public static PKCS8PrivateKeyInfo      npkiKmPriKey = null;
	public static X509Certificate npki2048KmCert = null;
	public static PKCS8PrivateKeyInfo      npki2048KmPriKey = null;
	public static X509Certificate gpkiKmCert = null;
	public static PKCS8PrivateKeyInfo      gpkiKmPriKey = null;

	
	static void println(String msg) {
		if( printLog) System.out.println(msg);
	}

	static void print(String msg) {
		if( printLog) System.out.print(msg);
	}

	/**
	 * Prints the FAIL marker whatever printLog says, then the stack trace.
	 */
	public static void printStackTrace(Exception e) {
    	System.out.println(FAIL);
    	e.printStackTrace();
	}

	public static X509Certificate readCert(String path) throws Exception {

		return X509Certificate.getInstance(com.soltato.jcaos.util.FileUtil.read(path));
	}

	/**
	 * Decrypts a password-protected PKCS#8 file. A wrong password or an unreadable file surfaces
	 * as the thrown exception.
	 */
	public static PKCS8PrivateKeyInfo readPriKey(String path, String password) throws Exception {

    	PKCS8 pkcs8 = new PKCS8( password );
		return pkcs8.decrypt(com.soltato.jcaos.util.FileUtil.read(path));
	}

	/**
	 * Parses an unencrypted PKCS#8 file; no password is involved.
	 */
	public static PKCS8PrivateKeyInfo readPriKey(String path) throws Exception {

		return PKCS8PrivateKeyInfo.getInstance(com.soltato.jcaos.util.FileUtil.read( path ));

	}

	/**
	 * The provider is installed before the key is read. The result is discarded, and any failure
	 * is only printed.
	 */
	public static void main(String[] args) {
		System.out.println(" ############################## ");
		System.out.println(" readPriKey START ~~~~~ ");

		try{
			JCAOSProvider.installProvider(false);

	    	readPriKey("C:/2_WORK/DEPLOY18/0_Agent_JCAOS/WEB-INF/soltato/agent/cert/kmPri.key", "<key-password>");

		}catch (Exception e){
			e.printStackTrace();

		}

	}


}
