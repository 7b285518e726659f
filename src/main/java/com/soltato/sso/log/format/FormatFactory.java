/*
 * Builds a new formatter for one pattern letter on every call, such as M for method name, d for
 * time or n for a line break; only d and s use the format string.
 */
package com.soltato.sso.log.format;

import java.util.Map;

public class FormatFactory {

	int priority = 0; 
	
	public void initParameter(Map initParam)
	{
		
	}
	
	public Formater getStringFormater(String format)
	{
		// Shorthand for type s, which turns the given text into a literal piece of output.
		return getFormater('s',format);
	}
	
	
	public Formater getFormater(char type, String format)
	{
		switch(type){
		case 'M':
			return new MethodNameFormat();

		case 'C':
			return new ClassNameFormat(false);
			
		case 'c':
			return new ClassNameFormat(true);
			
		case 'm':
			return new MessageFormat();

		case 'L':
			return new LineNumberFormat();

		case 'F':
			return new SourceNameFormat();

		case 'P':
			return new PriorityFormat(true);
			
		case 'p':
			return new PriorityFormat(false);

		case 't':
			return new ThreadFormat();
			
		case 'd':
			return new TimeFormat(format);
			
		case 's': //simple string
			return new SimpleFormat(format);
			
		case 'n': //CRLF
			return new SimpleFormat("\r\n");
			
		// Any letter not listed, including an unlisted case variant, gives null.
		default : 
			return null;
		}
	}
}
