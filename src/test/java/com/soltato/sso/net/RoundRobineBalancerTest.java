/*
 * Checks that RoundRobineBalancer.getSocket moves past a server that refuses connections, and
 * throws an IOException naming the failure when no server accepts. The live port is taken as the
 * number after the last colon of the network.servers setting. Dead servers are loopback ports that
 * were bound and then released.
 */
package com.soltato.sso.net;

import static org.junit.jupiter.api.Assertions.*;

import com.soltato.sso.AgentFixture;
import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.net.impl.RoundRobineBalancer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RoundRobineBalancerTest {

	@BeforeAll
	static void start() throws Exception {
		AgentFixture.start();
	}

	/**
	 * Binds port 0 so the system picks a free port, then closes the socket on return, leaving a
	 * port that most likely has no listener.
	 */
	private static ServerInfo dead() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return new ServerInfo("127.0.0.1", s.getLocalPort());
		}
	}

	@Test
	void passesOverDeadServer() throws Exception {
		String servers = SSOConfig.getInstance().getProperty("network.servers");
		// For example, a setting ending in ":9001" gives the port 9001.
		int live = Integer.parseInt(servers.substring(servers.lastIndexOf(':') + 1));
		RoundRobineBalancer balancer = new RoundRobineBalancer();
		balancer.init(new ServerInfo[] { dead(), new ServerInfo("127.0.0.1", live) });
		// Three calls so the rotation reaches the dead entry at least once and must fall through
		// to the live one.
		for (int i = 0; i < 3; i++) {
			try (Socket s = balancer.getSocket()) {
				assertEquals(live, s.getPort());
			}
		}
	}

	@Test
	void failsWhenAllServersAreDead() throws Exception {
		RoundRobineBalancer balancer = new RoundRobineBalancer();
		balancer.init(new ServerInfo[] { dead(), dead() });
		IOException e = assertThrows(IOException.class, balancer::getSocket);
		assertTrue(e.getMessage().contains("cannot connect"), e.getMessage());
	}
}
