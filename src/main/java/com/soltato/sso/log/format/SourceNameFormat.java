/*
 * Renders the frame's source file name, which is null when unknown.
 */
package com.soltato.sso.log.format;

public class SourceNameFormat implements InstanceFormater{
	
	public String format(StackTraceElement st)
	{
		return st.getFileName();
	}
}
