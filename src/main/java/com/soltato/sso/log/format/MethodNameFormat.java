/*
 * Renders the method name recorded in the given stack frame.
 */
package com.soltato.sso.log.format;

public class MethodNameFormat implements InstanceFormater{
	
	
	public String format(StackTraceElement st)
	{
		return st.getMethodName();
	}
}
