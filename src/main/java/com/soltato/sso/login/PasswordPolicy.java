/*
 * Checks the password in a user's IniProperties token and reports a breach by throwing
 * SSOException with code 100 (MPS_CHANGE_PASS) or 101 (MPS_NOTIFY_PASS). check applies its rules
 * in a fixed order: the password equals the ID; the password equals the last seven digits of a
 * 13-digit numeric ID; then the time limits in the POLICY group. The first rule that fails ends
 * the check.
 */
package com.soltato.sso.login;

import com.soltato.sso.common.SSOException;
import com.soltato.sso.util.CherokyDate;
import com.soltato.sso.util.IniProperties;

public class PasswordPolicy 
{
	//Attributes
	private IniProperties token = null;
	
	private String passPolicy;
	private String passHistory;
	
	public final static int MPS_CHANGE_PASS = 100;
	public final static int MPS_NOTIFY_PASS = 101;

	private final static int DEF_SSN_LEN = 13;
	
	public PasswordPolicy(IniProperties tk)
	{
		this.token = tk;
	}
	
	public void check() throws SSOException
	{
		String id = token.getProperty("USER", "ID");
		String passwd = token.getProperty("USER", "PW");
		
		// An empty PW counts as missing, so USER_PASSWORD is used instead.
		if(passwd == null || passwd.length() == 0){
			passwd = token.getProperty("USER", "USER_PASSWORD");
		}
		
		//ID == Passwd ?
		if(id.equals(passwd)) {
			throw new SSOException(MPS_CHANGE_PASS, "Invalid Password!");
		}
		
		//SSN == Passwd ?
		String halfSSN = getHalfSSN(id);
		
		if(halfSSN != null && halfSSN.equals(passwd)) {
			throw new SSOException(MPS_CHANGE_PASS, "Invalid Password!");
		}
		
		checkACL();
	}
	
	public String getPassPolicy()
	{
		return this.passPolicy;
	}

	public String getPassHistory()
	{
		return this.passHistory;
	}
	
	private void checkACL() throws SSOException
	{
		String group = null, key = null, value = null;
		String now = CherokyDate.getFormatString("yyyyMMddHHmmss");
		
		//check not_after
		group = "POLICY";
		key = "PW_NOT_AFTER";
	
		value = token.getProperty(group, key);

		if(value != null && value.length() != 0){
			// This is plain string order; for fixed-width yyyyMMddHHmmss values it matches time
			// order, so a limit that sorts before now fails.
			if(now.compareTo(value) > 0)
				throw new SSOException(MPS_CHANGE_PASS, "Invalid Password!");
		}
		
		//change_warn ?
		group = "POLICY";
		key = "PW_CHANGE_WARN";
			
		value = token.getProperty(group, key);

		if(value != null && value.length() != 0){
			// This is checked after PW_NOT_AFTER, so when both limits have passed only code 100 is
			// thrown.
			if(now.compareTo(value) > 0)
				throw new SSOException(MPS_NOTIFY_PASS, "Invalid Password!");
		}		
	}
	
	private String getHalfSSN(String ssnum)
	{
		//length
		if(ssnum.length() != DEF_SSN_LEN) return null;
		
		for(int i = 0; i < ssnum.length(); i++)
			if(ssnum.charAt(i) < '0' || ssnum.charAt(i) > '9') return null;
		
		// For a 13-character all-digit ID this keeps index 6 onward, which is the last seven
		// digits; any other ID gives null and skips the rule.
		return ssnum.substring(6);
	}
}
