/*
 * Opens a TCP socket to one of a configured set of servers, rotating the starting server between
 * calls. init stores the server array and reads the timeout and buffer size from SSOConfig;
 * getSocket then starts engineGetSocket, which picks servers[index], advances the shared index
 * through count, and connects. On a failed connect it recurses with attempt+1, so one call tries
 * at most servers.length servers before giving up with IOException. A single-server array skips
 * rotation and retry.
 */
package com.soltato.sso.net.impl;

import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.log.Logger;
import com.soltato.sso.log.LoggerFactory;
import com.soltato.sso.net.LoadBalancer;
import com.soltato.sso.net.ServerInfo;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class RoundRobineBalancer implements LoadBalancer
{
	private static final Logger logger = LoggerFactory.getInstance().getLogger(RoundRobineBalancer.class);
	
	private ServerInfo servers[] = null;
	/**
	 * Position of the next server to try; it persists across calls and wraps to 0 in count.
	 */
	private int index = 0;
	int buffersize = 8192;	
	/**
	 * Connect timeout in milliseconds, passed to Socket.connect; the 10000 default applies when
	 * network.timeout is absent or empty.
	 */
	int timeout = 10000;
	
	@Override
	public void init(ServerInfo[] serversinfo) {
		servers = serversinfo;
		
		String bufStr = SSOConfig.getInstance().getString("network.buffer.size");
		String timeoutStr = SSOConfig.getInstance().getString("network.timeout");
		
		// Empty or missing values keep the defaults; a non-numeric value throws
		// NumberFormatException out of init.
		if( bufStr != null && !"".equals(bufStr) )
			buffersize = Integer.parseInt(bufStr);
		
		if( timeoutStr != null && !"".equals(timeoutStr) )
			timeout = Integer.parseInt(timeoutStr);
		
	}

	public Socket getSocket() throws IOException 
	{
		return engineGetSocket(0);
	}
	
	
	public Socket engineGetSocket(int attempt) throws IOException 
	{		
		Socket sock = null;
		
		// With one server, connect failures propagate straight to the caller with no retry, and
		// index is left untouched.
		if(servers.length == 1) 
		{		
			
			logger.info("connect to " + servers[0].getAddress() + " : " + servers[0].getPort()
					+ " : timeout set = " + timeout + ".ms");
			
			sock = new Socket();
			sock.connect(new InetSocketAddress(servers[0].getAddress(), servers[0].getPort()), timeout) ;
			return sock;			
		}
		
		// attempt counts failed connects in this call. Example with 3 servers and index 1: servers
		// 1, 2 and 0 are tried, then attempt reaches 3 and the IOException below is thrown.
		if(attempt < servers.length) 
		{
			try
			{
				String ip = servers[index].getAddress();
				int port = servers[index].getPort();
				
				// The index advances before connecting, so the next call, or the retry after a
				// failure here, starts at the following server whether or not this connect
				// succeeds.
				count();
				
				logger.info("Round Count : " + index );
				
				logger.info("connect to " + ip + " : " + port
						+ " : timeout set = " + timeout + ".ms");
				
				sock = new Socket();
				sock.connect(new InetSocketAddress(ip, port), timeout) ;
				
				return sock;
			}
			catch (SocketTimeoutException skt)
			{
				logger.error("connect error : " + skt);
				
				attempt++;
				return engineGetSocket(attempt);
			}
			catch (ConnectException ce) 
			{
				logger.error("connect error : " + ce);
				
				attempt++;
				return engineGetSocket(attempt);
			}
			catch (NoRouteToHostException nrh) 
			{
				logger.error("connect error : " + nrh);
				
				attempt++;
				return engineGetSocket(attempt);
			}
			catch (IOException e) 
			{
				logger.error("connect error:", e);
				
				attempt++;
				return engineGetSocket(attempt);
			}
			catch (Exception e) 
			{
				logger.error("connect error : " + e);
				
				attempt++;
				return engineGetSocket(attempt);
			}
		}
		else 
		{
			throw new IOException("cannot connect to servers!!");
		}		
	}

	private void count() 
	{
		index++;
		if( index < servers.length ) 
			return;
		
		index = 0;
	}	
}
