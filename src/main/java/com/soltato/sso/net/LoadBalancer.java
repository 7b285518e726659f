package com.soltato.sso.net;

import java.io.IOException;
import java.net.Socket;

/**
 * Chooses which of a set of servers the next connection goes to.
 */
public interface LoadBalancer {

	public void init(ServerInfo[] serversinfo);

	/**
	 * @return a socket connected to one of the servers
	 * @throws IOException when no server can be reached
	 */
	public Socket getSocket() throws IOException;
}
