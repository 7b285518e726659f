/*
 * Two-way string transform for passwords, with one process-wide instance chosen from SSOConfig on
 * first use. getInstance reads password.isExtenal; only the exact value "1" makes it load and
 * instantiate the class named by password.funcClass, otherwise EmptyFunc is used. The choice is
 * cached in the public static ef under the class lock, so later configuration changes have no
 * effect unless ef is reset.
 */
package com.soltato.sso.crypto.util;

import com.soltato.sso.common.SSOException;
import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.log.Logger;
import com.soltato.sso.log.LoggerFactory;

public abstract class EncFunc {
	public static final Logger logger = LoggerFactory.getInstance().getLogger(EncFunc.class);
	
	public abstract String encryptStr(String plaintxt) throws SSOException;
	public abstract String decryptStr(String enctxt) throws SSOException;
	
	public static EncFunc ef;
	
	public static synchronized EncFunc getInstance() throws SSOException {
		if (ef == null) {

			String isUse = SSOConfig.getInstance().getString("password.isExtenal");
			if ("1".equals(isUse)) {

				Class cls = null;
					try {
						cls = Class.forName(SSOConfig.getInstance().getString("password.funcClass"));
						// The named class needs an accessible no-argument constructor and must
						// extend EncFunc, otherwise this cast throws an uncaught
						// ClassCastException.
						ef = (EncFunc) cls.newInstance();
						
					} catch (InstantiationException ie) {
						ie.printStackTrace();
						logger.error(ie);
						throw new SSOException(ie);
					}catch (IllegalAccessException iae) {
						iae.printStackTrace();
						logger.error(iae);
						throw new SSOException(iae);
					}catch (ClassNotFoundException cnf) {
						logger.error("Encrypt Class not found. check dsagent.properties : password.funcClass",cnf);
						// A missing class is reported with code 9998, unlike the other wrapped
						// failures.
						throw new SSOException(9998, cnf);	

					}


			} else {
				ef = new EmptyFunc();
			}
		}

		return ef;
	}

}
