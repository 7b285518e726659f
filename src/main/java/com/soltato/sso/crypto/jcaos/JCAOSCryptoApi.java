/*
 * Implements the SSO crypto operations on top of the JCAOS provider: symmetric session keys and
 * CBC encryption, RSA with the server's own key pair, CMS enveloped and signed data, and
 * certificate checks against a configured root. The static block installs the provider once, when
 * the class loads. init must run before any other instance method, because it fills in the store,
 * server certificate, private key and optional root certificate that the other methods read. For
 * incoming signed data, the signature is verified, the signer certificate goes through verifyCert,
 * and the content and signer details are returned through the caller's map.
 */
package com.soltato.sso.crypto.jcaos;

import com.soltato.jcaos.cms.SignerInfo;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.crypto.jcaos.exception.JCAOSException;
import com.soltato.sso.log.Logger;
import com.soltato.sso.log.LoggerFactory;
import com.soltato.sso.service.crypto.CryptoApi;
import com.soltato.sso.service.crypto.CryptoApiException;
import com.soltato.sso.service.crypto.CryptoStore;
import com.soltato.sso.service.crypto.ExceptionAdaptor;
import com.soltato.sso.service.crypto.SSOSecretKey;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Map;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JCAOSCryptoApi implements CryptoApi {

	private static final Logger logger = LoggerFactory.getInstance().getLogger(JCAOSCryptoApi.class);

	static {

		// Runs once at class load. A failure is only logged, so the class still loads and later
		// calls that name the "JCAOS" provider throw, which those methods wrap as
		// CryptoApiException.
		try {
			logger.debug("##### JCAOS init START ##### ");

			//Provider 관리자를 인스턴스화 한다.
			System.out.println("------------ JCAOS Initialize... ----------------");
			
			String homeDir = SSOConfig.getInstance().getHomeFilePath("license");
			// If no license directory is configured, the current working directory "." is used.
			if (homeDir == null){
				System.out.println("homeDir is null");
				homeDir = ".";
			}
			System.out.println("homeDir : "+ homeDir);
			com.soltato.jcaos.Environment.setLicensePath(homeDir);
			com.soltato.jcaos.jce.provider.JCAOSProvider.installProvider(true);
		} catch (Exception e) {
			System.out.println("JCAOS Init fail : check java.library.path or homeDir");
			logger.error(" #################### JCAOS INIT FAIL  #################### ");
			logger.error(" CHECK java.library.path(EX : LIBPATH | LD_LIBRARY_PATH | SHLIB_PATH)");
			logger.error(System.getProperty("java.library.path"));
			logger.error(" OR CHECK HOME_DIR : "+ SSOConfig.getInstance().getHomeFilePath(""));
			logger.error(" ############################################################## ",e);
			e.printStackTrace();
		}
	}

	/**
	 * These defaults stay in place until init replaces the first two from the store. hashAlgorithm
	 * is never reassigned in this class.
	 */
	private String cryptoAlgorithm	= "SEED";
	private String cipherAlgorithm	= "SEED/CBC/PKCS5";
	private String hashAlgorithm	= "SHA1";

	private X509Certificate	x509Cert;
	private PrivateKey 		priKey_old;
	private PKCS8PrivateKeyInfo 	priKey;
	private X509Certificate	x509Root;

	private CryptoStore	store;

	public JCAOSCryptoApi() {
	}

	/**
	 * Must be called before any other instance method, since it records the store and loads
	 * everything the others read. The root certificate is optional and is loaded only when its
	 * path resolves. The signing certificate and the password-protected private key are required,
	 * and a failure loading either surfaces as CryptoApiException. Each loaded object is also
	 * pushed into the store.
	 */
	public void init(CryptoStore store) throws CryptoApiException {

		this.store = store;

		cryptoAlgorithm = store.getProperty("network.client.encrypt.algorithm");
		// Builds a name such as "SEED/CBC/PKCS5" from the algorithm, mode and padding properties.
		// encrypt and decrypt build their own transformation from cryptoAlgorithm alone.
		cipherAlgorithm = cryptoAlgorithm + "/" + store.getProperty("network.client.encrypt.mode") + "/" + store.getProperty("network.client.encrypt.padding");

		if(store.getHomeDirPath("cerfificates.server.rootcert.path") != null) {
			this.x509Root = loadCertificate( store.getHomeDirPath("cerfificates.server.rootcert.path"));
			store.setX509RootCertificate(this.x509Root);
		}

		this.x509Cert = loadCertificate(
					 store.getHomeDirPath("certificates.server.signcert.path"));
		store.setX509Certificate(this.x509Cert);
		store.setCertificateData(this.x509Cert.getEncoded());
		try {
			this.priKey = JCaosReady.readPriKey(
					 store.getHomeDirPath("certificates.server.signkey.path")
					,store.getProperty("certificates.server.password"));

		} catch (Exception e) {
			e.printStackTrace();
			throw new CryptoApiException(e);
		}
		store.setPrivateKey(priKey);
	}

	/**
	 * Generates a fresh session key and a random IV from the JCAOS provider, both for the given
	 * algorithm name. It returns the algorithm, the raw key bytes and the IV bytes together. Only
	 * the IV is logged; the key is logged by algorithm name only.
	 */
	public SSOSecretKey generateSecretKey(String algorithm) throws CryptoApiException {

		try {
			javax.crypto.KeyGenerator kg      = javax.crypto.KeyGenerator.getInstance(algorithm, "JCAOS");
			java.security.Key key = kg.generateKey();

			// IV
			java.security.AlgorithmParameterGenerator ivgen	      = java.security.AlgorithmParameterGenerator.getInstance(algorithm, "JCAOS");
			java.security.AlgorithmParameters algoparam	      = ivgen.generateParameters();
			javax.crypto.spec.IvParameterSpec iv = algoparam.getParameterSpec(IvParameterSpec.class);

			logger.debug(" ## SERVER SESSION KEY : generated (" + key.getAlgorithm() + ")");
			logger.debug(" ## SERVER SESSION IV     : " + new String(com.soltato.sso.crypto.util.Base64.encode(iv.getIV())));

			return new SSOSecretKey(
						key.getAlgorithm(),
						key.getEncoded(),
						iv.getIV()
					);

		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}

	/**
	 * CBC encryption with PKCS5 padding under the configured algorithm, using the caller's raw key
	 * and IV. decrypt needs the same pair to reverse it. An IV whose length does not fit the
	 * cipher's block makes init fail, and that failure is wrapped like every error here.
	 */
	public byte[] encrypt(byte[] key, byte[] iv, byte[] input) throws CryptoApiException {

		try {
			javax.crypto.SecretKey  skey = new SecretKeySpec(key, cryptoAlgorithm);
			javax.crypto.spec.IvParameterSpec  siv = new IvParameterSpec(iv);
			javax.crypto.Cipher  cipher = javax.crypto.Cipher.getInstance(cryptoAlgorithm + "/CBC/PKCS5Padding", "JCAOS");

			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, skey, siv);
			return cipher.doFinal(input);

		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}

	/**
	 * Mirror of encrypt. A wrong key, a wrong IV or bad padding raises an exception that is
	 * wrapped as CryptoApiException.
	 */
	public byte[] decrypt(byte[] key, byte[] iv, byte[] input) throws CryptoApiException {

		try {
			javax.crypto.SecretKey  skey = new SecretKeySpec(key, cryptoAlgorithm);
			javax.crypto.spec.IvParameterSpec  siv = new IvParameterSpec(iv);
			javax.crypto.Cipher  cipher = javax.crypto.Cipher.getInstance(cryptoAlgorithm + "/CBC/PKCS5Padding", "JCAOS");

			//복호화 알고리즘을 초기화 시킨다.
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, skey, siv);

			//복호화 진행
			return cipher.doFinal(input);

		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}

	/**
	 * No provider name is given, so the algorithm is looked up across all installed providers.
	 */
	public byte[] digest(byte[] input) throws CryptoApiException {

		try {
			java.security.MessageDigest  digester	= java.security.MessageDigest.getInstance(hashAlgorithm);

			return digester.digest(input);

		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}

	/**
	 * RSA with PKCS#1 v1.5 padding under the server private key loaded by init.
	 */
	public byte[] encryptPrivateKey(byte[] input) throws CryptoApiException {

		try {
			javax.crypto.Cipher  cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCSV1_5Padding", "JCAOS");

			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, priKey.getPrivateKey());
			return cipher.doFinal(input);

		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}

	public byte[] decryptPrivateKey(byte[] input) throws CryptoApiException {

		try {
			javax.crypto.Cipher  cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCSV1_5Padding", "JCAOS");

			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, priKey.getPrivateKey());
			return cipher.doFinal(input);

		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}

	/**
	 * Uses the public key of the server's own signing certificate, so decryptPrivateKey reverses
	 * this.
	 */
	public byte[] encryptPublicKey(byte[] input) throws CryptoApiException {

		try {
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCSV1_5Padding", "JCAOS");

			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, x509Cert.getPublicKey());
			return cipher.doFinal(input);

		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}

	/**
	 * Opens a CMS enveloped message addressed to the server certificate and returns the plaintext.
	 * The private key is re-parsed from its encoding before use.
	 */
	public byte[] processEnvelopedData(byte[] input) throws CryptoApiException {

		try {
			com.soltato.jcaos.cms.EnvelopedData p7 = com.soltato.jcaos.cms.EnvelopedData.getInstance(input);
			return p7.decrypt(x509Cert, PKCS8PrivateKeyInfo.getInstance(priKey.getEncoded()));

		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}


	/**
	 * Parses the recipient certificate from DER bytes, then envelopes the input for it.
	 */
	public byte[] generateEnvelopedData(byte[] certBytes,byte[] input) throws CryptoApiException
	{
		try {
			X509Certificate cert = X509Certificate.getInstance(certBytes);
			return generateEnvelopedData(cert, input);
		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}

	public byte[] generateEnvelopedData(byte[] input) throws CryptoApiException
	{
		return generateEnvelopedData(x509Cert, input);
	}
	/**
	 * 서비스 코드로 con server의 인증서 선택
	 */
	public byte[] generateEnvelopedData(String serviceCode,byte[] input) throws CryptoApiException {

		// The service code is lowercased into the property key, so "ABC" reads
		// "certificate.conserver.cert.path.abc". That certificate is loaded again from disk on
		// every call.
		String path = store.getHomeDirPath("certificate.conserver.cert.path."+serviceCode.toLowerCase());
		System.out.println(" #### concert path : "+path);
		X509Certificate x509cert = loadCertificate(path);

		return generateEnvelopedData(x509cert, input);
	}


	/**
	 * Every enveloping path ends here. The content is encrypted under cryptoAlgorithm for the
	 * single recipient cert, and the DER encoding is returned.
	 */
	private byte[] generateEnvelopedData(X509Certificate cert, byte[] input) throws CryptoApiException
	{
		try {
			com.soltato.jcaos.cms.EnvelopedDataGenerator genEnvelopedData = new com.soltato.jcaos.cms.EnvelopedDataGenerator(cryptoAlgorithm);

			genEnvelopedData.setContent(input);
			genEnvelopedData.addRecipient(cert);

			return genEnvelopedData.generate().getEncoded();

		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}

	public byte[] generateSignedData(byte[] input) throws CryptoApiException {
		return generateSignedData(this.x509Cert, priKey.getPrivateKey(),input);
	}

	/**
	 * Embeds the content in PKCS#7 signed data hashed with hashAlgorithm, so processSignedData can
	 * return it through getContent.
	 */
	public byte[] generateSignedData(X509Certificate cert, PrivateKey priKey, byte[] input) throws CryptoApiException {

		try {
			com.soltato.jcaos.cms.SignedDataGenerator genSignedData = new com.soltato.jcaos.cms.SignedDataGenerator("PKCS7");
			genSignedData.setSignedAttribute(0);
			genSignedData.setContent(input);

			com.soltato.jcaos.cms.SignedData signedData = genSignedData.generate(cert,priKey,hashAlgorithm);

			return signedData.getEncoded();

		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}

	/**
	 * Verifies the signature, then takes the first signer only, whose certificate must be carried
	 * inside the message. That certificate then goes through verifyCert, so a message with a valid
	 * signature can still be rejected. With no signer at all, the list access fails and the error
	 * is wrapped.
	 */
	public byte[] processSignedData(byte[] input, Map param) throws CryptoApiException {

		try {
			com.soltato.jcaos.cms.SignedData signedData = com.soltato.jcaos.cms.SignedData.getInstance(input);
			signedData.verify();
			ArrayList signerInfos = signedData.getSignerInfos();

			SignerInfo signerInfo = (SignerInfo)signerInfos.get(0);

			X509Certificate cert = signedData.getSignerCert(signerInfo.getSid());

			if (cert == null) {
				throw new CryptoApiException("SignedData형식의 데이터에서 인증서를 얻을 수 없습니다.");
			}

			// 인증서 검증
			verifyCert(cert);

			// When a map is given, it receives the keys timestamp, certificate, message and dn. A
			// null map skips this step.
			if (param != null) {
				param.put("timestamp",	signerInfo.getSigningTime());
				param.put("certificate",cert.getEncoded());
				param.put("message",	signedData.getContent());
				param.put("dn",			cert.getSubjectDN());
			}

			System.out.println("signedData LEN  : " + signedData.getContent().length);

			return signedData.getContent();
		} catch (CryptoApiException e) {
			throw e;
		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}

	/**
	 * A size of 0 gives an empty array. A negative size fails and is wrapped.
	 */
	public byte[] getRandom(int size) throws CryptoApiException {

		try {
			byte[] randomBytes = new byte[size];

			new java.security.SecureRandom().nextBytes(randomBytes);
			return randomBytes;

		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}

	public void verifyCert(byte[] certBytes) throws CryptoApiException {

		try {
			X509Certificate x509cert = X509Certificate.getInstance(certBytes);
			verifyCert(x509cert);
		}
		catch(CryptoApiException e) {
			throw e;
		}
		catch(Exception e) {
			throw new CryptoApiException(e);
		}
	}

	/**
	 * Checks the certificate's identity value against ssn and random through the library's
	 * verifyVID. Any failure is wrapped.
	 */
	public void verifyVid(byte[] certBytes, byte[] random,String ssn) throws CryptoApiException {
		
		try {
			X509Certificate x509cert = X509Certificate.getInstance(certBytes);
			x509cert.verifyVID(ssn, random);
		}
		catch(Exception e) {
			throw new CryptoApiException(e);
		}
	}	
	/**
	 * Does nothing when verification is switched off in the store. Otherwise it tries each
	 * configured method in order, skipping unknown codes, and returns on the first one that
	 * succeeds. Failures are chained, with the latest outermost. If every method fails, or the
	 * list is empty, it throws code 99 with the chain as its cause. For example, with checks {CRL,
	 * OCSP}, a CRL failure followed by an OCSP success returns normally.
	 */
	public void verifyCert(X509Certificate cert) throws CryptoApiException
	{
		CryptoApiException ex = null;
		if(store.isVerifyCert())
		{
			// Certificate Verify처리
			int[] checks = this.store.getVerifyCertMethod();

			for(int i = 0; i < checks.length; i++) {
				switch(checks[i]) {
					case CryptoStore.VERIFY_IVS:
						try {
							verifyCertIVS(cert);
							return;
						} catch(CryptoApiException e) {
							// Exception처리
							ex = (ex == null ? e : new CryptoApiException(e.getMessage(),ex));
						}
						break;
					case CryptoStore.VERIFY_CRL:
						try {
							verifyCertCRL(cert);
							return;
						} catch(CryptoApiException e) {
							ex = (ex == null ? e : new CryptoApiException(e.getMessage(),ex));
						}
						break;
					case CryptoStore.VERIFY_OCSP:
						try {
							verifyCertOCSP(cert);
							return;
						} catch(CryptoApiException e) {
							ex = (ex == null ? e : new CryptoApiException(e.getMessage(),ex));
						}
						break;
				}
			}

			throw new CryptoApiException(
					99,
					"인증서 검증에 실패하였습니다.",ex);
		}
	}

	/**
	 * The IVS, CRL and OCSP methods all run the same root check.
	 */
	public void verifyCertIVS(X509Certificate cert) throws CryptoApiException {
		verifyCertByRoot(cert);
	}

	public void verifyCertCRL(X509Certificate cert) throws CryptoApiException {
		verifyCertByRoot(cert);
	}

	public void verifyCertOCSP(X509Certificate cert) throws CryptoApiException {
		verifyCertByRoot(cert);
	}

	/**
	 * 인증서 유효기간과 신뢰 루트(x509Root)의 서명을 검증한다.
	 */
	private void verifyCertByRoot(X509Certificate cert) throws CryptoApiException {
		try {
			// Re-encodes the certificate into the JDK type, then checks its validity period
			// against the current time and its signature against the root key. Only certificates
			// signed directly by the root pass. This needs x509Root, which init sets only when the
			// root path is configured; without it the call fails and the error is wrapped.
			java.security.cert.X509Certificate x509 = (java.security.cert.X509Certificate) java.security.cert.CertificateFactory
					.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(cert.getEncoded()));
			x509.checkValidity();
			x509.verify(x509Root.getPublicKey());
		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}

	public X509Certificate loadCertificate(String certPath) throws CryptoApiException {
		try {
			return JCaosReady.readCert( certPath );
		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}

	/**
	 * Unlike init, this returns the JCA key and keeps nothing.
	 */
	public PrivateKey loadPrivateKey(String path,String password) throws CryptoApiException {
		try {
			return JCaosReady.readPriKey(path, password).getPrivateKey();
		} catch (Exception e) {
			throw new CryptoApiException(e);
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Inner Class
	private class JCAOSExceptionAdaptor implements ExceptionAdaptor {

		private static final String ERRCODE = "ErrCode=";
		private static final String ERRMSG  = "ErrMsg=";
		/**
		 * Brackets that enclose the numeric code in a library error message.
		 */
		private static final String GUBUN_S = "[";
		private static final String GUBUN_E = "]";

		private String message = null;
		private int code = 0;
		private JCAOSException ex = null;

		public JCAOSExceptionAdaptor(JCAOSException e) {
			parse(e);
		}

		/**
		 * Takes the number between the first "[" and the first "]" as the code, and everything
		 * after "]" as the message. For example, "[12]bad key" gives 12 and "bad key". If a
		 * bracket is missing or they are out of order, the code stays 0 and the message stays
		 * null. Non-numeric text between the brackets throws NumberFormatException.
		 */
		public void parse(JCAOSException e) {
			ex = e;

			String total = e.getMessage();

			int startIdx = total.indexOf(GUBUN_S);
			int endIdx   = total.indexOf(GUBUN_E);

			if(startIdx < 0 || endIdx < 0 || (endIdx < startIdx)) {
				return;
			}

			code = Integer.parseInt(total.substring(startIdx+1,endIdx));
			message = total.substring(endIdx+1);

			System.out.println("code : "+ code);
			System.out.println("message : "+ message);


		}

		public int getErrCode() {
			return code;
		}

		public String getErrMsg() {
			return message;
		}
		public Exception getCause() {
			return ex;
		}
	}
}
