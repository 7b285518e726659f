package com.soltato.sso;

import com.soltato.sso.common.SSOBase;
import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.crypto.util.Base64;
import com.soltato.sso.service.SSOServlet;
import com.soltato.sso.service.crypto.CryptoApi;
import com.soltato.sso.service.crypto.CryptoApiFactory;
import com.soltato.sso.service.crypto.CryptoStore;
import com.soltato.sso.service.crypto.SSOCrypto;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import stubs.server.SSOServerStub;

/**
 * Starts the agent once per test run as the container does (SSOServlet on a servlet context whose
 * web root is src/main/webapp), and the stand-in SSO server on the port of network.servers.
 * Also plays the browser-side client with the agent's own SSOCrypto and CryptoApi.
 */
public final class AgentFixture {

	public static final MockServletContext CONTEXT = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
	private static SSOServerStub server;

	private AgentFixture() {
	}

	public static synchronized void start() throws Exception {
		if (server != null) return;
		new SSOServlet().init(new MockServletConfig(CONTEXT, SSOBase.N_SSO_SERVLET));
		String servers = SSOConfig.getInstance().getProperty("network.servers");
		server = new SSOServerStub(Integer.parseInt(servers.substring(servers.lastIndexOf(':') + 1)), "stubs/users.properties");
		server.start();
	}

	public static byte[] read(String path) throws Exception {
		return Files.readAllBytes(Paths.get(path));
	}

	/** A CryptoApi of the configured backend, as the client holds one. */
	public static CryptoApi clientApi() throws Exception {
		CryptoStore store = new CryptoStore();
		store.init(SSOConfig.getInstance());
		String type = SSOConfig.getInstance().getString("certificates.type");
		CryptoApi api = CryptoApiFactory.getInstance().getCryptoApi(
				"gpki".equals(type) ? CryptoApiFactory.LIB_GPKI : "npki".equals(type) ? CryptoApiFactory.LIB_NPKI : CryptoApiFactory.LIB_JCAOS);
		api.init(store);
		return api;
	}

	/** Client random key: Base64 of 16 key bytes and 16 IV bytes. */
	public static String newClientKey() throws Exception {
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		return new String(Base64.encode(key));
	}

	/** initialS: the client key enveloped for the server certificate. */
	public static String envelope(String clientKey) throws Exception {
		byte[] cert = Base64.decode(SSOCrypto.getInstance().getServerCert());
		return new String(Base64.encode(clientApi().generateEnvelopedData(cert, clientKey.getBytes())));
	}

	/** What the client sends under the session key: Base64(encrypt(key, payload + timeStamp)). */
	public static String seal(String sessionKey, String payload, String timeStamp) throws Exception {
		return new String(Base64.encode(SSOCrypto.getInstance().encrypt(sessionKey, payload + timeStamp)));
	}

	public static String open(String key, String data) throws Exception {
		return new String(SSOCrypto.getInstance().decrypt(key, data));
	}
}
