/*
 * Checks how EncFunc picks its password function from the shared configuration, and tests two
 * concrete functions: a one-way SHA-256 hex hash and a reversible cipher. The selection test edits
 * the shared SSOConfig properties and clears the cached EncFunc.ef so that getInstance reads them
 * again. Both are restored in finally.
 */
package com.soltato.sso.crypto.util;

import static org.junit.jupiter.api.Assertions.*;

import com.soltato.sso.AgentFixture;
import com.soltato.sso.common.SSOException;
import com.soltato.sso.config.SSOConfig;

import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EncFuncTest {

	@BeforeAll
	static void start() throws Exception {
		AgentFixture.start();
	}

	@Test
	void getInstancePicksConfiguredFunction() throws Exception {
		Properties p = SSOConfig.getInstance().getProperties();
		String external = p.getProperty("password.isExtenal");
		String funcClass = p.getProperty("password.funcClass");
		EncFunc saved = EncFunc.ef;
		try {
			// With password.isExtenal at 0, the configured funcClass is ignored and EmptyFunc is
			// returned; at 1, the named class is instantiated.
			p.setProperty("password.funcClass", HashEncFunc.class.getName());
			p.setProperty("password.isExtenal", "0");
			EncFunc.ef = null;
			assertEquals(EmptyFunc.class, EncFunc.getInstance().getClass());
			p.setProperty("password.isExtenal", "1");
			EncFunc.ef = null;
			assertEquals(HashEncFunc.class, EncFunc.getInstance().getClass());
			// A class name that cannot be loaded surfaces as an SSOException with error code 9998.
			p.setProperty("password.funcClass", "com.soltato.sso.crypto.util.NoSuchFunc");
			EncFunc.ef = null;
			assertEquals(9998, assertThrows(SSOException.class, EncFunc::getInstance).getErrorCode());
		} finally {
			EncFunc.ef = saved;
			p.setProperty("password.isExtenal", external);
			p.setProperty("password.funcClass", funcClass);
		}
	}

	@Test
	void hashEncFuncGivesSha256Hex() throws Exception {
		HashEncFunc f = new HashEncFunc();
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", f.encryptStr("abc"));
		assertEquals("072aa9e9fb9d5162e465d3321530463caecd59b156676fe3071997cdc1017816", f.encryptStr("pw3"));
		// The hash cannot be reversed, so decryptStr throws even on the start of a real hash.
		assertThrows(SSOException.class, () -> f.decryptStr("ba7816bf"));
	}

	@Test
	void chunglaEncFuncRoundTrips() throws Exception {
		ChunglaEncFunc f = new ChunglaEncFunc();
		// Inputs of 7 and 16 characters; each output must be hex whose length is a multiple of 32
		// digits, one 16-byte block per group, and must decrypt back to the input.
		for (String pw : new String[] { "pass01!", "a password of 16" }) {
			String enc = f.encryptStr(pw);
			assertTrue(enc.matches("([0-9a-fA-F]{32})+"), enc);
			assertNotEquals(pw, enc);
			assertEquals(pw, f.decryptStr(enc));
		}
	}
}
