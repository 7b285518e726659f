/*
 * Formatters that render a field taken from one stack frame.
 */
package com.soltato.sso.log.format;

public interface InstanceFormater extends Formater{
	
	public String format(StackTraceElement st);

}
