/*
 * Provides the SSO crypto operations on top of the DSToolkit library: symmetric encryption,
 * hashing, RSA with the server key pair, CMS enveloped and signed data, random bytes and
 * certificate checks. A static block initialises the toolkit when the class loads. After
 * construction, init(CryptoStore) must run before most other methods, because it reads the cipher
 * settings and loads the server certificate, private key and optional root certificate into
 * fields. Most toolkit exceptions are wrapped through an inner adaptor that pulls a bracketed
 * numeric code out of the exception message.
 */
package com.soltato.sso.crypto.dstk;

import com.soltato.dstoolkit.DSToolkit;
import com.soltato.dstoolkit.cert.CertPathValidator;
import com.soltato.dstoolkit.cert.X509Certificate;
import com.soltato.dstoolkit.cms.EnvelopedData;
import com.soltato.dstoolkit.cms.SignedData;
import com.soltato.dstoolkit.crypto.Cipher;
import com.soltato.dstoolkit.crypto.KeyGenerator;
import com.soltato.dstoolkit.crypto.MessageDigest;
import com.soltato.dstoolkit.crypto.PrivateKey;
import com.soltato.dstoolkit.crypto.Random;
import com.soltato.dstoolkit.crypto.SecretKey;
import com.soltato.dstoolkit.exception.DSToolkitException;
import com.soltato.dstoolkit.ivs.VerifyCert;
import com.soltato.dstoolkit.storage.Disk;
import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.log.Logger;
import com.soltato.sso.log.LoggerFactory;
import com.soltato.sso.service.crypto.CryptoApi;
import com.soltato.sso.service.crypto.CryptoApiException;
import com.soltato.sso.service.crypto.CryptoStore;
import com.soltato.sso.service.crypto.ExceptionAdaptor;
import com.soltato.sso.service.crypto.SSOSecretKey;

import java.util.Map;

public class DstkCryptoApi implements CryptoApi {
	/**
	 * Created in the static initialiser and shared by every instance of the class.
	 */
	static DSToolkit npki;
	
	private static final Logger logger = LoggerFactory.getInstance().getLogger(DstkCryptoApi.class);

	/**
	 * Defaults; init replaces this and cipherAlgorithm from store properties, while hashAlgorithm
	 * keeps its SHA1 value.
	 */
	private String cryptoAlgorithm = "SEED";
	private String cipherAlgorithm = "SEED/CBC/PKCS5";
	private String hashAlgorithm = "SHA1";
	
	/**
	 * Server signing certificate and key, set by init and used as the default signer, the envelope
	 * recipient and this side's identity in certificate validation.
	 */
	private X509Certificate x509Cert;
	private PrivateKey priKey;
	/**
	 * Stays null when no root certificate path is configured, and is still passed to the CRL and
	 * OCSP validators.
	 */
	private X509Certificate x509Root;
	
	/**
	 * Set by init; verifyCert reads it, so verifying before init throws a NullPointerException.
	 */
	private CryptoStore store;
	
	static {
		// Runs once per class load; a failure is logged and printed but not rethrown, so the class
		// still loads.
		try{
			logger.debug("##### DSToolkit init START ##### ");
			npki = new DSToolkit();
			
			String homeDir = SSOConfig.getInstance().getHomeFilePath("license");
			// Without a configured license path, the toolkit is initialised from the current
			// working directory.
			if(homeDir==null) homeDir = ".";
			DSToolkit.init(homeDir);
		}catch(Exception e){
			System.out.println("DSToolkit Init fail : check java.library.path or homeDir");
			logger.error(" #################### DSToolkit INIT FAIL  #################### ");
			logger.error(" CHECK java.library.path(EX : LIBPATH | LD_LIBRARY_PATH | SHLIB_PATH)");
			logger.error(System.getProperty("java.library.path"));
			logger.error(" OR CHECK HOME_DIR : " + SSOConfig.getInstance().getHomeFilePath(""));
			logger.error(" ############################################################## ", e);
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves all key material unset; init must be called before use.
	 */
	public DstkCryptoApi(){
		
	}
	
	/**
	 * Order matters: the root certificate is optional and loaded only when its path resolves,
	 * while the signing certificate and private key are always loaded and a failure to load either
	 * ends init with a CryptoApiException.
	 */
	public void init(CryptoStore store) throws CryptoApiException {
		this.store = store;
		
		cryptoAlgorithm = store.getProperty("network.client.encrypt.algorithm");
		// For example, algorithm "SEED", mode "CBC" and padding "PKCS5" give the transformation
		// "SEED/CBC/PKCS5".
		cipherAlgorithm = cryptoAlgorithm + "/" + store.getProperty("network.client.encrypt.mode") + "/" + store.getProperty("network.client.encrypt.padding");
		
		
		if(store.getHomeDirPath("cerfificates.server.rootcert.path") != null){
			this.x509Root = loadCertificate(store.getHomeDirPath("cerfificates.server.rootcert.path"));
			store.setX509RootCertificate(x509Root);
		}

		this.x509Cert = loadCertificate(store.getHomeDirPath("certificates.server.signcert.path"));
		store.setX509Certificate(x509Cert);
		// The store gets both the certificate object and its encoded bytes.
		store.setCertificateData(x509Cert.getCert());
		
		this.priKey = loadPrivateKey(store.getHomeDirPath("certificates.server.signkey.path"), 
			store.getProperty("certificates.server.password"));
		
		store.setPrivateKey(priKey);
	}
	
	/**
	 * Uses the algorithm passed in, not the configured one, and copies the generated key's
	 * algorithm, key bytes and IV into the returned SSOSecretKey.
	 */
	public SSOSecretKey generateSecretKey(String algorithm)  throws CryptoApiException {
		try{
			SecretKey key = KeyGenerator.getInstance(algorithm).generateKey();
			return new SSOSecretKey(key.getKeyAlg(), key.getKey(), key.getIv());
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
	}
	
	/**
	 * The caller supplies key and IV; a new Cipher is built per call, so calls share no cipher
	 * state.
	 */
	public byte[] encrypt(byte[] key, byte[] iv, byte[] input) throws CryptoApiException {
		SecretKey skey;
		Cipher cipher;
		try{
			skey = new SecretKey(cryptoAlgorithm, key, iv);
			cipher = Cipher.getInstance(cipherAlgorithm);
			// 1 = encrypt mode
			cipher.init(1, skey);
			return cipher.doFinal(input);
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
		
	}

	/**
	 * Must use the same key, IV and configured transformation that encrypt used, or doFinal fails
	 * and the toolkit error is wrapped.
	 */
	public byte[] decrypt(byte[] key, byte[] iv, byte[] input) throws CryptoApiException {
		SecretKey skey;
		Cipher cipher;
		try{
			skey = new SecretKey(cryptoAlgorithm, key, iv);
			cipher = Cipher.getInstance(cipherAlgorithm);
			// 2 = decrypt mode
			cipher.init(2, skey);
			return cipher.doFinal(input);
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
	}
	
	public byte[] digest(byte[] input) throws CryptoApiException  {
		MessageDigest digester;		
		try{
			digester = MessageDigest.getInstance(hashAlgorithm);
			return digester.digest(input);
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
	}
	
	/**
	 * RSA with the server's private key, so the result can be opened with the public key in the
	 * server certificate.
	 */
	public byte[] encryptPrivateKey(byte[] input) throws CryptoApiException {
		Cipher cipher;
		try{
			cipher = Cipher.getInstance("RSA");			
			cipher.init(1, priKey);
			return cipher.doFinal(input);
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
	}
	/**
	 * Opens data that was RSA-encrypted for the server, for example output of encryptPublicKey.
	 */
	public byte[] decryptPrivateKey(byte[] input) throws CryptoApiException {
		Cipher cipher;
		try{
			cipher = Cipher.getInstance("RSA");			
			cipher.init(2, priKey);
			return cipher.doFinal(input);
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
	}
	/**
	 * The public key comes from the server's own certificate loaded in init.
	 */
	public byte[] encryptPublicKey(byte[] input) throws CryptoApiException {
		Cipher cipher;
		try{
			cipher = Cipher.getInstance("RSA");	
			cipher.init(1, x509Cert.getSubjectPublicKeyInfo());
			return cipher.doFinal(input);
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
	}
	
	/**
	 * Opens an envelope addressed to the server, using its certificate and private key; the
	 * configured symmetric algorithm is passed as the content cipher.
	 */
	public byte[] processEnvelopedData(byte[] input) throws CryptoApiException {
		EnvelopedData envelopedData;
		try{
			envelopedData = new EnvelopedData(1, cryptoAlgorithm);
			return envelopedData.process(input, x509Cert, priKey);
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
	}
	
	/**
	 * Parses the recipient certificate from its encoded bytes, so parse errors surface as wrapped
	 * toolkit exceptions.
	 */
	public byte[] generateEnvelopedData(byte[] certBytes, byte[] input) throws CryptoApiException {
		try{
			X509Certificate cert = new X509Certificate(certBytes);
			return generateEnvelopedData(cert, input);
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
	}

	/**
	 * Seals data addressed to the server itself, which processEnvelopedData can later open.
	 */
	public byte[] generateEnvelopedData(byte[] input) throws CryptoApiException {
		return generateEnvelopedData(x509Cert, input);
	}
	
	/**
	 * Builds an envelope with exactly one recipient.
	 */
	private byte[] generateEnvelopedData(X509Certificate cert, byte[] input) throws CryptoApiException {
		EnvelopedData envelopedData;		
		try{
			envelopedData = new EnvelopedData(1, cryptoAlgorithm);
			envelopedData.addRecipient(cert);
			return envelopedData.generate(input);		
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
	}

	public byte[] generateSignedData(byte[] input) throws CryptoApiException {
		return generateSignedData(x509Cert, priKey, input);
	}
	
	/**
	 * Lets callers sign with a certificate and key other than the server's; the overload above
	 * passes the server pair.
	 */
	public byte[] generateSignedData(X509Certificate cert, PrivateKey priKey, byte[] input) throws CryptoApiException {
		SignedData signedData;
		try{
			signedData = new SignedData();
			signedData.setMessage(input);	
			return signedData.generate(cert, priKey);
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
	}
	
	/**
	 * Checks the signature first, then the first signer's certificate through verifyCert, and only
	 * then fills param and returns the signed content.
	 */
	public byte[] processSignedData(byte[] input, Map param) throws CryptoApiException {
		SignedData signedData;
		try{
			signedData = new SignedData();			
			signedData.verify(input);
			
			X509Certificate cert = signedData.getSignerCert(0);
			if(cert == null)
				throw new CryptoApiException("SignedData형식의 데이터에서 인증서를 얻을 수 없습니다.");
			
			verifyCert(cert);
			
			// A null map skips the extra outputs; otherwise the signing time, encoded certificate,
			// content and subject DN are stored under fixed keys.
			if(param != null){
				param.put("timestamp", signedData.getSigningTime(0));
				param.put("certificate", cert.getCert());
				param.put("message", signedData.getMessage());
				param.put("dn", cert.getSubjectDN());
			}

			return signedData.getMessage();
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
	}
	
	public byte[] getRandom(int size) throws CryptoApiException { 
		try{
			return new Random().generateRandom(size);
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
	}
	
	public void verifyCert(byte[] certBytes) throws CryptoApiException {
		try{
			X509Certificate cert = new X509Certificate(certBytes);
			verifyCert(cert);
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
	}
	/**
	 * Checks the certificate's VID against the given identity number and random value; any
	 * mismatch surfaces as a wrapped toolkit exception.
	 */
	public void verifyVid(byte[] certBytes, byte[] random, String ssn) throws CryptoApiException {
		try {
			X509Certificate cert = new X509Certificate(certBytes);
			cert.verifyVID(ssn, random);
		} catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
	}
	/**
	 * Returns at once when the store disables verification; otherwise codes from the store are
	 * tried in order and unknown codes are skipped.
	 */
	public void verifyCert(X509Certificate cert) throws CryptoApiException {
		CryptoApiException ex = null;
		
		if(store.isVerifyCert()){
			int[] checks = store.getVerifyCertMethod();
			
			// tries each configured method in turn; the first one that succeeds ends verification
			for(int i=0; i<checks.length; i++){
				switch(checks[i]){
					case CryptoStore.VERIFY_IVS: 
						try{
							verifyCertIVS(cert);
							return;
						}catch (CryptoApiException e){ 
							// Chains failures: with methods CRL then OCSP both failing, ex ends as
							// the OCSP message whose cause is the CRL exception.
							ex = (ex==null) ? e : new CryptoApiException(e.getMessage(), ex);
						}
						break; 

					case CryptoStore.VERIFY_CRL: 
						try {
							verifyCertCRL(cert); 
							return;
						}catch (CryptoApiException e){ 
							ex = (ex==null) ? e : new CryptoApiException(e.getMessage(), ex);
						}
						break; 
  					
					case CryptoStore.VERIFY_OCSP: 
						try {
							verifyCertOCSP(cert);
							return;							
						}catch (CryptoApiException e){ 
							ex = (ex==null) ? e : new CryptoApiException(e.getMessage(), ex);
						}
						break; 	
						
					default:
						break;
				}
			}
			
			// Reached when no method succeeded, including an empty list or only unrecognised
			// codes, in which case the cause is null.
			throw new CryptoApiException(99, "인증서 검증에 실패하였습니다.", ex);
		}
	}

	/**
	 * Reads its configuration from a file relative to the working directory; the toolkit exception
	 * is wrapped directly, without the code parsing of the adaptor.
	 */
	public void verifyCertIVS(X509Certificate cert) throws CryptoApiException {
		try{
			VerifyCert vc = new VerifyCert("./DSToolkitV30.conf");
			vc.setMyCert(x509Cert);
			vc.verify(cert);
		}catch (DSToolkitException e){
			throw new CryptoApiException(e);
		}
	}
	
	public void verifyCertCRL(X509Certificate cert) throws CryptoApiException {
		try{
			// Differs from the OCSP path only in the two numeric constructor arguments; the server
			// certificate and key are supplied as this side's identity.
			CertPathValidator cpv = new CertPathValidator("./DSToolkitV30.conf", 1, 2, true);
			cpv.addTrustedRootCert(x509Root);		
			cpv.setMyCert(x509Cert, priKey);
			cpv.validate(1, cert); 
		}catch (DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}catch(Exception e){
			e.printStackTrace();
			throw new CryptoApiException(e.toString());
		}
	}
	
	public void verifyCertOCSP(X509Certificate cert) throws CryptoApiException {
		try{
			CertPathValidator cpv = new CertPathValidator("./DSToolkitV30.conf", 4, 4, true);
			cpv.addTrustedRootCert(x509Root);		
			cpv.setMyCert(x509Cert, priKey);
			cpv.validate(1, cert); 
		}catch (DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}catch(Exception e){
			e.printStackTrace();
			throw new CryptoApiException(e.toString());
		}
	}
	

	public X509Certificate loadCertificate(String certPath) throws CryptoApiException {
		try{
			return Disk.readCert(certPath);
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		}
	}

	public PrivateKey loadPrivateKey(String path, String password) throws CryptoApiException {
		try{
			return Disk.readPriKey(path, password);
		}catch(DSToolkitException e){
			throw new CryptoApiException(new DSToolkitExceptionAdaptor(e));
		} 
	}
	
	
	
	
	
	
	/**
	 * Inner class, so it can use the outer logger.
	 */
	private class DSToolkitExceptionAdaptor implements ExceptionAdaptor {
		private static final String ERRCODE		= "ErrCode=";
		private static final String ERRMSG		= "ErrMsg=";
		
		private static final String GUBUN_S 	= "[";
		private static final String GUBUN_E 	= "]";

		private String message 					= null;
		private int code 						= 0;

		private DSToolkitException ex 			= null;
		
		public DSToolkitExceptionAdaptor(DSToolkitException e){
			parse(e);   
		}
		
		// reads the numeric code between the brackets and the message after them
		public void parse(DSToolkitException e){
			this.ex = e;
			String total = e.getMessage();
			
			int startIdx = total.indexOf(GUBUN_S);
			int endIdx = total.indexOf(GUBUN_E);
			
			// With missing or misordered brackets, code stays 0 and message stays null.
			if(startIdx<0 || endIdx<0 || endIdx<startIdx){
				return;
			}

			// For a message "[1234] bad key", code becomes 1234; non-numeric text between the
			// brackets throws NumberFormatException.
			code = Integer.parseInt(total.substring(startIdx+1, endIdx)); 
			// Keeps everything after the first closing bracket, including any leading space.
			message = total.substring(endIdx+1);
			
			logger.debug("code : "+code);
			logger.debug("message : "+message);
		}
			
		public int getErrCode(){
			return this.code;
		}
		
		public String getErrMsg(){
			return this.message;
		}
		
		/**
		 * Returns the original toolkit exception given to the constructor.
		 */
		public Exception getCause(){
			return this.ex;
		}
	}
}
