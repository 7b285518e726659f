package com.soltato.sso.log.format;

/**
 * Prints the class of the caller's stack frame: the simple name (after the last '.') when
 * isShortName is set, else the fully qualified name.
 */
public class ClassNameFormat implements InstanceFormater{

	boolean isShortName = true;

	public String format(StackTraceElement st)
	{
		String name = st.getClassName();
		return isShortName ? name.substring(name.lastIndexOf('.') + 1) : name;
	}

	public ClassNameFormat(boolean isShortName){
		this.isShortName = isShortName;
	}
}
