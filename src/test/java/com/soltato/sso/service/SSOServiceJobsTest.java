/*
 * Drives the SSOService jobs against the test SSO server, each on a service bound to a fresh mock
 * session over the shared fixture context. Most jobs start with handshake: a client key is
 * enveloped to the server, keyexchange returns the session key sealed under the client key, and
 * later payloads are sealed with that session key plus its 17-character time stamp. Each job
 * answers with an SSOResp holding a success flag, a numeric code and a message, which may itself
 * be sealed.
 */
package com.soltato.sso.service;

import static com.soltato.sso.AgentFixture.envelope;
import static com.soltato.sso.AgentFixture.newClientKey;
import static com.soltato.sso.AgentFixture.open;
import static com.soltato.sso.AgentFixture.seal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltato.sso.AgentFixture;
import com.soltato.sso.common.SSOBase;
import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.crypto.util.Base64;
import com.soltato.sso.extra.SessionCrypto;
import com.soltato.sso.message.SSOResp;
import com.soltato.sso.service.crypto.SSOCrypto;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import stubs.crypto.Pki;

/**
 * One test a job: the page's calls of SSOService, against the stand-in SSO server.
 */
class SSOServiceJobsTest {

	/**
	 * Client address sent with requests; the duplicate-login and token checks compare later
	 * addresses against it.
	 */
	private static final String IP = "127.0.0.2";

	@BeforeAll
	static void start() throws Exception {
		AgentFixture.start();
	}

	private static SSOService service() throws Exception {
		return SSOService.getInstance(new MockHttpSession(AgentFixture.CONTEXT));
	}

	/** Key exchange as the client does it; returns the session key and time stamp. */
	private static String[] handshake(SSOService sso) throws Exception {
		String clientKey = newClientKey();
		SSOResp resp = sso.keyexchange(envelope(clientKey));
		assertTrue(resp.isSuccess(), resp.getMessage());
		String serverKey = open(clientKey, resp.getMessage());
		// The opened reply is the Base64 session key followed by a 17-character time stamp. A
		// 32-byte key is 44 Base64 characters, so 61 characters split into 0..44 and 44..61.
		return new String[] { serverKey.substring(0, serverKey.length() - 17), serverKey.substring(serverKey.length() - 17) };
	}

	private static Map request(String encrypted) {
		Map req = new HashMap();
		// With isMultiDomain false, login reads the sealed ssoEncryptedData rather than compcode
		// and identityKey.
		req.put("isMultiDomain", Boolean.FALSE);
		req.put("ssoEncryptedData", encrypted);
		req.put("user_ip", IP);
		return req;
	}

	/**
	 * Signs the word login with the test user's certificate and key under SHA1 and Base64-encodes
	 * the result, as a certificate login sends it.
	 */
	private static String userSigned() throws Exception {
		return new String(Base64.encode(Pki.sign(Pki.readCert("src/test/resources/certs/user_cert.der"),
				Pki.decryptKey(AgentFixture.read("src/test/resources/certs/user_key.der"), "agent1234"), "login".getBytes(), "SHA1")));
	}

	/** Fixed-width login data of loginFromClient: 4 chars, compcode(255), id(255), password(20). */
	private static String innerSealed(String data) throws Exception {
		// Sealed with SSOCrypto's own key rather than a session key, so the client logins need no
		// handshake first.
		return new String(Base64.encode(SSOCrypto.getInstance().encrypt(data)));
	}

	private static Map clientRequest(String type, String data) throws Exception {
		Map req = new HashMap();
		req.put("ssoLoginType", type);
		req.put("ssoEncryptedData", innerSealed(data));
		// user_ip carries the address and a second field joined by ^@^.
		req.put("user_ip", IP + "^@^AA-BB-CC");
		req.put("chasetr", "UTF-8");
		return req;
	}

	private static String fixed(String compcode, String id, String password) {
		// %-Ns pads on the right with spaces, so the data is the 4-character "V5;0" followed by
		// 255+255+20 characters, 534 in all.
		return String.format("V5;0%-255s%-255s%-20s", compcode, id, password);
	}

	@Test
	void keyExchangeGivesSessionKeyAndId() throws Exception {
		SSOService sso = service();
		String[] session = handshake(sso);
		// The session key decodes to 32 bytes; a Base64 of 8 zero bytes is no valid envelope and
		// gives 70006.
		assertEquals(32, Base64.decode(session[0]).length);
		assertTrue(sso.getSessionId() != null && sso.getSessionId().length() > 0);
		assertEquals(70006, sso.keyexchange(envelope(new String(Base64.encode(new byte[8])))).getCode());
	}

	@Test
	void serverCertificate() throws Exception {
		MockHttpSession session = new MockHttpSession(AgentFixture.CONTEXT);
		SSOResp resp = SSOService.getInstance(session).getServerCertificate(session);
		String expected = new String(Base64.encode(AgentFixture.read("src/main/webapp/WEB-INF/soltato/agent/cert/server_sign.der")));
		assertEquals(expected, resp.getMessage());
		// The server signing certificate is returned Base64-encoded, cached on the servlet
		// context, and a PrivateAuthInfo is put in the session.
		assertEquals(expected, AgentFixture.CONTEXT.getAttribute(SSOBase.SERVER_CERT_PARAM));
		assertTrue(session.getAttribute(SSOBase.SSO_PRIAUTH) instanceof PrivateAuthInfo);
	}

	@Test
	void connectRegistersToken() throws Exception {
		SSOService sso = service();
		String[] s = handshake(sso);
		String token = "T_CHECK=abc\n[USER]\nID=user01\nNAME=User One\n";
		assertTrue(sso.connect(seal(s[0], token, s[1])).isSuccess());
		assertEquals("user01", sso.getID());
		assertEquals(token, sso.getToken());
		assertEquals("abc", sso.getTokenValue("T_CHECK"));
		// Sealed with a long-past time stamp instead of the session's, so connect refuses with
		// 564.
		assertEquals(564, sso.connect(seal(s[0], token, "20000101000000000")).getCode());
	}

	@Test
	void loginWithIdAndPassword() throws Exception {
		SSOService sso = service();
		String[] s = handshake(sso);
		// ID and password are joined by SSOBase._SEP and sealed; the reply is sealed under the
		// session key and opens to the token text.
		SSOResp resp = sso.login(request(seal(s[0], "user01" + SSOBase._SEP + "pass01!", s[1])));
		assertTrue(resp.isSuccess(), resp.getMessage());
		assertTrue(open(s[0], resp.getMessage()).contains("ID=user01"));
		assertEquals("user01", sso.getID());
		// The server's wrong-password status 20002 is passed through as the code.
		assertEquals(20002, sso.login(request(seal(s[0], "user01" + SSOBase._SEP + "wrong", s[1]))).getCode());
	}

	@Test
	void loginByIdOnlyInMultiDomain() throws Exception {
		SSOService sso = service();
		handshake(sso);
		Map req = new HashMap();
		req.put("isMultiDomain", Boolean.TRUE);
		req.put("compcode", "SOLTATO");
		req.put("identityKey", "user02");
		req.put("user_ip", IP);
		assertTrue(sso.login(req).isSuccess());
		assertEquals("user02", sso.getID());
		req.remove("identityKey");
		// Without identityKey the multi-domain path returns RET_EMPTY.
		assertEquals(SSOService.RET_EMPTY, sso.login(req).getCode());
	}

	@Test
	void certificateLoginPlainAndMagicLine() throws Exception {
		SSOService sso = service();
		String[] s = handshake(sso);
		Map req = request(seal(s[0], userSigned(), s[1]));
		// Login type 3 is a certificate login: the sealed data is a signature, and the ID comes
		// from the certificate.
		req.put("ssoLoginType", "3");
		assertTrue(sso.login(req).isSuccess());
		assertEquals("certuser", sso.getID());
		// In this mode no signer certificate is kept.
		assertNull(sso.getSignerCert());

		// With this switch set to 1, logOnEx also keeps the signer's certificate as Base64 and its
		// DN; a new service and handshake keep the first login's state out. The switch goes back
		// to 0 in finally.
		SSOConfig.getInstance().getProperties().setProperty("magicline.isused", "1");
		try {
			SSOService other = service();
			s = handshake(other);
			SSOResp resp = other.logOnEx(request(seal(s[0], userSigned(), s[1])));
			assertTrue(resp.isSuccess(), resp.getMessage());
			assertEquals("certuser", other.getID());
			assertEquals(new String(Base64.encode(AgentFixture.read("src/test/resources/certs/user_cert.der"))), other.getSignerCert());
			assertTrue(other.getDn().contains("CN=certuser"));
		} finally {
			SSOConfig.getInstance().getProperties().setProperty("magicline.isused", "0");
		}
	}

	@Test
	void loginFromClientWithPasswordAndCertificate() throws Exception {
		SSOService sso = service();
		SSOResp resp = sso.loginFromClient(clientRequest("0", fixed("SOLTATO", "user01", "pass01!")));
		assertTrue(resp.isSuccess(), resp.getMessage());
		// The reply is sealed with SSOCrypto's key and opens with SSOCrypto.decrypt.
		assertTrue(new String(SSOCrypto.getInstance().decrypt(resp.getMessage())).contains("ID=user01"));

		resp = sso.loginFromClient(clientRequest("3", userSigned()));
		assertTrue(resp.isSuccess(), resp.getMessage());
		assertEquals("certuser", sso.getID());
		assertEquals(20002, sso.loginFromClient(clientRequest("0", fixed("SOLTATO", "user01", "bad"))).getCode());
		// Login type 5 is none of the accepted types and gives RET_FAIL.
		assertEquals(SSOService.RET_FAIL, sso.loginFromClient(clientRequest("5", fixed("SOLTATO", "user01", "pass01!"))).getCode());
	}

	@Test
	void loginFromTestUsesDemoAccount() throws Exception {
		SSOService sso = service();
		// The logged-in ID is demo_account, not the ID that was sent.
		assertTrue(sso.loginFromTest(clientRequest("0", fixed("SOLTATO", "someone", "demo1234!"))).isSuccess());
		assertEquals("demo_account", sso.getID());
	}

	@Test
	void encryptUrlAndDecryptSym() throws Exception {
		SSOService sso = service();
		SSOResp resp = sso.encryptURL("user01^@^page=1");
		assertTrue(resp.isSuccess());
		assertEquals("user01^@^page=1", sso.decryptSym(resp.getMessage()).getMessage());
		// Thirty-six zero bytes do not decrypt.
		assertTrue(!sso.decryptSym(new String(Base64.encode(new byte[36]))).isSuccess());
		byte[] count11 = new byte[36];
		count11[3] = 11; // more hash rounds than encryptSym ever uses
		assertEquals(568, sso.decryptSym(new String(Base64.encode(count11))).getCode());
	}

	@Test
	void logouts() throws Exception {
		SSOService sso = service();
		assertTrue(sso.logout("user01", IP).isSuccess());
		// logoutC takes the encryptURL output of the ID and second field, and is given that field
		// and the IP again.
		assertTrue(sso.logoutC(sso.encryptURL("user01^@^AA-BB-CC").getMessage(), "AA-BB-CC", IP, "Y").isSuccess());
		assertTrue(sso.logoutF("user01").isSuccess());
		assertEquals(SSOService.RET_EMPTY, sso.logoutF("").getCode());
	}

	@Test
	void duplicateLoginFromAnotherIdentity() throws Exception {
		SSOService sso = service();
		String[] s = handshake(sso);
		assertTrue(sso.login(request(seal(s[0], "user02" + SSOBase._SEP + "pass02!", s[1]))).isSuccess());
		int code = 0;
		// Polls up to 50 times, 50 ms apart, about 2.5 seconds in all, because the duplicate state
		// may not show at once; the loop stops as soon as it does.
		for (int i = 0; i < 50 && code != SSOService.RET_DUP_LOGIN; i++) {
			Thread.sleep(50);
			code = sso.dupLoginCheck("user02", "AA-BB-CC", "127.0.0.9").getCode();
		}
		assertEquals(SSOService.RET_DUP_LOGIN, code);
		// The same check from the login's own address passes.
		assertTrue(sso.dupLoginCheck("user02", "AA-BB-CC", IP).isSuccess());
	}

	@Test
	void validTokenCheckComparesTCheck() throws Exception {
		SSOService sso = service();
		String[] s = handshake(sso);
		assertTrue(sso.login(request(seal(s[0], "user01" + SSOBase._SEP + "pass01!", s[1]))).isSuccess());
		// Token check data is the ID, second field, T_CHECK and path joined by ^@^ and sealed by
		// encryptURL; a wrong T_CHECK gives 50001.
		String good = sso.encryptURL("user01^@^AA-BB-CC^@^" + sso.getTokenValue("T_CHECK") + "^@^/app").getMessage();
		String bad = sso.encryptURL("user01^@^AA-BB-CC^@^0000^@^/app").getMessage();
		assertTrue(sso.validTokenCheck(good, IP).isSuccess());
		assertEquals(50001, sso.validTokenCheck(bad, IP).getCode());
		String garbage = new String(Base64.encode(new byte[36]));
		// Data that cannot be decrypted yields decryptSym's own code, so validTokenCheck passes
		// decryption failures through.
		assertEquals(sso.decryptSym(garbage).getCode(), sso.validTokenCheck(garbage, IP).getCode());

		s = handshake(sso);
		// An ID with @ and dots has to split the same way in the token check.
		assertTrue(sso.login(request(seal(s[0], "mail@example.com" + SSOBase._SEP + "pass03!", s[1]))).isSuccess());
		String mail = sso.encryptURL("mail@example.com^@^AA-BB-CC^@^" + sso.getTokenValue("T_CHECK") + "^@^/app").getMessage();
		assertTrue(sso.validTokenCheck(mail, IP).isSuccess());
	}

	@Test
	void sessionClearAndAlive() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.getSession().setAttribute("SSO_ID", "user01");
		SSOService sso = service();
		assertTrue(sso.sessionAlive("SSO_ID", request).isSuccess());
		// Clearing a present attribute reports 40000 and removes it; afterwards sessionAlive gives
		// 40001, and clearing again succeeds.
		assertEquals(40000, sso.sessionClear("SSO_ID", request).getCode());
		assertNull(request.getSession().getAttribute("SSO_ID"));
		assertEquals(40001, sso.sessionAlive("SSO_ID", request).getCode());
		assertTrue(sso.sessionClear("SSO_ID", request).isSuccess());
	}

	@Test
	void cryptoInfoMovesSessionKeyAndClearForgetsUser() throws Exception {
		SSOService first = service();
		String[] s = handshake(first);
		SessionCrypto sc = new SessionCrypto();
		// setCryptoInfo fills sc from the first service's handshake; putCryptoInfo loads it into
		// the second, which can then open data sealed for the first.
		first.setCryptoInfo(sc);
		SSOService second = service();
		second.putCryptoInfo(sc);
		assertTrue(second.connect(seal(s[0], "[USER]\nID=user02\n", s[1])).isSuccess());
		assertEquals("user02", second.getID());
		second.clear();
		// clear forgets the user, so the ID is null afterwards.
		assertNull(second.getID());
	}

	@Test
	void emptyInputs() throws Exception {
		SSOService sso = service();
		assertEquals(SSOService.RET_EMPTY, sso.keyexchange("").getCode());
		// connect gives 70008 for null and 70011 for text that is not sealed.
		assertEquals(70008, sso.connect(null).getCode());
		assertEquals(70011, sso.connect("data").getCode());
		SessionCrypto stampOnly = new SessionCrypto();
		// A crypto info with only a time stamp lets login reach decryption, which fails with 70011
		// on plain text and 70008 on null.
		stampOnly.setTimeStamp("20240101120000000");
		sso.putCryptoInfo(stampOnly);
		assertEquals(70011, sso.login(request("data")).getCode());
		assertEquals(70008, sso.login(request(null)).getCode());
		assertEquals(SSOService.RET_EMPTY, sso.logout(null, IP).getCode());
		assertEquals(SSOService.RET_EMPTY, sso.logoutC("", "", IP, "Y").getCode());
		// An empty request map gives 220 for both client logins.
		assertEquals(220, sso.loginFromClient(new HashMap()).getCode());
		assertEquals(220, sso.loginFromTest(new HashMap()).getCode());
	}
}
