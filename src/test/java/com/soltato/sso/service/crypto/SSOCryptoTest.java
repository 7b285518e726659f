/*
 * Checks SSOCrypto on each of the three certificate backends named by certificates.type:
 * session-key encryption bound to a time stamp, envelopes, symmetric data, signed data, VID
 * checks, certificate chain checks, and the inner and symmetrical keys taken from settings.
 * crypto(type) sets the type only while an instance is built, then restores the shared setting.
 * Data passes as Base64 strings through b64 and file.
 */
package com.soltato.sso.service.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltato.sso.AgentFixture;
import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.crypto.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import stubs.crypto.Pki;

/** SSOCrypto on each backend, each on a fresh instance so the shared singleton stays as configured. */
class SSOCryptoTest {
	static final String CERTS = "src/test/resources/certs/";
	/**
	 * The identity number and random value that verifyVid accepts for the test user certificate.
	 */
	static final String SSN = "8001011234567", RANDOM = "xArLTF8RaJiFAUiBKs/uvDawyZA=";

	@BeforeAll
	static void start() throws Exception {
		AgentFixture.start();
	}

	static SSOCrypto crypto(String type) throws Exception {
		Properties p = SSOConfig.getInstance().getProperties();
		String old = p.getProperty("certificates.type");
		p.setProperty("certificates.type", type);
		try {
			// Built inside try so the type is in place during construction and is restored right
			// after.
			return new SSOCrypto() {};
		} finally {
			p.setProperty("certificates.type", old);
		}
	}

	static String b64(byte[] b) {
		return new String(Base64.encode(b));
	}

	static String file(String name) throws Exception {
		return b64(AgentFixture.read(CERTS + name));
	}

	@ParameterizedTest
	@ValueSource(strings = { "gpki", "npki", "jcaos" })
	void sessionKeyBindsTimeStampAndHash(String type) throws Exception {
		SSOCrypto c = crypto(type);
		SSOSecretKey k = c.makeSecretKey("SEED");
		// Key and IV, 16 bytes each, packed into the 32-byte form the two-argument encrypt and
		// decrypt take.
		byte[] kiv = new byte[32];
		System.arraycopy(k.getKey(), 0, kiv, 0, 16);
		System.arraycopy(k.getIv(), 0, kiv, 16, 16);
		String key = b64(kiv), ts = new String(c.getTimeStampNo());
		assertEquals(17, ts.length());
		byte[] cipher = c.encrypt(key, "payload" + ts); // 20 hash + 24 = 44 bytes: three blocks
		// With the matching time stamp, decrypt checks and strips it along with the hash and
		// returns only the payload; a different time stamp gives 564.
		assertEquals("payload", new String(c.decrypt(key, b64(cipher), ts)));
		assertEquals(564, assertThrows(CryptoApiException.class, () -> c.decrypt(key, b64(cipher), "20000101120000000")).getErrorCode());
		byte[] hash = cipher.clone();
		hash[0] ^= 1; // garbles the hash only, padding stays valid
		assertEquals(569, assertThrows(CryptoApiException.class, () -> c.decrypt(key, b64(hash), ts)).getErrorCode());
		// Byte 31 ends the second cipher block; in CBC, flipping it flips the last byte of the
		// third plain block.
		byte[] pad = cipher.clone();
		pad[31] ^= 4; // last plain byte 4 -> 0: the cipher's padding failure (1002 or 8888), not the hash check
		assertNotEquals(569, assertThrows(CryptoApiException.class, () -> c.decrypt(key, b64(pad), ts)).getErrorCode());
	}

	@ParameterizedTest
	@ValueSource(strings = { "gpki", "npki", "jcaos" })
	void envelopeSymAndSignedData(String type) throws Exception {
		SSOCrypto c = crypto(type);
		CryptoStore store = new CryptoStore();
		store.init(SSOConfig.getInstance());
		// An API object for the same backend, initialised from a CryptoStore over the shared
		// config, plays the client side.
		CryptoApi api = CryptoApiFactory.getInstance().getCryptoApi("gpki".equals(type) ? CryptoApiFactory.LIB_GPKI
				: "npki".equals(type) ? CryptoApiFactory.LIB_NPKI : CryptoApiFactory.LIB_JCAOS);
		api.init(store);
		assertEquals(16, api.getRandom(16).length);
		// The client envelops a key to the server certificate, and DecryptEnvelopedData must open
		// it.
		byte[] env = api.generateEnvelopedData(Base64.decode(c.getServerCert()), "client key".getBytes());
		assertEquals("client key", new String(c.DecryptEnvelopedData(b64(env))));

		String sym = b64(c.encryptSym("a=1&b=2"));
		assertEquals("a=1&b=2", new String(c.decryptSym(sym)));

		byte[] signed = Pki.sign(Pki.readCert(CERTS + "user_cert.der"),
				Pki.decryptKey(AgentFixture.read(CERTS + "user_key.der"), "agent1234"), "signed text".getBytes(), "SHA1");
		Map<String, Object> out = new HashMap<>();
		// verifySignedData returns the signed content and puts the signer's certificate bytes and
		// DN into the map under certificate and dn.
		assertEquals("signed text", new String(c.verifySignedData(b64(signed), out)));
		assertArrayEquals(AgentFixture.read(CERTS + "user_cert.der"), (byte[]) out.get("certificate"));
		if (!"gpki".equals(type)) // the gpki backend gives no dn
			assertTrue(String.valueOf(out.get("dn")).contains("CN=certuser"), String.valueOf(out.get("dn")));
	}

	@ParameterizedTest
	@ValueSource(strings = { "gpki", "npki", "jcaos" })
	void vidNeedsRightSsnAndAVid(String type) throws Exception {
		SSOCrypto c = crypto(type);
		String user = file("user_cert.der");
		// Passes without a result; it throws for an identity number one digit off, and for a
		// certificate with no VID, here the server's.
		c.verifyVid(user, RANDOM, SSN);
		assertThrows(CryptoApiException.class, () -> c.verifyVid(user, RANDOM, "8001011234568"));
		assertThrows(CryptoApiException.class, () -> c.verifyVid(c.getServerCert(), RANDOM, SSN));
	}

	@ParameterizedTest
	@ValueSource(strings = { "gpki", "npki", "jcaos" })
	void crlCheckTrustsOnlyTheSampleRoot(String type) throws Exception {
		SSOCrypto c = crypto(type);
		c.verifyCert(file("user_cert.der"));
		// A certificate that does not chain to the sample root fails with 99.
		assertEquals(99, assertThrows(CryptoApiException.class, () -> c.verifyCert(file("other_cert.der"))).getErrorCode());
	}

	@Test
	void innerAndSymmetricalKeysComeFromSettings() throws Exception {
		byte[] plain = "inner secret".getBytes();
		// Encrypted on one backend and decrypted on another, so the inner key does not depend on
		// the backend.
		String data = b64(crypto("gpki").encrypt(plain));
		assertArrayEquals(plain, crypto("jcaos").decrypt(data));
		// Kept to show that a changed symmetrical key can no longer open it.
		String sym = b64(crypto("npki").encryptSym("a=1"));

		Properties p = SSOConfig.getInstance().getProperties();
		String inner = p.getProperty("crypto.inner.key"), symmetrical = p.getProperty("crypto.symmetrical.key");
		try {
			p.setProperty("crypto.inner.key", b64(new byte[32]));
			p.setProperty("crypto.symmetrical.key", "another key");
			// Built after both keys change, so its encrypt output differs from the earlier data
			// and it cannot open the earlier sym.
			SSOCrypto other = crypto("npki");
			assertNotEquals(data, b64(other.encrypt(plain)));
			assertThrows(CryptoApiException.class, () -> other.decryptSym(sym));
		} finally {
			p.setProperty("crypto.inner.key", inner);
			p.setProperty("crypto.symmetrical.key", symmetrical);
		}
	}
}
