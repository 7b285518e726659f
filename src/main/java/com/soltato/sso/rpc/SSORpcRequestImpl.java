/*
 * An RPC request: a method name, positional parameters and the RPC config, fixed at construction,
 * plus a command code name that can be set later.
 */
package com.soltato.sso.rpc;

/**
 * 메소드 이름과 파라미터로 구성된 RPC 요청.
 */
public class SSORpcRequestImpl implements SSORpcRequest 
{
	private final SSORpcConfig config;
	private final String methodName;
	private final Object[] params;
	private String codeName = null;

	public SSORpcRequestImpl(SSORpcConfig config, String methodName, Object[] params)
	{
		this.config = config;
		this.methodName = methodName;
		// A null array becomes empty, so getParameterCount gives 0; a given array is kept by
		// reference, so later changes to it show through.
		this.params = (params == null ? new Object[0] : params);
	}

	public String getMethodName()
	{
		return methodName;
	}

	public int getParameterCount()
	{
		return params.length;
	}

	public Object getParameter(int index)
	{
		// An index outside 0 to getParameterCount() - 1 throws ArrayIndexOutOfBoundsException.
		return params[index];
	}

	public SSORpcConfig getConfig()
	{
		return config;
	}

	public String getCodeName()
	{
		return codeName;
	}

	/**
	 * 메소드 이름 대신 사용할 명령 코드를 지정한다.
	 */
	public void setCodeName(String codeName)
	{
		this.codeName = codeName;
	}
}
