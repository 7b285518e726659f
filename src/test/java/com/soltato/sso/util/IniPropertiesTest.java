/*
 * Tests that IniProperties reads INI-style text into ungrouped keys and named groups, and that
 * TokenParser reads a server token through it, with the user fields coming from the USER group and
 * the application lists coming from the APPLnn groups.
 */
package com.soltato.sso.util;

import static org.junit.jupiter.api.Assertions.*;

import com.soltato.sso.login.TokenParser;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class IniPropertiesTest {

	@Test
	void parsesUngroupedKeysAndGroupsInOrder() throws Exception {
		// The input mixes several cases: spaces around "=", blank and whitespace-only lines, a
		// value containing "=", and a second [USER] block.
		IniProperties ini = new IniProperties("T_CHECK = abc\n\n[USER]\nID=u1\nURL=a=b&c=d\n  \n[APPL02]\nNAME=x\n[USER]\nNAME=n\n");
		assertEquals("abc", ini.getProperty("T_CHECK"));
		assertNull(ini.getProperty("ID"));
		// Ungrouped keys must not show through a group lookup.
		assertNull(ini.getProperty("USER", "T_CHECK"));
		assertEquals("u1", ini.getProperty("USER", "ID"));
		// Only the first "=" splits the line, so "a=b&c=d" keeps its later signs.
		assertEquals("a=b&c=d", ini.getProperty("USER", "URL"));
		// The reopened [USER] adds NAME to the same group.
		assertEquals("n", ini.getProperty("USER", "NAME"));
		assertNull(ini.getProperty("NONE", "ID"));
		// Group names come in first-seen order with no repeat, so the second [USER] adds no entry.
		assertArrayEquals(new String[] { "USER", "APPL02" }, ini.getGroupNames());
		// A line without "=" is expected to fail the whole parse.
		assertThrows(IOException.class, () -> new IniProperties("[USER]\nID=u1\nnot a pair\n"));
	}

	@Test
	void tokenParserReadsServerToken() {
		String text = "T_CHECK=0f1e\n[USER]\nID=user01\nNAME=User One\nPW=pass01!\nDN=cn=user01,o=t\nEMAIL=user01@example.com\n"
				+ "COMP_CODE=SOLTATO\nDEPT_GUBUN_CODE=G01\nSTATUS=1\nTIMESTAMP=20240101120000\n[POLICY]\nPW_NOT_AFTER=99991231235959\n"
				+ "[APPL01]\nNAME=Mail\n[APPL02]\nNAME=Wiki\n";
		TokenParser t = new TokenParser(text);
		assertEquals("user01", t.getId());
		assertEquals("User One", t.getName());
		assertEquals("pass01!", t.getPassword());
		assertEquals("cn=user01,o=t", t.getDn());
		assertEquals("user01@example.com", t.getEmail());
		assertEquals("SOLTATO", t.getCompCode());
		assertEquals("1", t.getStatus());
		assertEquals("G01", t.getDeptGubunCode());
		assertEquals("20240101120000", t.getTimeStampNo());
		// The group names APPL01 and APPL02 and their NAME values are joined with commas in token
		// order.
		assertEquals("APPL01,APPL02", t.getAppCodeList());
		assertEquals("Mail,Wiki", t.getAppNameList());
		assertEquals("0f1e", t.getProperties().getProperty("T_CHECK"));
		// toString is expected to give back the exact input text.
		assertEquals(text, t.toString());

		// A token with no [USER] group still yields ID and NAME, read from the ungrouped keys.
		TokenParser flat = new TokenParser("ID=user02\nNAME=Two\n");
		assertEquals("user02", flat.getId());
		assertEquals("Two", flat.getName());
	}
}
