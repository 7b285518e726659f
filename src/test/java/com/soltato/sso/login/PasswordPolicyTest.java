/*
 * Checks PasswordPolicy.check on tokens written as INI-style text, with a USER section holding the
 * ID and password and a POLICY section holding expiry and warning time stamps. A rejection comes
 * back as an SSOException code: 100 for a weak or expired password, 101 for a password past its
 * change-warning time.
 */
package com.soltato.sso.login;

import static org.junit.jupiter.api.Assertions.*;

import com.soltato.sso.common.SSOException;

import org.junit.jupiter.api.Test;

class PasswordPolicyTest {

	/**
	 * Fourteen-digit time stamps, year through second: one long gone and one far ahead.
	 */
	private static final String PAST = "20000101000000";
	private static final String FUTURE = "99991231235959";

	private static SSOToken token(String id, String pw, String notAfter, String warn) throws Exception {
		return new SSOToken("T_CHECK=x\n[USER]\nID=" + id + "\n" + pw + "\n[POLICY]\nPW_NOT_AFTER=" + notAfter
				+ "\nPW_CHANGE_WARN=" + warn + "\n");
	}

	private static int rejected(SSOToken token) {
		return assertThrows(SSOException.class, () -> new PasswordPolicy(token).check()).getErrorCode();
	}

	@Test
	void rejectsWeakOrExpiredPasswords() throws Exception {
		assertEquals(100, rejected(token("user01", "PW=user01", FUTURE, FUTURE)));
		// An empty PW together with a USER_PASSWORD equal to the ID is rejected too, so that key
		// is checked as well.
		assertEquals(100, rejected(token("user01", "PW=\nUSER_PASSWORD=user01", FUTURE, FUTURE)));
		// The same password is accepted below for an ID that starts with letters, so this
		// rejection depends on the all-digit form of the ID.
		assertEquals(100, rejected(token("8001011234567", "PW=1234567", FUTURE, FUTURE)));
		assertEquals(100, rejected(token("user01", "PW=pass01!", PAST, PAST)));
		assertEquals(101, rejected(token("user01", "PW=pass01!", FUTURE, PAST)));
	}

	@Test
	void acceptsGoodPasswords() throws Exception {
		new PasswordPolicy(token("user01", "PW=pass01!", FUTURE, FUTURE)).check();
		new PasswordPolicy(token("abcdef1234567", "PW=1234567", FUTURE, FUTURE)).check();
		// A token with no POLICY section passes, so absent expiry times are not a failure.
		new PasswordPolicy(new SSOToken("[USER]\nID=user01\nPW=pass01!\n")).check();
	}
}
