package com.soltato.sso.net;

/**
 * Address (host name or IP) and port of one SSO server.
 */
public class ServerInfo {

	private final String address;
	private final int port;

	public ServerInfo(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}
}
