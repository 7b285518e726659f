/*
 * Keeps one SSO service object per HTTP session and runs the single-sign-on steps through it: key
 * exchange, token decryption, login, logout, session checks and session-manager registration. Each
 * public API resets the shared response with initResp and calls a crypto or RPC helper. The crypto
 * helpers are inherited from SSOApiCrypto and write their output into authInfo's result field. The
 * API then copies that output into the response through makeSuccessMsg or makeFailMsg. The
 * service, its auth info and its response are all stored as session attributes, so later requests
 * in the same session reuse the same state. connect and the encrypted login paths refuse to run
 * until the auth info holds a client key and a timestamp.
 */
package com.soltato.sso.service;

import com.soltato.sso.common.SSOBase;
import com.soltato.sso.common.SSOException;
import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.extra.SessionCrypto;
import com.soltato.sso.log.Logger;
import com.soltato.sso.log.LoggerFactory;
import com.soltato.sso.login.SSOLogin;
import com.soltato.sso.login.SSOLoginFactory;
import com.soltato.sso.login.SSOToken;
import com.soltato.sso.login.TokenParser;
import com.soltato.sso.message.SSOResp;
import com.soltato.sso.rpc.RpcUtil;
import com.soltato.sso.rpc.SSORpcClient;
import com.soltato.sso.rpc.SSORpcException;
import com.soltato.sso.rpc.SSORpcRequestImpl;
import com.soltato.sso.service.crypto.CryptoApiException;
import com.soltato.sso.service.crypto.SSOCrypto;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 
 * 핵심                                                               <br>
 *  사용자 인증처리 담당 API
 */
public class SSOService extends SSOApiCrypto {

	/**
	 * One logger shared by every instance and by the registerSession worker threads.
	 */
	private static Logger logger = LoggerFactory.getInstance().getLogger(SSOService.class);

	/**
	 * Static, so every serviceReady call overwrites these from config for all sessions at once.
	 * The login paths read them to decide whether to register with the session manager, and
	 * whether the identity sent is the MAC or the IP.
	 */
	public static boolean sess_mgr_use = false;
	public static int sess_identity = 1;

	/**
	 * Per-session authentication state. Crypto helpers take it as their output holder and leave
	 * their result in its result field. It is also stored in the session under SSO_PRIAUTH.
	 */
	PrivateAuthInfo authInfo = null;

	/**
	 * Singleton crypto handle, used here only to fetch the server certificate.
	 */
	private SSOCrypto crypto = null;

	/**
	 * A single response object reused by every call. Each API returns this same instance, so a
	 * reference kept from one call shows the values of the next call.
	 */
	SSOResp resp = null;

	/**
	 * Holds the parse of the last registered token. getTokenValue and regToken both read from it.
	 */
	TokenParser tparser = null;


	/**
	 * Package-private, so code outside the package must go through getInstance, which also
	 * registers the new objects in the session.
	 */
	SSOService(HttpSession session) throws SSOException {
		serviceReady(session);
	}

	/**
	 * 세션의 SSOService 를 반환한다. 처음이면 만들어 세션에 등록한다.
	 */
	public static synchronized SSOService getInstance(HttpSession session) throws SSOException {
		// The class-level lock makes the check-then-create atomic, so two concurrent requests in
		// one session cannot both build a service. The lock is shared by all sessions.
		SSOService service = (SSOService)session.getAttribute(SSOBase.SSO_SERVICE);
		if (service == null) {
			service = new SSOService(session);
			session.setAttribute(SSOBase.SSO_SERVICE, service);
			// The auth info and response are stored separately from the service. If a new service
			// is later built for this session, serviceReady picks up the same objects instead of
			// starting empty.
			session.setAttribute(SSOBase.SSO_PRIAUTH, service.authInfo);
			session.setAttribute(SSOBase.SSO_RESP, service.resp);
		}
		return service;
	}

	private void serviceReady(HttpSession session) throws SSOException {
		crypto = SSOCrypto.getInstance();
		sess_mgr_use = SSOConfig.getInstance().getBoolean("session.mgr.use");
		sess_identity = SSOConfig.getInstance().getInteger("session.mgr.identity");

		// Starts with a parser built from an empty string. regToken re-parses it whenever a real
		// token arrives.
		tparser = new TokenParser("");

		Object savedAuthInfo = session.getAttribute(SSOBase.SSO_PRIAUTH);
		Object savedResp = session.getAttribute(SSOBase.SSO_RESP);

		// Reuses the session's saved objects when present. An attribute of another type under
		// these names would fail the cast with ClassCastException.
		authInfo = savedAuthInfo == null ? new PrivateAuthInfo() : (PrivateAuthInfo)savedAuthInfo; 
		resp = savedResp == null ? new SSOResp() : (SSOResp)savedResp;

	}	

	/**
	 * Goodia Security SSO 에서 인증받은 사용자가 접근한 APPLICATION에서 Session을 종료하기 위한 용도로 사용 <br>
	 * 각 SERVLET 프로그램들은 이 API를 통해서 Session을 제거
	 * 
	 * @param checkName	 Session.getAttributes(name) 파라미터 
	 * @param request     APPLICATION Request 객체
	 * @return			 SSOResp reponse 객체
	 */
	public SSOResp sessionClear(String checkName, HttpServletRequest request) {
		// If the named attribute exists, every session attribute is removed, including the SSO
		// entries, and code 40000 is returned. If it is absent, the call reports success. The
		// response stays reachable through this instance after removal.
		initResp();
		HttpSession session = request.getSession();

		if (session.getAttribute(checkName) != null) {
			Enumeration en = session.getAttributeNames();
			// 사용중인 session을 다 없앤다.
			while(en.hasMoreElements()) {
				Object attrName = en.nextElement();
				if (attrName == null) continue;
				// Attribute names are cast to String, as the servlet session API returns them.
				session.removeAttribute((String)attrName);
			}
			makeFailMsg(40000,"");
		} else {
			makeSuccessMsg();
		}         		
		return resp;
	}

	/**
	 * SessionCrypto 객체에 인증정보의 Client Key 값를 Set한다.
	 * 
	 * @param sc		SessionCrypto 객체 
	 */
	public void setCryptoInfo(SessionCrypto sc) {
		// Copies the client key and timestamp out to the SessionCrypto object. putCryptoInfo below
		// does the reverse, and is one way to give connect and login the values they require.
		sc.setSessionKey(authInfo.getClientKey());
		sc.setTimeStamp(authInfo.getTimeStamps());
	}

	/**
	 * SessionCrypto 객체의 Client Key 값을 인증정보에 Set한다. 
	 * 
	 * @param sc	SessionCrypto 객체
	 */
	public void putCryptoInfo(SessionCrypto sc) {
		authInfo.setClientKey(sc.getSessionKey());
		authInfo.setTimeStamps(sc.getTimeStamp());
	}

	/**
	 * SessionClear 기능에서 사용하는 이름으로 정의되어 있다.<br>
	 * 이 메소드를 통해서 Session이 살아 있는지 알 수 있다.
	 * 
	 * @param checkName		Session.getAttributes(name) 파라미터
	 * @param request		APPLICATION Request 객체
	 * @return				SSOResp reponse 객체
	 */
	public SSOResp sessionAlive(String checkName, HttpServletRequest request) {
		logger.debug(" ----- sessionAlive START -----");

		initResp();

		String reqUri = request.getRequestURI();

		logger.debug("Requeste URI : "+reqUri);
		// isNull counts both null and "" as missing, so an attribute set to an empty string is
		// reported as a cleared session with code 40001.
		if (isNull(request.getSession().getAttribute(checkName))) {  
			logger.info(" Session [ " + request.getSession().getId() + " ] is cleared  " );
			makeFailMsg(40001, "session cleared");
		} else {
			makeSuccessMsg("");
		}
		logger.debug(" ----- sessionAlive END -----");
		return resp;
	}    

	/**
	 * Client Key 교환 API
	 * 
	 * @param initialS	Client Random Key
	 * @return				SSOResp 반환. SSOResp의 Message 필드로 Server Random Key를 반환한다. 
	 */
	public SSOResp keyexchange(String initialS)  {
		logger.debug(" ----- keyexchange START -----");
		initResp();

		// Rejects a null or empty client key before any crypto work, returning RET_EMPTY with a
		// fixed message.
		if (initialS == null || initialS.equals("")) {
			resp.setMessage("Key is empty");
			resp.setCode(RET_EMPTY);			
			return resp;
		}

		int rlt = RET_FAIL;

		try {
			// verifyKey runs first and leaves its output in authInfo.result. On failure that
			// output becomes the response message under ERR_CLIKEY_VALID.
			rlt = verifyKey(initialS, initAuthInfo());
			if (rlt != RET_SUCCESS) {
				resp.setCode(SSOBase.ERR_CLIKEY_VALID);
				resp.setMessage(authInfo.getResult());
				// 키교환 실패
				return resp;
			}
			// Java evaluates arguments left to right, so authInfo.getResult() reads verifyKey's
			// output before initAuthInfo() clears the result field for changeKey.
			rlt = changeKey(authInfo.getResult(), initAuthInfo());
			if (rlt != RET_SUCCESS) {
				makeFailMsg(SSOBase.ERR_KEY_EXCHANGE, "");
				return resp;
			}
			// On success the message carries changeKey's output, which the method comment
			// describes as the server random key.
			makeSuccessMsg(authInfo.getResult());

			logger.debug("## keyexchange - secretkey    : ****");
			logger.debug("## keyexchange - timestamp : "+authInfo.getTimeStamps());

		} catch (CryptoApiException e) {
			// Crypto failures pass their own code and message through. Any other exception becomes
			// RET_FAIL with its toString text.
			resp.setCode(e.getErrorCode());
			resp.setMessage(e.getErrorMsg());
			logger.error(e);
		} catch (Exception e) {
			resp.setCode(RET_FAIL);
			resp.setMessage(e.toString());
			logger.error(e);
		}
		logger.debug(" ----- keyexchange END -----");
		return resp;
	}

	/**
	 * 암호화된 사용자 토큰을 복호화하여 등록하는 API
	 * 
	 * @param encryptedToken	암호화된 사용자 토큰
	 * @return					SSOResp reponse 객체
	 */
	public SSOResp connect(String encryptedToken) {
		logger.debug(" ----- connect START -----");
		initResp();

		// The checks run in a fixed order: token, then key, then timestamp. The first missing
		// value decides the error code.
		if (isNull(encryptedToken)) {
			makeFailMsg(SSOBase.ERR_EMPTY_ENCRYPTED_DATA, "");
			return resp;
		}
		String strKey = authInfo.getClientKey();
		String timeStamp = authInfo.getTimeStamps();
		logger.debug("## connect - strKey          : ****");
		logger.debug("## connect - timeStamp : "+ timeStamp);

		if (isNull(strKey)) {
			makeFailMsg(SSOBase.ERR_EMPTY_SECRETKEY_DATA, "");
			return resp;
		}
		if (isNull(timeStamp)) {
			makeFailMsg(SSOBase.ERR_EMPTY_TIMESTAMP_DATA, "");
			return resp;
		}

		int rlt = RET_FAIL;
		try {
			// 사용자 토큰 복호화
			rlt =  decryptKeyEx(strKey, encryptedToken, timeStamp, initAuthInfo());
			if (rlt != RET_SUCCESS) { 
				makeFailMsg(rlt, authInfo.getResult());
				return resp;
			}
			String userToken = authInfo.getResult();

			logger.debug(" ## userToken : "+userToken);

			// A decryption that succeeds but yields an empty string is still refused, with
			// ERR_EMPTY_DECRYPTED_DATA.
			if (isNull(userToken)) {
				makeFailMsg(SSOBase.ERR_EMPTY_DECRYPTED_DATA, "");
				return resp;
			}
			// Stores the plain token, parses it and records the user ID taken from it.
			regToken(userToken);
			makeSuccessMsg();
		} catch (CryptoApiException cae) {
			makeFailMsg(cae.getErrorCode(), cae.getErrorMsg());
		}
		logger.debug(" ----- connect END -----");
		return resp; 	
	}

	/**
	 * Goodia Security SSO 사용자 인증처리 API
	 * 
	 * @param req               로그인 데이터
	 * @return                  SSOResp 객체
	 */
	public SSOResp login(Map req) {
		logger.debug(" ----- login START ----- ");
		initResp();

		/** 다중도메인에서의 로그인 대응 루틴 **/
		if((Boolean)req.get("isMultiDomain")){
			return loginByOnlyId(req);
		}
        
		// Login type "3" is handled entirely by logOnEx. Any other type, or none, continues with
		// the session-key login below.
		if ("3".equals((String)req.get("ssoLoginType"))) {
			return logOnEx(req);
		}

		if (isNull(req.get("ssoEncryptedData"))) {
			makeFailMsg(SSOBase.ERR_EMPTY_ENCRYPTED_DATA, "");
			return resp;
		}
		if (isNull(authInfo.getTimeStamps())) {
			makeFailMsg(SSOBase.ERR_EMPTY_TIMESTAMP_DATA, "");
			return resp;
		}
		if (isNull(authInfo.getClientKey())) {
			makeFailMsg(SSOBase.ERR_EMPTY_SECRETKEY_DATA, "");
			return resp;
		}
		String credential = (String)req.get("ssoEncryptedData");

		logger.debug("login - clientKey     : ****");
		logger.debug("login - timestamp : "+authInfo.getTimeStamps());
		logger.debug("login - credential    : "+credential);

		// These keys are the parameters SSOLogin.Login reads: client key, timestamp and the
		// encrypted credential.
		HashMap param = new HashMap();

		param.put("session.client.key",	authInfo.getClientKey() );
		param.put("session.timestamp", authInfo.getTimeStamps());
		param.put("credential", credential);

		// IP가 Null이 아닐경우
		if (req.get("user_ip") != null && !"".equals(req.get("user_ip"))) {
			param.put("ip", req.get("user_ip"));
		}

		SSOLogin login = SSOLoginFactory.getInstance().getSSOLogin(0);

		try {
			// On success the returned token is registered and then re-encrypted with the session
			// key. The encrypted text goes back as the success message.
			SSOToken ssotoken = login.Login(param);

			// Token을 객체화한다.
			regToken(ssotoken.getTokenValue());

			// 사용자 정보 암호화
			int rlt = encryptTokenbysessKey(initAuthInfo());

			if (rlt == RET_SUCCESS){
				// 암호화된 사용자 정보 반환
				makeSuccessMsg(authInfo.getResult());	
				// SessionMgr에 사용자 등록
				if (sess_mgr_use) registerSessionManager(authInfo.getID(), 
						sess_identity == SSOBase.F_USER_MAC ? (req.get("macAddr") + "") : (req.get("user_ip") + "") );
			} else {
				makeFailMsg(rlt, authInfo.getResult());
			}
		} catch (CryptoApiException e) {
			makeFailMsg(e.getErrorCode(), e.getMessage());
			// 복호화 실패
		} catch (SSOException e) {
			logger.error(e.getMessage());
			makeFailMsg(e.getErrorCode(), e.getMessage());
		}
		logger.debug(" ----- login END ----- ");
		return resp;    	
	}

	/**
	 * Goodia Security SSO 사용자 인증처리 API, 사용자 ID만으로 로그인
	 * 
	 * @param param        로그인 데이터
	 * @return             SSOResp 객체
	 */
	private SSOResp loginByOnlyId(Map param) {
		Map loginMap = null;
		
		logger.debug(" ----- loginByOnlyId START ----- ");
		
		// Needs compcode, identityKey and user_ip, all non-empty. No client key or timestamp is
		// required on this path. The reset is already done by login, which is the only caller.
		if (!isNull(param.get("compcode")) && !isNull(param.get("identityKey")) && !isNull(param.get("user_ip"))) {
			loginMap = new HashMap();
			loginMap.put("compcode", (String)param.get("compcode"));
			loginMap.put("id", (String)param.get("identityKey"));
			loginMap.put("ip", (String)param.get("user_ip"));
			
			logger.debug(" ## loginByOnlyId - compcode       : "+ loginMap.get("compcode"));
			logger.debug(" ## loginByOnlyId - id                        : "+ loginMap.get("id"));
			logger.debug(" ## loginByOnlyId - ip                        : "+ loginMap.get("ip"));
			
		} else {
			//필수값이 비어있을 경우
			makeFailMsg(RET_EMPTY, "Login Data is missing");
			return resp;
		} 
		
		SSOLogin login = SSOLoginFactory.getInstance().getSSOLogin(0);

		try {
			// Logs in by ID alone using the MSP_LOGON_ONLYID mode. The token handling that follows
			// is the same as in login.
			SSOToken ssoToken = login.Login(SSOLogin.MSP_LOGON_ONLYID, loginMap);
			
			//Token을 객체화한다.
			regToken(ssoToken.getTokenValue());	

			//사용자 정보 암호화
			int rlt = encryptTokenbysessKey(initAuthInfo());

			if(rlt == RET_SUCCESS) { 
				//암호화된 사용자 정보 반환
				makeSuccessMsg(authInfo.getResult());
				// SessionMgr에 사용자 등록
				if (sess_mgr_use) registerSessionManager(authInfo.getID(), sess_identity == SSOBase.F_USER_MAC ? (param.get("macAddr") + "") :(param.get("user_ip") + "") );
			} else {
				makeFailMsg(rlt, authInfo.getResult());
			}
		} catch (CryptoApiException e) {
			makeFailMsg(e.getErrorCode(),e.getMessage());
			//복호화 실패
		} catch (SSOException e) {
			makeFailMsg(e.getErrorCode(),e.getMessage());
		}   		

		logger.debug(" ----- loginByOnlyId END ----- ");
		return resp;  

	}
	
	/**
	 * Goodia Security SSO 사용자 인증처리 API, 로그인 타입 추가
	 * 
	 * @param req          로그인 데이터
	 * @return             SSOResp 객체
	 */
	public SSOResp logOnEx(Map req) {

		logger.debug(" ----- logOnEx START ----- ");

		// Takes the same key and timestamp preconditions as login. It is public and can also be
		// called directly, not only through login.
		if (isNull(req.get("ssoEncryptedData"))) {
			makeFailMsg(SSOBase.ERR_EMPTY_ENCRYPTED_DATA, "");
			return resp;
		}

		if (isNull(authInfo.getTimeStamps())) {
			makeFailMsg(SSOBase.ERR_EMPTY_TIMESTAMP_DATA, "");
			return resp;
		}
		if (isNull(authInfo.getClientKey())) {
			makeFailMsg(SSOBase.ERR_EMPTY_SECRETKEY_DATA, "");
			return resp;
		}

		String call = "";
		String result = "";

		// Client 로부터 전달된 정보
		String credential = (String)req.get("ssoEncryptedData");
		String macAddr = (String)req.get("macAddr");

		SSOLoginFactory lf = SSOLoginFactory.getInstance();
		lf.getSSOLogin(0);

		try {
			// When the magicline.isused config flag is exactly "1", the decryptKeyExMagicLine
			// variant is used. Any other value, including a missing one, uses decryptKeyEx.
			String useMagicLine = SSOConfig.getInstance().getString("magicline.isused");
			int ret = 0;

			try {  
				if ("1".equals(useMagicLine)) {
					ret =  decryptKeyExMagicLine(authInfo.getClientKey(), credential, authInfo.getTimeStamps(), initAuthInfo());
				} else {
					ret =  decryptKeyEx(authInfo.getClientKey(), credential, authInfo.getTimeStamps(), initAuthInfo());
				}


				if (ret != RET_SUCCESS) { 
					makeFailMsg(ret, authInfo.getResult());
					return resp;
				}

				result = authInfo.getResult();

				StringBuffer sb = new StringBuffer();
				sb.append(result).append(";").append(req.get("user_ip"));
				if (!isNull(req.get("macAddr")))
					sb.append(";").append(req.get("macAddr"));

				String[] signedData = {
						SSOConfig.getInstance().getCompCode(),
						sb.toString()
				};

				// Sends the company code and the joined data as an RPC "login" request with code
				// name CERT1000. The header of the reply is parsed into the token that regToken
				// stores.
				SSORpcRequestImpl request  = (SSORpcRequestImpl)SSORpcClient.getInstance().createSSORpcRequest("login", signedData);         
				/* 추가 데이터 */ request.setCodeName("CERT1000"); 

				call = (String)SSORpcClient.getInstance().execute(request);

				// 결과담기
				result = RpcUtil.parseHeader(call);

				// Token을 객체화한다.
				regToken(result);
				logger.debug(" ## logOnEx - userToken : "+authInfo.getToken());
				// 사용자 정보 암호화
				int rlt = encryptTokenbysessKey(initAuthInfo());

				// The token is re-encrypted with the session key. Unlike login, this path
				// registers nothing with the session manager.
				if (rlt == RET_SUCCESS) {
					makeSuccessMsg(authInfo.getResult());	
				} else {
					makeFailMsg(rlt, authInfo.getResult());
				}

			} catch (CryptoApiException e) {
				makeFailMsg(e.getErrorCode(), e.getErrorMsg());
			} catch (SSORpcException ex) {
				makeFailMsg(ex.getErrCode(), ex.getMessage());
			}

		} catch (Throwable e) {
			// The outer catch covers config lookups and anything the inner catches miss, reporting
			// RET_FAIL with the throwable's text.
			makeFailMsg(RET_FAIL, e.toString());
		}

		logger.debug(" ----- logOnEx END ----- ");
		return resp;    	    	
	}

	/**
	 * 사용자 인증 정보 암호화 API
	 * 
	 * @param src			사용자 인증 정보
	 * @return			SSOResp 객체
	 */
	public SSOResp encryptURL(String src) {
		logger.debug(" ----- encryptURL START ----- ");
		initResp();

		try {
			// Calls the inherited two-argument encryptURL, which leaves its output in
			// authInfo.result. That output becomes the message on both success and failure.
			int rlt = encryptURL(src, initAuthInfo());

			if (RET_SUCCESS == rlt) {
				makeSuccessMsg(authInfo.getResult());
			} else {
				makeFailMsg(rlt, authInfo.getResult());
			}
		} catch (CryptoApiException e) {
			makeFailMsg(e.getErrorCode(), e.getErrorMsg());
		}
		logger.debug(" ----- encryptURL END ----- ");
		return resp;
	}

	private void registerSessionManager( String userId, String identity ) {
		logger.debug(" ----- registerSessionManager START -----");
		// Registration runs on a separate thread with type 1, so the login returns without
		// waiting. The outcome of the RPC is only logged.
		new registerSession(userId, identity, 1).start();

		logger.debug(" ----- registerSessionManager END -----");
	}

	/**
	 * 로그아웃 API
	 * 
	 * @param userId        사용자 아이디.
	 * @param identity      MAC|IP
	 * @return              SSOResp 
	 */
	public SSOResp logout(String userId, String identity) {
		logger.debug(" ----- logout START -----");

		String result = "";
		ArrayList param = null;

		initResp();

		// A null or empty ID fails with RET_EMPTY and no RPC is made.
		if(isNull(userId)){
			makeFailMsg(RET_EMPTY, "Login Data is missing");
			return resp;	
		}
		param = new ArrayList();
		param.add(userId);

		try { 
			// The RPC reply is kept in authInfo.result. Its header status decides success, and any
			// non-success status becomes the response code.
			result = (String)getSSORpcClient().execute("logOut", param);
			authInfo.setResult(result);

			int rlt = RpcUtil.parseHeaderStatus(authInfo.getResult());
			if (RET_SUCCESS == rlt)
				makeSuccessMsg();
			else 
				makeFailMsg(rlt, "");
		} catch (SSORpcException e) {
			makeFailMsg(e.getErrCode(), e.getMessage());
		}

		logger.debug(" ----- logout END -----");
		return resp;
	}

	/**
	 * 로그아웃 API
	 * 
	 * @param encId         암호화된 사용자 정보.
	 * @return              SSOResp 
	 */
	public SSOResp logoutC(String encId, String encMac, String userIp, String flag) {
		logger.debug(" ----- logoutC START -----");

		String result = "";

		ArrayList param = null;   

		initResp();

		if(isNull(encId)){
			makeFailMsg(RET_EMPTY, "Login Data is missing");
			return resp;	
		}

		// Symmetric Key로 복호화
		String userId = ""; 
		String macAddr = "" ;

		// Turns each space back into '+', which undoes form-style decoding that maps '+' to a
		// space, before decryption.
		encId = encId.replaceAll(" ", "+");     

		logger.debug(" ### encid : "+encId);

		// This decryptSym overload resets and fills the same shared resp. On failure resp already
		// holds the decryption error, so the else branch only needs to return it.
		SSOResp sresp = decryptSym(encId);

		if( RET_SUCCESS == sresp.getCode() ) {
			String decdata = sresp.getMessage();

			logger.debug(" ### decdata : "+decdata);

			// The decrypted text is split on the literal "^@^". Field 0 is the user ID and field 1
			// is the MAC; later fields are ignored. For example, "u1^@^AA-BB" gives userId "u1"
			// and macAddr "AA-BB". With one field, macAddr stays "".
			String[] st = decdata.split("\\^@\\^");
			int i = 0;
			for (String val : st) {

				switch (i) {   
				case 0:
					userId = val;
					break;
				case 1:
					macAddr = val;
					break;
				default:
					break;
				}
				i++;
			}
			// Sends four positional arguments to the same "logOut" RPC: ID, MAC, caller-supplied
			// IP and flag.
			param = new ArrayList();
			param.add(userId);
			param.add(macAddr);
			param.add(userIp);  
			param.add(flag);
		} else {

			logger.debug(" ----- logoutC END -----");
			return resp;	
		}     

		try { 
			result = (String)getSSORpcClient().execute("logOut", param);
			authInfo.setResult(result);

			int rlt = RpcUtil.parseHeaderStatus(authInfo.getResult());
			if (RET_SUCCESS == rlt)
				makeSuccessMsg();
			else {
				makeFailMsg(rlt, "");
			}
		} catch (SSORpcException e) {
			makeFailMsg(e.getErrCode(), e.getMessage());
		}

		return resp;
	}

	/**
	 * 사용자 강제 로그아웃 API
	 * 
	 * @param userId        사용자 아이디.
	 * @return              SSOResp 
	 */
	public SSOResp logoutF(String userId) {
		logger.debug(" ----- logoutF START -----");

		String result = "";

		ArrayList param = null;   

		initResp();

		if(isNull(userId)){
			makeFailMsg(RET_EMPTY, "Login Data is missing");
			return resp;	
		}
		// Sends the same single-argument "logOut" RPC as logout, so the two differ only in their
		// log lines.
		param = new ArrayList();
		param.add(userId);

		try { 
			result = (String)getSSORpcClient().execute("logOut", param);
			authInfo.setResult(result);

			int rlt = RpcUtil.parseHeaderStatus(authInfo.getResult());
			if (RET_SUCCESS == rlt)
				makeSuccessMsg();
			else 
				makeFailMsg(rlt, "");
		} catch (SSORpcException e) {
			makeFailMsg(e.getErrCode(), e.getMessage());
		}
		logger.debug(" ----- logoutF END -----");
		return resp;
	}

	// 클라이언트로 부터 로그인을 가능하게 추가
	public SSOResp loginFromClient(Map req) {	
		logger.debug(" ----- loginFromClient START -----");

		initResp();

		if (isNull(req.get("ssoEncryptedData"))) {
			// Code 220 signals missing encrypted data on this client path.
			makeFailMsg(220, "");
			return resp;
		}

		String loginType = (String)req.get("ssoLoginType");
		String encryptedData = (String)req.get("ssoEncryptedData");
		String clientIp = (String)req.get("user_ip");
		// The charset is read from the map key "chasetr" and later used to turn the token into
		// bytes.
		String charset = (String)req.get("chasetr");   		

		logger.debug("Login Type : " + loginType);
		logger.debug("Encrypted Data : " + encryptedData);
		logger.debug("Client IP : " + clientIp);

		int rlt = 0;
		String decryptedData = null;        		

		// IP와 MAC 주소는 "^@^" 로 구분되어 전달된다.
		String[] tmpAddr = clientIp.split("\\^@\\^");   	
		String macAddr = "";
		clientIp = tmpAddr[0];
		if (tmpAddr.length > 1) macAddr = tmpAddr[1];            

		try {     
			// Decrypts with the inner key. The plain text is left in authInfo.result.
			rlt = decryptInnerKey(encryptedData, initAuthInfo());

			if (RET_SUCCESS != rlt) {
				makeFailMsg(rlt, "");
				return resp;
			}  
			decryptedData = authInfo.getResult();
			logger.debug("Decrypted Data : ****");

			// A null or non-numeric login type makes parseInt throw NumberFormatException, which
			// the catch below reports as an invalid ssoLoginType. Types other than 0 and 3 fail in
			// the default branch.
			switch(Integer.parseInt(loginType)) {  
			case 0 :
				SSOLogin login = SSOLoginFactory.getInstance().getSSOLogin(0);
				// Type 0 slices the decrypted text into fixed-width fields through getLoginData
				// and logs in with MSP_LOGON_ID.
				SSOToken ssotoken = login.Login(SSOLogin.MSP_LOGON_ID, getLoginData(0, decryptedData, clientIp));
				regToken(ssotoken.getTokenValue());
				break;

			case 3 :
				String[] loginData ={ 
						SSOConfig.getInstance().getCompCode(),
						"V5;0;0000;" + decryptedData + ";" + ((macAddr !=null && !"".equals(macAddr)) ? (clientIp+";"+macAddr):(clientIp) )
				};

				SSORpcRequestImpl request  = (SSORpcRequestImpl)SSORpcClient.getInstance().createSSORpcRequest("login", loginData);         
				/* 추가 데이터 */ request.setCodeName("CERT1000"); 
				String tokens = RpcUtil.parseHeader((String)SSORpcClient.getInstance().execute(request));
				regToken(tokens);
				break;

			default :
				makeFailMsg(RET_FAIL, "invalid ssoLoginType: " + loginType);
				return resp;
			}    

			String userToken = authInfo.getToken();     		                
			getTokenValue("T_CHECK"); 

			logger.debug(" ### loginFromClient - userToken : "+userToken);

			// The stored token is re-encrypted with the inner key, using the charset the client
			// supplied.
			rlt = encryptInnerKey(userToken.getBytes(charset), initAuthInfo());

			if (rlt == RET_SUCCESS) {
				makeSuccessMsg(authInfo.getResult());
				// SessionMgr에 사용자 등록
				if (sess_mgr_use) registerSessionManager(authInfo.getID(), 
						sess_identity == SSOBase.F_USER_MAC ? (macAddr + "") : (req.get("user_ip") + "") );
			} else {
				makeFailMsg(rlt, authInfo.getResult());
			}

		} catch (UnsupportedEncodingException e) {        			
			// Both encoding failures and other I/O failures report code 223 with the exception
			// message.
			makeFailMsg(223, e.getMessage());  
			logger.error(e);                          
		} catch (CryptoApiException e) {
			makeFailMsg(e.getErrorCode(), e.getMessage());
			logger.error(e);
		} catch (SSOException e) {
			makeFailMsg(e.getErrorCode(), "");
			logger.error(e);
		} catch (SSORpcException sre) {
			makeFailMsg(sre.getErrCode(), "");
			logger.error(sre);
		} catch (NumberFormatException nfe) {
			makeFailMsg(RET_FAIL, "invalid ssoLoginType: " + loginType);
			logger.error(nfe);
		} catch (IOException ioe) {
			makeFailMsg(223, ioe.getMessage());
			logger.error(ioe);
		} 

		logger.debug(" ----- loginFromClient START -----");

		return resp;
	}

	// 테스트용 계정으로 로그인하는 클라이언트 로그인
	public SSOResp loginFromTest (Map req) {	
		logger.debug(" ----- loginFromClient START -----");

		initResp();

		if (isNull(req.get("ssoEncryptedData"))) {
			makeFailMsg(220, "");
			return resp;
		}

		// Follows the same flow as loginFromClient, but there is no IOException catch below.
		String loginType = (String)req.get("ssoLoginType");
		String encryptedData = (String)req.get("ssoEncryptedData");
		String clientIp = (String)req.get("user_ip");
		String charset = (String)req.get("chasetr");   		

		logger.debug("Login Type : " + loginType);
		logger.debug("Encrypted Data : " + encryptedData);
		logger.debug("Client IP : " + clientIp);

		int rlt = 0;
		String decryptedData = null;        		

		// IP와 MAC 주소는 "^@^" 로 구분되어 전달된다.
		String[] tmpAddr = clientIp.split("\\^@\\^");   	
		String macAddr = "";
		clientIp = tmpAddr[0];
		if (tmpAddr.length > 1) macAddr = tmpAddr[1];            

		try {     
			rlt = decryptInnerKey(encryptedData, initAuthInfo());

			if (RET_SUCCESS != rlt) {
				makeFailMsg(rlt, "");
				return resp;
			}  
			decryptedData = authInfo.getResult();
			logger.debug("Decrypted Data : ****");
			
			String userId = "";
			
			switch(Integer.parseInt(loginType)) {  
			case 0 :
				SSOLogin login = SSOLoginFactory.getInstance().getSSOLogin(0);
				// The ID parsed from the decrypted data is kept for the session manager. The
				// actual login uses the fixed account "demo_account".
				Map loginMap = getLoginData(0, decryptedData, clientIp);
				// 테스트를 위한 id 설정
				userId = (String)loginMap.get("id");
				logger.debug("TEST USER ID : " + userId);
				loginMap.put("id", "demo_account");
				SSOToken ssotoken = login.Login(SSOLogin.MSP_LOGON_ID, loginMap);
				regToken(ssotoken.getTokenValue());
				break;

			case 3 :
				String[] loginData ={ 
						SSOConfig.getInstance().getCompCode(),
						"V5;0;0000;" + decryptedData + ";" + ((macAddr !=null && !"".equals(macAddr)) ? (clientIp+";"+macAddr):(clientIp) )
				};

				SSORpcRequestImpl request  = (SSORpcRequestImpl)SSORpcClient.getInstance().createSSORpcRequest("login", loginData);         
				/* 추가 데이터 */ request.setCodeName("CERT1000"); 
				String tokens = RpcUtil.parseHeader((String)SSORpcClient.getInstance().execute(request));
				regToken(tokens);
				break;

			default :
				makeFailMsg(RET_FAIL, "invalid ssoLoginType: " + loginType);
				return resp;
			}    

			String userToken = authInfo.getToken();     		                

			logger.debug(" ### loginFromClient - userToken : "+userToken);

			rlt = encryptInnerKey(userToken.getBytes(charset), initAuthInfo());

			if (rlt == RET_SUCCESS) {
				makeSuccessMsg(authInfo.getResult());
				// SessionMgr에 사용자 등록
				if (sess_mgr_use) registerSessionManager(userId, (req.get("user_ip") + "") );
			} else {
				makeFailMsg(rlt, authInfo.getResult());
			}

		} catch (UnsupportedEncodingException e) {        			
			makeFailMsg(223, e.getMessage());  
			logger.error(e);                          
		} catch (CryptoApiException e) {
			makeFailMsg(e.getErrorCode(), e.getMessage());
			logger.error(e);
		} catch (SSOException e) {
			makeFailMsg(e.getErrorCode(), "");
			logger.error(e);
		} catch (SSORpcException sre) {
			makeFailMsg(sre.getErrCode(), "");
			logger.error(sre);
		} catch (NumberFormatException nfe) {
			makeFailMsg(RET_FAIL, "invalid ssoLoginType: " + loginType);
			logger.error(nfe);
		} 

		logger.debug(" ----- loginFromClient START -----");

		return resp;
	}    

	/**
	 * For type 0 the fields are fixed-width and trimmed: characters 4–258 give compcode, 259–513
	 * give id and 514–533 give password. Shorter input throws StringIndexOutOfBoundsException. Any
	 * other type returns an empty map.
	 */
	private Map getLoginData(int loginType, String loginData, String clientIp){
		Map loginMap = new HashMap(); 

		switch(loginType){
		case 0:
			loginMap.put("compcode",        loginData.substring(4,  259).trim());
			loginMap.put("id",                    loginData.substring(259,  514).trim());
			loginMap.put("password",       loginData.substring(514,  534).trim());
			loginMap.put("ip",                     clientIp);
			break;
		}
		return loginMap;
	}

	/**
	 * 사용자 아이디 반환 API
	 * 
	 * @return	사용자 아이디
	 */
	public String getID() {
		return authInfo.getID();
	}

	/**
	 * 사용자 서명인증서 반환 API
	 * 
	 * @return	사용자 서명 인증서 
	 */
	public String getSignerCert() {
		return authInfo.getSignerCert();
	}

	/**
	 * 사용자 DN 반환 API
	 * 
	 * @return	사용자 DN
	 */
	public String getDn() {
		return authInfo.getUserDn();
	}

    /**
     * 사용자 TOKEN정보 확인API
     * 
     * @return 토큰 항목 값
     */
    public String getTokenValue(String key) {
    	// Reads a property from the last token parsed by regToken.
    	return tparser.getProperties().getProperty(key);
    } 	

	/**
	 * 사용자 LDAP 토큰 반환
	 * @return SSO 인증토큰
	 */  	
	public String getToken() {
		return authInfo.getToken();
	}

	/**
	 * SSO 서버의 서비스 인증서 반환 
	 * 
	 * @return	SSOResp reponse 객체
	 */
	public SSOResp getServerCertificate(HttpSession session) {
		initResp();

		Object ocert = session.getServletContext().getAttribute(SSOBase.SERVER_CERT_PARAM); 

		if (ocert != null) {
			// 서버 인증서가 저장되어 있는지 여부를 판단
			makeSuccessMsg("");
		}

		// The reply is taken from crypto.getServerCert in every case, so its result or error is
		// what the caller sees.
		try {
			makeSuccessMsg(crypto.getServerCert());	

		} catch (CryptoApiException e) {
			makeFailMsg(e.getErrorCode(), e.getErrorMsg());
			logger.error(e);                            
		}
		return resp;
	}    



	/**
	 * 이중/다중 로그인 체크 API
	 * 
	 * @param userId		사용자 일련번호
	 * @param macAddr		MAC 주소
	 * @param userIp		사용자 IP
	 * @return				SSOResp 객체
	 */      
	public SSOResp dupLoginCheck(String userId, String macAddr, String userIp) {
		initResp();

		// Reads the config live, not through the static flag. When session management is off, the
		// check succeeds without any RPC.
		if (!SSOConfig.getInstance().getBoolean("session.mgr.use")) {
			makeSuccessMsg();
			return resp;	                           				
		}

		String call = "";
		ArrayList params = new ArrayList();
		params.add(userId);
		params.add(macAddr);
		params.add(userIp);

		try {
			call = (String)getSSORpcClient().execute("sessionCheck", params);
			authInfo.setResult(call);

			int rlt = RpcUtil.parseHeaderStatus(authInfo.getResult());

			// Only RET_DUP_LOGIN fails, with the parsed reply header as the message. Every other
			// status, including error statuses, is treated as success.
			if (RET_DUP_LOGIN == rlt) {
				makeFailMsg(rlt, RpcUtil.parseHeader(authInfo.getResult()));
			} else {
				makeSuccessMsg();
			}
		} catch (SSORpcException sre) {
			makeFailMsg(sre.getErrCode(), sre.getMessage());
			logger.error(sre);
		}
		return resp;
	}

	/**
	 * 토큰정보 유효성 체크 API
	 * 
	 * @param encData   암호화된 토큰 정보
	 * @param userIp    사용자 IP
	 * @return      SSOResp 
	 */
	public SSOResp validTokenCheck(String encData, String userIp) {

		initResp();

		if (!SSOConfig.getInstance().getBoolean("session.mgr.use")) {
			makeSuccessMsg();
			return resp;
		}

		// Spaces are restored to '+' the same way as in logoutC. encData must be non-null here.
		encData = encData.replaceAll(" ", "+");     

		SSOResp sresp = decryptSym( encData );

		String tHash = "";

		String decdata = ""	;					

		String userId = ""; 
		String macAddr = "" ;                                   
		String accUrl = "" ;

		// The decrypted fields follow the "^@^" order: user ID, MAC, hash and access URL. Missing
		// trailing fields stay "".
		if( sresp.getCode() == RET_SUCCESS ) {
			decdata = sresp.getMessage();

			System.out.println(" ## idhash : "+decdata);

			String[] st = decdata.split("\\^@\\^");
			int i = 0;
			for (String val : st) {

				switch (i) {   
				case 0:
					userId = val;
					break;
				case 1:
					macAddr = val;
					break;
				case 2:
					tHash = val;
					break;
				case 3:
					accUrl = val;
					break;                                           
				default:
					break;
				}
				i++;
			}
			System.out.println("idhash :: " + decdata);
			System.out.println("userId :: " + userId);	
			System.out.println("tHash :: " + tHash);
			System.out.println("accUrl :: " + accUrl);

			if (tHash == null || "".equals(tHash)) {
				// Only the code is overwritten here. The success flag and message keep what
				// decryptSym set.
				resp.setCode(999999);
				return resp;
			}
		} else {
			// sresp is the same shared resp object, already filled with the decryption error.
			return sresp;
		}    	                  		

		String call = "";
		ArrayList params = new ArrayList();
		params.add(userId);
		params.add(macAddr);
		params.add(tHash);
		params.add(userIp);
		params.add(accUrl);

		try {
			call = (String)getSSORpcClient().execute("tokenCheck", params);
			authInfo.setResult(call);

			int rlt = RpcUtil.parseHeaderStatus(authInfo.getResult());
			// Only status 50001 is reported as a failure. Any other status counts as valid.
			if (50001 == rlt) {
				makeFailMsg(rlt, RpcUtil.parseHeader(authInfo.getResult()));
			} else {
				makeSuccessMsg();
			}
		} catch (SSORpcException sre) {
			makeFailMsg(sre.getErrCode(), sre.getMessage());
			logger.error(sre);
		}

		return resp;
	}    

	/**
	 * 인증정보 초기화
	 * 
	 */
	public void clear() {
		// Replaces the field only. The session attribute SSO_PRIAUTH still refers to the previous
		// object, which a service rebuilt for this session would pick up.
		authInfo = new PrivateAuthInfo();
	}

	/**
	 * Response Object 초기화
	 * 
	 */
	public void initResp() {
		// Every API starts from RET_FAIL, an empty message and success false. A path that returns
		// without filling the response therefore reports failure.
		resp.setCode(RET_FAIL);
		resp.setMessage("");
		resp.setSuccess(false);
	}

	/**
	 * authInfo 초기화
	 * 
	 */  	
	private PrivateAuthInfo initAuthInfo() {
		// Clears the previous result and returns the same object, so it can be passed inline as
		// the output holder of a crypto call.
		authInfo.setResult("");
		return authInfo;
	}

	/**
	 * Only null and the empty string count as missing. Any other object, even an empty collection,
	 * is present.
	 */
	private boolean isNull(Object param) {
		if (param == null) return true;
		if (param instanceof String) {
			if ("".equals(param)) return true;
		}
		return false;
	}

	private String NVL(Object param) {
		if (param == null) return "";
		if (param instanceof String) {
			return (String)param;
		}
		return "";
	}  

	/**
	 * 대칭키 복호화 API
	 * 
	 * @param src			암호화된 데이터
	 * @return				SSOResp 객체
	 */       
	public SSOResp decryptSym(String src) {
		initResp();
		int rlt = RET_FAIL;
		try {
			// The inherited two-argument decryptSym leaves its plain text or error text in
			// authInfo.result, and that text becomes the message either way.
			rlt = decryptSym(src, initAuthInfo());
			if (rlt != RET_SUCCESS) {
				makeFailMsg(rlt, authInfo.getResult());
				return resp;
			}
			makeSuccessMsg(authInfo.getResult()); 
		} catch (CryptoApiException e) {
			makeFailMsg(e.getErrorCode(), e.getErrorMsg());
			e.printStackTrace();
			logger.error(e);
		}
		return resp;
	}

	private void makeSuccessMsg() {
		// A null message is stored as "", so the response message is never null after success.
		makeSuccessMsg(null);
	}

	private void makeSuccessMsg(String msg) {
		resp.setCode(RET_SUCCESS);
		resp.setSuccess(true);
		resp.setMessage(msg == null ? "" : msg);
	}

	private void makeFailMsg(int code, String msg) {
		resp.setCode(code);
		resp.setMessage(msg);
		resp.setSuccess(false);
	}

	public String getSessionId() {
		return authInfo.getSessionId();
	}

	/**
	 * The token must be parsed before getId is read. Otherwise the ID would come from the previous
	 * token.
	 */
	private void regToken(String token) {
		authInfo.setToken(token);
		tparser.parse(token);
		authInfo.setID(tparser.getId());
	}

	/**
	 * Runs session-manager RPCs off the request thread. Type 1 calls putUser and type 2 calls
	 * removeUser, each with ID and identity; type 3 calls removeUserForced with the ID only. This
	 * class starts it only with type 1.
	 */
	private class registerSession extends Thread {

		String userId;
		String identity;
		int regType;

		registerSession( String userId, String identity, int regType ) {
			this.userId = userId;
			this.identity = identity;
			this.regType = regType;
		}    	

		public void run() {
			logger.debug(" ----- registerSession START -----");
			ArrayList param = null;

			// An empty ID is logged as an error, but the RPC is still sent.
			if (isNull(userId)){
				logger.error(userId+"");
			}

			try {
				String result = "";
				int rlt = RET_FAIL;
				switch (regType) {
				case 1 :
					param = new ArrayList();
					param.add(userId);
					param.add(identity);
					result = (String)getSSORpcClient().execute("putUser", param);
					rlt = RpcUtil.parseHeaderStatus(result);
					if (RET_SUCCESS== rlt) {
						logger.debug(" ## "+userId+" is registered in sessionManager");
					} else {
						logger.error(result);
					}
					break;
				case 2 :
					param = new ArrayList();
					param.add(userId);
					param.add(identity);
					result = (String)getSSORpcClient().execute("removeUser", param);
					rlt = RpcUtil.parseHeaderStatus(result);
					if (RET_SUCCESS== rlt) {
						logger.debug(" ## "+userId+" is removed  in sessionManager");
					} else {
						logger.error(result);
					}    	      
					break;
				case 3 :
					param = new ArrayList();
					param.add(userId);
					result = (String)getSSORpcClient().execute("removeUserForced", param);
					rlt = RpcUtil.parseHeaderStatus(result);
					if (RET_SUCCESS== rlt) {
						logger.debug(" ## "+userId+" is removed  in sessionManager");
					} else {
						logger.error(result);
					}    	      
					break;
				default :
					break;
				}     	      
			} catch (Exception e) {
				logger.error(e);
			}
			logger.debug(" ----- registerSession END -----");
		}
	}
}
