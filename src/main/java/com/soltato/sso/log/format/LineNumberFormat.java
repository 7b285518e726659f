/*
 * Renders the frame's line number as decimal text; an unknown line gives a negative number.
 */
package com.soltato.sso.log.format;

public class LineNumberFormat implements InstanceFormater{
	
	public String format(StackTraceElement st)
	{
		return Integer.toString(st.getLineNumber());
	}

}
