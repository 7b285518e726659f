/*
 * Describes one RPC call: method name, positional parameters, config and optional command code.
 */
package com.soltato.sso.rpc;

public interface SSORpcRequest 
{	
	public String getMethodName();
	
	public int getParameterCount();

	public Object getParameter(int index);
	
	public SSORpcConfig getConfig();
	
	public String getCodeName();
}
