/*
 * Logs a user in against the SSO server over RPC. The map form decrypts a credential with the
 * session key and timestamp, splits it at SSOBase._SEP into id and password, and passes them to
 * the typed form as an ID login. The typed form builds the login parameters and sends a "login"
 * request through SSORpcClient. It wraps the parsed reply in an SSOToken and, for ID logins only,
 * runs PasswordPolicy on it.
 */
package com.soltato.sso.login.impl;

import com.soltato.sso.common.SSOBase;
import com.soltato.sso.common.SSOException;
import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.crypto.util.EncFunc;
import com.soltato.sso.log.Logger;
import com.soltato.sso.log.LoggerFactory;
import com.soltato.sso.login.PasswordPolicy;
import com.soltato.sso.login.SSOLogin;
import com.soltato.sso.login.SSOToken;
import com.soltato.sso.rpc.RpcUtil;
import com.soltato.sso.rpc.SSORpcClient;
import com.soltato.sso.rpc.SSORpcException;
import com.soltato.sso.service.crypto.CryptoApiException;
import com.soltato.sso.service.crypto.SSOCrypto;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * SSO 서버에 ID/Password 로 사용자 확인을 요청하는 기본 로그인 핸들러.
 */
public class StandardLoginImpl implements SSOLogin {

	private static final Logger logger = LoggerFactory.getInstance().getLogger(StandardLoginImpl.class);

	private final SSOConfig config;

	public StandardLoginImpl(SSOConfig config) {
		this.config = config;
	}

	/**
	 * 세션 키로 암호화된 credential(id ^@^ password)을 복호화하여 로그인한다.
	 */
	public SSOToken Login(Map param) throws SSOException {
		String credential;
		try {
			credential = new String(SSOCrypto.getInstance().decrypt((String) param.get("session.client.key"),
					(String) param.get("credential"), (String) param.get("session.timestamp")));
		} catch (CryptoApiException e) {
			throw new SSOException(e.getErrorCode(), e.getErrorMsg(), e);
		}

		// Only the first separator splits, so the id never contains _SEP while the password keeps
		// any later ones; text without a separator is rejected.
		int sep = credential.indexOf(SSOBase._SEP);
		if (sep < 0) {
			throw new SSOException(SSOBase.ERR_EMPTY_DECRYPTED_DATA, "Invalid credential");
		}

		Map loginMap = new HashMap();
		loginMap.put("compcode", config.getCompCode());
		loginMap.put("id", credential.substring(0, sep));
		loginMap.put("password", credential.substring(sep + SSOBase._SEP.length()));
		loginMap.put("ip", param.get("ip"));

		return Login(MSP_LOGON_ID, loginMap);
	}

	/**
	 * 로그인 타입별로 SSO 서버에 사용자 확인을 요청하고 토큰을 반환한다.
	 */
	public SSOToken Login(final int type, Map param) throws SSOException {
		// A missing password becomes an empty string; only MSP_LOGON_ID passwords are encrypted
		// with EncFunc, and other types send it as given.
		String password = value(param.get("password"));
		if (type == MSP_LOGON_ID) {
			password = EncFunc.getInstance().encryptStr(password);
		}
		// A compcode in param overrides the configured one; the map form always fills it from
		// config.
		String compCode = param.get("compcode") == null ? config.getCompCode() : value(param.get("compcode"));

		// The server reads these by position: company code, type as text, id, password, ip, with
		// nulls turned into empty strings.
		Object[] loginData = { compCode, String.valueOf(type), value(param.get("id")), password, value(param.get("ip")) };

		try {
			SSORpcClient rpc = SSORpcClient.getInstance();
			String token = RpcUtil.parseHeader((String) rpc.execute(rpc.createSSORpcRequest("login", loginData)));
			logger.debug(" ## login token received : " + param.get("id"));

			SSOToken ssoToken = new SSOToken(token);
			if (type == MSP_LOGON_ID) {
				new PasswordPolicy(ssoToken).check();
			}
			return ssoToken;
		} catch (SSORpcException e) {
			throw new SSOException(e.getErrCode(), e.getMessage(), e);
		} catch (IOException e) {
			throw new SSOException(e);
		}
	}

	private String value(Object o) {
		return o == null ? "" : o.toString();
	}
}
