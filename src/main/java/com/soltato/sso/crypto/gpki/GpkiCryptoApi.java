/*
 * Wraps the GPKI library behind the CryptoApi interface: symmetric encryption, hashing, RSA with
 * the server key pair, CMS enveloped and signed data, random bytes and certificate checks. init
 * must run first. It reads the algorithm settings from the CryptoStore, loads the server signing
 * certificate, private key and optional root certificate, and hands them back to the store. Most
 * later calls depend on those fields. GPKI failures are caught and rethrown as CryptoApiException,
 * mostly through GpkiExceptionAdaptor, which splits the library message into a code and a text.
 */
package com.soltato.sso.crypto.gpki;

import com.soltato.sso.service.crypto.CryptoApi;
import com.soltato.sso.service.crypto.CryptoApiException;
import com.soltato.sso.service.crypto.CryptoStore;
import com.soltato.sso.service.crypto.ExceptionAdaptor;
import com.soltato.sso.service.crypto.SSOSecretKey;
import com.gpki.gpkiapi.GpkiApi;
import com.gpki.gpkiapi.cert.CertPathValidator;
import com.gpki.gpkiapi.cert.X509Certificate;
import com.gpki.gpkiapi.cms.EnvelopedData;
import com.gpki.gpkiapi.cms.SignedData;
import com.gpki.gpkiapi.crypto.Cipher;
import com.gpki.gpkiapi.crypto.KeyGenerator;
import com.gpki.gpkiapi.crypto.MessageDigest;
import com.gpki.gpkiapi.crypto.PrivateKey;
import com.gpki.gpkiapi.crypto.Random;
import com.gpki.gpkiapi.crypto.SecretKey;
import com.gpki.gpkiapi.exception.GpkiApiException;
import com.gpki.gpkiapi.ivs.VerifyCert;
import com.gpki.gpkiapi.storage.Disk;

import java.util.Map;

public class GpkiCryptoApi implements CryptoApi {
	static GpkiApi gpki = new GpkiApi();

	private CryptoStore store;

	/**
	 * Defaults for the symmetric algorithm and cipher spec; init overwrites both from the store,
	 * while hashAlgorithm keeps SHA1 since nothing here changes it.
	 */
	private String 			cryptoAlgorithm 	= "SEED";
	private String 			cipherAlgorithm 	= "SEED/CBC/PKCS5";
	private String 			hashAlgorithm 		= "SHA1";

	/**
	 * Server signing certificate, its private key and the optional trusted root, all set by init;
	 * x509Root stays null when no root path is configured.
	 */
	private X509Certificate x509Cert;
	private PrivateKey 		priKey;
	private X509Certificate x509Root;

	/**
	 * Turns a GpkiApiException into the code and message form that CryptoApiException takes,
	 * keeping the original exception as the cause.
	 */
	private class GpkiExceptionAdaptor implements ExceptionAdaptor {
		private final static String ERRCODE = "ErrCode=";
		private final static String ERRMSG = "ErrMsg=";

		private String message = null;
		private int code = 0;
		private GpkiApiException ex = null;

		public GpkiExceptionAdaptor(GpkiApiException e) {
			parse(e);
		}

		public void parse(GpkiApiException e) {
			e.printStackTrace();

			this.ex = e;

			String total = e.getMessage();

			int codeIdx = total.indexOf(ERRCODE);

			// Searching from codeIdx keeps an ErrMsg= that appears before the code from matching;
			// indexOf treats a negative codeIdx as 0, and the check below rejects that case
			// anyway.
			int msgIdx = total.indexOf(ERRMSG, codeIdx);

			// Without both markers the adaptor keeps code 0 and a null message but still holds the
			// exception as its cause.
			if (codeIdx < 0 || msgIdx < 0) {
				return;
			}

			// The code is the text between ErrCode= and the character just before ErrMsg=, so
			// "ErrCode=1234 ErrMsg=bad key" gives code 1234 and message "bad key", the -1 dropping
			// the separating space.
			this.code = Integer.parseInt(total.substring(codeIdx +ERRCODE.length(), msgIdx -1));
			this.message = total.substring(msgIdx +ERRMSG.length());
		}

		public int getErrCode() {
			return code;
		}

		public String getErrMsg() {
			return message;
		}

		@Override
		public Exception getCause() {
			return ex;
		}
	}

	@Override
	public void init(CryptoStore store) throws CryptoApiException {
		// The store is kept because verifyCert reads its verification settings on every call.
		this.store = store;

		cryptoAlgorithm = store.getProperty("network.client.encrypt.algorithm");

		// Builds algorithm/mode/padding, so SEED, CBC and PKCS5 give "SEED/CBC/PKCS5";
		// String.valueOf turns a missing algorithm into the text "null".
		cipherAlgorithm = new StringBuilder(String.valueOf(cryptoAlgorithm))
				.append("/").append(store.getProperty("network.client.encrypt.mode"))
				.append("/").append(store.getProperty("network.client.encrypt.padding"))
				.toString();

		// The root certificate is loaded only when its path property resolves; the CRL and OCSP
		// checks pass x509Root to the validator either way.
		if(store.getHomeDirPath("cerfificates.server.rootcert.path")!=null) {
			x509Root = loadCertificate(store.getHomeDirPath("cerfificates.server.rootcert.path"));
			store.setX509RootCertificate(x509Root);
		}

		// The signing certificate and key are required: a failed load throws out of init, and the
		// certificate is published to the store both as an object and as its encoded bytes.
		x509Cert = loadCertificate(store.getHomeDirPath("certificates.server.signcert.path"));
		store.setX509Certificate(x509Cert);
		store.setCertificateData(x509Cert.getCert());

		priKey = loadPrivateKey(store.getHomeDirPath("certificates.server.signkey.path"), store.getProperty("certificates.server.password"));
		store.setPrivateKey(priKey);
	}

	@Override
	public SSOSecretKey generateSecretKey(String algorithm)
			throws CryptoApiException {
		try {
			// Uses the caller's algorithm, not cryptoAlgorithm, and copies the generated key's
			// algorithm, key bytes and IV into SSOSecretKey.
			SecretKey key = KeyGenerator.getInstance(algorithm).generateKey();
			return new SSOSecretKey(key.getKeyAlg(),key.getKey(), key.getIv());
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	@Override
	public byte[] encrypt(byte[] key, byte[] iv, byte[] input) throws CryptoApiException {
		try {
			// Mode value 1 is what every encrypting method here passes to Cipher.init, and 2 what
			// every decrypting one passes.
			SecretKey skey = new SecretKey(cryptoAlgorithm, key, iv);
			Cipher cipher = Cipher.getInstance(cipherAlgorithm);
			cipher.init(1, skey);
			return cipher.doFinal(input);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	@Override
	public byte[] decrypt(byte[] key, byte[] iv, byte[] input) throws CryptoApiException {
		try {
			// Needs the same key, IV and cipher spec as encrypt for the plaintext to come back.
			SecretKey skey = new SecretKey(cryptoAlgorithm,key, iv);
			Cipher cipher = Cipher.getInstance(cipherAlgorithm);
			cipher.init(2, skey);
			return cipher.doFinal(input);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	@Override
	public byte[] digest(byte[] input) throws CryptoApiException {
		try {
			// A new digester per call, so no digest state is shared between calls.
			MessageDigest digester = MessageDigest.getInstance(hashAlgorithm);
			return digester.digest(input);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	@Override
	public byte[] encryptPrivateKey(byte[] input) throws CryptoApiException {
		try {
			// RSA with the private key that init loaded, so this relies on init having run.
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(1, priKey);
			return cipher.doFinal(input);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	@Override
	public byte[] decryptPrivateKey(byte[] input) throws CryptoApiException {
		try {
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(2, priKey);
			return cipher.doFinal(input);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	@Override
	public byte[] encryptPublicKey(byte[] input) throws CryptoApiException {
		try {
			Cipher cipher = Cipher.getInstance("RSA");
			// Uses the public key from the server's own certificate, so decryptPrivateKey is the
			// matching side.
			cipher.init(1, x509Cert.getSubjectPublicKeyInfo());
			return cipher.doFinal(input);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	@Override
	public byte[] processEnvelopedData(byte[] input) throws CryptoApiException {
		try {
			// Opens enveloped data addressed to this server, using its own certificate and private
			// key.
			EnvelopedData envelopedData = new EnvelopedData(cryptoAlgorithm);
			return envelopedData.process(input, x509Cert, priKey);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	@Override
	public byte[] generateEnvelopedData(byte[] certBytes, byte[] input) throws CryptoApiException {
		try {
			return generateEnvelopedData(new X509Certificate(certBytes), input);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	/**
	 * Envelopes the input for this server itself; the byte overload above parses the recipient
	 * certificate first, and both end in the private method below.
	 */
	public byte[] generateEnvelopedData(byte[] input) throws CryptoApiException {
		return generateEnvelopedData(this.x509Cert, input);
	}

	private byte[] generateEnvelopedData(X509Certificate cert, byte[] input) throws CryptoApiException {
		try {
			EnvelopedData envelopedData = new EnvelopedData(cryptoAlgorithm);
			envelopedData.addRecipient(cert);

			return envelopedData.generate(input);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	public byte[] generateSignedData(byte[] input) throws CryptoApiException {
		return generateSignedData(this.x509Cert, this.priKey, input);
	}

	public byte[] generateSignedData(X509Certificate cert, PrivateKey priKey, byte[] input) throws CryptoApiException {
		try {
			// Signs with the given certificate and key; the one-argument overload passes the
			// server's own pair.
			SignedData signedData = new SignedData();
			signedData.setMessage(input);

			return signedData.generate(cert, priKey);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	public byte[] processSignedData(byte[] input, Map param) throws CryptoApiException {
		try {
			SignedData signedData = new SignedData();
			// Verification comes first, and only the first signer's certificate and signing time
			// are read.
			signedData.verify(input);

			X509Certificate cert = signedData.getSignerCert(0);

			if(cert == null) {
				throw new CryptoApiException("SignedData형식의 데이터에서 인증서를 얻을 수 없습니다.");
			}

			// When param is given it receives the signing time, the signer certificate bytes and
			// the message under the keys timestamp, certificate and message.
			if(param!=null) {
				param.put("timestamp", signedData.getSigningTime(0));
				param.put("certificate", cert.getCert());
				param.put("message",signedData.getMessage());
			}

			return signedData.getMessage();
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	public byte[] getRandom(int size) throws CryptoApiException {
		try {
			return new Random().generateRandom(size);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	@Override
	public void verifyCert(byte[] certBytes) throws CryptoApiException {
		try {
			verifyCert(new X509Certificate(certBytes));
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	@Override
	public void verifyVid(byte[] certBytes, byte[] random, String ssn) throws CryptoApiException {
		try {
			// Checks the certificate's VID against the given ssn and random value; success is the
			// absence of an exception.
			new X509Certificate(certBytes).verifyVID(ssn, random);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	// The certificate is accepted as soon as one of the configured methods succeeds.
	private void verifyCert(X509Certificate cert) throws CryptoApiException {
		// Holds the failures so far: each new failure wraps the previous one as its cause, so the
		// latest is outermost.
		CryptoApiException ex = null;
		// When verification is turned off in the store the certificate passes without any check.
		if(store.isVerifyCert()) {
			int[] checks = store.getVerifyCertMethod();

			for(int i=0; i<checks.length; i++) {
				// Method codes other than IVS, CRL and OCSP are skipped without recording a
				// failure.
				switch(checks[i]) {
				case CryptoStore.VERIFY_IVS:
					try {
						verifyCertIVS(cert);
						return;
					} catch(CryptoApiException e) {
						ex = ex==null?e:new CryptoApiException(e.getMessage(),ex);
					}
					break;
				case CryptoStore.VERIFY_CRL:
					try {
						verifyCertCRL(cert);
						return;
					} catch(CryptoApiException e) {
						ex = ex==null?e:new CryptoApiException(e.getMessage(),ex);
					}
					break;
				case CryptoStore.VERIFY_OCSP:
					try {
						verifyCertOCSP(cert);
						return;
					} catch(CryptoApiException e) {
						ex = ex==null?e:new CryptoApiException(e.getMessage(),ex);
					}
					break;
				}
			}
			// Reached when every listed method failed or none was listed; an empty list throws
			// with a null cause.
			throw new CryptoApiException(99, "인증서 검증에 실패하였습니다.",ex);
		}
	}

	public void verifyCertIVS(X509Certificate cert) throws CryptoApiException {
		try {
			// Reads its settings from gpkiapi.conf relative to the working directory, and wraps
			// the library exception directly rather than through the adaptor.
			VerifyCert ivs = new VerifyCert("./gpkiapi.conf");
			ivs.setMyCert(this.x509Cert);
			ivs.verify(cert);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(e);
		}
	}

	public void verifyCertCRL(X509Certificate cert) throws CryptoApiException {
		try {
			// Trusts the configured root and identifies itself with the server certificate and
			// key; only the constructor's numeric options differ from the OCSP check below.
			CertPathValidator cpval = new CertPathValidator("./gpkiapi.conf", 1, 2, true);
			cpval.addTrustedRootCert(this.x509Root);
			cpval.setMyCert(this.x509Cert, this.priKey);

			cpval.validate(1, cert);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	public void verifyCertOCSP(X509Certificate cert) throws CryptoApiException {
		try {
			CertPathValidator cpval = new CertPathValidator("./gpkiapi.conf", 4, 4, true);
			cpval.addTrustedRootCert(this.x509Root);
			cpval.setMyCert(this.x509Cert, this.priKey);

			cpval.validate(1, cert);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	public X509Certificate loadCertificate(String certPath) throws CryptoApiException {
		try {
			// init loads both the root and the signing certificate through this method.
			return Disk.readCert(certPath);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}

	public PrivateKey loadPrivateKey(String path, String password) throws CryptoApiException {
		try {
			// From init, the key file is opened with the certificates.server.password property.
			return Disk.readPriKey(path, password);
		} catch (GpkiApiException e) {
			throw new CryptoApiException(new GpkiExceptionAdaptor(e));
		}
	}
}
