/*
 * Entry point for issuing SSO RPC calls through a shared singleton. init must supply an
 * SSORpcConfig before execute, since the name-based execute reads the company code from it and
 * requests are built with it; each request is handed to a transport from the factory, which is
 * given this client.
 */
package com.soltato.sso.rpc;

import com.soltato.sso.rpc.common.TypeFactory;
import com.soltato.sso.rpc.common.TypeFactoryImpl;
import com.soltato.sso.rpc.transfort.SSORpcTransportFactory;
import com.soltato.sso.rpc.transfort.SSORpcTransportFactoryImpl;

import java.util.List;

/**
 * SSO RPC 명령을 수행한다.
 */
public class SSORpcClient 
{	
	private static SSORpcClient instance = null;
	
	public synchronized static SSORpcClient getInstance()
	{
		if (instance==null)
		{
			instance = new SSORpcClient();
		}
		return(instance);
	}
	
	private SSORpcTransportFactory transportFactory =  new SSORpcTransportFactoryImpl(this);
	
	private SSORpcConfig config;
	
	private TypeFactory typeFactory = new TypeFactoryImpl();
	
	public TypeFactory getTypeFactory()
	{
		return typeFactory;
	}
	
	/**
	 * SSO RPC 설정을 지정한다.
	 */
	public void init( SSORpcConfig config )
	{		
		this.config = config;		
	}

	
	/**
	 * The config's company code is always inserted as parameter 0: ("login", {"u","p"}) sends
	 * {compCode,"u","p"}, and null parameters send just {compCode}.
	 */
	public Object execute(String pMethodName, Object[] pParams) throws SSORpcException 
	{
		Object[] nParams = new Object[pParams==null? 1 : pParams.length + 1 ];
		
		nParams[0] =  config.getSSOConfig().getCompCode();
		if (pParams != null)
			System.arraycopy(pParams,0,nParams,1, pParams.length);
		
		return execute( new SSORpcRequestImpl(config,pMethodName,nParams) );		
	}

	public Object execute(String pMethodName, List pParams) throws SSORpcException 
	{
		return execute(pMethodName, pParams.toArray() );
	}

	public Object execute(SSORpcRequest pRequest) throws SSORpcException 
	{
		return transportFactory.getTransport().sendRequest(pRequest);
	}

	/**
	 * Unlike execute, this passes the parameters through unchanged, with no company code
	 * prepended.
	 */
	public SSORpcRequest createSSORpcRequest(String pMethodName, Object[] pParams) throws SSORpcException 
	{
		return new SSORpcRequestImpl(config,pMethodName,pParams);
	}
	
}
