package com.soltato.sso.service;

import com.soltato.sso.common.SSOException;
import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.crypto.util.Base64;
import com.soltato.sso.rpc.RpcUtil;
import com.soltato.sso.rpc.SSORpcClient;
import com.soltato.sso.service.crypto.CryptoApiException;
import com.soltato.sso.service.crypto.SSOCrypto;
import com.soltato.sso.service.crypto.SSOSecretKey;

import java.util.HashMap;
import java.util.Map;

/**
 * SSOService 의 암호화 처리 API.<br>
 * 각 메소드는 결과를 info.setResult(...) 에 담고 RET 코드를 반환한다.
 */
public class SSOApiCrypto {

	/** 성공: RPC 응답 헤더의 정상 상태값과 같다. */
	public static final int RET_SUCCESS = RpcUtil.DEF_NORMAL_STATUS;
	public static final int RET_FAIL = -1;
	public static final int RET_EMPTY = -2;
	/** SSO 서버가 중복 로그인에 주는 상태값 */
	public static final int RET_DUP_LOGIN = 30001;

	private static final int KEY_LENGTH = 32;

	private final SSOCrypto apiCrypto;

	protected SSOApiCrypto() throws SSOException {
		apiCrypto = SSOCrypto.getInstance();
	}

	/**
	 * 서버 인증서로 봉투화된 Client Random Key 를 꺼낸다.
	 */
	protected int verifyKey(String initialS, PrivateAuthInfo info) throws CryptoApiException {
		String clientKey = new String(apiCrypto.DecryptEnvelopedData(initialS));
		if (Base64.decode(clientKey).length != KEY_LENGTH) {
			info.setResult("Invalid client key");
			return RET_FAIL;
		}
		info.setResult(clientKey);
		return RET_SUCCESS;
	}

	/**
	 * 세션 키, 타임스탬프, 세션 아이디를 만들고 Client Key 로 암호화한 Server Random Key 를 결과로 한다.
	 */
	protected int changeKey(String clientKey, PrivateAuthInfo info) throws CryptoApiException {
		SSOSecretKey key = apiCrypto.makeSecretKey(SSOConfig.getInstance().getString("network.client.encrypt.algorithm"));
		byte[] keyIv = new byte[key.getKey().length + key.getIv().length];
		System.arraycopy(key.getKey(), 0, keyIv, 0, key.getKey().length);
		System.arraycopy(key.getIv(), 0, keyIv, key.getKey().length, key.getIv().length);

		String sessionKey = new String(Base64.encode(keyIv));
		String timeStamp = new String(apiCrypto.getTimeStampNo());

		info.setClientKey(sessionKey);
		info.setTimeStamps(timeStamp);
		info.setSessionId(apiCrypto.getRandomValue());
		info.setResult(new String(Base64.encode(apiCrypto.encrypt(clientKey, sessionKey + timeStamp))));
		return RET_SUCCESS;
	}

	/**
	 * 세션 키로 암호화된 데이터를 복호화하고 타임스탬프를 확인한다.
	 */
	protected int decryptKeyEx(String key, String data, String timeStamp, PrivateAuthInfo info) throws CryptoApiException {
		info.setResult(new String(apiCrypto.decrypt(key, data, timeStamp)));
		return RET_SUCCESS;
	}

	/**
	 * decryptKeyEx 후, 복호화된 서명 데이터를 검증하여 서명자 인증서와 DN 을 담는다.
	 */
	protected int decryptKeyExMagicLine(String key, String data, String timeStamp, PrivateAuthInfo info) throws CryptoApiException {
		decryptKeyEx(key, data, timeStamp, info);

		Map opt = new HashMap();
		apiCrypto.verifySignedData(info.getResult(), opt);
		Object dn = opt.get("dn");
		info.setSignerCert(new String(Base64.encode((byte[]) opt.get("certificate"))));
		info.setUserDn(dn == null ? null : dn.toString());
		return RET_SUCCESS;
	}

	/**
	 * 토큰을 세션 키로 암호화한다.
	 */
	protected int encryptTokenbysessKey(PrivateAuthInfo info) throws CryptoApiException {
		info.setResult(new String(Base64.encode(apiCrypto.encrypt(info.getClientKey(), info.getToken()))));
		return RET_SUCCESS;
	}

	protected int encryptURL(String src, PrivateAuthInfo info) throws CryptoApiException {
		info.setResult(new String(Base64.encode(apiCrypto.encryptSym(src))));
		return RET_SUCCESS;
	}

	protected int decryptSym(String src, PrivateAuthInfo info) throws CryptoApiException {
		info.setResult(new String(apiCrypto.decryptSym(src)));
		return RET_SUCCESS;
	}

	/**
	 * 내부 고정키로 암호화한다.
	 */
	protected int encryptInnerKey(byte[] src, PrivateAuthInfo info) throws CryptoApiException {
		info.setResult(new String(Base64.encode(apiCrypto.encrypt(src))));
		return RET_SUCCESS;
	}

	/**
	 * 내부 고정키로 복호화한다.
	 */
	protected int decryptInnerKey(String data, PrivateAuthInfo info) throws CryptoApiException {
		info.setResult(new String(apiCrypto.decrypt(data)));
		return RET_SUCCESS;
	}

	protected SSORpcClient getSSORpcClient() {
		return SSORpcClient.getInstance();
	}
}
