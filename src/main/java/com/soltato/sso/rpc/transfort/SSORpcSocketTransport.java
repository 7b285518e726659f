/*
 * Runs one RPC call over a socket. sendRequest looks up the command code for the method name,
 * takes either the sub socket or the regular socket from the shared socket factory, and keeps it
 * in a field. It then calls the stream transport's sendRequest, which reads, writes and closes
 * through the three overrides below, all of which use that field.
 */
package com.soltato.sso.rpc.transfort;

import com.soltato.sso.common.ErrCode;
import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.log.Logger;
import com.soltato.sso.log.LoggerFactory;
import com.soltato.sso.net.SSOSocketFactory;
import com.soltato.sso.rpc.SSORpcClient;
import com.soltato.sso.rpc.SSORpcConfig;
import com.soltato.sso.rpc.SSORpcException;
import com.soltato.sso.rpc.SSORpcRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class SSORpcSocketTransport extends SSORpcStreamTransport {
	private static Logger logger = 
			LoggerFactory.getInstance().getLogger(SSORpcSocketTransport.class);
  /**
   * Set in sendRequest before the base sequence runs, so the overrides depend on that order.
   * Because the field is shared, one instance must serve only one request at a time.
   */
  private Socket socket = null;

  public SSORpcSocketTransport(SSORpcClient pClient) {
	  super(pClient);
  }

  public Object sendRequest(SSORpcRequest pRequest)
      throws SSORpcException {
    
	try {
		SSORpcConfig config = pRequest.getConfig();
    String code = config.getCommandCode(pRequest.getMethodName());
    logger.debug(" ## cmd code : " + code);
	  // commands with the configured sub prefix use the sub socket
	  if(code != null && code.startsWith(SSOConfig.getInstance().getProperty("sub.cmd.name"))) {
	  	logger.debug(" -- Sub SOCKET OPEN --");
	  	socket = SSOSocketFactory.getInstance().getSubSocket();
	  } else {
	  	socket = SSOSocketFactory.getInstance().getSocket();
	  }
	} catch (IOException e) {
		e.printStackTrace();
		throw new SSORpcException(ErrCode.ERR_API_SOCKET_CONNECT,
				"Failed to create URLConnection: "
				+ e.getMessage(), e);
	}	
    
    return super.sendRequest(pRequest);
  }

  protected void close() throws IOException {
    socket.close();
  }

  protected InputStream getInputStream() throws IOException {
    return socket.getInputStream();
  }

  protected void writeRequest(ReqWriter pWriter) 
      throws IOException, SSORpcException {
	  pWriter.write(socket.getOutputStream());
  }
}
