/*
 * Checks configuration loading in two parts: the typed getters of PropertiesConfig over an
 * in-memory stream, and the SSOConfig singleton rebuilt from a servlet context or from a named
 * file. The singleton tests reach the private static instance field by reflection and set it to
 * null so that getInstance must load again. In finally they put back the saved instance and the
 * servlet context registration, so later tests in the run see the fixture's configuration.
 */
package com.soltato.sso.config;

import static org.junit.jupiter.api.Assertions.*;

import com.soltato.sso.AgentFixture;
import com.soltato.sso.common.SSOBase;
import com.soltato.sso.rpc.SSORpcConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockServletContext;

class SSOConfigTest {

	@BeforeAll
	static void start() throws Exception {
		AgentFixture.start();
	}

	@Test
	void missingKeysThrowButGetReturnsNull() throws Exception {
		// The value " 7 " has spaces around it, yet getInt returns 7 and getString returns "7", so
		// values come back trimmed.
		Config c = new PropertiesConfig(new ByteArrayInputStream("n= 7 \nb=true\n".getBytes()));
		assertEquals(7, c.getInt("n"));
		assertTrue(c.getBoolean("b"));
		assertEquals("7", c.getString("n"));
		// get returns null for an absent key, while each typed getter throws
		// IllegalArgumentException for one.
		assertNull(c.get("x"));
		assertThrows(IllegalArgumentException.class, () -> c.getString("x"));
		assertThrows(IllegalArgumentException.class, () -> c.getInt("x"));
		assertThrows(IllegalArgumentException.class, () -> c.getBoolean("x"));
		// getInt on "true" also throws IllegalArgumentException rather than a number format error.
		assertThrows(IllegalArgumentException.class, () -> c.getInt("b"));
		// Passes only if the config object can be serialized.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(c);
		assertThrows(ConfigureException.class, () -> new PropertiesConfig("no/such/dsagent.properties"));
	}

	@Test
	void loadsFromClassPathWithoutRealPath() throws Exception {
		Field field = SSOConfig.class.getDeclaredField("instance");
		field.setAccessible(true);
		Object original = field.get(null);
		try {
			field.set(null, null);
			// getRealPath returning null makes SSOConfig load its properties from the class path
			// rather than from a file under the web root.
			SSOConfig.put(SSOBase.N_SSO_SERVLET, new MockServletContext() {
				@Override
				public String getRealPath(String path) {
					return null;
				}
			});
			SSOConfig config = SSOConfig.getInstance();
			assertNotSame(original, config);
			assertEquals("CLASSPATH", config.getCompCode());
			assertEquals("CPUSR100", new SSORpcConfig(config).getCommandCode("login"));

			// Once the context is registered only under another name, getHomeDir returns the
			// unmapped relative path.
			SSOConfig.ssoservlettmp.remove(SSOBase.N_SSO_SERVLET);
			SSOConfig.put("otherservlet", AgentFixture.CONTEXT);
			assertEquals("/WEB-INF/soltato/agent", config.getHomeDir(), "a context under another name maps nothing");
		} finally {
			SSOConfig.ssoservlettmp.remove("otherservlet");
			field.set(null, original);
			SSOConfig.put(SSOBase.N_SSO_SERVLET, AgentFixture.CONTEXT);
		}
	}

	@Test
	void newInstanceLoadsTheNamedFile() throws Exception {
		Field field = SSOConfig.class.getDeclaredField("instance");
		field.setAccessible(true);
		Object original = field.get(null);
		try {
			field.set(null, null);
			// getNewInstance with a file path also becomes the shared instance, as the assertSame
			// below checks.
			SSOConfig config = SSOConfig.getNewInstance("src/test/resources/com/soltato/sso/config/dsagent.properties");
			assertEquals("CLASSPATH", config.getCompCode());
			assertSame(config, SSOConfig.getInstance());
		} finally {
			field.set(null, original);
		}
	}
}
