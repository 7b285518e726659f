package com.soltato.sso.net;

import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.net.impl.RoundRobineBalancer;
import com.soltato.sso.util.StringUtil;

import java.io.IOException;
import java.net.Socket;

/**
 * Connects to the SSO servers listed in network.servers (main) or sub.network.servers (sub), each
 * "host:port,host:port", taking them in turn. A balancer is built on its first use.
 */
public class SSOSocketFactory {

	private static SSOSocketFactory instance = null;

	private LoadBalancer mainBalancer = null;
	private LoadBalancer subBalancer = null;

	private SSOSocketFactory() {
	}

	public static synchronized SSOSocketFactory getInstance() {
		if (instance == null)
			instance = new SSOSocketFactory();
		return instance;
	}

	public Socket getSocket() throws IOException {
		LoadBalancer balancer;
		synchronized (this) {
			if (mainBalancer == null)
				mainBalancer = createBalancer("network.servers");
			balancer = mainBalancer;
		}
		return balancer.getSocket();
	}

	public Socket getSubSocket() throws IOException {
		LoadBalancer balancer;
		synchronized (this) {
			if (subBalancer == null)
				subBalancer = createBalancer("sub.network.servers");
			balancer = subBalancer;
		}
		return balancer.getSocket();
	}

	/**
	 * A missing key gives no servers, so getSocket throws IOException; so does an entry without
	 * ":port" or with a non-numeric port.
	 */
	private static LoadBalancer createBalancer(String key) throws IOException {
		String[] entries = StringUtil.spiltWith(SSOConfig.getInstance().getProperty(key), ",");
		ServerInfo[] servers = new ServerInfo[entries.length];
		for (int i = 0; i < entries.length; i++) {
			int colon = entries[i].lastIndexOf(':');
			try {
				servers[i] = new ServerInfo(entries[i].substring(0, colon).trim(),
						Integer.parseInt(entries[i].substring(colon + 1).trim()));
			} catch (RuntimeException e) {
				throw new IOException("invalid server in " + key + ": " + entries[i], e);
			}
		}
		LoadBalancer balancer = new RoundRobineBalancer();
		balancer.init(servers);
		return balancer;
	}
}
