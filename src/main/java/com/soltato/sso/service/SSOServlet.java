/*
 * Starts the SSO agent when the container loads this servlet. It publishes the servlet context in
 * SSOConfig, loads the configuration, and initialises the login factory and RPC client from it. It
 * then stores the server certificate as a context attribute. Any failure is logged with its stack
 * trace and rethrown as ServletException, so the container treats initialisation as failed.
 */
package com.soltato.sso.service;

import com.soltato.sso.common.SSOBase;
import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.log.Logger;
import com.soltato.sso.log.LoggerFactory;
import com.soltato.sso.login.SSOLoginFactory;
import com.soltato.sso.rpc.SSORpcClient;
import com.soltato.sso.rpc.SSORpcConfig;
import com.soltato.sso.service.crypto.SSOCrypto;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * 컨테이너 시작 시 로드되어 에이전트를 초기화하는 서블릿 (ssoservlet).
 */
public class SSOServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getInstance().getLogger(SSOServlet.class);

	public void init() throws ServletException {
		ServletContext context = getServletContext();
		// The context is registered before SSOConfig.getInstance is first called below.
		SSOConfig.put(SSOBase.N_SSO_SERVLET, context);
		try {
			SSOConfig config = SSOConfig.getInstance();
			logger.info("configuration loaded from " + config.getHomeDir());

			SSOLoginFactory.getInstance().init(config);
			SSORpcClient.getInstance().init(new SSORpcConfig(config));
			logger.info("rpc client ready : " + config.getProperty("network.servers"));

			// Stored under SERVER_CERT_PARAM so other code in the web application can read the
			// certificate from the context.
			context.setAttribute(SSOBase.SERVER_CERT_PARAM, SSOCrypto.getInstance().getServerCert());
			logger.info("crypto ready : " + config.getString("certificates.type"));
		} catch (Exception e) {
			logger.error("sso agent init failed", e);
			throw new ServletException(e);
		}
	}
}
